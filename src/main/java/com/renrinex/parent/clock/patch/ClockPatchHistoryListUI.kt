/*
 * Shows the user's past attendance patch requests as a paged list that is fetched from the teacher
 * server. onCreate builds the list and attaches the refresh listener in showUI, then starts a
 * refresh, which resets page to 1 and calls getPatchList. Each response sets page from the server,
 * turns load-more on or off, and either replaces or extends mList before the adapter is redrawn.
 * The page counter and mList are shared by the refresh listener and the network callback.
 */
package com.renrinex.parent.clock.patch

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.list.BaseListUI
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.view.divider.SpacesItemDecoration

import kotlinx.android.synthetic.main.item_clock_patch_history.view.*
import org.json.JSONObject
import org.xutils.x

/**
 * description：历史补卡记录列表
 */
class ClockPatchHistoryListUI : BaseListUI() {

    /**
     * Current 1-based page. It is sent with each request and then overwritten by the page number
     * in the reply.
     */
    private var page=1
    private var pageSize=10

    companion object {
        /**
         * Opened for a result, so the caller gets control back in onActivityResult with
         * requestCode.
         */
        fun goUI(baseActivity: Activity,requestCode:Int){
            baseActivity.startActivityForResult(Intent(baseActivity,ClockPatchHistoryListUI::class.java),requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
        // Must come after showUI, so that the listener is already attached when the refresh starts
        // and the first page is fetched.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
    }

    private fun showUI(){
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text="历史补卡记录"
        // Takes off the decoration held in itemDecoration before adding the new one, so divider
        // decorations do not stack.
        findViewById<RecyclerView>(R.id.ryr_base).removeItemDecoration(itemDecoration)
        itemDecoration=SpacesItemDecoration(0,1,ContextCompat.getColor(this,R.color.line_divider))
        findViewById<RecyclerView>(R.id.ryr_base).addItemDecoration(itemDecoration)

        mBaseAdapter=BaseAdapter(R.layout.item_clock_patch_history,mList){ holder,item,position ->
            holder.tv_clock_patch_history_date.text=item.getString("repair_date")
            // Only statuses 2, 1 and -1 set a label and colour. Any other value leaves the state
            // view as it was.
            when(item.getInt("repair_status")){
                2->{
                    holder.tv_clock_patch_history_state.text="已通过"
                    holder.tv_clock_patch_history_state.setTextColor(ContextCompat.getColor(holder.context,R.color.front_green))
                }
                1->{
                    holder.tv_clock_patch_history_state.text="审批中"
                    holder.tv_clock_patch_history_state.setTextColor(ContextCompat.getColor(holder.context,R.color.front_orange))
                }
                -1->{
                    holder.tv_clock_patch_history_state.text="未通过"
                    holder.tv_clock_patch_history_state.setTextColor(ContextCompat.getColor(holder.context,R.color.front_red))
                }
            }
            holder.tv_clock_patch_history_time.text=item.getString("repair_time_text")
            holder.tv_clock_patch_history_create.text=item.getString("create_time_text")

            holder.setOnClickListener {
                // Opens the detail screen for this record's duty_id.
                ClockPatchDetailUI.goUI(this,item.getString("duty_id"),0,1)
            }
        }
        findViewById<RecyclerView>(R.id.ryr_base).adapter=mBaseAdapter

        // Load-more stays off until a reply shows that more pages exist.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)

        findViewById<TwinklingRefreshLayout>(R.id.refresh).setOnRefreshListener (object:RefreshListenerAdapter(){
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                page=1
                getPatchList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                // The page is raised before the request. onError lowers it again if the request
                // fails.
                page += 1
                getPatchList()
            }
        })
    }

    private fun getPatchList(){
        val mHashMap= HashMap<String,String>()
        mHashMap["service"]="Teacher_Attend.GetMyHistoryRepairs"
        mHashMap["state"]="-2"
        mHashMap["page"]=page.toString()
        mHashMap["page_size"]=pageSize.toString()

        NetUtils.post(this,BaseApplication.Teacher_App_Url,mHashMap,object :NetUtils.NetCallBackListener<Any>{
            override fun onSuccess(mResult: String) {
                val mJSONObject=JSONObject(mResult).getJSONObject("info")
                val mJSONArray=mJSONObject.getJSONArray("items")

                // Takes the server's page number. For example, page 1 of page_count 3 enables
                // load-more, and page 3 of 3 disables it.
                page=mJSONObject.getInt("page")
                if (page< mJSONObject.getInt("page_count")){
                    findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(true)
                }else{
                    findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)
                }

                // The first page replaces the list, so a refresh does not add its rows after the
                // old ones.
                if (page==1){
                    mList.clear()
                }

                for (i in 0 until  mJSONArray.length()){
                    mList.add( mJSONArray.getJSONObject(i))
                }

                mBaseAdapter!!.notifyDataSetChanged()

                // The empty view is driven by the whole list, not by this page alone.
                if ( mList.size==0){
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility= View.VISIBLE
                }else{
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility= View.GONE
                }
            }

            override fun onError(mErrorStr: String) {
                // Undoes the load-more increment so the next load asks for the same page again.
                // Page 1 is never lowered.
                if (page > 1) {
                    page -= 1
                }
                Toast.makeText(x.app(),mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                // Both indicators are stopped, because either a refresh or a load-more may have
                // started this request.
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishRefreshing()
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishLoadmore()
            }
        })
    }
}
