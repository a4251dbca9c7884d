/*
 * Turns pages on a timer driven by one pending SCROLL_WHAT message: each time it is handled, the
 * pager moves a page and the next message is queued. startAutoScroll switches the loop on. A
 * touch-down while it runs pauses it, and the matching up or cancel restarts it with a full
 * interval before the next turn. Detaching drops the pending message but keeps isAutoScroll, so
 * attaching again restarts the loop. In border mode 2, a drag outward from the first or last page
 * is handed back to the parent view.
 */
package com.renrinex.parent.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动翻页的ViewPager：每interval毫秒翻到下一页，最后一页之后回到第一页；手指按住时暂停
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * The only message the handler reacts to; removing it cancels the pending page turn.
     */
    private static final int SCROLL_WHAT = 0;
    /**
     * Border mode 2: at the first or last page a swipe outward is left to the parent view.
     */
    private static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

    /**
     * Milliseconds between turns, and also the wait before resuming after a touch.
     */
    private long interval = 1500;
    /**
     * Only SLIDE_BORDER_MODE_TO_PARENT changes behaviour; any other value leaves edge drags to the
     * pager alone.
     */
    private int slideBorderMode = 0;
    private boolean isAutoScroll = false;
    /**
     * Set only when a touch paused a running loop, so a release restarts only what a touch
     * stopped; touching while auto-scroll is off starts nothing.
     */
    private boolean isStopByTouch = false;
    /**
     * X of the latest ACTION_DOWN, recorded only in border mode 2 and compared with later
     * positions to tell the drag direction.
     */
    private float downX = 0;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SCROLL_WHAT) {
                scrollOnce();
                // Rescheduling here keeps the loop going until stopAutoScroll or
                // onDetachedFromWindow removes the message.
                sendScrollMessage(interval);
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    /**
     * @param delayTimeInMills 第一次翻页前的等待时间
     */
    public void startAutoScroll(int delayTimeInMills) {
        isAutoScroll = true;
        sendScrollMessage(delayTimeInMills);
    }

    private void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeMessages(SCROLL_WHAT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The hasMessages check avoids replacing a message that startAutoScroll queued before
        // attach with its own delay.
        if (isAutoScroll && !handler.hasMessages(SCROLL_WHAT)) {
            sendScrollMessage(interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeMessages(SCROLL_WHAT);
        super.onDetachedFromWindow();
    }

    private void sendScrollMessage(long delayTimeInMills) {
        // Clearing first keeps at most one message queued, so repeated starts never make pages
        // turn faster.
        handler.removeMessages(SCROLL_WHAT);
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        // With no adapter or a single page nothing moves, but the handler still queues the next
        // check.
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // After the last page it jumps back to the first without animation.
        if (next >= adapter.getCount()) {
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
            isStopByTouch = true;
            stopAutoScroll();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
            isStopByTouch = false;
            startAutoScroll((int) interval);
        }
        boolean handled = super.dispatchTouchEvent(ev);
        // Example: on page 0 with downX 100, a move to x 180 is a drag toward a page before the
        // first, so the parent may intercept it; on the last page the same holds for a move left.
        if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT && getAdapter() != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
            }
            int current = getCurrentItem();
            // Released after the pager has handled the event, since dragging makes it claim the
            // gesture again.
            if ((current == 0 && ev.getX() > downX)
                    || (current == getAdapter().getCount() - 1 && ev.getX() < downX)) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return handled;
    }
}
