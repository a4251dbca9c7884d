// Stand-in for ViewPagerIndicator's SpringBar (not served by any registry): a rounded patch of one colour behind the selected tab.
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class SpringBar implements ScrollBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float inset;

    public SpringBar(Context context, int color) {
        paint.setColor(color);
        inset = 4 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(Canvas canvas, int left, int top, int right, int bottom) {
        RectF rect = new RectF(left + inset, top + inset, right - inset, bottom - inset);
        float radius = rect.height() / 2;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
