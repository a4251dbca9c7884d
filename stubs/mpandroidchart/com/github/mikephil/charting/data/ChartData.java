// Stand-in for MPAndroidChart (not served by any registry): what every chart's data shares: its sets, and value settings passed on to them.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChartData {

    public final List<DataSet<?>> sets = new ArrayList<>();

    public ChartData() {
    }

    /** The list holds this stand-in's data sets under their interface types. */
    public ChartData(List<?> dataSets) {
        for (Object set : dataSets) {
            sets.add((DataSet<?>) set);
        }
    }

    public void addDataSet(DataSet<?> set) {
        sets.add(set);
    }

    // The setters below change the sets held now; a set may change its own value later.

    public void setValueFormatter(IValueFormatter formatter) {
        for (DataSet<?> set : sets) {
            set.valueFormatter = formatter;
        }
    }

    public void setValueTextSize(float size) {
        for (DataSet<?> set : sets) {
            set.valueTextSize = size;
        }
    }

    public void setValueTextColor(int color) {
        for (DataSet<?> set : sets) {
            set.valueColors = Collections.singletonList(color);
        }
    }

    /** Value text keeps the default typeface. */
    public void setValueTypeface(Typeface typeface) {
    }

    public void setDrawValues(boolean drawValues) {
        for (DataSet<?> set : sets) {
            set.drawValues = drawValues;
        }
    }

    public int entryCount() {
        int count = 0;
        for (DataSet<?> set : sets) {
            count += set.entries.size();
        }
        return count;
    }

    /** {smallest x, largest x, smallest y, largest y} over all entries; call only when there are entries. */
    public float[] bounds() {
        float[] b = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (DataSet<?> set : sets) {
            for (Entry e : set.entries) {
                b[0] = Math.min(b[0], e.x);
                b[1] = Math.max(b[1], e.x);
                b[2] = Math.min(b[2], e.getY());
                b[3] = Math.max(b[3], e.getY());
            }
        }
        return b;
    }
}
