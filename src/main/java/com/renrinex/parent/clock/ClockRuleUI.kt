/*
 * Shows the attendance rules: the rule text, the allowed address and radius, and a list of duty
 * punch times. onCreate first builds the views and an adapter over the empty mList, then posts the
 * request. The success callback fills the text views, refills mList from "duty_times" and notifies
 * the adapter. showUI must run first because the callback dereferences mBaseAdapter with !!.
 * Request errors appear as a toast.
 */
package com.renrinex.parent.clock

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.view.divider.SpacesItemDecoration

import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

/**
 * Describe: <打卡规则>
 */
@ContentView(R.layout.ui_clock_rule)
class ClockRuleUI : BaseActivity() {
    //  赋值数据
    private val mList = java.util.ArrayList<JSONObject>()
    /**
     * Created in showUI over mList, so the callback only has to refill mList and notify.
     */
    private var mBaseAdapter: BaseAdapter<JSONObject>? = null
    private var itemDecoration: RecyclerView.ItemDecoration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
        getClockRule()
    }

    private fun getClockRule() {
        val params = java.util.HashMap<String, String>()

        // The service name picks the call on BaseApplication.Teacher_App_Url. The response must
        // hold an "info" object with "rule", an "attend_config" object with "address" and "range",
        // and a "duty_times" array.
        params["service"] = "Teacher_Attend.GetAttendConfig"

        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val jsonObject = JSONObject(mResult)
                val info = jsonObject.getJSONObject("info")

                val tv_clock_rule_time = findViewById<TextView>(R.id.tv_clock_rule_time)
                tv_clock_rule_time.text = info.getString("rule")

                val attend_config = info.getJSONObject("attend_config")

                val tv_clock_rule_address = findViewById<TextView>(R.id.tv_clock_rule_address)
                tv_clock_rule_address.text = attend_config.getString("address")

                val tv_clock_rule_distance = findViewById<TextView>(R.id.tv_clock_rule_distance)
                // Appends the metre suffix to the range, so a range of "500" displays as "500米内".
                tv_clock_rule_distance.text = "${attend_config.getString("range")}米内"

                val duty_times = info.getJSONArray("duty_times")

                // Clears the list first, so a repeated response replaces the rows instead of
                // appending to them.
                mList.clear()
                for (i in 0 until duty_times.length()) {
                    mList.add(duty_times.getJSONObject(i))
                }
                mBaseAdapter!!.notifyDataSetChanged()
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {

            }
        })
    }

    @Event(value = [R.id.iv_bar_back], type = View.OnClickListener::class)
    private fun onClickBack(view: View) {
        onBackPressed()
    }

    private fun showUI() {
        val tv_bar_title = findViewById<AppCompatTextView>(R.id.tv_bar_title)
        tv_bar_title.text = "考勤规则"

        val refresh = findViewById<TwinklingRefreshLayout>(R.id.refresh)
        // Both pull directions are disabled, so the refresh layout only wraps the list.
        refresh.setEnableRefresh(false)
        refresh.setEnableLoadmore(false)

        val ryr_clock_rule_time = findViewById<RecyclerView>(R.id.ryr_clock_rule_time)
        ryr_clock_rule_time.layoutManager = LinearLayoutManager(this)

        // Zero spacing and a transparent colour, so the rows sit flush.
        itemDecoration = SpacesItemDecoration(0, 0, ContextCompat.getColor(this, R.color.transparent))
        findViewById<RecyclerView>(R.id.ryr_clock_rule_time).addItemDecoration(itemDecoration!!)

        mBaseAdapter = BaseAdapter(R.layout.item_clock_rule_time, mList) { view, item, position ->
            when (position % 2) {
                0 -> view.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_gray))
                1 -> view.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_white))
            }

            val tv_time_order = view.findViewById<TextView>(R.id.tv_clock_rule_time_order)
            // A "times" value of "2" displays as "第2次".
            tv_time_order.text = "第${item.getString("times")}次"

            // Only duty_type 1 (clock in) and 2 (clock out) set the label. Any other value leaves
            // the view unchanged, so a reused row keeps the previous item's label.
            when (item.getInt("duty_type")) {
                1 -> {
                    val tv_time_type = view.findViewById<TextView>(R.id.tv_clock_rule_time_type)
                    tv_time_type.text = "上班打卡"
                }
                2 -> {
                    val tv_time_type = view.findViewById<TextView>(R.id.tv_clock_rule_time_type)
                    tv_time_type.text = "下班打卡"
                }
            }

            val tv_time_content = view.findViewById<TextView>(R.id.tv_clock_rule_time_time)
            tv_time_content.text = item.getString("punch_time")
        }

        val ryr_list = findViewById<RecyclerView>(R.id.ryr_clock_rule_time)
        ryr_list.adapter = mBaseAdapter
    }

    companion object {
        /**
         * Starts this screen from the given activity with no extras.
         */
        fun goUI(baseActivity: Activity) {
            baseActivity.startActivity(Intent(baseActivity, ClockRuleUI::class.java))
        }
    }
}
