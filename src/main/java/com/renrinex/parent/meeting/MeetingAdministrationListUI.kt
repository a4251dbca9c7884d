/*
 * Shows a pull-to-refresh list of the teacher's meetings. Rows are fetched page by page from the
 * teacher service and coloured by level, status and sign-in state. onCreate calls showUI to build
 * the toolbar, adapter and refresh listeners, then starts a refresh. A refresh resets page to 1
 * and calls getMeetingList, load-more increments page and calls it again, and each response
 * decides whether load-more stays enabled. Tapping a row opens its detail page. Long-pressing a
 * row whose identity is 1 or 3 opens an action dialog whose publish, edit and cancel entries
 * follow flags in that row's JSON. Publish and cancel post to the service and then restart the
 * refresh from page 1.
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
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.utils.DialogUtil
import com.renrinex.parent.view.divider.SpacesItemDecoration

import org.json.JSONException
import org.json.JSONObject
import org.xutils.view.annotation.Event
import org.xutils.x

/**
 * Keeps the paging cursor and works on list state it does not declare itself: mList holds one
 * JSONObject per row, mBaseAdapter renders it, itemDecoration is the divider and dialog is the
 * progress dialog shown during publish and cancel.
 */
class MeetingAdministrationListUI : BaseListUI() {
    /**
     * Next page to request, starting at 1; after each successful load it is overwritten with the
     * page number the server reports.
     */
    private var page = 1
    // 一页显示多少条
    private var pageSize = 10
    private var userId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
        // startRefresh fires the listener registered in showUI, so showUI must run first or the
        // initial load would have no listener to call getMeetingList.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
    }

    /**
     * xUtils binds this to the toolbar's right button. It opens MeetingUpdateUI with an empty id,
     * whereas the edit action in dialogLongClickCreate passes the selected row's id.
     */
    @Event(R.id.tv_bar_right, type = View.OnClickListener::class)
    private fun onClickRight(view: View) {
        MeetingUpdateUI.goUI(this, "", 1)
    }

    private fun showUI() {
        val tvBarTitle = findViewById<AppCompatTextView>(R.id.tv_bar_title)
        tvBarTitle.text = "会议管理"
        val tvBarRight = findViewById<AppCompatTextView>(R.id.tv_bar_right)
        tvBarRight.text = "添加"
        userId = BaseSharedPreferences.getSharedPreferences(this)
                .getString(BaseSharedPreferences.Teacher_Id, "")
        // 添加分隔线
        findViewById<RecyclerView>(R.id.ryr_base).removeItemDecoration(itemDecoration)
        itemDecoration = SpacesItemDecoration(0, 2,
                ContextCompat.getColor(this, R.color.line_divider))
        findViewById<RecyclerView>(R.id.ryr_base).addItemDecoration(itemDecoration)
        // Row binder, called with the row view, its JSON object and its position. Every field is
        // read with getString or getInt, which throw JSONException when the key is missing, so
        // each row must carry all of these keys.
        mBaseAdapter = BaseAdapter(R.layout.item_meeting, mList, { view, item, position ->
            val tvMeetingTitle = view.findViewById<TextView>(R.id.tv_meeting_title)
            tvMeetingTitle.text = item.getString("name")
            // 紧急程度
            when (item.getString("level_key")) {
                "general" -> view.findViewById<TextView>(R.id.tv_meeting_type)
                            .setBackgroundResource(R.drawable.bg_meeting_urgent_blue)
                "important" -> view.findViewById<TextView>(R.id.tv_meeting_type)
                            .setBackgroundResource(R.drawable.bg_meeting_urgent_orange)
                "very" -> view.findViewById<TextView>(R.id.tv_meeting_type)
                            .setBackgroundResource(R.drawable.bg_meeting_urgent_red)
                else -> view.findViewById<TextView>(R.id.tv_meeting_type)
                            .setBackgroundResource(R.drawable.bg_meeting_urgent_blue)
            }
            // The background was chosen just above from level_key: general and any unknown value
            // get blue, important gets orange and very gets red. The label text comes separately
            // from type_name.
            val tvMeetingType = view.findViewById<TextView>(R.id.tv_meeting_type)
            tvMeetingType.text = item.getString("type_name")
            // 地址
            val tvMeetingAddress = view.findViewById<TextView>(R.id.tv_meeting_address)
            tvMeetingAddress.text = item.getString("meeting_address")
            // 时间
            val tvMeetingTime = view.findViewById<TextView>(R.id.tv_meeting_time)
            tvMeetingTime.text = item.getString("meeting_date_text")
            // 筛选根据不同的状态，不同的颜色
            when (item.getInt("status")) {
                -2 -> {
                    // Status colours: -2 gray, -1 red, 0 and 1 orange, 2 blue. Any other status
                    // leaves the text view's current colour untouched, so a reused row keeps the
                    // colour it had before.
                    view.findViewById<TextView>(R.id.tv_meeting_statue).setTextColor(ContextCompat.getColor(this, R.color.front_gray))
                }
                -1 -> {
                    view.findViewById<TextView>(R.id.tv_meeting_statue).setTextColor(ContextCompat.getColor(this, R.color.front_red))
                }
                0 -> {
                    view.findViewById<TextView>(R.id.tv_meeting_statue).setTextColor(ContextCompat.getColor(this, R.color.front_orange))
                }
                1 -> {
                    view.findViewById<TextView>(R.id.tv_meeting_statue).setTextColor(ContextCompat.getColor(this, R.color.front_orange))
                }
                2 -> {
                    view.findViewById<TextView>(R.id.tv_meeting_statue).setTextColor(ContextCompat.getColor(this, R.color.front_blue))
                }
            }
            val tvMeetingStatue = view.findViewById<TextView>(R.id.tv_meeting_statue)
            tvMeetingStatue.text = item.getString("status_text")
            // 签到
            when (item.getInt("sign_status")) {
                // Sign colours: 0 and 5 red, 1 and 4 blue, 2 and 3 orange. Other values leave the
                // existing colour, as with the status above.
                0 -> view.findViewById<TextView>(R.id.tv_meeting_sign)
                            .setTextColor(ContextCompat.getColor(this, R.color.front_red))
                1 -> view.findViewById<TextView>(R.id.tv_meeting_sign)
                            .setTextColor(ContextCompat.getColor(this, R.color.front_blue))
                2 -> view.findViewById<TextView>(R.id.tv_meeting_sign)
                            .setTextColor(ContextCompat.getColor(this, R.color.front_orange))
                3 -> view.findViewById<TextView>(R.id.tv_meeting_sign)
                            .setTextColor(ContextCompat.getColor(this, R.color.front_orange))
                4 -> view.findViewById<TextView>(R.id.tv_meeting_sign)
                            .setTextColor(ContextCompat.getColor(this, R.color.front_blue))
                5 -> view.findViewById<TextView>(R.id.tv_meeting_sign)
                            .setTextColor(ContextCompat.getColor(this, R.color.front_red))
            }
            val linMeetingSign = view.findViewById<LinearLayout>(R.id.lin_meeting_sign)
            linMeetingSign.visibility = View.GONE
            val tvMeetingSign = view.findViewById<TextView>(R.id.tv_meeting_sign)
            tvMeetingSign.text = item.getString("sign_text")
            // 点击事件
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The suffix is joined with '&', so detail_url is expected to already contain
                    // a query string; for example "…?id=7" becomes "…?id=7&meeting_manager=1".
                    val meetingDetailUrl = item.getString("detail_url") + "&meeting_manager=1"
                    val id = item.getString("id")
                    MeetingDetailUI.goUI(this@MeetingAdministrationListUI, id,
                            meetingDetailUrl, 1, 1)
                }
            })
            // 创建人员的权限
            view.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View?): Boolean {
                    // Only identity 1 and 3 open the action dialog. Because true is returned below
                    // in every case, the long press is consumed even for other identities, and no
                    // click follows it.
                    when (item.getInt("identity")) {
                        1 -> {
                            //FIXME 后台是否分配了权限
                            dialogLongClickCreate(position)
                        }
                        3 -> {
                            //FIXME 后台是否分配了权限
                            dialogLongClickCreate(position)
                        }
                    }
                    return true
                }
            })
        })
        findViewById<RecyclerView>(R.id.ryr_base).adapter = mBaseAdapter
        // 禁止滑动无次数
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)
        findViewById<TwinklingRefreshLayout>(R.id.refresh)
                .setOnRefreshListener(object : RefreshListenerAdapter() {
                    /**
                     * 下拉刷新 ， 刷新一般是清空数据
                     */
                    override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                        super.onRefresh(refreshLayout)
                        // Resetting to 1 is what makes getMeetingList clear mList when the first
                        // page arrives, so the refresh replaces rows instead of appending
                        // duplicates.
                        page = 1
                        getMeetingList()
                    }

                    /**
                     * 加载 ，加载不是清空数据
                     */
                    override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                        super.onLoadMore(refreshLayout)
                        // The incremented value is the page getMeetingList sends; onError rolls it
                        // back.
                        page++
                        getMeetingList()
                    }
                })
    }

    /**
     * 长按创建按钮的状态
     */
    fun dialogLongClickCreate(position: Int) {
        // Builds the action dialog for mList[position], reading the row again by the position
        // captured when the row was bound.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_meeting_longclick_create, null)
        val mDialog = DialogUtil.getCenterDialog(this, view)
        val tvMeetingTitle = view.findViewById<TextView>(R.id.tv_meeting_title)
        tvMeetingTitle.text = mList[position].getString("name")
        // 发布|修改|取消
        val linMeetingRelease = view.findViewById<LinearLayout>(R.id.lin_meeting_release)
        val linMeetingUpdate = view.findViewById<LinearLayout>(R.id.lin_meeting_update)
        val linMeetingCancel = view.findViewById<LinearLayout>(R.id.lin_meeting_cancel)
        // Each show_* flag hides its action only when it is -1. Any other value shows the action,
        // and the colour and click handling below then tell 0 from 1.
        if (mList[position].getInt("show_publish_btn") == -1) {
            linMeetingRelease.visibility = View.GONE
        } else {
            linMeetingRelease.visibility = View.VISIBLE
        }
        if (mList[position].getInt("show_edit_btn") == -1) {
            linMeetingUpdate.visibility = View.GONE
        } else {
            linMeetingUpdate.visibility = View.VISIBLE
        }
        if (mList[position].getInt("show_cancel_btn") == -1) {
            linMeetingCancel.visibility = View.GONE
        } else {
            linMeetingCancel.visibility = View.VISIBLE
        }
        // 发布
        val tvMeetingRelease = view.findViewById<TextView>(R.id.tv_meeting_release)
        // For publish, 0 means enabled (blue, goes to confirmation) and 1 means gray and only
        // toasts. Edit and cancel use the opposite mapping, where 1 is enabled and 0 toasts. For
        // example, show_publish_btn 0, show_edit_btn 1 and show_cancel_btn -1 give active publish
        // and edit entries and no cancel entry. A visible value other than 0 or 1 keeps the
        // default colour, and its click does nothing.
        when (mList[position].getInt("show_publish_btn")) {
            0 -> tvMeetingRelease.setTextColor(ContextCompat.getColor(this, R.color.front_blue))
            1 -> tvMeetingRelease.setTextColor(ContextCompat.getColor(this, R.color.front_gray))
        }
        tvMeetingRelease.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                when (mList[position].getInt("show_publish_btn")) {
                    0 -> {
                        // The action dialog closes before the confirmation opens, so only one
                        // dialog is on screen at a time.
                        mDialog.dismiss()
                        dialogMeetingRelease(position)
                    }
                    1 -> {
                        Toast.makeText(this@MeetingAdministrationListUI, "禁止该操作", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
        val tvMeetingUpdate = view.findViewById<TextView>(R.id.tv_meeting_update)
        when (mList[position].getInt("show_edit_btn")) {
            0 -> tvMeetingUpdate.setTextColor(ContextCompat.getColor(this, R.color.front_gray))
            1 -> tvMeetingUpdate.setTextColor(ContextCompat.getColor(this, R.color.front_blue))
        }
        tvMeetingUpdate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                when (mList[position].getInt("show_edit_btn")) {
                    0 -> {
                        Toast.makeText(this@MeetingAdministrationListUI, "禁止该操作", Toast.LENGTH_SHORT).show()
                    }
                    1 -> {
                        mDialog.dismiss()
                        val id = mList[position].getString("id")
                        MeetingUpdateUI.goUI(this@MeetingAdministrationListUI, id, 1)
                    }
                }
            }
        })

        val tvMeetingCancel = view.findViewById<TextView>(R.id.tv_meeting_cancel)
        when (mList[position].getInt("show_cancel_btn")) {
            0 -> tvMeetingCancel.setTextColor(ContextCompat.getColor(this, R.color.front_gray))
            1 -> tvMeetingCancel.setTextColor(ContextCompat.getColor(this, R.color.front_blue))
        }
        tvMeetingCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                when (mList[position].getInt("show_cancel_btn")) {
                    0 -> {
                        Toast.makeText(this@MeetingAdministrationListUI, "禁止该操作", Toast.LENGTH_SHORT).show()
                    }
                    1 -> {
                        mDialog.dismiss()
                        dialogMeetingCancel(position)
                    }
                }
            }
        })
        // Touching outside dismisses this action dialog. The publish and cancel confirmations
        // below turn this off, so they stay up until one of their buttons is pressed.
        mDialog.setCanceledOnTouchOutside(true)
        mDialog.show()
    }

    /**
     * 会议取消提示
     */
    private fun dialogMeetingCancel(position: Int) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_meeting_cancel, null)
        val mDialog = DialogUtil.getCenterDialog(this, view)
        val tvMeetingTitle = view.findViewById<TextView>(R.id.tv_meeting_title)
        tvMeetingTitle.text = mList[position].getString("name")
        // cancel remark取消原因
        val editMeetingRemark = view.findViewById<EditText>(R.id.edit_meeting_cancel_remark)
        val tvMeetingNo = view.findViewById<TextView>(R.id.tv_meeting_no)
        val tvMeetingOk = view.findViewById<TextView>(R.id.tv_meeting_ok)
        tvMeetingNo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mDialog.dismiss()
            }
        })
        tvMeetingOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Any text of at least one character is accepted as the reason, including text
                // made only of spaces. An empty field keeps the dialog open and shows a toast
                // instead.
                if (editMeetingRemark.getText().toString().length > 0) {
                    mDialog.dismiss()
                    // The confirmation is dismissed before the request, so only the progress
                    // dialog shown by cancelMeeting remains while it runs.
                    cancelMeeting(mList[position].getString("id"),
                            editMeetingRemark.text.toString())
                } else {
                    Toast.makeText(this@MeetingAdministrationListUI, "请填写取消会议原因", Toast.LENGTH_SHORT).show()
                }
            }
        })

        // With outside touches ignored, the typed reason is discarded only through the no button.
        mDialog.setCanceledOnTouchOutside(false)
        mDialog.show()
    }

    /**
     * 会议发布提示
     */
    private fun dialogMeetingRelease(position: Int) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_meeting_release, null)
        val mDialog = DialogUtil.getCenterDialog(this, view)
        val tvMeetingTitle = view.findViewById<TextView>(R.id.tv_meeting_title)
        tvMeetingTitle.text = mList[position].getString("name")
        val tvMeetingNo = view.findViewById<TextView>(R.id.tv_meeting_no)
        val tvMeetingOk = view.findViewById<TextView>(R.id.tv_meeting_ok)
        tvMeetingNo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mDialog.dismiss()
            }
        })
        tvMeetingOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mDialog.dismiss()
                // Only the id is sent; the title shown above is there so the user can confirm
                // which meeting is being published.
                releaseMeeting(mList[position].getString("id"))
            }
        })

        mDialog.setCanceledOnTouchOutside(false)
        mDialog.show()
    }

    /**
     * 发布会议
     */
    private fun releaseMeeting(meetingId: String) {
        // The shared progress dialog appears before posting and is hidden again in this request's
        // onFinish callback.
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        val map = HashMap<String, String>()
        // Every request in this class goes to the same Teacher_App_Url, and the service value
        // selects the action.
        map["service"] = "Teacher_Meeting.DoPublishMeeting"
        map["meeting_id"] = meetingId
        NetUtils.post(this, BaseApplication.Teacher_App_Url, map,
                object : NetUtils.NetCallBackListener<Any> {
                    override fun onSuccess(mResult: String) {
                        try {
                            // The server's msg is shown as it is, then the list reloads from page
                            // 1. If the reply is not JSON or lacks msg, the exception is printed
                            // and neither the toast nor the refresh happens.
                            val jsonObject = JSONObject(mResult)
                            Toast.makeText(x.app(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show()
                            // 发布成功 数据刷新
                            findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                    override fun onError(mErrorStr: String) {
                        //网络请求数据失败回调
                        Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
                    }

                    override fun onFinish() {
                        dialog.dismiss()
                    }
                })
    }

    /**
     * 取消会议
     */
    private fun cancelMeeting(meetingId: String, meetingCancelRemark: String) {
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        val map = HashMap<String, String>()
        // Same flow as releaseMeeting, plus the user's reason sent as remark. A parsed reply shows
        // msg and restarts the refresh, and a JSONException skips both.
        map["service"] = "Teacher_Meeting.cancelMeeting"
        map["meeting_id"] = meetingId
        map["remark"] = meetingCancelRemark
        NetUtils.post(this, BaseApplication.Teacher_App_Url, map,
                object : NetUtils.NetCallBackListener<Any> {
                    override fun onSuccess(mResult: String) {
                        try {
                            val jsonObject = JSONObject(mResult)
                            Toast.makeText(x.app(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show()
                            // 取消成功 数据刷新
                            findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                    override fun onError(mErrorStr: String) {
                        //网络请求数据失败回调
                        Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
                    }

                    override fun onFinish() {
                        dialog.dismiss()
                    }
                })
    }

    private fun getMeetingList() {
        val map = HashMap<String, String>()
        // 会议管理
        map["service"] = "Teacher_Meeting.GetMeetingList"
        map["identity"] = "1"
        map["status"] = "-99"
        // 分页页码
        map["page"] = page.toString()
        // 分页大小
        map["page_size"] = pageSize.toString()
        NetUtils.post(this, BaseApplication.Teacher_App_Url, map,
                object : NetUtils.NetCallBackListener<Any> {
                    override fun onSuccess(mResult: String) {
                        // 解析数据
                        val jsonObject = JSONObject(mResult).getJSONObject("info")
                        val jsonArray = jsonObject.getJSONArray("items")
                        // The server's page replaces the local counter, so the next load-more
                        // continues from the page that was actually returned.
                        page = jsonObject.getInt("page")
                        // 是否还有下一页
                        if (page < jsonObject.getInt("page_count")) {
                            findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(true)
                        } else {
                            findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)
                        }
                        // Only page 1 clears the list; later pages append. Because clearing waits
                        // for the response, old rows stay visible during a refresh until the new
                        // first page arrives.
                        if (page == 1) {
                            // 清空请求避免数据重复添加
                            mList.clear()
                        }
                        var i = 0
                        // Appends the items in server order; an empty items array adds nothing.
                        while (jsonArray.length() > i) {
                            mList.add(jsonArray.getJSONObject(i++))
                        }
                        mBaseAdapter!!.notifyDataSetChanged()
                        // The empty view depends on the whole list, not this page. An empty later
                        // page after earlier rows therefore keeps it hidden.
                        if (mList.size == 0) {
                            findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.VISIBLE
                        } else {
                            findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.GONE
                        }
                    }

                    override fun onError(mErrorStr: String) {
                        //网络请求数据失败回调
                        Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
                        // A failed load-more steps the counter back so the same page is requested again.
                        if (page > 1) {
                            page--
                        }
                    }

                    override fun onFinish() {
                        // Both finish calls are made because the same request serves
                        // pull-to-refresh and load-more, and either spinner may be the one
                        // running.
                        findViewById<TwinklingRefreshLayout>(R.id.refresh).finishRefreshing()
                        findViewById<TwinklingRefreshLayout>(R.id.refresh).finishLoadmore()
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only for request code 1 with RESULT_OK; any other result keeps the current rows
        // and page.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // 刷新数据
            findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
        }
    }

    companion object {
        /**
         * The screen is opened for a result, using the caller's request code.
         */
        fun goUI(baseActivity: Activity, requestCode: Int) {
            baseActivity.startActivityForResult(Intent(baseActivity, MeetingAdministrationListUI::class.java), requestCode)
        }
    }
}
