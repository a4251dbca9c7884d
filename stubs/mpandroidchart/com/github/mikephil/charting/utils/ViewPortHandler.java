// Stand-in for MPAndroidChart (not served by any registry): a parameter type of IValueFormatter; it holds nothing here.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
