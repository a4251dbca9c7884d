/*
 * Shows a paged, pull-to-refresh list of meeting-leave requests for one approval status, taken
 * from the fragment arguments. showUI wires the refresh layout, the row binder and the
 * refresh/load-more listener, and then onViewCreated starts a refresh. Each refresh or load-more
 * calls getApprovalList, which posts the page number and status filter. The success callback reads
 * the server's page back into page, replaces or appends rows in mList and toggles load-more and
 * the empty view. mList and page are shared between the listener, the request and its callbacks.
 */
package com.renrinex.parent.meeting.leave

import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.footer.LoadingView
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseFragment
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.view.divider.SpacesItemDecoration
import org.json.JSONObject
import org.xutils.x
import java.text.SimpleDateFormat

/**
 * 会议请假审批列表
 */
class MeetingLeaveApprovalListFragment : BaseFragment() {
    //重要参数，审批状态
    private var mParamStatue: String? = null
    /**
     * Backing list handed to the adapter by reference, so the network callback fills it in place
     * and then only needs notifyDataSetChanged.
     */
    private val mList = ArrayList<JSONObject>()
    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
    /**
     * Page to request; the server's reply overwrites it, and onError rolls back a failed
     * load-more.
     */
    private var page = 1
    private var pageSize = 20
    /**
     * Kept so showUI can remove the previous decoration before adding a new one.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = null

    private var mBaseAdapter: BaseAdapter<JSONObject>? = null

    companion object {
        //请假的类型
        private const val ARG_STATE = "state"

        /**
         * @param state 请假的类型
         */
        fun newInstance(state: String) =
                MeetingLeaveApprovalListFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_STATE, state)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment built without newInstance has no arguments, which leaves mParamStatue null,
        // so getApprovalList sends no allow filter.
        arguments?.let {
            mParamStatue = it.getString(ARG_STATE)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_clock_approval_list, container, false)
        // Runs the xUtils view injection on this fragment against the inflated layout.
        x.view().inject(this@MeetingLeaveApprovalListFragment, view)
        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showUI()

        // Runs after showUI, so the refresh listener is already set when the first refresh begins.
        this.view!!.findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
    }

    private fun showUI() {
        val headerView = SinaRefreshView(context)
        headerView.setArrowResource(R.mipmap.arrow)
        headerView.setTextColor(-0x8ba2a4)
        view!!.findViewById<TwinklingRefreshLayout>(R.id.refresh).setHeaderView(headerView)

        val footerView = LoadingView(context)
        view!!.findViewById<TwinklingRefreshLayout>(R.id.refresh).setBottomView(footerView)

        view!!.findViewById<RecyclerView>(R.id.ryr_approval).layoutManager = LinearLayoutManager(context)

        // Removing first keeps repeated showUI calls from stacking decorations on the same
        // RecyclerView.
        view!!.findViewById<RecyclerView>(R.id.ryr_approval).removeItemDecoration(itemDecoration)

        itemDecoration = SpacesItemDecoration(
            0, 0,
            ContextCompat.getColor(context, R.color.transparent)
        )

        view!!.findViewById<RecyclerView>(R.id.ryr_approval).addItemDecoration(itemDecoration)

        // Binds one leave-request JSON object to a row; JSONObject.getString and getInt throw if a
        // key is missing.
        mBaseAdapter = BaseAdapter<JSONObject>(R.layout.item_meeting_leave_approval_list, mList,
            { v: View, p: JSONObject, _: Int ->
                v.findViewById<AppCompatTextView>(R.id.tv_meeting_leave_name).text = p.getString("user_name")
                val image = p.getString("image")
                // The image view is only shown or hidden here; no picture is loaded into it.
                if (image.isEmpty()) {
                    v.findViewById<ImageView>(R.id.img_meeting_leave_image).visibility = View.GONE
                } else {
                    v.findViewById<ImageView>(R.id.img_meeting_leave_image).visibility = View.VISIBLE
                }
                v.findViewById<AppCompatTextView>(R.id.tv_meeting_leave_status).text = p.getString("allow_text")
                // Rows are recycled, so the refusal block is hidden on every bind and shown again
                // only in the allow = 2 branch.
                v.findViewById<LinearLayout>(R.id.lin_meeting_leave_refuse).visibility = View.GONE
                // 审批状态 0：待审批，1：同意，2：拒绝
                when (p.getInt("allow")) {
                    0 -> {
                        v.findViewById<AppCompatTextView>(R.id.tv_meeting_leave_status)
                            .setTextColor(ContextCompat.getColor(v.context, R.color.front_orange))
                    }
                    1 -> {
                        v.findViewById<AppCompatTextView>(R.id.tv_meeting_leave_status)
                            .setTextColor(ContextCompat.getColor(v.context, R.color.front_green))
                    }
                    2 -> {
                        v.findViewById<AppCompatTextView>(R.id.tv_meeting_leave_status)
                            .setTextColor(ContextCompat.getColor(v.context, R.color.front_red))
                        v.findViewById<LinearLayout>(R.id.lin_meeting_leave_refuse).visibility = View.VISIBLE
                        v.findViewById<AppCompatTextView>(R.id.tv_meeting_leave_refuse).text = p.getString("reason")
                    }
                }
                v.findViewById<AppCompatTextView>(R.id.tv_meeting_title).text = p.getString("meeting_name")
                v.findViewById<AppCompatTextView>(R.id.tv_meeting_leave_time_title).text = "会议时间："
                v.findViewById<AppCompatTextView>(R.id.tv_meeting_leave_time).text = p.getString("leave_dates_text")
                v.findViewById<AppCompatTextView>(R.id.tv_meeting_leave_reason_title).text = "请假理由："
                v.findViewById<AppCompatTextView>(R.id.tv_meeting_leave_reason).text = p.getString("leave_reason")
                // Opens the detail screen for this record, passing meeting_id and id along with
                // the fixed values 1, 1.
                v.setOnClickListener {
                    MeetingLeaveDetailUI.goUI(
                        activity!!,
                        p.getString("meeting_id"),
                        p.getString("id"),
                        1, 1
                    )
                }
            })
        view!!.findViewById<RecyclerView>(R.id.ryr_approval).adapter = mBaseAdapter

        view!!.findViewById<TwinklingRefreshLayout>(R.id.refresh).setOnRefreshListener(object : RefreshListenerAdapter() {

            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                // A pull-down always starts again from the first page, and the success handler
                // then clears mList.
                page = 1
                getApprovalList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                // Advanced before the request; onError moves it back if the request fails.
                page++
                getApprovalList()
            }

        })
    }

    /**
     * 请假数据列表
     */
    private fun getApprovalList() {
        val map = HashMap<String, String>()
        map["service"] = "Teacher_Meeting.GetMeetingLeaveExamineList"
        // Turns the tab status into the server's allow code: "all" sends -1, and any other value
        // sends no allow key at all.
        when (mParamStatue) {
            "success" -> {
                map["allow"] = "1"
            }
            "waiting" -> {
                map["allow"] = "0"
            }
            "fail" -> {
                map["allow"] = "2"
            }
            "all" -> {
                map["allow"] = "-1"
            }
        }
        map["page"] = page.toString()
        map["pageSize"] = pageSize.toString()
        NetUtils.post(activity!!, BaseApplication.Teacher_App_Url, map,
            object : NetUtils.NetCallBackListener<Any> {
                override fun onSuccess(mResult: String) {
                    // The reply can come back after the view is destroyed. Without this return,
                    // the view!! lookups below would throw.
                    if (view == null) return
                    val jsonObject = JSONObject(mResult).getJSONObject("info")
                    val jsonArray = jsonObject.getJSONArray("items")
                    // The page echoed by the server replaces the local counter, so later load-more
                    // calls continue from it.
                    page = jsonObject.getInt("page")
                    //当前页
                    if (page < jsonObject.getInt("page_count")) {
                        view!!.findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(true)
                    } else {
                        view!!.findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)
                    }
                    // Page 1 replaces the list and later pages append to it.
                    if (page == 1) {
                        mList.clear()
                    }
                    val length = jsonArray.length()
                    for (i in 0 until length) {
                        val jsonObject1 = jsonArray.getJSONObject(i)
                        mList.add(jsonObject1)
                    }
                    val recyclerView = view!!.findViewById<RecyclerView>(R.id.ryr_approval)
                    recyclerView.adapter!!.notifyDataSetChanged()
                    // The empty view is based on the whole accumulated list, not on the size of
                    // this page.
                    if (mList.size == 0) {
                        view!!.findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.VISIBLE
                    } else {
                        view!!.findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.GONE
                    }
                }

                override fun onError(mErrorStr: String) {
                    // Undoes the increment from onLoadMore. For example, a failed load of page 3
                    // sets page back to 2, so the next pull-up asks for page 3 again. A failed
                    // refresh stays at 1.
                    if (page > 1) page--
                    Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
                }

                override fun onFinish() {
                    // Both animations are stopped here, and the safe calls let this run without
                    // error after the view is gone.
                    view?.findViewById<TwinklingRefreshLayout>(R.id.refresh)?.finishRefreshing()
                    view?.findViewById<TwinklingRefreshLayout>(R.id.refresh)?.finishLoadmore()
                }
            })
    }

    /**
     * Restarts the pull-down refresh from outside the fragment using the current mParamStatue. It
     * needs a created view, or view!! throws.
     */
    fun setArgType() {
        view!!.findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
    }
}
