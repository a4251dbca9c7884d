/*
 * Creates a new class-space album or edits an existing one, and the mode depends on whether the
 * PhotoId extra is empty. In edit mode, onCreate loads the album name and visibility from the
 * server. The user can change visibility through CzoneVisibilityActivity, whose result updates
 * mVisibility and the three id strings, and createPhoto sends these fields with the typed name.
 * Create, save and delete each show the shared loading dialog and post to the teacher service URL.
 * On success each returns RESULT_OK to the caller and finishes.
 */
package com.renrinex.parent.czone.photo

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.czone.visibility.CzoneVisibilityActivity
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.utils.DialogUtil
import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

@ContentView(R.layout.ui_czone_photo_create)
class CzonePhotoCreateUI : BaseActivity(){

    companion object {
        /**
         * Starts this screen for a result, so the caller gets RESULT_OK back under requestCode
         * after a save or delete. Pass an empty photoId to create a new album, or an album id to
         * edit that album.
         */
        fun goUI(mBaseActivity: BaseActivity, classesId: String, photoId: String, requestCode: Int) {
            val intent = Intent(mBaseActivity, CzonePhotoCreateUI::class.java)
            intent.putExtra("ClassesId", classesId)
            intent.putExtra("PhotoId", photoId)
            mBaseActivity.startActivityForResult(intent, requestCode)
        }
    }

    //可见范围：-1 公开，0 私密，1 指定人可见，-2 家长可见，-3 学生可见，-4 老师可见
    private var mVisibility = -1
    /**
     * These id strings are filled only for range 1, either from the server in edit mode or from
     * the visibility picker. They are kept if the range later changes, but createPhoto sends them
     * only while mVisibility is 1.
     */
    private var visibilityTeacherId = ""
    private var visibilityParentsId = ""
    private var visibilityStudentId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // showUI sets the labels at once, while showPhotoInfo fills the name and visibility later,
        // when the network reply arrives.
        showUI()
        showPhotoInfo()
    }
    /**
     * 设置显示UI
     */
    private fun showUI() {
        // Only an exact empty string selects create mode, which hides the delete button. Any other
        // value shows the edit title, the save label and the delete button.
        if (intent.getStringExtra("PhotoId") == "") {
            //标题栏
            findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "创建相册"
            findViewById<AppCompatTextView>(R.id.tv_bar_left).text = "取消"
            findViewById<AppCompatTextView>(R.id.tv_bar_right).text = "创建"
            findViewById<AppCompatTextView>(R.id.tv_photo_delete).visibility = View.GONE
        } else {
            //标题栏
            findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "更改相册信息"
            findViewById<AppCompatTextView>(R.id.tv_bar_left).text = "取消"
            findViewById<AppCompatTextView>(R.id.tv_bar_right).text = "保存"
            findViewById<AppCompatTextView>(R.id.tv_photo_delete).visibility = View.VISIBLE
        }
    }
    /**
     * 取消事件
     */
    @Event(R.id.im_bar_left)
    private fun onClickLeft(view: View) {
        // Cancel sets no result before leaving, unlike a save or delete.
        onBackPressed()
    }
    /**
     * 可见性事件
     */
    @Event(R.id.ll_photo_visibility)
    private fun onClickVisibility(view: View) {
        // Request code 0 must match the check in onActivityResult, which reads the chosen range
        // back from the picker.
        CzoneVisibilityActivity.goUI(this@CzonePhotoCreateUI, intent.getStringExtra("ClassesId"), 0)
    }
    /**
     * 创建相册事件
     */
    @Event(R.id.im_bar_right)
    private fun onClickRight(view: View) {
        // Both modes use this one handler. The name and range are sent as they stand, with no
        // check here, so an empty name is posted as empty.
        createPhoto()
    }
    /**
     * 删除事件
     */
    @Event(R.id.tv_photo_delete)
    private fun onClickDelete(view: View) {
        dialogRemovePhoto()
    }
    /**
     * 删除相册提示
     */
    private fun dialogRemovePhoto() {
        //自定义布局
        val mView = LayoutInflater.from(this).inflate(R.layout.dialog_warning, null)
        //设置自定义布局
        val mDialog = DialogUtil.getCenterDialog(this, mView)
        //点击空白处是否可以取消
        mDialog.setCanceledOnTouchOutside(true)
        mDialog.show()
        //初始化控件
        val dialogWarningTitle: AppCompatTextView = mView.findViewById<View>(R.id.tv_warning_title) as AppCompatTextView
        val dialogWarningCancel: AppCompatTextView = mView.findViewById<View>(R.id.tv_warning_cancel) as AppCompatTextView
        val dialogWarningSure: AppCompatTextView = mView.findViewById<View>(R.id.tv_warning_sure) as AppCompatTextView
        dialogWarningTitle.text = "删除该相册"
        //点击事件
        dialogWarningCancel.setOnClickListener {
            mDialog.dismiss()
        }
        dialogWarningSure.setOnClickListener {
            // Dismissing the confirmation first means it does not stay on screen beneath the
            // loading dialog that deletePhoto shows.
            mDialog.dismiss()
            deletePhoto()
        }
    }
    /**
     * 删除相册
     */
    private fun deletePhoto() {
        // The loading dialog cannot be closed by an outside touch while the request is pending.
        // onFinish dismisses it.
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        //设置参数
        val map: HashMap<String, String> = HashMap<String, String>()
        map["service"] = "Teacher_ClassQzone.DeleteAlbum"
        map["org_id"] = intent.getStringExtra("ClassesId")
        map["album_id"] = intent.getStringExtra("PhotoId")
        NetUtils.post(this@CzonePhotoCreateUI, BaseApplication.Teacher_App_Url, map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                // JSONObject.getString throws JSONException if the reply has no msg field.
                val obj = JSONObject(mResult)
                Toast.makeText(this@CzonePhotoCreateUI, obj.getString("msg"), Toast.LENGTH_SHORT).show()
                // RESULT_OK reaches the caller through the requestCode it passed to goUI. On error
                // the screen stays open.
                setResult(RESULT_OK)
                finish()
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
     * 显示相册信息
     */
    private fun showPhotoInfo() {
        // There is nothing to load when creating, so mVisibility stays -1 (public) and the fields
        // keep their layout defaults.
        if (intent.getStringExtra("PhotoId") == "") {
            return
        }
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        //设置参数
        val map: HashMap<String, String> = HashMap<String, String>()
        map["service"] = "Teacher_ClassQzone.GetAlbum"
        map["org_id"] = intent.getStringExtra("ClassesId")
        map["album_id"] = intent.getStringExtra("PhotoId")
        NetUtils.post(this@CzonePhotoCreateUI, BaseApplication.Teacher_App_Url, map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                //解析相册信息
                val resultObj = JSONObject(mResult).getJSONObject("info")
                //相册名称
                findViewById<AppCompatEditText>(R.id.edit_photo_name).setText(Editable.Factory.getInstance().newEditable(resultObj.getString("album_name")))
                //可见范围
                mVisibility = resultObj.getInt("visit_range")
                // The visit_range value picks the label and icon: -1 uses icon 1, 0 uses icon 2,
                // and 1, -2, -3 and -4 share icon 3. Any other number still updates mVisibility
                // but leaves the view unchanged. Only range 1 also reads the three id lists, so
                // saving without opening the picker sends them back unchanged.
                when (mVisibility) {
                    -1 -> {
                        findViewById<AppCompatTextView>(R.id.tv_photo_visibility).text = "公开"
                        findViewById<AppCompatImageView>(R.id.img_photo_visibility).setImageResource(R.mipmap.icon_czone_release_visibility_1)
                    }
                    0 -> {
                        findViewById<AppCompatTextView>(R.id.tv_photo_visibility).text = "私密"
                        findViewById<AppCompatImageView>(R.id.img_photo_visibility).setImageResource(R.mipmap.icon_czone_release_visibility_2)
                    }
                    1 -> {
                        findViewById<AppCompatTextView>(R.id.tv_photo_visibility).text = "指定人可见"
                        findViewById<AppCompatImageView>(R.id.img_photo_visibility).setImageResource(R.mipmap.icon_czone_release_visibility_3)
                        visibilityTeacherId = resultObj.getString("teacher_ids")
                        visibilityParentsId = resultObj.getString("parents_ids")
                        visibilityStudentId = resultObj.getString("student_ids")
                    }
                    -4 -> {
                        findViewById<AppCompatTextView>(R.id.tv_photo_visibility).text = "老师可见"
                        findViewById<AppCompatImageView>(R.id.img_photo_visibility).setImageResource(R.mipmap.icon_czone_release_visibility_3)
                    }
                    -2 -> {
                        findViewById<AppCompatTextView>(R.id.tv_photo_visibility).text = "家长可见"
                        findViewById<AppCompatImageView>(R.id.img_photo_visibility).setImageResource(R.mipmap.icon_czone_release_visibility_3)
                    }
                    -3 -> {
                        findViewById<AppCompatTextView>(R.id.tv_photo_visibility).text = "学生可见"
                        findViewById<AppCompatImageView>(R.id.img_photo_visibility).setImageResource(R.mipmap.icon_czone_release_visibility_3)
                    }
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
     * 创建相册
     */
    private fun createPhoto() {
        // The loading dialog is shown before the request is sent, and onFinish hides it again.
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        //设置参数
        val map: HashMap<String, String> = HashMap<String, String>()
        map["service"] = "Teacher_ClassQzone.ActionAlbum"
        map["org_id"] = intent.getStringExtra("ClassesId")
        // album_id is empty in create mode and holds the album id in edit mode, so one ActionAlbum
        // request serves both modes.
        map["album_id"] = intent.getStringExtra("PhotoId")
        map["album_name"] = findViewById<AppCompatEditText>(R.id.edit_photo_name).text.toString()
        // Example: choosing range 1 with picked people sends visit_range=1 plus the teacher,
        // parent and student id fields. Choosing -2 sends visit_range=-2 and no id fields, even if
        // ids from an earlier pick are still stored.
        map["visit_range"] = mVisibility.toString()
        if (mVisibility == 1) {
            map["teacher_ids"] = visibilityTeacherId
            map["parents_ids"] = visibilityParentsId
            map["student_ids"] = visibilityStudentId
        }
        NetUtils.post(this@CzonePhotoCreateUI, BaseApplication.Teacher_App_Url, map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val obj = JSONObject(mResult)
                Toast.makeText(this@CzonePhotoCreateUI, obj.getString("msg"), Toast.LENGTH_SHORT).show()
                // After a save the caller gets RESULT_OK and the screen closes. On error the
                // entered name and range stay, so the user can try again.
                setResult(RESULT_OK)
                finish()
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
     * 跳转返回参数
     * @param requestCode
     * requestCode == 0 选择可见范围
     * @param resultCode
     * resultCode == RESULT_OK
     * @param data
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the visibility picker's result, started with code 0, is handled. A cancelled pick
        // keeps the previous range and labels.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            //可见对象
            mVisibility = data!!.getIntExtra("VisibilityCode", 0)
            // data is forced non-null, so the picker must return an intent with RESULT_OK. A
            // missing VisibilityCode defaults to 0, which is private. The mapping matches
            // showPhotoInfo, but for range 1 the ids come from the picker's extras instead of the
            // server.
            when (mVisibility) {
                -1 -> {
                    findViewById<AppCompatTextView>(R.id.tv_photo_visibility).text = "公开"
                    findViewById<AppCompatImageView>(R.id.img_photo_visibility).setImageResource(R.mipmap.icon_czone_release_visibility_1)
                }
                0 -> {
                    findViewById<AppCompatTextView>(R.id.tv_photo_visibility).text = "私密"
                    findViewById<AppCompatImageView>(R.id.img_photo_visibility).setImageResource(R.mipmap.icon_czone_release_visibility_2)
                }
                1 -> {
                    findViewById<AppCompatTextView>(R.id.tv_photo_visibility).text = "指定人可见"
                    findViewById<AppCompatImageView>(R.id.img_photo_visibility).setImageResource(R.mipmap.icon_czone_release_visibility_3)
                    visibilityTeacherId = data.getStringExtra("VisibilityTeacherId")
                    visibilityParentsId = data.getStringExtra("VisibilityParentsId")
                    visibilityStudentId = data.getStringExtra("VisibilityStudentId")
                }
                -4 -> {
                    findViewById<AppCompatTextView>(R.id.tv_photo_visibility).text = "老师可见"
                    findViewById<AppCompatImageView>(R.id.img_photo_visibility).setImageResource(R.mipmap.icon_czone_release_visibility_3)
                }
                -2 -> {
                    findViewById<AppCompatTextView>(R.id.tv_photo_visibility).text = "家长可见"
                    findViewById<AppCompatImageView>(R.id.img_photo_visibility).setImageResource(R.mipmap.icon_czone_release_visibility_3)
                }
                -3 -> {
                    findViewById<AppCompatTextView>(R.id.tv_photo_visibility).text = "学生可见"
                    findViewById<AppCompatImageView>(R.id.img_photo_visibility).setImageResource(R.mipmap.icon_czone_release_visibility_3)
                }
            }
        }
    }
}
