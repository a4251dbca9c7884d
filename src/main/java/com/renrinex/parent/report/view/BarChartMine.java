/*
 * Wraps a caller-supplied BarChart and styles it for report display. The constructor caches the
 * chart's three axes. Each showBarChart overload first runs initLineChart to reset the shared
 * styling, then builds one or several BarDataSets and passes them to the chart. The setters adjust
 * axes, limit lines, description and x-axis labels on those cached objects, then invalidate.
 * initLineChart resets the left axis to 0–150 with five labels and disables the description, so
 * setYAxis and setDescription take effect only when called after showBarChart.
 */
package com.renrinex.parent.report.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.renrinex.parent.R;

import java.util.ArrayList;
import java.util.List;

public class BarChartMine {


    /**
     * The chart being configured; all methods act on it or on its cached axes.
     */
    private BarChart mBarChart;
    /**
     * Needed only to look up color resources.
     */
    private Context mContext;

    private YAxis leftAxis;//左侧Y轴
    private YAxis rightAxis;//右侧Y轴
    private XAxis xAxis;//X轴



    /**
     * Keeps the chart's own axis objects so the setters can change them directly.
     */
    public BarChartMine(BarChart mBarChart, Context context) {
        this.mBarChart = mBarChart;

        mContext = context;

        leftAxis = this.mBarChart.getAxisLeft();
        rightAxis= this.mBarChart.getAxisRight();
        xAxis = this.mBarChart.getXAxis();
    }
    /**
     * 初始化当前View
     */
    private void initLineChart() {
        /***图表设置***/
        //背景颜色
        mBarChart.getDescription().setEnabled(false);
        mBarChart.setBackgroundColor(ContextCompat.getColor(mContext, R.color.front_white));
        //不显示网格
        mBarChart.setDrawGridBackground(false);
        mBarChart.setDrawBarShadow(false);
        mBarChart.setHighlightFullBarEnabled(false);
        //不显示边框
        mBarChart.setDrawBorders(false);
        //设置动画效果
        mBarChart.animateY(1000, Easing.EasingOption.Linear);
        mBarChart.animateX(1000, Easing.EasingOption.Linear);


        //不可缩放
        mBarChart.setScaleEnabled(false);
        mBarChart.getLegend().setEnabled(false);

        /***XY轴的设置***/

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        // Centres labels between axis steps, so grouped bars get one label under the middle of
        // each group.
        xAxis.setCenterAxisLabels(true);
        xAxis.setDrawAxisLine(true);//轴
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(ContextCompat.getColor(mContext, R.color.front_ash));
        leftAxis.setAxisMinimum(0f);
        // The left axis is pinned to 0–150 each time showBarChart runs, overriding any earlier
        // setYAxis call.
        leftAxis.setAxisMaximum(150f);
        leftAxis.setTextColor(ContextCompat.getColor(mContext, R.color.front_ash));
        //网格线 为虚线
        leftAxis.enableGridDashedLine(10f,10f,5f);
        leftAxis.setLabelCount(5, false);

        rightAxis.setAxisMinimum(0);
        // Hidden right axis, still kept in step with the left axis by setYAxis.
        rightAxis.setEnabled(false);

    }

    /**
     * 只有一组柱状数据时的图表显示
     *
     * @param xValues
     * @param yValues
     * @param label
     * @param color
     */
    public void showBarChart(List<Float> xValues, List<Float> yValues, String label, int color) {
        // Resets styling first, discarding earlier axis-range and description changes.
        initLineChart();

        //设置数据

        ArrayList<BarEntry> entries = new ArrayList<>();
        // Pairs x and y by index; yValues needs at least as many items as xValues.
        for (int i = 0; i < xValues.size(); i++) {
            entries.add(new BarEntry(xValues.get(i), yValues.get(i)));
        }

        BarDataSet set1 = new BarDataSet(entries, label);
        //设置颜色
        set1.setColor(color);
        //设置数值字体大小
        set1.setValueTextSize(9f);

        //设置图例样式
        set1.setFormLineWidth(1f);
        set1.setFormSize(15.f);


        //数据集
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        //绘制图表
        BarData data = new BarData(dataSets);

        // Requests one label fewer than points, e.g. 5 x values give 4; with force false the
        // library may change it.
        xAxis.setLabelCount((int)xValues.size()-1, false);
        mBarChart.setData(data);


    }

    /**
     * 有多组柱状数据时的图表显示
     *
     * @param xValues   x值
     * @param yValuesList   每组数据的y值
     * @param labels    每组数据的名称
     * @param xvalues   X轴显示的文字
     * @param colorsList    每组数据的颜色
     */
    public void showBarChart(List<Float> xValues, List<List<Float>> yValuesList, List<String> labels, List<String> xvalues, List<List<Integer>> colorsList) {
        initLineChart();

        //设置数据

        //获取数据集
        BarData data = new BarData();

        //每组数据的显示样式设置

        for (int j = 0; j < yValuesList.size(); j++) {
            ArrayList<BarEntry> entries = new ArrayList<>();
            // The set is created around the entries list before the loop below fills it.
            BarDataSet set = new BarDataSet(entries, labels.get(j));
            set.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

                    // Prints the raw float, e.g. 3 is shown as 3.0.
                    return String.valueOf(value);
                }
            });


            for (int i = 0; i < yValuesList.get(j).size(); i++) {

                // Group j's i-th value is paired with xValues[i], so xValues must be as long as
                // the longest inner list.
                entries.add(new BarEntry(xValues.get(i), yValuesList.get(j).get(i)));
            }

            //设置颜色
            set.setColors(colorsList.get(j));
            // colorsList[j] colours the bars and value text of group j by entry index, cycling if
            // shorter.
            set.setValueTextColors(colorsList.get(j));
            set.setValueTextSize(10f);
            //从左边轴的数据
            set.setAxisDependency(YAxis.AxisDependency.LEFT);
            data.addDataSet(set);
        }

        //设置条形宽度比例
        double factor=((double)((1 - 0.12)/yValuesList.size()))/10;
        //设置X轴的显示
        xAxis.setLabelCount(xValues.size()-1, false);
        // Turns axis positions into text from xvalues, replacing any formatter from
        // setxAxisValues.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if(value<0||value>=xvalues.size()){
                    // Out-of-range positions show the truncated number instead, e.g. -0.5 shows 0.
                    return String.valueOf((int)value);
                }

                // The cast truncates a centred position such as 1.5 to index 1.
                return xvalues.get((int) value);
            }

        });
        //设置条形宽度
        data.setBarWidth((float) (9*factor));
        // With factor = 0.88/n/10, the bars (9 factor) plus their spaces (1 factor) fill 0.88 per
        // group, and the 0.12 group space makes each group one unit wide. For n = 4, factor is
        // 0.022 and bars are 0.198 wide. groupBars places group k from x = k, replacing the x
        // values given.
        data.groupBars(0f,0.12f,(float)factor);

        mBarChart.setData(data);

    }

    /**
     * 设置Y轴
     * @param max
     * @param min
     * @param labelcount
     */
    public void setYAxis(float max,float min,int labelcount){
        // Only an inverted range is ignored; equal bounds pass.
        if (max<min)
            return;

        leftAxis.setAxisMaximum(max);
        leftAxis.setAxisMinimum(min);
        leftAxis.setLabelCount(labelcount,false);

        rightAxis.setAxisMaximum(max);
        rightAxis.setAxisMinimum(min);
        rightAxis.setLabelCount(labelcount,false);

        mBarChart.invalidate();

    }

    /**
     * 设置X轴
     * @param max
     * @param min
     * @param labelCount
     */
    public void setXAxis(float max,float min,int labelCount){

        // Bounds are applied as given, with no order check.
        xAxis.setAxisMaximum(max);
        xAxis.setAxisMinimum(min);
        xAxis.setLabelCount(labelCount, false);
        mBarChart.invalidate();
    }

    /**
     * 设置高限制线
     * @param high
     * @param name
     * @param color
     */
    public void  setHightLimitLine(float high,String name,int color){
        if (name==null)
        {
            // Default label used when name is null.
            name="高限制线";
        }
        LimitLine hightLimit = new LimitLine(high, name);
        hightLimit.setLineWidth(4f);
        hightLimit.setTextSize(10f);
        hightLimit.setLineColor(color);
        hightLimit.setTextColor(color);
        // Appends to the left axis; repeated calls accumulate lines, since nothing here clears
        // them.
        leftAxis.addLimitLine(hightLimit);
        mBarChart.invalidate();
    }

    /**
     * 设置低限制线
     * @param low
     * @param name
     */
    public void  setLowLimitLine(int low,String name){
        if (name==null)
        {
            name="低限制线";
        }
        // Uses library default colours, since none are set; the int is widened to float.
        LimitLine lowLimit = new LimitLine(low, name);
        lowLimit.setLineWidth(4f);
        lowLimit.setTextSize(10f);
        leftAxis.addLimitLine(lowLimit);
        mBarChart.invalidate();
    }

    /**
     * 设置描述文字
     * @param description
     */
    public void setDescription(String description){

        // Replaces the description that initLineChart disabled; the next showBarChart disables it
        // again.
        Description des = new Description();
        des.setText(description);

        mBarChart.setDescription(des);
        mBarChart.invalidate();

    }

    /**
     * 设置X值
     * @param values
     */
    public void setxAxisValues(List<String> values){

        // Index lookup without bounds: every axis position drawn must truncate to a valid index in
        // values. The multi-group showBarChart later replaces this formatter.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                return values.get((int) value);
            }

        });
        mBarChart.invalidate();
    }

}
