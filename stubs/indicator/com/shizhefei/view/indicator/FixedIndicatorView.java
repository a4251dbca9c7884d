// Stand-in for ViewPagerIndicator's FixedIndicatorView (not served by any registry): tabs sharing the row's width, the bar drawn behind the selected one.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

/**
 * The bar is drawn only under the settled selected tab and jumps on each change; unlike the
 * library's FixedIndicatorView, this stub gets no page-scroll offsets, so the bar never slides
 * between tabs while a page is dragged.
 */
public class FixedIndicatorView extends LinearLayout implements Indicator {

    private IndicatorAdapter adapter;
    private OnItemSelectedListener itemSelectListener;
    private OnTransitionListener transitionListener;
    private ScrollBar scrollBar;
    private int selected;
    /** False inside a ScrollIndicatorView, where each tab keeps its own width. */
    boolean splitWidth = true;

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.observer = null;
        }
        this.adapter = adapter;
        adapter.observer = new Runnable() {
            @Override
            public void run() {
                refreshTabs();
            }
        };
        refreshTabs();
    }

    /** Asks the adapter for every tab again, handing back the view that held that place. */
    private void refreshTabs() {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View tab = adapter.getView(i, old, this);
            if (tab != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                ViewGroup.LayoutParams params = tab.getLayoutParams();
                addView(tab, i, splitWidth ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                        : new LayoutParams(params != null ? params.width : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int preSelect = selected;
                    setCurrentItem(position);
                    if (itemSelectListener != null) {
                        itemSelectListener.onItemSelected(v, position, preSelect);
                    }
                }
            });
        }
        if (getChildCount() > count) {
            removeViews(count, getChildCount() - count);
        }
        setCurrentItem(selected < count ? selected : 0);
    }

    @Override
    public IndicatorAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        itemSelectListener = listener;
    }

    @Override
    public OnItemSelectedListener getOnItemSelectListener() {
        return itemSelectListener;
    }

    @Override
    public void setOnTransitionListener(OnTransitionListener listener) {
        transitionListener = listener;
        setCurrentItem(selected);
    }

    @Override
    public OnTransitionListener getOnTransitionListener() {
        return transitionListener;
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    @Override
    public ScrollBar getScrollBar() {
        return scrollBar;
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        selected = item;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
            if (transitionListener != null) {
                transitionListener.onTransition(getChildAt(i), i, i == item);
            }
        }
        invalidate();
    }

    @Override
    public int getCurrentItem() {
        return selected;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (scrollBar != null && selected < getChildCount()) {
            View tab = getChildAt(selected);
            scrollBar.draw(canvas, tab.getLeft(), tab.getTop(), tab.getRight(), tab.getBottom());
        }
        super.dispatchDraw(canvas);
    }
}
