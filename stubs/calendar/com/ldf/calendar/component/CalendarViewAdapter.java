// Stand-in for SuperCalendar (not served by any registry): month pages for MonthPager, 3 reused Calendar views (page position % 3).
package com.ldf.calendar.component;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ldf.calendar.Utils;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.MonthPager;

import java.util.ArrayList;
import java.util.HashMap;

public class CalendarViewAdapter extends PagerAdapter {
    private final ArrayList<Calendar> calendars = new ArrayList<>();
    private final OnSelectDateListener onSelectDateListener;
    private CalendarDate selectedDate = new CalendarDate();
    /** The month shown at basePosition; other pages are whole months away from it. */
    private CalendarDate baseDate = selectedDate;
    private int basePosition = MonthPager.CURRENT_DAY_INDEX;
    private int currentPosition = MonthPager.CURRENT_DAY_INDEX;

    /**
     * The stub ignores calendarType and weekArrayType: pages are always whole months with weeks
     * starting on Sunday, while the library also offers week pages and a Monday start.
     */
    public CalendarViewAdapter(Context context, OnSelectDateListener onSelectDateListener,
                               CalendarAttr.CalendarType calendarType, CalendarAttr.WeekArrayType weekArrayType,
                               IDayRenderer dayRenderer) {
        this.onSelectDateListener = onSelectDateListener;
        for (int i = 0; i < 3; i++) {
            calendars.add(new Calendar(context, this, dayRenderer));
        }
    }

    public ArrayList<Calendar> getPagers() {
        return calendars;
    }

    public void setMarkData(HashMap<String, String> markData) {
        Utils.setMarkData(markData);
    }

    /** Selects date, shows its month on the current page and redraws every page (marks included). */
    public void notifyDataChanged(CalendarDate date) {
        selectedDate = date;
        baseDate = date;
        basePosition = currentPosition;
        refreshPages();
    }

    /** Called by a page when one of its days is tapped. */
    public void onDayClick(CalendarDate date, int monthOffset) {
        selectedDate = date;
        refreshPages();
        onSelectDateListener.onSelectDate(date);
        if (monthOffset != 0) {
            onSelectDateListener.onSelectOtherMonth(monthOffset);
        }
    }

    private CalendarDate monthAt(int position) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(baseDate.getYear(), baseDate.getMonth() - 1, 1);
        c.add(java.util.Calendar.MONTH, position - basePosition);
        return new CalendarDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, 1);
    }

    private void refreshPages() {
        for (Calendar calendar : calendars) {
            if (calendar.getPosition() >= 0) {
                calendar.show(calendar.getPosition(), monthAt(calendar.getPosition()), selectedDate);
            }
        }
    }

    @Override
    public int getCount() {
        return MonthPager.CURRENT_DAY_INDEX * 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Calendar calendar = calendars.get(position % calendars.size());
        // While the pager moves back a page, the view may still be attached as the page 3 ahead.
        if (calendar.getParent() != null) {
            ((ViewGroup) calendar.getParent()).removeView(calendar);
        }
        calendar.show(position, monthAt(position), selectedDate);
        container.addView(calendar);
        return calendar;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Calendar calendar = (Calendar) object;
        if (calendar.getPosition() == position) {
            container.removeView(calendar);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentPosition = position;
    }
}
