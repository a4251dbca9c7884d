/*
 * Edits or creates a meeting record on the teacher service. The screen loads pick-list options,
 * fills its fields from an existing meeting when an Id is passed, and posts every field back on
 * save. onCreate first builds the listeners and the fixed QR-code duration list, then starts the
 * option request and, for an existing meeting, the detail request. Both answers arrive
 * asynchronously and touch separate state. Choices from the option pickers, the time picker and
 * two child screens are held in id fields and parallel lists rather than read back from the views.
 * Save runs checkInfo, then saveMeeting, which reports RESULT_OK to the caller and closes the
 * screen.
 */
package com.renrinex.parent.meeting

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.info.SelectInfo
import com.renrinex.parent.list.TeacherSortListUI
import com.renrinex.parent.model.PickerInfo
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.sms.MultilevelSelectActivity

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.ui_meeting_update.*

import org.json.JSONException
import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

/**
 * The layout is bound through the xutils ContentView annotation, and each Event-annotated method
 * below is the click handler for the view ids it lists.
 */
@ContentView(R.layout.ui_meeting_update)
class MeetingUpdateUI : BaseActivity() {

    companion object {
        /**
         * Starts the screen for a result. An empty id opens it for a new meeting, and after a
         * successful save the caller receives RESULT_OK with no extras.
         */
        fun goUI(baseActivity: Activity, id: String, requestCode: Int) {
            val intent = Intent(baseActivity, MeetingUpdateUI::class.java)
            intent.putExtra("Id", id)
            baseActivity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Each picker list pairs with an id field. The list holds the choices shown, the id field
     * holds the pickerId of the current pick, and checkInfo treats an empty id as nothing picked.
     */
    private var pickerMeetingTypeList = ArrayList<PickerInfo>()
    private var pickerMeetingTypeId: String? = ""
    private var pickerMeetingLevelList = ArrayList<PickerInfo>()
    private var pickerMeetingLevelId: String? = ""
    private var pickerMeetingAddressList = ArrayList<PickerInfo>()
    private var pickerMeetingAddressId: String? = ""
    /**
     * This minute-precision pattern both shows times and parses them back when seeding the time
     * picker, so the two uses must stay the same.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
    /**
     * Comma-joined participant ids and names. They are built in onActivityResult, or taken as the
     * server sends them in edit mode; joinIds is what gets posted.
     */
    private var joinIds = ""
    private var joinNames = ""
    private val joinList = ArrayList<SelectInfo>()
    /**
     * Parallel lists of approval levels. Index i is level i+1, an empty string marks a row not yet
     * filled, and one entry may itself hold several comma-joined ids from a multi-select.
     */
    private val approveIdsList = ArrayList<String>()
    private val approveNamesList = ArrayList<String>()
    private var pickerMeetingCodeLongList = ArrayList<PickerInfo>()
    /**
     * Seconds value matching an entry of pickerMeetingCodeLongList; the default is the 30 second
     * entry.
     */
    private var pickerMeetingCodeLongId: String? = "30"
    /**
     * Index of the approval row whose teacher picker is open; it is read when request code 2
     * returns.
     */
    private var approveSelectIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // showUI must run first, because it fills pickerMeetingCodeLongList, which the detail
        // response searches to show the QR duration name.
        showUI()
        getMeetingParameterInfo()
        // A non-empty Id means editing. Otherwise the approval area starts with a single blank
        // level so there is a row to tap.
        if (intent.getStringExtra("Id").length > 0) {
            getMeetingInfo()
        } else {
            approveIdsList.add("")
            approveNamesList.add("")
            updateMeetingApprove()
        }
    }

    /**
     * Loads one meeting and copies each field into the views and state. The approval lists are
     * appended to, which relies on them being empty here; onCreate only adds the blank row on the
     * other path.
     */
    private fun getMeetingInfo() {
        val params = HashMap<String, String>()
        params["service"] = "Teacher_Meeting.GetMeetingDetail"
        params["meeting_id"] = intent.getStringExtra("Id")
        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(mResult: String) {
                // The detail arrives under info. Ids go into the id fields and names straight into
                // the views, so the option lists need not be loaded for edit mode to show them.
                val info = JSONObject(mResult).getJSONObject("info")
                edit_meeting_title.text = Editable.Factory.getInstance().newEditable(info.getString("name"))
                tv_meeting_create.text = info.getString("proposer_name")
                pickerMeetingTypeId = info.getString("type")
                tv_meeting_type.text = info.getString("type_name")
                pickerMeetingLevelId = info.getString("level_key")
                tv_meeting_level.text = info.getString("level_value")
                pickerMeetingAddressId = info.getString("room_id")
                // room "0" means an address typed in by hand
                when (pickerMeetingAddressId) {
                    "0" -> rbtn_meeting_address_out.isChecked = true
                    else -> rbtn_meeting_address_in.isChecked = true
                }

                // Set after the radio button, because its change listener clears the address text and room id.
                edit_meeting_address.text = Editable.Factory.getInstance().newEditable(info.getString("meeting_address"))
                pickerMeetingAddressId = info.getString("room_id")
                // The server sends seconds, so multiplying by 1000 gives the milliseconds Date
                // expects; for example, 90 becomes 90000.
                tv_meeting_start.text = format.format(Date(info.getLong("start_time") * 1000))
                tv_meeting_end.text = format.format(Date(info.getLong("end_time") * 1000))
                joinIds = info.getString("user_ids")
                joinNames = info.getString("user_ids_names")
                tv_meeting_join.text = joinNames

                val examineIdsStr = info.getString("examine_ids")
                val examineNamesStr = info.getString("examine_name_str")
                // split keeps empty pieces, so "3,7" gives two levels ["3","7"] and an empty
                // string gives one blank level [""].
                approveIdsList.addAll(examineIdsStr.split(","))
                approveNamesList.addAll(examineNamesStr.split(","))
                updateMeetingApprove()

                // Matches the server value against the fixed duration list. A value not in the
                // list leaves the label unchanged, while the id still takes the server value.
                pickerMeetingCodeLongId = info.getString("qrcode_time")
                for (obj in pickerMeetingCodeLongList) {
                    if (info.getString("qrcode_time") == obj.pickerId) {
                        tv_meeting_code.text = obj.pickerName
                    }
                }

                edit_meeting_content.text = Editable.Factory.getInstance().newEditable(info.getString("desc"))
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
            }
        })
    }

    /**
     * Fetches the choices for type, level and room. Each list is cleared before refilling, so a
     * repeat response replaces entries rather than appending them. Until the response arrives, the
     * pickers open on empty lists.
     */
    private fun getMeetingParameterInfo() {
        val params = HashMap<String, String>()
        params["service"] = "Teacher_Meeting.GetMeetingInfos"
        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val item = JSONObject(mResult)
                val info = item.getJSONObject("info")

                pickerMeetingTypeList.clear()
                val types = info.getJSONArray("types")
                for (i in 0 until types.length()) {
                    val obj = types.getJSONObject(i)
                    val id = obj.getString("id")
                    val name = obj.getString("code_name")
                    pickerMeetingTypeList.add(PickerInfo(id, name, obj))
                }

                pickerMeetingLevelList.clear()
                val levels = info.getJSONArray("levels")
                for (i in 0 until levels.length()) {
                    val obj = levels.getJSONObject(i)
                    // Levels use key/value fields instead of id/name, and the key is what gets
                    // saved as level_key.
                    val id = obj.getString("key")
                    val name = obj.getString("value")
                    pickerMeetingLevelList.add(PickerInfo(id, name, obj))
                }

                pickerMeetingAddressList.clear()
                val rooms = info.getJSONArray("rooms")
                for (i in 0 until rooms.length()) {
                    val obj = rooms.getJSONObject(i)
                    val id = obj.getString("id")
                    val name = obj.getString("name")
                    pickerMeetingAddressList.add(PickerInfo(id, name, obj))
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
     * Sets the bar texts and defaults the proposer to the stored teacher name. It also installs
     * the address-mode listener and the content counter, and fills the fixed QR-code durations.
     */
    private fun showUI() {
        tv_bar_title.text = "编辑会议信息"
        tv_bar_right.text = "保存"

        val sharedPreferences = BaseSharedPreferences.getSharedPreferences(this)
        tv_meeting_create.text = sharedPreferences.getString("_Teacher_Name", "")

        // Switching mode always wipes the address and room id, so a room name is never posted as a
        // typed address, or the reverse. Typed mode makes the field editable; room mode turns it
        // into a tap target for the room picker.
        rgp_meeting_address.setOnCheckedChangeListener { _, checkedId ->
            edit_meeting_address.text = Editable.Factory.getInstance().newEditable("")
            pickerMeetingAddressId = ""
            when (checkedId) {
                R.id.rbtn_meeting_address_out -> {
                    edit_meeting_address.hint = "请输入会议地点"
                    edit_meeting_address.isCursorVisible = true
                    edit_meeting_address.isFocusable = true
                    edit_meeting_address.isFocusableInTouchMode = true
                    edit_meeting_address.requestFocus()
                    img_meeting_address_arrow.visibility = View.INVISIBLE
                }
                R.id.rbtn_meeting_address_in -> {
                    edit_meeting_address.hint = "请选择会议地点"
                    edit_meeting_address.isCursorVisible = false
                    edit_meeting_address.isFocusable = false
                    edit_meeting_address.isFocusableInTouchMode = false
                    img_meeting_address_arrow.visibility = View.VISIBLE
                }
            }
        }

        // pickerId is the duration in seconds, posted as qrcode_time; "0" is the long-term choice.
        pickerMeetingCodeLongList.add(PickerInfo("10", "10秒", JSONObject()))
        pickerMeetingCodeLongList.add(PickerInfo("30", "30秒", JSONObject()))
        pickerMeetingCodeLongList.add(PickerInfo("60", "1分", JSONObject()))
        pickerMeetingCodeLongList.add(PickerInfo("120", "2分", JSONObject()))
        pickerMeetingCodeLongList.add(PickerInfo("300", "5分", JSONObject()))
        pickerMeetingCodeLongList.add(PickerInfo("0", "长期", JSONObject()))

        edit_meeting_content.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Shows the current length over a fixed 200; for example, 37 characters gives
                // "37/200". The counter itself does not limit input.
                tv_meeting_content_num.text = "${p0!!.length}/${200}"
            }

            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })
    }

    @Event(value = [R.id.img_bar_back], type = View.OnClickListener::class)
    private fun onClickBack(view: View) {
        onBackPressed()
    }

    @Event(value = [R.id.tv_bar_right], type = View.OnClickListener::class)
    private fun onClickRight(view: View) {
        // Saving only starts when every required field passes; otherwise checkInfo shows its own
        // toast.
        if (checkInfo())
            saveMeeting()
    }

    /**
     * Posts all fields through the publish service. meeting_id comes from the intent and tells the
     * server which meeting this is; it is empty when creating.
     */
    private fun saveMeeting() {
        // The base activity's dialog stays up, and outside touches cannot close it, until onFinish
        // dismisses it.
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        val params = HashMap<String, String>()
        params["service"] = "Teacher_Meeting.PublishMeeting"
        params["name"] = edit_meeting_title.text.toString()
        params["type"] = pickerMeetingTypeId.toString()
        params["level_key"] = pickerMeetingLevelId.toString()
        // A room pick sends its room id. A typed address sends room id "0", the same value the
        // detail response uses to mark a typed address.
        if (rbtn_meeting_address_in.isChecked) {
            params["room_id"] = pickerMeetingAddressId.toString()
        } else {
            params["room_id"] = "0"
        }
        params["meeting_address"] = edit_meeting_address.text.toString()
        // Times are sent as the displayed text in the yyyy-MM-dd HH:mm pattern, not as seconds
        // like the detail response returns them.
        params["start_time"] = tv_meeting_start.text.toString()
        params["end_time"] = tv_meeting_end.text.toString()
        params["user_ids"] = joinIds
        val examineIds = StringBuffer()
        // Blank rows are skipped and multi-select entries pass through whole, so levels
        // ["3,8","5",""] build "3,8,5," before the trim.
        for (i in 0 until approveIdsList.size) {
            if (approveIdsList[i].isNotEmpty()) examineIds.append("${approveIdsList[i]},")
        }
        // Drops the trailing comma, e.g. ["3","7"] gives "3,7". The length check keeps deleteCharAt
        // off an empty buffer.
        if (examineIds.length > 0) {
            examineIds.deleteCharAt(examineIds.length - 1)
        }
        params["examine_ids"] = examineIds.toString()
        params["desc"] = edit_meeting_content.text.toString()
        params["qrcode_time"] = pickerMeetingCodeLongId.toString()
        params["meeting_id"] = intent.getStringExtra("Id")

        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                try {
                    // On a parseable reply, the server message is shown and the caller gets
                    // RESULT_OK. An unparseable reply is only logged, and the screen stays open.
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
     * Checks fields in form order and stops at the first missing one, showing its toast. The
     * approval check passes as soon as any level holds an id.
     */
    private fun checkInfo(): Boolean {
        if (edit_meeting_title.text.toString().isNullOrEmpty()) {
            Toast.makeText(this, "请输入会议主题", Toast.LENGTH_SHORT).show()
            return false
        }
        if (pickerMeetingTypeId.isNullOrEmpty()) {
            Toast.makeText(this, "请选择会议类型", Toast.LENGTH_SHORT).show()
            return false
        }
        if (pickerMeetingLevelId.isNullOrEmpty()) {
            Toast.makeText(this, "请选择会议等级", Toast.LENGTH_SHORT).show()
            return false
        }
        if (edit_meeting_address.text.toString().isNullOrEmpty()) {
            Toast.makeText(this, "请输入会议地点", Toast.LENGTH_SHORT).show()
            return false
        }
        if (tv_meeting_start.text.toString().isNullOrEmpty()) {
            Toast.makeText(this, "请选择会议开始时间", Toast.LENGTH_SHORT).show()
            return false
        }
        if (tv_meeting_end.text.toString().isNullOrEmpty()) {
            Toast.makeText(this, "请选择会议结束时间", Toast.LENGTH_SHORT).show()
            return false
        }
        if (joinIds.isNullOrEmpty()) {
            Toast.makeText(this, "请选择会议参与人", Toast.LENGTH_SHORT).show()
            return false
        }
        if (approveIdsList.all { it.isEmpty() }) {
            Toast.makeText(this, "请选择会议请假审核人", Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    @Event(value = [R.id.tv_meeting_type], type = View.OnClickListener::class)
    private fun onClickMeetingType(view: View) {
        showMeetingTypePickerView()
    }

    @Event(value = [R.id.tv_meeting_level], type = View.OnClickListener::class)
    private fun onClickMeetingLevel(view: View) {
        showMeetingLevelPickerView()
    }

    /**
     * Opens a single-column picker over the loaded levels. The chosen index selects both the id
     * that is saved and the label that is shown.
     */
    private fun showMeetingLevelPickerView() {
        val pvCustomOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            pickerMeetingLevelId = pickerMeetingLevelList[options1].pickerId
            tv_meeting_level.text = pickerMeetingLevelList[options1].pickerName
        })
                .setTitleText("选择会议等级")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build<PickerInfo>()

        pvCustomOptions.setPicker(pickerMeetingLevelList)
        pvCustomOptions.show()
    }

    @Event(value = [R.id.edit_meeting_address], type = View.OnClickListener::class)
    private fun onClickMeetingAddress(view: View) {
        // The room picker opens only in room mode, where the mode listener made the field
        // unfocusable. In typed mode a tap just edits the text.
        if (!edit_meeting_address.isFocusable)
            showMeetingAddressPickerView()
    }

    @Event(value = [R.id.tv_meeting_start], type = View.OnClickListener::class)
    private fun onClickMeetingStart(view: View) {
        showMeetingTimePickerView(0)
    }

    @Event(value = [R.id.tv_meeting_end], type = View.OnClickListener::class)
    private fun onClickMeetingEnd(view: View) {
        showMeetingTimePickerView(1)
    }

    @Event(value = [R.id.tv_meeting_join], type = View.OnClickListener::class)
    private fun onClickMeetingJoin(view: View) {
        // Passes the ids of the last participant selection so the selector can show them as
        // chosen; the result comes back under request code 1.
        val selectIdsArr = ArrayList<String>()
        selectIdsArr.addAll(joinList.map{it.selectId})
        MultilevelSelectActivity.goUI(this, "会议参会人", 3, selectIdsArr, 1)
    }

    @Event(value = [R.id.tv_meeting_code], type = View.OnClickListener::class)
    private fun onClickMeetingCode(view: View) {
        showMeetingCodeLongPickerView()
    }

    /**
     * Follows the same single-column picker pattern, over the fixed duration list built in showUI.
     */
    private fun showMeetingCodeLongPickerView() {
        val pvCustomOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            pickerMeetingCodeLongId = pickerMeetingCodeLongList[options1].pickerId
            tv_meeting_code.text = pickerMeetingCodeLongList[options1].pickerName
        })
                .setTitleText("选择二维码有效期")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build<PickerInfo>()

        pvCustomOptions.setPicker(pickerMeetingCodeLongList)
        pvCustomOptions.show()
    }

    /**
     * Type 0 sets the start time and type 1 the end time. Each picker opens on the other field's
     * time when that field has one, so the end picker starts from the chosen start; otherwise it
     * opens on the current time.
     */
    private fun showMeetingTimePickerView(type: Int) {
        val selectedDate = Calendar.getInstance()
        var title = ""
        when (type) {
            0 -> {
                title = "会议开始时间"
                if (tv_meeting_end.text.toString().length > 0) {
                    selectedDate.time = format.parse(tv_meeting_end.text.toString())
                }
            }
            1 -> {
                title = "会议结束时间"
                if (tv_meeting_start.text.toString().length > 0) {
                    selectedDate.time = format.parse(tv_meeting_start.text.toString())
                }
            }
        }
        // The last of the six type flags is off. The result is also formatted with the minute-only
        // pattern, so seconds never reach the field.
        val pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
            when (type) {
                0 -> tv_meeting_start.text = format.format(date)
                1 -> tv_meeting_end.text = format.format(date)
            }
        })
                .setType(booleanArrayOf(true, true, true, true, true, false))
                .setTitleText(title)
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .setDate(selectedDate)
                .build()
        pvTime.show()
    }

    /**
     * Type picker: the chosen pickerId is posted as type, and its name is shown in the view.
     */
    private fun showMeetingTypePickerView() {
        val pvCustomOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            pickerMeetingTypeId = pickerMeetingTypeList[options1].pickerId
            tv_meeting_type.text = pickerMeetingTypeList[options1].pickerName
        })
                .setTitleText("选择会议类型")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build<PickerInfo>()

        pvCustomOptions.setPicker(pickerMeetingTypeList)
        pvCustomOptions.show()
    }

    /**
     * Room picker. The room name goes into the address field, while the room id is kept separately
     * for the save.
     */
    private fun showMeetingAddressPickerView() {
        val pvCustomOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            pickerMeetingAddressId = pickerMeetingAddressList[options1].pickerId
            edit_meeting_address.text = Editable.Factory.getInstance().newEditable(pickerMeetingAddressList[options1].pickerName)
        })
                .setTitleText("选择会议地点")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build<PickerInfo>()

        pvCustomOptions.setPicker(pickerMeetingAddressList)
        pvCustomOptions.show()
    }

    /**
     * Rebuilds every approval row from the two lists on each change, so the i captured by each
     * row's listeners always matches the current list index.
     */
    @SuppressLint("SetTextI18n")
    private fun updateMeetingApprove() {
        lin_meeting_approve.removeAllViews()
        for (i in 0 until approveIdsList.size) {
            val view = LayoutInflater.from(lin_meeting_approve.context).inflate(R.layout.item_meeting_approve,
                    lin_meeting_approve, false)

            // The title numbers levels from 1; for example, index 0 shows "1级审批人".
            view.findViewById<TextView>(R.id.tv_meeting_approve_title).text = "${i + 1}级审批人"
            view.findViewById<TextView>(R.id.tv_meeting_approve_name).text = approveNamesList[i]

            if (i == approveIdsList.size - 1) {
                view.findViewById<TextView>(R.id.tv_meeting_approve_update).text = "添加项"
            } else {
                view.findViewById<TextView>(R.id.tv_meeting_approve_update).text = "删除项"
            }

            // The last row adds a new level once filled, the others remove themselves
            view.findViewById<TextView>(R.id.tv_meeting_approve_update).setOnClickListener {
                // Adding a level needs the last one filled. For example, ["7",""] refuses a new
                // row, while ["7","9"] becomes ["7","9",""].
                if (i == approveIdsList.size - 1) {
                    if (approveIdsList[i].isNullOrEmpty()) {
                        Toast.makeText(this, "请选择审批人", Toast.LENGTH_SHORT).show()
                    } else {
                        if (approveNamesList[i].isNullOrEmpty()) {
                            Toast.makeText(this, "请选择审批人", Toast.LENGTH_SHORT).show()
                        } else {
                            approveIdsList.add("")
                            approveNamesList.add("")
                        }
                    }
                } else {
                    // Deleting index 0 of ["3","7",""] leaves ["7",""], and the rebuild renumbers
                    // the remaining levels.
                    approveIdsList.removeAt(i)
                    approveNamesList.removeAt(i)
                }
                updateMeetingApprove()
            }

            view.setOnClickListener {
                // Remembers the row so the result under request code 2 lands in this level. The
                // row's current entry is passed as the preselection.
                approveSelectIndex = i
                TeacherSortListUI.goUI(this, false, arrayListOf(approveIdsList[i]), "meeting", 2)
            }

            lin_meeting_approve.addView(view)
        }
    }

    /**
     * Request code 1 returns participants from MultilevelSelectActivity; code 2 returns the
     * approvers for one level from TeacherSortListUI.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> {
                if (resultCode == Activity.RESULT_OK) {
                    joinList.clear()
                    joinList.addAll(data!!.getSerializableExtra("info") as ArrayList<SelectInfo>)
                    val pIdsArr = ArrayList<String>()
                    val pNamesArr = ArrayList<String>()

                    val lIdsArr = joinList.map { it.selectId }
                    val lNamesArr = joinList.map { it.selectName }

                    // Ids and names are de-duplicated separately, then comma-joined; for example,
                    // ids ["4","4","9"] give "4,9".
                    pIdsArr.addAll(lIdsArr.distinct())
                    pNamesArr.addAll(lNamesArr.distinct())

                    val keysSort = StringBuffer()
                    val valuesSort = StringBuffer()
                    for (i in 0 until pIdsArr.size) {
                        keysSort.append("${pIdsArr[i]},")
                    }
                    for (i in 0 until pNamesArr.size) {
                        valuesSort.append("${pNamesArr[i]},")
                    }
                    // The trailing comma is removed only when something was selected. An empty
                    // selection therefore yields empty strings, which checkInfo then rejects.
                    if (pIdsArr.size > 0) {
                        keysSort.deleteCharAt(keysSort.length - 1)
                        valuesSort.deleteCharAt(valuesSort.length - 1)
                    }
                    joinIds = keysSort.toString()
                    joinNames = valuesSort.toString()
                    tv_meeting_join.text = joinNames
                }
            }
            2 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val selectList = data.getSerializableExtra("SelectList") as ArrayList<SelectInfo>

                    val pIdsArr = ArrayList<String>()
                    val pNamesArr = ArrayList<String>()
                    // All chosen teachers go into one level as a comma-joined string; for example,
                    // ids 3 and 8 become "3,8".
                    pIdsArr.addAll(selectList.map { it.selectId.toString() })
                    pNamesArr.addAll(selectList.map { it.selectName.toString() })

                    val pIds = StringBuffer()
                    val pNames = StringBuffer()
                    for (i in 0 until pIdsArr.size) {
                        pIds.append(pIdsArr[i] + ",")
                    }
                    for (i in 0 until pNamesArr.size) {
                        pNames.append(pNamesArr[i] + ",")
                    }
                    if (pIdsArr.size > 0) {
                        pIds.deleteCharAt(pIds.length - 1)
                        pNames.deleteCharAt(pNames.length - 1)
                    }
                    // The result fills the level whose row was tapped.
                    approveIdsList[approveSelectIndex] = pIds.toString()
                    approveNamesList[approveSelectIndex] = pNames.toString()
                    updateMeetingApprove()
                }
            }
        }
    }
}
