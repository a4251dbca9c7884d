// Stand-in for MPAndroidChart (not served by any registry): what all four charts share: data, description, no-data text, value text, and taps turned into selections.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public abstract class Chart extends View {

    private static final ViewPortHandler VIEW_PORT = new ViewPortHandler();

    protected ChartData data;
    protected final XAxis xAxis = new XAxis();
    protected final Paint paint = new Paint();

    private Description description = new Description();
    private final Legend legend = new Legend();
    private String noDataText = "No chart data available.";
    private OnChartValueSelectedListener listener;
    private boolean touchEnabled = true;
    private final DecimalFormat defaultFormat = new DecimalFormat("0.#");

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(ChartData data) {
        this.data = data;
        invalidate();
    }

    public void clear() {
        data = null;
        invalidate();
    }

    /** Everything is worked out again on each draw, so there is nothing to refresh. */
    public void notifyDataSetChanged() {
    }

    /** Selections are not drawn, so there is none to clear. */
    public void highlightValues(Highlight[] highlights) {
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    /** The legend keeps no settings and is not drawn. */
    public Legend getLegend() {
        return legend;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** The chart fills the view less a fixed margin. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
    }

    // There are no entry animations: the animate calls draw the chart at once.

    public void animateX(int durationMillis) {
        invalidate();
    }

    public void animateY(int durationMillis) {
        invalidate();
    }

    public void animateX(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY, Easing.EasingOption easingX, Easing.EasingOption easingY) {
        invalidate();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Sets the shared paint up for filled shapes of the given colour. */
    protected Paint paint(int color) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(color);
        return paint;
    }

    /** Sets the shared paint up for centred text of the given colour and size in dp. */
    protected Paint textPaint(int color, float sizeDp) {
        paint(color).setTextSize(dp(sizeDp));
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    /** Draws one entry's value text, through the set's formatter, centred at x with its baseline at y, if the set draws values. */
    protected void drawValue(Canvas canvas, int setIndex, int entryIndex, float x, float y) {
        DataSet<?> set = data.sets.get(setIndex);
        if (!set.drawValues) {
            return;
        }
        Entry e = set.entries.get(entryIndex);
        String text = set.valueFormatter != null
                ? set.valueFormatter.getFormattedValue(e.getY(), e, setIndex, VIEW_PORT) : defaultFormat.format(e.getY());
        textPaint(set.valueColor(entryIndex), set.valueTextSize);
        canvas.drawText(text, x, y, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.entryCount() == 0) {
            textPaint(Color.rgb(247, 189, 51), 12f);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float pad = dp(8);
        RectF area = new RectF(pad, pad, getWidth() - pad, getHeight() - pad);
        if (description.enabled && description.text.length() > 0) {
            textPaint(Color.BLACK, 8f).setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.text, area.right, area.bottom, paint);
            area.bottom -= paint.getFontSpacing();
        }
        drawChart(canvas, area);
    }

    /** Draws the chart inside area. */
    protected abstract void drawChart(Canvas canvas, RectF area);

    /** The entry a tap at (x, y) selects, or null. */
    protected Entry entryAt(float x, float y) {
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            Entry e = entryAt(event.getX(), event.getY());
            if (e != null) {
                listener.onValueSelected(e, new Highlight());
            } else {
                listener.onNothingSelected();
            }
        }
        return true;
    }
}
