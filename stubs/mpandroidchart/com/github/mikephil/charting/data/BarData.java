// Stand-in for MPAndroidChart (not served by any registry): the bar sets of a BarChart, their bar width, and side-by-side grouping.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData {

    /** In x units. */
    public float barWidth = 0.85f;

    public BarData() {
    }

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    /**
     * Puts the i-th bar of every set side by side in group i, which starts at fromX + i * group
     * width, where group width = groupSpace + sets * (bar width + barSpace). Entry x values are
     * replaced.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        float groupWidth = groupSpace + sets.size() * (barWidth + barSpace);
        int groups = 0;
        for (DataSet<?> set : sets) {
            groups = Math.max(groups, set.entries.size());
        }
        for (int i = 0; i < groups; i++) {
            float x = fromX + i * groupWidth + groupSpace / 2f;
            for (DataSet<?> set : sets) {
                x += barSpace / 2f + barWidth / 2f;
                if (i < set.entries.size()) {
                    set.entries.get(i).x = x;
                }
                x += barWidth / 2f + barSpace / 2f;
            }
        }
    }
}
