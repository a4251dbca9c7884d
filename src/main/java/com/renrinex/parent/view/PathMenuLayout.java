/*
 * Keeps menu item views stacked and hidden at the bottom centre, and on toggle fans them out along
 * the upper half of a circle. Only their translation is animated, so their layout position never
 * changes. mIsOpen records the state; toggle flips it after starting the animations and then
 * reports onOpen or onClose. A click on an item closes the menu through toggle before menuClick
 * reports its index.
 */
package com.renrinex.parent.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * 弹出菜单：菜单项收在本布局底部中间，toggle后沿上半圆展开，再次toggle或点击某项后收回
 */
public class PathMenuLayout extends FrameLayout {

    /**
     * Length in milliseconds of each open and close animation.
     */
    private static final int DURATION = 300;
    private boolean mIsOpen = false;
    private PathMenuListener mPathMenuListener;

    public PathMenuLayout(Context context) {
        super(context);
    }

    public PathMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the items. They start closed; a click on item i closes the menu and reports i.
     */
    public void setMenuViews(ArrayList<View> views) {
        // Old items are removed and the state is reset, so new items always start hidden and
        // closed.
        removeAllViews();
        mIsOpen = false;
        for (int i = 0; i < views.size(); i++) {
            final View view = views.get(i);
            final int index = i;
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            // An INVISIBLE item receives no touches, so item clicks come while it is shown.
            view.setVisibility(INVISIBLE);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closed first, so what menuClick shows is not undone by onClose.
                    toggle();
                    if (mPathMenuListener != null) {
                        mPathMenuListener.menuClick(v, index);
                    }
                }
            });
        }
    }

    public void setPathMenuListener(PathMenuListener listener) {
        this.mPathMenuListener = listener;
    }

    public void toggle() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (mIsOpen) {
                child.animate().translationX(0).translationY(0).setDuration(DURATION)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Hidden only when the slide back ends, so items stay visible on
                                // their way in.
                                child.setVisibility(INVISIBLE);
                            }
                        }).start();
            } else {
                // Items are spread evenly over the upper half circle, from left to right.
                int childSize = Math.max(child.getWidth(), child.getHeight());
                // Sizes are read at call time, so they are 0 before the first layout. For example,
                // a 600x400 layout with 100-pixel items gives min(300, 400) - 100 = 200.
                float radius = Math.min(getWidth() / 2, getHeight()) - childSize;
                // With three items the angles are 45, 90 and 135 degrees. -cos places the first on
                // the left and the last on the right, and -sin moves every item upward.
                double angle = Math.PI * (i + 1) / (count + 1);
                child.setVisibility(VISIBLE);
                // setListener(null) removes a close listener still attached to this view's
                // animator, which would otherwise hide the item when the open animation ends.
                child.animate().translationX((float) (-radius * Math.cos(angle)))
                        .translationY((float) (-radius * Math.sin(angle)))
                        .setDuration(DURATION).setListener(null).start();
            }
        }
        // Flipped after every animation has started, so the callbacks below see the new state.
        mIsOpen = !mIsOpen;
        if (mPathMenuListener != null) {
            if (mIsOpen) {
                mPathMenuListener.onOpen();
            } else {
                mPathMenuListener.onClose();
            }
        }
    }

    /**
     * onOpen and onClose follow each toggle, and menuClick receives the tapped view and its
     * position in the list given to setMenuViews.
     */
    public interface PathMenuListener {
        void onOpen();

        void onClose();

        void menuClick(View v, int i);
    }
}
