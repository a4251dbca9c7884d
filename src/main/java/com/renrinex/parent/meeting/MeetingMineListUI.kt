/*
 * Shows a paged list of meetings fetched from the teacher meeting service, and offers publish and
 * cancel actions on a meeting. onCreate builds the views and listeners in showUI, then starts a
 * refresh. The refresh listener sets page and calls getMeetingList, whose callback fills the
 * inherited mList and turns load-more on or off from the server's page count. Rows are drawn
 * straight from the stored JSON objects. The options dialog leads to a confirm dialog, then to
 * releaseMeeting or cancelMeeting, and each of those starts a refresh on success, so the list
 * reloads from page one.
 */
package com.renrinex.parent.meeting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.list.BaseListUI
import com.renrinex.parent.meeting.leave.MeetingLeaveApprovalListUI
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.utils.DialogUtil
import com.renrinex.parent.view.divider.SpacesItemDecoration

import java.util.HashMap

import kotlinx.android.synthetic.main.item_meeting.view.*

import org.json.JSONException
import org.json.JSONObject
import org.xutils.view.annotation.Event
import org.xutils.x

/**
 * The list, adapter, item decoration and progress dialog used here are inherited from BaseListUI.
 * This class fills them in and drives them.
 */
class MeetingMineListUI : BaseListUI() {
    private var userId = ""
    /**
     * The page number starts at 1. getMeetingList overwrites it with the page the server reports,
     * so after each response it matches the data last loaded.
     */
    private var page = 1
    /**
     * Sent as page_size on every list request and never changed here.
     */
    private var pageSize = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before startRefresh, because showUI installs the refresh listener that the
        // first refresh calls.
        showUI()
        // Starting a refresh calls onRefresh, which sets page to 1 and loads the first page.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
    }

    /**
     * xUtils binds this method to clicks on the right-hand title bar text, which is set to the
     * leave-approval label in showUI.
     */
    @Event(R.id.tv_bar_right, type = View.OnClickListener::class)
    private fun onClickRight(view: View) {
        MeetingLeaveApprovalListUI.goUI(this)
    }

    /**
     * 页面显示
     */
    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "我的会议"
        findViewById<AppCompatTextView>(R.id.tv_bar_right).text = "请假审批"

        // Read with an empty-string default, so a missing preference gives "" rather than null.
        userId = BaseSharedPreferences.getSharedPreferences(this).getString("_Teacher_Id", "")

        // The old decoration is removed before the new one is added, so calling showUI again does
        // not stack dividers.
        findViewById<RecyclerView>(R.id.ryr_base).removeItemDecoration(itemDecoration)
        itemDecoration = SpacesItemDecoration(0, 2, ContextCompat.getColor(this, R.color.line_divider))
        findViewById<RecyclerView>(R.id.ryr_base).addItemDecoration(itemDecoration)

        // Each row is bound from the JSON object at its position in mList. Fields are read by
        // name, so a missing key throws a JSONException while binding.
        mBaseAdapter = BaseAdapter(R.layout.item_meeting, mList) { view, bean, position ->
            view.tv_meeting_title.text = bean.getString("name")

            // Any level_key other than the three listed, including a missing-but-empty value,
            // falls back to the same blue badge as "general".
            when (bean.getString("level_key")) {
                "general" -> view.tv_meeting_type.setBackgroundResource(R.drawable.bg_meeting_urgent_blue)
                "important" -> view.tv_meeting_type.setBackgroundResource(R.drawable.bg_meeting_urgent_orange)
                "very" -> view.tv_meeting_type.setBackgroundResource(R.drawable.bg_meeting_urgent_red)
                else -> view.tv_meeting_type.setBackgroundResource(R.drawable.bg_meeting_urgent_blue)
            }
            view.tv_meeting_type.text = bean.getString("type_name")

            view.tv_meeting_address.text = bean.getString("meeting_address")

            view.tv_meeting_time.text = bean.getString("meeting_date_text")

            // Only status values -2 to 2 set a colour. Any other value leaves the text colour as
            // it was. Statuses 0 and 1 share orange.
            when (bean.getInt("status")) {
                -2 -> view.tv_meeting_statue.setTextColor(ContextCompat.getColor(this, R.color.front_gray))//草稿
                -1 -> view.tv_meeting_statue.setTextColor(ContextCompat.getColor(this, R.color.front_red))//已取消
                0 -> view.tv_meeting_statue.setTextColor(ContextCompat.getColor(this, R.color.front_orange))//未开始
                1 -> view.tv_meeting_statue.setTextColor(ContextCompat.getColor(this, R.color.front_orange))//进行中
                2 -> view.tv_meeting_statue.setTextColor(ContextCompat.getColor(this, R.color.front_blue))//已结束
            }
            view.tv_meeting_statue.text = bean.getString("status_text")

            // Only sign_status values 0 to 5 set a colour. Any other value leaves the colour
            // unchanged.
            when (bean.getInt("sign_status")) {
                0 -> view.tv_meeting_sign.setTextColor(ContextCompat.getColor(this, R.color.front_red))//待签到
                1 -> view.tv_meeting_sign.setTextColor(ContextCompat.getColor(this, R.color.front_blue))//已签到
                2 -> view.tv_meeting_sign.setTextColor(ContextCompat.getColor(this, R.color.front_orange))//未通过
                3 -> view.tv_meeting_sign.setTextColor(ContextCompat.getColor(this, R.color.front_orange))//待通过
                4 -> view.tv_meeting_sign.setTextColor(ContextCompat.getColor(this, R.color.front_blue))//已通过
                5 -> view.tv_meeting_sign.setTextColor(ContextCompat.getColor(this, R.color.front_red))//已请假
            }
            view.tv_meeting_sign.text = bean.getString("sign_text")
            // The sign-in row is hidden when sign_text is empty. For example, "" gives GONE, and
            // any non-empty text gives VISIBLE.
            if (view.tv_meeting_sign.text.toString().isEmpty()) {
                view.lin_meeting_sign.visibility = View.GONE
            } else {
                view.lin_meeting_sign.visibility = View.VISIBLE
            }

            view.setOnClickListener {
                // The suffix is joined straight onto detail_url with no separator check, so the
                // URL the server sends must accept an appended parameter.
                MeetingDetailUI.goUI(this, bean.getString("id"), bean.getString("detail_url") + "&meeting_manager=0", 0, 1)
            }
        }
        findViewById<RecyclerView>(R.id.ryr_base).adapter = mBaseAdapter
        // Load-more stays off until the first response shows that more than one page exists.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                // Resetting to 1 makes the next response clear mList before it adds items, so a
                // refresh replaces the list instead of extending it.
                page = 1
                getMeetingList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                // page is raised before the request. If the request fails, onError lowers it again
                // so a retry asks for the same page.
                page++
                getMeetingList()
            }
        })
    }

    /**
     * 对话框：长按弹框
     */
    private fun dialogLongClickCreate(position: Int) {
        val customView = LayoutInflater.from(this).inflate(R.layout.dialog_meeting_longclick_create, null)
        val mDialog = DialogUtil.getCenterDialog(this, customView)

        // Every lookup reads mList at the given position when the dialog is built, so position
        // must still be in range.
        customView.findViewById<TextView>(R.id.tv_dialog_title).text = mList[position].getString("name")
        val lin_meeting_release = customView.findViewById<LinearLayout>(R.id.lin_meeting_release)
        val lin_meeting_update = customView.findViewById<LinearLayout>(R.id.lin_meeting_update)
        val lin_meeting_cancel = customView.findViewById<LinearLayout>(R.id.lin_meeting_cancel)


        // Publish and edit are hidden only when their flag is exactly -1. Cancel is shown only
        // when its flag is exactly 1. For example, show_edit_btn 0 still shows edit, while
        // show_cancel_btn 0 hides cancel.
        if (mList[position].getInt("show_publish_btn") == -1) {
            lin_meeting_release.visibility = View.GONE
        } else {
            lin_meeting_release.visibility = View.VISIBLE
        }
        if (mList[position].getInt("show_edit_btn") == -1) {
            lin_meeting_update.visibility = View.GONE
        } else {
            lin_meeting_update.visibility = View.VISIBLE
        }
        if (mList[position].getInt("show_cancel_btn") == 1) {
            lin_meeting_cancel.visibility = View.VISIBLE
        } else {
            lin_meeting_cancel.visibility = View.GONE
        }


        customView.findViewById<TextView>(R.id.tv_meeting_release).setOnClickListener {//发布
            mDialog.dismiss()
            dialogMeetingRelease(position)
        }
        customView.findViewById<TextView>(R.id.tv_meeting_update).setOnClickListener {//编辑
            mDialog.dismiss()
            // The id is read from mList when the button is tapped, not when the dialog opens.
            MeetingUpdateUI.goUI(this, mList[position].getString("id"), 1)
        }
        customView.findViewById<TextView>(R.id.tv_meeting_cancel).setOnClickListener {//取消
            mDialog.dismiss()
            dialogMeetingCancel(position)
        }

        mDialog.setCanceledOnTouchOutside(true)
        mDialog.show()
    }

    /**
     * 对话框：取消会议
     */
    private fun dialogMeetingCancel(position: Int) {
        val customView = LayoutInflater.from(this).inflate(R.layout.dialog_meeting_cancel, null)
        val mDialog = DialogUtil.getCenterDialog(this, customView)
        customView.findViewById<TextView>(R.id.tv_dialog_title).text = mList[position].getString("name")

        val edit_meeting_cancel_remark = customView.findViewById<EditText>(R.id.edit_meeting_cancel_remark)
        val tv_meeting_no = customView.findViewById<TextView>(R.id.tv_meeting_no)
        val tv_meeting_ok = customView.findViewById<TextView>(R.id.tv_meeting_ok)

        tv_meeting_no.setOnClickListener {
            mDialog.dismiss()
        }
        tv_meeting_ok.setOnClickListener {
            // Only an empty remark is refused. A remark made of spaces alone passes the check and
            // is sent.
            if (edit_meeting_cancel_remark.text.toString().isNotEmpty()) {
                mDialog.dismiss()
                cancelMeeting(mList[position].getString("id"), edit_meeting_cancel_remark.text.toString())
            } else {
                Toast.makeText(this, "请填写取消会议原因", Toast.LENGTH_SHORT).show()
            }
        }

        // Touches outside the dialog do not close it, so the user must tap one of its two buttons.
        mDialog.setCanceledOnTouchOutside(false)
        mDialog.show()
    }

    /**
     * 对话框：发布会议
     */
    private fun dialogMeetingRelease(position: Int) {
        val customView = LayoutInflater.from(this).inflate(R.layout.dialog_meeting_release, null)
        val mDialog = DialogUtil.getCenterDialog(this, customView)
        customView.findViewById<TextView>(R.id.tv_dialog_title).text = mList[position].getString("name")

        val tv_meeting_no = customView.findViewById<TextView>(R.id.tv_meeting_no)
        val tv_meeting_ok = customView.findViewById<TextView>(R.id.tv_meeting_ok)
        tv_meeting_no.setOnClickListener {
            mDialog.dismiss()
        }
        tv_meeting_ok.setOnClickListener {
            mDialog.dismiss()
            // The dialog is dismissed before the request. The inherited progress dialog then
            // covers the screen until onFinish.
            releaseMeeting(mList[position].getString("id"))
        }

        mDialog.setCanceledOnTouchOutside(false)
        mDialog.show()
    }

    /**
     * 发布会议
     * @param meetingId 会议ID
     */
    private fun releaseMeeting(meetingId: String) {
        // The progress dialog is shown before the request and dismissed only in onFinish, which
        // runs whether the request succeeds or fails.
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)

        val map = HashMap<String, String>()
        map["service"] = "Teacher_Meeting.DoPublishMeeting"
        map["meeting_id"] = meetingId

        NetUtils.post(this, BaseApplication.Teacher_App_Url, map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                try {
                    val jsonRoot = JSONObject(mResult)

                    Toast.makeText(x.app(), jsonRoot.getString("msg"), Toast.LENGTH_SHORT).show()
                    // On success, the server's msg is shown and a refresh reloads the list from
                    // page one. If the reply is not valid JSON, the stack trace is printed and
                    // neither the toast nor the refresh happens.
                    findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                // Runs after either onSuccess or onError, so the progress dialog always closes.
                dialog.dismiss()
            }
        })
    }

    /**
     * 取消会议
     * @param meetingId 会议ID
     * @param meetingCancelRemark 会议取消原因
     */
    private fun cancelMeeting(meetingId: String, meetingCancelRemark: String) {
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)

        val map = HashMap<String, String>()
        map["service"] = "Teacher_Meeting.cancelMeeting"
        map["meeting_id"] = meetingId
        // The remark is sent exactly as typed, with no trimming.
        map["remark"] = meetingCancelRemark

        NetUtils.post(this, BaseApplication.Teacher_App_Url, map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                try {
                    val jsonRoot = JSONObject(mResult)

                    Toast.makeText(x.app(), jsonRoot.getString("msg"), Toast.LENGTH_SHORT).show()
                    // This works the same way as in releaseMeeting. A parse failure prints the
                    // stack trace and skips both the message and the reload.
                    findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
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
     * 请求会议汇总列表
     */
    private fun getMeetingList() {
        val map = HashMap<String, String>()
        map["service"] = "Teacher_Meeting.GetMeetingList"
        // Sent as fixed values. The status filter is passed to the server as the literal string
        // shown.
        map["identity"] = "2"
        map["status"] = "-2,2"//-2草稿，0未开始，1进行中，2已结束, -1已取消
        map["page"] = page.toString()
        map["page_size"] = pageSize.toString()

        NetUtils.post(this, BaseApplication.Teacher_App_Url, map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val jsonRoot = JSONObject(mResult)
                val jsonData = jsonRoot.getJSONObject("info")
                val mJSONArray = jsonData.getJSONArray("items")

                // The server's page value replaces the local one. Load-more is enabled only while
                // that page is below page_count. For example, page 2 of 3 enables it, and page 3
                // of 3 disables it.
                page = jsonData.getInt("page")
                if (page < jsonData.getInt("page_count")) {
                    findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(true)
                } else {
                    findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)
                }
                // Only a first-page response clears the list. Later pages are appended after the
                // existing items.
                if (page == 1) {
                    mList.clear()
                }
                for (i in 0 until mJSONArray.length()) {
                    mList.add(mJSONArray.getJSONObject(i))
                }
                // The whole adapter is refreshed after every response, both for a full replace and
                // for an append.
                mBaseAdapter!!.notifyDataSetChanged()

                // The no-data view depends on the total in mList, not on the size of this
                // response. An empty later page therefore keeps the existing rows visible.
                if (mList.size == 0) {
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.GONE
                }
            }

            override fun onError(mErrorStr: String) {
                // Undoes the increment from onLoadMore. For example, a failed load of page 3 sets
                // page back to 2, while a failed first-page load leaves page at 1.
                if (page > 1) {
                    page--
                }
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                // Both indicators are closed because this callback serves pull-to-refresh and
                // load-more requests alike.
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishRefreshing()
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishLoadmore()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only request code 1 with RESULT_OK causes a reload. Other codes and results are
            // ignored.
            1 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Starts this screen for a result with the caller's request code.
         */
        fun goUI(baseActivity: Activity, requestCode: Int) {
            baseActivity.startActivityForResult(Intent(baseActivity,MeetingMineListUI::class.java),requestCode)
        }
    }
}
