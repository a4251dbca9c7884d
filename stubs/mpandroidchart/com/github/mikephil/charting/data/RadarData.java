// Stand-in for MPAndroidChart (not served by any registry): the polygons of a RadarChart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.List;

public class RadarData extends ChartData {

    public RadarData(List<IRadarDataSet> dataSets) {
        super(dataSets);
    }
}
