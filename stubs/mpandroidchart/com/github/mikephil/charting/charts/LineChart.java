// Stand-in for MPAndroidChart (not served by any registry): a line chart; a tap selects the nearest point.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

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
            LineDataSet set = (LineDataSet) data.sets.get(i);
            Path path = new Path();
            for (int j = 0; j < set.entries.size(); j++) {
                Entry e = set.entries.get(j);
                if (j == 0) {
                    path.moveTo(px(e.getX()), py(e.getY() * phase));
                } else {
                    path.lineTo(px(e.getX()), py(e.getY() * phase));
                }
            }
            paint.reset();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.color(0));
            paint.setStrokeWidth(dp(set.lineWidth));
            canvas.drawPath(path, paint);
            for (int j = 0; j < set.entries.size(); j++) {
                Entry e = set.entries.get(j);
                float x = px(e.getX()), y = py(e.getY() * phase);
                if (set.drawCircles) {
                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setColor(set.circleColor);
                    canvas.drawCircle(x, y, dp(set.circleRadius), paint);
                }
                if (set.drawValues) {
                    drawValue(canvas, i, j, e.getY(), x, y - dp(set.circleRadius) - dp(3), Paint.Align.CENTER);
                }
            }
        }
    }

    /** The point nearest the tap across, then along, the x axis. */
    @Override
    protected Entry entryAt(float x, float y) {
        Entry best = null;
        float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
        for (DataSet<?> set : data.sets) {
            for (Entry e : set.entries) {
                float dx = Math.abs(px(e.getX()) - x), dy = Math.abs(py(e.getY()) - y);
                if (set.highlightEnabled && (dx < bestDx || dx == bestDx && dy < bestDy)) {
                    best = e;
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        return best;
    }
}
