package com.renrinex.parent.clock.patch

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
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.facebook.drawee.view.SimpleDraweeView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.clock.approval.ClockApproverListUI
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
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

/** 打卡模块 补卡申请：为缺卡的一次打卡申请补卡，或被拒绝后再次申请 */
@ContentView(R.layout.ui_clock_patch_update)
class ClockPatchUpdateUI : BaseActivity() {

    private var examineUserId = ""
    private var toUserIds = ""
    private var times = ""
    private var registerDate = ""
    val photoList = ArrayList<PhotoModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
        // A refused request is filled from its record; a missed punch comes with its day and slot.
        if (intent.hasExtra("Id")) {
            getClockPatchInfo()
        } else {
            times = intent.getStringExtra("Times")
            registerDate = intent.getStringExtra("Date")
            findViewById<TextView>(R.id.tv_clock_patch_date).text = registerDate + " " + intent.getStringExtra("Week")
            findViewById<TextView>(R.id.tv_clock_patch_type).text = intent.getStringExtra("TypeName") + intent.getStringExtra("TypeTime")
        }
    }

    @Event(R.id.img_bar_back, type = View.OnClickListener::class)
    private fun onClickBack(view: View) {
        onBackPressed()
    }

    /** 提交 */
    @Event(R.id.tv_bar_right, type = View.OnClickListener::class)
    private fun onClickRight(view: View) {
        if (checkInfo()) {
            postPatch()
        }
    }

    /** 审批人：单选，补卡类型 3 */
    @Event(R.id.lin_clock_patch_approver, type = View.OnClickListener::class)
    private fun onClickApprover(view: View) {
        ClockApproverListUI.goUI(this, 3, false, 2)
    }

    /** 抄送人：多选 */
    @Event(R.id.lin_clock_patch_cc, type = View.OnClickListener::class)
    private fun onClickCC(view: View) {
        ClockApproverListUI.goUI(this, 3, true, 3)
    }

    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "补卡申请"
        findViewById<AppCompatTextView>(R.id.tv_bar_right).text = "提交"

        /** 照片列表：只有一张，空项为添加按钮 */
        val rvPhoto = findViewById<RecyclerView>(R.id.rv_clock_patch_photo)
        rvPhoto.layoutManager = GridLayoutManager(this, 4)
        rvPhoto.addItemDecoration(SpacesItemDecoration(10, 10, ContextCompat.getColor(this, android.R.color.transparent)))
        photoList.add(PhotoModel("", "", ""))
        rvPhoto.adapter = BaseAdapter(R.layout.item_photo_czone, photoList) { view, item, _ ->
            if (item.imagePath == "" && item.imageUrl == "") {
                view.findViewById<SimpleDraweeView>(R.id.img_photo_add).setImageURI(Uri.parse("res://com.renrinex.parent/2131558518"))
                view.findViewById<AppCompatImageView>(R.id.img_photo_cut).visibility = View.GONE
            } else {
                view.findViewById<AppCompatImageView>(R.id.img_photo_cut).visibility = View.VISIBLE
            }
            if (item.imagePath != "") {
                val file = File(item.imagePath!!)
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
                photoList[0] = PhotoModel("", "", "")
                rvPhoto.adapter.notifyDataSetChanged()
            }
            view.findViewById<SimpleDraweeView>(R.id.img_photo_add).setOnClickListener {
                if (item.imagePath == "" && item.imageUrl == "") {
                    PhotoPicker.builder().setPhotoCount(1).setShowCamera(true).setPreviewEnabled(true).start(this, 233)
                } else {
                    val list = arrayListOf(if (item.imagePath != "") item.imagePath else item.imageUrl)
                    PhotoPreview.builder().setPhotos(list).setCurrentItem(0).setShowDeleteButton(false).start(this)
                }
            }
        }
        rvPhoto.isNestedScrollingEnabled = false
    }

    /** 被拒绝的补卡申请 */
    private fun getClockPatchInfo() {
        val params = hashMapOf<String, String>()
        params["service"] = "Teacher_Attend.GetDuty"
        params["duty_id"] = intent.getStringExtra("Id")

        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val info = JSONObject(mResult).getJSONObject("info")
                times = info.getString("times")
                registerDate = info.getString("register_date")
                findViewById<TextView>(R.id.tv_clock_patch_date).text = registerDate
                // duty_type 1 is the start of work and 2 the end, as in the record's detail.
                when (info.getInt("duty_type")) {
                    1 -> findViewById<TextView>(R.id.tv_clock_patch_type).text = "上班时间" + info.getString("config_time")
                    2 -> findViewById<TextView>(R.id.tv_clock_patch_type).text = "下班时间" + info.getString("config_time")
                }
                findViewById<EditText>(R.id.edit_clock_patch_reason).text =
                        Editable.Factory.getInstance().newEditable(info.getString("remark"))
                examineUserId = info.getString("examine_user_id")
                findViewById<TextView>(R.id.tv_clock_patch_approver).text = info.getString("examine_user_name")
                toUserIds = info.getString("to_user_ids")
                findViewById<TextView>(R.id.tv_clock_patch_cc).text = info.getString("to_user_names")
                if (info.getString("image_show").isNotEmpty()) {
                    photoList[0] = PhotoModel("", info.getString("image_show"), info.getString("image"))
                    findViewById<RecyclerView>(R.id.rv_clock_patch_photo).adapter.notifyDataSetChanged()
                }
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
            }
        })
    }

    private fun checkInfo(): Boolean {
        if (findViewById<EditText>(R.id.edit_clock_patch_reason).text.toString() == "") {
            Toast.makeText(this, "请填写补卡理由", Toast.LENGTH_SHORT).show()
            return false
        }
        if (examineUserId == "") {
            Toast.makeText(this, "请选择审批人", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /** 提交补卡申请 */
    private fun postPatch() {
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)

        val params = hashMapOf<String, String>()
        params["service"] = "Teacher_Attend.AddRepair"
        // A request made again names the refused record; a new one sends an empty id.
        params["duty_id"] = if (intent.hasExtra("Id")) intent.getStringExtra("Id") else ""
        params["times"] = times
        params["register_date"] = registerDate
        params["remark"] = findViewById<EditText>(R.id.edit_clock_patch_reason).text.toString()
        params["examine_user_id"] = examineUserId
        params["to_user_ids"] = toUserIds
        params["image"] = photoList[0].imagePost!!

        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                try {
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
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            2 -> {
                examineUserId = data.getStringArrayListExtra("ApproverIdList")[0]
                findViewById<TextView>(R.id.tv_clock_patch_approver).text = data.getStringArrayListExtra("ApproverNameList")[0]
            }
            3 -> {
                toUserIds = data.getStringArrayListExtra("ApproverIdList").joinToString(",")
                findViewById<TextView>(R.id.tv_clock_patch_cc).text = data.getStringArrayListExtra("ApproverNameList").joinToString(",")
            }
            233 -> {
                val selected = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS)
                // The photo is turned upright, scaled and saved off the UI thread; the upload then
                // starts on the UI thread.
                Thread {
                    val bitmap = BitmapUtils.rotateBitmap(selected[0])
                    val tempBitmap = BitmapUtils.zoomBitmap(bitmap, 500)
                    if (!bitmap.isRecycled) bitmap.recycle()
                    val saveFilePath = getExternalFilesDir(Environment.DIRECTORY_DCIM).toString() +
                            File.separator + System.currentTimeMillis() + ".png"
                    BitmapUtils.saveBitmap(tempBitmap, saveFilePath, 90)
                    if (!tempBitmap.isRecycled) tempBitmap.recycle()
                    runOnUiThread { uploadFile(saveFilePath) }
                }.start()
            }
        }
    }

    private fun uploadFile(imagePath: String) {
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)

        val params = HashMap<String, File>()
        params["uploadedfile_1"] = File(imagePath)
        NetUtils.uploadFile(this, BaseApplication.Teacher_File_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                try {
                    val picUrlArray = JSONObject(mResult).getJSONArray("data")
                    if (picUrlArray.length() != 0) {
                        photoList[0] = PhotoModel(imagePath, "", picUrlArray.getString(0))
                        findViewById<RecyclerView>(R.id.rv_clock_patch_photo).adapter.notifyDataSetChanged()
                    }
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

    companion object {
        /**
         * 再次申请被拒绝的补卡
         */
        fun goUI(activity: Activity, clockPatchId: String, requestCode: Int) {
            val intent = Intent(activity, ClockPatchUpdateUI::class.java)
            intent.putExtra("Id", clockPatchId)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * 为某天缺卡的一次打卡申请补卡
         *
         * @param times 打卡序号
         */
        fun goUI(activity: Activity, date: String, week: String, typeName: String, typeTime: String, times: String, requestCode: Int) {
            val intent = Intent(activity, ClockPatchUpdateUI::class.java)
            intent.putExtra("Date", date)
            intent.putExtra("Week", week)
            intent.putExtra("TypeName", typeName)
            intent.putExtra("TypeTime", typeTime)
            intent.putExtra("Times", times)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
