// Stand-in for MPAndroidChart (not served by any registry): the slices of a pie, and how their value lines look.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    public enum ValuePosition {
        OUTSIDE_SLICE
    }

    // Read by PieChart. Offset is a percent of the radius, lengths are parts of it. Without a position, text goes inside the slice.
    public ValuePosition valuePosition;
    public float line1Offset = 75f;
    public float line1Length = 0.3f;
    public float line2Length = 0.4f;
    public int valueLineColor = Color.BLACK;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    public void setYValuePosition(ValuePosition position) {
        valuePosition = position;
    }

    public void setValueLinePart1OffsetPercentage(float percent) {
        line1Offset = percent;
    }

    public void setValueLinePart1Length(float length) {
        line1Length = length;
    }

    public void setValueLinePart2Length(float length) {
        line2Length = length;
    }

    public void setValueLineColor(int color) {
        valueLineColor = color;
    }

    /** Slices are drawn edge to edge; the code only passes 0. */
    public void setSliceSpace(float space) {
    }

    /** Selected slices are not drawn differently. */
    public void setSelectionShift(float shift) {
    }
}
