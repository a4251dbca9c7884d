// Stand-in for MPAndroidChart (not served by any registry): the legend, drawn as rows of colour squares and names centred below the chart.
package com.github.mikephil.charting.components;

public class Legend {

    // Each enum holds the one layout the charts draw.
    public enum LegendHorizontalAlignment { CENTER }

    public enum LegendVerticalAlignment { BOTTOM }

    public enum LegendOrientation { HORIZONTAL }

    public enum LegendDirection { LEFT_TO_RIGHT }

    public enum LegendForm { SQUARE }

    public boolean enabled = true;
    /** In dp. */
    public float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setDirection(LegendDirection direction) {
    }

    public void setForm(LegendForm form) {
    }

    /** The legend is always drawn below the chart. */
    public void setDrawInside(boolean inside) {
    }
}
