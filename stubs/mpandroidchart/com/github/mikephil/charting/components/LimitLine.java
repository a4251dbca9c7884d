// Stand-in for MPAndroidChart (not served by any registry): a labelled horizontal line at a y value.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class LimitLine {

    // Read by the charts. Sizes are in dp.
    public final float limit;
    public final String label;
    public float lineWidth = 2f;
    public float textSize = 9f;
    public int lineColor = Color.rgb(237, 91, 91);
    public int textColor = Color.BLACK;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
