// Stand-in for MPAndroidChart (not served by any registry): a labelled line at a y value; limit lines are not drawn, so it keeps nothing.
package com.github.mikephil.charting.components;

public class LimitLine {

    public LimitLine(float limit, String label) {
    }

    public void setLineWidth(float lineWidth) {
    }

    public void setTextSize(float textSize) {
    }

    public void setLineColor(int lineColor) {
    }

    public void setTextColor(int textColor) {
    }
}
