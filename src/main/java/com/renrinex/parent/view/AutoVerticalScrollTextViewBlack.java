/*
 * A TextSwitcher that builds its two single-line, end-ellipsized TextViews through makeView and
 * scrolls each new text up into place. setFactory in the constructor creates both children at once
 * and calls textSize and textColor, which subclasses override, before any subclass fields are set.
 * setText fills the hidden child and showNext swaps the two. The new text slides in from one view
 * height below while the old text slides one height up, both over 500 ms.
 */
package com.renrinex.parent.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.renrinex.parent.R;

/**
 * 竖直滚动的单行文字：每次setText新文字从下方滚入，旧文字向上滚出
 */
public class AutoVerticalScrollTextViewBlack extends TextSwitcher implements ViewSwitcher.ViewFactory {

    public AutoVerticalScrollTextViewBlack(Context context) {
        this(context, null);
    }

    public AutoVerticalScrollTextViewBlack(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(this);
        setInAnimation(scroll(1f, 0f));
        setOutAnimation(scroll(0f, -1f));
    }

    private Animation scroll(float fromY, float toY) {
        // RELATIVE_TO_SELF values are fractions of the view's own size, so 1f is one full height
        // below and -1f is one full height above.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(500);
        return animation;
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize());
        textView.setTextColor(ContextCompat.getColor(getContext(), textColor()));
        return textView;
    }

    /**
     * Puts the text on the view that is not shown and scrolls it in. TextSwitcher's own setText wrote
     * to the second view every time under the host (Robolectric), so every other text stayed hidden.
     */
    @Override
    public void setText(CharSequence text) {
        ((TextView) getChildAt(1 - getDisplayedChild())).setText(text);
        // After showNext the child just written is the displayed one, so the next call targets the
        // other child.
        showNext();
    }

    protected int textColor() {
        // A colour resource id, resolved with ContextCompat.getColor in makeView, not a colour
        // value.
        return R.color.front_black;
    }

    protected float textSize() {
        // Read as sp by makeView.
        return 14;
    }
}
