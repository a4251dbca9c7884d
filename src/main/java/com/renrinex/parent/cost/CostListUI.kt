/*
 * Shows a pull-to-refresh list of the fees for one class, and opens the per-student screen for a
 * tapped fee. The launcher stores the class id as an intent extra. onCreate builds the list and
 * starts a refresh, and the refresh listener calls getCostList. getCostList posts the request,
 * replaces the inherited mList with the returned items, redraws the adapter and shows or hides the
 * empty-data panel. Load-more is switched off, so a pull-down refresh starts each reload.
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
class CostListUI : BaseListUI() {

    companion object {
        /**
         * Starts this screen for a result under requestCode. classId goes into the "ClassId"
         * extra, which both the row click and getCostList read back.
         */
        fun goUI(baseActivity: Activity, classId: String, requestCode: Int) {
            val intent = Intent(baseActivity, CostListUI::class.java)
            intent.putExtra("ClassId", classId)
            baseActivity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showUI()
        // showUI sets the listener that handles this refresh, so it has to run first for the
        // initial fetch to happen.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
    }

    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "缴费管理"
        // Clears the previous divider held in the inherited itemDecoration before adding a new
        // one, so repeated showUI calls do not stack dividers.
        findViewById<RecyclerView>(R.id.ryr_base).removeItemDecoration(itemDecoration)
        itemDecoration =
                SpacesItemDecoration(0, 2, ContextCompat.getColor(this, R.color.line_divider))
        findViewById<RecyclerView>(R.id.ryr_base).addItemDecoration(itemDecoration)
        // Each row binds the fee's name, description and dates_text fields, and
        // JSONObject.getString throws if any of them is absent.
        mBaseAdapter = BaseAdapter(R.layout.item_cost, mList, { view: View, list: JSONObject, _: Int ->
            view.findViewById<TextView>(R.id.tv_cost_title).text = list.getString("name")
            view.findViewById<TextView>(R.id.tv_cost_content).text = list.getString("description")
            view.findViewById<TextView>(R.id.tv_cost_time).text = list.getString("dates_text")

            view.setOnClickListener {
                // Passes on this screen's class id and the tapped fee's id, with request code 1.
                CostStudentListUI.goUI(this@CostListUI, intent.getStringExtra("ClassId"), list.getString("id"), 1)
            }
        })
        findViewById<RecyclerView>(R.id.ryr_base).adapter = mBaseAdapter

        findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)

                getCostList()
            }

            // Load-more is disabled above. If it fires anyway, it reloads the whole list instead
            // of fetching a next page.
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)

                getCostList()
            }
        })
    }

    private fun getCostList() {
        val params = HashMap<String, String>()
        params["service"] = "Teacher_Cost.GetCostList"
        params["class_id"] = intent.getStringExtra("ClassId")

        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val jObject = JSONObject(mResult)
                // Expects a body shaped as {"info":{"items":[...]}}. mList is cleared before the
                // copy, so each fetch replaces the rows rather than appending to them.
                val jArray = jObject.getJSONObject("info").getJSONArray("items")
                mList.clear()
                for (i in 0 until jArray.length()) {
                    mList.add(jArray.getJSONObject(i))
                }
                mBaseAdapter!!.notifyDataSetChanged()

                // An empty items array shows the lin_no_data panel in place of the list.
                if (mList.size == 0) {
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.GONE
                }
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            // Ends both the refresh and load-more animations once NetUtils reports that the
            // request is finished.
            override fun onFinish() {
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishRefreshing()
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishLoadmore()
            }
        })
    }
}
