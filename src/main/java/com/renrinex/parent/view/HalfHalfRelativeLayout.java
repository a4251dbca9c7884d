/*
 * Takes its width from the parent's spec, then measures itself and its children again at that
 * width and an exact height of width / 4 using integer division. For example, a width of 1080
 * gives a height of 270.
 */
package com.renrinex.parent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose height is always a quarter of its measured width.
 */
public class HalfHalfRelativeLayout extends RelativeLayout {

    public HalfHalfRelativeLayout(Context context) {
        super(context);
    }

    public HalfHalfRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with a minimum of 0 takes the spec size for EXACTLY and AT_MOST but 0 for
        // UNSPECIFIED, so an unbounded width gives 0 by 0. The second measure overwrites the
        // height set here.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth();
        // 高度为宽度的一半的一半
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(width / 4, MeasureSpec.EXACTLY));
    }
}
