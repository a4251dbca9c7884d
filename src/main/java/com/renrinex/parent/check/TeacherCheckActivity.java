/*
 * Shows a month calendar for the teacher's attendance, paged by MonthPager, with a year-and-month
 * label kept in step with it. ShowView builds the calendar adapter with CheckDayView as the day
 * cell and hooks the label to three sources of change: a tapped date, a turned page and the today
 * button. initCurrentDate then sets currentDate and the label to today. The left and right buttons
 * move the pager one page from its current position.
 */
package com.renrinex.parent.check;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.ldf.calendar.component.CalendarAttr;
import com.ldf.calendar.component.CalendarViewAdapter;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.MonthPager;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.utils.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能：老师考勤页面
 */
@ContentView(R.layout.activity_teacher_check)
public class TeacherCheckActivity extends BaseActivity {
    private String TAG = StudentCheckActivity.class.getName();
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.tv_bar_right)
    private AppCompatTextView tv_bar_right;
    @ViewInject(R.id.tv_check_selected)
    private AppCompatTextView tv_check_selected;
    @ViewInject(R.id.mp_check)
    private MonthPager mp_check;//日历控件
    private OnSelectDateListener onSelectDateListener;
    private CalendarViewAdapter calendarAdapter;//日历
    /**
     * The month last paged to, or the date last tapped. Page changes and date taps replace it, and
     * the label is built from it.
     */
    private CalendarDate currentDate;
    private ArrayList<Calendar> currentCalendars = new ArrayList<Calendar>();
    private String mDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        initCurrentDate();
    }

    private void ShowView() {
        tv_bar_title.setText("我的考勤");
        tv_bar_right.setText("回今日");
        onSelectDateListener = new OnSelectDateListener() {
            @Override
            public void onSelectDate(CalendarDate date) {
                refreshClickDate(date);
            }

            @Override
            public void onSelectOtherMonth(int offset) {
                // Tapping a day of a neighbouring month passes its offset here, so the pager turns
                // to that month.
                mp_check.selectOtherMonth(offset);
            }
        };
        // The calendar height is 270 dp, converted to pixels for the current screen density.
        mp_check.setViewHeight(DisplayUtil.dpToPx(this, 270));
        CheckDayView DayView = new CheckDayView(this, R.layout.item_calendar_check);
        calendarAdapter = new CalendarViewAdapter(this, onSelectDateListener, CalendarAttr.CalendarType.MONTH, CalendarAttr.WeekArrayType.Sunday, DayView);
        mp_check.setAdapter(calendarAdapter);
        mp_check.setCurrentItem(MonthPager.CURRENT_DAY_INDEX);
        mp_check.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Pages fade with their distance from the centre. Position 0 gives alpha 1,
                // position 0.75 gives sqrt(0.25) = 0.5, and any position at or beyond 1 gives 0.
                page.setAlpha((float) Math.sqrt(Math.max(0, 1 - Math.abs(position))));
            }
        });
        mp_check.addOnPageChangeListener(new MonthPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentCalendars = calendarAdapter.getPagers();
                // The page position is reduced modulo the number of pagers the adapter returns. If
                // it held three calendars, position 1000 would map to index 1. A null entry leaves
                // the label unchanged.
                if (currentCalendars.get(position % currentCalendars.size()) != null) {
                    // The seed date of the calendar on the selected page becomes currentDate, so
                    // the label names that page's month.
                    CalendarDate date = currentCalendars.get(position % currentCalendars.size()).getSeedDate();
                    currentDate = date;
                    tv_check_selected.setText(currentDate.getYear() + "年" + currentDate.getMonth() + "月");
                }
            }

        });
    }

    /**
     * 点击日历
     */
    private void refreshClickDate(CalendarDate date) {
        currentDate = date;
        tv_check_selected.setText(currentDate.getYear() + "年" + currentDate.getMonth() + "月");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(currentDate.getYear(), currentDate.getMonth() - 1, currentDate.getDay());

    }


    /**
     * 初始化当前日期
     */
    private void initCurrentDate() {
        // A new CalendarDate is taken as today, the same way onClickToday builds its date.
        currentDate = new CalendarDate();
        tv_check_selected.setText(currentDate.getYear() + "年" + currentDate.getMonth() + "月");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(currentDate.getYear(), currentDate.getMonth() - 1, currentDate.getDay());
    }

    @Event(value = R.id.bar_info_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * 功能：返回今天的考勤
     */
    @Event(value = R.id.tv_bar_right, type = View.OnClickListener.class)
    private void onClickToday(View view) {
        CalendarDate Today = new CalendarDate();
        // The adapter is told to show today's date, and the label is set here directly from that
        // same date.
        calendarAdapter.notifyDataChanged(Today);
        tv_check_selected.setText(Today.getYear() + "年" + Today.getMonth() + "月");

    }

    /**
     * 功能：按月考勤左右
     */

    @Event(value = R.id.check_month_left, type = View.OnClickListener.class)
    private void onClickMonthLeft(View view) {
        // Steps one page back from the pager's current position. onClickMonthRight below steps one
        // page forward in the same way.
        mp_check.setCurrentItem(mp_check.getCurrentPosition() - 1);
    }

    @Event(value = R.id.check_month_right, type = View.OnClickListener.class)
    private void onClickMonthRight(View view) {
        mp_check.setCurrentItem(mp_check.getCurrentPosition() + 1);
    }
}
