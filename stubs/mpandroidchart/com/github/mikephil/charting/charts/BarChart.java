// Stand-in for MPAndroidChart (not served by any registry): a vertical bar chart; a tap on a bar selects its entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public class BarChart extends BarLineChartBase {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Bars are always drawn whole, with no shadow or selection.

    public void setFitBars(boolean fit) {
    }

    public void setDrawBarShadow(boolean draw) {
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    /** Leaves room for whole bars and keeps 0, where bars start, in range. */
    @Override
    protected float[] bounds() {
        float[] b = super.bounds();
        float half = ((BarData) data).barWidth / 2f;
        return new float[]{b[0] - half, b[1] + half, Math.min(b[2], 0), Math.max(b[3], 0)};
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = ((BarData) data).barWidth / 2f;
        for (int i = 0; i < data.sets.size(); i++) {
            DataSet<?> set = data.sets.get(i);
            for (int j = 0; j < set.entries.size(); j++) {
                Entry e = set.entries.get(j);
                float top = py(Math.max(e.getY(), 0)), bottom = py(Math.min(e.getY(), 0));
                canvas.drawRect(px(e.getX() - half), top, px(e.getX() + half), bottom, paint(set.color(j)));
                drawValue(canvas, i, j, px(e.getX()), e.getY() >= 0 ? top - dp(3) : bottom + dp(set.valueTextSize));
            }
        }
    }

    /** The bar whose column the tap falls in. */
    @Override
    protected Entry entryAt(float x, float y) {
        float half = ((BarData) data).barWidth / 2f;
        for (DataSet<?> set : data.sets) {
            for (Entry e : set.entries) {
                if (set.highlightEnabled && x >= px(e.getX() - half) && x <= px(e.getX() + half)) {
                    return e;
                }
            }
        }
        return null;
    }
}
