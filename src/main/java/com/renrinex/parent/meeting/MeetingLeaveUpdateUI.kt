/*
 * Lets the user create or edit a leave request for a meeting: pick a leave type, type a reason,
 * optionally attach one photo, then submit it to the server. onCreate builds the form, then loads
 * either the meeting's details (new request) or the existing request (edit), depending on whether
 * a "LeaveId" extra was passed. photoList is shared by the grid adapter, the photo picker result
 * path and the submit code, and the code keeps it at a single slot that is either empty or holds
 * one photo. A picked photo goes through onActivityResult, is compressed on a worker thread, then
 * uploadFile sends it, and the server's returned path is what postLeave later submits.
 */
package com.renrinex.parent.meeting

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.facebook.drawee.view.SimpleDraweeView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.clock.model.PhotoModel
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.model.PickerInfo
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.utils.BitmapUtils
import com.renrinex.parent.view.divider.SpacesItemDecoration

import java.io.File

import me.iwf.photopicker.PhotoPicker
import me.iwf.photopicker.PhotoPreview

import org.json.JSONException
import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

/**
 * 新建或修改会议请假
 */
@ContentView(R.layout.ui_meeting_leave_update)
class MeetingLeaveUpdateUI : BaseActivity() {

    private val sharedPreferences = BaseSharedPreferences.getSharedPreferences(this)

    /**
     * Created once in showUI and bound to photoList, so replacing an element of photoList and
     * calling notifyDataSetChanged is enough to redraw the grid.
     */
    private var mBaseAdapter: BaseAdapter<PhotoModel>? = null

    /**
     * Filled in showUI with the fixed leave-type choices; the picker shows this list and maps the
     * chosen index back to an id.
     */
    private var meetingLeaveTypeList: ArrayList<PickerInfo> = ArrayList()
    /**
     * Id of the chosen leave type, sent as "leave_type"; it stays empty until the picker or
     * getMeetingLeaveInfo sets it, and checkInfo blocks submission while it is empty.
     */
    private var meetingLeaveType: String = ""

    /**
     * Backs the photo grid; it starts with one all-empty PhotoModel, which the adapter draws as
     * the "add" tile.
     */
    val photoList = ArrayList<PhotoModel>()

    private var itemDecoration: RecyclerView.ItemDecoration? = null

    /**
     * showUI must run first because both loaders write into views and photoList that it prepares.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()

        // A null or empty LeaveId means a new request, so only the meeting header is fetched;
        // otherwise the saved request is fetched to prefill the form.
        if (intent.getStringExtra("LeaveId").isNullOrEmpty()) {
            getMeetingInfo()
        } else {
            getMeetingLeaveInfo()
        }
    }

    @Event(value = [R.id.btn_bar_back], type = View.OnClickListener::class)
    private fun onClickBack(view: View) {
        onBackPressed()
    }

    @Event(value = [R.id.btn_bar_right], type = View.OnClickListener::class)
    private fun onClickRight(view: View) {
        if (checkInfo()) {
            postLeave()
        }
    }

    /**
     * Sets the bar texts, the leave-type options, the reason counter and the single-slot photo
     * grid; onCreate calls it once.
     */
    private fun showUI() {
        val title = findViewById<AppCompatTextView>(R.id.tv_bar_title)
        title.text = "会议请假"

        val right = findViewById<AppCompatTextView>(R.id.tv_bar_right)
        right.text = "完成"

        // Each PickerInfo holds an id sent to the server and a label shown to the user; note the
        // last option's id is "9", not "4".
        meetingLeaveTypeList.add(PickerInfo("1", "事假", JSONObject()))
        meetingLeaveTypeList.add(PickerInfo("2", "病假", JSONObject()))
        meetingLeaveTypeList.add(PickerInfo("3", "年假", JSONObject()))
        meetingLeaveTypeList.add(PickerInfo("9", "其他", JSONObject()))

        findViewById<EditText>(R.id.edit_meeting_leave_reason)
                .addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(p0: Editable?) {

                    }

                    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    }

                    // Only shows the current length next to the reason box, for example "37/120";
                    // nothing in this method enforces the limit.
                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        findViewById<TextView>(R.id.tv_meeting_leave_reason_size).text =
                                "${p0!!.length}/120"
                    }

                })

        findViewById<RecyclerView>(R.id.rv_meeting_leave_photo).removeItemDecoration(itemDecoration)

        // Four columns with 10/10 spacing, though in this screen the grid only ever holds one
        // tile.
        findViewById<RecyclerView>(R.id.rv_meeting_leave_photo).layoutManager = GridLayoutManager(this, 4)

        itemDecoration = SpacesItemDecoration(10, 10, ContextCompat.getColor(this, android.R.color.transparent))
        findViewById<RecyclerView>(R.id.rv_meeting_leave_photo).addItemDecoration(itemDecoration)

        // This placeholder is the only element until a photo is loaded or uploaded, which is why
        // other code writes to index 0.
        photoList.add(PhotoModel("", "", ""))

        // The binder chooses what a tile shows from which PhotoModel fields are filled: all empty
        // means the add icon, imagePath means a local file, imageUrl means a remote image.
        mBaseAdapter = BaseAdapter(R.layout.item_photo_czone, photoList) { view, item, position ->

            if (item.imagePath == "" && item.imageUrl == "" && item.imagePost == "") {
                // The placeholder shows the add icon and hides the remove button, since there is
                // nothing to remove.
                val uri = Uri.parse("res://com.renrinex.parent/" + R.mipmap.ic_add)
                view.findViewById<SimpleDraweeView>(R.id.img_photo_add).setImageURI(uri)

                view.findViewById<AppCompatImageView>(R.id.img_photo_cut).visibility = View.GONE
            } else {
                view.findViewById<AppCompatImageView>(R.id.img_photo_cut).visibility = View.VISIBLE
            }

            if (item.imagePath != "") {
                var photoUri: Uri? = null
                val file = File(item.imagePath!!)
                photoUri = if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // 从文件中创建 uri
                    FileProvider.getUriForFile(view.context, "com.renrinex.parent.fileprovider", file)
                } else {
                    Uri.fromFile(file)
                }

                view.findViewById<SimpleDraweeView>(R.id.img_photo_add).setImageURI(photoUri)
            }

            // A remote image, set when editing a request that already has a photo.
            if (item.imageUrl!!.isNotEmpty()) {
                view.findViewById<SimpleDraweeView>(R.id.img_photo_add).setImageURI(item.imageUrl)
            }

            view.findViewById<AppCompatImageView>(R.id.img_photo_cut).setOnClickListener {
                // Removing the photo resets the single slot back to the empty placeholder, which
                // also clears imagePost so postLeave sends no image.
                photoList[0] = PhotoModel("", "", "")
                findViewById<RecyclerView>(R.id.rv_meeting_leave_photo).adapter.notifyDataSetChanged()
            }

            view.findViewById<SimpleDraweeView>(R.id.img_photo_add).setOnClickListener {
                // Only a locally picked photo, with imagePath set, opens the preview; an empty
                // slot, or a photo loaded from the server with only imageUrl, opens the
                // single-photo picker, whose result arrives in onActivityResult.
                if (item.imagePath != "") {
                    val mList = ArrayList<String?>()
                    for (index in 0 until photoList.size) {
                        mList.add(photoList[index].imagePath)
                    }
                    PhotoPreview.builder()
                            .setPhotos(mList)
                            .setCurrentItem(0)
                            .setShowDeleteButton(false)
                            .start(this)
                } else {
                    //单选
                    PhotoPicker.builder()
                            .setPhotoCount(1)
                            .setShowCamera(true)
                            .setPreviewEnabled(true)
                            .start(this, PhotoPicker.REQUEST_CODE)
                }
            }
        }

        findViewById<RecyclerView>(R.id.rv_meeting_leave_photo).adapter = mBaseAdapter
        findViewById<RecyclerView>(R.id.rv_meeting_leave_photo).isNestedScrollingEnabled = false
    }

    @Event(value = [R.id.ll_meeting_leave_type], type = View.OnClickListener::class)
    private fun onClickLeaveType(view: View) {
        showLeaveTypePickerView()
    }

    //选择请假类型
    private fun showLeaveTypePickerView() {
        // options1 is the index of the chosen row; for example picking the third row stores id "3"
        // and shows its label.
        val pvLeaveType = OptionsPickerBuilder(this, { options1, option2, options3, v ->
            meetingLeaveType = meetingLeaveTypeList[options1].pickerId!!
            findViewById<TextView>(R.id.tv_meeting_leave_type).text = meetingLeaveTypeList[options1].pickerViewText
        })
                .setTitleText("选择请假类型")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build<PickerInfo>()

        pvLeaveType.setPicker(meetingLeaveTypeList)
        pvLeaveType.show()
    }

    /**
     * 获取请假所需信息
     */
    private fun getMeetingInfo() {
        // The dialog is shown here and dismissed in onFinish, which covers both success and error.
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)

        val params = HashMap<String, String>()
        params["service"] = "Teacher_Meeting.GetMeetingDetail"
        params["meeting_id"] = intent.getStringExtra("MeetingId")

        // On success the meeting name and approver come from the response's "info" object, and the
        // applicant name comes from the locally saved teacher name.
        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val infoObject = JSONObject(mResult).getJSONObject("info")
                findViewById<TextView>(R.id.tv_meeting_leave_title).text = infoObject.getString("name")
                findViewById<TextView>(R.id.tv_meeting_leave_username).text = sharedPreferences
                        .getString("_Teacher_Name", "")
                findViewById<TextView>(R.id.tv_meeting_leave_approver).text = infoObject.
                        getString("load_examine_name")
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                dialog.dismiss()
            }

        })
    }

    /**
     * 获取已有请假详情
     */
    private fun getMeetingLeaveInfo() {
        // Unlike getMeetingInfo, this request shows no loading dialog, so onFinish has nothing to
        // dismiss.
        val params = HashMap<String, String>()
        params["service"] = "Teacher_Meeting.GetMeetingLeaveDetail"
        params["meeting_id"] = intent.getStringExtra("MeetingId")
        params["leave_id"] = intent.getStringExtra("LeaveId")

        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val infoObject = JSONObject(mResult).getJSONObject("info")
                findViewById<TextView>(R.id.tv_meeting_leave_title).text = infoObject.getString("meeting_name")
                findViewById<TextView>(R.id.tv_meeting_leave_username).text = sharedPreferences
                        .getString("_Teacher_Name", "")
                findViewById<TextView>(R.id.tv_meeting_leave_approver).text = infoObject.
                        getString("examine_user_name")

                // Restoring the saved type id lets checkInfo pass without the user opening the
                // picker again.
                meetingLeaveType = infoObject.getString("leave_type")
                findViewById<TextView>(R.id.tv_meeting_leave_type).text = infoObject.getString("leave_type_text")
                findViewById<EditText>(R.id.edit_meeting_leave_reason).text =
                        Editable.Factory.getInstance().newEditable(infoObject.getString("leave_reason"))

                // An existing photo replaces the placeholder with a model holding the display URL
                // as imageUrl and the stored path as imagePost, so resubmitting without changes
                // sends the same image back.
                if (infoObject.getString("image_show").isNotEmpty()) {
                    val photoModel = PhotoModel("", infoObject.getString("image_show"),
                            infoObject.getString("image"))
                    photoList.clear()
                    photoList.add(photoModel)
                    findViewById<RecyclerView>(R.id.rv_meeting_leave_photo).adapter.notifyDataSetChanged()
                }
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
            }

        })
    }

    /**
     * Returns false after showing a toast for the first missing field, type before reason; the
     * photo is optional.
     */
    private fun checkInfo(): Boolean {
        if (meetingLeaveType == "") {
            Toast.makeText(this, "请选择请假类型", Toast.LENGTH_SHORT).show()
            return false
        }

        val reason = findViewById<EditText>(R.id.edit_meeting_leave_reason).text.toString()
        if (reason == "") {
            Toast.makeText(this, "请填写请假原因", Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    /**
     * 请假
     */
    private fun postLeave() {
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)

        val params = HashMap<String, String>()
        // The same service serves both creating and editing; the request is told apart only by the
        // "leave_id" value added below.
        params["service"] = "Teacher_Meeting.MeetingLeaveAdd"
        params["meeting_id"] = intent.getStringExtra("MeetingId")
        params["leave_type"] = "$meetingLeaveType"
        params["leave_reason"] = findViewById<EditText>(R.id.edit_meeting_leave_reason).text.toString()

        // Joins every non-empty imagePost with commas; for example ["a.png"] gives "a.png" and
        // ["a", "b"] would give "a,b" once the trailing comma is removed.
        val stringBuffer = StringBuffer()

        for (index in 0 until photoList.size) {
            if (photoList[index].imagePost != "") {
                stringBuffer.append(photoList[index].imagePost).append(",")
            }
        }

        // Guarded because deleteCharAt on an empty buffer would throw when no photo was attached.
        if (stringBuffer.isNotEmpty()) {
            stringBuffer.deleteCharAt(stringBuffer.length - 1)
        }

        params["image"] = stringBuffer.toString()

        params["leave_id"] = intent.getStringExtra("LeaveId")
        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            // On success the server message is shown and RESULT_OK is returned to the caller
            // started via goUI; a response that is not JSON only logs, leaving the screen open.
            override fun onSuccess(mResult: String) {
                try {
                    val jsonObject = JSONObject(mResult)
                    Toast.makeText(x.app(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show()
                    setResult(Activity.RESULT_OK)
                    finish()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                dialog.dismiss()
            }
        })
    }

    /**
     * Handles only the picker's result; cancellations and missing data are ignored, and the photo
     * shown does not change.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        //压缩并上传所选图片
        if (requestCode == PhotoPicker.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val mResult = data
                    .getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS)

            // Decoding, scaling and writing the bitmap run on a new thread to keep that work off
            // the UI thread; the upload is then posted back because it touches the dialog and
            // views.
            Thread {
                // Only the first selected path is used, matching the picker's limit of one photo.
                val bitmap = BitmapUtils.rotateBitmap(mResult[0])

                val tempBitmap = BitmapUtils.zoomBitmap(bitmap, 500)

                // Each bitmap is recycled as soon as the next step no longer needs it, the
                // original after scaling and the scaled copy after saving.
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }

                // The timestamp file name keeps each compressed copy separate in the app's
                // external DCIM folder.
                val saveFilePath = getExternalFilesDir(Environment.DIRECTORY_DCIM).toString() +
                        File.separator + System.currentTimeMillis() + ".png"

                BitmapUtils.saveBitmap(tempBitmap, saveFilePath, 90)

                if (!tempBitmap.isRecycled) {
                    tempBitmap.recycle()
                }

                runOnUiThread {
                    uploadFile(saveFilePath)
                }

            }.start()
        }
    }

    /**
     * Uploads the compressed file and, on success, fills the single photo slot; the slot is left
     * unchanged if the file is missing, the upload fails or the server returns no paths.
     */
    fun uploadFile(imagePath: String) {
        val sharedPreferences = BaseSharedPreferences.getSharedPreferences(this)

        val newFile = File(imagePath)
        if (!newFile.exists()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show()
            return
        }

        dialog.show()
        dialog.setCanceledOnTouchOutside(false)

        val params = HashMap<String, File>()
        params["uploadedfile_1"] = newFile

        // Teachers upload to the teacher file endpoint; any other or missing "_User_Type" uses the
        // parent endpoint.
        val path = if (sharedPreferences.getString("_User_Type", "") == "teacher") {
            BaseApplication.Teacher_File_Url
        } else {
            BaseApplication.Parent_File_Url
        }

        NetUtils.uploadFile(this, path, params, object : NetUtils.NetCallBackListener<Any> {

            override fun onSuccess(mResult: String) {
                try {
                    val jsonObject = JSONObject(mResult)
                    val picUrlArray = jsonObject.getJSONArray("data")

                    // An empty "data" array returns early without a toast, so the slot keeps its
                    // previous content.
                    if (picUrlArray.length() == 0) {
                        return
                    }

                    // The local path is kept for display and preview, and the first server path
                    // becomes imagePost, the value postLeave submits.
                    val photoModel = PhotoModel(imagePath, "", picUrlArray.getString(0))
                    photoList[0] = photoModel
                    findViewById<RecyclerView>(R.id.rv_meeting_leave_photo).adapter.notifyDataSetChanged()

                } catch (e: JSONException) {
                    e.printStackTrace()
                    Toast.makeText(x.app(), "上传失败", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                dialog.dismiss()
            }

        })
    }

    companion object {
        /**
         * Pass an empty leaveId to create a new request; the caller gets RESULT_OK in
         * onActivityResult for requestCode after a successful submit.
         */
        fun goUI(baseActivity: Activity, meetingId: String, leaveId: String, requestCode: Int) {
            val intent = Intent(baseActivity, MeetingLeaveUpdateUI::class.java)
            intent.putExtra("MeetingId", meetingId)
            intent.putExtra("LeaveId", leaveId)
            baseActivity.startActivityForResult(intent, requestCode)
        }
    }
}
