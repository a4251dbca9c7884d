// Stand-in for MPAndroidChart (not served by any registry): the selection handed to OnChartValueSelectedListener with the tapped entry; the code reads only the entry, so it holds nothing.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
