/*
 * Draws a two-line trend chart from a JSON string passed in through newInstance, and shows the
 * level text of the point the user touches. The JSON travels as a fragment argument, is read in
 * onCreate, and is parsed in onActivityCreated, once the view exists, into a title and two lists
 * of month objects. setValueListLineChart turns the lists into score series and month labels,
 * hands them to LineChartTrend, zooms the chart and registers a selection listener. That listener
 * looks up both lists again by a stored index, so the lists must stay as filled here while the
 * chart is shown.
 */
package com.renrinex.parent.quality

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.shizhefei.view.indicator.transition.OnTransitionTextListener
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseFragment
import com.renrinex.parent.report.view.LineChartTrend
import org.json.JSONException
import org.json.JSONObject

/**
 * A simple [Fragment] subclass.
 * Use the [QualityTreadFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class QualityTreadFragment : BaseFragment() {
    private var mParamJson: String? = null
    private var totalValueList = ArrayList<JSONObject>()
    private var categoryValueList = ArrayList<JSONObject>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mParamJson = arguments!!.getString(ARG_PARAM_JSON)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_quality_tread, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // getString and getJSONArray throw JSONException when a key is missing, so the JSON must
        // carry title, total_trend and category_trend.
        val mParamJsonObj = JSONObject(mParamJson)
        view!!.findViewById<TextView>(R.id.tv_trend_title).text = mParamJsonObj.getString("title")
        view!!.findViewById<TextView>(R.id.tv_trend_bottom_title).text = mParamJsonObj.getString("title") + ":"

        val totalValueJsonArray = mParamJsonObj.getJSONArray("total_trend")
        val categoryValueJsonArray = mParamJsonObj.getJSONArray("category_trend")

        // Clearing first stops a repeated call from appending the months a second time.
        totalValueList.clear()
        categoryValueList.clear()
        for (i in 0 until totalValueJsonArray.length()) {
            totalValueList.add(totalValueJsonArray.getJSONObject(i))
        }
        for (j in 0 until categoryValueJsonArray.length()) {
            categoryValueList.add(categoryValueJsonArray.getJSONObject(j))
        }
        // The chart is only built when both series have data; otherwise no series or selection
        // listener is set.
        if (totalValueList.size > 0 && categoryValueList.size > 0) {
            setValueListLineChart()
        }
    }

    private fun setValueListLineChart() {
        val valueListForFirst = ArrayList<Int>()
        val valueListForSecond = ArrayList<Int>()
        val nameList = ArrayList<String>()
        val indexList = ArrayList<Int>()
        // Both series are read at the same index, so only the months that both have are drawn.
        // indexList keeps each point's position in the source lists.
        for (i in 0 until minOf(totalValueList.size, categoryValueList.size)) {
            try {
                valueListForFirst.add(totalValueList[i].getInt("month_score"))
                valueListForSecond.add(categoryValueList[i].getInt("month_score"))
                nameList.add(totalValueList[i].getString("month"))
                // This is added only after all three reads for the month succeed, and the listener
                // maps a chart point back to position i through it.
                indexList.add(i)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        val lineChart = LineChartTrend(view!!.findViewById<LineChart>(R.id.lc_trend), context)
        lineChart.showLineChart(valueListForSecond, valueListForFirst, nameList, indexList)
        lineChart.setXAxis(totalValueList.size.toFloat(), 0f,totalValueList.size) //设置X轴
        // One fifth of the month count is the x zoom factor, so about five months fill the width.
        // For example, 20 months give a factor of 4, showing a quarter of the axis.
        val xVisibleRange = (totalValueList.size.toFloat() / 5)
        // fitScreen and moveViewToX run before zoom so the factor applies to the unzoomed chart,
        // starting from the first month.
        view!!.findViewById<LineChart>(R.id.lc_trend).fitScreen() // 恢复初始缩放状态（无缩放）
        view!!.findViewById<LineChart>(R.id.lc_trend).moveViewToX(0f)//移动视图到起始位置
        view!!.findViewById<LineChart>(R.id.lc_trend).zoom(xVisibleRange, 1f, 0f,0f)// 按X轴比例缩放
        //设置折线点的监听
        view!!.findViewById<LineChart>(R.id.lc_trend).setOnChartValueSelectedListener(object : OnTransitionTextListener(), OnChartValueSelectedListener {
            override fun onNothingSelected() {
                Log.d("onNothingSelected", "onNothingSelected")
                view!!.findViewById<TextView>(R.id.tv_trend_grade).text = ""
                view!!.findViewById<TextView>(R.id.tv_trend_bottom_grade).text = ""
            }

            override fun onValueSelected(e: Entry?, h: Highlight?) {
                val index = e!!.data as Int //选中值对应的List{需要显示的内容}中的 第index项
                // Both lists are read at the same index, so the top text shows the total level and
                // the bottom text the category level for the same month.
                view!!.findViewById<TextView>(R.id.tv_trend_grade).text = totalValueList[index].getString("level_text")
                view!!.findViewById<TextView>(R.id.tv_trend_bottom_grade).text = categoryValueList[index].getString("level_text")
            }
        })
    }

    companion object {
        // the fragment initialization parameter
        private const val ARG_PARAM_JSON = "paramjson"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment QualityTreadFragment.
         */
        fun newInstance(paramJson: String): QualityTreadFragment {
            val fragment = QualityTreadFragment()
            val args = Bundle()
            args.putString(ARG_PARAM_JSON, paramJson)
            // Storing the JSON in arguments instead of a field lets the system restore it when it
            // recreates the fragment.
            fragment.arguments = args
            return fragment
        }
    }
}
