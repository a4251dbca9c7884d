/*
 * Shows one meeting leave request and lets an approver approve or refuse it. onCreate first
 * attaches adapters to the approval-log list and the attachment grid. It then fetches the detail,
 * whose callback refills logList and photoList in place and notifies those adapters. The "Type"
 * extra picks the view: 0 can show an edit label and, for a refused request, a reapply button; 1
 * can show the approve/refuse bar when the server allows it. A decision goes through a remark
 * dialog and then a post. A successful post, or a RESULT_OK for request code 1, sets RESULT_OK and
 * closes the screen.
 */
package com.renrinex.parent.meeting.leave

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.facebook.drawee.view.SimpleDraweeView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.clock.leave.ClockLeaveApprovalLogAdapter
import com.renrinex.parent.clock.leave.ClockLeaveApprovalLogBean
import com.renrinex.parent.clock.model.PhotoModel
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.meeting.MeetingLeaveUpdateUI
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.utils.DialogUtil
import com.renrinex.parent.view.divider.SpacesItemDecoration

import me.iwf.photopicker.PhotoPreview

import org.json.JSONException
import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

/**
 * 会议请假详情
 */
@ContentView(R.layout.ui_meeting_leave_detail)
class MeetingLeaveDetailUI : BaseActivity() {
    /**
     * Wraps logList, so filling that list and calling notifyDataSetChanged on the RecyclerView's
     * adapter updates this adapter.
     */
    private var adapter: ClockLeaveApprovalLogAdapter? = null//审批数据
    /**
     * Rows for the log list: record type 0 for each server log entry, type 1 rows placed between
     * those entries, and a trailing type 1 and type 2 pair only when allow is 1.
     */
    private val logList = ArrayList<ClockLeaveApprovalLogBean>()
    /**
     * Kept so showUI can remove the decoration it added before it adds a new one.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = null
    private var photoItemDecoration: RecyclerView.ItemDecoration? = null
    /**
     * Shared by the grid adapter and the preview click handler, which reads every entry's imageUrl
     * when any photo is tapped.
     */
    val photoList = ArrayList<PhotoModel>()
    /**
     * Assigned in showUI, so showUI must run before anything reads it.
     */
    private lateinit var photoAdapter: BaseAdapter<PhotoModel>//附件

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // showUI has to come before the fetch, because the fetch callback calls
        // notifyDataSetChanged on the adapters that showUI attaches.
        showUI()
        getMeetingLeaveInfo()
    }

    @Event(R.id.ent_bar_back, type = View.OnClickListener::class)
    private fun onClickBack(view: View) {
        onBackPressed()
    }


    @Event(R.id.ent_bar_right, type = View.OnClickListener::class)
    private fun onClickRight(view: View) {
        // Opens the edit screen with this leave's ids and 1; a RESULT_OK for request code 1 comes
        // back through onActivityResult and closes this screen too.
        MeetingLeaveUpdateUI.goUI(this, intent.getStringExtra("MeetingId"), intent.getStringExtra("LeaveId"), 1)
    }

    @Event(R.id.ent_meeting_leave_approval_fail, type = View.OnClickListener::class)
    private fun onClickFail(view: View) {
        // "fail" and "success" are the only strings that dialogApproval and postApproval branch
        // on; any other value would set no title and send no allow field.
        dialogApproval("fail")
    }

    @Event(R.id.ent_meeting_leave_approval_success, type = View.OnClickListener::class)
    private fun onClickSuccess(view: View) {
        dialogApproval("success")
    }

    //重新申请
    @Event(R.id.ent_meeting_leave_again, type = View.OnClickListener::class)
    private fun onClickAgain(view: View) {
        // Reapplying opens the same edit screen as the top-right button, with the same ids and 1.
        MeetingLeaveUpdateUI.goUI(this, intent.getStringExtra("MeetingId"), intent.getStringExtra("LeaveId"), 1)
    }

    companion object {
        /**
         * type becomes the "Type" extra (0 for the applicant's view, 1 for the approver's view).
         * The caller gets RESULT_OK back under requestCode after a decision or an edit.
         */
        fun goUI(baseActivity: Activity, meetingId: String, leaveId: String, type: Int, requestCode: Int) {
            val intent = Intent(baseActivity, MeetingLeaveDetailUI::class.java)
            intent.putExtra("MeetingId", meetingId)
            intent.putExtra("LeaveId", leaveId)
            intent.putExtra("Type", type)
            baseActivity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * 显示界面
     */
    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "会议请假"
        findViewById<RecyclerView>(R.id.ryr_meeting_leave_log).layoutManager = LinearLayoutManager(this)//审批日志
        // Removing the stored decoration before adding a new one keeps repeated calls from
        // stacking spacings; on the first call nothing has been stored yet.
        findViewById<RecyclerView>(R.id.ryr_meeting_leave_log).removeItemDecoration(itemDecoration)
        // Zero spacing and a transparent color, so log rows sit directly against each other.
        itemDecoration = SpacesItemDecoration(0, 0, ContextCompat.getColor(this, R.color.transparent))
        findViewById<RecyclerView>(R.id.ryr_meeting_leave_log).addItemDecoration(itemDecoration!!)
        adapter = ClockLeaveApprovalLogAdapter(logList)
        findViewById<RecyclerView>(R.id.ryr_meeting_leave_log).adapter = adapter
        findViewById<RecyclerView>(R.id.ryr_meeting_leave_log).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rv_meeting_leave_photo).removeItemDecoration(photoItemDecoration)
        // Attachments are laid out four per row.
        findViewById<RecyclerView>(R.id.rv_meeting_leave_photo).layoutManager = GridLayoutManager(this, 4)//附件
        // The bind lambda sets each cell's image and a click handler that previews the whole list
        // starting at the tapped cell.
        photoAdapter = BaseAdapter<PhotoModel>(R.layout.item_photo_czone, photoList) { view, item, position ->
            view.findViewById<SimpleDraweeView>(R.id.img_photo_add).setImageURI(item.imageUrl)
            view.findViewById<SimpleDraweeView>(R.id.img_photo_add).setOnClickListener {
                val photos = ArrayList<String>()
                // Every PhotoModel here needs a non-null imageUrl, or the !! below throws when a
                // photo is tapped.
                for (i in 0 until photoList.size) {
                    photos.add(photoList[i].imageUrl!!)
                }
                // Delete is hidden because this preview is read-only; position keeps the pager on
                // the tapped image.
                PhotoPreview.builder().setPhotos(photos).setCurrentItem(position).setShowDeleteButton(false).start(this@MeetingLeaveDetailUI)
            }
        }
        findViewById<RecyclerView>(R.id.rv_meeting_leave_photo).adapter = photoAdapter
        findViewById<RecyclerView>(R.id.rv_meeting_leave_photo).isNestedScrollingEnabled = false
    }

    /**
     * 获取会议请假详情
     */
    private fun getMeetingLeaveInfo() {
        val map = HashMap<String, String>()
        // The service name in the form selects the server call; the meeting and leave ids come
        // from the extras set by goUI.
        map["service"] = "Teacher_Meeting.GetMeetingLeaveDetail"
        map["meeting_id"] = intent.getStringExtra("MeetingId")
        map["leave_id"] = intent.getStringExtra("LeaveId")
        NetUtils.post(this, BaseApplication.Teacher_App_Url, map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val jsonObject = JSONObject(mResult)
                val jsonInfo = jsonObject.getJSONObject("info")
                // is_update is only checked for Type 0; an empty label leaves the right bar with
                // no text.
                if (intent.getIntExtra("Type", -1) == 0) {
                    if (jsonInfo.getInt("is_update") == 1) {
                        findViewById<AppCompatTextView>(R.id.tv_bar_right).text = "修改"
                    } else {
                        findViewById<AppCompatTextView>(R.id.tv_bar_right).text = ""
                    }
                }
                findViewById<SimpleDraweeView>(R.id.img_teacher_logo).setImageURI(jsonInfo.getString("create_user_avatar"))
                findViewById<AppCompatTextView>(R.id.tv_teacher_name).text = jsonInfo.getString("create_user_name")
                findViewById<AppCompatTextView>(R.id.tv_teacher_allow_str).text = jsonInfo.getString("allow_text")
                // allow 0, 1 and 2 set the status color; any other value keeps the default color
                // and shows no refusal block.
                when (jsonInfo.getInt("allow")) {
                    0//待审批
                    -> {
                        findViewById<AppCompatTextView>(R.id.tv_teacher_allow_str).setTextColor(ContextCompat.getColor(this@MeetingLeaveDetailUI, R.color.front_orange))
                    }
                    1//通过
                    -> {
                        findViewById<AppCompatTextView>(R.id.tv_teacher_allow_str).setTextColor(ContextCompat.getColor(this@MeetingLeaveDetailUI, R.color.front_green))
                    }
                    // For a refusal, the reason block is shown. The reapply button appears for
                    // Type 0 and is hidden for Type 1; any other Type leaves it as the layout set
                    // it.
                    2 ->//拒绝
                    {
                        findViewById<AppCompatTextView>(R.id.tv_teacher_allow_str).setTextColor(ContextCompat.getColor(this@MeetingLeaveDetailUI, R.color.front_red))
                        findViewById<LinearLayout>(R.id.lin_meeting_leave_refuse).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tv_meeting_leave_refuse).text = jsonInfo.getString("reason")
                        when (intent.getIntExtra("Type", -1)) {
                            0 -> {//查看审批的话  是又重新申请按钮
                                findViewById<TextView>(R.id.tv_meeting_leave_again).visibility = View.VISIBLE
                            }
                            1 -> {//审批就是隐藏
                                findViewById<TextView>(R.id.tv_meeting_leave_again).visibility = View.GONE
                            }
                        }
                    }
                }
                findViewById<AppCompatTextView>(R.id.tv_meeting_title).text = jsonInfo.getString("meeting_name")
                findViewById<AppCompatTextView>(R.id.tv_meeting_time).text = jsonInfo.getString("leave_dates_text")
                findViewById<AppCompatTextView>(R.id.tv_meeting_address).text = jsonInfo.getString("meeting_address")
                findViewById<AppCompatTextView>(R.id.tv_meeting_leave_type).text = jsonInfo.getString("leave_type_text")
                findViewById<AppCompatTextView>(R.id.tv_meeting_leave_reason).text = jsonInfo.getString("leave_reason")
                findViewById<AppCompatTextView>(R.id.tv_meeting_leave_approver).text = jsonInfo.getString("examine_user_name")
                // image_show holds a single image, so the grid holds at most one photo. The list
                // is cleared first so that adding it does not append a second copy.
                if (jsonInfo.getString("image_show").isNotEmpty()) {//有附件图
                    findViewById<RecyclerView>(R.id.rv_meeting_leave_photo).visibility = View.VISIBLE
                    photoList.clear()
                    photoList.add(PhotoModel("", jsonInfo.getString("image_show"), ""))
                    findViewById<RecyclerView>(R.id.rv_meeting_leave_photo).adapter.notifyDataSetChanged()
                } else
                    findViewById<RecyclerView>(R.id.rv_meeting_leave_photo).visibility = View.GONE
                //审批日志
                val jsonLogArr = jsonInfo.getJSONArray("examine_logs")
                // Each log adds a type 0 record and a type 1 row. With 3 logs that gives
                // 0,1,0,1,0,1, and the removal below trims this to 0,1,0,1,0.
                for (nLog in 0 until jsonLogArr.length()) {
                    val jsonLog = jsonLogArr.getJSONObject(nLog)
                    val fLogBean = ClockLeaveApprovalLogBean()
                    fLogBean.setRecordType(0)
                    fLogBean.setTeacherLogo(jsonLog.getString("avatar"))
                    fLogBean.setTeacherName(jsonLog.getString("name"))
                    fLogBean.setRecordContent(jsonLog.getString("log"))
                    fLogBean.setRecordDate(jsonLog.getString("log_time"))
                    fLogBean.setRecordColor("gray")
                    logList.add(fLogBean)
                    val bStartBean = ClockLeaveApprovalLogBean()
                    bStartBean.setRecordType(1)
                    logList.add(bStartBean)
                }
                // The size check skips the removal when there are no logs, so removeAt never gets
                // index -1.
                if (logList.size != 0)
                    logList.removeAt(logList.size - 1)
                // Only an approved request gets the extra 1 and 2 rows. For example, 3 logs make
                // 0,1,0,1,0,1,2, and 0 logs make just 1,2.
                if (jsonInfo.getInt("allow") == 1) {
                    val bStartBean = ClockLeaveApprovalLogBean()
                    bStartBean.setRecordType(1)
                    logList.add(bStartBean)
                    val sStartBean = ClockLeaveApprovalLogBean()
                    sStartBean.setRecordType(2)
                    logList.add(sStartBean)
                }
                findViewById<RecyclerView>(R.id.ryr_meeting_leave_log).adapter.notifyDataSetChanged()
                // The approve/refuse bar needs both Type 1 and examine_btn 1; every other
                // combination hides it.
                if (intent.getIntExtra("Type", -1) == 1) {//能看的是审批人
                    if (jsonInfo.getInt("examine_btn") == 1) {
                        findViewById<LinearLayout>(R.id.lin_meeting_leave_approval).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.lin_meeting_leave_approval).visibility = View.GONE
                    }
                } else {
                    findViewById<LinearLayout>(R.id.lin_meeting_leave_approval).visibility = View.GONE
                }
            }

            override fun onFinish() {
            }

            override fun onError(mErrorStr: String) {
                // x.app() is the application context, so the toast does not hold this activity.
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * 提交批准dialog
     */
    private fun dialogApproval(approvalStr: String) {
        // Each call inflates a new remark dialog; its title depends on the decision.
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_clock_approval_remark, null)
        val mDialog = DialogUtil.getCenterDialog(this, contentView)
        // An outside tap closes the dialog without submitting anything.
        mDialog.setCanceledOnTouchOutside(true)
        mDialog.show()
        when (approvalStr) {
            "fail" ->
                contentView.findViewById<TextView>(R.id.tv_clock_approval_remark_title).text = "拒绝请假申请"
            "success" ->
                contentView.findViewById<TextView>(R.id.tv_clock_approval_remark_title).text = "同意请假申请"
        }
        val enterBtn = contentView.findViewById<TextView>(R.id.tv_clock_approval_remark_ok)
        val remark = contentView.findViewById<EditText>(R.id.edit_clock_approval_remark)
        enterBtn.setOnClickListener {
            when (approvalStr) {
                "fail" -> {
                    // A refusal needs a non-empty remark, and the dialog stays open until one is
                    // typed; an approval may send an empty remark.
                    if (remark.text.toString().isEmpty())
                        Toast.makeText(this, "请在备注出填写拒绝理由", Toast.LENGTH_SHORT).show()
                    else {
                        mDialog.dismiss()
                        postApproval(approvalStr, remark.text.toString())
                    }
                }
                "success" -> {
                    mDialog.dismiss()
                    postApproval(approvalStr, remark.text.toString())
                }
            }

        }
    }

    /**
     * 提交审批
     */
    private fun postApproval(approvalStr: String, approvalRemark: String) {
        // The inherited dialog stays up until onFinish dismisses it, and outside taps cannot close
        // it meanwhile.
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        val map = HashMap<String, String>()
        map["service"] = "Teacher_Meeting.ExamineMeetingLeave"
        // 2 for refuse and 1 for approve, the same allow values that getMeetingLeaveInfo reads
        // back for status colors.
        when (approvalStr) {
            "fail" ->
                map["allow"] = "2"
            "success" ->
                map["allow"] = "1"
        }
        // The remark is sent as the reason, and getMeetingLeaveInfo shows that field for a refused
        // request.
        map["reason"] = approvalRemark
        map["leave_id"] = intent.getStringExtra("LeaveId")
        map["meeting_id"] = intent.getStringExtra("MeetingId")
        NetUtils.post(this, BaseApplication.Teacher_App_Url, map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                try {
                    val jsonObject = JSONObject(mResult)
                    // The server's msg field is shown as it is, whatever the result.
                    Toast.makeText(x.app(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show()
                    // RESULT_OK, then finish, tells the caller that started this screen for a
                    // result that the leave changed.
                    setResult(Activity.RESULT_OK)
                    finish()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }

            override fun onFinish() {
                // Runs on both success and error, so the progress dialog is always dismissed.
                dialog.dismiss()
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only request code 1, used when opening the edit screen, is handled; a RESULT_OK from
            // it passes RESULT_OK on to this screen's caller and closes this screen.
            1 -> if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
