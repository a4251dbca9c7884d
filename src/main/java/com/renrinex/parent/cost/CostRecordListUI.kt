/*
 * Shows a pull-to-refresh list of the operation records for one fee and one student. The launcher
 * stores the fee id and the student number as intent extras. onCreate sets up the list and starts
 * a refresh, and the refresh listener calls getCostList. Its success callback replaces the
 * inherited mList with the server's items and shows or hides the empty-data panel. The rows are
 * display-only because no click handler is set on them.
 */
package com.renrinex.parent.cost

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.list.BaseListUI
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.view.divider.SpacesItemDecoration
import org.json.JSONObject
import org.xutils.x

/**
 * 缴费
 */
class CostRecordListUI : BaseListUI() {

    companion object {
        /**
         * costId and studentNumber are read back in getCostList and sent as the cost_id and
         * student_number request parameters.
         */
        fun goUI(baseActivity: Activity, costId: String, studentNumber: String, requestCode: Int) {
            val intent = Intent(baseActivity, CostRecordListUI::class.java)
            intent.putExtra("CostId", costId)
            intent.putExtra("StudentNumber", studentNumber)
            baseActivity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showUI()
        // This refresh is handled by the listener that showUI installs, so showUI must come first.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
    }

    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "操作记录"
        // Removes the divider left in the inherited itemDecoration before setting a new one, so
        // the RecyclerView keeps only one.
        findViewById<RecyclerView>(R.id.ryr_base).removeItemDecoration(itemDecoration)
        itemDecoration =
                SpacesItemDecoration(0, 2, ContextCompat.getColor(this, R.color.line_divider))
        findViewById<RecyclerView>(R.id.ryr_base).addItemDecoration(itemDecoration)
        // Each record row shows user_name, desc and time_text, and getString throws a
        // JSONException if a field is missing.
        mBaseAdapter = BaseAdapter(R.layout.item_cost_record, mList, { view: View, list: JSONObject, _: Int ->
            view.findViewById<TextView>(R.id.tv_cost_record_role).text = list.getString("user_name")
            view.findViewById<TextView>(R.id.tv_cost_record_content).text = list.getString("desc")
            view.findViewById<TextView>(R.id.tv_cost_record_time).text = list.getString("time_text")
        })
        findViewById<RecyclerView>(R.id.ryr_base).adapter = mBaseAdapter

        findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)

                getCostList()
            }

            // Load-more is switched off above. Any load-more still triggers a full reload, not a
            // next page.
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)

                getCostList()
            }
        })
    }

    private fun getCostList() {
        val params = HashMap<String, String>()
        // Uses the same endpoint as the fee list but a different service name, and it is keyed by
        // both fee and student rather than by class.
        params["service"] = "Teacher_Cost.GetCostRecords"
        params["cost_id"] = intent.getStringExtra("CostId")
        params["student_number"] = intent.getStringExtra("StudentNumber")

        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val jObject = JSONObject(mResult)
                // Reads info.items from the response and clears mList before the copy, so stale
                // records never remain after a reload.
                val jArray = jObject.getJSONObject("info").getJSONArray("items")
                mList.clear()
                for (i in 0 until jArray.length()) {
                    mList.add(jArray.getJSONObject(i))
                }
                mBaseAdapter!!.notifyDataSetChanged()

                // Zero records makes the lin_no_data panel visible. Any records hide it again.
                if (mList.size == 0) {
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.GONE
                }
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            // Stops both pull animations after NetUtils signals the end of the request.
            override fun onFinish() {
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishRefreshing()
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishLoadmore()
            }
        })
    }
}
