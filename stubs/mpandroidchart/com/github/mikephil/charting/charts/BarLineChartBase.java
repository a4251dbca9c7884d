// Stand-in for MPAndroidChart (not served by any registry): what BarChart and LineChart share: the x axis below, y axes at the sides, grid, limit lines, and horizontal zoom and scrolling.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public abstract class BarLineChartBase extends Chart {

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawGridBackground;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private float zoomX = 1f;
    /** The x value at the left edge of the view; NaN means the axis minimum. */
    private float viewX = Float.NaN;

    /** Where the data is drawn, and the x range shown in it; set on each draw. */
    protected final RectF content = new RectF();
    private float visibleMin, visibleMax;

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

    public void setDrawGridBackground(boolean draw) {
        drawGridBackground = draw;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    /** No border is drawn; the code only turns it off. */
    public void setDrawBorders(boolean draw) {
    }

    /** There is no pinch zoom; the code only turns it off. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** Multiplies the horizontal zoom (never below 1), keeping the left edge; the code passes 0, 0 as the centre. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        zoomX = Math.max(1f, zoomX * scaleX);
        invalidate();
    }

    public void fitScreen() {
        zoomX = 1f;
        viewX = Float.NaN;
        invalidate();
    }

    public void resetZoom() {
        fitScreen();
    }

    public void moveViewToX(float x) {
        viewX = x;
        invalidate();
    }

    /** {smallest x, largest x, smallest y, largest y} the axes must show. */
    protected float[] bounds() {
        return data.bounds();
    }

    protected float px(float x) {
        return content.left + (x - visibleMin) / (visibleMax - visibleMin) * content.width();
    }

    /** y on the left axis, which every set is drawn against. */
    protected float py(float y) {
        return py(axisLeft, y);
    }

    private float py(YAxis axis, float y) {
        return content.bottom - (y - axis.min) / (axis.max - axis.min) * content.height();
    }

    @Override
    protected boolean panBy(float dx) {
        if (zoomX <= 1f) {
            return false;
        }
        float visible = visibleMax - visibleMin;
        visibleMin = Math.max(xAxis.min, Math.min(visibleMin - dx / content.width() * visible, xAxis.max - visible));
        visibleMax = visibleMin + visible;
        viewX = visibleMin;
        return true;
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        float[] b = bounds();
        xAxis.calculate(b[0], b[1], 0);
        axisLeft.calculate(b[2], b[3], axisLeft.space);
        axisRight.calculate(b[2], b[3], axisRight.space);
        float visible = (xAxis.max - xAxis.min) / zoomX;
        visibleMin = Float.isNaN(viewX) ? xAxis.min : Math.max(xAxis.min, Math.min(viewX, xAxis.max - visible));
        visibleMax = visibleMin + visible;

        List<Float> leftLabels = axisLeft.labelValues(axisLeft.min, axisLeft.max);
        List<Float> rightLabels = axisRight.labelValues(axisRight.min, axisRight.max);
        content.set(area.left + labelWidth(axisLeft, leftLabels), area.top + dp(10),
                area.right - labelWidth(axisRight, rightLabels),
                area.bottom - (xAxis.enabled && xAxis.drawLabels ? textPaint(0, xAxis.textSize).getFontSpacing() + dp(4) : 0));

        if (drawGridBackground) {
            paint.reset();
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, axisLeft, leftLabels, content.left - dp(4), Paint.Align.RIGHT);
        drawYAxis(canvas, axisRight, rightLabels, content.right + dp(4), Paint.Align.LEFT);
        drawXAxis(canvas);
        canvas.save();
        canvas.clipRect(content.left, area.top, content.right, content.bottom);
        drawData(canvas);
        canvas.restore();
        for (LimitLine line : axisLeft.limitLines) {
            if (line.limit >= axisLeft.min && line.limit <= axisLeft.max) {
                paint.reset();
                paint.setColor(line.lineColor);
                paint.setStrokeWidth(dp(line.lineWidth));
                canvas.drawLine(content.left, py(line.limit), content.right, py(line.limit), paint);
                textPaint(line.textColor, line.textSize).setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(line.label, content.right, py(line.limit) - dp(line.lineWidth) - dp(2), paint);
            }
        }
    }

    /** Draws the sets into content. */
    protected abstract void drawData(Canvas canvas);

    private float labelWidth(YAxis axis, List<Float> values) {
        if (!axis.enabled || !axis.drawLabels) {
            return 0;
        }
        textPaint(0, axis.textSize);
        float width = 0;
        for (float v : values) {
            width = Math.max(width, paint.measureText(axis.label(v)));
        }
        return width + dp(8);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, List<Float> values, float x, Paint.Align align) {
        if (!axis.enabled) {
            return;
        }
        for (float v : values) {
            if (axis.drawGridLines) {
                gridPaint(axis);
                canvas.drawLine(content.left, py(axis, v), content.right, py(axis, v), paint);
            }
            if (axis.drawLabels) {
                textPaint(axis.textColor, axis.textSize).setTextAlign(align);
                canvas.drawText(axis.label(v), x, py(axis, v) + paint.getTextSize() / 3, paint);
            }
        }
        if (axis.drawAxisLine) {
            gridPaint(axis).setPathEffect(null);
            float lineX = align == Paint.Align.RIGHT ? content.left : content.right;
            canvas.drawLine(lineX, content.top, lineX, content.bottom, paint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.enabled) {
            return;
        }
        for (float v : xAxis.labelValues(visibleMin, visibleMax)) {
            if (xAxis.drawGridLines) {
                gridPaint(xAxis);
                canvas.drawLine(px(v), content.top, px(v), content.bottom, paint);
            }
            if (xAxis.drawLabels) {
                textPaint(xAxis.textColor, xAxis.textSize);
                canvas.drawText(xAxis.label(v), px(v), content.bottom + dp(2) + paint.getTextSize(), paint);
            }
        }
        if (xAxis.drawAxisLine) {
            gridPaint(xAxis).setPathEffect(null);
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
    }

    private Paint gridPaint(AxisBase axis) {
        paint.reset();
        paint.setColor(Color.rgb(200, 200, 200));
        paint.setStrokeWidth(dp(0.7f));
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(axis.gridDash);
        return paint;
    }
}
