/*
 * Spaces and paints dividers for a LinearLayoutManager list. getItemOffsets puts a gap before
 * every item and after the last, with side gaps on the other axis. onDraw fills the gap after each
 * visible child but the last with mDivider.
 */
package com.renrinex.parent.view.divider;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LinearEntrust extends SpacesItemDecorationEntrust {

    public LinearEntrust(int leftRight, int topBottom, int color) {
        super(leftRight, topBottom, color);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) parent.getLayoutManager());
        if (mDivider == null || layoutManager.getChildCount() == 0) {
            return;
        }
        int childCount = parent.getChildCount();
        if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
            // Stopping at childCount - 1 leaves no line after the last visible child.
            for (int i = 0; i < childCount - 1; i++) {
                final View view = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Integer arithmetic: with a top decoration equal to topBottom, (topBottom + 1 −
                // topBottom) / 2 is 0, so the line starts at the child's bottom and fills the next
                // item's top gap exactly.
                float space = (layoutManager.getTopDecorationHeight(view) + 1 - topBottom) / 2;
                int left = layoutManager.getLeftDecorationWidth(view);
                // Both ends are inset by the left decoration, which equals leftRight.
                int right = parent.getWidth() - layoutManager.getLeftDecorationWidth(view);
                int top = (int) (view.getBottom()  + space);
                int bottom = top + topBottom;
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        } else {
            for (int i = 0; i < childCount - 1; i++) {
                final View view = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                // The same arithmetic runs along x for horizontal lists, filling the next item's
                // left gap.
                float space = (layoutManager.getLeftDecorationWidth(view) + 1 - leftRight) / 2;
                int left = (int) (view.getRight()  + space);
                int right = (int) (left + leftRight);
                int top = layoutManager.getTopDecorationHeight(view);
                int bottom = parent.getHeight() - layoutManager.getTopDecorationHeight(view);
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) parent.getLayoutManager());
        if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
            // Only the last adapter item adds a bottom gap; the others rely on the next item's top
            // gap.
            if(parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) outRect.bottom = topBottom;
            outRect.top = topBottom;
            outRect.left = leftRight;
            outRect.right = leftRight;
        }else{
            if(parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) outRect.right = leftRight;
            outRect.top = topBottom;
            outRect.left = leftRight;
            outRect.bottom = topBottom;
        }
    }
}
