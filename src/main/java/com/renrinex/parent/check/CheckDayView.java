/*
 * Draws one day cell for the calendar's DayView. refreshContent sets the day text, the selected
 * background and text color, and a marker icon, then calls the base refresh. The marker is shown
 * when the date's string form is a key in Utils.loadMarkData(). copy() builds a fresh cell with
 * the same context and layout, so the calendar can create many cells from one prototype.
 */
package com.renrinex.parent.check;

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
 * 学生考勤Item
 */
@SuppressLint("ViewConstructor")
public class CheckDayView extends DayView {

    /**
     * Captured once when the view is built; renderToday compares each cell's date against this
     * value.
     */
    private final CalendarDate today = new CalendarDate();

    private TextView dateTv;
    private ImageView marker;
    private View selectedBackground;
    private View todayBackground;

    public CheckDayView(Context context, int layoutResource) {
        super(context, layoutResource);
        dateTv = (TextView) findViewById(R.id.date);
        marker = (ImageView) findViewById(R.id.maker);
        selectedBackground = findViewById(R.id.selected_background);
        todayBackground = findViewById(R.id.today_background);
    }

    @Override
    public void refreshContent() {

        // The day text is set before renderSelect, which then sets that text's color.
        renderToday(day.getDate());
        renderSelect(day.getState());
        renderMarker(day.getDate(), day.getState());

        super.refreshContent();
    }

    private void renderMarker(CalendarDate date, State state){
        if(Utils.loadMarkData().containsKey(date.toString())){
            marker.setVisibility(VISIBLE);
        }else{
            marker.setVisibility(GONE);
        }
    }

    private void renderSelect(State state){
        if (state == State.SELECT) {
            selectedBackground.setVisibility(VISIBLE);
            // Selected days get white text over the selected background.
            dateTv.setTextColor(Color.parseColor("#ffffff"));
        }else{
            if(state == State.NEXT_MONTH || state == State.PAST_MONTH){
                selectedBackground.setVisibility(GONE);
                // Days belonging to the previous or next month are drawn in grey.
                dateTv.setTextColor(Color.parseColor("#969696"));
            }else{
                selectedBackground.setVisibility(GONE);
                // Ordinary days of the shown month use near-black text.
                dateTv.setTextColor(Color.parseColor("#030303"));
            }
        }
    }

    private void renderToday(CalendarDate date){
        if(date != null){
            if (date.equals(today)) {
                // Today's cell shows a single character in place of its day number.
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
        // context and layoutResource are the values inherited from DayView, so the copy uses the
        // same layout as this cell.
        return new CheckDayView(context, layoutResource);
    }

}
