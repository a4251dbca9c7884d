// Stand-in for MPAndroidChart (not served by any registry): a radar (spider web) chart: one spoke per entry index, named by the x axis formatter, and a polygon per set.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.RadarDataSet;

public class RadarChart extends Chart {

    private final YAxis yAxis = new YAxis();
    private int webColor = Color.rgb(122, 122, 122);

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The value scale, from the centre out; its labels are not drawn. */
    public YAxis getYAxis() {
        return yAxis;
    }

    public void setWebColor(int color) {
        webColor = color;
    }

    // The web is only its spokes, drawn thin in the web colour.

    public void setWebLineWidth(float width) {
    }

    public void setWebLineWidthInner(float width) {
    }

    public void setWebColorInner(int color) {
    }

    public void setWebAlpha(int alpha) {
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        int spokes = 0;
        for (DataSet<?> set : data.sets) {
            spokes = Math.max(spokes, set.entries.size());
        }
        float[] b = data.bounds();
        yAxis.calculate(b[2], b[3]);
        float textHeight = textPaint(0, xAxis.textSize).getFontSpacing();
        float cx = area.centerX(), cy = area.centerY();
        float radius = Math.min(area.width(), area.height()) / 2f - textHeight * 1.5f;

        for (int i = 0; i < spokes; i++) {
            canvas.drawLine(cx, cy, cx + radius * cos(i, spokes), cy + radius * sin(i, spokes), paint(webColor));
            textPaint(xAxis.textColor, xAxis.textSize);
            float r = radius + textHeight * 0.8f;
            canvas.drawText(xAxis.label(i), cx + r * cos(i, spokes), cy + r * sin(i, spokes) + paint.getTextSize() / 3, paint);
        }

        for (int i = 0; i < data.sets.size(); i++) {
            RadarDataSet set = (RadarDataSet) data.sets.get(i);
            float[] x = new float[set.entries.size()], y = new float[x.length];
            Path path = new Path();
            for (int j = 0; j < x.length; j++) {
                float r = radius * (set.entries.get(j).getY() - yAxis.min) / (yAxis.max - yAxis.min);
                x[j] = cx + r * cos(j, spokes);
                y[j] = cy + r * sin(j, spokes);
                if (j == 0) {
                    path.moveTo(x[j], y[j]);
                } else {
                    path.lineTo(x[j], y[j]);
                }
            }
            path.close();
            if (set.drawFilled) {
                // The fill is painted in the set's fill colour at that colour's own alpha, whereas
                // MPAndroidChart also applies the set's fill alpha, so here a solid fill hides the
                // spokes under it.
                canvas.drawPath(path, paint(set.fillColor));
            }
            // The outline is always 1 dp wide, whereas MPAndroidChart uses the set's line width.
            paint(set.color(0)).setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1));
            canvas.drawPath(path, paint);
            for (int j = 0; j < x.length; j++) {
                drawValue(canvas, i, j, x[j], y[j] - dp(4));
            }
        }
    }

    /** Spoke i of n, starting straight up and going clockwise. */
    private float cos(int i, int n) {
        return (float) Math.cos(Math.toRadians(-90 + 360.0 * i / n));
    }

    private float sin(int i, int n) {
        return (float) Math.sin(Math.toRadians(-90 + 360.0 * i / n));
    }
}
