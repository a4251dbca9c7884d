// Stand-in for SuperCalendar (not served by any registry): state of one day cell in a month page.
package com.ldf.calendar.component;

public enum State {
    CURRENT_MONTH, PAST_MONTH, NEXT_MONTH, SELECT
}
