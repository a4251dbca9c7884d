/*
 * Takes its width from the parent's spec, then measures itself and its children again at that
 * width and an exact height of width / 2 using integer division. For example, both 1080 and 1081
 * give a height of 540.
 */
package com.renrinex.parent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose height is always half its measured width.
 */
public class HalfRelativeLayout extends RelativeLayout {

    public HalfRelativeLayout(Context context) {
        super(context);
    }

    public HalfRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For an UNSPECIFIED width, getDefaultSize returns the minimum of 0, which makes the
        // height 0 as well.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth();
        // 高度为宽度的一半
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(width / 2, MeasureSpec.EXACTLY));
    }
}
