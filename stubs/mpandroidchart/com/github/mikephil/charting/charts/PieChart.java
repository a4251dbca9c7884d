// Stand-in for MPAndroidChart (not served by any registry): a pie chart with each slice's value and name inside it; a tap selects the slice under it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

public class PieChart extends Chart {

    private boolean drawEntryLabels = true;
    private float rotationAngle = 270f;
    private float centerX, centerY, radius;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // A plain pie: it does not turn, has no hole, ring or centre text, and the formatters get the slice values.

    public void setRotationEnabled(boolean enabled) {
    }

    public void setTransparentCircleRadius(float percent) {
    }

    public void setUsePercentValues(boolean enabled) {
    }

    public void setDrawCenterText(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
    }

    public void setCenterText(CharSequence text) {
    }

    public void setCenterTextSize(float sizeDp) {
    }

    public void setCenterTextColor(int color) {
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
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

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        PieDataSet set = set();
        centerX = area.centerX();
        centerY = area.centerY();
        radius = Math.min(area.width(), area.height()) / 2f;
        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        float total = total(), angle = rotationAngle;
        for (int i = 0; i < set.entries.size(); i++) {
            PieEntry e = set.entries.get(i);
            float sweep = total > 0 ? e.getY() / total * 360f : 0;
            canvas.drawArc(oval, angle, sweep, true, paint(set.color(i)));
            double mid = Math.toRadians(angle + sweep / 2);
            float x = centerX + radius * 0.6f * (float) Math.cos(mid), y = centerY + radius * 0.6f * (float) Math.sin(mid);
            drawValue(canvas, 0, i, x, y);
            if (drawEntryLabels) {
                textPaint(set.valueColor(i), set.valueTextSize);
                canvas.drawText(e.getLabel(), x, y + paint.getFontSpacing(), paint);
            }
            angle += sweep;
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
