// Stand-in for MPAndroidChart (not served by any registry): a vertical bar chart; a tap on a bar selects its entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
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

    /** Bars are always drawn whole, half a bar width inside the x range. */
    public void setFitBars(boolean fit) {
    }

    /** Bars have no shadow; the code only turns it off. */
    public void setDrawBarShadow(boolean draw) {
    }

    /** Selections are not drawn. */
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
                float y = e.getY() * phase;
                float top = Math.max(content.top, Math.min(content.bottom, py(Math.max(y, 0))));
                float bottom = Math.max(content.top, Math.min(content.bottom, py(Math.min(y, 0))));
                paint.reset();
                paint.setColor(set.color(j));
                canvas.drawRect(px(e.getX() - half), top, px(e.getX() + half), bottom, paint);
                if (set.drawValues) {
                    drawValue(canvas, i, j, e.getY(), px(e.getX()), y >= 0 ? top - dp(3) : bottom + dp(set.valueTextSize), Paint.Align.CENTER);
                }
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
