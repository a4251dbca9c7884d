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
 * 分组柱状图：每个x位置一组，每组里各数据集一根柱子
 */
public class BarChartManager {

    //组间距和柱间距，柱宽由此算出，每组宽度正好为1
    private static final float GROUP_SPACE = 0.3f;
    private static final float BAR_SPACE = 0.05f;

    private BarChart mBarChart;
    private XAxis xAxis;

    public BarChartManager(BarChart barChart, Context context) {
        this.mBarChart = barChart;
        mBarChart.getDescription().setEnabled(false);
        mBarChart.setDrawGridBackground(false);
        mBarChart.setDrawBarShadow(false);
        mBarChart.getAxisRight().setEnabled(false);
        mBarChart.getAxisLeft().setAxisMinimum(0f);
        xAxis = mBarChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setCenterAxisLabels(true);
    }

    /**
     * @param xAxisValues x位置，每组一个
     * @param yAxisValues 每个数据集的值，与xAxisValues等长
     * @param labels      数据集名称（图例）
     * @param xLabels     每组下方的文字
     * @param colours     数据集颜色
     */
    public void showBarChart(List<Float> xAxisValues, List<List<Float>> yAxisValues, List<String> labels,
                             final List<String> xLabels, List<Integer> colours) {
        List<IBarDataSet> dataSets = new ArrayList<>();
        for (int i = 0; i < yAxisValues.size(); i++) {
            List<BarEntry> entries = new ArrayList<>();
            for (int j = 0; j < yAxisValues.get(i).size(); j++) {
                entries.add(new BarEntry(xAxisValues.get(j), yAxisValues.get(i).get(j)));
            }
            BarDataSet barDataSet = new BarDataSet(entries, labels.get(i));
            barDataSet.setColor(colours.get(i));
            barDataSet.setValueTextColor(colours.get(i));
            barDataSet.setValueTextSize(10f);
            dataSets.add(barDataSet);
        }
        // Group i spans [i, i + 1), so its label sits at i + 0.5.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int index = (int) value;
                return index >= 0 && index < xLabels.size() ? xLabels.get(index) : "";
            }
        });
        BarData data = new BarData(dataSets);
        data.setBarWidth((1 - GROUP_SPACE) / dataSets.size() - BAR_SPACE);
        data.groupBars(0, GROUP_SPACE, BAR_SPACE);
        mBarChart.setData(data);
    }

    /**
     * x轴范围和标签数
     */
    public void setXAxis(float max, float min, int labelCount) {
        xAxis.setAxisMaximum(max);
        xAxis.setAxisMinimum(min);
        xAxis.setLabelCount(labelCount, false);
        mBarChart.invalidate();
    }
}
