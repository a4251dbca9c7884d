/*
 * Shows a paged list of recent spending records from the server, each row a dated, colour-labelled
 * card holding its own list of individual charges. onCreate calls showUI to set up the adapter and
 * refresh listeners, then starts a refresh that resets page to 1 and calls getExpenseList.
 * Load-more raises page first and calls the same method. The response sets page, decides whether
 * load-more stays on, and either replaces mList (page 1) or appends to it before notifying the
 * adapter. page is shared by the listeners and the network callbacks and is stepped back when a
 * load-more fails.
 */
package com.renrinex.parent.expense

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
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
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.list.BaseListUI
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.view.divider.SpacesItemDecoration

import org.json.JSONObject
import org.xutils.x

/**
 * 近期消费分析
 */
class ExpenseListUI : BaseListUI() {

    /**
     * Page sent with the next request; onSuccess overwrites it with the page number the server
     * reports.
     */
    var page:Int = 1
    var pageSize:Int = 10

    companion object {

        /**
         * 打开 近期消费分析界面
         */
        fun goUI(baseActivity: Activity,requestCode:Int){
            // Uses startActivityForResult, so the caller gets its onActivityResult callback under
            // requestCode.
            baseActivity.startActivityForResult(Intent(baseActivity,ExpenseListUI::class.java),requestCode)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
        // showUI must run first, because startRefresh fires onRefresh, which needs the listener
        // and adapter that showUI sets up.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
    }

    /**
     * 展示数据
     */
    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "近期消费分析"
        // The decoration from the base class is removed before its replacement is added, so the
        // two are not both applied.
        findViewById<RecyclerView>(R.id.ryr_base).removeItemDecoration(itemDecoration)
        itemDecoration = SpacesItemDecoration(0,0,ContextCompat.getColor(this@ExpenseListUI,R.color.transparent))
        findViewById<RecyclerView>(R.id.ryr_base).addItemDecoration(itemDecoration)
        // Runs for each bound row with that row's JSONObject and rebuilds the row's whole log
        // block.
        mBaseAdapter = BaseAdapter<JSONObject>(R.layout.item_expense,mList,fun(view:View, basePosition:JSONObject, position:Int){

            // 日期
            view.findViewById<AppCompatTextView>(R.id.tv_expense_date).text = basePosition.getString("date")
            // 类型 说明
            view.findViewById<AppCompatTextView>(R.id.tv_expense_remark).text = basePosition.getString("title")
            // getString throws JSONException if a key is missing, and Color.parseColor throws
            // IllegalArgumentException for a colour string it cannot parse.
            view.findViewById<AppCompatTextView>(R.id.tv_expense_remark).setBackgroundColor(Color.parseColor(basePosition.getString("title_backgroud_color")))
            view.findViewById<AppCompatTextView>(R.id.tv_expense_remark).setTextColor(Color.parseColor(basePosition.getString("title_font_color")))

            // 日志
            view.findViewById<LinearLayoutCompat>(R.id.lin_expense_log).removeAllViews()
            var jsonArrayLog = basePosition.getJSONArray("logs")
            // For an empty logs array the range is 0..-1, which is empty, so no log rows are
            // added.
            for (i in 0..(jsonArrayLog.length()-1)){
                val _jObject = jsonArrayLog.getJSONObject(i)
                // attachToRoot is false so the container's layout params apply, and the view is
                // added by hand at the end of the loop.
                val itemView = LayoutInflater.from(view.context).inflate(R.layout.item_expense_log,view.findViewById<LinearLayoutCompat>(R.id.lin_expense_log),false)
                val tv_expense_log_time =
                        itemView.findViewById<AppCompatTextView>(R.id.tv_expense_log_time)
                val tv_expense_log_money =
                        itemView.findViewById<AppCompatTextView>(R.id.tv_expense_log_money)
                val tv_expense_log_type =
                        itemView.findViewById<AppCompatTextView>(R.id.tv_expense_log_type)
                tv_expense_log_time.setText(_jObject.getString("time"))
                // The amount is shown as the server sends it, with only the 元 suffix appended.
                tv_expense_log_money.setText(_jObject.getString("money") + "元")
                tv_expense_log_type.setText(_jObject.getString("name"))

                // Each tag gets its own rounded background so it can take that log's colour; the
                // corner radius is 30 pixels.
                val bg = GradientDrawable()
                bg.shape = GradientDrawable.RECTANGLE
                bg.cornerRadius = 30f
                bg.setColor(Color.parseColor(_jObject.getString("name_backgroud_color")))
                tv_expense_log_type.background = bg
                tv_expense_log_type.setTextColor(Color.parseColor(_jObject.getString("name_font_color")))
                view.findViewById<LinearLayoutCompat>(R.id.lin_expense_log).addView(itemView)
            }

        })
        findViewById<RecyclerView>(R.id.ryr_base).adapter = mBaseAdapter

        // Load-more stays off until a response shows that more pages remain.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false) // 默认不能上拉加载

        findViewById<TwinklingRefreshLayout>(R.id.refresh).setOnRefreshListener(object :RefreshListenerAdapter(){

            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                // A refresh always restarts at page 1, which makes onSuccess clear the list before
                // filling it.
                page = 1
                getExpenseList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                // page is raised before the request; onError lowers it again if the request fails.
                page += 1
                getExpenseList()
            }
        })

    }

    /**
     * 获得近期消费的列表数据
     */
    private fun getExpenseList(){
        var sharedPreferences = BaseSharedPreferences.getSharedPreferences(this@ExpenseListUI)
        var _url = ""
        var mapParameter = HashMap<String, String>()
        // Teachers use the teacher URL and send no student_number; all other users send the stored
        // _Student_Id. Both send the same service name.
        if (sharedPreferences.getString("_User_Type", "") == "teacher") {
            _url = BaseApplication.Teacher_App_Url
            mapParameter.put("service", "Parents_Home.GetConsumeListV2")
        } else {
            _url = BaseApplication.Parent_App_Url
            mapParameter.put("service", "Parents_Home.GetConsumeListV2")
            mapParameter.put("student_number", sharedPreferences.getString("_Student_Id", ""))
        }
        mapParameter.put("page","${page}")
        mapParameter.put("page_size", "${pageSize}")

        NetUtils.post(this@ExpenseListUI,_url, mapParameter, object :NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {

                val jsonObject = JSONObject(mResult).getJSONObject("info")
                // Load-more continues from the page number the server returns.
                page = jsonObject.getInt("page")
                // For example, page 2 with page_count 3 enables load-more; page 3 with page_count
                // 3 disables it.
                if (page < jsonObject.getInt("page_count")) {
                    findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(true)
                } else {
                    findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)
                }

                val jsonArrayInfo = jsonObject.getJSONArray("items")

                // Page 1 replaces the list content; later pages are appended.
                if (page == 1) {
                    mList.clear()
                }
                for (i in 0..(jsonArrayInfo.length() - 1)) {
                    mList.add(jsonArrayInfo.getJSONObject(i))
                }
                mBaseAdapter!!.notifyDataSetChanged()

                // The empty view is shown only when the whole list, not just the latest page, is
                // empty.
                if (mList.size == 0) {
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.GONE
                }
            }

            override fun onError(mErrorStr: String) {
                // A failed load-more returns to the last page that was loaded.
                if (page > 1) {
                    page -= 1
                }
                // A failed refresh keeps page at 1 and leaves the current list as it was.
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                // Both finish calls run, so the spinner of whichever gesture started the request
                // stops after success or error.
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishRefreshing()
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishLoadmore()
            }
        })
    }

}
