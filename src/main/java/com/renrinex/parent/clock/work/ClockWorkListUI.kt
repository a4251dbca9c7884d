/*
 * Shows attendance records page by page, one row per date, and each row lists its punch entries
 * with a colored state label that can open a detail screen. Pull-to-refresh clears endTime and
 * loads the first page. Load-more sends the endTime returned by the previous response. getWorkList
 * posts the request, fills the inherited mList and shows or hides the empty view. showUI must run
 * before any load, because it creates mBaseAdapter and registers the refresh listener.
 */
package com.renrinex.parent.clock.work

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.clock.beout.ClockOutDetailUI
import com.renrinex.parent.clock.leave.ClockLeaveDetailUI
import com.renrinex.parent.clock.patch.ClockPatchDetailUI
import com.renrinex.parent.clock.patch.ClockPunchDetailUI
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.list.BaseListUI
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.view.divider.SpacesItemDecoration
import android.graphics.drawable.GradientDrawable
import org.json.JSONObject
import org.xutils.x
import java.util.HashMap

class ClockWorkListUI: BaseListUI() {

    companion object {
        /**
         * Launches the screen with no extras, so it needs no arguments.
         */
        fun goUI(baseActivity: Activity){
            baseActivity.startActivity(Intent(baseActivity, ClockWorkListUI::class.java))
        }
    }

    var startTime = ""
    /**
     * Paging cursor. Empty means the first page. After each successful load it holds the server's
     * end_time, which the next load-more sends back.
     */
    var endTime = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
        // startRefresh fires the onRefresh listener from showUI, so the first load also clears
        // endTime and the list.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
    }

    private fun showUI(){
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "上下班记录"

        // The old decoration is removed before the new one is added, so decorations don't stack if
        // showUI runs again.
        findViewById<RecyclerView>(R.id.ryr_base).removeItemDecoration(itemDecoration)
        itemDecoration = SpacesItemDecoration(0, 0, ContextCompat.getColor(this, R.color.transparent))
        findViewById<RecyclerView>(R.id.ryr_base).addItemDecoration(itemDecoration)

        // The binder runs for each date row and builds that row's punch entries from its attends
        // array.
        mBaseAdapter = BaseAdapter<JSONObject>(R.layout.item_clock_work, mList) { itemView, item, _ ->
            itemView.findViewById<AppCompatTextView>(R.id.tv_clock_work_date).text = item.getString("date")

            // Rows are recycled, so the container is emptied first. Otherwise entries from a
            // previously bound date would pile up.
            itemView.findViewById<LinearLayoutCompat>(R.id.lin_clock_work_log).removeAllViews()

            val attends = item.getJSONArray("attends")
            for (i in 0 until attends.length()){
                val attendsItem = attends.getJSONObject(i)

                // attachToRoot is false: the parent only supplies layout params, and the view is
                // added explicitly at the end of the loop.
                val view: View = LayoutInflater.from(itemView.context).inflate(R.layout.item_clock_work_log, itemView.findViewById<LinearLayoutCompat>(R.id.lin_expense_log), false)

                val tv_clock_work_log_type = view.findViewById<AppCompatTextView>(R.id.tv_clock_work_log_type)
                val tv_clock_work_log_time = view.findViewById<AppCompatTextView>(R.id.tv_clock_work_log_time)
                val tv_clock_work_log_state = view.findViewById<AppCompatTextView>(R.id.tv_clock_work_log_state)

                tv_clock_work_log_type.text = attendsItem.getString("duty_type_text")
                tv_clock_work_log_time.text = attendsItem.getString("punch_time")
                tv_clock_work_log_state.text = attendsItem.getString("state_text")

                // Each entry gets its own drawable, so setting one label's color doesn't change
                // the others.
                val bg =  GradientDrawable()
                bg.shape = GradientDrawable.RECTANGLE
                bg.cornerRadius = 30.0f

                // Background color of the state label depends on the attendance state code
                when(attendsItem.getInt("state")){
                    -2, -1, 1, 8, 12, 22 ->{
                        bg.setColor(ContextCompat.getColor(itemView.context, R.color.front_blue))
                    }
                    0, 7, 11, 21 ->{
                        bg.setColor(ContextCompat.getColor(itemView.context, R.color.front_red))
                    }
                    2, 3, 6, 10, 20 ->{
                        bg.setColor(ContextCompat.getColor(itemView.context, R.color.front_orange))
                    }
                }
                // A state outside the three lists, such as 5, matches no branch, so the label
                // keeps the rounded shape with no fill color set.
                tv_clock_work_log_state.background = bg

                view.setOnClickListener {
                    // An entry with id 0 ignores the click. A type other than the four handled
                    // strings also does nothing.
                    if (attendsItem.getInt("id") == 0){
                        return@setOnClickListener
                    }
                    when(attendsItem.getString("type")){
                        "leave" -> {
                            // Each detail screen receives the id as a string, followed by the same
                            // two ints, 0 and 1.
                            ClockLeaveDetailUI.goUI(this@ClockWorkListUI, attendsItem.getString("id"), 0, 1)
                        }
                        "out" -> {
                            ClockOutDetailUI.goUI(this@ClockWorkListUI, attendsItem.getString("id"), 0, 1)
                        }
                        "repair" -> {
                            ClockPatchDetailUI.goUI(this@ClockWorkListUI, attendsItem.getString("id"), 0, 1)
                        }
                        "duty" -> {
                            ClockPunchDetailUI.goUI(this@ClockWorkListUI, attendsItem.getString("id"), 0, 1)
                        }
                    }
                }

                itemView.findViewById<LinearLayoutCompat>(R.id.lin_clock_work_log).addView(view)
            }
        }

        findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableRefresh(true)
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(true)
        findViewById<RecyclerView>(R.id.ryr_base).adapter = mBaseAdapter
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setOnRefreshListener(object : RefreshListenerAdapter(){
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                // Clearing endTime makes the request fetch the first page and makes onSuccess
                // clear mList before adding items.
                endTime = ""
                getWorkList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                // endTime is left as is, so the request continues from the cursor of the last
                // page.
                getWorkList()
            }
        })
    }

    private fun getWorkList(){
        var params = HashMap<String, String>()
        params["service"] = "Teacher_Attend.GetAttendList"
        params["end_time"] = endTime
        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val info = JSONObject(mResult).getJSONObject("info")
                // This check must come before endTime is overwritten below. Otherwise a refresh
                // would never clear the old items.
                if (endTime.isEmpty()){
                    mList.clear()
                }
                endTime = info.getString("end_time")
                val items = info.getJSONArray("items")
                for (i in 0 until items.length()){
                    mList.add(items.getJSONObject(i))
                }
                // mBaseAdapter is only assigned in showUI, so this throws if a load finishes
                // before showUI has run.
                mBaseAdapter!!.notifyDataSetChanged()

                // The empty view depends on the whole list, so a load-more that returns no items
                // keeps it hidden when earlier pages exist.
                if (mList.size == 0){
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.VISIBLE
                }else{
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.GONE
                }
            }

            override fun onError(mErrorStr: String) {
                // On error, mList and endTime stay unchanged, so retrying sends the same request.
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                // Both indicators are stopped because this callback can't tell whether a refresh
                // or a load-more started the request.
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishRefreshing()
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishLoadmore()
            }
        })
    }
}
