/*
 * Lets a user fill in and submit a leave request for the clock-in module. goUI starts the screen
 * with a record id and a mode. onCreate builds the four leave types and, when an id is given,
 * loads that record through Teacher_Attend.GetLeave to fill the form. The type picker and the two
 * time pickers write into leaveType and the start and end text views. The submit button runs
 * checkInfo and then postLeave, which reads those same views into the Teacher_Attend.AddLeave
 * parameters and hands them to postRequest from ClockRequestUpdateUI.
 */
package com.renrinex.parent.clock.leave

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.clock.ClockRequestUpdateUI
import com.renrinex.parent.clock.approval.ClockApproverListUI
import com.renrinex.parent.model.PickerInfo
import com.renrinex.parent.network.NetUtils

import java.text.SimpleDateFormat
import java.util.Locale

import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

/** 打卡模块 请假登记申请：新建、修改或再次申请 */
@ContentView(R.layout.ui_clock_leave_update)
class ClockLeaveUpdateUI : ClockRequestUpdateUI() {

    /**
     * Filled once in showUI. The type picker shows this list and maps the chosen index back to a
     * pickerId.
     */
    private val leaveTypeList = ArrayList<PickerInfo>()
    /**
     * Server code of the chosen type, set by the picker or by a loaded record's leave_type. An
     * empty value means no type is chosen, and checkInfo rejects it.
     */
    private var leaveType = ""
    /**
     * Formats picked times to the minute, so an afternoon pick shows its time as 14:05 after the
     * date. This same text is later sent as start_time and end_time.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    /**
     * These overrides give the base class the ids of this layout's approver, copy and photo views.
     */
    override val approverViewId = R.id.tv_clock_leave_approver
    override val ccViewId = R.id.tv_clock_leave_cc
    override val photoViewId = R.id.rv_clock_leave_photo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // showUI runs first, so the leave types and the bar text are in place before a loaded
        // record fills the form.
        showUI()
        // A record id fills the form from that record. Mode 0 then saves the record itself, and
        // mode 1 sends it again as a new request.
        if (!intent.getStringExtra("Id").isNullOrEmpty()) {
            getClockLeaveInfo()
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
            postLeave()
        }
    }

    @Event(R.id.lin_clock_leave_type, type = View.OnClickListener::class)
    private fun onClickType(view: View) {
        val pvLeaveType = OptionsPickerBuilder(this, { options1, _, _, _ ->
            leaveType = leaveTypeList[options1].pickerId!!
            findViewById<TextView>(R.id.tv_clock_leave_type).text = leaveTypeList[options1].pickerViewText
        })
                .setTitleText("选择请假类型")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build<PickerInfo>()
        pvLeaveType.setPicker(leaveTypeList)
        pvLeaveType.show()
    }

    @Event(R.id.lin_clock_leave_start, type = View.OnClickListener::class)
    private fun onClickStart(view: View) {
        showTimePickerView("开始时间", findViewById(R.id.tv_clock_leave_start))
    }

    @Event(R.id.lin_clock_leave_end, type = View.OnClickListener::class)
    private fun onClickEnd(view: View) {
        showTimePickerView("结束时间", findViewById(R.id.tv_clock_leave_end))
    }

    /** 审批人：单选，请假类型 1 */
    @Event(R.id.lin_clock_leave_approver, type = View.OnClickListener::class)
    private fun onClickApprover(view: View) {
        // Request code 2 marks an approver pick and 3 marks a copy pick. The type argument is 1 in
        // both calls.
        ClockApproverListUI.goUI(this, 1, false, 2)
    }

    /** 抄送人：多选 */
    @Event(R.id.lin_clock_leave_cc, type = View.OnClickListener::class)
    private fun onClickCC(view: View) {
        ClockApproverListUI.goUI(this, 1, true, 3)
    }

    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "请假登记"
        findViewById<AppCompatTextView>(R.id.tv_bar_right).text = "提交"

        // Each entry pairs the server code sent as leave_type with the label the picker shows. The
        // codes jump from 3 to 9.
        leaveTypeList.add(PickerInfo("1", "事假", JSONObject()))
        leaveTypeList.add(PickerInfo("2", "病假", JSONObject()))
        leaveTypeList.add(PickerInfo("3", "年假", JSONObject()))
        leaveTypeList.add(PickerInfo("9", "其他", JSONObject()))

        showPhotoList()
    }

    private fun showTimePickerView(title: String, textView: TextView) {
        // The type array turns on the year, month, day, hour and minute wheels and leaves seconds
        // off, which matches format.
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

    /** 已有请假登记 */
    private fun getClockLeaveInfo() {
        val params = hashMapOf<String, String>()
        params["service"] = "Teacher_Attend.GetLeave"
        params["leave_id"] = intent.getStringExtra("Id")

        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                // getJSONObject and getString throw JSONException when a key is missing, so every
                // key read here must be in the response.
                val info = JSONObject(mResult).getJSONObject("info")
                // The code goes into leaveType while the view shows leave_type_text, so this pair
                // mirrors what the type picker sets.
                leaveType = info.getString("leave_type")
                findViewById<TextView>(R.id.tv_clock_leave_type).text = info.getString("leave_type_text")
                findViewById<TextView>(R.id.tv_clock_leave_start).text = info.getString("start_time")
                findViewById<TextView>(R.id.tv_clock_leave_end).text = info.getString("end_time")
                findViewById<EditText>(R.id.edit_clock_leave_reason).text =
                        Editable.Factory.getInstance().newEditable(info.getString("leave_reason"))
                showApproverInfo(info)
            }

            override fun onError(mErrorStr: String) {
                // Shows the error through the application context from x.app(), not through the
                // activity.
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
            }
        })
    }

    private fun checkInfo(): Boolean {
        // The checks run in form order and stop at the first gap, so the user sees one toast at a
        // time. The base class's approver check comes last.
        if (leaveType == "") {
            Toast.makeText(this, "请选择请假类型", Toast.LENGTH_SHORT).show()
            return false
        }
        if (findViewById<TextView>(R.id.tv_clock_leave_start).text.isEmpty() || findViewById<TextView>(R.id.tv_clock_leave_end).text.isEmpty()) {
            Toast.makeText(this, "请选择请假时间", Toast.LENGTH_SHORT).show()
            return false
        }
        if (findViewById<EditText>(R.id.edit_clock_leave_reason).text.toString() == "") {
            Toast.makeText(this, "请填写请假事由", Toast.LENGTH_SHORT).show()
            return false
        }
        return checkApprover()
    }

    /** 提交请假登记 */
    private fun postLeave() {
        val params = hashMapOf<String, String>()
        params["service"] = "Teacher_Attend.AddLeave"
        // Only an edit (mode 0) names the record; a new or repeated request sends an empty id.
        params["leave_id"] = if (intent.getIntExtra("Mode", -1) == 0) intent.getStringExtra("Id") else ""
        params["leave_type"] = leaveType
        params["start_time"] = findViewById<TextView>(R.id.tv_clock_leave_start).text.toString()
        params["end_time"] = findViewById<TextView>(R.id.tv_clock_leave_end).text.toString()
        params["leave_reason"] = findViewById<EditText>(R.id.edit_clock_leave_reason).text.toString()
        // The finished map is handed to postRequest from ClockRequestUpdateUI.
        postRequest(params)
    }

    companion object {
        /**
         * @param id   请假登记id，新建时为空
         * @param mode 0 修改，1 新建或再次申请
         */
        fun goUI(activity: Activity, id: String, mode: Int, requestCode: Int) {
            // With an empty id, onCreate skips the load, so goUI(activity, "", 1, code) opens a
            // blank form.
            val intent = Intent(activity, ClockLeaveUpdateUI::class.java)
            intent.putExtra("Id", id)
            intent.putExtra("Mode", mode)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
