// Stand-in for MPAndroidChart (not served by any registry): a line chart with a dot on each point; a tap selects the nearest point.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public class LineChart extends BarLineChartBase {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (int i = 0; i < data.sets.size(); i++) {
            DataSet<?> set = data.sets.get(i);
            Path path = new Path();
            for (int j = 0; j < set.entries.size(); j++) {
                Entry e = set.entries.get(j);
                float x = px(e.getX()), y = py(e.getY());
                if (j == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                canvas.drawCircle(x, y, dp(3), paint(set.color(0)));
                drawValue(canvas, i, j, x, y - dp(6));
            }
            paint(set.color(0)).setStyle(Paint.Style.STROKE);
            // Every line is drawn 1 dp wide whatever width the set was given, whereas
            // MPAndroidChart draws it at the set's line width.
            paint.setStrokeWidth(dp(1));
            canvas.drawPath(path, paint);
        }
    }

    /** The point nearest the tap. */
    @Override
    protected Entry entryAt(float x, float y) {
        Entry best = null;
        float bestDistance = Float.MAX_VALUE;
        for (DataSet<?> set : data.sets) {
            for (Entry e : set.entries) {
                float dx = px(e.getX()) - x, dy = py(e.getY()) - y;
                if (set.highlightEnabled && dx * dx + dy * dy < bestDistance) {
                    best = e;
                    bestDistance = dx * dx + dy * dy;
                }
            }
        }
        return best;
    }
}
