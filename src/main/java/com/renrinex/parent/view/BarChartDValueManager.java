package com.renrinex.parent.view;

import android.content.Context;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 差值柱状图：正值和负值的柱子用两种颜色
 */
public class BarChartDValueManager {

    private BarChart mBarChart;
    private XAxis xAxis;

    public BarChartDValueManager(BarChart barChart, Context context) {
        this.mBarChart = barChart;
        mBarChart.getDescription().setEnabled(false);
        mBarChart.getLegend().setEnabled(false);
        mBarChart.setDrawGridBackground(false);
        mBarChart.setDrawBarShadow(false);
        mBarChart.getAxisRight().setEnabled(false);
        xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
    }

    /**
     * @param xAxisValues x位置，0到n-1
     * @param yAxisValues 差值，与xAxisValues等长
     * @param label       数据集名称
     * @param xLabels     每根柱子下方的文字
     * @param colorA      正值（含0）的颜色
     * @param colorB      负值的颜色
     */
    public void showBarChart(List<Float> xAxisValues, List<Float> yAxisValues, String label,
                             final List<String> xLabels, int colorA, int colorB) {
        List<BarEntry> entries = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < yAxisValues.size(); i++) {
            entries.add(new BarEntry(xAxisValues.get(i), yAxisValues.get(i)));
            colors.add(yAxisValues.get(i) >= 0 ? colorA : colorB);
        }
        BarDataSet barDataSet = new BarDataSet(entries, label);
        barDataSet.setColors(colors);
        barDataSet.setValueTextColors(colors);
        barDataSet.setValueTextSize(10f);
        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int index = Math.round(value);
                return index >= 0 && index < xLabels.size() ? xLabels.get(index) : "";
            }
        });
        // Half a bar of room at each end, and one label under every bar.
        xAxis.setAxisMinimum(-0.5f);
        xAxis.setAxisMaximum(xLabels.size() - 0.5f);
        xAxis.setLabelCount(xLabels.size(), false);
        BarData data = new BarData(dataSets);
        data.setBarWidth(0.6f);
        mBarChart.setData(data);
    }
}
