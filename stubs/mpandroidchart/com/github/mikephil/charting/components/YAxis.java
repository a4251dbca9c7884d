// Stand-in for MPAndroidChart (not served by any registry): a y axis, with its limit lines.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    public final List<LimitLine> limitLines = new ArrayList<>();
    /** Percent of the data range added above and below it when the code fixes no bound. */
    public float space = 10f;

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void setSpaceTop(float percent) {
        space = percent;
    }

    /** OUTSIDE_CHART is the only position, and the one drawn. */
    public void setPosition(YAxisLabelPosition position) {
    }
}
