/*
 * Shows one grade's attendance totals for a chosen day and a list of its classes, each with its
 * own counts, on a pull-to-refresh screen. onCreate builds the header, list, refresh listener and
 * date picker in showUI, then starts a refresh; every refresh runs getAttendanceList, which posts
 * the grade id and the date currently shown in tv_bar_title. The response fills the header counts
 * and replaces mList, which the adapter renders. Picking a new date rewrites the title and
 * refreshes again, so the title text is the shared state that carries the date into each request.
 */
package com.renrinex.parent.attendance

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.footer.LoadingView
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.view.divider.SpacesItemDecoration
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.ui_attendance_class_list.*
import org.json.JSONException
import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

@ContentView(com.renrinex.parent.R.layout.ui_attendance_class_list)
class AttendanceClassListUI : BaseActivity() {
    companion object {
        /**
         * The grade id travels as the "GradeId" extra, which getAttendanceList and onClickAll read
         * back from the intent.
         */
        fun goUI(baseActivity: Activity, gradeId: String) {
            val intent = Intent(baseActivity, AttendanceClassListUI::class.java)
            intent.putExtra("GradeId", gradeId)
            baseActivity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
        // This must run after showUI, because startRefresh reaches getAttendanceList only through
        // the listener set there, and the request reads the date that showUI writes into the
        // title.
        refresh.startRefresh()
    }

    @Event(value = [com.renrinex.parent.R.id.img_bar_left], type = View.OnClickListener::class)
    private fun onClickBack(v: View) {
        onBackPressed()
    }

    @Event(value = [com.renrinex.parent.R.id.btn_show_all], type = View.OnClickListener::class)
    private fun onClickAll(v: View) {
        // The title text is passed on as well, so the student list uses the same date as this
        // screen.
        AttendanceStudentListUI.goUI(this, intent.getStringExtra("GradeId"), tv_bar_title.text.toString())
    }

    //选择时间
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
    /**
     * This stays null until showUI builds it, so a tap before then does nothing.
     */
    private var timePickerView: TimePickerView? = null
    @Event(value = intArrayOf(com.renrinex.parent.R.id.btn_bar_right), type = View.OnClickListener::class)
    private fun onClickTime(v: View) {
        timePickerView?.show()
    }

    //Adapter
    private var mBaseAdapter: BaseAdapter<JSONObject>? = null
    private var itemDecoration: RecyclerView.ItemDecoration? = null
    /**
     * The adapter holds this same list instance, so each refresh clears and refills it rather than
     * replacing it.
     */
    private val mList = ArrayList<JSONObject>()   //设置接口中的list
    /**
     * 通用刷新列表
     */
    private fun showUI() { //设置刷新头
        val headerView = SinaRefreshView(this)
        headerView.setArrowResource(com.renrinex.parent.R.mipmap.arrow)
        headerView.setTextColor(-0x8BA2A4)
        refresh.setHeaderView(headerView)
        //设置上拉加载
        val loadingView = LoadingView(this)
        refresh.setBottomView(loadingView)
        //设置列表数据
        ryr_base.layoutManager = LinearLayoutManager(this)
        itemDecoration = SpacesItemDecoration(0, 2,
                ContextCompat.getColor(this, com.renrinex.parent.R.color.line_divider))
        ryr_base.addItemDecoration(itemDecoration)
        // Only pull-down refresh is used, and onLoadMore below adds nothing beyond the default
        // behaviour.
        refresh.setEnableLoadmore(false)
        // Each row reads "name", "id" and six counts under "class_counts"; getString throws
        // JSONException if any key is missing.
        mBaseAdapter = BaseAdapter(com.renrinex.parent.R.layout.item_attendance_grade, mList) { view, item, _ ->
            view.findViewById<TextView>(com.renrinex.parent.R.id.tv_attendance_classes_title).text = item.getString("name")
            val classCounts = item.getJSONObject("class_counts")
            view.findViewById<TextView>(com.renrinex.parent.R.id.tv_attendance_classes_thing).text = classCounts.getString("thing_holiday") + "人"
            view.findViewById<TextView>(com.renrinex.parent.R.id.tv_attendance_classes_sick).text = classCounts.getString("sick_holiday") + "人"
            view.findViewById<TextView>(com.renrinex.parent.R.id.tv_attendance_classes_late).text = classCounts.getString("be_late") + "人"
            view.findViewById<TextView>(com.renrinex.parent.R.id.tv_attendance_classes_truancy).text = classCounts.getString("truancy") + "人"
            view.findViewById<TextView>(com.renrinex.parent.R.id.tv_attendance_classes_leave).text = classCounts.getString("leave_early") + "人"
            view.findViewById<TextView>(com.renrinex.parent.R.id.tv_attendance_classes_total).text = classCounts.getString("total") + "人"
            view.findViewById<LinearLayout>(com.renrinex.parent.R.id.lin_attendance_classes_total).setOnClickListener {
                // A row tap passes the class's own id in the slot where onClickAll passes the
                // grade id.
                AttendanceStudentListUI.goUI(this@AttendanceClassListUI, item.getString("id"), tv_bar_title.text.toString())
            }
        }
        ryr_base.adapter = mBaseAdapter
        //设置刷新加载
        refresh.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                getAttendanceList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
            }
        })
        //设置日期时间选择
        img_bar_center.setImageResource(com.renrinex.parent.R.mipmap.icon_down_black)
        val calendar = Calendar.getInstance()
        // The title starts at today's date in yyyy-MM-dd form, and it is this text that becomes
        // date_text in the first request.
        tv_bar_title.text = simpleDateFormat.format(calendar.time)
        timePickerView = TimePickerBuilder(this, object : OnTimeSelectListener {
            // A picked date, for example the 3rd of March 2021, becomes "2021-03-03" in the title,
            // and the new refresh fetches that day.
            override fun onTimeSelect(date: Date, v: View) {
                tv_bar_title.text = simpleDateFormat.format(date)
                refresh.startRefresh()
            }
        }).setType(booleanArrayOf(true, true, true, false, false, false))
                .setTitleText("选择日期")
                .setDividerColor(ContextCompat.getColor(this, com.renrinex.parent.R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, com.renrinex.parent.R.color.front_black))
                .setContentTextSize(20)
                .build()
    }

    /**
     * 获取年级考勤统计与班级列表
     */
    private fun getAttendanceList() {
        val preferences = BaseSharedPreferences.getSharedPreferences(this)
        //获取IP地址与参数
        val url: String
        val params = HashMap<String, String>()
        // A missing user type defaults to "", so it falls to the else branch; both branches send
        // the same service name and differ only in base URL and the added student_number.
        if (preferences.getString("_User_Type", "") == "teacher") {
            url = com.renrinex.parent.base.BaseApplication.Teacher_App_Url
            params["service"] = "Teacher_GradeDirector.GetGradeCounts"
        } else {
            url = com.renrinex.parent.base.BaseApplication.Parent_App_Url
            params["service"] = "Teacher_GradeDirector.GetGradeCounts"
            params["student_number"] = preferences.getString("_Student_Id", "")
        }
        params["grade_id"] = intent.getStringExtra("GradeId")
        // The server receives the exact title text, so the title must hold a yyyy-MM-dd date
        // whenever a refresh starts.
        params["date_text"] = tv_bar_title.text.toString()
        //获取数据
        NetUtils.post(this, url, params, object : NetUtils.NetCallBackListener<Any> {
            @Throws(JSONException::class)
            override fun onSuccess(mResult: String) {
                val result = JSONObject(mResult)
                // Every key read below is required; a missing one throws JSONException partway
                // through, which can leave the header only partly updated.
                val info = result.getJSONObject("info")
                findViewById<TextView>(com.renrinex.parent.R.id.tv_attendance_title).text = info.getString("title")
                val counts = info.getJSONObject("counts")
                findViewById<TextView>(com.renrinex.parent.R.id.tv_attendance_holiday_thing).text = "事假：" + counts.getString("thing_holiday") + "人"
                findViewById<TextView>(com.renrinex.parent.R.id.tv_attendance_holiday_sick).text = "病假：" + counts.getString("sick_holiday") + "人"
                findViewById<TextView>(com.renrinex.parent.R.id.tv_attendance_holiday_late).text = "迟到：" + counts.getString("be_late") + "人"
                findViewById<TextView>(com.renrinex.parent.R.id.tv_attendance_holiday_truancy).text = "旷课：" + counts.getString("truancy") + "人"
                findViewById<TextView>(com.renrinex.parent.R.id.tv_attendance_holiday_leave).text = "早退：" + counts.getString("leave_early") + "人"
                val childList = info.getJSONArray("classes")
                // Clearing first means that repeated refreshes replace the rows instead of adding
                // to them.
                mList.clear()
                for (i in 0 until childList.length()) {
                    mList.add(childList.getJSONObject(i))
                }
                // mBaseAdapter is assigned in showUI before any refresh can start, so it is set by
                // the time a response arrives.
                mBaseAdapter!!.notifyDataSetChanged()
                // For example, a "classes" array with 3 entries shows 3 rows and hides the empty
                // view, while an empty array shows it.
                if (mList.size == 0) {
                    findViewById<LinearLayout>(com.renrinex.parent.R.id.lin_no_data).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(com.renrinex.parent.R.id.lin_no_data).visibility = View.GONE
                }
            }

            override fun onError(mErrorStr: String) {
                // The application context is used for the toast, so it does not depend on this
                // activity still being shown.
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                // This stops the refresh indicator that startRefresh began; the load-more call
                // matters little, since load-more is disabled.
                refresh.finishRefreshing()
                refresh.finishLoadmore()
            }
        })
    }
}
