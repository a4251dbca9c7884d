// Stand-in for SuperCalendar (not served by any registry): a day (month 1-12); toString() is the mark key, yyyy-MM-dd as the app sends dates.
package com.ldf.calendar.model;

import java.util.Calendar;
import java.util.Locale;

public class CalendarDate {
    private final int year;
    private final int month;
    public int day;

    /** Today. */
    public CalendarDate() {
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    public CalendarDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDate)) return false;
        CalendarDate d = (CalendarDate) o;
        return year == d.year && month == d.month && day == d.day;
    }

    @Override
    public int hashCode() {
        return (year * 12 + month) * 31 + day;
    }

    @Override
    public String toString() {
        // The stub pads month and day, so year 2019, month 3, day 5 gives 2019-03-05, whereas the
        // library's date joins the numbers unpadded, as 2019-3-5.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }
}
