/*
 * Lets a user ask to make up a missed punch. One goUI overload opens the screen for a refused
 * request by id, and onCreate then loads that record through Teacher_Attend.GetDuty. The other
 * overload passes the day, weekday, punch label and slot number as extras, which onCreate copies
 * straight into times, registerDate and the two text views. Either path leaves times and
 * registerDate set for postPatch. postPatch sends them with the reason through
 * Teacher_Attend.AddRepair, using postRequest from ClockRequestUpdateUI.
 */
package com.renrinex.parent.clock.patch

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.clock.ClockRequestUpdateUI
import com.renrinex.parent.clock.approval.ClockApproverListUI
import com.renrinex.parent.network.NetUtils

import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

/** 打卡模块 补卡申请：为缺卡的一次打卡申请补卡，或被拒绝后再次申请 */
@ContentView(R.layout.ui_clock_patch_update)
class ClockPatchUpdateUI : ClockRequestUpdateUI() {

    /**
     * Slot number of the missed punch. Together with registerDate it names which punch is being
     * made up, and both are sent unchanged.
     */
    private var times = ""
    private var registerDate = ""
    override val approverViewId = R.id.tv_clock_patch_approver
    override val ccViewId = R.id.tv_clock_patch_cc
    override val photoViewId = R.id.rv_clock_patch_photo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // showUI runs before either fill path, so the bar text and photo list are ready first.
        showUI()
        // A refused request is filled from its record; a missed punch comes with its day and slot.
        if (intent.hasExtra("Id")) {
            getClockPatchInfo()
        } else {
            times = intent.getStringExtra("Times")
            registerDate = intent.getStringExtra("Date")
            // The date label joins Date and Week with a space. The type label joins TypeName and
            // TypeTime with no separator, so "上班时间" and "09:00" show as 上班时间09:00.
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
        // Both the approver and copy lists get type 3. Request codes 2 and 3 tell the two picks
        // apart.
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

        showPhotoList()
    }

    /** 被拒绝的补卡申请 */
    private fun getClockPatchInfo() {
        val params = hashMapOf<String, String>()
        params["service"] = "Teacher_Attend.GetDuty"
        params["duty_id"] = intent.getStringExtra("Id")

        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val info = JSONObject(mResult).getJSONObject("info")
                // These fill the same fields as the extras path, so postPatch sends the record's
                // own slot and day.
                times = info.getString("times")
                registerDate = info.getString("register_date")
                // Unlike the extras path, this label gets no weekday.
                findViewById<TextView>(R.id.tv_clock_patch_date).text = registerDate
                // duty_type 1 is the start of work and 2 the end, as in the record's detail.
                when (info.getInt("duty_type")) {
                    // A duty_type other than 1 or 2 matches neither branch and leaves the label
                    // unchanged.
                    1 -> findViewById<TextView>(R.id.tv_clock_patch_type).text = "上班时间" + info.getString("config_time")
                    2 -> findViewById<TextView>(R.id.tv_clock_patch_type).text = "下班时间" + info.getString("config_time")
                }
                // The refused request's remark becomes the editable reason, so resubmitting
                // without edits sends the same text.
                findViewById<EditText>(R.id.edit_clock_patch_reason).text =
                        Editable.Factory.getInstance().newEditable(info.getString("remark"))
                showApproverInfo(info)
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
            }
        })
    }

    private fun checkInfo(): Boolean {
        // The reason is the only field checked here. The day and slot come from the launch path
        // and are not checked.
        if (findViewById<EditText>(R.id.edit_clock_patch_reason).text.toString() == "") {
            Toast.makeText(this, "请填写补卡理由", Toast.LENGTH_SHORT).show()
            return false
        }
        return checkApprover()
    }

    /** 提交补卡申请 */
    private fun postPatch() {
        val params = hashMapOf<String, String>()
        params["service"] = "Teacher_Attend.AddRepair"
        // A request made again names the refused record; a new one sends an empty id.
        params["duty_id"] = if (intent.hasExtra("Id")) intent.getStringExtra("Id") else ""
        params["times"] = times
        params["register_date"] = registerDate
        params["remark"] = findViewById<EditText>(R.id.edit_clock_patch_reason).text.toString()
        postRequest(params)
    }

    companion object {
        /**
         * 再次申请被拒绝的补卡
         */
        fun goUI(activity: Activity, clockPatchId: String, requestCode: Int) {
            // Only Id is set, so onCreate takes the load path and postPatch sends this id as
            // duty_id.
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
            // No Id extra is set, so onCreate reads these extras and postPatch sends an empty
            // duty_id.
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
