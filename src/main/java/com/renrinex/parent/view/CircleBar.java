/*
 * Draws a circular gauge inside the largest centred square of the view: a full grey ring, with an
 * orange round-capped arc over it that starts at the top. update animates mSweepValue from 0 to
 * the target and invalidates on each frame. onDraw turns that value into an angle against
 * mMaxStepNumber, so changing the maximum affects the next draw without starting an animation.
 */
package com.renrinex.parent.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.renrinex.parent.R;

/**
 * 环形进度条：灰色底环上从顶部顺时针画出 当前值/最大值 的弧，update时动画增长
 */
public class CircleBar extends View {

    private Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mOval = new RectF();
    /**
     * Default maximum; a value equal to it fills the whole ring.
     */
    private int mMaxStepNumber = 100;
    private float mSweepValue = 0;

    public CircleBar(Context context) {
        this(context, null);
    }

    public CircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setColor(Color.parseColor("#E5E5E5"));
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(ContextCompat.getColor(context, R.color.front_orange));
    }

    public void setMaxstepnumber(int maxStepNumber) {
        // This does not invalidate the view; the new maximum shows on the next draw.
        this.mMaxStepNumber = maxStepNumber;
    }

    /**
     * @param stepNumber 当前值
     * @param time       动画时长（毫秒）
     */
    public void update(int stepNumber, int time) {
        // Always starts from 0, so a repeated call replays the growth from an empty ring rather
        // than from the current arc.
        ValueAnimator animator = ValueAnimator.ofFloat(0, stepNumber);
        animator.setDuration(time);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSweepValue = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        mTrackPaint.setStrokeWidth(stroke);
        mArcPaint.setStrokeWidth(stroke);
        // The oval is inset by half the stroke so the stroke stays inside the square. For example,
        // a 240x300 view gives a size of 240, a stroke of 20 and an oval from (10, 40) to (230,
        // 260).
        float left = (getWidth() - size) / 2 + stroke / 2;
        float top = (getHeight() - size) / 2 + stroke / 2;
        mOval.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(mOval, 0, 360, false, mTrackPaint);
        // Values above the maximum are drawn as a full circle.
        float sweep = 360 * Math.min(mSweepValue / mMaxStepNumber, 1f);
        // -90 degrees is the top. For example, 50 of 100 sweeps 180 degrees clockwise to the
        // bottom.
        canvas.drawArc(mOval, -90, sweep, false, mArcPaint);
    }
}
