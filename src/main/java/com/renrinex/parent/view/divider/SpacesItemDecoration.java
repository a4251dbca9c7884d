/*
 * Supplies item spacing and divider lines for a RecyclerView by forwarding both ItemDecoration
 * callbacks to one strategy object. The strategy is picked from the layout manager: grid,
 * staggered grid, or linear for anything else. It is built with the same horizontal gap, vertical
 * gap and line colour given here.
 */
package com.renrinex.parent.view.divider;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * 列表间距和分割线。按RecyclerView的LayoutManager交给Linear/Grid/StaggeredGridEntrust处理
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int leftRight;
    private int topBottom;
    private int color;
    /**
     * Created lazily by getEntrust and kept for the life of this decoration. Setting a different
     * layout manager later does not replace it.
     */
    private SpacesItemDecorationEntrust mEntrust;

    /**
     * @param leftRight 左右间隔（像素）
     * @param topBottom 上下间隔（像素）
     * @param color     分割线颜色，0为不画线
     */
    public SpacesItemDecoration(int leftRight, int topBottom, int color) {
        this.leftRight = leftRight;
        this.topBottom = topBottom;
        this.color = color;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        getEntrust(parent.getLayoutManager()).onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Called per child view. Whichever of onDraw or getItemOffsets runs first fixes the
        // strategy.
        getEntrust(parent.getLayoutManager()).getItemOffsets(outRect, view, parent, state);
    }

    /**
     * Chosen once, on first use. GridLayoutManager is tested before LinearLayoutManager, which
     * it extends.
     */
    private SpacesItemDecorationEntrust getEntrust(RecyclerView.LayoutManager manager) {
        if (mEntrust == null) {
            if (manager instanceof GridLayoutManager) {
                mEntrust = new GridEntrust(leftRight, topBottom, color);
            } else if (manager instanceof StaggeredGridLayoutManager) {
                mEntrust = new StaggeredGridEntrust(leftRight, topBottom, color);
            } else {
                mEntrust = new LinearEntrust(leftRight, topBottom, color);
            }
        }
        return mEntrust;
    }
}
