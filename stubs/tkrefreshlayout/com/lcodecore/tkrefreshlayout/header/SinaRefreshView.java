// Stand-in for TwinklingRefreshLayout's SinaRefreshView (not served by any registry): an arrow, a spinner and a hint text.
package com.lcodecore.tkrefreshlayout.header;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IHeaderView;

public class SinaRefreshView extends LinearLayout implements IHeaderView {

    private final ImageView arrow;
    private final ProgressBar progress;
    private final TextView text;

    public SinaRefreshView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (60 * density));
        int icon = (int) (20 * density);
        // The arrow has no image until setArrowResource is called, whereas the library's own
        // header comes with a default arrow.
        arrow = new ImageView(context);
        addView(arrow, new LayoutParams(icon, icon));
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        addView(progress, new LayoutParams(icon, icon));
        text = new TextView(context);
        text.setPadding((int) (10 * density), 0, 0, 0);
        addView(text);
        reset();
    }

    public void setArrowResource(int resId) {
        arrow.setImageResource(resId);
    }

    public void setTextColor(int color) {
        text.setTextColor(color);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingDown(float fraction) {
        arrow.setRotation(fraction >= 1 ? 180 : 0);
        text.setText(fraction >= 1 ? "释放刷新" : "下拉刷新");
    }

    @Override
    public void startAnim() {
        arrow.setVisibility(GONE);
        progress.setVisibility(VISIBLE);
        text.setText("正在刷新...");
    }

    @Override
    public void reset() {
        arrow.setRotation(0);
        arrow.setVisibility(VISIBLE);
        progress.setVisibility(GONE);
        text.setText("下拉刷新");
    }
}
