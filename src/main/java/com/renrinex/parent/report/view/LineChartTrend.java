/*
 * Wraps a LineChart supplied by the caller and draws two integer series as trend lines over a
 * shared x index, with text labels on the x axis. The constructor caches the chart's axes, and
 * showLineChart must run first: it restyles the chart through initLineChart, turns each list index
 * into an x position, attaches optional per-point integers and sets the label formatter. The
 * remaining public methods change axis ranges, limit lines, the description or the labels, and
 * redraw with invalidate.
 */
package com.renrinex.parent.report.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.renrinex.parent.R;

import java.util.ArrayList;
import java.util.List;

public class LineChartTrend {
    private LineChart mLineChart;
    private Context mContext;
    /**
     * Fetched once in the constructor and styled in place, so settings applied to these objects
     * take effect on mLineChart directly.
     */
    private XAxis xAxis;
    private YAxis leftAxis;
    private YAxis rightAxis;

    public LineChartTrend(LineChart mLineChart, Context mContext) {
        this.mLineChart = mLineChart;
        this.mContext = mContext;
        leftAxis= this.mLineChart.getAxisLeft();
        rightAxis = this.mLineChart.getAxisRight();
        xAxis = this.mLineChart.getXAxis();
    }

    /**
     * Sets the shared look: no description, legend, border, grid background or scaling, a
     * one-second linear animation on both axes, bottom x labels and a dashed left-axis grid. Since
     * showLineChart calls it on every draw, the left-axis minimum returns to 0 each time.
     */
    private void initLineChart() {

        mLineChart.getDescription().setEnabled(false);
        mLineChart.setBackgroundColor(ContextCompat.getColor(mContext, R.color.front_white));//背景颜色
        mLineChart.setDrawGridBackground(false);//是否显示表格颜色,表格的颜色
        mLineChart.setDrawBorders(false);

        mLineChart.animateY(1000, Easing.EasingOption.Linear);//延时画图option
        mLineChart.animateX(1000, Easing.EasingOption.Linear);

        mLineChart.setScaleEnabled(false);

        //折线图例 标签 设置
        mLineChart.getLegend().setEnabled(false);//不显示图例

        //x轴
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//x轴的显示位置
        // A step of 1 keeps x labels on whole numbers, which matches the integer index used as
        // each point's x and the int cast in the formatter.
        xAxis.setGranularity(1f);
        xAxis.setCenterAxisLabels(false);//坐标点是居中还是偏左
        xAxis.setDrawAxisLine(true);//是否绘制x轴的线条
        xAxis.setDrawGridLines(false);//x坐标不显示y数据点平行与y轴的网格线
        xAxis.setTextColor(ContextCompat.getColor(mContext, R.color.front_ash));


        //左侧Y轴
        leftAxis.setAxisMinimum(0f);// 设置最小显示y坐标值
        leftAxis.setTextColor(ContextCompat.getColor(mContext, R.color.front_ash));
        leftAxis.enableGridDashedLine(10f, 10f, 5f);//设置与网格平行的虚线,所有的轴


        //右侧Y轴
        rightAxis.setAxisMinimum(0);//设置右侧最小值
        // The right axis is hidden; setYAxis still mirrors the left range onto it.
        rightAxis.setEnabled(false);//设置是否绘制这个y轴,不绘制的话,数据图像就不会绘制为也没有网格线

    }

    /**
     * 显示两条线
     *
     * @param nameCounts  第一条线的值
     * @param valueCounts 第二条线的值
     * @param labels      x轴标签
     */
    public void showLineChart(ArrayList<Integer> nameCounts, ArrayList<Integer>
            valueCounts, ArrayList<String> labels) {

        // With null details, no Entry gets an attached data object.
        showLineChart(nameCounts, valueCounts, labels, null);
    }

    /**
     * 显示两条折性
     *
     * @param nameCounts
     * @param valueCounts
     * @param labels
     * @param details
     */
    public void showLineChart(ArrayList<Integer> nameCounts, ArrayList<Integer>
            valueCounts, final ArrayList<String> labels, ArrayList<Integer> details) {

        // Runs the styling reset before building data, so any setYAxis call has to follow this
        // method or its min is lost.
        initLineChart();

        ArrayList<Entry> firstYVals = new ArrayList<>();// 定义第一数据

        // Index i is the x value and the list item the y value: nameCounts [5, 8] become points
        // (0,5) and (1,8). A non-null details list must be at least as long as nameCounts, as
        // details.get(i) is read for each index and stored as that Entry's data object.
        for (int i = 0; i < nameCounts.size(); i++) {

            //   * 注意：Entry类的参数说明：
            // * 1、参数一分标星x轴，参数y轴：100 95 90 95 105 90 100
            // * 2、参数三可以传一个对象

            firstYVals.add(new Entry(i, nameCounts.get(i), details != null ? details.get(i) : null));
        }


        ArrayList<Entry> secondYVals = new ArrayList<>();// 定义第二数据

        for (int i = 0; i < valueCounts.size(); i++) {
            // Second series with the same index-as-x rule; details is read by index again, so it
            // must also cover valueCounts.size() items when given.
            secondYVals.add(new Entry(i, valueCounts.get(i), details != null ? details.get(i) : null));
        }

        LineDataSet firstSet;
        LineDataSet secondSet;
        // Both sets get empty labels; they would only appear in the legend, which initLineChart
        // disables.
        firstSet = new LineDataSet(firstYVals, "");
        secondSet = new LineDataSet(secondYVals, "");

        //折线
        firstSet.setValueFormatter(new LargeValueFormatter());
        firstSet.setLineWidth(1f);
        firstSet.setColor(Color.parseColor("#f48283"));

        firstSet.setCircleColor(Color.parseColor("#f48283"));
        firstSet.setCircleRadius(5f);
        // Tapping a point can highlight it on both sets here, since highlighting is left on for
        // secondSet below as well.
        secondSet.setHighlightEnabled(true);

        //折线上标注
        firstSet.setDrawValues(true);//是否绘制显示数据
        // Point values are drawn above the line in its color, shortened by LargeValueFormatter, so
        // 2500 shows as 2.5k.
        firstSet.setValueTextColor(Color.parseColor("#f48283"));
        firstSet.setValueTextSize(10f);

        // Both sets use the left axis, the only visible one, so setYAxis bounds apply to both
        // lines.
        firstSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        //2
        secondSet.setValueFormatter(new LargeValueFormatter());
        secondSet.setLineWidth(1f);
        secondSet.setColor(Color.parseColor("#4da9fc"));

        secondSet.setCircleColor(Color.parseColor("#4da9fc"));
        secondSet.setCircleRadius(5f);

        secondSet.setHighlightEnabled(true);

        secondSet.setDrawValues(true);//是否绘制显示数据
        secondSet.setValueTextColor(Color.parseColor("#4da9fc"));
        secondSet.setValueTextSize(10f);

        secondSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        // First set goes in at index 0, second at index 1, in the order they are added.
        LineData data = new LineData();
        data.addDataSet(firstSet);//要绘制那几条线
        data.addDataSet(secondSet);//要绘制那几条线


        xAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Looks the position up in labels: with labels ["Jan", "Feb", "Mar"], 2.0 gives
                // "Mar", 3.0 or any negative value gives an empty label, and 0.9 truncates to
                // "Jan".
                if (value >= 0 && value < labels.size()) {
                    return labels.get((int) value);
                } else {
                    return "";
                }
            }
        });
        // labels is held by reference in the formatter, so editing that list later changes the
        // drawn labels.
        mLineChart.setData(data);

    }

    /**
     * 设置y轴
     *
     * @param max
     * @param min
     */
    public void setYAxis(float max, float min, int labelCount) {
        // A range with max below min is ignored and the old bounds remain; equal values pass.
        if (max < min) {
            return;
        }
        //左侧Y轴
        leftAxis.setAxisMaximum(max);//设置最大y坐标值（限制y坐标的范围）
        leftAxis.setAxisMinimum(min);// 设置最小显示y坐标值
        // force is false, so the library may pick a count near labelCount that gives even steps.
        leftAxis.setLabelCount(labelCount, false);
        //右侧Y轴
        rightAxis.setAxisMaximum(max);//设置最大y坐标值（限制y坐标的范围）
        rightAxis.setAxisMinimum(min);//设置右侧最小值
        rightAxis.setLabelCount(labelCount, false);
        // The right axis gets the same bounds as the left so both ranges stay equal.
        mLineChart.invalidate();
    }

    /**
     * 设置x轴
     *
     * @param max
     * @param min
     */
    public void setXAxis(float max, float min, int labelCount) {
        // Bounds are passed as given, with no max < min guard like setYAxis; indexes past the
        // labels list show blank through the formatter.
        xAxis.setAxisMaximum(max);//设置最大x坐标值
        xAxis.setAxisMinimum(min);// 设置最小显示x坐标值
        xAxis.setLabelCount(labelCount, false);
        mLineChart.invalidate();
    }

    /**
     * @param maxLimitNumber limit value
     * @param description    说明
     * @param varyty         限制色彩变换
     */
    public void setHightLimitLine(float maxLimitNumber, String description, int varyty) {
        String s = "高限制线";
        if (description != null) {
            s = description;
        }
        // Each call adds another limit line to the left axis; varyty colors both line and text,
        // and a null description uses the default label.
        LimitLine limitLine = new LimitLine(maxLimitNumber, s);
        limitLine.setLineWidth(4f);
        limitLine.setTextSize(10f);
        limitLine.setLineColor(varyty);
        limitLine.setTextColor(varyty);
        leftAxis.addLimitLine(limitLine);
        mLineChart.invalidate();
    }


    public void setLowLimitLine(int minLimitNumber, String description) {
        String s = "低限制线";
        if (description != null) {
            s = description;
        }
        // Like the high line, but no colors are set, so line and text keep LimitLine's defaults;
        // the int value becomes a float.
        LimitLine limitLine1 = new LimitLine(minLimitNumber, s);
        limitLine1.setLineWidth(4f);
        limitLine1.setTextSize(10f);
        leftAxis.addLimitLine(limitLine1);
        mLineChart.invalidate();
    }

    /**
     * 设置图表描述
     *
     * @param description string
     */
    public void setDescription(String description) {
        // initLineChart disables the description the chart holds, so call this after showLineChart
        // for the text to show.
        Description myDesc = new Description();
        myDesc.setText(description);
        mLineChart.setDescription(myDesc);
        mLineChart.invalidate();
    }

    /**
     * @param values 动态改变X轴值
     */
    public void setxAxisValues(List<String> values) {
        // Swaps out the formatter from showLineChart for one that indexes values directly, so
        // values must have an item for every whole x position the axis labels, starting at 0;
        // calling showLineChart again brings back the bounded labels lookup.
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return values.get((int) value);
            }
        });
        mLineChart.invalidate();
    }

}
