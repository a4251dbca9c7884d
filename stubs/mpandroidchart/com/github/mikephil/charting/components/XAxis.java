// Stand-in for MPAndroidChart (not served by any registry): the x axis; its labels are drawn below the chart, or round a radar chart.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    /** BOTTOM is the only position, and the one drawn. */
    public void setPosition(XAxisPosition position) {
    }

    /** Labels keep their usual place; the code only passes 0. */
    public void setXOffset(float xOffset) {
    }

    public void setYOffset(float yOffset) {
    }
}
