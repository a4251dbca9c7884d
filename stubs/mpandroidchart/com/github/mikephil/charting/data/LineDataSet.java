// Stand-in for MPAndroidChart (not served by any registry): a line of points, each drawn as a dot in the line's colour.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    public enum Mode {
        LINEAR
    }

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    // Dots are a fixed size in the line's colour, and points are joined by straight lines.

    public void setCircleColor(int color) {
    }

    public void setCircleRadius(float radius) {
    }

    public void setDrawCircles(boolean drawCircles) {
    }

    public void setMode(Mode mode) {
    }
}
