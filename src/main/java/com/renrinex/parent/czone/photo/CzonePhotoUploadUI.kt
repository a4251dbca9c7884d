/*
 * Lets a user pick one photo at a time, upload each to a file endpoint, and submit the returned
 * URLs with a title to a chosen album. goUI starts the screen with the class id, album id, album
 * title and a JSON album list. showUI parses that list and builds a four-column grid whose last
 * entry is an empty placeholder. Tapping the placeholder opens the picker, and onActivityResult
 * scales and saves the image before uploadFile sends it and inserts the returned URL before the
 * placeholder. postPhoto then joins those URLs and posts them, with the stored user type choosing
 * teacher or parent endpoints in both requests.
 */
package com.renrinex.parent.czone.photo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.Toast
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.czone.adapter.CzoneUpdatePhotoAdapter
import com.renrinex.parent.model.PhotoInfo
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.utils.camera.BitmapUtils
import com.renrinex.parent.utils.camera.CameraUtil
import com.renrinex.parent.view.divider.SpacesItemDecoration
import me.iwf.photopicker.PhotoPicker
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x
import java.io.File

@ContentView(R.layout.ui_czone_photo_upload)
class CzonePhotoUploadUI : BaseActivity() {
    /**
     * Starts as a single empty PhotoInfo that serves as the add slot; uploaded photos are inserted
     * just before the last element, so the slot stays at the end.
     */
    private val mPhotoList = ArrayList<PhotoInfo>()
    private var mCzoneUpdatePhotoAdapter: CzoneUpdatePhotoAdapter? = null
    /**
     * Album choices parsed from the PhotoTitleArray extra; the picker addresses them by index.
     */
    private var mPhotoTitleList = ArrayList<CzonePhotoInfo>()
    /**
     * Target album sent as album_id; set from the extra, from the first album when the extra is
     * empty, or by the album picker.
     */
    private var mPhotoId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
    }

    private fun showUI() {
        //标题栏文字赋值
        val mBarTitle = findViewById<AppCompatTextView>(R.id.tv_bar_title)
        mBarTitle.text = "传照片"
        val mBarLeft = findViewById<AppCompatTextView>(R.id.tv_bar_left)
        mBarLeft.text = "取消"
        val mBarRight = findViewById<AppCompatTextView>(R.id.tv_bar_right)
        mBarRight.text = "上传"
        val photoTitleArray = intent.getStringExtra("PhotoTitleArray")
        // Each element must have id, album_name, num and cover keys; a missing key throws
        // JSONException, which nothing in showUI catches.
        val jsonArray = JSONArray(photoTitleArray)
        mPhotoId = intent.getStringExtra("PhotoId")
        Log.d("PhotoId", "PhotoId" + mPhotoId)
        val mPhotoName = findViewById<AppCompatTextView>(R.id.tv_photo_name)
        mPhotoName.text = intent.getStringExtra("PhotoTitle")

        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(i)
            val czonePhotoInfo = CzonePhotoInfo(
                jsonObject.getString("id"),
                jsonObject.getString("album_name"),
                jsonObject.getString("num"),
                jsonObject.getString("cover")
            )
            // Applies only to the first element and only when no album id was passed; e.g. an
            // empty PhotoId with [{"id":"7",...}] makes mPhotoId "7" and shows that album's name.
            if (i == 0 && mPhotoId == "") {
                mPhotoId = czonePhotoInfo.photoId
                Log.d("PhotoId", "PhotoId" + mPhotoId)
                mPhotoName.text = czonePhotoInfo.photoTitle
            }
            mPhotoTitleList.add(czonePhotoInfo)
        }


        // The empty placeholder; both its fields are "", which the click handler and postPhoto
        // rely on.
        mPhotoList.add(PhotoInfo("", ""))

        val rcycPhoto = findViewById<RecyclerView>(R.id.rcyc_photo)
        val mGridLayoutManager = GridLayoutManager(this, 4)
        rcycPhoto.layoutManager = mGridLayoutManager
        rcycPhoto.addItemDecoration(
            SpacesItemDecoration(
                10,
                10,
                ContextCompat.getColor(this, android.R.color.transparent)
            )
        )
        mCzoneUpdatePhotoAdapter = CzoneUpdatePhotoAdapter(mPhotoList, this)
        rcycPhoto.adapter = mCzoneUpdatePhotoAdapter
        rcycPhoto.setNestedScrollingEnabled(false)
        mCzoneUpdatePhotoAdapter?.setOnItemClickListener(object :
            CzoneUpdatePhotoAdapter.OnItemClickListener {
            override fun onClick(mPosition: Int) {
                val photoInfo = mPhotoList[mPosition]
                // Only an entry with both fields empty, that is the placeholder, opens the picker;
                // tapping an uploaded photo does nothing here.
                if (photoInfo.imageUrl == "" && photoInfo.imagePath == "") {
                    PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(true)
                        .setPreviewEnabled(true)
                        .start(this@CzonePhotoUploadUI, PhotoPicker.REQUEST_CODE);
                }
            }

            override fun onRemove(mPosition: Int) {
                // Removes the tapped entry and redraws the whole grid.
                mPhotoList.removeAt(mPosition)
                mCzoneUpdatePhotoAdapter?.notifyDataSetChanged()
            }

        })
    }

    /**
     * 返回
     */
    @Event(value = [R.id.iv_back], type = View.OnClickListener::class)
    private fun onClickBack(view: View) {
        this.onBackPressed()
    }

    /**
     * 取消
     */
    @Event(value = [R.id.tv_bar_left], type = View.OnClickListener::class)
    private fun onClickLeft(view: View) {
        this.onBackPressed()
    }

    /**
     * 发布
     */
    @Event(value = [R.id.tv_bar_right], type = View.OnClickListener::class)
    private fun onClickRight(view: View) {
        postPhoto()
    }

    /**
     * 点击选择相册
     */
    @Event(value = [R.id.ll_photo_time], type = View.OnClickListener::class)
    private fun onClickPhoto(view: View) {
        showPhotoPickerView()
    }

    /**
     * 服务器保存图片地址
     */
    private fun postPhoto() {
        val sharePreference = BaseSharedPreferences.getSharedPreferences(this)
        dialog.show()
        val paramMap = HashMap<String, String>()
        // "teacher" selects the teacher service and URL; any other value, including a missing one,
        // selects the parent service and also sends student_number.
        val mBaseUrl: String = when (sharePreference.getString("_User_Type", "")) {
            "teacher" -> {
                paramMap["service"] = "Teacher_ClassQzone.SubmitAlbumImage"
                BaseApplication.Teacher_App_Url
            }
            else -> {
                paramMap["service"] = "Information_ClassQzone.SubmitAlbumImage"
                paramMap["student_number"] = sharePreference.getString("_Student_Id", "")
                BaseApplication.Parent_App_Url
            }
        }
        paramMap["org_id"] = intent.getStringExtra("ClassesId")
        paramMap["album_id"] = mPhotoId
        val mTitle = findViewById<AppCompatEditText>(R.id.edit_photo_name)
        paramMap["title"] = mTitle.text.toString()

        // Joins every non-empty imageUrl with commas, skipping the placeholder; e.g. entries "a",
        // "b" and the placeholder give "a,b," before the trailing comma is dropped, giving "a,b".
        val stringBuffer = StringBuffer()
        for (i in mPhotoList.indices) {
            if (mPhotoList[i].imageUrl != "") {
                stringBuffer.append(mPhotoList[i].imageUrl)
                stringBuffer.append(",")
            }
        }
        // The guard keeps an empty buffer from calling deleteCharAt(-1); with no uploads, images
        // is sent as "".
        if (stringBuffer.isNotEmpty()) {
            stringBuffer.deleteCharAt(stringBuffer.length - 1)
        }
        paramMap["images"] = stringBuffer.toString()
        NetUtils.post(this, mBaseUrl, paramMap, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                try {
                    // A parseable reply shows its msg, returns RESULT_OK to the caller and closes
                    // the screen; a reply that cannot be parsed only prints the stack trace and
                    // leaves the screen open.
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

            // Runs after either outcome, so the dialog shown at the start of postPhoto is always
            // closed.
            override fun onFinish() {
                dialog.dismiss()
            }

        })
    }

    /**
     * Only the first wheel index, options1, is used; it updates both mPhotoId and the visible
     * album name.
     */
    private fun showPhotoPickerView() {
        //条件选择器
        val pvOptions = OptionsPickerBuilder(
            this,
            OnOptionsSelectListener { options1, options2, option3, v ->
                mPhotoId = mPhotoTitleList[options1].photoId
                val mPhotoName = findViewById<AppCompatTextView>(R.id.tv_photo_name)
                mPhotoName.text = mPhotoTitleList[options1].photoTitle
            })
                .setTitleText("选择相册")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black)) //设置选中项文字颜色
                .setContentTextSize(20)
                .build<CzonePhotoInfo>()
        pvOptions.setPicker(mPhotoTitleList)
        pvOptions.show()
    }


    companion object {
        /**
         * Opens the screen for a result; pass an empty photoId to default to the first album in
         * photoTitleArray.
         */
        fun goUI(
            mBaseActivity: BaseActivity,
            classesId: String,
            photoId: String,
            photoTitle: String,
            photoTitleArray: String?,
            requestCode: Int
        ) {
            val intent = Intent(mBaseActivity, CzonePhotoUploadUI::class.java)
            intent.putExtra("ClassesId", classesId)
            intent.putExtra("PhotoId", photoId)
            intent.putExtra("PhotoTitle", photoTitle)
            intent.putExtra("PhotoTitleArray", photoTitleArray)
            mBaseActivity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The photo picked in showUI.
        if (requestCode == PhotoPicker.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            data?.run {
                // Takes only the first selected path, which matches setPhotoCount(1) in the picker
                // call.
                val mPhotoPath = getStringArrayListExtra("SELECTED_PHOTOS")[0]
                val originBitmap = CameraUtil.loadBitmap(mPhotoPath)
                // Re-encodes the loaded bitmap to bytes and decodes it again through
                // CameraUtil.getBitmap with 500 and 500.
                val bitmap = CameraUtil.getBitmap(CameraUtil.BitmapToByte(originBitmap), 500, 500)
                // The original is recycled only after the second bitmap exists, because getBitmap
                // still reads from it.
                if (!originBitmap.isRecycled) {
                    originBitmap.recycle()
                }
                // Names the file by the current time in milliseconds inside the app's external
                // DCIM directory; the !! throws if that directory is unavailable.
                val path = getExternalFilesDir(Environment.DIRECTORY_DCIM)!!.path + File.separator + System.currentTimeMillis() + ".jpg"
                BitmapUtils.saveJPGE_After(this@CzonePhotoUploadUI, bitmap, path, 80)
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
                // Uploads the saved copy rather than the picked original.
                uploadFile(path)
            }
        }
    }

    /**
     * 上传文件
     */
    private fun uploadFile(path: String) {
        val mSharePreference = BaseSharedPreferences.getSharedPreferences(this)
        val mFile = File(path)
        // A missing file shows a toast and sends no request.
        if (!mFile.exists()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show()
        } else {
            dialog.show()
            // Stops an outside touch from closing the dialog while the upload runs.
            dialog.setCanceledOnTouchOutside(false)
            val paramsMap = HashMap<String, File>()
            // The file is sent under the form field uploadedfile_1.
            paramsMap["uploadedfile_1"] = mFile
            val mBaseUrl: String = when (mSharePreference.getString("_User_Type", "")) {
                "teacher" -> BaseApplication.Teacher_File_Url
                else -> BaseApplication.Parent_File_Url
            }
            NetUtils.uploadFile(
                this,
                mBaseUrl,
                paramsMap,
                object : NetUtils.NetCallBackListener<Any> {
                    override fun onSuccess(mResult: String) {
                        try {
                            val jsonObject = JSONObject(mResult)
                            // Expects a data array in the reply and uses only its first string.
                            val url = jsonObject.getJSONArray("data")
                            if (url.length() != 0) {
                                // Inserting at size - 1 keeps the placeholder last; e.g. the list
                                // [placeholder] becomes [new photo, placeholder]. An empty data
                                // array adds nothing and shows no message.
                                mPhotoList.add(
                                    mPhotoList.size - 1,
                                    PhotoInfo(path, url.getString(0))
                                )
                                mCzoneUpdatePhotoAdapter?.notifyDataSetChanged()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            // A reply that cannot be parsed is reported as a failed upload.
                            Toast.makeText(x.app(), "上传失败", Toast.LENGTH_SHORT).show()
                        }

                    }

                    override fun onError(mErrorStr: String) {
                        Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
                    }

                    // Closes the dialog after success or error.
                    override fun onFinish() {
                        dialog.dismiss()
                    }

                })
        }
    }
}
