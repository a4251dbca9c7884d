// Stand-in for SuperCalendar (not served by any registry): one month page, 6 weeks x 7 days of the app's day cells, weeks from Sunday.
package com.ldf.calendar.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ldf.calendar.component.CalendarViewAdapter;
import com.ldf.calendar.component.State;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.model.Day;

public class Calendar extends ViewGroup {
    private static final int CELLS = 42;
    private final IDayRenderer[] cells = new IDayRenderer[CELLS];
    private final CalendarDate[] dates = new CalendarDate[CELLS];
    private final int[] offsets = new int[CELLS];
    private CalendarDate seedDate = new CalendarDate();
    private int position = -1;

    public Calendar(Context context, final CalendarViewAdapter adapter, IDayRenderer renderer) {
        super(context);
        for (int i = 0; i < CELLS; i++) {
            final int index = i;
            cells[i] = renderer.copy();
            View cell = cells[i].getView();
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.onDayClick(dates[index], offsets[index]);
                }
            });
            addView(cell);
        }
    }

    /** First day of the month this page shows. */
    public CalendarDate getSeedDate() {
        return seedDate;
    }

    public int getPosition() {
        return position;
    }

    /** Shows the month of seed at pager position; selected gets State.SELECT when it falls in that month. */
    public void show(int position, CalendarDate seed, CalendarDate selected) {
        this.position = position;
        this.seedDate = seed;
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(seed.getYear(), seed.getMonth() - 1, 1);
        c.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - c.get(java.util.Calendar.DAY_OF_WEEK));
        int seedMonths = seed.getYear() * 12 + seed.getMonth();
        for (int i = 0; i < CELLS; i++) {
            CalendarDate date = new CalendarDate(c.get(java.util.Calendar.YEAR),
                    c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH));
            int offset = date.getYear() * 12 + date.getMonth() - seedMonths;
            State state = offset < 0 ? State.PAST_MONTH : offset > 0 ? State.NEXT_MONTH
                    : date.equals(selected) ? State.SELECT : State.CURRENT_MONTH;
            dates[i] = date;
            offsets[i] = offset;
            cells[i].setDay(new Day(state, date));
            cells[i].refreshContent();
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int cellWidth = MeasureSpec.makeMeasureSpec(width / 7, MeasureSpec.EXACTLY);
        int cellHeight = MeasureSpec.makeMeasureSpec(height / 6, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellWidth, cellHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = (r - l) / 7;
        int cellHeight = (b - t) / 6;
        for (int i = 0; i < getChildCount(); i++) {
            int x = (i % 7) * cellWidth;
            int y = (i / 7) * cellHeight;
            getChildAt(i).layout(x, y, x + cellWidth, y + cellHeight);
        }
    }
}
