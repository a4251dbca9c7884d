// Stand-in for SuperCalendar (not served by any registry): one day cell; the calendar shows copy()s of the renderer it is given.
package com.ldf.calendar.interf;

import android.view.View;

import com.ldf.calendar.model.Day;

public interface IDayRenderer {
    void refreshContent();

    IDayRenderer copy();

    void setDay(Day day);

    View getView();
}
