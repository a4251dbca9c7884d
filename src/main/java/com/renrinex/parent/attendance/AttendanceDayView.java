/*
 * Draws one day cell of the attendance calendar: the day number or a today label, the selection
 * background and the text colour taken from the cell's state. It also shows a leave icon when the
 * calendar library's mark data has an entry for that date. refreshContent applies the three
 * renderers before the base class refresh, and copy builds a fresh cell from the same layout.
 */
package com.renrinex.parent.attendance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ldf.calendar.Utils;
import com.ldf.calendar.component.State;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.DayView;
import com.renrinex.parent.R;

/**
 * This view is used to draw every cell in calendar view.
 */

@SuppressLint("ViewConstructor")
public class AttendanceDayView extends DayView {
    /**
     * Captured when the cell is created, so the today check compares against that date.
     */
    private final CalendarDate today = new CalendarDate();

    private TextView dateTv;
    private ImageView marker;
    private View todayBackground;
    private View selectedBackground;

    public AttendanceDayView(Context context, int resourceId) {
        super(context, resourceId);
        // Child views come from the layout passed in, so that layout must contain these ids.
        dateTv = (TextView) findViewById(R.id.date);
        marker = (ImageView) findViewById(R.id.maker);
        selectedBackground = findViewById(R.id.selected_background);
        todayBackground = findViewById(R.id.today_background);
    }

    @Override
    public void refreshContent() {
        renderToday(day.getDate());
        renderSelect(day.getState());
        renderMarker(day.getDate(), day.getState());
        super.refreshContent();
    }

    private void renderMarker(CalendarDate date, State state) {
        // Looks up the map last given to setMarkData, keyed by the date's toString; each of five
        // leave-type strings selects its own icon.
        if (Utils.loadMarkData().containsKey(date.toString())) {
            marker.setVisibility(VISIBLE);
            if (Utils.loadMarkData().get(date.toString()).equals("病假"))
                marker.setImageResource(R.mipmap.icon_leave_sick);
            else if (Utils.loadMarkData().get(date.toString()).equals("事假"))
                marker.setImageResource(R.mipmap.icon_leave_compassionate);
            else if (Utils.loadMarkData().get(date.toString()).equals("旷课"))
                marker.setImageResource(R.mipmap.icon_leave_absenteeism);
            else if (Utils.loadMarkData().get(date.toString()).equals("迟到"))
                marker.setImageResource(R.mipmap.icon_leave_late);
            else if (Utils.loadMarkData().get(date.toString()).equals("早退"))
                marker.setImageResource(R.mipmap.icon_leave_early);
        } else
            marker.setVisibility(GONE);
    }

    private void renderSelect(State state) {
        if (state == State.SELECT) {
            selectedBackground.setVisibility(VISIBLE);
            dateTv.setTextColor(Color.WHITE);
        } else {
            // Days from the neighbouring months are drawn in grey.
            if (state == State.NEXT_MONTH || state == State.PAST_MONTH) {
                selectedBackground.setVisibility(GONE);
                dateTv.setTextColor(Color.parseColor("#d5d5d5"));
            } else {
                selectedBackground.setVisibility(GONE);
                dateTv.setTextColor(Color.parseColor("#ffffff"));
            }
        }
    }

    private void renderToday(CalendarDate date) {
        // A cell with no date is left as it was.
        if (date != null) {
            if (date.equals(today)) {
                dateTv.setText("今");
                todayBackground.setVisibility(GONE);
            } else {
                dateTv.setText(date.day + "");
                todayBackground.setVisibility(GONE);
            }
        }
    }

    @Override
    public IDayRenderer copy() {
        // Gives the library a new cell with the same layout, sharing no views with this one.
        return new AttendanceDayView(context, layoutResource);
    }
}
