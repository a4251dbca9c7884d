package com.renrinex.parent.clock.beout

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

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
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
import java.text.SimpleDateFormat
import java.util.Locale

import me.iwf.photopicker.PhotoPicker
import me.iwf.photopicker.PhotoPreview

import org.json.JSONException
import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

/** 打卡模块 外出登记：新建、修改或再次登记 */
@ContentView(R.layout.ui_clock_out_update)
class ClockOutUpdateUI : BaseActivity() {

    private var examineUserId = ""
    private var toUserIds = ""
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    val photoList = ArrayList<PhotoModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
        // A record id fills the form from that record. Mode 0 then saves the record itself, and
        // mode 1 sends it again as a new request.
        if (!intent.getStringExtra("Id").isNullOrEmpty()) {
            getClockOutInfo()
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
            postOut()
        }
    }

    @Event(R.id.lin_clock_out_start, type = View.OnClickListener::class)
    private fun onClickStart(view: View) {
        showTimePickerView("开始时间", findViewById(R.id.tv_clock_out_start))
    }

    @Event(R.id.lin_clock_out_end, type = View.OnClickListener::class)
    private fun onClickEnd(view: View) {
        showTimePickerView("结束时间", findViewById(R.id.tv_clock_out_end))
    }

    /** 审批人：单选，外出类型 2 */
    @Event(R.id.lin_clock_out_approver, type = View.OnClickListener::class)
    private fun onClickApprover(view: View) {
        ClockApproverListUI.goUI(this, 2, false, 2)
    }

    /** 抄送人：多选 */
    @Event(R.id.lin_clock_out_cc, type = View.OnClickListener::class)
    private fun onClickCC(view: View) {
        ClockApproverListUI.goUI(this, 2, true, 3)
    }

    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "外出登记"
        findViewById<AppCompatTextView>(R.id.tv_bar_right).text = "提交"

        /** 照片列表：只有一张，空项为添加按钮 */
        val rvPhoto = findViewById<RecyclerView>(R.id.rv_clock_out_photo)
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

    private fun showTimePickerView(title: String, textView: TextView) {
        val pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
            textView.text = format.format(date)
        })
                .setType(booleanArrayOf(true, true, true, true, true, false))
                .setTitleText(title)
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build()
        pvTime.show()
    }

    /** 已有外出登记 */
    private fun getClockOutInfo() {
        val params = hashMapOf<String, String>()
        params["service"] = "Teacher_Attend.GetOut"
        params["out_id"] = intent.getStringExtra("Id")

        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val info = JSONObject(mResult).getJSONObject("info")
                findViewById<EditText>(R.id.edit_clock_out_address).text =
                        Editable.Factory.getInstance().newEditable(info.getString("placce"))
                findViewById<TextView>(R.id.tv_clock_out_start).text = info.getString("start_time")
                findViewById<TextView>(R.id.tv_clock_out_end).text = info.getString("end_time")
                findViewById<EditText>(R.id.edit_clock_out_reason).text =
                        Editable.Factory.getInstance().newEditable(info.getString("out_reason"))
                examineUserId = info.getString("examine_user_id")
                findViewById<TextView>(R.id.tv_clock_out_approver).text = info.getString("examine_user_name")
                toUserIds = info.getString("to_user_ids")
                findViewById<TextView>(R.id.tv_clock_out_cc).text = info.getString("to_user_names")
                if (info.getString("image_show").isNotEmpty()) {
                    photoList[0] = PhotoModel("", info.getString("image_show"), info.getString("image"))
                    findViewById<RecyclerView>(R.id.rv_clock_out_photo).adapter.notifyDataSetChanged()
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
        if (findViewById<EditText>(R.id.edit_clock_out_address).text.toString() == "") {
            Toast.makeText(this, "请填写外出地点", Toast.LENGTH_SHORT).show()
            return false
        }
        if (findViewById<TextView>(R.id.tv_clock_out_start).text.isEmpty() || findViewById<TextView>(R.id.tv_clock_out_end).text.isEmpty()) {
            Toast.makeText(this, "请选择外出时间", Toast.LENGTH_SHORT).show()
            return false
        }
        if (findViewById<EditText>(R.id.edit_clock_out_reason).text.toString() == "") {
            Toast.makeText(this, "请填写外出事由", Toast.LENGTH_SHORT).show()
            return false
        }
        if (examineUserId == "") {
            Toast.makeText(this, "请选择审批人", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /** 提交外出登记 */
    private fun postOut() {
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)

        val params = hashMapOf<String, String>()
        params["service"] = "Teacher_Attend.AddOut"
        // Only an edit (mode 0) names the record; a new or repeated request sends an empty id.
        params["out_id"] = if (intent.getIntExtra("Mode", -1) == 0) intent.getStringExtra("Id") else ""
        params["placce"] = findViewById<EditText>(R.id.edit_clock_out_address).text.toString()
        params["start_time"] = findViewById<TextView>(R.id.tv_clock_out_start).text.toString()
        params["end_time"] = findViewById<TextView>(R.id.tv_clock_out_end).text.toString()
        params["out_reason"] = findViewById<EditText>(R.id.edit_clock_out_reason).text.toString()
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
                findViewById<TextView>(R.id.tv_clock_out_approver).text = data.getStringArrayListExtra("ApproverNameList")[0]
            }
            3 -> {
                toUserIds = data.getStringArrayListExtra("ApproverIdList").joinToString(",")
                findViewById<TextView>(R.id.tv_clock_out_cc).text = data.getStringArrayListExtra("ApproverNameList").joinToString(",")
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
                        findViewById<RecyclerView>(R.id.rv_clock_out_photo).adapter.notifyDataSetChanged()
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
         * @param id   外出登记id，新建时为空
         * @param mode 0 修改，1 新建或再次登记
         */
        fun goUI(activity: Activity, id: String, mode: Int, requestCode: Int) {
            val intent = Intent(activity, ClockOutUpdateUI::class.java)
            intent.putExtra("Id", id)
            intent.putExtra("Mode", mode)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
