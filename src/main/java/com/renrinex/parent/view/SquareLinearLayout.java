/*
 * Makes a LinearLayout square: the width is taken from the parent's measure spec, then super
 * measures with that width as an EXACTLY spec on both axes. Under an UNSPECIFIED width,
 * getDefaultSize returns the 0 passed in, so the layout collapses to 0 by 0.
 */
package com.renrinex.parent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose height always equals its measured width.
 */
public class SquareLinearLayout extends LinearLayout {

    public SquareLinearLayout(Context context) {
        super(context);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        // 高度与宽度一致，保持正方形
        int size = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        // The same EXACTLY spec on both axes makes the measured height equal to the width.
        super.onMeasure(size, size);
    }
}
