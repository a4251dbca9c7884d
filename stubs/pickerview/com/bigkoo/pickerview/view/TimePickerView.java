// Stand-in for PickerView 4.x's TimePickerView (not served by any registry): wheels for the date and time fields chosen by the type flags.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final OnTimeSelectListener listener;
    private final Calendar startDate;
    private final Calendar endDate;
    private final NumberPicker[] wheels = new NumberPicker[6];

    /**
     * type flags year, month, day, hour, minute, second; labels follow each shown wheel. Null
     * dates mean now (date) or no bound (start, end).
     */
    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, String title,
                          Calendar date, Calendar startDate, Calendar endDate, int layoutRes,
                          CustomListener customListener, String[] labels, ViewGroup decorView,
                          boolean outSideCancelable) {
        super(context, title, layoutRes, customListener, decorView, outSideCancelable);
        this.listener = listener;
        this.startDate = startDate;
        this.endDate = endDate;
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < 6; i++) {
            wheels[i] = wheel(row, labels[i]);
            wheels[i].setVisibility(type[i] ? View.VISIBLE : View.GONE);
            if (!type[i]) {
                row.getChildAt(row.getChildCount() - 1).setVisibility(View.GONE);
            }
        }
        wheels[0].setMinValue(startDate != null ? startDate.get(Calendar.YEAR) : 1900);
        wheels[0].setMaxValue(endDate != null ? endDate.get(Calendar.YEAR) : 2100);
        wheels[1].setMinValue(1);
        wheels[1].setMaxValue(12);
        wheels[2].setMinValue(1);
        wheels[3].setMaxValue(23);
        wheels[4].setMaxValue(59);
        wheels[5].setMaxValue(59);
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        wheels[0].setOnValueChangedListener(dayRange);
        wheels[1].setOnValueChangedListener(dayRange);
        root.addView(row);
        setDate(date != null ? date : Calendar.getInstance());
    }

    public void setDate(Calendar date) {
        for (int i = 0; i < 6; i++) {
            int value = date.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            if (i == 2) {
                updateDays();
            }
            wheels[i].setValue(value);
        }
    }

    private void updateDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
        wheels[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** Hands the date on the wheels, kept within the range, to the listener. */
    public void returnData() {
        deliver(root);
    }

    @Override
    protected void deliver(View v) {
        Calendar chosen = Calendar.getInstance();
        chosen.clear();
        chosen.set(wheels[0].getValue(), wheels[1].getValue() - 1, wheels[2].getValue(),
                wheels[3].getValue(), wheels[4].getValue(), wheels[5].getValue());
        // Only the year wheel is bounded by startDate and endDate in this stub, so an out-of-range
        // pick is snapped to the bound on delivery: with a start of 10 March 2020, choosing 1
        // January 2020 hands over the start date itself. PickerView instead limits the month and
        // day wheels in the boundary years, so such a date cannot be chosen.
        if (startDate != null && chosen.before(startDate)) {
            chosen.setTime(startDate.getTime());
        } else if (endDate != null && chosen.after(endDate)) {
            chosen.setTime(endDate.getTime());
        }
        listener.onTimeSelect(chosen.getTime(), v);
    }
}
