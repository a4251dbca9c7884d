/*
 * A form screen that creates or edits one purchase record with these fields: name, category,
 * quantity, unit, expiry date, source, address and photos. onCreate first loads the category, unit
 * and source option lists. When the "Id" extra is non-empty, it also fetches the saved record to
 * prefill the form. Picker dialogs write their choices into the form's text views. A picked photo
 * is rotated, scaled and saved off the main thread, then uploaded, and the returned path is placed
 * in mPhotoList. Saving checks the required fields, posts them all with the comma-joined image
 * paths, and finishes with RESULT_OK once the reply parses.
 */
package com.renrinex.parent.cook

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.view.View
import android.widget.Toast

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.model.PickerInfo
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.utils.BitmapUtils
import com.renrinex.parent.view.divider.SpacesItemDecoration

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap

import kotlinx.android.synthetic.main.ui_cook_add.*

import me.iwf.photopicker.PhotoPicker

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

@ContentView(R.layout.ui_cook_add)
class CookAddUI : BaseActivity() {

    /**
     * Created in showUI, which runs first in onCreate, so the later !! uses of this field rely on
     * that order.
     */
    private var mCookPhotoAdapter: CookPhotoAdapter? = null
    /**
     * Backs the photo grid, and its last entry is the empty PhotoInfo that works as the "add
     * photo" cell; uploads insert at size - 1 and the detail load re-appends it so it stays last.
     */
    private val mPhotoList: ArrayList<PhotoInfo> = ArrayList()
    //分类
    private var pickerTypeList: ArrayList<PickerInfo> = ArrayList()
    /**
     * Holds the id of the chosen category, because the server wants category_id while the text
     * view only shows the title. The picker or the loaded detail sets it.
     */
    private var pickerTypeId: String = ""
    //单位
    private var pickerUnitList: ArrayList<PickerInfo> = ArrayList()
    //来源
    private var pickerFromList: ArrayList<PickerInfo> = ArrayList()

    companion object {
        // Pass "" as id to create a new record, or an existing id to edit one. The caller gets
        // RESULT_OK on requestCode after a successful save.
        fun goUI(baseActivity: Activity, id: String, requestCode: Int) {
            val mIntent = Intent(baseActivity, CookAddUI::class.java)
            mIntent.putExtra("Id", id)
            baseActivity.startActivityForResult(mIntent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
        getCookTag()
        // getCookTag and this detail request run at the same time, so either reply may arrive
        // first. This is harmless because they fill different state.
        if (intent.getStringExtra("Id") != "") {
            getCookInfo()
        }
    }

    /**
     * UI
     */
    private fun showUI() {
        tv_bar_title.text = "添加采购食材"
        tv_bar_right.text = "保存"
        // The refresh layout only wraps the content, so pull-to-refresh and load-more are both
        // turned off.
        refresh.setEnableRefresh(false)
        refresh.setEnableLoadmore(false)
        // Seeds the placeholder cell, so the grid shows a single add button before any photo
        // exists.
        mPhotoList.add(PhotoInfo("", "", ""))
        // Photos are laid out three per row, with a 10-unit transparent spacing between cells.
        rcyc_cook_photo.layoutManager = GridLayoutManager(this, 3)
        rcyc_cook_photo.addItemDecoration(SpacesItemDecoration(10, 10,
                ContextCompat.getColor(this, android.R.color.transparent)))
        mCookPhotoAdapter = CookPhotoAdapter(mPhotoList, this)
        rcyc_cook_photo.adapter = mCookPhotoAdapter
        rcyc_cook_photo.isNestedScrollingEnabled = false
        mCookPhotoAdapter!!.setOnItemClickListener(object : CookPhotoAdapter.OnItemClickListener {
            override fun onClick(mPosition: Int) {
                val mPhotoInfo: PhotoInfo = mPhotoList[mPosition]
                // Only an entry with neither a URL nor a local path, that is, the placeholder,
                // opens the picker. Tapping a real photo does nothing here.
                if (mPhotoInfo.imageUrl == "" && mPhotoInfo.imagePath == "") {
                    // Limits the picker to one photo. The result comes back to onActivityResult
                    // under PhotoPicker.REQUEST_CODE.
                    PhotoPicker.builder()
                            .setPhotoCount(1)
                            .setShowCamera(true)
                            .setPreviewEnabled(true)
                            .start(this@CookAddUI, PhotoPicker.REQUEST_CODE)
                }
            }

            override fun onRemove(mPosition: Int) {
                // Drops the entry at that position and redraws the whole grid, so the joined
                // images string built at save time no longer includes it.
                mPhotoList.removeAt(mPosition)
                mCookPhotoAdapter!!.notifyDataSetChanged()
            }
        })
    }

    //返回键
    @Event(value = [R.id.back], type = View.OnClickListener::class)
    private fun onClickBack(view: View) {
        onBackPressed()
    }

    //分类
    @Event(value = [R.id.ll_01], type = View.OnClickListener::class)
    private fun onClickType(view: View) {
        showTypePickerView()
    }

    private fun showTypePickerView() {
        //弹出选择器
        val mPickerView = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->
            if (options1 !in pickerTypeList.indices) return@OnOptionsSelectListener
            // The lists stay empty until getCookTag's reply is parsed, so the index guard above
            // ignores a confirm made while the picker has no rows.
            pickerTypeId = pickerTypeList[options1].pickerId!!
            // Only the title is shown, while the id kept above is what postCook sends.
            tv_cook_type.text = pickerTypeList[options1].pickerViewText
        })
                .setTitleText("选择分类")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build<PickerInfo>()
        //关联
        mPickerView.setPicker(pickerTypeList)
        //弹出
        mPickerView.show()
    }

    //单位
    @Event(value = [R.id.ll_02], type = View.OnClickListener::class)
    private fun onClickUnit(view: View) {
        showUnitPickerView()
    }

    private fun showUnitPickerView() {
        //弹出选择器
        val mPickerView = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->
            if (options1 !in pickerUnitList.indices) return@OnOptionsSelectListener
            // Units keep only their display text, and that text is sent as "unit", so no unit id
            // is stored.
            tv_cook_unit.text = pickerUnitList[options1].pickerViewText
        })
                .setTitleText("选择单位")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build<PickerInfo>()
        //关联
        mPickerView.setPicker(pickerUnitList)
        //弹出
        mPickerView.show()
    }

    //保质期
    @Event(value = [R.id.ll_03], type = View.OnClickListener::class)
    private fun onClickDate(view: View) {
        showDatePickerView()
    }

    /**
     * Opens a year/month/day picker whose range starts at the current moment, so past dates cannot
     * be chosen. The chosen date is written as yyyy-MM-dd text, and that text is later posted as
     * validity_time.
     */
    private fun showDatePickerView() {
        //当前时间
        val calendar: Calendar = Calendar.getInstance()
        //起始时间
        val startDate = calendar
        //初始化
        val mPickerView = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            val format = SimpleDateFormat("yyyy-MM-dd")
            tv_cook_date.text = format.format(date)
        })
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setTitleText("选择时间")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .setRangDate(startDate, null)
                .build()
        //弹出
        mPickerView.show()
    }

    //来源
    @Event(value = [R.id.ll_04], type = View.OnClickListener::class)
    private fun onClickFrom(view: View) {
        showFromPickerView()
    }

    private fun showFromPickerView() {
        //弹出选择器
        val mPickerView = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->
            if (options1 !in pickerFromList.indices) return@OnOptionsSelectListener
            // As with units, the source is stored and posted as its display text.
            tv_cook_from.text = pickerFromList[options1].pickerViewText
        })
                .setTitleText("选择来源")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build<PickerInfo>()
        //关联
        mPickerView.setPicker(pickerFromList)
        //弹出
        mPickerView.show()
    }

    //保存
    @Event(value = [R.id.tv_bar_right], type = View.OnClickListener::class)
    private fun onClickRight(view: View) {
        // Nothing is sent unless every required field has passed checkInfo.
        if (checkInfo()) {
            postCook()
        }
    }

    private fun postCook() {
        // The progress dialog can't be dismissed by tapping outside, so the form stays blocked
        // until onFinish dismisses it.
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        val post_map = HashMap<String, String>()
        post_map["service"] = "Teacher_Purchase.DoAction"
        // An empty id means a new record and a non-empty id means an edit, matching the extra
        // given to goUI.
        post_map["id"] = intent.getStringExtra("Id")
        post_map["name"] = edit_cook_name.text.toString()
        post_map["category_id"] = pickerTypeId
        post_map["number"] = edit_cook_num.text.toString()
        post_map["unit"] = tv_cook_unit.text.toString()
        post_map["validity_time"] = tv_cook_date.text.toString()
        post_map["source"] = tv_cook_from.text.toString()
        // Joins the non-empty upload paths with commas. For example, entries with paths "a", ""
        // and "b" build "a,b," and then the trailing comma is cut, giving "a,b". With no photos
        // the result is "".
        val buffer = StringBuffer()
        for (i in 0 until mPhotoList.size) {
            if (mPhotoList[i].imagePost != "") {
                buffer.append(mPhotoList[i].imagePost).append(",")
            }
        }
        if (buffer.isNotEmpty()) {
            buffer.deleteCharAt(buffer.length - 1)
        }
        post_map["images"] = buffer.toString()
        post_map["address"] = edit_cook_addr.text.toString()
        val mUrl = BaseApplication.Teacher_App_Url
        NetUtils.post(this, mUrl, post_map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                try {
                    val mJSONObject = JSONObject(mResult)
                    // Any reply that parses and contains "msg" counts as success. If "msg" is
                    // missing, a JSONException is logged and the screen stays open.
                    Toast.makeText(x.app(), mJSONObject.getString("msg"), Toast.LENGTH_SHORT).show()
                    // The result tells the caller of goUI to refresh, and it is only set on this
                    // success path.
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
                // Dismisses the dialog that postCook showed before the request.
                dialog.dismiss()
            }
        })
    }

    //检查
    private fun checkInfo(): Boolean {
        // Fields are checked in screen order, and the first empty one shows its own prompt and
        // stops the save. Address and photos are optional.
        if (edit_cook_name.text.toString() == "") {
            Toast.makeText(this, "请填写名称", Toast.LENGTH_SHORT).show()
            return false
        }
        if (tv_cook_type.text.toString() == "") {
            Toast.makeText(this, "请选择分类", Toast.LENGTH_SHORT).show()
            return false
        }
        if (edit_cook_num.text.toString() == "") {
            Toast.makeText(this, "请填写数量", Toast.LENGTH_SHORT).show()
            return false
        }
        if (tv_cook_unit.text.toString() == "") {
            Toast.makeText(this, "请选择单位", Toast.LENGTH_SHORT).show()
            return false
        }
        if (tv_cook_date.text.toString() == "") {
            Toast.makeText(this, "请选择过期日期", Toast.LENGTH_SHORT).show()
            return false
        }
        if (tv_cook_from.text.toString() == "") {
            Toast.makeText(this, "请选择采购来源", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }


    //食材信息
    private fun getCookTag() {
        val post_map = HashMap<String, String>()
        // Fetches the three option lists in one call. The reply is expected as info.categorys with
        // id/title entries, and info.units and info.sources with id/name entries.
        post_map["service"] = "Teacher_Purchase.GetOtherInfos"
        val mUrl = BaseApplication.Teacher_App_Url
        NetUtils.post(this, mUrl, post_map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val mJSONObject = JSONObject(mResult).getJSONObject("info")
                //分类
                val mTypeJSONArray = mJSONObject.getJSONArray("categorys")
                for (i in 0 until mTypeJSONArray.length()) {
                    val mCatJSONObject = mTypeJSONArray.getJSONObject(i)
                    val mId = mCatJSONObject.getString("id")
                    val mTitle = mCatJSONObject.getString("title")
                    val mCatInfo = PickerInfo(mId, mTitle, mCatJSONObject)
                    // Entries are appended without clearing, which suits this method's single call
                    // from onCreate.
                    pickerTypeList.add(mCatInfo)
                }
                //单位
                val mUnitJSONArray = mJSONObject.getJSONArray("units")
                for (i in 0 until mUnitJSONArray.length()) {
                    val mUnitJSONObject = mUnitJSONArray.getJSONObject(i)
                    val mId = mUnitJSONObject.getString("id")
                    val mTitle = mUnitJSONObject.getString("name")
                    val mCatInfo = PickerInfo(mId, mTitle, mUnitJSONObject)
                    pickerUnitList.add(mCatInfo)
                }
                //来源
                val mFromJSONArray = mJSONObject.getJSONArray("sources")
                for (i in 0 until mFromJSONArray.length()) {
                    val mFromJSONobject = mFromJSONArray.getJSONObject(i)
                    val mId = mFromJSONobject.getString("id")
                    val mTitle = mFromJSONobject.getString("name")
                    val mCatInfo = PickerInfo(mId, mTitle, mFromJSONobject)
                    pickerFromList.add(mCatInfo)
                }
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {}
        })
    }

    //已添加食材详情
    private fun getCookInfo() {
        val post_map = HashMap<String, String>()
        post_map["service"] = "Teacher_Purchase.GetDetail"
        // Loads the saved record whose id came with the intent, so the form opens prefilled for
        // editing.
        post_map["id"] = intent.getStringExtra("Id")
        val mUrl = BaseApplication.Teacher_App_Url
        NetUtils.post(this, mUrl, post_map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val mJSONObject = JSONObject(mResult).getJSONObject("info")
                edit_cook_name.text = Editable.Factory.getInstance().newEditable(mJSONObject.getString("name"))
                // Restores the category id as well as its title, so saving without reopening the
                // category picker still sends the right category_id.
                pickerTypeId = mJSONObject.getString("category_id")
                tv_cook_type.text = Editable.Factory.getInstance().newEditable(mJSONObject.getString("category_name"))
                edit_cook_num.text = Editable.Factory.getInstance().newEditable(mJSONObject.getString("number"))
                tv_cook_unit.text = Editable.Factory.getInstance().newEditable(mJSONObject.getString("unit"))
                val mDate = Calendar.getInstance()
                // The server gives validity_time in seconds, and Calendar wants milliseconds, so
                // the value is multiplied by 1000 before being formatted as yyyy-MM-dd.
                mDate.timeInMillis = mJSONObject.getLong("validity_time") * 1000
                val format = SimpleDateFormat("yyyy-MM-dd")
                tv_cook_date.text = format.format(mDate.time)
                tv_cook_from.text = Editable.Factory.getInstance().newEditable(mJSONObject.getString("source"))
                edit_cook_addr.text = Editable.Factory.getInstance().newEditable(mJSONObject.getString("address"))
                /**
                 * 图片信息
                 */
                if (mJSONObject.has("images_arr") && mJSONObject.get("images_arr") is JSONArray) {
                    // images_arr holds display URLs, while "images" is the comma-joined list of
                    // post values, and the two are paired by index. For example, images "p1,p2"
                    // with images_arr [u1,u2] builds the entries (u1,p1) and (u2,p2), followed by
                    // the placeholder.
                    val mImageArrayJson = mJSONObject.getJSONArray("images_arr")
                    val mImageJson = mJSONObject.getString("images")
                    val mImageArray = mImageJson.split(",")
                    //转换
                    if (mImageArrayJson.length() != 0) {
                        // The list is cleared only when images exist, so an empty array keeps the
                        // placeholder added in showUI. When it is cleared, the placeholder is
                        // re-added after the loop.
                        mPhotoList.clear()
                    }
                    for (i in 0 until mImageArrayJson.length()) {
                        val mImageStr = mImageArrayJson.getString(i)
                        val mImagePost = mImageArray[i]
                        mPhotoList.add(PhotoInfo("", mImageStr, mImagePost))
                    }
                    if (mImageArrayJson.length() != 0) {
                        mPhotoList.add(PhotoInfo("", "", ""))
                    }
                    mCookPhotoAdapter!!.notifyDataSetChanged()
                }
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {}
        })
    }

    //图片上传
    fun uploadFile(imagePath: String?) {
        // The stored user type picks which upload endpoint receives the file.
        val mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this)
        val mFile = File(imagePath)
        // Stops before the dialog is shown or a request is made, so a missing temp file only
        // produces a toast.
        if (!mFile.exists()) {
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show()
            return
        }
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        val post_map = HashMap<String, File>()
        post_map["uploadedfile_1"] = mFile
        // "teacher" uses the teacher file URL. Any other value, including the "" default when
        // nothing is stored, uses the parent URL.
        val mUrl = when (mSharedPreferences.getString("_User_Type", "")) {
            "teacher" -> BaseApplication.Teacher_File_Url
            else -> BaseApplication.Parent_File_Url
        }
        NetUtils.uploadFile(this, mUrl, post_map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                try {
                    val mJSONObject = JSONObject(mResult)
                    val mJSONArray = mJSONObject.getJSONArray("data")
                    if (mJSONArray.length() != 0) {
                        // Inserting at size - 1 keeps the placeholder last. The first string of
                        // "data" is used both as the display URL and as the value later joined
                        // into "images".
                        mPhotoList.add(mPhotoList.size - 1, PhotoInfo(imagePath!!, mJSONArray.getString(0), mJSONArray.getString(0)))
                        mCookPhotoAdapter!!.notifyDataSetChanged()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A malformed reply adds no photo and shows an upload-failed toast.
                    Toast.makeText(x.app(), "上传失败", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                // Runs on every outcome, so the dialog shown at the start of uploadFile is always
                // dismissed.
                dialog.dismiss()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only PhotoPicker results are handled, and only when the user confirmed and data is
            // present.
            PhotoPicker.REQUEST_CODE -> if (resultCode == Activity.RESULT_OK && data != null) {
                val mExtras = data.getStringArrayListExtra("SELECTED_PHOTOS")
                // Decoding, rotating, scaling and writing the bitmap happen on a worker thread so
                // the UI does not freeze.
                Thread {
                    //解决拍照旋转
                    val mBitmap = BitmapUtils.rotateBitmap(mExtras[0])
                    //压缩并保存
                    val mSmallBitmap = BitmapUtils.zoomBitmap(mBitmap, 500)
                    // The scaled copy already exists at this point, so the full-size bitmap's
                    // memory can be released before saving.
                    if (!mBitmap.isRecycled) {
                        mBitmap.recycle()    //回收图片所占的内存
                    }
                    // The name is built from the current milliseconds, so each pick writes a new
                    // PNG in the app's own DCIM folder.
                    val mPath = getExternalFilesDir(Environment.DIRECTORY_DCIM).toString() + File.separator + System.currentTimeMillis() + ".png"
                    // Writes the scaled bitmap with a quality argument of 90, and the scaled
                    // bitmap is then recycled once written.
                    BitmapUtils.saveBitmap(mSmallBitmap, mPath, 90)
                    if (!mSmallBitmap.isRecycled) {
                        mSmallBitmap.recycle()
                    }
                    // uploadFile shows a dialog and changes the adapter, so it is posted back to
                    // the UI thread.
                    runOnUiThread {
                        //上传
                        uploadFile(mPath)
                    }
                }.start()
            }
        }
    }
}
