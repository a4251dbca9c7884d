/*
 * A single-line TextView whose marquee repeats without limit, since -1 means forever. It scrolls
 * without real focus because isFocused reports the enable flag. Disabling it switches to an end
 * ellipsis and makes isFocused return false, which stops the scrolling.
 */
package com.renrinex.parent.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.support.v7.widget.AppCompatTextView;

/**
 * 单行跑马灯文字，不需要获得焦点就滚动
 */
public class MarqueeTextView extends AppCompatTextView {

    /**
     * Read by isFocused; it starts as true, so a new view scrolls at once.
     */
    private boolean mMarqueeEnable = true;

    public MarqueeTextView(Context context) {
        super(context);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    public void setMarqueeEnable(boolean enable) {
        mMarqueeEnable = enable;
        setEllipsize(enable ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
    }

    /**
     * The marquee runs only on a focused TextView, so it reports focus while enabled.
     */
    @Override
    public boolean isFocused() {
        return mMarqueeEnable;
    }
}
