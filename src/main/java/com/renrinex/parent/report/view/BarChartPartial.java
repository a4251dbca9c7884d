/*
 * Wraps a caller-supplied BarChart for report display. The constructor caches its three axes, and
 * initLineChart restyles the chart at the start of each showBarChart overload. The single-set
 * overload colours each bar by the sign of its value and takes its own list of x labels. The
 * multi-set overload groups one bar per set at each x position, with one colour per set.
 * initLineChart leaves the left-axis range alone, so a range from setYAxis persists across
 * showBarChart calls, but it disables the description, so setDescription must follow showBarChart.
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
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.renrinex.parent.R;

import java.util.ArrayList;
import java.util.List;

public class BarChartPartial  {

    /**
     * The chart being configured; all methods work on it or on its cached axes.
     */
    private BarChart mBarChart;
    /**
     * Used only to resolve color resources.
     */
    private Context mContext;
    private YAxis leftAxis;//左侧Y轴
    private YAxis rightAxis;//右侧Y轴
    private XAxis xAxis;//X轴



    /**
     * Caches the chart's own axis instances for later setters.
     */
    public BarChartPartial(BarChart mBarChart, Context context) {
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
        //不可缩放
        mBarChart.setScaleEnabled(false);
        //设置动画效果
        mBarChart.animateY(1000, Easing.EasingOption.Linear);
        mBarChart.animateX(1000, Easing.EasingOption.Linear);
        //关闭图例显示
        mBarChart.getLegend().setEnabled(false);

        /***XY轴的设置***/

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //设置X轴的最小间隔为0
        xAxis.setGranularity(0f);
        // Granularity 0 leaves no minimum step between x labels, and labels are not centred here.
        xAxis.setDrawAxisLine(true);//轴
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(ContextCompat.getColor(mContext, R.color.front_ash));


        //设置Y轴网格为虚线
        leftAxis.enableGridDashedLine(10f,10f,5f);
        // No range is set here, so a range from setYAxis survives later showBarChart calls;
        // without one the library scales to the data.
        leftAxis.setTextColor(ContextCompat.getColor(mContext, R.color.front_ash));

        // The right axis is hidden, though setYAxis still keeps its range in step.
        rightAxis.setEnabled(false);

    }

    /**
     * 只有一组柱状数据的时候显示图表,正值与负值使用不同颜色
     * @param xValues
     * @param yValues
     * @param label
     * @param mXValues
     * @param positivecolor
     * @param negativecolor
     */
    public void showBarChart(List<Float> xValues, List<Float> yValues, String label,List<String> mXValues,int positivecolor,int negativecolor) {
        initLineChart();

        //设置数据

        ArrayList<BarEntry> entries = new ArrayList<>();
        List<Integer> colors=new ArrayList<>();
        // Pairs x and y by index and picks a colour for every bar; yValues must be at least as
        // long as xValues.
        for (int i = 0; i < xValues.size(); i++) {
            entries.add(new BarEntry(xValues.get(i), yValues.get(i)));
            // Only strictly positive values take positivecolor, so y = 0 and negatives are drawn
            // in negativecolor.
            if (yValues.get(i)>0)
            {
                colors.add(positivecolor);
            }else
            {
                colors.add(negativecolor);
            }

        }

        BarDataSet set1 = new BarDataSet(entries, label);
        //设置颜色
        set1.setColors(colors);



        // Value labels reuse the per-bar colours, so each number matches its bar.
        set1.setValueTextColors(colors);

        //设置数据集值字体
        set1.setValueTextSize(10f);


        //数据集
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        //绘制图表
        BarData data = new BarData(dataSets);

        // One fewer label than points, e.g. 6 x values ask for 5; force false lets the library
        // adjust.
        xAxis.setLabelCount((int)xValues.size()-1, false);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Positions outside mXValues get an empty label rather than a number.
                if(value<0||value>=mXValues.size()){
                    return "";
                }

                // Axis value 3.0 reads mXValues[3], and fractional positions truncate to the lower
                // index.
                return mXValues.get((int) value);
            }

        });

        mBarChart.setData(data);
    }

    /**
     * 有多组柱状数据的时候显示图表
     * @param xValues   x值
     * @param yValuesList   每组数据的y值
     * @param labels    每组数据的名称
     * @param xvalues   X轴显示的文字
     * @param colorsList    每组数据的颜色
     */
    public void showBarChart(List<Float> xValues, List<List<Float>> yValuesList, List<String> labels, List<String> xvalues, List<Integer> colorsList) {
        // Restyles the chart first, which also disables any description set earlier.
        initLineChart();

        //设置数据

        //获取数据集
        BarData data = new BarData();

        //每组数据的显示样式设置

        for (int j = 0; j < yValuesList.size(); j++) {

            ArrayList<BarEntry> entries = new ArrayList<>();

            for (int i = 0; i < yValuesList.get(j).size(); i++) {
                // Group j's i-th value is paired with xValues[i], so xValues must cover the
                // longest group, and labels and colorsList need one entry per group.
                entries.add(new BarEntry(xValues.get(i), yValuesList.get(j).get(i)));
            }

            // Each group gets a single colour, colorsList[j], for both its bars and its value
            // text.
            BarDataSet set = new BarDataSet(entries, labels.get(j));

            //设置颜色
            set.setColor(colorsList.get(j));
            //设置数据集值上文字的颜色
            set.setValueTextColor(colorsList.get(j));
            set.setValueTextSize(10f);

            //从左边轴的数据
            set.setAxisDependency(YAxis.AxisDependency.LEFT);
            // All sets follow the left axis, so one setYAxis range applies to every group.
            data.addDataSet(set);
        }

        //设置条形宽度比例
        double factor=((double)((1 - 0.12)/yValuesList.size()))/10;
        //设置X轴的刻度数
        xAxis.setLabelCount(xValues.size()-1, false);
        // Maps each axis position to a label in xvalues, replacing the formatter from
        // setxAxisValues.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if(value<0||value>=xvalues.size()){
                    // Out-of-range positions show the truncated number, e.g. 4.7 with 4 labels
                    // shows 4.
                    return String.valueOf((int)value);
                }

                return xvalues.get((int) value);
            }

        });
        //设置条形宽度和组间距
        data.setBarWidth((float) (9*factor));
        // factor = 0.88/n/10, so bar width (9 factor) plus bar space (1 factor) fills 0.88 per
        // group, and the 0.12 group space brings each group to one unit; with n = 2, bars are
        // 0.396 wide. groupBars places group k from x = k, replacing the x values given.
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
        // Ignores only an inverted range; max equal to min is applied.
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

        // Bounds are used as given, without checking their order.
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
        // Adds one more line to the left axis; repeated calls stack, since nothing here removes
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
        // No colours are set, so the library defaults apply; the int position is widened to float.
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

        // Replaces the description that initLineChart disabled; a later showBarChart disables it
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

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                // Plain lookup with no bounds check: every axis position drawn must truncate to a
                // valid index of values. Either showBarChart overload replaces this formatter.
                return values.get((int) value);
            }

        });
        mBarChart.invalidate();
    }




}
