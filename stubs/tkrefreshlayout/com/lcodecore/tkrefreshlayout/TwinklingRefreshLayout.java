// Stand-in for TwinklingRefreshLayout (not served by any registry): holds its content; a pull down at the top (or startRefresh) refreshes, handing it on through the message queue; a pull up at the end loads more.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/** Header and footer lie over the content, at its top and bottom, and show only while in use. */
public class TwinklingRefreshLayout extends FrameLayout {

    private IHeaderView header;
    private IBottomView bottom;
    private RefreshListenerAdapter listener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loading;
    private boolean dragging;
    private float downY;
    private final int touchSlop;
    private final float pullDistance;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = 60 * context.getResources().getDisplayMetrics().density;
    }

    public void setHeaderView(IHeaderView headerView) {
        if (header != null) {
            removeView(header.getView());
        }
        header = headerView;
        headerView.getView().setVisibility(refreshing ? VISIBLE : GONE);
        addView(headerView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setBottomView(IBottomView bottomView) {
        if (bottom != null) {
            removeView(bottom.getView());
        }
        bottom = bottomView;
        bottomView.getView().setVisibility(loading ? VISIBLE : GONE);
        addView(bottomView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        listener = refreshListener;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    /** The header always lies over the content here, so there is nothing to change. */
    public void setFloatRefresh(boolean floatRefresh) {
    }

    public void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (header != null) {
            header.getView().setVisibility(VISIBLE);
            header.getView().bringToFront();
            header.startAnim();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRefresh(TwinklingRefreshLayout.this);
                }
            }
        });
    }

    /**
     * Hides the header at once. TwinklingRefreshLayout instead animates the header back out of
     * view before it is gone.
     */
    public void finishRefreshing() {
        refreshing = false;
        if (header != null) {
            header.reset();
            header.getView().setVisibility(GONE);
        }
    }

    private void startLoadmore() {
        if (loading) {
            return;
        }
        loading = true;
        if (bottom != null) {
            bottom.getView().setVisibility(VISIBLE);
            bottom.getView().bringToFront();
        }
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    public void finishLoadmore() {
        loading = false;
        if (bottom != null) {
            bottom.getView().setVisibility(GONE);
        }
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((header == null || child != header.getView()) && (bottom == null || child != bottom.getView())) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && !loading) {
                    float dy = ev.getY() - downY;
                    View content = getContent();
                    if (dy > touchSlop && enableRefresh && (content == null || !content.canScrollVertically(-1))) {
                        dragging = true;
                    } else if (dy < -touchSlop && enableLoadmore && (content == null || !content.canScrollVertically(1))) {
                        dragging = true;
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !refreshing && !loading && Math.abs(dy) > touchSlop) {
                    dragging = (dy > 0 && enableRefresh) || (dy < 0 && enableLoadmore);
                }
                // While the header shows over it, the content does not move here.
                // TwinklingRefreshLayout moves the content down with the pull unless float refresh
                // is turned on.
                if (dragging && dy > 0 && header != null) {
                    header.getView().setVisibility(VISIBLE);
                    header.getView().bringToFront();
                    header.onPullingDown(dy / pullDistance);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean pulled = dragging && ev.getActionMasked() == MotionEvent.ACTION_UP;
                dragging = false;
                if (pulled && dy >= pullDistance && enableRefresh) {
                    startRefresh();
                } else if (pulled && dy <= -pullDistance && enableLoadmore) {
                    startLoadmore();
                } else if (!refreshing && header != null) {
                    header.reset();
                    header.getView().setVisibility(GONE);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
