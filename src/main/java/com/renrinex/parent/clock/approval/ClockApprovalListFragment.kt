/*
 * Shows a paged, pull-to-refresh list of approval records of one of three types, filtered by a
 * status, and fetches each page from the teacher service through NetUtils.post. newInstance stores
 * the type and status in the arguments, and onCreate copies them into fields. onViewCreated builds
 * the refresh layout and adapter, then starts a refresh, which runs getApprovalList through the
 * refresh listener. Responses update mList, which the adapter draws from. The page counter is
 * shared between the refresh listener and the network callbacks. mParamType picks both the request
 * service and how each row is filled.
 */
package com.renrinex.parent.clock.approval

import android.app.Activity
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.footer.LoadingView
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseFragment
import com.renrinex.parent.clock.leave.ClockLeaveDetailUI
import com.renrinex.parent.clock.beout.ClockOutDetailUI
import com.renrinex.parent.clock.patch.ClockPatchDetailUI
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.view.divider.SpacesItemDecoration

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_clock_approval_list.*
import kotlinx.android.synthetic.main.item_clock_approval_list.view.*

import org.json.JSONObject
import org.xutils.x

/**
 * The type label in mParamType must be one of the three strings matched in the when blocks; any
 * other value sends a request with no service key and leaves row fields unset.
 */
class ClockApprovalListFragment : BaseFragment() {

    /**
     * Kept so that a repeated showUI removes the decoration it added before, instead of stacking a
     * second one.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = null
    private var mBaseAdapter: BaseAdapter<JSONObject>? = null
    private var mParamType: String? = null
    /**
     * Status key such as "all", "waiting", "success" or "fail"; getApprovalList turns it into a
     * per-type filter code, and an unknown key adds no filter at all.
     */
    private var mParamStatue: String? = null
    /**
     * The single list handed to the adapter; it is cleared and appended in place rather than
     * replaced, then notifyDataSetChanged redraws it.
     */
    private val mList = ArrayList<JSONObject>()
    /**
     * One-based page number: set to 1 on refresh, incremented before load-more, overwritten by the
     * server's page on success and stepped back on error.
     */
    private var page = 1
    private var pageSize = 20
    /**
     * Built without a locale or time zone, so it formats in the device defaults; used only for the
     * patch type's register_time.
     */
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are null when the fragment is not created through newInstance; both fields
        // then stay null and no type branch matches.
        arguments?.let {
            mParamType = it.getString(ARG_TYPE)
            mParamStatue = it.getString(ARG_STATE)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_clock_approval_list, container, false)
        x.view().inject(this, view)
        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showUI()
        // Must follow showUI, because the refresh listener that actually loads page 1 is
        // registered there.
        refresh.startRefresh()
    }

    private fun showUI() {
        val headerView = SinaRefreshView(context)
        headerView.setArrowResource(R.mipmap.arrow)
        // The literal is larger than Int.MAX_VALUE, so Kotlin types it as Long; toInt keeps the
        // low 32 bits as the ARGB color int.
        headerView.setTextColor(0xff745d5c.toInt())
        refresh.setHeaderView(headerView)
        val bottomView = LoadingView(context)
        refresh.setBottomView(bottomView)

        ryr_approval.layoutManager = LinearLayoutManager(context)
        ryr_approval.removeItemDecoration(itemDecoration)
        itemDecoration = SpacesItemDecoration(
                0, 0,
                ContextCompat.getColor(context, R.color.transparent)
        )
        ryr_approval.addItemDecoration(itemDecoration!!)
        // Runs for every bound row; org.json getString and getInt throw if a key is missing, so
        // each type branch relies on its own field names being present.
        mBaseAdapter =
                BaseAdapter(R.layout.item_clock_approval_list, mList) { v, item: JSONObject, pos ->
                    v.tv_clock_name.text = item.getString("user_name")
                    val imageUrl = item.getString("image")
                    // An empty "image" string hides the image view; any non-empty value shows it,
                    // but nothing here loads the image.
                    v.img_clock_image.visibility = if (imageUrl.isNotEmpty()) View.VISIBLE else View.GONE
                    when (mParamType) {
                        "外出登记" -> {
                            v.tv_clock_time_title.text = "外出时间："
                            v.tv_clock_time.text = item.getString("out_dates_text")
                            v.tv_clock_reason_title.text = "外出事由："
                            v.tv_clock_reason.text = item.getString("out_reason")
                            // Reset to GONE first because rows are recycled and may still show the
                            // refusal line from an earlier rejected record; only status 2 turns it
                            // back on.
                            v.lin_clock_refuse.visibility = View.GONE
                            v.tv_clock_status.text = item.getString("allow_text")
                            when (item.getInt("allow")) { //0待审核1已通过2已拒绝
                                0 -> v.tv_clock_status.setTextColor(
                                        ContextCompat.getColor(v.context, R.color.front_orange)
                                )
                                1 -> v.tv_clock_status.setTextColor(
                                        ContextCompat.getColor(v.context, R.color.front_green)
                                )
                                2 -> {
                                    v.tv_clock_status.setTextColor(
                                            ContextCompat.getColor(v.context, R.color.front_red)
                                    )
                                    v.lin_clock_refuse.visibility = View.VISIBLE
                                    v.tv_clock_refuse.text = item.getString("reason")
                                }
                            }
                            // Opens the detail screen with this record's id and two constant
                            // arguments of 1.
                            v.setOnClickListener {
                                ClockOutDetailUI.goUI(
                                        activity as Activity,
                                        item.getString("id"), 1, 1
                                )
                            }
                        }
                        "补卡申请" -> {
                            v.tv_clock_time_title.text = "补卡时间："
                            v.tv_clock_reason_title.text = "补卡事由："
                            // Server time is in seconds; for example 1500000000 becomes
                            // 1500000000000 ms before formatting as "yyyy-MM-dd HH:mm".
                            val c = item.getLong("register_time") * 1000.toLong()
                            val ca = Calendar.getInstance()
                            ca.timeInMillis = c
                            v.tv_clock_time.text = format.format(ca.timeInMillis)
                            v.tv_clock_reason.text = item.getString("remark")
                            v.lin_clock_refuse.visibility = View.GONE
                            // Unlike the other two types, the label text is chosen here from
                            // repair_status instead of taken from a server text field, and the
                            // refusal text comes from repair_examine_remark.
                            when (item.getInt("repair_status")) { //-1已拒绝0未补卡1等待审核2已通过
                                -1 -> {
                                    v.tv_clock_status.text = "已拒绝"
                                    v.tv_clock_status.setTextColor(
                                            ContextCompat.getColor(v.context, R.color.front_red)
                                    )
                                    v.lin_clock_refuse.visibility = View.VISIBLE
                                    v.tv_clock_refuse.text = item.getString("repair_examine_remark")
                                }
                                0 -> {
                                    v.tv_clock_status.text = "未补卡"
                                    v.tv_clock_status.setTextColor(
                                            ContextCompat.getColor(v.context, R.color.front_red)
                                    )
                                }
                                1 -> {
                                    v.tv_clock_status.text = "等待审核"
                                    v.tv_clock_status.setTextColor(
                                            ContextCompat.getColor(v.context, R.color.front_orange)
                                    )
                                }
                                2 -> {
                                    v.tv_clock_status.text = "已通过"
                                    v.tv_clock_status.setTextColor(
                                            ContextCompat.getColor(v.context, R.color.front_green)
                                    )
                                }
                            }
                            v.setOnClickListener {
                                ClockPatchDetailUI.goUI(
                                        activity as Activity,
                                        item.getString("id"), 1, 1
                                )
                            }
                        }
                        "请假登记" -> {
                            v.tv_clock_time_title.text = "请假时间："
                            v.tv_clock_time.text = item.getString("leave_dates_text")
                            v.tv_clock_reason_title.text = "请假事由："
                            v.tv_clock_reason.text = item.getString("leave_reason")
                            v.lin_clock_refuse.visibility = View.GONE
                            v.tv_clock_status.text = item.getString("allow_text")
                            when (item.getInt("allow")) { //0待审核1已通过2已拒绝
                                0 -> v.tv_clock_status.setTextColor(
                                        ContextCompat.getColor(v.context, R.color.front_orange)
                                )
                                1 -> v.tv_clock_status.setTextColor(
                                        ContextCompat.getColor(v.context, R.color.front_green)
                                )
                                2 -> {
                                    v.tv_clock_status.setTextColor(
                                            ContextCompat.getColor(v.context, R.color.front_red)
                                    )
                                    v.lin_clock_refuse.visibility = View.VISIBLE
                                    v.tv_clock_refuse.text = item.getString("reason")
                                }
                            }
                            v.setOnClickListener {
                                ClockLeaveDetailUI.goUI(
                                        activity as Activity,
                                        item.getString("id"), 1, 1
                                )
                            }
                        }
                    }
                }
        ryr_approval.adapter = mBaseAdapter

        // Refresh always restarts at page 1; load-more asks for the next page, and onSuccess
        // decides whether the list is replaced or extended.
        refresh.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                page = 1
                getApprovalList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                page++
                getApprovalList()
            }
        })
    }

    private fun getApprovalList() {
        val map = HashMap<String, String>()
        when (mParamType) {
            "外出登记" -> {
                map["service"] = "Teacher_Attend.GetOutList"
                // identity is fixed at "1" for the out and leave types; the patch type sends none.
                map["identity"] = "1"
                // Out and leave use "allow" codes: all -1, waiting 0, success 1, fail 2.
                when (mParamStatue) {
                    "all" -> map["allow"] = "-1"
                    "waiting" -> map["allow"] = "0"
                    "success" -> map["allow"] = "1"
                    "fail" -> map["allow"] = "2"
                }
            }
            "补卡申请" -> {
                map["service"] = "Teacher_Attend.GetExamineRepairs"
                // The patch type filters on "state" with its own codes: all -2, fail -1, waiting
                // 1, success 2; these match the repair_status values drawn in the rows.
                when (mParamStatue) {
                    "all" -> map["state"] = "-2"
                    "fail" -> map["state"] = "-1"
                    "waiting" -> map["state"] = "1"
                    "success" -> map["state"] = "2"
                }
            }
            "请假登记" -> {
                map["service"] = "Teacher_Attend.GetLeaveList"
                map["identity"] = "1"
                when (mParamStatue) {
                    "all" -> map["allow"] = "-1"
                    "waiting" -> map["allow"] = "0"
                    "success" -> map["allow"] = "1"
                    "fail" -> map["allow"] = "2"
                }
            }
        }
        // Paging keys are added for every type, after the type-specific keys.
        map["page"] = "$page"
        map["pageSize"] = "$pageSize"
        NetUtils.post(
                activity as Activity,
                BaseApplication.Teacher_App_Url,
                map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                // The response can arrive after the view is destroyed; the synthetic view
                // references would then be null, so the result is dropped.
                if (view == null) return
                val obj = JSONObject(mResult).getJSONObject("info")
                val itemsArray = obj.getJSONArray("items")
                // Trusting the server's page keeps the counter in line with what was really
                // returned, even if the local increment differed.
                page = obj.getInt("page")
                // Load-more stays enabled only while pages remain: page 2 of 3 enables it, page 3
                // of 3 disables it.
                if (page < obj.getInt("page_count")) {
                    refresh.setEnableLoadmore(true)
                } else {
                    refresh.setEnableLoadmore(false)
                }
                // Page 1 means a fresh load, so the old rows are dropped; later pages are appended
                // after them.
                if (page == 1) {
                    mList.clear()
                }
                for (i in 0 until itemsArray.length()) {
                    mList.add(itemsArray.getJSONObject(i))
                }
                // The adapter was set in showUI, which runs before any request is sent.
                ryr_approval.adapter!!.notifyDataSetChanged()
                // The empty-state view is shown only when the whole list, not just this page, has
                // no rows.
                if (mList.size == 0) {
                    lin_no_data.visibility = View.VISIBLE
                } else {
                    lin_no_data.visibility = View.GONE
                }
            }

            // Uses the application context, so the toast still works when the fragment is
            // detached; this callback does not check the view.
            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
                // Undoes the load-more increment, so the next load-more asks for the same page
                // again: a failed page 3 rolls back to 2, and the next load-more requests 3. Page
                // 1 is never lowered.
                if (page > 1) {
                    page--
                }
            }

            override fun onFinish() {
                if (view == null) return
                // Both indicators are stopped because the callback does not know whether a refresh
                // or a load-more started the request.
                refresh.finishRefreshing()
                refresh.finishLoadmore()
            }
        })
    }

    /**
     * Changes only the type, not the status filter, and calls refresh directly, so it needs the
     * view to exist already; the refresh then reloads page 1 with the new service and row layout.
     */
    fun setArgType(type: String){
        mParamType = type
        refresh.startRefresh()
    }

    companion object {
        private const val ARG_TYPE = "type"
        private const val ARG_STATE = "state"

        /**
         * The preferred way to create the fragment, since onCreate reads the type and status only
         * from these arguments.
         */
        fun newInstance(type: String, state: String) =
                ClockApprovalListFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_TYPE, type)
                        putString(ARG_STATE, state)
                    }
                }
    }
}
