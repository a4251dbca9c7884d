/*
 * Wraps an MPAndroidChart RadarChart to draw one filled score polygon. showRadarChart is the entry
 * point. It reapplies the fixed styling in initRadarChart, which also restarts the entry
 * animation, then builds a single RadarDataSet from the values and labels each spoke from a title
 * list. The same chart and context are used on every call, so each call replaces the data the
 * chart shows.
 */
package com.renrinex.parent.quality.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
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

public class RadarChartQuality {
    private RadarChart mRadarChart;
    private Context mContext;

    public RadarChartQuality(RadarChart mRadarChart, Context mContext) {
        this.mRadarChart = mRadarChart;
        this.mContext = mContext;
    }

    /**
     * Makes the chart display-only. The y range is pinned to 0 to 100, so the polygon's size is
     * not rescaled to the largest value.
     */
    private void initRadarChart() {
        mRadarChart.setTouchEnabled(false);

        mRadarChart.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_white));

        mRadarChart.getDescription().setEnabled(false);

        mRadarChart.setWebLineWidth(1f);
        mRadarChart.setWebColor(Color.parseColor("#E7E7E7"));
        mRadarChart.setWebLineWidthInner(1f);
        mRadarChart.setWebColorInner(Color.parseColor("#E7E7E7"));
        mRadarChart.setWebAlpha(100);

        mRadarChart.animateXY(1000, 1000, Easing.EasingOption.EaseInOutQuad, Easing.EasingOption.EaseInOutQuad);

        XAxis xAxis = mRadarChart.getXAxis();
        xAxis.setTextSize(10f);
        // Granularity 1 keeps x labels on whole indices, one per spoke.
        xAxis.setGranularity(1f);
        xAxis.setTextColor(ContextCompat.getColor(mContext, R.color.front_gray));

        YAxis yAxis = mRadarChart.getYAxis();
        yAxis.setTextSize(10f);
        yAxis.setGranularity(1f);
        yAxis.setAxisMinimum(0f);
        yAxis.setAxisMaximum(100f);
        yAxis.setDrawLabels(false);

        Legend legend = mRadarChart.getLegend();
        legend.setEnabled(false);
    }

    /**
     * 显示雷达图
     *
     * @param dataList  数据列表
     * @param mTitleList 坐标轴标题
     * @param color  线条颜色
     * @param fillColor 填充颜色
     */
    public void showRadarChart(ArrayList<Long> dataList, ArrayList<String> titleList, final ArrayList<String> mTitleList, int color, int fillColor) {
        initRadarChart();

        mRadarChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The axis value is the spoke index. An index past the end of mTitleList gets an
                // empty label, so 5 values with 4 titles leave the fifth spoke unnamed.
                return (int) value >= mTitleList.size() ? "" : mTitleList.get((int) value);
            }
        });

        ArrayList<RadarEntry> yValues = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            // Each Long is unboxed and widened to float. Spoke order follows dataList order.
            float val = dataList.get(i);
            yValues.add(new RadarEntry(val));
        }

        RadarDataSet set1 = new RadarDataSet(yValues, "");
        set1.setColor(color);
        set1.setFillColor(fillColor);
        set1.setDrawFilled(true);
        set1.setLineWidth(1f);
        set1.setDrawHighlightCircleEnabled(true);
        set1.setDrawHighlightIndicators(false);

        set1.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Prints the float as Java text, so a score of 85 shows as 85.0.
                return String.valueOf(value);
            }
        });

        ArrayList<IRadarDataSet> sets = new ArrayList<IRadarDataSet>();
        sets.add(set1);

        RadarData data = new RadarData(sets);
        data.setValueTextSize(10f);
        // The order matters. data.setDrawValues affects every set already added, and the
        // set1.setDrawValues call after it turns value text back on for this set alone.
        data.setDrawValues(false);
        set1.setDrawValues(true);
        data.setValueTextColor(ContextCompat.getColor(mContext, R.color.front_gray));

        mRadarChart.setData(data);
        mRadarChart.invalidate();
    }
}
