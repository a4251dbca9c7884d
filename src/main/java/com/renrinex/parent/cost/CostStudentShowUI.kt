/*
 * Shows the fee items that one student has under one cost record and lets the user confirm payment
 * at school. onCreate builds the list, the refresh header and the adapter in showUI, then
 * getCostInfo posts the CostId and StudentNumber extras and refills mList. showMoney then works
 * out the five totals on the device. An optional item (fee_type 2) opens CostSelectListUI with
 * request code 1. Its result marks one child as checked in mList and recomputes the totals without
 * a new request. The bottom button runs checkData, then a confirm dialog, then toSchool, which
 * posts the chosen child ids and reloads the data.
 */
package com.renrinex.parent.cost

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.footer.LoadingView
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.utils.DialogUtil
import com.renrinex.parent.view.divider.SpacesItemDecoration

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

/**
 * 学生名下的缴费项目
 */
@ContentView(R.layout.ui_cost_student_show)
class CostStudentShowUI : BaseActivity() {
    /**
     * Holds the raw item objects from the response's "items" array. The adapter renders them as
     * they are, and checkData, showMoney and initData read and change these same objects, so a
     * local child selection lives only here until the next fetch replaces it.
     */
    val mList = ArrayList<JSONObject>()
    var itemDecoration: RecyclerView.ItemDecoration? = null
    var mBaseAdapter: BaseAdapter<JSONObject>? = null

    companion object {
        /**
         * Both extras are the only input to this screen; every request and the jump to the record
         * list read them back from the intent.
         */
        fun goUI(baseActivity: Activity, costId: String, studentNumber: String, requestCode: Int) {
            val intent = Intent(baseActivity, CostStudentShowUI::class.java)
            intent.putExtra("CostId", costId)
            intent.putExtra("StudentNumber", studentNumber)
            baseActivity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
        // showUI must run first, because the success callback of getCostInfo uses mBaseAdapter
        // with !! and would throw if the adapter were still null.
        getCostInfo()
    }

    /**
     * ==================================================================================================
     * 点击事件
     * ==================================================================================================
     */

    /**
     * 返回
     */
    @Event(value = [R.id.img_bar_back], type = View.OnClickListener::class)
    private fun onClickBack(view: View) {
        onBackPressed()
    }

    /**
     * 右上角跳转到操作记录
     */
    @Event(value = [R.id.tv_bar_right], type = View.OnClickListener::class)
    private fun onClickRight(view: View) {
        val costId = intent.getStringExtra("CostId")
        val studentNumber = intent.getStringExtra("StudentNumber")
        // Passes on the same two extras this screen was started with, using request code 1.
        CostRecordListUI.goUI(this@CostStudentShowUI, costId, studentNumber, 1)
    }

    /**
     * 确认到校缴费
     */
    @Event(value = [R.id.tv_bottom_price_school], type = View.OnClickListener::class)
    private fun onClickToSchool(view: View) {
        checkData()
    }

    /**
     * ==================================================================================================
     * 业务逻辑
     * ==================================================================================================
     */

    /**
     * 校验规则
     */
    @Throws(JSONException::class)
    private fun checkData() {
        // Collects {key: item id, value: checked child id} pairs, but only for unpaid optional
        // items; paid items and fee types 0 and 1 add nothing. Example: an unpaid optional item
        // "5" whose child "9" is checked gives [{"key":"5","value":"9"}].
        var items = JSONArray()
        for (k in mList.indices) {
            val obj = mList[k]
            if (obj.getInt("fee_type") == 2) {
                if (obj.getInt("fee_state") == 1) {
                    //已交费，循环全部
                    val children = obj.getJSONArray("children")
                    for (i in 0 until children.length()) {
                        val childItem = children.getJSONObject(i)
                        childItem.getInt("is_checked")
                    }
                } else {
                    //未缴费，有就行
                    var isFound = false
                    val children = obj.getJSONArray("children")
                    for (i in 0 until children.length()) {
                        val childItem = children.getJSONObject(i)
                        val isChecked = childItem.getInt("is_checked")
                        if (isChecked == 1) {
                            isFound = true
                            val jsonObject = JSONObject()
                            jsonObject.put("key", obj.getString("id"))
                            jsonObject.put("value", children.getJSONObject(i).getString("id"))
                            items.put(jsonObject)
                        }
                    }
                    if (!isFound) {
                        Toast.makeText(this@CostStudentShowUI, "还有未选择的可选项", Toast.LENGTH_SHORT).show()
                        return
                    }
                }
            }
        }
        // Reached only when every unpaid optional item has at least one checked child. With an
        // empty list it sends "[]".
        dialogToSchool(items.toString())
    }

    /**
     * 更新界面
     */
    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_right).text = "操作记录"
        //刷新控件
        val headerView = SinaRefreshView(this@CostStudentShowUI)
        headerView.setArrowResource(R.mipmap.arrow)
        headerView.setTextColor(-0x8ba2a4)
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setHeaderView(headerView)
        val loadingView = LoadingView(this@CostStudentShowUI)
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setBottomView(loadingView)

        //设置布局管理器
        findViewById<RecyclerView>(R.id.ryr_base).layoutManager = LinearLayoutManager(this@CostStudentShowUI)
        //添加分割线
        itemDecoration = SpacesItemDecoration(0, 2,
                ContextCompat.getColor(this@CostStudentShowUI, R.color.line_divider))
        findViewById<RecyclerView>(R.id.ryr_base).addItemDecoration(itemDecoration as RecyclerView.ItemDecoration)

        findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)

        // Binds one row. The price shows fee_money by default; for an optional item the first
        // checked child's name and money replace it, so an optional row with no checked child
        // still shows fee_money.
        mBaseAdapter = BaseAdapter(R.layout.item_cost_show, mList) { view, item, position ->
            view.findViewById<TextView>(R.id.tv_cost_title).text = item.getString("fees_title")
            view.findViewById<TextView>(R.id.tv_cost_price).text = "¥" + item.getString("fee_money")
            view.findViewById<TextView>(R.id.tv_cost_type).text = "类型：" + item.getString("f_type_text")
            view.findViewById<TextView>(R.id.tv_cost_status).text = item.getString("fee_state_text")
            // fee_state 0 gives red status text and 1 gives blue; any other value sets no colour
            // here.
            when (item.getInt("fee_state")) {
                0 -> view.findViewById<TextView>(R.id.tv_cost_status).setTextColor(ContextCompat.getColor(this@CostStudentShowUI, R.color.front_red))
                1 -> view.findViewById<TextView>(R.id.tv_cost_status).setTextColor(ContextCompat.getColor(this@CostStudentShowUI, R.color.front_blue))
            }
            // fee_type is compared as a string here but as an int in checkData and showMoney.
            // JSONObject.getString turns a numeric 2 into "2", so both checks agree.
            if (item.getString("fee_type") == "2") {
                //可选费用
                val children = item.getJSONArray("children")
                for (i in 0 until children.length()) {
                    val childItem = children.getJSONObject(i)
                    val isChecked = childItem.getInt("is_checked")
                    if (isChecked == 1) {
                        //选择的是谁展示谁
                        view.findViewById<TextView>(R.id.tv_cost_price).text = children.getJSONObject(i)
                                .getString("name") + "¥" + children.getJSONObject(i).getString("money")
                        break
                    }
                }
                view.findViewById<TextView>(R.id.tv_cost_show).visibility = View.VISIBLE
                // The row position is sent out and comes back as ClickPosition in
                // onActivityResult, where it picks the item in mList to update.
                view.findViewById<TextView>(R.id.tv_cost_show).setOnClickListener {
                    //跳转到选择页面
                    CostSelectListUI.goUI(this@CostStudentShowUI, position, item.getInt("fee_state"),
                            item.getString("fees_title"), item.getJSONArray("children"), 1)
                }
            } else {
                // Replaces any listener that a reused row may still carry from an optional item.
                view.findViewById<TextView>(R.id.tv_cost_show).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_cost_show).setOnClickListener { }
            }
        }
        with(findViewById<RecyclerView>(R.id.ryr_base)) {
            adapter = mBaseAdapter
        }
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)
        // Pull-to-refresh fetches the whole detail again. onLoadMore does the same, though
        // load-more is switched off above.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                getCostInfo()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                getCostInfo()
            }
        })
    }

    /**
     * 获取费用信息
     */
    private fun getCostInfo() {
        val map = HashMap<String, String>()
        map["service"] = "Teacher_Cost.GetCostStudentDetail"
        map["cost_id"] = intent.getStringExtra("CostId")
        map["student_number"] = intent.getStringExtra("StudentNumber")
        NetUtils.post(this@CostStudentShowUI, BaseApplication.Teacher_App_Url, map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                // Reads "title", "items" and "show_cost_btn" from the "info" object of the
                // response.
                val jsonObject = JSONObject(mResult).getJSONObject("info")
                findViewById<AppCompatTextView>(R.id.tv_bar_title).text = jsonObject.getString("title")
                val items = jsonObject.getJSONArray("items")
                // Clearing and refilling drops any selection made through CostSelectListUI; the
                // server's is_checked values take their place.
                mList.clear()
                for (index in 0 until items.length()) {
                    mList.add(items.getJSONObject(index))
                }
                mBaseAdapter!!.notifyDataSetChanged()
                // The empty-data view shows only when the response has no items.
                if (mList.size == 0) {
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.GONE
                }
                // The confirm-at-school button is visible only when show_cost_btn is 1.
                if (jsonObject.getInt("show_cost_btn") == 1) {
                    findViewById<TextView>(R.id.tv_bottom_price_school).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_bottom_price_school).visibility = View.GONE
                }
                showMoney()
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            // Ends both the refresh and the load-more indicators when the request finishes.
            override fun onFinish() {
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishRefreshing()
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishLoadmore()
            }
        })
    }

    /**
     * 展示金额
     * 总费用，减免费用，应缴费用，已缴费用，待缴费用在前端计算
     */
    private fun showMoney() {
        // Totals are summed as Double and only formatted to two decimals for display. Example: a
        // paid type 0 item of 100, an unpaid type 0 item of 50, a paid type 1 item of 20 and an
        // unpaid optional item with a checked child of 30 give total 180, discount 20, due 160,
        // paid 80 and unpaid 80.
        var totalPrice = 0.00       //总费用
        var discountPrice = 0.00    //减免费用
        var shouldPrice = 0.00      //应缴费用
        var hasPaidPrice = 0.00     //已缴费用
        var noPayPrice = 0.00       //待缴费用
        //循环
        for (k in mList.indices) {
            val obj = mList[k]
            // Type 0 is a plain charge, type 1 a reduction and type 2 an optional item with
            // children; any other type adds to no total.
            when (obj.getInt("fee_type")) {
                0 -> {
                    //总金额
                    totalPrice += obj.getDouble("fee_money")
                    //应缴费用
                    shouldPrice += obj.getDouble("fee_money")
                    //fee_state 是否已经缴费 (1 已缴费)
                    if (obj.getInt("fee_state") == 1) {
                        //已缴费用
                        hasPaidPrice += obj.getDouble("fee_money")
                    } else {
                        //待缴费用
                        noPayPrice += obj.getDouble("fee_money")
                    }
                }
                // A reduction always adds to the discount and never to the total. Only when its
                // fee_state is 1 does it lower the amount due and the amount paid; an unpaid
                // reduction changes neither of them nor the unpaid total.
                1 -> {
                    //减免费用
                    discountPrice += obj.getDouble("fee_money")
                    //fee_state 是否已经付款 (1 已付款)
                    if (obj.getInt("fee_state") == 1) {
                        shouldPrice -= obj.getDouble("fee_money")
                        hasPaidPrice -= obj.getDouble("fee_money")
                    }
                }
                // For optional items only checked children count, and the parent's own fee_money
                // is not used. An item with no checked child adds nothing.
                2 -> {
                    //fee_state 是否已经付款 (1 已付款)
                    if (obj.getInt("fee_state") == 1) {
                        //已付款，计入勾选的费用
                        val children = obj.getJSONArray("children")
                        for (i in 0 until children.length()) {
                            val childItem = children.getJSONObject(i)
                            val isChecked = childItem.getInt("is_checked")
                            if (isChecked == 1) {
                                totalPrice += children.getJSONObject(i)
                                        .getDouble("money")
                                shouldPrice += children.getJSONObject(i)
                                        .getDouble("money")
                                hasPaidPrice += children.getJSONObject(i)
                                        .getDouble("money")
                            }
                        }
                    } else {
                        //未付款，计入勾选的费用
                        val children = obj.getJSONArray("children")
                        for (i in 0 until children.length()) {
                            val childItem = children.getJSONObject(i)
                            val isChecked = childItem.getInt("is_checked")
                            if (isChecked == 1) {
                                totalPrice += children.getJSONObject(i)
                                        .getDouble("money")
                                shouldPrice += children.getJSONObject(i)
                                        .getDouble("money")
                                noPayPrice += children.getJSONObject(i)
                                        .getDouble("money")
                            }
                        }
                    }
                }
            }
        }
        // Writes the five totals to the header and footer views; the Log lines below repeat the
        // same values.
        findViewById<TextView>(R.id.tv_top_price_total).text = "总费用：¥" + String.format("%.2f", totalPrice)
        findViewById<TextView>(R.id.tv_top_price_discount).text = "减免：¥" + String.format("%.2f", discountPrice)
        findViewById<TextView>(R.id.tv_top_price).text = "应缴费：¥" + String.format("%.2f", shouldPrice)
        findViewById<TextView>(R.id.tv_bottom_price_ok).text = "已缴费：¥" + String.format("%.2f", hasPaidPrice)
        findViewById<TextView>(R.id.tv_bottom_price_no).text = "待缴费：¥" + String.format("%.2f", noPayPrice)
        Log.d("总费用", "总费用：¥" + String.format("%.2f", totalPrice))
        Log.d("减免", "减免：¥" + String.format("%.2f", discountPrice))
        Log.d("应缴费", "应缴费：¥" + String.format("%.2f", shouldPrice))
        Log.d("已缴费", "已缴费：¥" + String.format("%.2f", hasPaidPrice))
        Log.d("待缴费", "待缴费：¥" + String.format("%.2f", noPayPrice))
    }

    /**
     * 返回值
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on request code 1 with RESULT_OK. data is dereferenced with !!, so an OK
        // result that carries no intent would throw.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // ClickPosition defaults to 0 when the extra is missing.
            val clickPosition = data!!.getIntExtra("ClickPosition", 0)
            val selectId = data.getStringExtra("SelectId")
            // initData updates mList first, so that showMoney sees the new selection.
            initData(clickPosition, selectId)
            //展示金额
            showMoney()
        }
    }

    /**
     * 设置数据源
     */
    private fun initData(clickPosition: Int, selectId: String) {
        // Sets is_checked to 1 on the child whose id equals selectId and to 0 on all the others.
        // Example: children "a" and "b" with selectId "b" become a:0 and b:1; if no id matches,
        // none stays checked. clickPosition must be a valid index in mList.
        val children = mList[clickPosition].getJSONArray("children")
        for (i in 0 until children.length()) {
            if (mList[clickPosition].getJSONArray("children").getJSONObject(i).getString("id") == selectId) {
                mList[clickPosition].getJSONArray("children").getJSONObject(i).put("is_checked", 1)
            } else {
                mList[clickPosition].getJSONArray("children").getJSONObject(i).put("is_checked", 0)
            }
        }
        // Redraws the rows so the changed row shows the chosen child's name and money.
        findViewById<RecyclerView>(R.id.ryr_base).adapter!!.notifyDataSetChanged()
    }

    /**
     * 显示弹出框
     */
    private fun dialogToSchool(items: String) {
        // Reuses the dialog_warning layout as a yes/no prompt. Only the title is set here, and
        // tapping outside the dialog dismisses it.
        val view = LayoutInflater.from(this@CostStudentShowUI).inflate(R.layout.dialog_warning, null)
        val mDialog = DialogUtil.getCenterDialog(this@CostStudentShowUI, view)
        mDialog.setCanceledOnTouchOutside(true)
        mDialog.show()
        val tv_warning_title = view.findViewById<AppCompatTextView>(R.id.tv_warning_title)
        val tv_warning_upload = view.findViewById<AppCompatTextView>(R.id.tv_warning_upload)
        val tv_warning_cancel = view.findViewById<AppCompatTextView>(R.id.tv_warning_cancel)
        tv_warning_title.text = "确认已到校缴费"
        tv_warning_cancel.setOnClickListener {
            mDialog.dismiss()
        }
        // Closes the prompt before sending the request, so a second tap cannot reach the button.
        tv_warning_upload.setOnClickListener {
            mDialog.dismiss()
            toSchool(items)
        }
    }

    /**
     * 到校申请
     */
    private fun toSchool(items: String) {
        // Shows the inherited dialog while the request runs; onFinish dismisses it.
        dialog.show()
        val map = HashMap<String, String>()
        map["service"] = "Teacher_Cost.ToSchoolPayment"
        map["cost_id"] = intent.getStringExtra("CostId")
        map["student_number"] = intent.getStringExtra("StudentNumber")
        // items is the JSON array string built by checkData.
        map["items"] = items
        NetUtils.post(this@CostStudentShowUI, BaseApplication.Teacher_App_Url, map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val obj = JSONObject(mResult)
                Toast.makeText(this@CostStudentShowUI, obj.getString("msg"), Toast.LENGTH_SHORT).show()
                // After success, the screen reloads so that paid states, totals and the button's
                // visibility come from the server.
                getCostInfo()
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                dialog.dismiss()
            }
        })
    }
}
