// Stand-in for ViewPagerIndicator's ScrollBar (not served by any registry): the mark an indicator draws for its selected tab.
package com.shizhefei.view.indicator.slidebar;

import android.graphics.Canvas;

public interface ScrollBar {

    /** Draws the mark, behind the tab, for a selected tab with these bounds. */
    void draw(Canvas canvas, int left, int top, int right, int bottom);
}
