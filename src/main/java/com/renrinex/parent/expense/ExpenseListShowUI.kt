/*
 * Shows a scrollable list of consumption records, each a day card with its own nested log rows,
 * and lets the user narrow it by a start and an end date. Opening the screen starts a
 * pull-to-refresh, which resets both date filters and fetches; load-more and each date pick fetch
 * again through the same request method. That method shares startDate, endDate and mList with the
 * pickers and the adapter: the filters go out as request fields, the reply's end_time replaces
 * endDate, and reply items are appended to mList, which the adapter reads directly. The user type
 * saved in shared preferences picks the server and the fields sent.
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
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.footer.LoadingView
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.view.divider.SpacesItemDecoration

import java.text.SimpleDateFormat
import java.util.HashMap

import kotlinx.android.synthetic.main.ui_expense_list.*

import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

@ContentView(R.layout.ui_expense_list)
class ExpenseListShowUI : BaseActivity() {

    /**
     * Built once in showUI; the request and picker callbacks dereference it with !!, so showUI
     * must run before any fetch.
     */
    private var mBaseAdapter: BaseAdapter<JSONObject>? = null
    /**
     * Handed to the adapter by reference; changes here appear on screen only after
     * notifyDataSetChanged.
     */
    private val mList = java.util.ArrayList<JSONObject>()

    /**
     * Date filters in yyyy-MM-dd form; an empty string means unset here, but it is still sent as
     * an empty request field.
     */
    private var startDate = ""
    private var endDate = ""

    /**
     * Kept so showUI can remove the decoration it added before adding a new one.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
        // The first fetch comes through the onRefresh listener attached in showUI, so showUI has
        // to run before this call.
        refresh.startRefresh()
    }

    @Event(value = [R.id.include], type = View.OnClickListener::class)
    private fun onClickBack(v: View) {
        this.onBackPressed()
    }

    @Event(value = [R.id.tv_expense_date_start], type = View.OnClickListener::class)
    private fun onClickDateStart(v: View) {
        showDateStartPickerView()
    }

    @Event(value = [R.id.tv_expense_date_end], type = View.OnClickListener::class)
    private fun onClickDateEnd(v: View) {
        showDateEndPickerView()
    }

    private fun showUI() {
        val tvBarTitle = findViewById<AppCompatTextView>(R.id.tv_bar_title)
        tvBarTitle.text = "近期消费分析"

        val headerView = SinaRefreshView(this)
        headerView.setArrowResource(R.mipmap.arrow)
        headerView.setTextColor(-0x8ba2a4)
        refresh.setHeaderView(headerView)
        val bottomView = LoadingView(this)
        refresh.setBottomView(bottomView)
        ryr_base.layoutManager = LinearLayoutManager(this)
        //添加分割线
        ryr_base.removeItemDecoration(itemDecoration)
        itemDecoration = SpacesItemDecoration(0, 0, ContextCompat.getColor(this, R.color.transparent))
        ryr_base.addItemDecoration(itemDecoration)
        // Each card reads required JSON keys; getString throws if one is missing and
        // Color.parseColor throws on a malformed color string, so the server must send all of them
        // for every item.
        mBaseAdapter = BaseAdapter(R.layout.item_expense, mList) { itemView, item, pos ->
            itemView.findViewById<AppCompatTextView>(R.id.tv_expense_date).text = item.getString("date")
            itemView.findViewById<AppCompatTextView>(R.id.tv_expense_remark).text = item.getString("title")
            itemView.findViewById<AppCompatTextView>(R.id.tv_expense_remark).setBackgroundColor(
                    Color.parseColor(item.getString("title_backgroud_color")))
            itemView.findViewById<AppCompatTextView>(R.id.tv_expense_remark).setTextColor(Color.parseColor(item.getString("title_font_color")))

            // Row views are recycled, so log rows left from a previously bound item are cleared
            // before this item's logs are added.
            itemView.findViewById<LinearLayoutCompat>(R.id.lin_expense_log).removeAllViews()
            val mJsonArray = item.getJSONArray("logs")
            // For an empty logs array the range is 0..-1, so no log rows are added.
            for (i in 0..(mJsonArray.length() - 1)) {
                val mJsonObject = mJsonArray.getJSONObject(i)
                // The container is passed only for layout params (attach is false); addView below
                // attaches the row.
                val mView = LayoutInflater.from(itemView.context).inflate(R.layout.item_expense_log, itemView.findViewById<LinearLayoutCompat>(R.id.lin_expense_log), false)
                val mTvTime = mView.findViewById<AppCompatTextView>(R.id.tv_expense_log_time)
                val mTvMoney = mView.findViewById<AppCompatTextView>(R.id.tv_expense_log_money)
                val mTvType = mView.findViewById<AppCompatTextView>(R.id.tv_expense_log_type)
                val mTvTerminal = mView.findViewById<AppCompatTextView>(R.id.tv_expense_log_terminal)
                mTvTime.text = mJsonObject.getString("time")
                mTvMoney.text = "${mJsonObject.getString("money")}元"
                mTvType.text = mJsonObject.getString("name")
                // termname is the only optional key here; without it the label shows just the
                // prefix.
                mTvTerminal.text = "终端:${if (mJsonObject.has("termname")) mJsonObject.getString("termname") else ""}"
                // A fresh drawable per row, so each chip keeps its own background color.
                val gradientDrawable = GradientDrawable()
                gradientDrawable.shape = GradientDrawable.RECTANGLE
                gradientDrawable.cornerRadius = 30f//设置4个角的弧度均为30f
                gradientDrawable.setColor(Color.parseColor(mJsonObject.getString("name_backgroud_color")))
                mTvType.background = gradientDrawable
                mTvType.setTextColor(Color.parseColor(mJsonObject.getString("name_font_color")))
                itemView.findViewById<LinearLayoutCompat>(R.id.lin_expense_log).addView(mView)
            }
        }
        ryr_base.adapter = mBaseAdapter

        // Pull-to-refresh clears both filters and their labels before fetching, so the request
        // goes out with empty bounds and its reply replaces the list; load-more keeps the current
        // filters.
        refresh.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                startDate = ""
                tv_expense_date_start.text = "开始时间"
                endDate = ""
                tv_expense_date_end.text = "结束时间"
                getExpenseList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                getExpenseList()
            }
        })
    }

    private fun getExpenseList() {
        val sp = BaseSharedPreferences.getSharedPreferences(this)
        val service: String
        val params = HashMap<String, String>()
        // Teacher accounts go to the teacher server with only the service name; any other value,
        // including an unset type, goes to the parent server with the stored student number added.
        when (sp.getString("_User_Type", "")) {
            "teacher" -> {
                service = BaseApplication.Teacher_App_Url
                params.put("service", "Parents_Home.GetConsumeListV2")
            }
            else -> {
                service = BaseApplication.Parent_App_Url
                params.put("service", "Parents_Home.GetConsumeListV2")
                params.put("student_number", sp.getString("_Student_Id", ""))
            }
        }
        params.put("start_time", startDate)
        params.put("end_time", endDate)
        NetUtils.post(this, service, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                // Expects an info object holding end_time and items; a missing key throws inside
                // onSuccess.
                val mJson = JSONObject(mResult).getJSONObject("info")
                // The server's end_time overwrites endDate, so every later load (load-more,
                // picking a start date) sends it back as the end bound.
                val clearList = startDate == "" && endDate == ""
                // clearList is taken before this overwrite. Example: after a refresh both bounds
                // are empty, so clearList is true and the list is replaced; the reply's end_time
                // then fills endDate, so a following load-more sends it and gets clearList false,
                // and its items are appended.
                endDate = mJson.getString("end_time")
                val mArray = mJson.getJSONArray("items")
                // The list is cleared here only when the request was sent with no start date and
                // an empty end_time. In every other case the new items are appended to what is
                // shown, which picking a date has already emptied.
                if (clearList) {
                    mList.clear()
                }
                for (i in 0..(mArray.length() - 1)) {
                    mList.add(mArray.getJSONObject(i))
                }
                mBaseAdapter!!.notifyDataSetChanged()
                // The empty-state view follows the whole list, not just this reply's items.
                if (mList.size == 0) {
                    lin_no_data.visibility = View.VISIBLE
                } else {
                    lin_no_data.visibility = View.GONE
                }
            }

            override fun onError(mErrorStr: String) {
                // Only a message is shown; the list and the filters stay as they were.
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                // Runs after either outcome; both indicators are finished because either a refresh
                // or a load-more may have started this request.
                refresh.finishRefreshing()
                refresh.finishLoadmore()
            }
        })
    }

    /**
     * Opens a date picker; the chosen day becomes the start bound and triggers a new fetch.
     */
    private fun showDateStartPickerView() {
        //时间选择器
        val levelListener = OnTimeSelectListener { date, _ ->
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            // Picking a start date fetches at once, and the results replace the current list.
            startDate = sdf.format(date)
            tv_expense_date_start.text = sdf.format(date)
            mList.clear()
            mBaseAdapter!!.notifyDataSetChanged()
            // With startDate now non-empty the reply is appended, into the list just emptied
            // above.
            getExpenseList()
        }
        // The type array shows only the year, month and day wheels.
        TimePickerBuilder(this, levelListener).setType(
                booleanArrayOf(true, true, true, false, false, false)).setTitleText("选择时间")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20).build().show()
    }

    /**
     * Same as the start picker, but for the end bound.
     */
    private fun showDateEndPickerView() {
        //时间选择器
        val levelListener = OnTimeSelectListener { date, _ ->
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            // The picked value is sent once; the reply's end_time then replaces it in the success
            // handler.
            endDate = sdf.format(date)
            tv_expense_date_end.text = sdf.format(date)
            mList.clear()
            mBaseAdapter!!.notifyDataSetChanged()
            getExpenseList()
        }
        TimePickerBuilder(this, levelListener).setType(
                booleanArrayOf(true, true, true, false, false, false)).setTitleText("选择时间")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20).build().show()
    }


    companion object {
        /**
         * Opens this screen for a result, using the caller's request code.
         */
        fun goUI(baseActivity: Activity, requestCode: Int) {
            baseActivity.startActivityForResult(Intent(baseActivity, ExpenseListShowUI::class.java), requestCode)
        }
    }
}
