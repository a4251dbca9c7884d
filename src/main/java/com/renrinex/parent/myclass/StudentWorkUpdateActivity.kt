/*
 * Edits or creates a homework item. The screen turns the layout's read-only views into inputs,
 * loads the homework and its subject list through Teacher_Homework.GetHomeWorkInfo, and sends the
 * form to Teacher_Homework.AddHomeWorkInfo. mTypeList, mSelectTypeBean and mSelectedList carry the
 * subject and class choices between onGetData, the two BottomDialogs and onPublishWork, and
 * picking a different subject empties the class choice. mPhotoList always ends with an empty
 * PhotoInfo that serves as the add cell. A picked photo is rotated, scaled and saved on a worker
 * thread, then uploaded by uploadFile and inserted before that cell.
 */
package com.renrinex.parent.myclass

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.base.DataBean
import com.renrinex.parent.cook.CookPhotoAdapter
import com.renrinex.parent.cook.PhotoInfo
import com.renrinex.parent.dialog.BottomDialog
import com.renrinex.parent.dialog.EditWorkTimeDialog
import com.renrinex.parent.myclass.info.StudentDetailBean
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.utils.BitmapUtils
import com.renrinex.parent.utils.NetUtil
import com.renrinex.parent.view.divider.SpacesItemDecoration
import me.iwf.photopicker.PhotoPicker
import me.iwf.photopicker.PhotoPreview
import org.json.JSONException
import org.json.JSONObject
import org.xutils.x
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

/**
 * 作业编辑
 */
class StudentWorkUpdateActivity : BaseActivity() {
    /**
     * Subjects from the last GetHomeWorkInfo response. It stays null until onGetData succeeds, and
     * onShowSelectType refuses to open while it is null.
     */
    var mTypeList: List<StudentDetailBean.InfoBean.SelectListBean>? = null
    /**
     * Current subject. Its classX list feeds the class dialog, and its id is sent as "course". It
     * must be non-null before classes can be picked or the form published.
     */
    var mSelectTypeBean: StudentDetailBean.InfoBean.SelectListBean? = null
    /**
     * Built on first use and kept for the life of the screen, because the subject list is only
     * read once.
     */
    var typeDialog: BottomDialog<StudentDetailBean.InfoBean.SelectListBean>? = null
    /**
     * Set to null whenever the subject changes, so the next opening rebuilds it from the new
     * subject's classX.
     */
    var classDialog: BottomDialog<StudentDetailBean.InfoBean.SelectListBean.ClassBean>? = null
    /**
     * Chosen classes. The class dialog edits this same list, and onPublishWork joins the ids of
     * its entries into class_id.
     */
    var mSelectedList = ArrayList<StudentDetailBean.InfoBean.SelectListBean.ClassBean>()
    private var mCookPhotoAdapter: CookPhotoAdapter? = null
    /**
     * Grid data. Real photos come first and the empty add cell comes last, so inserts go at size -
     * 1.
     */
    private val mPhotoList = ArrayList<PhotoInfo>()

    /**
     * Prepares edit mode and wires every click handler. The fields are filled later by onGetData,
     * which onBindData starts.
     */
    override fun onInitView() {
        super.onInitView()
        // Hides the display-only TextViews and shows the matching EditTexts, so the same layout
        // works as an editable form.
        findViewById<TextView>(R.id.SWD_timeTv).visibility = View.GONE
        findViewById<View>(R.id.SWD_topView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.SWD_contentTv).visibility = View.GONE
        findViewById<EditText>(R.id.SWD_contentEdt).visibility = View.VISIBLE
        findViewById<EditText>(R.id.SWD_workTitleEdt).visibility = View.VISIBLE
        findViewById<TextView>(R.id.SWD_workTitleTv).visibility = View.GONE
        // The right-hand "发布" action runs the checks and the request in onPublishWork.
        onSetRight("发布", View.OnClickListener {
            onPublishWork()
        })
        // 仅消费点击，不做处理
        findViewById<LinearLayout>(R.id.SWD_workTitleLayout).setOnClickListener {

        }
        // Subject picker. It only opens after onGetData has filled mTypeList.
        findViewById<RelativeLayout>(R.id.SWD_typeLayout).setOnClickListener {
            onShowSelectType()
        }
        // Class choices depend on the subject, so the class dialog cannot be built until
        // mSelectTypeBean is set.
        findViewById<RelativeLayout>(R.id.SWD_publishClassLayout).setOnClickListener {
            if (mSelectTypeBean == null) {
                Toast.makeText(this, "请先选择学科", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            onShowSelectClass()
        }
        // Each of the three time rows opens its own EditWorkTimeDialog. The pick is written into
        // the row's TextView as "yyyy-MM-dd HH:mm", and onPublishWork later reads that text back
        // unchanged.
        findViewById<RelativeLayout>(R.id.SWD_publishTimeLayout).setOnClickListener {
            EditWorkTimeDialog(this, object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date?, v: View?) {
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
                    findViewById<TextView>(R.id.SWD_publishTimeTv).text = format.format(
                        date
                    )
                }
            }).show()

        }
        // Same handling as the publish time, but it fills the start time sent as start_time.
        findViewById<RelativeLayout>(R.id.SWD_startTimeLayout).setOnClickListener {
            EditWorkTimeDialog(this, object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date?, v: View?) {
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
                    findViewById<TextView>(R.id.SWD_startTimeTv).text = format.format(
                        date
                    )
                }
            }).show()
        }
        // Same handling again, for the end time sent as end_time.
        findViewById<RelativeLayout>(R.id.SWD_endTimeLayout).setOnClickListener {
            EditWorkTimeDialog(this, object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date?, v: View?) {
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
                    findViewById<TextView>(R.id.SWD_endTimeTv).text = format.format(
                        date
                    )
                }
            }).show()
        }

        // Without a homework_id this is a new item, so the school-year row, which only onGetData
        // fills from an existing homework, is hidden.
        if (TextUtils.isEmpty(intent.getStringExtra("homework_id"))) {
            findViewById<View>(R.id.SWD_workYearLineView).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.SWD_workYearLayout).visibility = View.GONE
        }
        // Seeds the trailing add cell, so the grid shows a way to add a photo before any data
        // arrives.
        mPhotoList.add(PhotoInfo("", "", ""))
        // Four columns with 10-unit transparent spacing between cells.
        findViewById<RecyclerView>(R.id.rcyc_homework_photo).layoutManager =
            GridLayoutManager(this@StudentWorkUpdateActivity, 4)
        findViewById<RecyclerView>(R.id.rcyc_homework_photo).addItemDecoration(
            SpacesItemDecoration(
                10, 10, ContextCompat.getColor(this@StudentWorkUpdateActivity, android.R.color.transparent)
            )
        )
        mCookPhotoAdapter = CookPhotoAdapter(mPhotoList, this@StudentWorkUpdateActivity)
        findViewById<RecyclerView>(R.id.rcyc_homework_photo).adapter = mCookPhotoAdapter
        // Turns off the grid's own nested scrolling, so it moves with the surrounding page.
        findViewById<RecyclerView>(R.id.rcyc_homework_photo).isNestedScrollingEnabled = false
        mCookPhotoAdapter!!.setOnItemClickListener(object :
            CookPhotoAdapter.OnItemClickListener {
            // Removes the tapped entry and redraws the grid. No server call is made; the photo is
            // simply left out of the next images value.
            override fun onRemove(mPosition: Int) {
                mPhotoList.removeAt(mPosition)
                mCookPhotoAdapter!!.notifyDataSetChanged()
            }

            override fun onClick(mPosition: Int) {
                // An entry with neither URL nor local path can only be the trailing add cell.
                // Tapping it opens the picker for a single photo, and PhotoPicker.REQUEST_CODE is matched
                // again in onActivityResult.
                if (mPhotoList[mPosition].imageUrl == "" && mPhotoList[mPosition].imagePath == "") {
                    PhotoPicker.builder().setPhotoCount(1).setShowCamera(true)
                        .setPreviewEnabled(true)
                        .start(this@StudentWorkUpdateActivity, PhotoPicker.REQUEST_CODE)
                } else {
                    // Gathers every real photo, preferring the local path over the server URL. The
                    // add cell has neither, so it is skipped. Because it sits last, mPosition
                    // still points at the same photo in list.
                    val list = ArrayList<String>()
                    for (i in 0 until mPhotoList.size) {
                        if (mPhotoList[i].imagePath != "") {
                            list.add(mPhotoList[i].imagePath!!)
                        } else if (mPhotoList[i].imageUrl != "") {
                            list.add(mPhotoList[i].imageUrl!!)
                        }
                    }
                    PhotoPreview.builder()
                        .setPhotos(list)
                        .setCurrentItem(mPosition)
                        .setShowDeleteButton(false)
                        .start(this@StudentWorkUpdateActivity)
                }
            }
        })
    }

    /**
     * Opens the class dialog for mSelectTypeBean. The caller has already checked that it is
     * non-null.
     */
    private fun onShowSelectClass() {
        if (classDialog == null) {
            // The dialog is built for the chosen subject and reused until a subject change drops
            // it. listSelected is set to mSelectedList itself, so the dialog's ticks and the list
            // sent on publish stay the same collection.
            classDialog = object :
                BottomDialog<StudentDetailBean.InfoBean.SelectListBean.ClassBean>(
                    this,
                    null,
                    mSelectTypeBean!!.classX
                ) {
                // Each class appears under its name.
                override fun getStringData(m: StudentDetailBean.InfoBean.SelectListBean.ClassBean): String {
                    return m.name
                }

                // Called on each tick or untick. It keeps mSelectedList in step, then rebuilds the
                // row text. For example, ticking "A" and then "B" shows "A,B", and unticking "A"
                // leaves "B".
                override fun selectedData(
                    isSelected: Boolean,
                    m: StudentDetailBean.InfoBean.SelectListBean.ClassBean
                ) {
                    if (isSelected) {
                        mSelectedList.add(m)
                    } else {
                        mSelectedList.remove(m)
                    }
                    val sb = StringBuffer()
                    for (i in 0 until mSelectedList.size) {
                        sb.append(mSelectedList[i].name)
                        if (i < mSelectedList.size - 1) {
                            sb.append(",")
                        }
                    }
                    this@StudentWorkUpdateActivity.findViewById<TextView>(R.id.SWD_publishClassTv).text = sb.toString()

                }

            }
            // Passes the live list, so the dialog shows the classes onGetData preselected and any
            // earlier ticks.
            classDialog!!.setListSelected(mSelectedList)
        }
        classDialog!!.show()
    }

    /**
     * Opens the single-choice subject dialog. It builds the dialog once and reuses it afterwards.
     */
    fun onShowSelectType() {
        if (mTypeList == null) {
            Toast.makeText(this, "暂无任何学科", Toast.LENGTH_SHORT).show()
            return
        }
        if (typeDialog == null) {
            typeDialog = object :
                BottomDialog<StudentDetailBean.InfoBean.SelectListBean>(this, null, mTypeList!!) {
                override fun getStringData(m: StudentDetailBean.InfoBean.SelectListBean): String {
                    return m.course_name

                }

                override fun selectedData(
                    isSelected: Boolean,
                    m: StudentDetailBean.InfoBean.SelectListBean
                ) {
                    // Picking the subject that is already chosen changes nothing. A different one
                    // resets the class text, the dialog ticks and mSelectedList, so classes of the
                    // old subject can't be sent with the new course id.
                    if (mSelectTypeBean != m) {
                        mSelectTypeBean = m
                        this@StudentWorkUpdateActivity.findViewById<TextView>(R.id.SWD_typeTv).text = m.course_name
                        this@StudentWorkUpdateActivity.findViewById<TextView>(R.id.SWD_publishClassTv).text = ""
                        if (classDialog != null) {
                            classDialog!!.clearSelectList()
                        }
                        mSelectedList.clear()
                        classDialog = null

                    }
                    // The dialog closes after any pick, whether or not the subject changed.
                    typeDialog!!.dismiss()
                }

            }
            typeDialog!!.setSingleSelect(true)
        }
        typeDialog!!.show()
    }

    /**
     * Starts loading as soon as the base class binds data.
     */
    override fun onBindData() {
        super.onBindData()
        onGetData()
    }

    /**
     * Fetches the homework (when an id is given) and the subject/class tree. It fills the form and
     * the photo grid, then sets up mTypeList, mSelectTypeBean and mSelectedList for the dialogs.
     */
    fun onGetData() {
        dialog.show()
        val map = HashMap<String, String>()
        // Without an id the request goes out with an empty map, and only select_list is used from
        // the reply.
        if (!TextUtils.isEmpty(intent.getStringExtra("homework_id"))) {
            map["homework_id"] = intent.getStringExtra("homework_id")!!
        }
        NetUtil.onPost_Teacher(this, "Teacher_Homework.GetHomeWorkInfo",
            map, StudentDetailBean::class.java,
            object : NetUtil.NetCallBackListener<StudentDetailBean> {
                override fun onSuccess(m: StudentDetailBean?) {
                    dialog.dismiss()
                    val info = m!!.info
                    // homework_info is only used when present. Each text is written straight into
                    // its view, and the cursor is moved to the end of the editable fields.
                    if (info.homework_info != null) {
                        findViewById<EditText>(R.id.SWD_workTitleEdt).setText(info.homework_info.title)
                        findViewById<EditText>(R.id.SWD_workTitleEdt).setSelection(
                            findViewById<EditText>(R.id.SWD_workTitleEdt).text.toString().length
                        )
                        findViewById<TextView>(R.id.SWD_typeTv).text = info.homework_info.course
                        findViewById<TextView>(R.id.SWD_workYearTv).text = info.homework_info.school_year
                        findViewById<TextView>(R.id.SWD_publishClassTv).text = info.homework_info.send_to_name
                        findViewById<TextView>(R.id.SWD_publishTimeTv).text = info.homework_info.send_time
                        findViewById<TextView>(R.id.SWD_startTimeTv).text = info.homework_info.start_time_text
                        findViewById<TextView>(R.id.SWD_endTimeTv).text = info.homework_info.end_time_text
                        findViewById<EditText>(R.id.SWD_contentEdt).setText(info.homework_info.content)
                        findViewById<EditText>(R.id.SWD_contentEdt).setSelection(
                            findViewById<EditText>(R.id.SWD_contentEdt).text.toString().length
                        )
                        // Pairs entry i of images_arr with the i-th comma-separated piece of
                        // images. The first becomes the second PhotoInfo argument and the second
                        // becomes the third, which onPublishWork sends back as images.
                        val list1 = info.homework_info.images_arr
                        val s = info.homework_info.images
                        val list2 = s.split(",")
                        // Replaces the seeded add cell and any earlier entries, then puts the add
                        // cell back last.
                        mPhotoList.clear()
                        for (i in 0 until list1.size) {
                            mPhotoList.add(PhotoInfo("", list1[i], list2[i]))
                        }
                        mPhotoList.add(PhotoInfo("", "", ""))
                        mCookPhotoAdapter!!.notifyDataSetChanged()
                    }
                    mTypeList = info.select_list
                    if (mTypeList != null && mTypeList!!.size > 0) {
                        if (info.homework_info != null) {
                            // If several subjects share the course name, the last one wins. When
                            // none matches, mSelectTypeBean stays null and no class is preselected.
                            mTypeList!!.forEach {
                                if (it.course_name == info.homework_info.course) {
                                    mSelectTypeBean = it
                                }
                            }
                            // Preselects every class of the matched subject whose name appears
                            // anywhere inside send_to_name. mSelectedList then agrees with the
                            // text already shown in the class row.
                            mSelectTypeBean?.classX?.forEach {
                                if (info.homework_info.send_to_name.contains(it.name)) {
                                    mSelectedList.add(it)
                                }
                            }
                        } else {
                            // For a new item the first subject is chosen by default and shown. No
                            // classes are preselected.
                            mSelectTypeBean = mTypeList!![0]
                            findViewById<TextView>(R.id.SWD_typeTv).text =
                                mSelectTypeBean!!.course_name
                        }
                    }
                }

                // The dialog is dismissed, but no message is shown and the fields stay as they
                // were.
                override fun onError(erro: String?) {
                    dialog.dismiss()
                }
            })
    }

    /**
     * Checks the fields in a fixed order and stops at the first one that is missing, with its own
     * toast. Only then does it build the request.
     */
    private fun onPublishWork() {
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.SWD_workTitleEdt).text.toString())) {
            Toast.makeText(this@StudentWorkUpdateActivity, "请输入作业标题", Toast.LENGTH_SHORT).show()
            return
        }
        if (mSelectTypeBean == null) {
            Toast.makeText(this@StudentWorkUpdateActivity, "请选择学科", Toast.LENGTH_SHORT).show()
            return
        }
        if (mSelectedList.size == 0) {
            Toast.makeText(this@StudentWorkUpdateActivity, "请选择发布班级", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(findViewById<TextView>(R.id.SWD_publishTimeTv).text.toString())) {
            Toast.makeText(this@StudentWorkUpdateActivity, "请选择定时发布时间", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(findViewById<TextView>(R.id.SWD_startTimeTv).text.toString())) {
            Toast.makeText(this@StudentWorkUpdateActivity, "请选择开始时间", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(findViewById<TextView>(R.id.SWD_endTimeTv).text.toString())) {
            Toast.makeText(this@StudentWorkUpdateActivity, "请选择结束时间", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.SWD_contentEdt).text.toString())) {
            Toast.makeText(this@StudentWorkUpdateActivity, "请输入作业内容", Toast.LENGTH_SHORT).show()
            return
        }
        dialog.show()
        val map = HashMap<String, String>()
        // With an id the request updates that homework. Without one the same call is made with no
        // id.
        if (!TextUtils.isEmpty(intent.getStringExtra("homework_id"))) {
            map["homework_id"] = intent.getStringExtra("homework_id")!!
        }
        map["title"] = findViewById<EditText>(R.id.SWD_workTitleEdt).text.toString()
        map["content"] = findViewById<EditText>(R.id.SWD_contentEdt).text.toString()
        map["course"] = mSelectTypeBean!!.id
        map["send_time"] = findViewById<TextView>(R.id.SWD_publishTimeTv).text.toString()
        map["start_time"] = findViewById<TextView>(R.id.SWD_startTimeTv).text.toString()
        map["end_time"] = findViewById<TextView>(R.id.SWD_endTimeTv).text.toString()
        // Joins the chosen class ids with commas. For example, ids 3 and 7 give "3,7".
        val sb = StringBuffer()
        for (i in 0 until mSelectedList.size) {
            sb.append(mSelectedList[i].id)
            if (i < mSelectedList.size - 1) {
                sb.append(",")
            }
        }
        map["class_id"] = sb.toString()
        // Joins the non-empty imagePost values, which always skips the add cell. Each value gets a
        // comma after it, and the last comma is then removed. For example, "a,b," becomes "a,b".
        // When there are no photos, images is left out of the map entirely.
        val mPhotoUrlBuffer = StringBuffer()
        for (i in 0 until mPhotoList.size) {
            if (mPhotoList[i].imagePost != "") {
                mPhotoUrlBuffer.append(mPhotoList[i].imagePost).append(",")
            }
        }
        if (mPhotoUrlBuffer.isNotEmpty()) {
            mPhotoUrlBuffer.deleteCharAt(mPhotoUrlBuffer.length - 1)
        }
        if (mPhotoUrlBuffer.toString() != "") {
            map["images"] = mPhotoUrlBuffer.toString()
        }
        NetUtil.onPost_Teacher(this, "Teacher_Homework.AddHomeWorkInfo",
            map, DataBean::class.java,
            object : NetUtil.NetCallBackListener<DataBean> {
                // On success the server's message is shown, and RESULT_OK goes back to the
                // requestCode that inVoke used.
                override fun onSuccess(m: DataBean?) {
                    dialog.dismiss()
                    Toast.makeText(this@StudentWorkUpdateActivity, m!!.msg, Toast.LENGTH_SHORT)
                        .show()
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                // On failure the screen stays open with its input kept, so the user can publish
                // again.
                override fun onError(erro: String?) {
                    dialog.dismiss()
                    Toast.makeText(this@StudentWorkUpdateActivity, erro, Toast.LENGTH_SHORT)
                        .show()
                }
            })

    }

    /**
     * Handles only the PhotoPicker result. The picker is limited to one photo, so only photos[0]
     * is used.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PhotoPicker.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    val photos = data.getStringArrayListExtra("SELECTED_PHOTOS")
                    // Decoding, rotating, scaling and saving run on a worker thread. Each bitmap
                    // is recycled as soon as it is no longer needed.
                    Thread {
                        var bitmap = BitmapUtils.rotateBitmap(photos[0])
                        // The scaled copy is the one saved. The source bitmap is recycled right
                        // after, since saveBitmap only needs saveBitmap.
                        val saveBitmap = BitmapUtils.zoomBitmap(bitmap, 500)
                        if (!bitmap.isRecycled) {
                            bitmap.recycle()
                        }
                        // Each pick is saved under a new millisecond-stamped name in the app's
                        // external DCIM folder, and it is written with 90 passed as the save
                        // quality.
                        val savePath =
                            getExternalFilesDir(Environment.DIRECTORY_DCIM).toString() + File.separator + System.currentTimeMillis() + ".png"
                        BitmapUtils.saveBitmap(saveBitmap, savePath, 90)
                        if (!saveBitmap.isRecycled) {
                            saveBitmap.recycle()
                        }
                        // uploadFile shows the dialog and changes views, so it is posted back to
                        // the UI thread.
                        runOnUiThread {
                            uploadFile(savePath)
                        }
                    }.start()
                }
            }
        }
    }

    /**
     * Uploads one saved image file. The returned value becomes a new grid entry.
     */
    internal fun uploadFile(imagePath: String) {
        val sp = BaseSharedPreferences.getSharedPreferences(this)
        val file = File(imagePath)
        // The file may be missing, for example if saving failed on the worker thread. In that case
        // a toast is shown and nothing is uploaded.
        if (!file.exists()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show()
            return
        }
        dialog.show()
        // The dialog can't be dismissed by tapping outside while an upload is running. onFinish
        // closes it.
        dialog.setCanceledOnTouchOutside(false)
        val mFileMap = HashMap<String, File>()
        mFileMap["uploadedfile_1"] = file
        // The stored "_User_Type" decides the endpoint: "teacher" uses the teacher file URL, and
        // any other value (including none) uses the parent one.
        val url = if (sp.getString("_User_Type", "") == "teacher") {
            BaseApplication.Teacher_File_Url
        } else {
            BaseApplication.Parent_File_Url
        }
        NetUtils.uploadFile(this, url, mFileMap, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                try {
                    val response = JSONObject(mResult)
                    val imageFiles = response.getJSONArray("data")
                    // The first returned value is stored as both the URL and the post value. The
                    // entry goes before the add cell at size - 1. An empty array adds nothing, and
                    // bad JSON shows the upload error.
                    if (imageFiles.length() != 0) {
                        mPhotoList.add(
                            mPhotoList.size - 1, PhotoInfo(
                                imagePath,
                                imageFiles.getString(0),
                                imageFiles.getString(0)
                            )
                        )
                        mCookPhotoAdapter!!.notifyDataSetChanged()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    Toast.makeText(x.app(), "上传失败", Toast.LENGTH_SHORT).show()
                }
            }

            // Upload errors are shown through the application context, and mPhotoList stays
            // unchanged.
            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            // Dismisses the dialog after both success and error.
            override fun onFinish() {
                dialog.dismiss()
            }
        })
    }

    companion object {

        /**
         * use  by put request code.
         */
        fun inVoke(activity: BaseActivity, workId: String, requstCode: Int) {
            val intent = Intent(
                activity,
                StudentWorkUpdateActivity::class.java
            )
            intent.putExtra("TITLE", "编辑作业")
            intent.putExtra("homework_id", workId)
            activity.startActivityForResult(
                intent,
                requstCode
            )
        }
    }

    /**
     * Provides the layout whose views onInitView switches into edit mode.
     */
    override fun onResultLayoutResId(): Int {
        return R.layout.activity_student_work_detail
    }

}
