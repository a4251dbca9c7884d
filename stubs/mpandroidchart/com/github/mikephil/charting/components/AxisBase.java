// Stand-in for MPAndroidChart (not served by any registry): what the x and y axes share; keeps the settings their drawing uses and works out the label positions.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AxisBase {

    // Read by the charts when they draw. The text size is in dp.
    public int textColor = Color.BLACK;
    public float textSize = 10f;
    /** The range the chart shows, set by calculate. */
    public float min, max;

    private IAxisValueFormatter formatter;
    private final DecimalFormat defaultFormat = new DecimalFormat("0.#");
    private float customMin = Float.NaN, customMax = Float.NaN;
    private float granularity;
    private int labelCount = 6;
    private boolean centerLabels;

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    // There are no grid lines; a drawn axis always draws its line and labels. The code turns off only
    // the right y axis, which is not drawn.

    public void setEnabled(boolean enabled) {
    }

    public void setDrawLabels(boolean drawLabels) {
    }

    public void setDrawGridLines(boolean drawGridLines) {
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    public void setAxisMinimum(float min) {
        customMin = min;
    }

    public void setAxisMaximum(float max) {
        customMax = max;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    /** The count is kept between 2 and 25. */
    public void setLabelCount(int count) {
        labelCount = Math.max(2, Math.min(25, count));
    }

    /** The count is a hint: labels go at round steps; the code always passes force false. */
    public void setLabelCount(int count, boolean force) {
        setLabelCount(count);
    }

    public void setCenterAxisLabels(boolean center) {
        centerLabels = center;
    }

    /** Sets min and max from the data, unless the code fixed them. */
    public void calculate(float dataMin, float dataMax) {
        min = Float.isNaN(customMin) ? dataMin : customMin;
        max = Float.isNaN(customMax) ? dataMax : customMax;
        if (max <= min) {
            max = min + 1;
        }
    }

    /** Label positions in [min, max]: (max - min) / label count rounded to one digit (above 5 to 10), at least the granularity; centred labels sit half a step on. */
    public List<Float> labelValues() {
        double raw = (max - min) / labelCount;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        long digit = Math.round(raw / magnitude);
        double step = Math.max((digit > 5 ? 10 : digit) * magnitude, granularity);
        double first = Math.ceil(min / step) * step + (centerLabels ? step / 2 : 0);
        List<Float> values = new ArrayList<>();
        for (double v = first; v <= max + step * 1e-4; v += step) {
            values.add((float) v);
        }
        return values;
    }

    /** The label text: the code's formatter, or the number. */
    public String label(float value) {
        return formatter != null ? formatter.getFormattedValue(value, this) : defaultFormat.format(value);
    }
}
