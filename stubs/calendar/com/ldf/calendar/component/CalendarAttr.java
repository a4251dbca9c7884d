// Stand-in for SuperCalendar (not served by any registry): calendar options; month pages, weeks from Sunday.
package com.ldf.calendar.component;

public class CalendarAttr {
    public enum CalendarType {
        MONTH
    }

    public enum WeekArrayType {
        Sunday
    }
}
