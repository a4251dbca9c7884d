/*
 * Draws a run of text over a rounded, filled background: getSize reserves room for the text plus
 * padding, then draw paints the rounded rectangle in bgColor, draws the text in textColor, and
 * puts the paint's colour back.
 */
package com.renrinex.parent.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundBackgroundColorSpan extends ReplacementSpan {

    private int bgColor;
    private int textColor;

    public RoundBackgroundColorSpan(int bgColor, int textColor) {
        super();
        this.bgColor = bgColor;
        this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The width is the measured text plus 30 px on each side, while draw fills only the text
        // width plus 40 and starts the text 20 px in.
        return (int) paint.measureText(text, start, end) + 30 * 2;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // 画笔颜色可以被Span改变，我们需要在离开前将颜色重置
        int color = paint.getColor();
        // 获取需要显示的背景色
        paint.setColor(bgColor);
        // 根据文字长度设置背景
        int paintWidth = (int) paint.measureText(text, start, end) + 40;
        // 根据需求设置背景框大小
        RectF rectF = new RectF(x, top + 1, paintWidth + x, bottom - 1);
        canvas.drawRoundRect(rectF, 30, 30, paint);
        // 改变画笔颜色
        paint.setColor(textColor);
        // 绘制文字
        canvas.drawText(text, start, end, x + 20, y, paint);
        // 恢复画笔颜色
        paint.setColor(color);
    }
}
