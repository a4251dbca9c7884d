/*
 * Draws a vertical index of 27 letters in equal slots and maps touches to a slot by their y
 * position. Touch handling sets choose, which onDraw uses to highlight a letter. Each newly
 * entered letter goes to the listener and the optional overlay TextView. Lifting or cancelling the
 * finger clears the highlight, hides the overlay and restores a transparent background.
 */
package com.renrinex.parent.view.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引条：A-Z和#竖向排列，按下或滑动时回调当前字母，并在setTextView给的TextView中显示
 */
public class SideBar extends View {

    private static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Index into letters of the highlighted entry; -1 while no finger is down.
     */
    private int choose = -1;
    private Paint paint = new Paint();
    private TextView mTextDialog;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer division: a height of 550 gives 27 slots of 20 px, and the remaining 10 px at
        // the bottom stay empty.
        int singleHeight = height / letters.length;
        paint.setAntiAlias(true);
        // The text size is the smaller of 70% of a slot's height and 60% of the bar's width, so
        // letters fit a narrow or a short bar.
        paint.setTextSize(Math.min(singleHeight * 0.7f, width * 0.6f));
        for (int i = 0; i < letters.length; i++) {
            // The touched letter is drawn blue and bold, the others grey.
            paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            paint.setFakeBoldText(i == choose);
            float xPos = width / 2f - paint.measureText(letters[i]) / 2f;
            // The baseline sits at the bottom of slot i, so each glyph is drawn inside its own
            // slot.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Example: y 310 on a 540 px bar gives (int)(310 / 540 * 27) = 15, the letter P. A y past
        // the bottom gives 27 or more, which the range check below ignores.
        int c = (int) (event.getY() / getHeight() * letters.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // Every other action, ACTION_DOWN and ACTION_MOVE included, shades the bar while
                // the finger is on it.
                setBackgroundColor(Color.parseColor("#22000000"));
                // Only a move onto another letter reports, so one letter is not sent repeatedly.
                if (choose != c && c >= 0 && c < letters.length) {
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(letters[c]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    choose = c;
                    invalidate();
                }
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view after
        // ACTION_DOWN.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
