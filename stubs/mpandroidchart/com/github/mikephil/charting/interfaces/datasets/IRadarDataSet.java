// Stand-in for MPAndroidChart (not served by any registry): the element type of the lists RadarData is built from.
package com.github.mikephil.charting.interfaces.datasets;

public interface IRadarDataSet {
}
