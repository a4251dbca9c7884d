// Stand-in for MPAndroidChart (not served by any registry): the legend's settings; no legend is drawn, so the setters keep nothing.
package com.github.mikephil.charting.components;

public class Legend {

    // Each enum holds the constants the code passes.
    public enum LegendHorizontalAlignment { CENTER }

    public enum LegendVerticalAlignment { BOTTOM }

    public enum LegendOrientation { HORIZONTAL }

    public enum LegendDirection { LEFT_TO_RIGHT }

    public enum LegendForm { SQUARE }

    public void setEnabled(boolean enabled) {
    }

    public void setTextSize(float textSize) {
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

    public void setDrawInside(boolean inside) {
    }
}
