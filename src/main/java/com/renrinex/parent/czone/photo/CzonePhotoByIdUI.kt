/*
 * Shows one class album as a paged grid, with each page's date groups flattened into one list.
 * onCreate fills the header from the launching intent's extras and then loads page 1.
 * Pull-to-refresh resets the page counter, and load-more advances it. getPhotoList sends the
 * request to the teacher or parent endpoint, chosen by the stored user type. It then fills
 * mPhotoList, the list the adapter and span lookup read directly. The upload and album-edit
 * screens are both started with request code 1, and onActivityResult acts on that code.
 */
package com.renrinex.parent.czone.photo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.Toast

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.footer.LoadingView
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.czone.adapter.CzonePhotoAdapter
import com.renrinex.parent.model.PhotoInfo
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.view.divider.SpacesItemDecoration

import kotlinx.android.synthetic.main.ui_czone_photo_by_id.*

import me.iwf.photopicker.PhotoPreview

import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

@ContentView(R.layout.ui_czone_photo_by_id)
class CzonePhotoByIdUI : BaseActivity() {

    private var mCzonePhotoAdapter: CzonePhotoAdapter? = null

    /**
     * Page to request next. A successful response overwrites it with the page the server echoes,
     * and a failed request lowers it again.
     */
    var page = 1
    val pageSize = 10

    /**
     * Flat list shared by reference with the adapter and the span lookup, so it is only ever
     * mutated in place and never reassigned. Each date group adds one entry built from the date
     * with an empty second field, then one entry per image URL.
     */
    private var mPhotoList = ArrayList<PhotoInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()

        getPhotoList()
    }

    private fun showUI(){
        tv_bar_title.text = "相册"

        tv_bar_right.text = "上传"

        img_photo_cover.setImageURI(intent.getStringExtra("PhotoCover"))

        tv_photo_title.text = intent.getStringExtra("PhotoTitle")

        tv_photo_size.text = intent.getStringExtra("PhotoSize") + "张"

        val mHeaderView = SinaRefreshView(this)
        mHeaderView.setArrowResource(R.mipmap.arrow)
        mHeaderView.setTextColor(-0x8ba2a4)
        refresh.setHeaderView(mHeaderView)

        refresh.setBottomView(LoadingView(this))

        refresh.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                page = 1
                getPhotoList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
                page += 1
                getPhotoList()
            }
        })

        val gridLayoutManager = GridLayoutManager(this, 4)
        gridLayoutManager.spanSizeLookup = object: GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                // With a span count of 4, an entry whose imagePath is empty takes one column, so
                // four sit per row. Any other entry fills the whole row.
                return if (mPhotoList[position].imagePath == "") 1 else 4
            }
        }

        rcyc_photo.layoutManager = gridLayoutManager

        rcyc_photo.addItemDecoration(SpacesItemDecoration(20, 20, ContextCompat.getColor(this, android.R.color.transparent)))

        mCzonePhotoAdapter = CzonePhotoAdapter(mPhotoList, this)
        rcyc_photo.adapter = mCzonePhotoAdapter

        rcyc_photo.isNestedScrollingEnabled = false

        mCzonePhotoAdapter!!.setOnItemClickListener(object: CzonePhotoAdapter.OnItemClickListener{
            override fun onClick(mImageUrl: String) {
                // Preview needs URLs only, so entries with an empty imageUrl are dropped and the
                // clicked URL's position is found in the filtered list.
                var mPhotoListUrl = ArrayList<String>()

                var mPhotoIndex = 0

                for ((index, mPhotoInfo) in mPhotoList.withIndex()) {
                    if ("" != mPhotoInfo.imageUrl) {
                        if (mPhotoInfo.imageUrl == mImageUrl) {
                            mPhotoIndex = index
                        }
                        mPhotoListUrl.add(mPhotoInfo.imageUrl!!)
                    }
                }

                // This recomputes the index against the filtered list and replaces the one from
                // the first loop. For [date, a, b, date, c], clicking c yields 4 there but 2 here.
                // With duplicate URLs, the last match wins.
                for ((index, mImageUrlLocal) in mPhotoListUrl.withIndex()) {
                    if (mImageUrlLocal == mImageUrl) {
                        mPhotoIndex = index
                    }
                }


                PhotoPreview.builder()
                        .setPhotos(mPhotoListUrl)
                        .setCurrentItem(mPhotoIndex)
                        .setShowDeleteButton(false)
                        .start(this@CzonePhotoByIdUI)
            }
        })
    }

    @Event(value = [R.id.img_bar_back], type = View.OnClickListener::class)
    private fun onClickBack(view: View){
        onBackPressed()
    }

    @Event(value = [R.id.tv_bar_right], type = View.OnClickListener::class)
    private fun onClickRight(view: View){
        // Request code 1 makes a successful upload come back through onActivityResult.
        CzonePhotoUploadUI.goUI(this, intent.getStringExtra("ClassesId"), intent.getStringExtra("PhotoId"), intent.getStringExtra("PhotoTitle"), intent.getStringExtra("PhotoTitleArray"), 1)
    }

    @Event(value = [R.id.img_photo_cover], type = View.OnClickListener::class)
    private fun onClickCover(view: View){
        val sharedPreferences = BaseSharedPreferences.getSharedPreferences(this)

        // Only a teacher opens the album editor from the cover; for anyone else the tap does
        // nothing.
        if (sharedPreferences.getString("_User_Type", "") == "teacher") {
            CzonePhotoCreateUI.goUI(this, intent.getStringExtra("ClassesId"), intent.getStringExtra("PhotoId"), 1)
        }
    }

    private fun getPhotoList(){
        val sharedPreferences = BaseSharedPreferences.getSharedPreferences(this)

        // dismissed in onFinish, together with both refresh animations.
        dialog.show()

        val url: String
        val mParams = HashMap<String, String>()

        // User type picks both the base URL and the service name. Only the parent call also sends
        // the stored student number.
        if (sharedPreferences.getString("_User_Type", "") == "teacher") {
            url = BaseApplication.Teacher_App_Url
            mParams["service"] = "Teacher_ClassQzone.GetAlbumImageList"
        } else {
            url = BaseApplication.Parent_App_Url
            mParams["service"] = "Information_ClassQzone.GetAlbumImageList"
            mParams["student_number"] = sharedPreferences.getString("_Student_Id", "")
        }

        mParams["org_id"] = intent.getStringExtra("ClassesId")
        mParams["album_id"] = intent.getStringExtra("PhotoId")
        mParams["page"] = page.toString()
        mParams["page_size"] = pageSize.toString()

        NetUtils.post(this, url, mParams, object : NetUtils.NetCallBackListener<Any>{
            override fun onSuccess(mResult: String) {
                val mJSONObjectRest = JSONObject(mResult).getJSONObject("info")

                // The page echoed by the server keeps the counter in step with what was actually
                // returned.
                page = mJSONObjectRest.getInt("page")

                // Load-more stays on only while pages remain. Page 2 of 3 enables it, and page 3
                // of 3 disables it.
                if (page < mJSONObjectRest.getInt("page_count")) {
                    refresh.setEnableLoadmore(true)
                } else {
                    refresh.setEnableLoadmore(false)
                }

                val mJSONArrayInfo = mJSONObjectRest.getJSONArray("items")

                // Page 1 replaces the list, so a pull refresh does not duplicate entries; later
                // pages append.
                if (page == 1) {
                    mPhotoList.clear()
                }

                // An empty items array gives the range 0..-1, which runs no iterations.
                for (i in 0..(mJSONArrayInfo.length() - 1)) {
                    val mJSONObject = mJSONArrayInfo.getJSONObject(i)

                    val mPhotoInfoTitle = PhotoInfo(mJSONObject.getString("date"), "")

                    mPhotoList.add(mPhotoInfoTitle)

                    val mJSONArrayInfoInfo = mJSONObject.getJSONArray("imgs")

                    for (x in 0..(mJSONArrayInfoInfo.length() - 1)) {
                        val mJSONObjectInfo = mJSONArrayInfoInfo.getJSONObject(x)

                        val mPhotoInfo = PhotoInfo("", mJSONObjectInfo.getString("image_url"))

                        mPhotoList.add(mPhotoInfo)
                    }
                }

                // The whole list may have been cleared and rebuilt, so the adapter is told
                // everything changed.
                mCzonePhotoAdapter!!.notifyDataSetChanged()
            }

            override fun onError(mErrorStr: String) {
                // A failed load-more gives back the page it asked for.
                if (page > 1) page -= 1
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            // Ends the spinner and both the refresh and load-more animations, whichever gesture
            // started this request.
            override fun onFinish() {
                dialog.dismiss()
                refresh.finishRefreshing()
                refresh.finishLoadmore()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both the upload and edit screens use code 1. On RESULT_OK this screen hands result 1
        // back to its own caller and closes.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setResult(1)
            finish()
        }
    }

    companion object {
        /**
         * Packs the extras that the rest of the activity reads back by these exact keys. photoSize
         * is shown with "张" appended, and photoTitleArray is only forwarded to the upload screen.
         * requestCode lets the caller match the result 1 this screen sets.
         */
        fun goUI(mBaseActivity: BaseActivity, classesId: String, photoId: String, photoTitle: String, photoCover: String, photoSize: String, photoTitleArray: String?, requestCode: Int){
            val mIntent = Intent(mBaseActivity, CzonePhotoByIdUI::class.java)
            mIntent.putExtra("ClassesId", classesId)
            mIntent.putExtra("PhotoId", photoId)
            mIntent.putExtra("PhotoTitle", photoTitle)
            mIntent.putExtra("PhotoCover", photoCover)
            mIntent.putExtra("PhotoSize", photoSize)
            mIntent.putExtra("PhotoTitleArray", photoTitleArray)

            mBaseActivity.startActivityForResult(mIntent, requestCode)
        }
    }
}
