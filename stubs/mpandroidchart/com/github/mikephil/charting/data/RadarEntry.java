// Stand-in for MPAndroidChart (not served by any registry): one radar value; its place in the list is its spoke.
package com.github.mikephil.charting.data;

public class RadarEntry extends Entry {

    public RadarEntry(float value) {
        super(0, value);
    }
}
