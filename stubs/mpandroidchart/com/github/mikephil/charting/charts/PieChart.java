// Stand-in for MPAndroidChart (not served by any registry): a pie or ring chart with centre text; a tap selects the slice under it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends Chart {

    private boolean usePercentValues;
    private boolean drawCenterText = true;
    private boolean drawHole = true;
    private boolean drawEntryLabels = true;
    private float rotationAngle = 270f;
    private CharSequence centerText = "";
    private float centerTextSize = 12f;
    private int centerTextColor = Color.BLACK;
    private float centerX, centerY, radius;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The pie does not turn with a drag. */
    public void setRotationEnabled(boolean enabled) {
    }

    /** No see-through ring is drawn; the code only sets it to 0. */
    public void setTransparentCircleRadius(float percent) {
    }

    /** When on, the formatters get each slice's percent of the total instead of its value. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
        invalidate();
    }

    public void setCenterTextSize(float sizeDp) {
        centerTextSize = sizeDp;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    private PieDataSet set() {
        return (PieDataSet) data.sets.get(0);
    }

    private float total() {
        float total = 0;
        for (Entry e : set().entries) {
            total += e.getY();
        }
        return total;
    }

    /** Slice names in the legend, with their colours. */
    @Override
    protected void legendItems(List<String> labels, List<Integer> colors) {
        for (int i = 0; i < set().entries.size(); i++) {
            labels.add(set().entries.get(i).getLabel());
            colors.add(set().color(i));
        }
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        PieDataSet set = set();
        boolean outside = set.valuePosition == PieDataSet.ValuePosition.OUTSIDE_SLICE && (set.drawValues || drawEntryLabels);
        centerX = area.centerX();
        centerY = area.centerY();
        radius = Math.min(area.width(), area.height()) / 2f;
        if (outside) {
            radius = Math.min((area.width() / 2f - dp(40)) / (1 + set.line1Length + set.line2Length),
                    (area.height() / 2f - dp(24)) / (1 + set.line1Length));
        }
        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        float total = total(), angle = rotationAngle;
        for (int i = 0; i < set.entries.size(); i++) {
            PieEntry e = set.entries.get(i);
            float sweep = total > 0 ? e.getY() / total * 360f * phase : 0;
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(set.color(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            if (set.drawValues || drawEntryLabels) {
                drawSliceText(canvas, set, i, e, usePercentValues && total > 0 ? e.getY() / total * 100f : e.getY(),
                        Math.toRadians(angle + sweep / 2), outside);
            }
            angle += sweep;
        }
        if (drawHole) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(centerX, centerY, radius / 2, paint);
        }
        if (drawCenterText && centerText != null && centerText.length() > 0) {
            textPaint(centerTextColor, centerTextSize);
            String[] lines = centerText.toString().split("\n");
            float lineHeight = paint.getFontSpacing(), y = centerY - lineHeight * (lines.length - 1) / 2 + paint.getTextSize() / 3;
            for (String line : lines) {
                canvas.drawText(line, centerX, y, paint);
                y += lineHeight;
            }
        }
    }

    /** Value and name of one slice: inside it, or outside at the end of a bent line. */
    private void drawSliceText(Canvas canvas, PieDataSet set, int index, PieEntry e, float value, double mid, boolean outside) {
        float cos = (float) Math.cos(mid), sin = (float) Math.sin(mid);
        float x, y;
        if (outside) {
            float r0 = radius * set.line1Offset / 100f, r1 = radius * (1 + set.line1Length);
            x = centerX + r1 * cos + (cos >= 0 ? 1 : -1) * radius * set.line2Length;
            y = centerY + r1 * sin;
            paint.reset();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.valueLineColor);
            canvas.drawLine(centerX + r0 * cos, centerY + r0 * sin, centerX + r1 * cos, y, paint);
            canvas.drawLine(centerX + r1 * cos, y, x, y, paint);
            x += (cos >= 0 ? 1 : -1) * dp(4);
        } else {
            float r = drawHole ? radius * 0.75f : radius * 0.6f;
            x = centerX + r * cos;
            y = centerY + r * sin;
        }
        Paint.Align align = outside ? (cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT) : Paint.Align.CENTER;
        if (set.drawValues) {
            drawValue(canvas, 0, index, value, x, y, align);
            y += paint.getFontSpacing();
        }
        if (drawEntryLabels && e.getLabel() != null) {
            textPaint(outside ? set.valueColor(index) : Color.WHITE, set.valueTextSize).setTextAlign(align);
            canvas.drawText(e.getLabel(), x, y, paint);
        }
    }

    /** The slice whose angle the tap falls in, inside the pie. */
    @Override
    protected Entry entryAt(float x, float y) {
        float dx = x - centerX, dy = y - centerY, total = total();
        if (total <= 0 || dx * dx + dy * dy > radius * radius) {
            return null;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle;
        angle = (angle % 360 + 360) % 360;
        for (PieEntry e : set().entries) {
            angle -= e.getY() / total * 360f;
            if (angle < 0) {
                return e;
            }
        }
        return null;
    }
}
