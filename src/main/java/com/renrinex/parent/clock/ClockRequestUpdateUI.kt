/*
 * Request screens share this form logic. A subclass names its three view ids, calls showPhotoList
 * during setup, may call showApproverInfo to load an existing request, and calls postRequest with
 * its own fields once checkApprover passes. showPhotoList adds the single photo slot at index 0,
 * and every later change replaces that slot, so it must run before showApproverInfo, uploadFile or
 * postRequest. A picked photo goes through onActivityResult, is prepared on a worker thread, then
 * uploaded, and the upload response fills slot 0. Approver and CC ids come either from an existing
 * record or from the picker results with request codes 2 and 3.
 */
package com.renrinex.parent.clock

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.facebook.drawee.view.SimpleDraweeView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.clock.model.PhotoModel
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.utils.BitmapUtils
import com.renrinex.parent.view.divider.SpacesItemDecoration

import java.io.File

import me.iwf.photopicker.PhotoPicker
import me.iwf.photopicker.PhotoPreview

import org.json.JSONException
import org.json.JSONObject
import org.xutils.x

/** 打卡模块 外出、请假、补卡申请共用：审批人、抄送人、一张照片和提交 */
abstract class ClockRequestUpdateUI : BaseActivity() {

    /**
     * Empty means no approver is chosen yet, which checkApprover rejects.
     */
    protected var examineUserId = ""
    /**
     * Comma-joined CC ids; it may stay empty, since nothing checks it.
     */
    protected var toUserIds = ""
    val photoList = ArrayList<PhotoModel>()

    /** 审批人、抄送人和照片列表的控件 */
    protected abstract val approverViewId: Int
    protected abstract val ccViewId: Int
    protected abstract val photoViewId: Int

    /** 照片列表：只有一张，空项为添加按钮 */
    protected fun showPhotoList() {
        val rvPhoto = findViewById<RecyclerView>(photoViewId)
        rvPhoto.layoutManager = GridLayoutManager(this, 4)
        rvPhoto.addItemDecoration(SpacesItemDecoration(10, 10, ContextCompat.getColor(this, android.R.color.transparent)))
        // This empty model is the add-button slot; the three other methods index 0 directly and
        // would throw without it.
        photoList.add(PhotoModel("", "", ""))
        rvPhoto.adapter = BaseAdapter(R.layout.item_photo_czone, photoList) { view, item, _ ->
            if (item.imagePath == "" && item.imageUrl == "") {
                view.findViewById<SimpleDraweeView>(R.id.img_photo_add).setImageURI(Uri.parse("res://com.renrinex.parent/" + R.mipmap.ic_add))
                view.findViewById<AppCompatImageView>(R.id.img_photo_cut).visibility = View.GONE
            } else {
                view.findViewById<AppCompatImageView>(R.id.img_photo_cut).visibility = View.VISIBLE
            }
            // A local path takes priority over a URL, so after an upload the image is drawn from
            // the file on disk.
            if (item.imagePath != "") {
                val file = File(item.imagePath!!)
                // API 24 and above get a content URI from FileProvider with this authority; older
                // versions use a plain file URI.
                val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(view.context, "com.renrinex.parent.fileprovider", file)
                } else {
                    Uri.fromFile(file)
                }
                view.findViewById<SimpleDraweeView>(R.id.img_photo_add).setImageURI(uri)
            } else if (item.imageUrl != "") {
                view.findViewById<SimpleDraweeView>(R.id.img_photo_add).setImageURI(item.imageUrl)
            }
            view.findViewById<AppCompatImageView>(R.id.img_photo_cut).setOnClickListener {
                // Removing the photo puts the empty model back, so this row shows the add button
                // again.
                photoList[0] = PhotoModel("", "", "")
                rvPhoto.adapter.notifyDataSetChanged()
            }
            view.findViewById<SimpleDraweeView>(R.id.img_photo_add).setOnClickListener {
                if (item.imagePath == "" && item.imageUrl == "") {
                    // The picker allows one photo, and its result arrives in onActivityResult
                    // under PhotoPicker.REQUEST_CODE.
                    PhotoPicker.builder().setPhotoCount(1).setShowCamera(true).setPreviewEnabled(true).start(this, PhotoPicker.REQUEST_CODE)
                } else {
                    // The preview uses the same order as the display: local path first, otherwise
                    // the URL.
                    val list = arrayListOf(if (item.imagePath != "") item.imagePath else item.imageUrl)
                    PhotoPreview.builder().setPhotos(list).setCurrentItem(0).setShowDeleteButton(false).start(this)
                }
            }
        }
        rvPhoto.isNestedScrollingEnabled = false
    }

    /** 已有申请的审批人、抄送人和照片 */
    protected fun showApproverInfo(info: JSONObject) {
        // Each getString throws JSONException on a missing key, leaving the fields set before it
        // already changed.
        examineUserId = info.getString("examine_user_id")
        findViewById<TextView>(approverViewId).text = info.getString("examine_user_name")
        toUserIds = info.getString("to_user_ids")
        findViewById<TextView>(ccViewId).text = info.getString("to_user_names")
        // An empty image_show keeps the add-button slot.
        if (info.getString("image_show").isNotEmpty()) {
            photoList[0] = PhotoModel("", info.getString("image_show"), info.getString("image"))
            findViewById<RecyclerView>(photoViewId).adapter.notifyDataSetChanged()
        }
    }

    protected fun checkApprover(): Boolean {
        if (examineUserId == "") {
            Toast.makeText(this, "请选择审批人", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /** 提交：params 为各申请自己的字段，审批人、抄送人和照片在此加上 */
    protected fun postRequest(params: HashMap<String, String>) {
        // Uses BaseActivity's shared dialog, made non-cancelable by outside touch while the
        // request runs.
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)

        params["examine_user_id"] = examineUserId
        params["to_user_ids"] = toUserIds
        // The image value comes from slot 0; the !! throws NullPointerException if that slot holds
        // no imagePost.
        params["image"] = photoList[0].imagePost!!

        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                try {
                    // The toast uses the application context so it still shows after finish. A
                    // reply without msg throws JSONException, which is caught, so the screen stays
                    // open with no result set.
                    Toast.makeText(x.app(), JSONObject(mResult).getString("msg"), Toast.LENGTH_SHORT).show()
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or a missing intent leaves all state unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            // Only the first returned id and name are kept as the single approver.
            2 -> {
                examineUserId = data.getStringArrayListExtra("ApproverIdList")[0]
                findViewById<TextView>(approverViewId).text = data.getStringArrayListExtra("ApproverNameList")[0]
            }
            3 -> {
                // All picked CC ids and names are joined with commas, e.g. ids 12 and 15 become
                // "12,15".
                toUserIds = data.getStringArrayListExtra("ApproverIdList").joinToString(",")
                findViewById<TextView>(ccViewId).text = data.getStringArrayListExtra("ApproverNameList").joinToString(",")
            }
            PhotoPicker.REQUEST_CODE -> {
                val selected = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS)
                // The photo is turned upright, scaled and saved off the UI thread; the upload then
                // starts on the UI thread.
                Thread {
                    // Only the first selected path is used, matching the picker's limit of one.
                    val bitmap = BitmapUtils.rotateBitmap(selected[0])
                    val tempBitmap = BitmapUtils.zoomBitmap(bitmap, 500)
                    if (!bitmap.isRecycled) bitmap.recycle()
                    // A millisecond timestamp names the file, so each pick writes a new file in
                    // the app's DCIM folder.
                    val saveFilePath = getExternalFilesDir(Environment.DIRECTORY_DCIM).toString() +
                            File.separator + System.currentTimeMillis() + ".png"
                    BitmapUtils.saveBitmap(tempBitmap, saveFilePath, 90)
                    if (!tempBitmap.isRecycled) tempBitmap.recycle()
                    // The upload is started back on the UI thread because uploadFile shows the
                    // dialog and later updates the list.
                    runOnUiThread { uploadFile(saveFilePath) }
                }.start()
            }
        }
    }

    private fun uploadFile(imagePath: String) {
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)

        val params = HashMap<String, File>()
        // The file is sent under the form field name uploadedfile_1.
        params["uploadedfile_1"] = File(imagePath)
        NetUtils.uploadFile(this, BaseApplication.Teacher_File_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                try {
                    val picUrlArray = JSONObject(mResult).getJSONArray("data")
                    // An empty data array leaves slot 0 unchanged; otherwise slot 0 gets the local
                    // path and the first returned value.
                    if (picUrlArray.length() != 0) {
                        photoList[0] = PhotoModel(imagePath, "", picUrlArray.getString(0))
                        findViewById<RecyclerView>(photoViewId).adapter.notifyDataSetChanged()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // Unreadable JSON leaves slot 0 as it was and reports the failure.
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
}
