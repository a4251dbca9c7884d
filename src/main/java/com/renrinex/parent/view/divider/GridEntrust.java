/*
 * Spaces and paints dividers for a GridLayoutManager list. getItemOffsets gives the grid's outer
 * edges a full gap and splits the inner gaps between neighbours, so every cell gives up the same
 * total space. onDraw then paints mDivider into those gaps: above each row except the first, and
 * after each cell that does not end its row. Both methods branch on orientation, and the
 * horizontal branches mirror the vertical ones with rows and columns swapped.
 */
package com.renrinex.parent.view.divider;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridEntrust extends SpacesItemDecorationEntrust {

    public GridEntrust(int leftRight, int topBottom, int color) {
        super(leftRight, topBottom, color);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager layoutManager = ((GridLayoutManager) parent.getLayoutManager());
        GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
        // No colour means no drawable, so only the spacing applies.
        if (mDivider == null || layoutManager.getChildCount() == 0) {
            return;
        }
        int spanCount = layoutManager.getSpanCount();
        int childCount = parent.getChildCount();
        if (layoutManager.getOrientation() == OrientationHelper.VERTICAL) {
            for (int i = 0; i < childCount; i++) {
                final View view = parent.getChildAt(i);
                // 分割条两侧剩余装饰空间的一半
                float leftSpace = (float) (layoutManager.getLeftDecorationWidth(view)
                        + layoutManager.getRightDecorationWidth(view)) * spanCount / (spanCount + 1) + 1 - leftRight;
                // With spanCount 3 and leftRight 30, left plus right decoration is 40, so 40 × 3 /
                // 4 + 1 − 30 = 1, halved to 0.5 px between the cell edge and the divider.
                leftSpace = leftSpace / 2;
                // Integer division: with a bottom decoration equal to topBottom this is 1 / 2,
                // which is 0.
                float topSpace = (layoutManager.getBottomDecorationHeight(view) + 1 - topBottom) / 2;
                int position = parent.getChildAdapterPosition(view);
                int spanSize = spanSizeLookup.getSpanSize(position);
                int spanIndex = spanSizeLookup.getSpanIndex(position, layoutManager.getSpanCount());
                //当前子view的位置是否在顶部
                boolean isTop = layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) == 0;
                //是否为一排中的最后一个
                boolean isEnd = (spanIndex + spanSize) == spanCount;
                //当前子view的第一个位置 && 不是顶部  绘制顶部的线
                if (!isTop && spanIndex == 0) {
                    // The horizontal line spans the row minus the left decoration at both ends and
                    // sits just above the row's first cell; the variable named bottom holds its
                    // upper edge.
                    int left = layoutManager.getLeftDecorationWidth(view);
                    int right = parent.getWidth() - layoutManager.getLeftDecorationWidth(view);
                    int bottom = (int) (view.getTop() - topSpace) - topBottom;
                    int top = bottom + topBottom;
                    mDivider.setBounds(left, bottom, right, top);
                    mDivider.draw(c);
                }
                //不是最后一个位置时绘制右侧的线
                if (!isEnd) {
                    int left = (int) (view.getRight() + leftSpace);
                    int right = (int) (left + leftRight);
                    int top = view.getTop();
                    // Below the first row the vertical divider extends up into the horizontal gap
                    // so the lines meet.
                    if (!isTop) top = (int) (top - topSpace);
                    int bottom = (int) (view.getBottom() + topSpace);
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
            }
        } else {
            for (int i = 0; i < childCount; i++) {
                final View view = parent.getChildAt(i);
                // 分割条两侧剩余装饰空间的一半
                float leftSpace = (layoutManager.getRightDecorationWidth(view) + 1 - leftRight) / 2;
                float topSpace = (float) (layoutManager.getTopDecorationHeight(view)
                        + layoutManager.getBottomDecorationHeight(view)) * spanCount / (spanCount + 1) - topBottom;
                topSpace = topSpace / 2;
                int position = parent.getChildAdapterPosition(view);
                int spanSize = spanSizeLookup.getSpanSize(position);
                int spanIndex = spanSizeLookup.getSpanIndex(position, layoutManager.getSpanCount());
                //当前子view的位置是否在顶部
                boolean isTop = layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) == 0;
                //是否为一排中的最后一个
                boolean isEnd = (spanIndex + spanSize) == spanCount;
                //当前子view的第一个位置 && 不是顶部  绘制顶部的线
                if (!isTop && spanIndex == 0) {
                    // Mirrored: a vertical line left of each column but the first, running the
                    // full height minus the top decoration at both ends.
                    int left = (int) (view.getLeft() - leftSpace) - leftRight;
                    int right = left + leftRight;
                    int top = layoutManager.getTopDecorationHeight(view);
                    int bottom = parent.getHeight() - layoutManager.getTopDecorationHeight(view);
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
                //不是最后一个位置时绘制分割线
                if (!isEnd) {
                    // Below each cell that is not last in its column, widened left into the
                    // vertical gap except in the first column.
                    int left = view.getLeft();
                    if (!isTop) left = (int) (left - leftSpace);
                    int right = (int) (view.getRight() + leftSpace);
                    int top = (int) (view.getBottom() + topSpace);
                    int bottom = top + topBottom;
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
            }
        }

    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager layoutManager = ((GridLayoutManager) parent.getLayoutManager());
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int position = parent.getChildAdapterPosition(view);
        int spanCount = layoutManager.getSpanCount();
        if (layoutManager.getOrientation() == OrientationHelper.VERTICAL) {
            // The first row gets a top gap and every row a bottom gap, so each gap between rows is
            // one topBottom.
            if (layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) == 0) {
                outRect.top = topBottom;
            }
            outRect.bottom = topBottom;
            // A cell spanning all columns gets full side gaps.
            if (params.getSpanSize() == spanCount) {
                outRect.left = leftRight;
                outRect.right = leftRight;
            } else {
                // Each cell gives up leftRight × (spanCount + 1) / spanCount in total. For 3
                // columns and leftRight 30, index 0 gets 30 and 10, index 1 gets 20 and 20, and
                // index 2 gets 10 and 30, so every inner gap and both outer edges are 30.
                outRect.left = (int) ((float) (spanCount - params.getSpanIndex()) / spanCount * leftRight);
                outRect.right = (int) ((float) leftRight * (spanCount + 1) / spanCount - outRect.left);
            }
        } else {
            //第一排左侧需要模拟的分割线也就是leftRight
            if (layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) == 0) {
                outRect.left = leftRight;
            }
            //最后分割线右侧
            outRect.right = leftRight;
            //当前条目长度是否是表格总排列数，也就是是否占一整排
            if (params.getSpanSize() == spanCount) {
                outRect.top = topBottom;
                outRect.bottom = topBottom;
            } else {
                // The same split runs along the column for horizontal grids.
                outRect.top = (int) ((float) (spanCount - params.getSpanIndex()) / spanCount * topBottom);
                outRect.bottom = (int) ((float) topBottom * (spanCount + 1) / spanCount - outRect.top);
            }
        }
    }
}
