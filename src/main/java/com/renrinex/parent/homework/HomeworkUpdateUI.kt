/*
 * Loads one homework assignment from the server and shows it for editing, with a photo grid and
 * date-time pickers. onCreate builds the grid first and then sends the request, so the adapter
 * exists before the response fills the fields. The user type saved in shared preferences picks
 * either the teacher or the parent endpoint and service name. mPhotoList backs the grid and keeps
 * an empty entry at its end as the add slot: picked photos are inserted before it, and tapping a
 * filled entry opens a preview. Three pickers write minute-precision text into the send, start and
 * end time fields.
 */
package com.renrinex.parent.homework

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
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
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.cook.CookPhotoAdapter
import com.renrinex.parent.cook.PhotoInfo
import com.renrinex.parent.model.PickerInfo
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.view.divider.SpacesItemDecoration

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap

import me.iwf.photopicker.PhotoPicker
import me.iwf.photopicker.PhotoPreview

import org.json.JSONArray
import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

@ContentView(R.layout.ui_homework_update)
class HomeworkUpdateUI : BaseActivity() {

    /**
     * Created in showUI; the later non-null assertions rely on showUI running before any response
     * or click arrives.
     */
    private var mCookPhotoAdapter: CookPhotoAdapter? = null
    /**
     * Mutated in place, and each change is followed by notifyDataSetChanged on the adapter this
     * list was handed to.
     */
    private val mPhotoList = ArrayList<PhotoInfo>()

    private var pickerHomeworkSubjectId = ""
    private var pickerHomeworkSubjectList = ArrayList<PickerInfo>()

    /**
     * Comma-joined ids of the classes the server marks as selected, for example "3,7", or empty
     * when none is selected.
     */
    private var pickerHomeworkClassIds = ""
    /**
     * Holds every class from the response, selected or not; entries are appended on each load
     * without clearing.
     */
    private var pickerHomeworkClassList = ArrayList<PickerInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
        // Runs after showUI so that mCookPhotoAdapter is already set when the callback uses it.
        getHomeworkInfo()
    }


    private fun getHomeworkInfo() {
        var mUrl = ""
        val mSp = BaseSharedPreferences.getSharedPreferences(this)
        val mParams = HashMap<String, String>()
        val mUserType = mSp.getString("_User_Type", "")
        // Any user type other than "teacher", including a missing one that defaults to empty,
        // takes the parent branch.
        if (mUserType == "teacher") {
            mUrl = BaseApplication.Teacher_App_Url
            mParams["service"] = "Teacher_Homework.GetHomeWorkInfo"
        } else {
            mUrl = BaseApplication.Parent_App_Url
            mParams["service"] = "Information_Service.GetHomeWorkInfo"
            // Only the parent service is sent the student number; the teacher request carries just
            // the service and homework id.
            mParams["student_number"] = mSp.getString("_Student_Id", "")
        }
        // The id comes from the "Id" extra that goUI puts on the intent.
        mParams["homework_id"] = intent.getStringExtra("Id")
        NetUtils.post(this, mUrl, mParams, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                // The getX calls throw JSONException when a key is missing or has the wrong type;
                // nothing here catches it.
                val mObjResult = JSONObject(mResult)
                val mObjInfo = mObjResult.getJSONObject("info")

                // If homework_info is not an object, the text fields keep their current text, but
                // select_list below is still read.
                if (mObjInfo.get("homework_info") is JSONObject) {
                    val mObjHomwworkInfo = mObjInfo.getJSONObject("homework_info")
                    findViewById<EditText>(R.id.edit_homework_title).text =
                            Editable.Factory.getInstance().newEditable(mObjHomwworkInfo.getString("title"))
                    findViewById<TextView>(R.id.tv_homework_time).text = mObjHomwworkInfo.getString("send_time")
                    findViewById<TextView>(R.id.tv_homework_start_time).text = mObjHomwworkInfo.getString("start_time_text")
                    findViewById<TextView>(R.id.tv_homework_end_time).text = mObjHomwworkInfo.getString("end_time_text")
                    findViewById<EditText>(R.id.edit_homework_content).text =
                            Editable.Factory.getInstance().newEditable(mObjHomwworkInfo.getString("content"))
                    // The grid is rebuilt only when images_arr is a JSON array; otherwise it keeps
                    // just the add slot.
                    if (mObjHomwworkInfo.has("images_arr") && mObjHomwworkInfo.get("images_arr") is JSONArray) {
                        val mArrImageUrl = mObjHomwworkInfo.getJSONArray("images_arr")
                        val mImageUrl = mObjHomwworkInfo.getString("images")
                        // The i-th piece of the comma-split "images" string is paired with the
                        // i-th URL; for example, "a.jpg,b.jpg" with two URLs gives two entries
                        // whose third fields are "a.jpg" and "b.jpg".
                        val mArrStringImageUrl = mImageUrl.split(",")
                        // Clearing also drops the add slot created in showUI, so it is appended
                        // again after the loop.
                        mPhotoList.clear()
                        for (i in 0 until mArrImageUrl.length()) {
                            mPhotoList.add(PhotoInfo("", mArrImageUrl.getString(i), mArrStringImageUrl[i]))
                        }
                        mPhotoList.add(PhotoInfo("", "", ""))
                        mCookPhotoAdapter!!.notifyDataSetChanged()
                    }
                }

                // mSb1 collects ids and mSb2 collects names in step, each followed by a comma.
                val mSb1 = StringBuffer()
                val mSb2 = StringBuffer()
                val mObjSelectInfo = mObjInfo.getJSONObject("select_list")

                var mSubjectName = ""
                mSubjectName = mObjSelectInfo.getString("course")
                findViewById<TextView>(R.id.tv_homework_subject).text = mSubjectName

                // Each class object carries id, name and an is_select flag; only "Y" counts as
                // selected.
                val mArrClassList = mObjSelectInfo.getJSONArray("class")
                for (x in 0 until mArrClassList.length()) {
                    val mObjClass = mArrClassList.getJSONObject(x)
                    if (mObjClass.getString("is_select") == "Y") {
                        mSb1.append(mObjClass.getString("id"))
                        mSb1.append(",")
                        mSb2.append(mObjClass.getString("name"))
                        mSb2.append(",")
                    }
                    pickerHomeworkClassList.add(
                        PickerInfo(mObjClass.getString("id"), mObjClass.getString("name"), mObjClass)
                    )
                }

                // Drop the trailing separator
                if (mSb1.isNotEmpty()) {
                    // Both buffers grow together, so when the id buffer is non-empty the name
                    // buffer is too; "3,7," becomes "3,7".
                    mSb1.deleteCharAt(mSb1.length - 1)
                    mSb2.deleteCharAt(mSb2.length - 1)
                }
                pickerHomeworkClassIds = mSb1.toString()
                // The class field shows the selected names joined by commas, or is cleared when
                // none is selected.
                findViewById<TextView>(R.id.tv_homework_class).text = mSb2.toString()
            }

            override fun onError(mErrorStr: String) {
                // Shown with the application context obtained from xUtils rather than the
                // activity.
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {

            }
        })
    }

    @Event(type = View.OnClickListener::class, value = [R.id.tv_bar_back])
    private fun onClickBack(view: View) {
        onBackPressed()
    }

    /**
     * Sets the bar texts and builds the photo grid; it must run before getHomeworkInfo, which
     * depends on the adapter.
     */
    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "编辑作业"
        findViewById<AppCompatTextView>(R.id.tv_bar_right).text = "提交"

        // An empty entry serves as the add-photo slot
        mPhotoList.add(PhotoInfo("", "", ""))

        // Four photos per row.
        findViewById<RecyclerView>(R.id.rcyc_homework_photo).layoutManager = GridLayoutManager(this, 4)
        // Spacing of 10 on both axes with a transparent divider colour.
        findViewById<RecyclerView>(R.id.rcyc_homework_photo).addItemDecoration(
            SpacesItemDecoration(
                10,
                10,
                ContextCompat.getColor(this, android.R.color.transparent)
            )
        )
        mCookPhotoAdapter = CookPhotoAdapter(mPhotoList, this)
        findViewById<RecyclerView>(R.id.rcyc_homework_photo).adapter = mCookPhotoAdapter
        // Turning off nested scrolling keeps the grid from scrolling on its own inside the page.
        findViewById<RecyclerView>(R.id.rcyc_homework_photo).isNestedScrollingEnabled = false

        mCookPhotoAdapter!!.setOnItemClickListener(object : CookPhotoAdapter.OnItemClickListener {
            override fun onClick(mPosition: Int) {
                val mPhotoInfo = mPhotoList[mPosition]
                // An entry whose path and URL are both empty is the add slot; the picker allows a
                // single photo, with the camera and preview enabled.
                if (mPhotoInfo.imageUrl == "" && mPhotoInfo.imagePath == "") {
                    PhotoPicker.builder()
                            .setPhotoCount(1)
                            .setShowCamera(true)
                            .setPreviewEnabled(true)
                            .start(this@HomeworkUpdateUI, PhotoPicker.REQUEST_CODE)
                } else {
                    // The preview list skips the empty slot and prefers a local path over a URL
                    // for each entry.
                    val mArrImages: ArrayList<String> = ArrayList()
                    for (i in 0 until mPhotoList.size) {
                        if (mPhotoList[i].imagePath != "") {
                            mArrImages.add(mPhotoList[i].imagePath!!)
                        } else if (mPhotoList[i].imageUrl != "") {
                            mArrImages.add(mPhotoList[i].imageUrl!!)
                        }
                    }
                    // The preview opens at the tapped grid position and hides the delete button,
                    // so removal happens only through onRemove.
                    PhotoPreview.builder()
                            .setPhotos(mArrImages)
                            .setCurrentItem(mPosition)
                            .setShowDeleteButton(false)
                            .start(this@HomeworkUpdateUI)
                }
            }

            // Removes the entry at the given grid position and refreshes the whole grid.
            override fun onRemove(mPosition: Int) {
                mPhotoList.removeAt(mPosition)
                mCookPhotoAdapter!!.notifyDataSetChanged()
            }
        })
    }

    @Event(type = View.OnClickListener::class, value = [R.id.lay_homework_class])
    private fun onClickHomeworkClass(view: View) {
        dialogHomeworkClass()
    }

    @Event(type = View.OnClickListener::class, value = [R.id.lay_homework_time])
    private fun onClickHomeworkTime(view: View) {
        dialogHomeworkTime()
    }

    /**
     * The type array turns on year, month, day, hour and minute and turns off seconds; the range
     * starts at the current moment and has no end.
     */
    private fun dialogHomeworkTime() {
        val mDateNow = Calendar.getInstance()

        val mPVTime = TimePickerBuilder(this@HomeworkUpdateUI, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                // The pattern gives text such as "yyyy-MM-dd HH:mm" with numbers in place, with no
                // seconds.
                val mFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
                findViewById<TextView>(R.id.tv_homework_time).text = mFormat.format(date)
            }
        })
                .setType(booleanArrayOf(true, true, true, true, true, false))
                .setTitleText("选择定时发送时间")// 标题
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))// 中间分割线的颜色
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)// 文字的大小
                .setRangDate(mDateNow, null)// 日期范围
                .build()

        mPVTime.show()
    }

    @Event(type = View.OnClickListener::class, value = [R.id.lay_homework_start_time])
    private fun onClickHomeworkStartTime(view: View) {
        dialogHomeworkStartTime()
    }

    /**
     * Same picker setup as the send time, writing into the start time field.
     */
    private fun dialogHomeworkStartTime() {
        val mDateNow = Calendar.getInstance()

        val mPVTime = TimePickerBuilder(this@HomeworkUpdateUI, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                val mFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
                findViewById<TextView>(R.id.tv_homework_start_time).text = mFormat.format(date)
            }
        })
                .setType(booleanArrayOf(true, true, true, true, true, false))
                .setTitleText("选择开始时间")// 标题
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))// 中间分割线的颜色
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)// 文字的大小
                .setRangDate(mDateNow, null)// 日期范围
                .build()

        mPVTime.show()
    }

    @Event(type = View.OnClickListener::class, value = [R.id.lay_homework_end_time])
    private fun onClickHomeworkEndTime(view: View) {
        dialogHomeworkEndTime()
    }

    /**
     * Same picker setup as the send time, writing into the end time field; nothing here checks it
     * against the start time.
     */
    private fun dialogHomeworkEndTime() {
        val mDateNow = Calendar.getInstance()

        val mPVTime = TimePickerBuilder(this@HomeworkUpdateUI, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                val mFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
                findViewById<TextView>(R.id.tv_homework_end_time).text = mFormat.format(date)
            }
        })
                .setType(booleanArrayOf(true, true, true, true, true, false))
                .setTitleText("选择结束时间")// 标题
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))// 中间分割线的颜色
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)// 文字的大小
                .setRangDate(mDateNow, null)// 日期范围
                .build()

        mPVTime.show()
    }

    private fun dialogHomeworkClass() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The photo picked from the add slot goes in before that slot, which stays last.
        if (requestCode == PhotoPicker.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // Inserting at size - 1 keeps the add slot last; for example, [p1, slot] becomes [p1,
            // new, slot]. Only the first selected path is used, which matches the picker's count
            // of one.
            mPhotoList.add(mPhotoList.size - 1, PhotoInfo(data.getStringArrayListExtra("SELECTED_PHOTOS")[0], "", ""))
            mCookPhotoAdapter!!.notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * Opens this screen for the given homework id and starts it for a result under the
         * caller's requestCode.
         */
        fun goUI(baseActivity: Activity, id: String, requestCode: Int) {
            val mIntent = Intent(baseActivity, HomeworkUpdateUI::class.java)
            mIntent.putExtra("Id", id)
            baseActivity.startActivityForResult(mIntent, requestCode)
        }
    }
}
