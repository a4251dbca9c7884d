// Stand-in for MPAndroidChart (not served by any registry): the tapped point handed to OnChartValueSelectedListener.
package com.github.mikephil.charting.highlight;

public class Highlight {

    public final float x;
    public final float y;

    public Highlight(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
