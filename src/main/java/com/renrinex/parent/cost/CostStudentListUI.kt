/*
 * Shows the students of one class for one cost item, with each student's payment status, and lets
 * the user urge the parents of unpaid students. goUI puts the ClassId and CostId extras into the
 * launching intent, and both requests here read them back from it. onCreate sets up the list and
 * starts a refresh, whose listener calls getCostStudentList. That call replaces the contents of
 * the inherited mList and redraws the adapter. An urge goes through a confirm dialog and then a
 * post to the same teacher URL, and both requests end by stopping the refresh layout's refresh and
 * load-more states.
 */
package com.renrinex.parent.cost

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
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
import com.renrinex.parent.utils.DialogUtil
import com.renrinex.parent.view.divider.SpacesItemDecoration

import org.json.JSONObject
import org.xutils.x

/**
 * mList, mBaseAdapter and itemDecoration are not declared here, so they come from BaseListUI; this
 * class fills them and binds them to the shared layout.
 */
class CostStudentListUI : BaseListUI() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
        // Runs after showUI has installed the refresh listener, so the refresh started here
        // reaches getCostStudentList and performs the first load.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
    }

    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "学生缴费"
        // Removing the current decoration before adding the new one leaves exactly one divider
        // decoration on the list.
        findViewById<RecyclerView>(R.id.ryr_base).removeItemDecoration(itemDecoration)
        itemDecoration = SpacesItemDecoration(0, 2, ContextCompat.getColor(
            this@CostStudentListUI,
            R.color.line_divider
        ))
        findViewById<RecyclerView>(R.id.ryr_base).addItemDecoration(itemDecoration)
        mBaseAdapter = BaseAdapter(R.layout.item_cost_student, mList, { view, item, position ->
            view.findViewById<TextView>(R.id.tv_cost_student_name).text = item.getString("name")
            view.findViewById<TextView>(R.id.tv_cost_status).text = item.getString("pay_status_text")
            // Status 0 and status 2 are drawn in red, and status 1 in blue.
            when (item.getInt("pay_status")) {
                0 -> view.findViewById<TextView>(R.id.tv_cost_status).setTextColor(ContextCompat.getColor(this, R.color.front_red))
                1 -> view.findViewById<TextView>(R.id.tv_cost_status).setTextColor(ContextCompat.getColor(this, R.color.front_blue))
                2 -> view.findViewById<TextView>(R.id.tv_cost_status).setTextColor(ContextCompat.getColor(this, R.color.front_red))
            }
            view.findViewById<TextView>(R.id.tv_cost_price).text = "¥"+item.getString("total_money")
            // Only pay_status 1 hides the urge button. Its listener is also replaced with an empty
            // one, so a row view that is reused cannot urge for a student shown earlier.
            if (item.getInt("pay_status") == 1) {
                view.findViewById<TextView>(R.id.tv_cost_urge).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_cost_urge).setOnClickListener { }
            } else {
                view.findViewById<TextView>(R.id.tv_cost_urge).visibility = View.VISIBLE
                // Each visible button captures the student_number of its own row, and dialogUrge
                // sends that number.
                view.findViewById<TextView>(R.id.tv_cost_urge).setOnClickListener { dialogUrge(item.getString("student_number")) }
            }
            view.setOnClickListener {
                // Opens the detail screen with the cost id from this screen's intent, the row's
                // student_number and request code 1.
                CostStudentShowUI.goUI(this@CostStudentListUI, intent.getStringExtra("CostId"), item.getString("student_number"), 1)
            }
        })
        findViewById<RecyclerView>(R.id.ryr_base).adapter = mBaseAdapter
        // Load-more is switched off, and onLoadMore would only reload the whole list anyway,
        // because getCostStudentList sends no paging parameters.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                getCostStudentList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                getCostStudentList()
            }
        })
    }

    /**
     * 获取数据
     */
    private fun getCostStudentList() {
        val params = HashMap<String, String>()
        params["service"] = "Teacher_Cost.GetCostStudentList"
        // Both ids are read from the extras that goUI set.
        params["class_id"] = intent.getStringExtra("ClassId")
        params["cost_id"] = intent.getStringExtra("CostId")
        NetUtils.post(this@CostStudentListUI, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val mResultObj = JSONObject(mResult)
                val mListArray = mResultObj.getJSONObject("info").getJSONArray("items")
                // The list is cleared before the items are added, so a refresh replaces the rows
                // instead of appending to them. For example, if the list held 30 items and the
                // server now returns 28, the screen shows 28 rows.
                mList.clear()
                for (i in 0 until mListArray.length()) {
                    mList.add(mListArray.getJSONObject(i))
                }
                mBaseAdapter!!.notifyDataSetChanged()
                // When the server returns an empty items array, the no-data panel is shown in
                // place of rows.
                if (mList.size == 0) {
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.GONE
                }
            }

            override fun onError(mErrorStr: String) {
                // The toast uses the application context from x.app() rather than this activity.
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            // onFinish stops both indicators, whether the request ended in onSuccess or onError.
            override fun onFinish() {
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishRefreshing()
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishLoadmore()
            }

        })
    }

    /**
     * 催促
     */
    fun dialogUrge(studentNumber: String) {
        val viewDialog = LayoutInflater.from(this@CostStudentListUI).inflate(R.layout.dialog_warning, null)
        val mDialog = DialogUtil.getCenterDialog(this@CostStudentListUI, viewDialog)
        // Tapping outside the dialog closes it, and no request is sent.
        mDialog.setCanceledOnTouchOutside(true)
        mDialog.show()
        val tv_warning = viewDialog.findViewById<AppCompatTextView>(R.id.tv_warning_title)
        val tv_cancel = viewDialog.findViewById<AppCompatTextView>(R.id.tv_cancel)
        val tv_confirm = viewDialog.findViewById<AppCompatTextView>(R.id.tv_confirm)
        tv_warning.text = "催该学生家长缴费"
        tv_cancel.setOnClickListener { mDialog.dismiss() }
        tv_confirm.setOnClickListener {
            // The dialog is dismissed before the request is posted, so it cannot be confirmed a
            // second time while the post is running.
            mDialog.dismiss()
            urgeToSchool(studentNumber)
        }
    }

    /**
     * 催促缴费
     */
    private fun urgeToSchool(studentNumber: String) {
        val params = HashMap<String, String>()
        params["service"] = "Teacher_Cost.UrgeCost"
        params["cost_id"] = intent.getStringExtra("CostId")
        params["student_number"] = studentNumber
        NetUtils.post(this@CostStudentListUI, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val mResultObj = JSONObject(mResult)
                // Only the server's msg is shown. The list is not reloaded, so the row keeps its
                // old status until the next refresh.
                Toast.makeText(this@CostStudentListUI, mResultObj.getString("msg"), Toast.LENGTH_SHORT).show()
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishRefreshing()
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishLoadmore()
            }

        })
    }

    companion object {
        /**
         * The caller is started for a result with requestCode. classId and costId become the
         * ClassId and CostId extras that both requests read.
         */
        fun goUI(baseActivity: Activity, classId: String, costId: String, requestCode: Int) {
            val intent = Intent(baseActivity, CostStudentListUI::class.java)
            intent.putExtra("ClassId", classId)
            intent.putExtra("CostId", costId)
            baseActivity.startActivityForResult(intent, requestCode)
        }
    }

}
