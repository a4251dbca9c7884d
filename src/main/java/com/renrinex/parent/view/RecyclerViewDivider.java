/*
 * Reserves mDividerHeight pixels after every item, including the last one: below it in a vertical
 * list and to its right otherwise. That gap is then filled with the paint colour.
 * ItemDecoration.onDraw runs before the items are drawn, so an item that overlaps the gap covers
 * the divider.
 */
package com.renrinex.parent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线：每个item后留出mDividerHeight像素，画成mDividerColor颜色
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mDividerHeight;
    /**
     * Only VERTICAL is checked; any other value is handled as horizontal.
     */
    private int mOrientation;

    /**
     * @param orientation   LinearLayoutManager.VERTICAL或HORIZONTAL，与列表方向一致
     * @param dividerHeight 分割线宽度（像素）
     */
    public RecyclerViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        this.mOrientation = orientation;
        this.mDividerHeight = dividerHeight;
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // The gap sits past the item's bottom margin, which is where onDraw starts filling it.
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, mDividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // For example, a child ending at 200 with an 8-pixel bottom margin and a height of
                // 2 fills rows 208 to 210, across the parent's width minus its left and right
                // padding.
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mDividerHeight, mPaint);
            } else {
                int left = child.getRight() + params.rightMargin;
                // The same fill turned sideways: it starts at the right margin edge and spans the
                // height minus the top and bottom padding.
                c.drawRect(left, parent.getPaddingTop(), left + mDividerHeight, parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }
}
