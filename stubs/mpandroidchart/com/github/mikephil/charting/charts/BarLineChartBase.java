// Stand-in for MPAndroidChart (not served by any registry): what BarChart and LineChart share: the x axis below and the left y axis, with their labels, around the data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public abstract class BarLineChartBase extends Chart {

    private final YAxis axisLeft = new YAxis();
    /** Keeps the code's settings but is not drawn; the code always turns it off. */
    private final YAxis axisRight = new YAxis();

    /** Where the data is drawn; set on each draw. */
    protected final RectF content = new RectF();

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    // No grid background, border or pinch zoom is drawn or handled; the whole x range is always shown.

    public void setDrawGridBackground(boolean draw) {
    }

    public void setGridBackgroundColor(int color) {
    }

    public void setDrawBorders(boolean draw) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void zoom(float scaleX, float scaleY, float x, float y) {
    }

    public void fitScreen() {
    }

    public void resetZoom() {
    }

    public void moveViewToX(float x) {
    }

    /** {smallest x, largest x, smallest y, largest y} the axes must show. */
    protected float[] bounds() {
        return data.bounds();
    }

    protected float px(float x) {
        return content.left + (x - xAxis.min) / (xAxis.max - xAxis.min) * content.width();
    }

    /** y on the left axis, which every set is drawn against. */
    protected float py(float y) {
        return content.bottom - (y - axisLeft.min) / (axisLeft.max - axisLeft.min) * content.height();
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        float[] b = bounds();
        xAxis.calculate(b[0], b[1]);
        axisLeft.calculate(b[2], b[3]);
        List<Float> yLabels = axisLeft.labelValues();
        float labelWidth = 0;
        textPaint(0, axisLeft.textSize);
        for (float v : yLabels) {
            labelWidth = Math.max(labelWidth, paint.measureText(axisLeft.label(v)) + dp(8));
        }
        float lineHeight = textPaint(0, xAxis.textSize).getFontSpacing();
        content.set(area.left + labelWidth, area.top + lineHeight, area.right, area.bottom - lineHeight - dp(4));

        for (float v : yLabels) {
            textPaint(axisLeft.textColor, axisLeft.textSize);
            canvas.drawText(axisLeft.label(v), content.left - labelWidth / 2, py(v) + paint.getTextSize() / 3, paint);
        }
        for (float v : xAxis.labelValues()) {
            textPaint(xAxis.textColor, xAxis.textSize);
            canvas.drawText(xAxis.label(v), px(v), content.bottom + dp(2) + paint.getTextSize(), paint);
        }
        paint(Color.GRAY);
        canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        canvas.save();
        canvas.clipRect(content.left, area.top, content.right, content.bottom);
        drawData(canvas);
        canvas.restore();
    }

    /** Draws the sets into content. */
    protected abstract void drawData(Canvas canvas);
}
