// Stand-in for MPAndroidChart (not served by any registry): what the x and y axes share; keeps their settings and works out the label positions.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AxisBase {

    // Read by the charts when they draw. Text sizes are in dp.
    public boolean enabled = true;
    public boolean drawLabels = true;
    public boolean drawGridLines = true;
    public boolean drawAxisLine = true;
    public int textColor = Color.BLACK;
    public float textSize = 10f;
    public DashPathEffect gridDash;
    /** The range the chart shows, set by calculate. */
    public float min, max;

    private IAxisValueFormatter formatter;
    private final DecimalFormat defaultFormat = new DecimalFormat("0.#");
    private float customMin = Float.NaN, customMax = Float.NaN;
    private float granularity;
    private int labelCount = 6;
    private boolean forceLabels;
    private boolean centerLabels;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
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

    /** 0 turns the minimum label step off. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    /** The count is kept between 2 and 25. With force, exactly that many labels span the range. */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, Math.min(25, count));
        forceLabels = force;
    }

    public void setCenterAxisLabels(boolean center) {
        centerLabels = center;
    }

    /** Sets min and max from the data, with space percent of the range added at both ends, unless the code fixed them. */
    public void calculate(float dataMin, float dataMax, float space) {
        float extra = (dataMax - dataMin) * space / 100f;
        min = Float.isNaN(customMin) ? dataMin - extra : customMin;
        max = Float.isNaN(customMax) ? dataMax + extra : customMax;
        if (max <= min) {
            max = min + 1;
        }
    }

    /** Label positions in [from, to]: (to - from) / label count rounded to one digit (above 5 to 10), at least the granularity. */
    public List<Float> labelValues(float from, float to) {
        List<Float> values = new ArrayList<>();
        float range = to - from;
        if (forceLabels) {
            for (int i = 0; i < labelCount; i++) {
                values.add(from + range * i / (labelCount - 1));
            }
            return values;
        }
        double raw = range / labelCount;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        long digit = Math.round(raw / magnitude);
        double step = (digit > 5 ? 10 : digit) * magnitude;
        if (step < granularity) {
            step = granularity;
        }
        double first = Math.ceil(from / step) * step;
        if (centerLabels) {
            first -= step / 2;
        }
        double eps = step * 1e-4;
        for (double v = first; v <= to + eps; v += step) {
            if (v >= from - eps) {
                values.add((float) v);
            }
        }
        return values;
    }

    /** The label text: the code's formatter, or the number. */
    public String label(float value) {
        return formatter != null ? formatter.getFormattedValue(value, this) : defaultFormat.format(value);
    }
}
