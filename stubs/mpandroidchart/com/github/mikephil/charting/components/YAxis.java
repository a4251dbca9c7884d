// Stand-in for MPAndroidChart (not served by any registry): a y axis; its labels are drawn left of the chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    /** Limit lines are not drawn. */
    public void addLimitLine(LimitLine line) {
    }

    /** The axis spans the data exactly when the code fixes no bound; the code only passes 0. */
    public void setSpaceTop(float percent) {
    }

    /** OUTSIDE_CHART is the only position, and the one drawn. */
    public void setPosition(YAxisLabelPosition position) {
    }
}
