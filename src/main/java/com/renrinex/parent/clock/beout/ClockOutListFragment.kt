/*
 * Shows a paged, pull-to-refresh list of records, each with a user, time, reason, approver and
 * numeric approval state, filtered by a state string supplied through the fragment arguments.
 * newInstance stores that string, and onCreate reads it back. onViewCreated builds the list and
 * refresh layout in showUI, then starts a refresh. The refresh and load-more callbacks set the
 * page and call getClockOutList, which posts the request and then replaces or extends mList, the
 * list the adapter reads from. The same call switches load-more on or off and shows or hides the
 * empty view.
 */
package com.renrinex.parent.clock.beout

import android.app.Activity
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

class ClockOutListFragment : BaseFragment() {

    /**
     * Sent as the "allow" request parameter through toString(), so a missing argument is sent as
     * the text "null".
     */
    private var mParamState: String? = null
    private var mBaseAdapter: BaseAdapter<JSONObject>? = null
    /**
     * This list is the adapter's backing list and is changed in place, so it must not be
     * reassigned or the adapter would keep showing the old list.
     */
    private val mList = ArrayList<JSONObject>()
    /**
     * One-based page counter. Refresh resets it to 1 and load-more increments it before the
     * request. A successful response overwrites it with the server's page, and an error rolls it
     * back.
     */
    private var page = 1
    private var pageSize = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mParamState = it.getString(ARG_STATE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_clock_out_list, container, false)
        x.view().inject(this, view)
        return view
    }


    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showUI()
        // This must follow showUI, because starting the refresh fires the onRefresh listener
        // registered there, which loads page 1.
        this.view!!.findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
    }

    /**
     * The decoration is kept in a field so a later showUI call removes the one added before,
     * instead of stacking spacing decorations.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = null
    private fun showUI() {
        val headerView = SinaRefreshView(context)
        headerView.setArrowResource(R.mipmap.arrow)
        // ARGB 0xFF745D5C
        headerView.setTextColor(-0x8ba2a4)
        view!!.findViewById<TwinklingRefreshLayout>(R.id.refresh).setHeaderView(headerView)
        val loadingView = LoadingView(context)
        view!!.findViewById<TwinklingRefreshLayout>(R.id.refresh).setBottomView(loadingView)
        val layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.ryr).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.ryr).removeItemDecoration(itemDecoration)
        itemDecoration = SpacesItemDecoration(0, 0, ContextCompat.getColor(context, R.color.transparent))
        view!!.findViewById<RecyclerView>(R.id.ryr).addItemDecoration(itemDecoration)
        // Binds one row. JSONObject getString and getInt throw if a key is absent, so every item
        // must carry all the keys read here.
        mBaseAdapter = BaseAdapter<JSONObject>(R.layout.item_clock_out_list, mList) { view, item, pos ->
            view.findViewById<AppCompatTextView>(R.id.tv_clock_out_username).text = item.getString("user_name")
            val image = item.getString("image")
            // Only the icon's visibility depends on the image value; no image content is loaded
            // here.
            if (image.isNotEmpty()) {
                view.findViewById<AppCompatImageView>(R.id.img_clock_out_image).visibility = View.VISIBLE
            } else {
                view.findViewById<AppCompatImageView>(R.id.img_clock_out_image).visibility = View.GONE
            }
            view.findViewById<AppCompatTextView>(R.id.tv_clock_out_time).text = item.getString("out_dates_text")
            view.findViewById<AppCompatTextView>(R.id.tv_clock_out_reason).text = item.getString("out_reason")
            view.findViewById<AppCompatTextView>(R.id.tv_clock_out_approval).text = item.getString("examine_user_name")
            // The refuse row is reset on every bind because row views are reused, and only state 2
            // shows it again. An allow value other than 0, 1 or 2 leaves the state text from the
            // previous binding.
            view.findViewById<LinearLayout>(R.id.lin_clock_out_refuse).visibility = View.GONE
            when (item.getInt("allow")) {
                0 -> {
                    view.findViewById<AppCompatTextView>(R.id.tv_clock_out_state).text = "等待审核"
                    view.findViewById<AppCompatTextView>(R.id.tv_clock_out_state).setTextColor(ContextCompat.getColor(view.context, R.color.front_orange))
                }
                1 -> {
                    view.findViewById<AppCompatTextView>(R.id.tv_clock_out_state).text = "已通过"
                    view.findViewById<AppCompatTextView>(R.id.tv_clock_out_state).setTextColor(ContextCompat.getColor(view.context, R.color.front_green))
                }
                2 -> {
                    view.findViewById<AppCompatTextView>(R.id.tv_clock_out_state).text = "已拒绝"
                    view.findViewById<AppCompatTextView>(R.id.tv_clock_out_state).setTextColor(ContextCompat.getColor(view.context, R.color.front_red))
                    view.findViewById<LinearLayout>(R.id.lin_clock_out_refuse).visibility = View.VISIBLE
                    view.findViewById<AppCompatTextView>(R.id.tv_clock_out_refuse).text = item.getString("reason")
                }
            }
            view.setOnClickListener {
                ClockOutDetailUI.goUI(activity as Activity, item.getString("id"), 0, 1)
            }
        }


        view!!.findViewById<RecyclerView>(R.id.ryr).adapter = mBaseAdapter
        view!!.findViewById<TwinklingRefreshLayout>(R.id.refresh).setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                // A refresh always restarts from the first page, so the success handler clears the
                // list.
                page = 1
                getClockOutList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                // The page is advanced before the request is sent; onError undoes this if the
                // request fails.
                page++
                getClockOutList()
            }
        })
    }

    fun getClockOutList() {
        val params = HashMap<String, String>()
        params["service"] = "Teacher_Attend.GetOutList"
        params["identity"] = "0"
        params["allow"] = mParamState.toString()
        params["page"] = page.toString()
        params["pageSize"] = pageSize.toString()
        NetUtils.post(activity as Activity, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                // The response can arrive after the fragment's view is destroyed, and every step
                // below needs the view.
                if (view == null) return
                val json = JSONObject(mResult)
                val info = json.getJSONObject("info")
                val jsonArray = info.getJSONArray("items")
                // The server's page number replaces the local one. For example, page 2 with
                // page_count 3 keeps load-more on, while page 3 with page_count 3 turns it off.
                page = info.getInt("page")
                if (page < info.getInt("page_count")) {
                    view!!.findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(true)
                } else {
                    view!!.findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)
                }
                // Only page 1 clears the list, so later pages are appended after the rows already
                // shown.
                if (page == 1) mList.clear()
                for (j in 0 until jsonArray.length()) {
                    mList.add(jsonArray.getJSONObject(j))
                }
                mBaseAdapter!!.notifyDataSetChanged()
                // The empty view depends on the whole accumulated list, not just on this response.
                if (mList.size == 0) {
                    view!!.findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.GONE
                }
            }

            override fun onError(mErrorStr: String) {
                // This keeps the page at 1 or above. For example, if loading page 3 fails, the
                // counter returns to 2 so the next load-more asks for page 3 again.
                if (page > 1) page--
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                // Both finishing calls are made because the callback does not record whether a
                // refresh or a load-more started the request.
                if (view == null) return
                view!!.findViewById<TwinklingRefreshLayout>(R.id.refresh).finishRefreshing()
                view!!.findViewById<TwinklingRefreshLayout>(R.id.refresh).finishLoadmore()
            }
        })

    }

    companion object {
        private val ARG_STATE = "state"

        /**
         * The state goes into the arguments bundle so onCreate can read it after the fragment is
         * created.
         */
        fun newInstance(state: String) =
                ClockOutListFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_STATE, state)
                    }
                }
    }
}
