// Stand-in for MPAndroidChart (not served by any registry): what all four charts share: data, description, legend, no-data text, the entry animation, and taps turned into selections.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class Chart extends View {

    private static final ViewPortHandler VIEW_PORT = new ViewPortHandler();

    protected ChartData data;
    protected final XAxis xAxis = new XAxis();
    /** Grows from 0 to 1 while an animate call runs; values are drawn scaled by it. */
    protected float phase = 1f;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Description description = new Description();
    private final Legend legend = new Legend();
    private String noDataText = "No chart data available.";
    private OnChartValueSelectedListener listener;
    private boolean touchEnabled = true;
    private final float[] extraOffsets = new float[4];
    private final DecimalFormat defaultFormat = new DecimalFormat("0.#");
    private ValueAnimator animator;
    private float downX, lastX;
    private boolean moved;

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

    /** Extra space around the chart, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    public void animateX(int durationMillis) {
        animate(durationMillis, Easing.EasingOption.Linear);
    }

    public void animateY(int durationMillis) {
        animate(durationMillis, Easing.EasingOption.Linear);
    }

    public void animateX(int durationMillis, Easing.EasingOption easing) {
        animate(durationMillis, easing);
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        animate(durationMillis, easing);
    }

    public void animateXY(int durationMillisX, int durationMillisY, Easing.EasingOption easingX, Easing.EasingOption easingY) {
        animate(Math.max(durationMillisX, durationMillisY), easingY);
    }

    /** One phase serves every direction: bars, lines and radar values grow, pie slices sweep. */
    private void animate(int durationMillis, final Easing.EasingOption easing) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(t -> easing == Easing.EasingOption.EaseInOutQuad
                ? (t < 0.5f ? 2 * t * t : 1 - 2 * (1 - t) * (1 - t)) : t);
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Sets the shared paint up for text of the given colour and size in dp. */
    protected Paint textPaint(int color, float sizeDp) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setTextSize(dp(sizeDp));
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    /** Draws the set's value text for one entry, aligned at x with its baseline at y. */
    protected void drawValue(Canvas canvas, int setIndex, int entryIndex, float value, float x, float y, Paint.Align align) {
        DataSet<?> set = data.sets.get(setIndex);
        Entry e = set.entries.get(entryIndex);
        IValueFormatter f = set.valueFormatter;
        String text = f != null ? f.getFormattedValue(value, e, setIndex, VIEW_PORT) : defaultFormat.format(value);
        textPaint(set.valueColor(entryIndex), set.valueTextSize).setTextAlign(align);
        paint.setTypeface(set.valueTypeface);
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
        RectF area = new RectF(pad + dp(extraOffsets[0]), pad + dp(extraOffsets[1]),
                getWidth() - pad - dp(extraOffsets[2]), getHeight() - pad - dp(extraOffsets[3]));
        area.bottom -= drawLegend(canvas, area);
        if (description.enabled && description.text != null && description.text.length() > 0) {
            textPaint(Color.BLACK, 8f).setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.text, area.right, area.bottom, paint);
            area.bottom -= paint.getFontSpacing();
        }
        drawChart(canvas, area);
    }

    /** Draws the chart inside area. */
    protected abstract void drawChart(Canvas canvas, RectF area);

    /** Legend items: each named set with its first colour. */
    protected void legendItems(List<String> labels, List<Integer> colors) {
        for (DataSet<?> set : data.sets) {
            if (set.label != null && set.label.length() > 0) {
                labels.add(set.label);
                colors.add(set.color(0));
            }
        }
    }

    /** Draws the legend in rows centred at the bottom of area and returns the height it took. */
    private float drawLegend(Canvas canvas, RectF area) {
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        legendItems(labels, colors);
        if (!legend.enabled || labels.isEmpty()) {
            return 0;
        }
        textPaint(Color.BLACK, legend.textSize).setTextAlign(Paint.Align.LEFT);
        float square = paint.getTextSize() * 0.7f, gap = dp(6), lineHeight = paint.getFontSpacing();
        float[] widths = new float[labels.size()];
        List<Integer> rowStarts = new ArrayList<>();
        float rowWidth = 0;
        for (int i = 0; i < labels.size(); i++) {
            widths[i] = square + gap / 2 + paint.measureText(labels.get(i));
            if (i == 0 || rowWidth + gap + widths[i] > area.width()) {
                rowStarts.add(i);
                rowWidth = widths[i];
            } else {
                rowWidth += gap + widths[i];
            }
        }
        rowStarts.add(labels.size());
        float top = area.bottom - lineHeight * (rowStarts.size() - 1);
        for (int r = 0; r + 1 < rowStarts.size(); r++) {
            float width = -gap;
            for (int i = rowStarts.get(r); i < rowStarts.get(r + 1); i++) {
                width += gap + widths[i];
            }
            float x = area.centerX() - width / 2, baseline = top + lineHeight * (r + 1) - paint.descent();
            for (int i = rowStarts.get(r); i < rowStarts.get(r + 1); i++) {
                paint.setColor(colors.get(i));
                canvas.drawRect(x, baseline - square, x + square, baseline, paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(labels.get(i), x + square + gap / 2, baseline, paint);
                x += widths[i] + gap;
            }
        }
        return area.bottom - top;
    }

    /** The entry a tap at (x, y) selects, or null. */
    protected Entry entryAt(float x, float y) {
        return null;
    }

    /** Scrolls the chart by dx pixels; returns false when it cannot scroll. */
    protected boolean panBy(float dx) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    moved = true;
                }
                if (moved && panBy(event.getX() - lastX)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    invalidate();
                }
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && listener != null) {
                    Entry e = entryAt(event.getX(), event.getY());
                    if (e != null) {
                        listener.onValueSelected(e, new Highlight(e.getX(), e.getY()));
                    } else {
                        listener.onNothingSelected();
                    }
                }
                break;
        }
        return true;
    }
}
