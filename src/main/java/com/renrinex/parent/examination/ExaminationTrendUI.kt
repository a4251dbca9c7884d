/*
 * Shows a student's score and ranking trend for one subject as a line chart. onCreate builds the
 * subject tab strip and chart, then sends a first request that fills both the tabs and an initial
 * class-rank chart. Picking a tab stores its subject id, and the three buttons go through
 * clickBtn, which highlights one button and asks for type 1, 2 or 3 for the current subject. Each
 * response replaces subjectValueList, which setValueListLineChart draws. The user type stored in
 * shared preferences picks the server URL, the service name and the source of the student number.
 */
package com.renrinex.parent.examination

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.shizhefei.view.indicator.Indicator
import com.shizhefei.view.indicator.ScrollIndicatorView
import com.shizhefei.view.indicator.slidebar.ColorBar
import com.shizhefei.view.indicator.transition.OnTransitionTextListener
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.report.view.LineChartStudentNum
import com.renrinex.parent.utils.DisplayUtil

import org.json.JSONException
import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

@ContentView(R.layout.ui_examination_trend)
class ExaminationTrendUI : BaseActivity()
{

    /**
     * Created in showUI, which runs before either request, so the force-unwrap in the first
     * response handler has a value.
     */
    private var mSubjectIndicatorPagerAdapter: SubjectIndicatorPagerAdapter? = null
    /**
     * Tab data, one JSON object per subject. Indexes match the tab positions because the tab
     * adapter's count is this list's size.
     */
    private var subjectList = ArrayList<JSONObject>()
    /**
     * Starts as "0", the same value the first request sends, and changes only when a tab is
     * selected.
     */
    private var subjectId = "0"
    /**
     * Trend points shared by both responses and by setValueListLineChart. Each response clears it
     * before refilling it.
     */
    private var subjectValueList = ArrayList<JSONObject>()

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        showUI()
        getExaminationTrendInfo()
    }

    /**
     * Runs once from onCreate, after showUI. It always sends subject_id "0" and type "2", and it
     * is the only place that fills subjectList.
     */
    private fun getExaminationTrendInfo()
    {
        val sharedPreferences = BaseSharedPreferences.getSharedPreferences(this)
        var mUrl = BaseApplication.Parent_App_Url
        val mParam = HashMap<String, String>()

        // A teacher takes the student number from the StudentNumber extra set by goUI, and a
        // parent takes it from the stored _Student_Id.
        if (sharedPreferences.getString("_User_Type", "") == "teacher")
        {
            mUrl = BaseApplication.Teacher_App_Url
            mParam["service"] = "Exam_IndexTeacher.GetExamTrend"
            mParam["student_number"] = intent.getStringExtra("StudentNumber")
        }
        else
        {
            mParam["service"] = "Parents_Report.GetExamTrend"
            mParam["student_number"] = sharedPreferences.getString("_Student_Id", "")
        }

        mParam["subject_id"] = "0"
        mParam["type"] = "2"
        NetUtils.post(this, mUrl, mParam, object : NetUtils.NetCallBackListener<Any>
        {
            override fun onSuccess(mResult: String)
            {
                val jsonInfo = JSONObject(mResult).getJSONObject("info")
                val jsonArray = jsonInfo.getJSONArray("subject_list")
                var i = 0
                val length = jsonArray.length()
                while (i < length)
                {
                    // subjectList is appended to and never cleared, so the tabs come from this
                    // single response.
                    subjectList.add(jsonArray.getJSONObject(i))
                    i++
                }
                mSubjectIndicatorPagerAdapter!!.notifyDataSetChanged()

                val jsonTrendList = jsonInfo.getJSONArray("trend_list")
                subjectValueList.clear()
                i = 0
                val length1 = jsonTrendList.length()
                while (i < length1)
                {
                    subjectValueList.add(jsonTrendList.getJSONObject(i))
                    i++
                }
                // When trend_list is empty the chart keeps its earlier drawing, although
                // subjectValueList has already been cleared.
                if (subjectValueList.size > 0)
                    // Passes 2 because this request asked for type "2". That keeps the point
                    // labels' unit consistent with the data.
                    setValueListLineChart(2)
            }

            override fun onError(mErrorStr: String)
            {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish()
            {

            }
        })
    }

    /**
     * Same request as the first load, but with the selected subjectId and the given type. It
     * leaves the subject tabs untouched and redraws the chart with the same showType.
     */
    private fun getExaminationTrendInfoById(showType: Int)
    {
        val sharedPreferences = BaseSharedPreferences.getSharedPreferences(this)
        var mUrl = BaseApplication.Parent_App_Url
        val mParam = HashMap<String, String>()

        if (sharedPreferences.getString("_User_Type", "") == "teacher")
        {
            mUrl = BaseApplication.Teacher_App_Url
            mParam["service"] = "Exam_IndexTeacher.GetExamTrend"
            mParam["student_number"] = intent.getStringExtra("StudentNumber")
        }
        else
        {
            mParam["service"] = "Parents_Report.GetExamTrend"
            mParam["student_number"] = sharedPreferences.getString("_Student_Id", "")
        }

        mParam["subject_id"] = subjectId
        mParam["type"] = showType.toString()
        NetUtils.post(this, mUrl, mParam, object : NetUtils.NetCallBackListener<Any>
        {
            override fun onSuccess(mResult: String)
            {
                val jsonInfo = JSONObject(mResult).getJSONObject("info")

                val jsonTrendList = jsonInfo.getJSONArray("trend_list")
                subjectValueList.clear()
                var i = 0
                val length1 = jsonTrendList.length()
                while (i < length1)
                {
                    subjectValueList.add(jsonTrendList.getJSONObject(i))
                    i++
                }
                if (subjectValueList.size > 0)
                    setValueListLineChart(showType)
            }

            override fun onError(mErrorStr: String)
            {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish()
            {

            }
        })

    }

    @Event(R.id.ll_bar_back, type = View.OnClickListener::class)
    private fun onClickBack(v: View)
    {
        onBackPressed()
    }

    private fun showUI()
    {
        // Sets the bar title and the chart's no-data text, then wires the subject tab strip.
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "成绩/排名趋势"

        val lineChart = findViewById<LineChart>(R.id.mLineChartStudentNum)
        lineChart.setNoDataText("暂无数据")

        mSubjectIndicatorPagerAdapter = SubjectIndicatorPagerAdapter()
        findViewById<ScrollIndicatorView>(R.id.siv_trend_subject).adapter = mSubjectIndicatorPagerAdapter
        findViewById<ScrollIndicatorView>(R.id.siv_trend_subject).setOnTransitionListener(OnTransitionTextListener().setColor(ContextCompat.getColor(this, R.color.front_blue), ContextCompat.getColor(this, R.color.front_gray)))
        findViewById<ScrollIndicatorView>(R.id.siv_trend_subject).setScrollBar(ColorBar(this, ContextCompat.getColor(this, R.color.front_blue), 4))
        // Selecting a tab reads that subject's id at the same index, then resets the buttons to
        // class rank and reloads through clickBtn(2).
        findViewById<ScrollIndicatorView>(R.id.siv_trend_subject).onItemSelectListener = object : Indicator.OnItemSelectedListener
        {
            override fun onItemSelected(selectItemView: View, select: Int, preselect: Int)
            {
                subjectId = subjectList[select].getString("id")
                clickBtn(2)
            }
        }
    }

    @Event(R.id.rl_subject_score, type = View.OnClickListener::class)
    private fun onClickScore(v: View)
    {
        clickBtn(1)
    }

    @Event(R.id.rl_subject_class, type = View.OnClickListener::class)
    private fun onClickClassRank(v: View)
    {
        clickBtn(2)
    }

    @Event(R.id.rl_subject_year, type = View.OnClickListener::class)
    private fun onClickGradeRank(v: View)
    {
        clickBtn(3)
    }


    /**
     * Resets all three buttons to their unchecked look, then checks the one for mClick and
     * requests that type. Values other than 1, 2 or 3 leave every button unchecked and send no
     * request.
     */
    private fun clickBtn(mClick: Int)
    {
        findViewById<AppCompatTextView>(R.id.tv_subject_score).setBackgroundResource(R.drawable.btn_report_subject_left_unchecked)
        findViewById<AppCompatTextView>(R.id.tv_subject_class).setBackgroundResource(R.drawable.btn_report_subject_center_unchecked)
        findViewById<AppCompatTextView>(R.id.tv_subject_year).setBackgroundResource(R.drawable.btn_report_subject_right_unchecked)
        findViewById<AppCompatTextView>(R.id.tv_subject_score).setTextColor(ContextCompat.getColor(this, R.color.front_blue))
        findViewById<AppCompatTextView>(R.id.tv_subject_class).setTextColor(ContextCompat.getColor(this, R.color.front_blue))
        findViewById<AppCompatTextView>(R.id.tv_subject_year).setTextColor(ContextCompat.getColor(this, R.color.front_blue))
        when (mClick)
        {
            1 ->
            {
                findViewById<AppCompatTextView>(R.id.tv_subject_score).setBackgroundResource(R.drawable.btn_report_subject_left_checked)
                findViewById<AppCompatTextView>(R.id.tv_subject_score).setTextColor(ContextCompat.getColor(this, R.color.front_white))
                getExaminationTrendInfoById(1)
            }
            2 ->
            {
                findViewById<AppCompatTextView>(R.id.tv_subject_class).setBackgroundResource(R.drawable.btn_report_subject_center_checked)
                findViewById<AppCompatTextView>(R.id.tv_subject_class).setTextColor(ContextCompat.getColor(this, R.color.front_white))
                getExaminationTrendInfoById(2)
            }
            3 ->
            {
                findViewById<AppCompatTextView>(R.id.tv_subject_year).setBackgroundResource(R.drawable.btn_report_subject_right_checked)
                findViewById<AppCompatTextView>(R.id.tv_subject_year).setTextColor(ContextCompat.getColor(this, R.color.front_white))
                getExaminationTrendInfoById(3)
            }
        }
    }


    /**
     * Builds y values from trend_value and x labels from release_time_text, one per trend entry.
     * yData and yVale receive the same numbers.
     */
    private fun setValueListLineChart(showType: Int)
    {
        val yData = ArrayList<Int>()
        val yVale = ArrayList<Int>()
        val xData = ArrayList<String>()

        val size = subjectValueList.size
        for (e in 0 until size)
        {
            try
            {
                yData.add(subjectValueList[e].getInt("trend_value"))
                yVale.add(subjectValueList[e].getInt("trend_value"))
                xData.add(subjectValueList[e].getString("release_time_text"))
            }
            catch (e1: JSONException)
            {
                e1.printStackTrace()
            }

        }

        // A new wrapper is made on each redraw around the same LineChart view.
        val mLineChartStudentNum = LineChartStudentNum(findViewById(R.id.mLineChartStudentNum),
                this)
        // onValueSelected below parses each selected entry's data as JSON, so the entries drawn
        // here must carry the trend objects from subjectValueList.
        mLineChartStudentNum.showLineChart(yData, yVale, xData, subjectValueList)
        mLineChartStudentNum.setXAxis(subjectValueList.size.toFloat(), 0f, subjectValueList.size)
        // Zoom factor for showing about five points across the width. For example, 10 points give
        // 2.0 and 3 points give 0.6.
        val x = subjectValueList.size.toFloat() / 5
        // fitScreen clears any earlier zoom first, so the factor applies to the unzoomed chart
        // instead of multiplying the previous redraw's zoom. moveViewToX(0f) then starts the view
        // at the first point.
        findViewById<LineChart>(R.id.mLineChartStudentNum).fitScreen()
        findViewById<LineChart>(R.id.mLineChartStudentNum).moveViewToX(0f)
        findViewById<LineChart>(R.id.mLineChartStudentNum).zoom(x, 1f, 0f, 0f)

        findViewById<LineChart>(R.id.mLineChartStudentNum)
                .setOnChartValueSelectedListener(object : OnTransitionTextListener(), OnChartValueSelectedListener
                {
                    override fun onNothingSelected()
                    {
                        Log.d("onNothingSelected", "onNothingSelected")
                    }

                    // Shows the tapped point as school year, semester and exam name, followed by
                    // the value in brackets. The unit suffix depends on the showType captured when
                    // the chart was drawn: type 1 gets the score unit, and every other type gets
                    // the rank unit.
                    override fun onValueSelected(e: Entry?, h: Highlight?)
                    {
                        val jsonStr = e!!.data.toString()
                        val jsonData = JSONObject(jsonStr)
                        findViewById<TextView>(R.id.tv_trend_str).text = jsonData.getString("school_year") + (jsonData.getString("semester")
                                + jsonData.getString("exam_name") + "【" + jsonData.getString("trend_value") + (if (showType == 1) "分" else "名") + "】")
                    }
                })
    }

    /**
     * Supplies one fixed-width tab per subject in subjectList. It is refreshed by
     * notifyDataSetChanged after the first response.
     */
    private inner class SubjectIndicatorPagerAdapter : Indicator.IndicatorAdapter()
    {

        override fun getCount(): Int
        {
            return subjectList.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View?
        {
            var convertView = convertView
            if (convertView == null)
            {
                // The inflated layout's root must be a TextView, because the next step casts it
                // directly.
                convertView = LayoutInflater.from(parent.context).inflate(R.layout.tab_parent_analysis_attendance_xml, parent, false)
            }
            val textView = convertView as TextView
            textView.setPadding(0, 0, 0, 0)
            textView.gravity = Gravity.CENTER
            textView.width = DisplayUtil.dpToPx(applicationContext, 50)
            textView.textSize = 14f
            try
            {
                // If course_name is missing, the text is left as it was, which for a reused view
                // is the previous subject's name.
                textView.text = subjectList[position].getString("course_name")
            }
            catch (e: JSONException)
            {
                e.printStackTrace()
            }

            return convertView
        }
    }

    companion object
    {
        // StudentNumber is only read when the stored user type is teacher. Parents use the stored
        // student id instead.
        fun goUI(context: Context, studentNumber: String)
        {
            val intent = Intent(context, ExaminationTrendUI::class.java)
            intent.putExtra("StudentNumber", studentNumber)
            context.startActivity(intent)
        }
    }
}
