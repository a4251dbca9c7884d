// Stand-in for MPAndroidChart (not served by any registry): the element type of the lists BarData is built from.
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet {
}
