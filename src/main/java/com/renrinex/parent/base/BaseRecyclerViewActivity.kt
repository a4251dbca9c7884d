/*
 * Drives a paged, pull-to-refresh list on top of BaseActivity, leaving the request, the adapter
 * and item clicks to a subclass. onInitView sets up the refresh layout and the RecyclerView, then
 * starts a refresh. The pull-down and load-more gestures both go through requestHttp, which sets
 * the page number and hands a MapParams to onHttpRequest. The subclass reports back through
 * onAddData or onFailData, which update the list, load-more and the empty view. mHttpComplete,
 * mIsRefresh and mPageNumber carry the state between a request and its result.
 */
package com.renrinex.parent.base

import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.footer.LoadingView
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView
import com.renrinex.parent.R
import com.renrinex.parent.utils.MapParams
import com.renrinex.parent.view.divider.SpacesItemDecoration
import kotlinx.android.synthetic.main.activity_base_recycler_view.*

/**
 * 其他重复的RecyclerView列表页面
 */
abstract class BaseRecyclerViewActivity<M> : BaseActivity() {

    //页码
    var mPageNumber = 0
    //Adapter
    private var mAdapter = onResultAdapter()

    //是否为下拉刷新
    var mIsRefresh = true
    //数据分页数量（默认为10）
    var mPageSize = 10
    //http请求是否结束
    var mHttpComplete = true

    // The layout must provide base_refreshLayout, base_recyclerView and lin_no_data, which the
    // synthetic import reaches by those ids.
    override fun onResultLayoutResId(): Int {
        return R.layout.activity_base_recycler_view
    }

    override fun onInitView() {
        super.onInitView()

        // 下拉刷新
        val headerView = SinaRefreshView(this)
        headerView.setArrowResource(R.mipmap.arrow)
        headerView.setTextColor(-0x8BA2A4)
        base_refreshLayout.setHeaderView(headerView)
        // 上拉加载更多
        val bottomView = LoadingView(this)
        base_refreshLayout.setBottomView(bottomView)
        // 数据列表
        base_recyclerView.layoutManager = LinearLayoutManager(this)
        base_recyclerView.addItemDecoration(
                SpacesItemDecoration(
                        0,
                        1,
                        ContextCompat.getColor(this, R.color.line_divider)
                )
        )
        base_recyclerView.itemAnimator = DefaultItemAnimator()
        base_recyclerView.adapter = mAdapter

        // Taps are passed on to the subclass's onItemClick with the adapter's position and item.
        mAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<M> {
            override fun onClick(position: Int, itemData: M) {
                onItemClick(position, itemData)
            }
        })

        // Both gestures share requestHttp, and the flag passed here decides whether the result
        // replaces the list or is appended to it.
        base_refreshLayout.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                requestHttp(true)
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
                requestHttp(false)
            }
        })

        // Starts the first load through the same refresh path a user pull would take, so page 1 is
        // requested with no separate initial call.
        base_refreshLayout.startRefresh()
    }

    //请求http
    protected fun requestHttp(isRefresh: Boolean) {
        //如果上一次请求成功，进行下一次请求
        if (mHttpComplete) {
            //把当前请求标识为未结束
            mHttpComplete = false
            //是否为刷新操作
            mIsRefresh = isRefresh
            //如果是刷新操作，把当前页码重置为第一页
            mPageNumber = if (isRefresh) {
                // A refresh always restarts at page 1, so the pages are 1-based.
                1
            } else {
                // Load-more asks for the next page, and onFailData steps back if that request
                // fails.
                mPageNumber + 1
            }
            //创建请求参数
            val mapParams = MapParams()
            //添加请求的页码参数
            mapParams.put("pageNumber", mPageNumber.toString())
            // The subclass must finish by calling onAddData or onFailData.
            onHttpRequest(mapParams)
        }
    }

    /**
     * 请求结果处理
     * @param pageTotal 数据抬头中all参数
     * @param data 返回的数据
     */
    protected fun onAddData(pageTotal: Int, data: List<M>) {
        // Only this method and onFailData clear the busy flag. Until one runs, requestHttp ignores
        // every refresh and load-more call.
        mHttpComplete = true

        //获取页码
        var totalPage = pageTotal

        // When pageTotal counts items, it becomes a page count by rounding up. For example, 23
        // items with mPageSize 10 gives 23 % 10 = 3 > 0, so 23 / 10 + 1 = 3 pages, while 20 items
        // gives exactly 2.
        if (isDataSize()) {
            if (pageTotal % mPageSize > 0) {
                totalPage = pageTotal / mPageSize + 1
            } else {
                totalPage = pageTotal / mPageSize
            }
        }

        //如果是刷新，则关闭下拉刷新
        if (mIsRefresh) {
            // The refresh spinner is closed and the list replaced, so stale rows from earlier
            // pages disappear.
            base_refreshLayout.finishRefreshing()
            mAdapter.setDataList(data)
        } else {
            base_refreshLayout.finishLoadmore()
            // Load-more appends to the adapter's list in place.
            mAdapter.dataList.addAll(data)
        }

        // A full notify covers both the replace and the append case.
        mAdapter.notifyDataSetChanged()

        //如果页码小于总页码则打开上拉加载
        if (mPageNumber < totalPage) {
            // Load-more stays on while pages remain. For example, page 2 of 3 enables it, and page
            // 3 of 3 disables it.
            base_refreshLayout.setEnableLoadmore(true)
        } else {
            base_refreshLayout.setEnableLoadmore(false)
        }

        // The whole list is checked, not just this page, so an empty load-more page after earlier
        // rows keeps the list shown.
        if (mAdapter.dataList.size == 0) {
            lin_no_data.visibility = View.VISIBLE
        } else {
            lin_no_data.visibility = View.GONE
        }
    }

    /**
     * 请求失败：提示错误，结束刷新和加载，下一次请求可以发出，加载更多失败时退回页码
     */
    protected fun onFailData(msg: String?) {
        // Reopens requestHttp so the user can retry at once.
        mHttpComplete = true
        // Undoes the step from requestHttp. For example, a failed load of page 3 leaves
        // mPageNumber at 2, so the next load-more asks for 3 again.
        if (!mIsRefresh) mPageNumber--
        base_refreshLayout.finishRefreshing()
        // Both indicators are closed because either one may be running.
        base_refreshLayout.finishLoadmore()
        // A null message still shows a toast, with empty text.
        Toast.makeText(this, msg ?: "", Toast.LENGTH_SHORT).show()
    }

    /**
     * pageTotal是否为数据总个数（为true时按mPageSize换算成总页数）
     */
    protected open fun isDataSize(): Boolean {
        // By default pageTotal is taken as the page count as it stands.
        return false
    }


    // 列表Adapter
    protected abstract fun onResultAdapter(): BaseRecyclerViewAdapter<M>

    // 请求http
    protected abstract fun onHttpRequest(mapParams: MapParams)

    /**
     * 点击Item回调
     * @param position 当前点击item
     * @param itemData item数据
     */
    protected abstract fun onItemClick(position: Int, itemData: M)


}
