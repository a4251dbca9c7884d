/*
 * Gives spacing, but no painted dividers, to a StaggeredGridLayoutManager list, using the same
 * edge and inner-gap split as the regular grid. That manager offers no span lookup, so
 * getSpanGroupIndex estimates an item's row by counting earlier positions.
 */
package com.renrinex.parent.view.divider;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class StaggeredGridEntrust extends SpacesItemDecorationEntrust {

    public StaggeredGridEntrust(int leftRight, int topBottom, int mDividerColor) {
        super(leftRight, topBottom, mDividerColor);
    }

    @Override
    void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

    }

    @Override
    void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) parent.getLayoutManager();
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        int position = parent.getChildAdapterPosition(view);
        int spanCount = manager.getSpanCount();
        // plan is how many spans the item takes: one, or all of them for a full-span item.
        int plan = 1;
        if (params.isFullSpan()) {
            plan = manager.getSpanCount();
        }
        if (manager.getOrientation() == OrientationHelper.VERTICAL) {
            if (getSpanGroupIndex(position, spanCount, plan) == 0) {
                outRect.top = topBottom;
            }
            outRect.bottom = topBottom;
            // Full-span items get full side gaps; others split them by span index as in
            // GridEntrust.
            if (params.isFullSpan()) {
                outRect.left = leftRight;
                outRect.right = leftRight;
            } else {
                outRect.left = (int) ((float) (spanCount - params.getSpanIndex()) / spanCount * leftRight);
                outRect.right = (int) ((float) leftRight * (spanCount + 1) / spanCount - outRect.left);
            }
        } else {
            if (getSpanGroupIndex(position, spanCount, plan) == 0) {
                outRect.left = leftRight;
            }
            outRect.right = leftRight;
            if (params.isFullSpan()) {
                outRect.top = topBottom;
                outRect.bottom = topBottom;
            } else {
                outRect.top = (int) ((float) (spanCount - params.getSpanIndex()) / spanCount * topBottom);
                outRect.bottom = (int) ((float) topBottom * (spanCount + 1) / spanCount - outRect.top);
            }
        }
    }

    /**
     * Walks the earlier positions as if each took plan spans, opening a new row when a row fills
     * or overflows, then adds one more row if this item cannot fit in the current one. With
     * spanCount 2 and plan 1, position 3 ends the loop with span 1 in row 1, and 1 + 1 does not
     * exceed 2, so it returns 1.
     */
    public int getSpanGroupIndex(int adapterPosition, int spanCount, int plan) {
        int span = 0;
        int groupIndex = 0;
        for (int i = 0; i < adapterPosition; i++) {
            span = span + plan;
            if (span == spanCount) {
                groupIndex++;
                span = 0;
            } else if (span > spanCount) {
                groupIndex++;
                span = plan;
            }
        }
        if ((span + plan) > spanCount) {
            groupIndex++;
        }
        return groupIndex;
    }
}
