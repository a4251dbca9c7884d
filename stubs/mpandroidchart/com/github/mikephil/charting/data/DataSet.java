// Stand-in for MPAndroidChart (not served by any registry): what every data set shares: its entries, name, colours and value text.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.Collections;
import java.util.List;

public class DataSet<T extends Entry> {

    // Read by the charts. The entry list is the code's own, so entries it adds later are drawn too. Sizes are in dp.
    public final List<T> entries;
    public final String label;
    public List<Integer> colors = Collections.singletonList(Color.rgb(140, 234, 255));
    public List<Integer> valueColors = Collections.singletonList(Color.BLACK);
    public float valueTextSize = 9f;
    public Typeface valueTypeface;
    public IValueFormatter valueFormatter;
    public boolean drawValues = true;
    public boolean highlightEnabled = true;
    public float lineWidth = 1f;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public int color(int index) {
        return colors.get(index % colors.size());
    }

    public int valueColor(int index) {
        return valueColors.get(index % valueColors.size());
    }

    public void setColor(int color) {
        colors = Collections.singletonList(color);
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setValueTextColor(int color) {
        valueColors = Collections.singletonList(color);
    }

    public void setValueTextColors(List<Integer> colors) {
        valueColors = colors;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    /** Every set is drawn against the left axis, the only one AxisDependency names. */
    public void setAxisDependency(YAxis.AxisDependency dependency) {
    }
}
