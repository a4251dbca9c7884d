/*
 * Holds the spacing and divider drawable shared by the layout-specific decorations, which
 * implement the offset and draw steps.
 */
package com.renrinex.parent.view.divider;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class SpacesItemDecorationEntrust {
    //上下间隔
    protected int topBottom = 0;
    //左右间隔
    protected int leftRight = 0;

    /**
     * Stays null when the colour is 0, and the drawing subclasses then skip painting and only add
     * spacing.
     */
    protected Drawable mDivider;

    public SpacesItemDecorationEntrust(int leftRight, int topBottom, int mDividerColor) {
        this.leftRight = leftRight;
        this.topBottom = topBottom;
        if (mDividerColor != 0) {
            this.mDivider = new ColorDrawable(mDividerColor);
        }
    }

    /**
     * Package-private, so only classes in this package can implement these.
     */
    abstract void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state);

    abstract void getItemOffsets(Rect outRect, View view,
                                 RecyclerView parent, RecyclerView.State state);
}
