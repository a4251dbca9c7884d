/*
 * Shows a list of leave requests as four swipeable tabs, each a HolidayListFragment filtered by
 * one status value: "", "wait", "agree" or "refuse". The tab adapter creates those fragments on
 * demand and stores each one in an activity field. This lets the date picker and the returned
 * result reach every page that already exists. Picking a date formats it as yyyy-MM-dd, shows it
 * in the title bar and passes it to each created fragment, which then starts its own refresh. A
 * result with request code 0 and RESULT_OK makes each created fragment reload its list.
 */
package com.renrinex.parent.holiday;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.utils.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_holiday_list)
public class HolidayListActivity extends BaseActivity {
    // 点击菜单
    @ViewInject(R.id.indicator_holiday)
    private ScrollIndicatorView indicator_holiday;
    // View视图切换
    @ViewInject(R.id.viewPager_holiday)
    private ViewPager viewPager_holiday;
    @ViewInject(R.id.img_bar_right)
    private AppCompatImageView img_bar_right;
    @ViewInject(R.id.img_bar_center)
    private AppCompatImageView img_bar_center;
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;
    // 三级导航
    private IndicatorViewPager indicatorViewPager;
    // 三级导航适配器
    private HolidayTitleAdapter mHolidayTitleAdapter;

    /**
     * One reference per tab, assigned in getFragmentForPage when the pager asks for that page.
     * Each stays null until then, so every use below is null-checked.
     */
    private HolidayListFragment mHolidayListFragmentAll, mHolidayListFragmentWait, mHolidayListFragmentAgree,
            mHolidayListFragmentRefuse;

    /**
     * Last picked date in yyyy-MM-dd form; it stays empty until the user picks one in the time
     * picker.
     */
    private String mHolidayDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
    }

    /**
     * Sets up the title bar icons and tab styling, then binds the indicator and the pager through
     * one IndicatorViewPager. This must happen after the injected views exist, which is why
     * onCreate calls it after super.onCreate.
     */
    private void ShowView() {
        tv_bar_title.setText("选择日期");
        img_bar_center.setImageResource(R.mipmap.icon_down_black);
        img_bar_right.setImageResource(R.mipmap.icon_bar_add);

        // Selected tabs use the blue text colour and unselected tabs the near-black one. Both
        // sizes are 16, so switching tabs changes only the colour, not the size.
        indicator_holiday.setOnTransitionListener(new OnTransitionTextListener()
                .setColor(Color.parseColor("#43a1f9"), Color.parseColor("#030303")).setSize(16, 16));
        int select = Color.parseColor("#43a1f9");
        // 三级导航滚轴样式
        ColorBar colorBar = new ColorBar(this, select, 10);
        indicator_holiday.setScrollBar(colorBar);
        // A limit of 5 is more than the four pages, so the pager keeps every page it has built
        // alive when the user swipes away. Each tab's list and scroll state are kept.
        viewPager_holiday.setOffscreenPageLimit(5);
        indicatorViewPager = new IndicatorViewPager(indicator_holiday, viewPager_holiday);
        mHolidayTitleAdapter = new HolidayTitleAdapter(getSupportFragmentManager());
        indicatorViewPager.setAdapter(mHolidayTitleAdapter);
    }

    @Event(value = R.id.img_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * 跳转到新增
     */
    @Event(value = R.id.img_bar_right, type = View.OnClickListener.class)
    private void onClickAdd(View view) {
        // An empty id opens the edit screen for a new request; the fragment passes a record id
        // instead when re-applying.
        HolidayUpdateActivity.goUI(this, "");
    }

    @Event(value = R.id.ll_bar_title, type = View.OnClickListener.class)
    private void onClickTitle(View view) {
        ShowTimePickerView();
    }

    /**
     * 显示时间选择器
     */
    private void ShowTimePickerView() {
        // The boolean array enables only the year, month and day columns and hides hours, minutes
        // and seconds. The result is therefore a whole date.
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                @SuppressLint("SimpleDateFormat") SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                mHolidayDate = mSimpleDateFormat.format(date);
                tv_bar_title.setText(mHolidayDate);
                // Only fragments that already exist get the new date. A fragment created later
                // starts with its own empty date.
                if (mHolidayListFragmentAll != null)
                    mHolidayListFragmentAll.setHolidayDate(mHolidayDate);
                if (mHolidayListFragmentWait != null)
                    mHolidayListFragmentWait.setHolidayDate(mHolidayDate);
                if (mHolidayListFragmentAgree != null)
                    mHolidayListFragmentAgree.setHolidayDate(mHolidayDate);
                if (mHolidayListFragmentRefuse != null)
                    mHolidayListFragmentRefuse.setHolidayDate(mHolidayDate);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setTitleText("选择时间")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build();
        pvTime.show();
    }

    /**
     * 三级导航适配器
     */
    private class HolidayTitleAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        /**
         * The order of these titles must match the cases in getFragmentForPage: index 0 is all,
         * then waiting, approved and refused.
         */
        private final String[] mHolidayTitle = {"所有", "待审批", "已通过", "已拒绝"};

        public HolidayTitleAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mHolidayTitle.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A recycled tab view is reused as is; only a missing one is inflated. The inflated
            // root is cast to TextView below, so tab_gossip_title must have a TextView as its
            // root.
            if (convertView == null) {
                convertView = LayoutInflater.from(HolidayListActivity.this).inflate(R.layout.tab_gossip_title, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(mHolidayTitle[position]);
            // The width is 1.2 times the measured text width plus the pixel value DisplayUtil
            // returns for 20. For example, text measuring 50 px with an extra of 40 px gives 60 +
            // 40 = 100 px.
            textView.setWidth((int) (getTextWidth(textView) * 1.2f) + DisplayUtil.dpToPx(HolidayListActivity.this, 20));
            return convertView;
        }

        @Override
        public BaseFragment getFragmentForPage(int position) {
            // Each call builds a new fragment and overwrites the stored field, so the field always
            // refers to the latest instance for that tab.
            switch (position) {
                case 0:
                    mHolidayListFragmentAll = HolidayListFragment.newInstance("");
                    return mHolidayListFragmentAll;
                case 1:
                    mHolidayListFragmentWait = HolidayListFragment.newInstance("wait");
                    return mHolidayListFragmentWait;
                case 2:
                    mHolidayListFragmentAgree = HolidayListFragment.newInstance("agree");
                    return mHolidayListFragmentAgree;
                case 3:
                    mHolidayListFragmentRefuse = HolidayListFragment.newInstance("refuse");
                    return mHolidayListFragmentRefuse;
                default:
                    // getCount returns 4, so the pager only requests positions 0 to 3.
                    return null;
            }
        }

        /**
         * 获取文本长度
         *
         * @param textView 文本
         * @return 文本长度
         */
        private int getTextWidth(TextView textView) {
            // The result is bounds.left + bounds.width(), the right edge of the painted text
            // measured from the drawing origin. A null view gives 0.
            if (textView == null) {
                return 0;
            }
            Rect bounds = new Rect();
            String text = textView.getText().toString();
            Paint paint = textView.getPaint();
            paint.getTextBounds(text, 0, text.length(), bounds);
            return bounds.left + bounds.width();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged.
            // Pages are then rebuilt through getFragmentForPage instead of kept.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * 重置刷新页面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK triggers a reload. Other codes and cancelled results
        // leave every list as it is.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (mHolidayListFragmentAll != null)
                mHolidayListFragmentAll.GetHolidayList();
            if (mHolidayListFragmentWait != null)
                mHolidayListFragmentWait.GetHolidayList();
            if (mHolidayListFragmentAgree != null)
                mHolidayListFragmentAgree.GetHolidayList();
            if (mHolidayListFragmentRefuse != null)
                mHolidayListFragmentRefuse.GetHolidayList();
        }
    }

    /**
     * Starts this screen from any Context with a plain intent that carries no extras.
     */
    public static void goUI(Context mContext) {
        Intent mIntent = new Intent(mContext, HolidayListActivity.class);
        mContext.startActivity(mIntent);
    }
}
