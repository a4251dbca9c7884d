/*
 * Shows two tabs, "my recordings" and "school recordings", each backed by a fragment in a
 * ViewPager that is linked to a scrolling tab indicator. onCreate calls ShowView, which sets the
 * bar title, the tab text colours, the underline bar and the offscreen limit, then attaches
 * TitleAdapter through IndicatorViewPager. TitleAdapter gives each tab a text view sized to its
 * title and creates the fragment for each position. A click on the back bar is bound through
 * xUtils' @Event and acts like the system back key.
 */
package com.renrinex.parent.video;

import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.utils.DisplayUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_video_teacher_list)
public class VideoTeacherListActivity extends BaseActivity {

    private String TAG = VideoTeacherListActivity.class.getName();

    @ViewInject(R.id.indicator_video)
    private ScrollIndicatorView indicator_video;
    @ViewInject(R.id.viewPager_video)
    private ViewPager viewPager_video;

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    private IndicatorViewPager indicatorViewPager;
    private TitleAdapter mTitleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShowView();
    }

    /**
     * xUtils binds this private method to clicks on lin_bar_back, so it has no callers in the
     * code.
     */
    @Event(value = {
            R.id.lin_bar_back
    }, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    private void ShowView() {
        tv_bar_title.setText("录播管理");

        // Both sizes are 16, so switching tabs changes only the text colour, from front_black to
        // tab_checked.
        indicator_video.setOnTransitionListener(new OnTransitionTextListener().setColor(ContextCompat.getColor(this, R.color.tab_checked), ContextCompat.getColor(this, R.color.front_black)).setSize(16, 16));
        // Draws a bar in the selected-tab colour under the current tab.
        indicator_video.setScrollBar(new ColorBar(this, ContextCompat.getColor(this, R.color.tab_checked), 4));

        // A limit of 5 is above the two pages, so once both fragments are created neither is
        // destroyed. Switching tabs therefore does not reload a list.
        viewPager_video.setOffscreenPageLimit(5);
        indicatorViewPager = new IndicatorViewPager(indicator_video, viewPager_video);
        mTitleAdapter = new TitleAdapter(getSupportFragmentManager());
        indicatorViewPager.setAdapter(mTitleAdapter);

    }

    private class TitleAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        /**
         * The index order must match the cases in getFragmentForPage: 0 is VideoMyFragment and 1
         * is VideoSchoolFragment.
         */
        private String[] mTitle = new String[]{
                "我的录播", "校内录播"
        };

        public TitleAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mTitle.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // A new view is inflated only when none is recycled; the layout's root is cast to
                // TextView below.
                convertView = LayoutInflater.from(VideoTeacherListActivity.this).inflate(R.layout.tab_gossip_title, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(mTitle[position]);
            // Width is the measured text width times 1.2 plus 20dp. For example, text that
            // measures 100px gets 120px plus the pixel value of 20dp.
            textView.setWidth((int) (getTextWidth(textView) * 1.2f) + DisplayUtil.dpToPx(VideoTeacherListActivity.this, 20));
            return convertView;
        }

        @Override
        public BaseFragment getFragmentForPage(int position) {
            switch (position) {
                case 0:
                    return VideoMyFragment.newInstance();
                case 1:
                    return VideoSchoolFragment.newInstance();
            }
            // Reached only for positions other than 0 and 1, which getCount never produces.
            return null;
        }

        /**
         * 计算文字的宽度
         */
        private int getTextWidth(TextView textView) {
            if (textView == null) {
                return 0;
            }
            Rect bounds = new Rect();
            String text = textView.getText().toString();
            Paint paint = textView.getPaint();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // left plus width gives the right edge measured from the drawing origin, so any left
            // offset of the glyphs is counted in the width.
            int width = bounds.left + bounds.width();
            return width;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as stale on notifyDataSetChanged,
            // so its pages are rebuilt rather than kept.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
