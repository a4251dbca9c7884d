/*
 * Keeps the black variant's scrolling and swaps only the two hooks its makeView reads, giving 12
 * sp text in the front_ash colour resource. The hooks run during the parent constructor, so they
 * must return constants.
 */
package com.renrinex.parent.view;

import android.content.Context;
import android.util.AttributeSet;

import com.renrinex.parent.R;

/**
 * 灰色小号的竖直滚动文字
 */
public class AutoVerticalScrollTextViewAsh extends AutoVerticalScrollTextViewBlack {

    public AutoVerticalScrollTextViewAsh(Context context) {
        super(context);
    }

    public AutoVerticalScrollTextViewAsh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int textColor() {
        return R.color.front_ash;
    }

    @Override
    protected float textSize() {
        return 12;
    }
}
