// Stand-in for MPAndroidChart (not served by any registry): a line of points, with a circle on each.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    public enum Mode {
        LINEAR
    }

    // Read by LineChart. The radius is in dp.
    public int circleColor = Color.rgb(140, 234, 255);
    public float circleRadius = 4f;
    public boolean drawCircles = true;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    /** Points are joined by straight lines, the one mode there is. */
    public void setMode(Mode mode) {
    }
}
