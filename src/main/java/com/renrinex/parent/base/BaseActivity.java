/*
 * Each screen is pushed onto ActivityStack when created and popped when destroyed, and gets its
 * loading dialog before anything else. After xUtils injection, a subclass that returns a nonzero
 * layout id has that layout set, its title bar wired, and then onInitView and onBindData called in
 * that order. The title-bar helpers find bar views by fixed ids and do nothing when a view is
 * absent or of another type.
 */
package com.renrinex.parent.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrinex.parent.R;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import org.xutils.x;

/**
 * Base of every screen. Screens with @ContentView are injected here; the others give their layout
 * through onResultLayoutResId() and are then set up by onInitView() and onBindData().
 */
public class BaseActivity extends AppCompatActivity {
    protected ZLoadingDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with popActivity in onDestroy, so each screen stays registered from creation
        // until it is destroyed.
        ActivityStack.getScreenManager().pushActivity(this);
        // Built before the subclass's own onCreate code runs. It is not shown here.
        ShowDialog();
        // xUtils handles @ContentView and @Event here, so annotated screens already have their
        // layout and click handlers before the layout-id check below.
        x.view().inject(this);
        int layoutResId = onResultLayoutResId();
        if (layoutResId != 0) {
            setContentView(layoutResId);
            // Runs only after setContentView, because the title bar views are looked up in that
            // layout.
            onSetTitleBar();
            onInitView();
            onBindData();
        }
    }

    private void ShowDialog() {
        this.dialog = new ZLoadingDialog(this);
        dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING)//设置类型
                .setLoadingColor(ContextCompat.getColor(this, R.color.front_orange))//颜色
                .setHintTextSize(12)//设置字体大小
                .setHintText("Loading")// 设置显示的提示文字
                .setHintTextColor(Color.BLACK);
    }

    /**
     * The title comes from the "TITLE" extra; the back button finishes the screen.
     */
    private void onSetTitleBar() {
        View title = findViewById(R.id.tv_bar_title);
        // The instanceof test also rejects null, so a layout without this view is skipped; a
        // missing "TITLE" extra leaves the title empty.
        if (title instanceof TextView) {
            ((TextView) title).setText(getIntent().getStringExtra("TITLE"));
        }
        onSetBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 布局id，返回0时由@ContentView或子类自己设置布局
     */
    protected int onResultLayoutResId() {
        return 0;
    }

    protected void onInitView() {
    }

    protected void onBindData() {
    }

    /**
     * 标题栏右侧文字；listener为null时只改文字
     */
    public void onSetRight(String text, View.OnClickListener listener) {
        View right = findViewById(R.id.tv_bar_right);
        if (right instanceof TextView) {
            right.setVisibility(View.VISIBLE);
            ((TextView) right).setText(text);
            // A null listener keeps whatever click handler the view already had.
            if (listener != null) right.setOnClickListener(listener);
        }
    }

    /**
     * 标题栏右侧图标
     */
    public void onSetRight(int resId, View.OnClickListener listener) {
        View right = findViewById(R.id.img_bar_right);
        if (right instanceof ImageView) {
            right.setVisibility(View.VISIBLE);
            ((ImageView) right).setImageResource(resId);
            if (listener != null) right.setOnClickListener(listener);
        }
    }

    public void onSetBackClick(View.OnClickListener listener) {
        View back = findViewById(R.id.iv_bar_back);
        if (back != null) back.setOnClickListener(listener);
    }

    /**
     * One dialog is shared by every caller, so the hint and the outside-touch setting are set
     * again on each call.
     */
    public void showDialog(String hint, boolean cancelable) {
        dialog.setHintText(hint);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getScreenManager().popActivity(this);
    }
}
