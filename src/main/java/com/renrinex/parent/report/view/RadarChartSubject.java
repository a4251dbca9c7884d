/*
 * Wraps a RadarChart supplied by the caller and draws two overlapping filled series on a fixed 0
 * to 100 scale, one spoke per category. showRadarChart resets the styling through initRadarChart,
 * maps each spoke index to a name from xrounds, pairs the two value lists by index into entries
 * and hands both sets to the chart. Only the second series shows value labels, each drawn as a
 * percentage.
 */
package com.renrinex.parent.report.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.renrinex.parent.R;

import java.util.ArrayList;

public class RadarChartSubject {
    private RadarChart mRadarChart;
    private Context mContext;

    public RadarChartSubject(RadarChart mRadarChart, Context mContext) {
        this.mRadarChart = mRadarChart;
        this.mContext = mContext;
    }

    /**
     * Sets the web colors, a one-second ease-in-out animation on both axes and a fixed y range; it
     * runs on every showRadarChart call.
     */
    private void initRadarChart() {

        mRadarChart.setBackgroundColor(ContextCompat.getColor(mContext, R.color.front_white));//背景颜色
        mRadarChart.getDescription().setEnabled(false);

        //保障填充效果
        mRadarChart.setWebLineWidth(1f);
        mRadarChart.setWebColor(ContextCompat.getColor(mContext, R.color.front_gray));
        mRadarChart.setWebLineWidthInner(1f);
        mRadarChart.setWebColorInner(ContextCompat.getColor(mContext, R.color.front_gray));
        mRadarChart.setWebAlpha(100);

        mRadarChart.animateXY(1000, 1000, Easing.EasingOption.EaseInOutQuad, Easing.EasingOption
                .EaseInOutQuad);

        //xAxis
        XAxis xAxis = mRadarChart.getXAxis();
        xAxis.setTextSize(10);
        xAxis.setYOffset(0f);
        xAxis.setXOffset(0f);
        xAxis.setTextColor(ContextCompat.getColor(mContext, R.color.front_gray));


        //yAxis
        YAxis yAxis = mRadarChart.getYAxis();
        yAxis.setTextSize(10);
        // The fixed 0 to 100 range means a value of 100 reaches the outer web and 50 lies halfway,
        // whatever the data holds.
        yAxis.setAxisMinimum(0f);//目标值越大，偏移量越大
        yAxis.setAxisMaximum(100f);//目标值越小，偏移量越大
        // Ring values are hidden, so the scale is read only from the web and the point labels.
        yAxis.setDrawLabels(false);

        //图例标签
        mRadarChart.getLegend().setEnabled(false);
    }

    /**
     * @param xValuses 每个类型的值
     * @param counts   总次数
     * @param xrounds  子类List
     */
    public void showRadarChart(ArrayList<Integer> xValuses, ArrayList<Integer> counts, final
    ArrayList<String> xrounds) {
        initRadarChart();

        //xAxis
        XAxis xAxis = mRadarChart.getXAxis();
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Spoke index 2 with xrounds ["Math", "Art", "Music"] gives "Music"; an index at
                // or past the list size gives an empty label.
                if (value >= xrounds.size()) {
                    return "";
                } else {
                    return xrounds.get((int) value);
                }
            }
        });

        ArrayList<RadarEntry> entries1 = new ArrayList<>();
        ArrayList<RadarEntry> entries2 = new ArrayList<>();

        // Spoke order follows list order; xValuses sets the spoke count, and counts must hold at
        // least as many items because counts.get(i) is read for each index.
        for (int i = 0; i < xValuses.size(); i++) {

            float val1 = xValuses.get(i);
            entries1.add(new RadarEntry(val1));

            float val2 = counts.get(i);
            entries2.add(new RadarEntry(val2));
        }

        RadarDataSet set1 = new RadarDataSet(entries1, "同分数段");
        set1.setColor(Color.parseColor("#47a7ff"));
        set1.setFillColor(Color.parseColor("#4547a7ff"));
        set1.setDrawFilled(true);
        set1.setLineWidth(2f);
        set1.setDrawHighlightCircleEnabled(true);
        set1.setDrawHighlightIndicators(false);
        set1.setValueFormatter(new IValueFormatter() {

            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler
                    viewPortHandler) {
                // Labels come from the entry's float y, so 85 is shown as "85.0%".
                return entry.getY() + "%";
            }
        });


        RadarDataSet set2 = new RadarDataSet(entries2, "单科击败率");
        set2.setColor(Color.parseColor("#fe9f9f"));
        set2.setFillColor(Color.parseColor("#45fe9f9f"));
        set2.setDrawFilled(true);
        set2.setLineWidth(2f);
        set2.setDrawHighlightCircleEnabled(true);
        set2.setDrawHighlightIndicators(false);
        set2.setValueFormatter(new IValueFormatter() {

            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler
                    viewPortHandler) {
                return entry.getY() + "%";
            }
        });

        ArrayList<IRadarDataSet> sets = new ArrayList<>();
        sets.add(set1);
        sets.add(set2);

        // Order matters: data.setDrawValues(false) turns values off on every set already added,
        // and set2's setting afterwards turns them back on for that set alone, so only the second
        // series shows labels.
        RadarData data = new RadarData(sets);
        data.setValueTextSize(10f);
        data.setDrawValues(false);
        set2.setDrawValues(true);
        data.setValueTextColor(ContextCompat.getColor(mContext, R.color.front_gray));

        mRadarChart.setData(data);
        // Redraws at once so the new data and formatter take effect.
        mRadarChart.invalidate();
    }


}
