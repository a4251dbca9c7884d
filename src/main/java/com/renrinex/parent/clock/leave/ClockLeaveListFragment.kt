/*
 * Shows a pull-to-refresh, paged list of leave requests filtered by a status string given at
 * creation. newInstance stores that status in the arguments, onCreate reads it back, and
 * onViewCreated builds the refresh layout, list and adapter before starting the first refresh.
 * Each refresh sets page to 1 and each load-more raises it before getClockLeaveList posts the
 * request. On success the rows are replaced or appended in mList, which the adapter reads
 * directly, and load-more and the empty view are switched from the server's page and page_count.
 */
package com.renrinex.parent.clock.leave

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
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
import kotlinx.android.synthetic.main.fragment_clock_leave_list.*
import kotlinx.android.synthetic.main.item_clock_leave_list.view.*
import org.json.JSONObject
import org.xutils.x
import java.util.ArrayList

class ClockLeaveListFragment : BaseFragment() {
    /**
     * Sent as the "allow" filter; if no argument was stored it stays null and Kotlin's toString
     * turns it into the text "null".
     */
    private var mParamStatue: String? = null
    /**
     * The adapter holds this same list, so it is only ever cleared and appended in place, never
     * reassigned.
     */
    private val mList: ArrayList<JSONObject> = ArrayList()
    private var mBaseAdapter: BaseAdapter<JSONObject>? = null
    private var itemDecoration: RecyclerView.ItemDecoration? = null
    /**
     * One-based page number; after a successful response it is overwritten with the page the
     * server reports.
     */
    private var page = 1
    private var pageSize = 20

    companion object {
        private const val ARG_STATUE = "statue"

        fun newInstance(state: String) =
            ClockLeaveListFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_STATUE, state)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mParamStatue = it.getString(ARG_STATUE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_clock_leave_list, container, false).also {
            x.view().inject(this, it)
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showUI()
        // startRefresh fires the onRefresh listener that showUI installs, so showUI has to run
        // first.
        refresh.startRefresh()
    }

    private fun showUI() {
        val headerView = SinaRefreshView(context)
        headerView.setArrowResource(R.mipmap.arrow)
        headerView.setTextColor(-0x8ba2a4)
        refresh.setHeaderView(headerView)
        val bottomView = LoadingView(context)
        refresh.setBottomView(bottomView)
        ryr.layoutManager = LinearLayoutManager(context)
        // Drops the decoration added by an earlier showUI call so that spacing is not added twice.
        ryr.removeItemDecoration(itemDecoration)
        itemDecoration = SpacesItemDecoration(
            0,
            0,
            ContextCompat.getColor(context, R.color.transparent)
        )
        ryr.addItemDecoration(itemDecoration)
        mBaseAdapter = BaseAdapter(R.layout.item_clock_leave_list, mList) { item, data, position ->
            //用户名
            item.tv_clock_leave_username.text = data.getString("user_name")
            //图片
            val imgs = data.getString("image")
            // The image view appears only when the "image" string is non-empty; getString throws
            // if the key is missing.
            item.img_clock_leave_image.visibility = if (imgs.isNotEmpty()) View.VISIBLE else View.GONE
            //请假类型
            item.tv_clock_leave_type.text = data.getString("leave_type_text")
            //请假时间
            item.tv_clock_leave_time.text = data.getString("leave_dates_text")
            //请假原因
            item.tv_clock_leave_reason.text = data.getString("leave_reason")
            //谁批准
            item.tv_clock_leave_approval.text = data.getString("examine_user_name")
            //状态
            item.lin_clock_leave_refuse.visibility = View.GONE
            // "allow" 0, 1 and 2 map to pending (orange), approved (green) and refused (red). The
            // refusal row is hidden just above because row views are reused, and only the refused
            // case shows it again with the "reason" text.
            when(data.getInt("allow")){
                0-> {
                    item.tv_clock_leave_state.text = "等待审核"
                    item.tv_clock_leave_state.setTextColor(ContextCompat.getColor(item.context, R.color.front_orange))
                }
                1-> {
                    item.tv_clock_leave_state.text = "已通过"
                    item.tv_clock_leave_state.setTextColor(ContextCompat.getColor(item.context, R.color.front_green))
                }
                2-> {
                    item.tv_clock_leave_state.text = "已拒绝"
                    item.tv_clock_leave_state.setTextColor(ContextCompat.getColor(item.context, R.color.front_red))
                    //拒绝原因
                    item.lin_clock_leave_refuse.visibility = View.VISIBLE
                    item.tv_clock_leave_refuse.text = data.getString("reason")
                }
            }
            //详情
            item.setOnClickListener {
                // Opens the detail screen for this row's "id".
                ClockLeaveDetailUI.goUI(
                    activity,
                    data.getString("id"),
                    0,
                    1
                )
            }
        }
        ryr.adapter = mBaseAdapter
        refresh.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                // Going back to page 1 makes onSuccess clear the list instead of appending to it.
                page = 1
                getClockLeaveList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                // The page is raised before the request; onError lowers it again so a failed
                // load-more asks for the same page next time.
                page++
                getClockLeaveList()
            }
        })
    }

    fun getClockLeaveList() {
        val params = hashMapOf(
            "service" to "Teacher_Attend.GetLeaveList",
            "identity" to "0",
            "allow" to mParamStatue.toString(),
            "page" to page.toString(),
            "pageSize" to pageSize.toString()
        )
        NetUtils.post(activity, mServiceUrl = BaseApplication.Teacher_App_Url,
            mMapParams = params, mNetCallBackListener = object :
                NetUtils.NetCallBackListener<Any> {
                override fun onFinish() {
                    // The response can arrive after the view is destroyed, when the synthetic
                    // refresh view is gone, so nothing is touched then.
                    if (this@ClockLeaveListFragment.view == null) return
                    refresh.finishRefreshing()
                    refresh.finishLoadmore()
                }

                override fun onSuccess(mResult: String) {
                    if (this@ClockLeaveListFragment.view == null) return
                    val info = JSONObject(mResult).getJSONObject("info")
                    val items = info.getJSONArray("items")
                    // Load-more stays on only while more pages exist; for example page 2 of
                    // page_count 2 turns it off, while page 1 of 3 keeps it on.
                    page = info.getInt("page")
                    if (page < info.getInt("page_count")) {
                        refresh.setEnableLoadmore(true)
                    } else {
                        refresh.setEnableLoadmore(false)
                    }
                    // Page 1 replaces the list and later pages are appended after the existing
                    // rows.
                    if (page == 1) {
                        mList.clear()
                    }
                    (0 until items.length()).forEach {
                        val globalSchool = items.getJSONObject(it)
                        mList.add(globalSchool)
                    }
                    // This is set in showUI, which always runs before any request is sent.
                    mBaseAdapter!!.notifyDataSetChanged()
                    // The empty view depends on the whole list, so an empty later page still
                    // leaves earlier rows visible.
                    if (mList.size == 0) {
                        lin_no_data.visibility = View.VISIBLE
                    } else {
                        lin_no_data.visibility = View.GONE
                    }
                }

                override fun onError(mErrorStr: String) {
                    // Only a load-more is rolled back, so a failed refresh stays on page 1; the
                    // toast uses the application context, so it still works after the view is
                    // gone.
                    if (page > 1) page--
                    Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
                }
            })
    }
}
