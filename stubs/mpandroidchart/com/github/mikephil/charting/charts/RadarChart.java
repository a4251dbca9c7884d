// Stand-in for MPAndroidChart (not served by any registry): a radar (spider web) chart, one spoke per entry index, named by the x axis formatter.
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
    private float webLineWidth = 1.5f;
    private float webLineWidthInner = 0.75f;
    private int webColor = Color.rgb(122, 122, 122);
    private int webColorInner = Color.rgb(122, 122, 122);
    private int webAlpha = 150;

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

    /** Spoke width in dp. */
    public void setWebLineWidth(float width) {
        webLineWidth = width;
    }

    public void setWebColor(int color) {
        webColor = color;
    }

    /** Ring width in dp. */
    public void setWebLineWidthInner(float width) {
        webLineWidthInner = width;
    }

    public void setWebColorInner(int color) {
        webColorInner = color;
    }

    /** 0 to 255, for spokes and rings. */
    public void setWebAlpha(int alpha) {
        webAlpha = alpha;
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        int spokes = 0;
        for (DataSet<?> set : data.sets) {
            spokes = Math.max(spokes, set.entries.size());
        }
        float[] b = data.bounds();
        yAxis.calculate(b[2], b[3], yAxis.space);
        float textHeight = textPaint(0, xAxis.textSize).getFontSpacing();
        float cx = area.centerX(), cy = area.centerY();
        float radius = Math.min(area.width(), area.height()) / 2f - textHeight * 1.5f;

        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(webColor);
        paint.setAlpha(webAlpha);
        paint.setStrokeWidth(dp(webLineWidth));
        for (int i = 0; i < spokes; i++) {
            canvas.drawLine(cx, cy, cx + radius * cos(i, spokes), cy + radius * sin(i, spokes), paint);
        }
        paint.setColor(webColorInner);
        paint.setAlpha(webAlpha);
        paint.setStrokeWidth(dp(webLineWidthInner));
        for (float v : yAxis.labelValues(yAxis.min, yAxis.max)) {
            if (v > yAxis.min) {
                canvas.drawPath(polygon(cx, cy, radius * (v - yAxis.min) / (yAxis.max - yAxis.min), null, spokes), paint);
            }
        }

        for (int i = 0; i < data.sets.size(); i++) {
            RadarDataSet set = (RadarDataSet) data.sets.get(i);
            float[] r = new float[set.entries.size()];
            for (int j = 0; j < r.length; j++) {
                r[j] = radius * (set.entries.get(j).getY() * phase - yAxis.min) / (yAxis.max - yAxis.min);
            }
            Path path = polygon(cx, cy, 0, r, spokes);
            paint.reset();
            paint.setAntiAlias(true);
            if (set.drawFilled) {
                paint.setColor(set.fillColor);
                canvas.drawPath(path, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.color(0));
            paint.setStrokeWidth(dp(set.lineWidth));
            canvas.drawPath(path, paint);
            if (set.drawValues) {
                for (int j = 0; j < r.length; j++) {
                    drawValue(canvas, i, j, set.entries.get(j).getY(), cx + r[j] * cos(j, spokes),
                            cy + r[j] * sin(j, spokes) - dp(4), Paint.Align.CENTER);
                }
            }
        }

        if (xAxis.enabled && xAxis.drawLabels) {
            for (int i = 0; i < spokes; i++) {
                textPaint(xAxis.textColor, xAxis.textSize);
                float r = radius + textHeight * 0.8f;
                canvas.drawText(xAxis.label(i), cx + r * cos(i, spokes), cy + r * sin(i, spokes) + paint.getTextSize() / 3, paint);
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

    /** A closed path through one point per spoke, at radius r, or at radii[i] where given. */
    private Path polygon(float cx, float cy, float r, float[] radii, int spokes) {
        Path path = new Path();
        int points = radii != null ? radii.length : spokes;
        for (int i = 0; i < points; i++) {
            float ri = radii != null ? radii[i] : r;
            if (i == 0) {
                path.moveTo(cx + ri * cos(i, spokes), cy + ri * sin(i, spokes));
            } else {
                path.lineTo(cx + ri * cos(i, spokes), cy + ri * sin(i, spokes));
            }
        }
        path.close();
        return path;
    }
}
