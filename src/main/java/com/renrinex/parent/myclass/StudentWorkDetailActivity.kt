/*
 * Shows the details of one homework item and a four-column grid of its photos. onInitView sets up
 * the views and the photo grid, and onBindData calls onGetData to load the data. onGetData posts
 * the homework_id extra that inVoke stored, fills the text views from the response, and replaces
 * mPhotoList with the returned images. mPhotoList is the adapter's backing list and is shared by
 * the click, remove and load paths. Each change to it is followed by notifyDataSetChanged.
 */
package com.renrinex.parent.myclass

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.view.View

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.cook.CookPhotoAdapter
import com.renrinex.parent.cook.PhotoInfo
import com.renrinex.parent.myclass.info.StudentDetailBean
import com.renrinex.parent.utils.NetUtil
import com.renrinex.parent.view.divider.SpacesItemDecoration

import kotlinx.android.synthetic.main.activity_student_work_detail.*

import me.iwf.photopicker.PhotoPicker
import me.iwf.photopicker.PhotoPreview

//家庭作业
class StudentWorkDetailActivity : BaseActivity() {
    /**
     * Created in onInitView. The item listeners and onGetData's success callback dereference it
     * with !!, so they depend on onInitView having run first.
     */
    private var mCookPhotoAdapter: CookPhotoAdapter? = null
    /**
     * Passed to CookPhotoAdapter as its data, so any change made here needs a notify call before
     * the grid shows it.
     */
    private val mPhotoList = ArrayList<PhotoInfo>()

    override fun onResultLayoutResId(): Int {
        return R.layout.activity_student_work_detail
    }

    override fun onInitView() {
        super.onInitView()
        // Passing null for all four sides removes any compound drawables these three text views
        // had from the layout.
        SWD_typeTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        SWD_publishClassTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        SWD_publishTimeTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)


        SWD_timeTv.visibility = View.VISIBLE
        SWD_topView.visibility = View.GONE

        // This entry has every field empty, so the click handler treats it as the slot that opens
        // the picker. It stays until a successful load clears the list.
        mPhotoList.add(PhotoInfo("", "", ""))
        rcyc_homework_photo.layoutManager = GridLayoutManager(this, 4)
        // Adds 10 and 10 of spacing between grid cells, drawn in a transparent colour.
        rcyc_homework_photo.addItemDecoration(SpacesItemDecoration(10, 10, ContextCompat.getColor(this, android.R.color.transparent)))

        mCookPhotoAdapter = CookPhotoAdapter(mPhotoList, this)
        rcyc_homework_photo.adapter = mCookPhotoAdapter
        rcyc_homework_photo.isNestedScrollingEnabled = false

        mCookPhotoAdapter!!.setOnItemClickListener(object : CookPhotoAdapter.OnItemClickListener {
            override fun onClick(mPosition: Int) {
                // Which branch runs depends only on whether this entry's imageUrl and imagePath
                // are both empty.
                val photoInfo = mPhotoList[mPosition]
                // Opens the picker for one photo, with camera and preview, under PhotoPicker.REQUEST_CODE.
                if (photoInfo.imageUrl == "" && photoInfo.imagePath == "") {
                    PhotoPicker.builder()
                            .setPhotoCount(1)
                            .setShowCamera(true)
                            .setPreviewEnabled(true)
                            .start(this@StudentWorkDetailActivity, PhotoPicker.REQUEST_CODE)
                } else {
                    // Builds the preview list from every entry, preferring imagePath over
                    // imageUrl. Entries where both are empty are skipped, so the list can be
                    // shorter than mPhotoList.
                    val list = ArrayList<String>()
                    for (s in 0..mPhotoList.size - 1) {
                        if (mPhotoList.get(s).imagePath != "") {
                            list.add(mPhotoList.get(s).imagePath!!)
                        } else if (mPhotoList.get(s).imageUrl != "") {
                            list.add(mPhotoList.get(s).imageUrl!!)
                        }

                    }
                    // The tapped adapter position is used as the start index in the built list,
                    // and the preview offers no delete button.
                    PhotoPreview.builder()
                            .setPhotos(list)
                            .setCurrentItem(mPosition)
                            .setShowDeleteButton(false)
                            .start(this@StudentWorkDetailActivity)
                }

            }

            override fun onRemove(mPosition: Int) {
                // Removes the entry at the adapter position and redraws the whole grid. Nothing is
                // sent to the server.
                mPhotoList.removeAt(mPosition)
                mCookPhotoAdapter!!.notifyDataSetChanged()
            }
        })



    }

    override fun onBindData() {
        super.onBindData()
        onGetData()
    }

    companion object {

        /**
         * 启动这个Activity的Intent
         *
         * @param activity
         */
        fun inVoke(activity: BaseActivity, title: String, workId: String) {
            val intent = Intent(activity, StudentWorkDetailActivity::class.java)
            intent.putExtra("TITLE", title)
            intent.putExtra("homework_id", workId)
            activity.startActivity(intent)
        }
    }

    /**
     * Reads homework_id from the launching Intent. onError ignores failures, so the views keep
     * their layout defaults.
     */
    fun onGetData() {
        var map = HashMap<String, String?>()
        map.put("homework_id",intent.getStringExtra("homework_id"))
        NetUtil.onPost_Teacher(this, "Teacher_Homework.GetHomeWorkInfo", map, StudentDetailBean::class.java, object : NetUtil.NetCallBackListener<StudentDetailBean> {
            override fun onError(erro: String?) {
            }

            override fun onSuccess(m: StudentDetailBean?) {
                // m!! throws if the callback delivers null. send_time fills both this prefixed
                // label and SWD_publishTimeTv.
                SWD_timeTv.text = "布置时间：" + m!!.info.homework_info.send_time
                SWD_workTitleTv.text = m.info.homework_info.title
                SWD_typeTv.text = m.info.homework_info.course
                SWD_workYearTv.text = m.info.homework_info.school_year
                SWD_publishClassTv.text = m.info.homework_info.send_to_name
                SWD_publishTimeTv.text = m.info.homework_info.send_time
                SWD_startTimeTv.text = m.info.homework_info.start_time_text
                SWD_endTimeTv.text = m.info.homework_info.end_time_text
                // The content is wrapped in an Editable before it is set on the edit field.
                SWD_contentEdt.setText(Editable.Factory.getInstance().newEditable(m.info.homework_info.content))
                val image = m.info.homework_info.images
                val imageList = ArrayList<String>()
                // An empty images string adds no entries, so the loop does not run.
                // "a.jpg,b.jpg" gives two entries, so images_arr must hold at least two.
                if (image.isNotEmpty()) imageList.addAll(image.split(","))
                val imagesUrl = m.info.homework_info.images_arr
                // Clearing also drops the picker placeholder, so after a load the grid holds only
                // server images, or nothing if images is empty.
                mPhotoList.clear()
                for (s in 0 until imageList.size) {
                    // Pairs the split entries with images_arr by index. For example, s = 1 takes
                    // the second comma-separated value and images_arr[1].
                    mPhotoList.add(PhotoInfo("", imagesUrl[s], imageList[s]))
                }
                mCookPhotoAdapter!!.notifyDataSetChanged()
            }
        })
    }
}
