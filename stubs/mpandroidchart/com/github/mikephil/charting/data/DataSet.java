// Stand-in for MPAndroidChart (not served by any registry): what every data set shares: its entries, colours and value text.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.Collections;
import java.util.List;

public class DataSet<T extends Entry> {

    // Read by the charts. The entry list is the code's own, so entries it adds later are drawn too. The text size is in dp.
    public final List<T> entries;
    public List<Integer> colors = Collections.singletonList(Color.rgb(140, 234, 255));
    public List<Integer> valueColors = Collections.singletonList(Color.BLACK);
    public float valueTextSize = 9f;
    public IValueFormatter valueFormatter;
    public boolean drawValues = true;
    public boolean highlightEnabled = true;

    /** The name is for the legend, which is not drawn. */
    public DataSet(List<T> entries, String label) {
        this.entries = entries;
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

    /** Lines and outlines are drawn 1 dp wide. */
    public void setLineWidth(float width) {
    }

    /** Every set is drawn against the left axis, the only one AxisDependency names. */
    public void setAxisDependency(YAxis.AxisDependency dependency) {
    }
}
