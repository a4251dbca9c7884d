/*
 * Shows a paged list of a grade's student attendance records for one date, filtered by leave type.
 * goUI launches it with grade-id and date extras. onCreate builds the list, the pull-to-refresh
 * layout and two pickers in showUI, then starts a refresh whose listener calls getAttendanceList.
 * The date picker writes into the title view and the type picker sets type, and both restart the
 * refresh. The request reads the title text and type back, and each response fills mList, which
 * backs the adapter, and toggles the empty-state view.
 */
package com.renrinex.parent.attendance

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.footer.LoadingView
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView
import com.facebook.drawee.view.SimpleDraweeView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.model.PickerInfo
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.view.divider.SpacesItemDecoration

import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.ui_attendance_student_list.*
import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

@ContentView(R.layout.ui_attendance_student_list)
class AttendanceStudentListUI : BaseActivity() {

    private lateinit var itemDecoration: RecyclerView.ItemDecoration
    private var mBaseAdapter: BaseAdapter<JSONObject>? = null
    /**
     * Picked dates are formatted as year-month-day. The text is shown as the title and read back
     * from there as the request's date_text.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
    private var pickerTypeList = ArrayList<PickerInfo>()
    private val mList = ArrayList<JSONObject>()

    /**
     * Leave-type filter sent as leave_type. It starts as "all", the pickerId of the first entry in
     * pickerTypeList, and is replaced by the pickerId of each selected entry.
     */
    private var type: String? = "all"

    /**
     * Page number sent with each request. Each response overwrites it with its own page field, and
     * a response for page 1 clears mList before its rows are appended.
     */
    private var page = 1
    private val pageSize = 10

    companion object {

        /**
         * GradeId is sent as org_id in every request, and SearchDate becomes the initial title,
         * which is also the first date_text.
         */
        fun goUI(baseActivity: Activity, gradeId: String, searchDate: String) {
            val intent = Intent(baseActivity, AttendanceStudentListUI::class.java)
            intent.putExtra("GradeId", gradeId)
            intent.putExtra("SearchDate", searchDate)
            baseActivity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // showUI must run before startRefresh, because it creates the adapter and pickers and
        // registers the refresh listener that issues the first request.
        showUI()
        refresh.startRefresh()
    }

    @Event(value = [R.id.img_bar_back], type = View.OnClickListener::class)
    private fun onClickBack(view: View) {
        onBackPressed()
    }

    @Event(value = [R.id.lin_attendance_student_time], type = View.OnClickListener::class)
    private fun onClickTime(view: View) {
        // timePickerView is null until initSelectData runs from showUI, so with the safe call an
        // earlier click does nothing.
        timePickerView?.show()
    }

    @Event(value = [R.id.lin_attendance_student_type], type = View.OnClickListener::class)
    private fun onClickType(view: View) {
        typePickerView?.show()
    }

    private fun showUI() {
        val refreshHeader = SinaRefreshView(this)
        refreshHeader.setArrowResource(R.mipmap.arrow)
        refreshHeader.setTextColor(-0x8ba2a4)
        refresh.setHeaderView(refreshHeader)
        val bottomView = LoadingView(this)
        refresh.setBottomView(bottomView)
        ryr_base.layoutManager = LinearLayoutManager(this)
        //分割线
        itemDecoration = SpacesItemDecoration(0, 2, ContextCompat.getColor(this, R.color.line_divider))
        ryr_base.addItemDecoration(itemDecoration)
        // Load-more starts off, and only a response whose page is below page_count turns it on.
        refresh.setEnableLoadmore(false)
        // Binds one row: avatar, name, class in parentheses and the leave_type label. Every field
        // is read with getString, which throws JSONException if the key is absent.
        mBaseAdapter = BaseAdapter(R.layout.item_attendance_list, mList) { view, jsonObject, _ ->
            view.findViewById<SimpleDraweeView>(R.id.img_attendance_head).setImageURI(jsonObject.getString("avatar"))
            view.findViewById<TextView>(R.id.tv_attendance_name).text = jsonObject.getString("name")
            view.findViewById<TextView>(R.id.tv_attendance_class).text = "(" + jsonObject.getString("class") + ")"
            view.findViewById<TextView>(R.id.tv_attendance_type).text = jsonObject.getString("leave_type")
            // Branches on the label the server returns, not on the picker id. The five labels here
            // are the five non-"all" labels in pickerTypeList. The first two branches show
            // time_text, and the other three show nums with a count suffix.
            when (jsonObject.getString("leave_type")) {
                "事假" -> {
                    view.findViewById<TextView>(R.id.tv_attendance_content).text = "请假时间：" + jsonObject.getString("time_text")
                    view.findViewById<TextView>(R.id.tv_attendance_remark).text = "请假备注：" + jsonObject.getString("leave_reason")
                }
                "病假" -> {
                    view.findViewById<TextView>(R.id.tv_attendance_content).text = "请假时间：" + jsonObject.getString("time_text")
                    view.findViewById<TextView>(R.id.tv_attendance_remark).text = "请假备注：" + jsonObject.getString("leave_reason")
                }
                "迟到" -> {
                    view.findViewById<TextView>(R.id.tv_attendance_content).text = "迟到次数：" + jsonObject.getString("nums") + "次"
                    view.findViewById<TextView>(R.id.tv_attendance_remark).text = "迟到备注：" + jsonObject.getString("leave_reason")
                }
                "早退" -> {
                    view.findViewById<TextView>(R.id.tv_attendance_content).text = "早退次数：" + jsonObject.getString("nums") + "次"
                    view.findViewById<TextView>(R.id.tv_attendance_remark).text = "早退备注：" + jsonObject.getString("leave_reason")
                }
                "旷课" -> {
                    view.findViewById<TextView>(R.id.tv_attendance_content).text = "旷课次数：" + jsonObject.getString("nums") + "次"
                    view.findViewById<TextView>(R.id.tv_attendance_remark).text = "旷课备注：" + jsonObject.getString("leave_reason")
                }
            }
            view.setOnClickListener {}
        }

        ryr_base.adapter = mBaseAdapter

        // Pulling down refetches through getAttendanceList, while onLoadMore only calls super.
        refresh.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                getAttendanceList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
            }

        })
        img_bar_center.setImageResource(R.mipmap.icon_down_black)
        // The title holds the current filter date and is read back as date_text in
        // getAttendanceList.
        tv_bar_title.text = intent.getStringExtra("SearchDate")
        initSelectData()
    }

    private var timePickerView: TimePickerView? = null
    private var typePickerView: OptionsPickerView<PickerInfo>? = null

    /** 初始化选择器数据  */
    private fun initSelectData() {
        // The boolean array shows only the year, month and day columns. The chosen date is written
        // to the title as yyyy-MM-dd before the refresh restarts.
        timePickerView = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            tv_bar_title.text = simpleDateFormat.format(date)
            refresh.startRefresh()
        }).setType(booleanArrayOf(true, true, true, false, false, false))
                .setTitleText("选择日期")
                .setDividerColor(ContextCompat.getColor(this,R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this,R.color.front_black))
                .setContentTextSize(20)
                .build()
        // Each entry pairs a request id with a display label. The list order is the row order in
        // the options picker, so the index it reports maps straight back into this list.
        pickerTypeList.add(PickerInfo("all", "全部", JSONObject()))
        pickerTypeList.add(PickerInfo("thing_holiday", "事假", JSONObject()))
        pickerTypeList.add(PickerInfo("sick_holiday", "病假", JSONObject()))
        pickerTypeList.add(PickerInfo("be_late", "迟到", JSONObject()))
        pickerTypeList.add(PickerInfo("truancy", "旷课", JSONObject()))
        pickerTypeList.add(PickerInfo("leave_early", "早退", JSONObject()))
        typePickerView = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            type = pickerTypeList[options1].pickerId
            tv_attendance_student_type.text = pickerTypeList[options1].pickerViewText
            refresh.startRefresh()
        }).setTitleText("选择类型")
                .setDividerColor(ContextCompat.getColor(this,R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this,R.color.front_black))
                .setContentTextSize(20)
                .build()

        // Supplies the single-column option data that the picker shows.
        typePickerView!!.setPicker(pickerTypeList)
    }

    private fun getAttendanceList() {
        val sharedPreferences = BaseSharedPreferences.getSharedPreferences(this)
        val url: String
        val map = HashMap<String, String>()
        // The stored user type selects the endpoint. A missing value reads as "" and takes the
        // else branch. Both branches call the same service, and only the else branch adds
        // student_number from the stored student id.
        if (sharedPreferences.getString("_User_Type", "") == "teacher") {
            url = BaseApplication.Teacher_App_Url
            map["service"] = "Teacher_GradeDirector.GetGradeCountsStudents"
        } else {
            url = BaseApplication.Parent_App_Url
            map["service"] = "Teacher_GradeDirector.GetGradeCountsStudents"
            map["student_number"] = sharedPreferences.getString("_Student_Id", "")
        }
        map["org_id"] = intent.getStringExtra("GradeId")
        // The filter date is taken from the title text, which holds either the SearchDate extra or
        // the last picked date.
        map["date_text"] = tv_bar_title.text.toString()
        map["leave_type"] = type.toString()
        map["page"] = page.toString()
        map["page_size"] = pageSize.toString()

        NetUtils.post(this, url, map, object : NetUtils.NetCallBackListener<Any> {

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            // Ends both the header and footer indicators, so whichever one started the request is
            // closed.
            override fun onFinish() {
                refresh.finishRefreshing()
                refresh.finishLoadmore()
            }

            override fun onSuccess(mResult: String) {
                // Expects an info object with title, datas, page and page_count. A missing key
                // throws from the JSONObject getters inside this callback.
                val jsonObject = JSONObject(mResult).getJSONObject("info")
                tv_attendance_student_grade.text = jsonObject.getString("title")
                val jsonArray = jsonObject.getJSONArray("datas")

                page = jsonObject.getInt("page")
                // With page 1 and page_count 3, load-more is enabled. With page 3 and page_count
                // 3, it is disabled.
                if (page < jsonObject.getInt("page_count")) {
                    refresh.setEnableLoadmore(true)
                } else {
                    refresh.setEnableLoadmore(false)
                }

                // A first-page response replaces the list, and any later page is appended to the
                // existing rows.
                if (page == 1) {
                    mList.clear()
                }

                for (i in 0 until jsonArray.length()) {
                    mList.add(jsonArray.getJSONObject(i))
                }
                // mList is changed in place, so the adapter is told to redraw every row.
                mBaseAdapter!!.notifyDataSetChanged()

                // The empty-state view appears only when the list holds no rows after this
                // response.
                if (mList.size == 0) {
                    lin_no_data.visibility = View.VISIBLE
                } else {
                    lin_no_data.visibility = View.GONE
                }
            }
        })
    }
}
