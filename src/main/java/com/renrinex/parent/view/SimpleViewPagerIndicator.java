/*
 * Builds a row of equal-width tab titles with a sliding underline beneath them. setTitles creates
 * one child per title, or uses the listener's own view for it. Clicks report the tapped index and
 * recolour the titles, and scroll moves the underline by whole tab widths. Layout listeners on
 * each child record the underline's start and end x, which dispatchDraw reads after the children
 * are drawn. Text size, colours, first position and lineForTextView are read only while the
 * children are built, so set them before setTitles.
 */
package com.renrinex.parent.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrinex.parent.R;
import com.renrinex.parent.utils.ScreenUtil;

public class SimpleViewPagerIndicator extends LinearLayout {
    private static final int COLOR_TEXT_NORMAL = 0xFF000000;
    private static final int COLOR_INDICATOR_COLOR = 0xFF00FF00;
    private Paint mPaint;
    //Tab总数量
    private int mTabCount = 6;
    private String[] mTitles;
    private int mTextColor = COLOR_TEXT_NORMAL;
    private int mSelectTextColor = COLOR_INDICATOR_COLOR;
    private int mTextSize = 14;
    private int allWidth = 0;

    //指示条可移动的距离
    private float mTranslationX;

    //底部指示划线的长度
    private float mTabWidth = 0;
    //底部指示划线的起始偏移量
    private float startX = 0;

    private TitleListener mTitleListener;
    /**
     * Index shown in the selected colour when the titles are built; -1 matches no tab.
     */
    private int firstPosition = -1;

    /**
     * When true the underline spans the title text; when false it spans one whole item's width.
     */
    private boolean lineForTextView = false;

    public SimpleViewPagerIndicator(Context context) {
        this(context, null);
        init(context);
    }

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Resource colours replace the constant defaults, and the underline is drawn with a 9 px
     * stroke in the selected colour.
     */
    private void init(Context context) {
        mPaint = new Paint();

        mTextColor = context.getResources().getColor(R.color.front_gray);
        mSelectTextColor = context.getResources().getColor(R.color.bg_green);
        mPaint.setColor(context.getResources().getColor(R.color.bg_green));
        mPaint.setStrokeWidth(9);
    }

    public void setFirstPosition(int firstPosition) {
        this.firstPosition = firstPosition;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 指示条的颜色
     */
    public void setPaintColor(int color) {
        mPaint.setColor(color);
    }

    /**
     * 设置文字大小
     */
    public void setTextSize(int textSize) {
        this.mTextSize = textSize;
    }

    /**
     * 设置字体颜色
     */
    public void setTextColor(int textColor) {
        this.mTextColor = textColor;
    }

    /**
     * 设置当前选择的字体颜色
     */
    public void setTextColorWhenSelect(int textHighLightColor) {
        this.mSelectTextColor = textHighLightColor;
    }

    /**
     * 加载标题头布局
     */
    public void setTitles(String[] titles, TitleListener titleListener) {
        // titles must not be null; their length becomes the tab count that scroll and
        // changeTextView rely on.
        this.mTitles = titles;
        mTabCount = titles.length;
        this.mTitleListener = titleListener;
        generateTitleView();
        //绑定完数据之后重绘
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.save();
        //画笔平移到指定角标位置
        canvas.translate(mTranslationX, getHeight() - 2);
        // mTabWidth is used as the end x, not a length: the line runs from startX to mTabWidth,
        // two pixels above the bottom edge.
        canvas.drawLine(startX, 0, mTabWidth, 0, mPaint);
        canvas.restore();
    }

    public void initWith(Activity activity) {
        // Index 0 of the returned pair is taken as the width, so tab steps are a share of the
        // screen width rather than of this view.
        allWidth = ScreenUtil.getScreenWH(activity)[0];
    }

    /**
     * 指示条的滚动
     */
    public void scroll(int position) {
        // Without initWith the view's own width is used; if this runs before layout, both are 0
        // and the underline stays at 0.
        if (allWidth == 0) {
            allWidth = getWidth();
        }
        //不断改变偏移量，invalidate()
        mTranslationX = allWidth / mTabCount * position;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 创建一组标题View
     */
    private void generateTitleView() {
        if (getChildCount() > 0) this.removeAllViews();
        // Old children are removed first, and their layout listeners then unregister themselves;
        // the weight sum equals the tab count so each weight-1 child takes an equal share.
        this.setWeightSum(mTabCount);
        for (int i = 0; i < mTabCount; i++) {
            if (mTitleListener == null) {
                this.addView(newView(i));
            } else {
                View view = mTitleListener.createView(i);
                if (view == null) {
                    this.addView(newView(i));
                } else {
                    this.addView(view);
                }
            }
        }
    }

    public void setLineForTextView(boolean lineForTextView) {
        this.lineForTextView = lineForTextView;
    }

    /**
     * Every child, including ones from createView, must contain view_vpItem_tv, or findViewById
     * returns null here.
     */
    public void changeTextView(int pos) {
        for (int i = 0; i < mTabCount; i++) {
            View view = getChildAt(i);
            TextView textView = view.findViewById(R.id.view_vpItem_tv);
            if (i == pos) {
                textView.setTextColor(mSelectTextColor);
            } else {
                textView.setTextColor(mTextColor);
            }
        }
    }

    /**
     * 创建一个View
     */
    private View newView(final int pos) {
        View view = View.inflate(getContext(), R.layout.view_vpitem, null);
        // Zero width with weight 1 splits the row equally among the tabs.
        LinearLayout.LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1f;
        view.setLayoutParams(params);
        //获取对应布局容器中的textView组件
        final TextView tView = view.findViewById(R.id.view_vpItem_tv);
        if (pos == firstPosition) {
            tView.setTextColor(mSelectTextColor);
        } else {
            tView.setTextColor(mTextColor);
        }
        tView.setText(mTitles[pos]);
        tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);

        view.setTag(pos);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener a tap neither reports the index nor recolours the titles.
                if (mTitleListener != null) {
                    mTitleListener.titleOnClick(Integer.parseInt(view.getTag() + ""));
                    //改变字体颜色
                    for (int i = 0; i < mTabCount; i++) {
                        View view1 = getChildAt(i);
                        TextView textView = view1.findViewById(R.id.view_vpItem_tv);
                        if (i == Integer.parseInt(view.getTag().toString())) {
                            textView.setTextColor(mSelectTextColor);
                        } else {
                            textView.setTextColor(mTextColor);
                        }
                    }
                }
            }
        });

        if (lineForTextView) {
            tView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            // Once this item is no longer a child of the indicator, for example
                            // after setTitles rebuilds the row, the listener removes itself.
                            if (view.getParent() != SimpleViewPagerIndicator.this) {
                                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                return;
                            }
                            float x = tView.getX() + tView.getWidth();
                            // The end keeps the largest right edge seen so far, while startX takes
                            // the x of whichever title laid out last.
                            mTabWidth = mTabWidth > x ? mTabWidth : x;
                            startX = tView.getX();
                        }
                    });
        } else {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (view.getParent() != SimpleViewPagerIndicator.this) {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        return;
                    }
                    // Every item writes the same fields, so the line spans one item's width from x
                    // 0 and relies on mTranslationX to reach the right tab.
                    mTabWidth = view.getWidth();
                    startX = 0;
                }
            });
        }

        return view;
    }


    /**
     * Callbacks for setTitles: createView may return null to use the default item, and
     * titleOnClick receives the tapped index.
     */
    public interface TitleListener {
        void titleOnClick(int position);

        View createView(int position);
    }
}
