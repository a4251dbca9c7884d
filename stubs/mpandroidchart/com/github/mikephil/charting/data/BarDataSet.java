// Stand-in for MPAndroidChart (not served by any registry): a series of bars.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    /** The legend draws the same square for every set. */
    public void setFormLineWidth(float width) {
    }

    public void setFormSize(float size) {
    }
}
