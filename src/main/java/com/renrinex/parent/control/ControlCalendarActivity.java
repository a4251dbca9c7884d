/*
 * Shows a month calendar in a swipeable pager, with a label that reads the shown year and month as
 * year + 年 + month + 月. Three things set the label: selecting a page takes the seed date of that
 * page's calendar, tapping a day goes through the select listener to refreshClickDate, and the
 * today button moves the adapter to the current date. The listener must exist before the adapter
 * is built. initCurrentDate runs last in onCreate, so the label starts at today's month.
 */
package com.renrinex.parent.control;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ldf.calendar.Utils;
import com.ldf.calendar.component.CalendarAttr;
import com.ldf.calendar.component.CalendarViewAdapter;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.MonthPager;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.check.CheckDayView;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_control_calendar)
public class ControlCalendarActivity extends BaseActivity {

    @ViewInject(R.id.calendar_view)
    private MonthPager monthPager;
    @ViewInject(R.id.tv_calendar_selected)
    private TextView tv_calendar_selected;

    /**
     * Replaced with the adapter's page list on every page selection and read only through position
     * % size.
     */
    private ArrayList<Calendar> currentCalendars = new ArrayList<>();
    private CalendarViewAdapter calendarAdapter;

    private OnSelectDateListener onSelectDateListener;
    /**
     * The date whose year and month the label shows; set by initCurrentDate, refreshClickDate and
     * page selection.
     */
    private CalendarDate currentDate;
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        initCurrentDate();
    }

    private void ShowView() {
        tv_bar_title.setText("搜狗输入法");
        // 270 dp converted to pixels for the pager height.
        monthPager.setViewHeight(Utils.dpi2px(this, 270));
        // Must run before the adapter is built below, because the adapter takes
        // onSelectDateListener when it is constructed and would otherwise get null.
        initListener();
        CheckDayView customDayView = new CheckDayView(this, R.layout.custom_day);
        calendarAdapter = new CalendarViewAdapter(this,
                onSelectDateListener, CalendarAttr.CalendarType.MONTH, CalendarAttr.WeekArrayType.Sunday,
                customDayView);
        monthPager.setAdapter(calendarAdapter);
        monthPager.setCurrentItem(MonthPager.CURRENT_DAY_INDEX);
        monthPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Fades neighbouring pages: alpha is the square root of 1 − |position|, clamped at
                // 0, so position 0 gives 1, 0.75 gives sqrt(0.25) = 0.5, and 1 or more gives 0.
                page.setAlpha((float) Math.sqrt(Math.max(0, 1 - Math.abs(position))));
            }
        });

        monthPager.addOnPageChangeListener(new MonthPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentCalendars = calendarAdapter.getPagers();
                // The pager position is mapped onto the adapter's page list by modulo, so with
                // three pages position 7 reads index 1; the list must not be empty.
                if (currentCalendars.get(position % currentCalendars.size()) != null) {
                    CalendarDate date = currentCalendars.get(position % currentCalendars.size()).getSeedDate();
                    currentDate = date;
                    tv_calendar_selected.setText(currentDate.getYear() + "年" + currentDate.getMonth() + "月");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 初始化当前日期
     */
    private void initCurrentDate() {
        currentDate = new CalendarDate();
        tv_calendar_selected.setText(currentDate.getYear() + "年" + currentDate.getMonth() + "月");
    }

    /**
     * 刷新点击之后的日期和界面
     *
     * @param e the e
     */
    private void refreshClickDate(CalendarDate e) {
        currentDate = e;
        tv_calendar_selected.setText(currentDate.getYear() + "年" + currentDate.getMonth() + "月");
    }

    /**
     * Init listener.
     */
    private void initListener() {
        onSelectDateListener = new OnSelectDateListener() {
            @Override
            public void onSelectDate(CalendarDate date) {
                refreshClickDate(date);
            }

            @Override
            public void onSelectOtherMonth(int offset) {
                //偏移量 -1表示刷新成上一个月数据 ， 1表示刷新成下一个月数据

                monthPager.selectOtherMonth(offset);
            }
        };
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_bar_back})
    private void onClickBack(View v) {
        onBackPressed();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.img_calendar_left})
    private void onClickMonthLeft(View v) {
        // Stepping back one position triggers onPageSelected, which updates currentDate and the
        // label.
        monthPager.setCurrentItem(monthPager.getCurrentPosition() - 1);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.img_calendar_right})
    private void onClickMonthRight(View v) {
        monthPager.setCurrentItem(monthPager.getCurrentPosition() + 1);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_calendar_today})
    private void onClickToday(View v) {

        CalendarDate today = new CalendarDate();
        // Moves the adapter's calendars to today; the label is written here directly rather than
        // by a page change.
        calendarAdapter.notifyDataChanged(today);
        tv_calendar_selected.setText(today.getYear() + "年" + today.getMonth() + "月");
    }
}
