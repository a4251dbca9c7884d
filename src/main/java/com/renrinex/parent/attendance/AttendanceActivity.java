/*
 * Shows a month calendar of one student's leave and attendance, marking leave days on it and
 * listing the records the server returns below it. ShowView builds the month pager, the day-cell
 * renderer and the record list, and then initCurrentDate requests data for today. Tapping a day
 * requests data for that date, while paging to another month only changes the header. Each request
 * goes to the parent or teacher service, depending on whether a StudentNum extra was passed. Its
 * response replaces both the calendar's mark data and mAttendanceList. currentDate is shared by
 * the header label, the request date and the redraw after each response.
 */
package com.renrinex.parent.attendance;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ldf.calendar.component.CalendarAttr;
import com.ldf.calendar.component.CalendarViewAdapter;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.MonthPager;
import com.renrinex.parent.R;
import com.renrinex.parent.attendance.adapter.AttendanceAdapter;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_attendance)
public class AttendanceActivity extends BaseActivity {

    private String TAG = AttendanceActivity.class.getName();
    /**
     * Holds the last date string sent to the server, in yyyy-MM-dd form.
     */
    private String mDate = "";

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.tv_bar_right)
    private AppCompatTextView tv_bar_right;
    @ViewInject(R.id.mp_attendance)
    private MonthPager mp_attendance;
    @ViewInject(R.id.tv_attendance_selected)
    private AppCompatTextView tv_attendance_selected;
    @ViewInject(R.id.ryr_attendance)
    private RecyclerView ryr_attendance;

    /**
     * The header and each redraw follow this date; it is set on start, on a tapped day and on a
     * paged month, but not by the today button.
     */
    private CalendarDate currentDate;
    private CalendarViewAdapter calendarAdapter;
    private OnSelectDateListener onSelectDateListener;
    /**
     * Refreshed from the adapter in onPageSelected before a page is looked up.
     */
    private ArrayList<Calendar> currentCalendars = new ArrayList<>();
    private AttendanceAdapter mAttendanceAdapter;
    /**
     * Holds the records from the last successful response, shown by mAttendanceAdapter; it is
     * cleared and refilled on each response.
     */
    private ArrayList<JSONObject> mAttendanceList = new ArrayList<>();
    /**
     * Empty selects the parent service with the stored student id; any other value selects the
     * teacher service with this number.
     */
    private String mStudentNum = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ShowView runs first because it creates calendarAdapter and mAttendanceAdapter, which the
        // response handler started by initCurrentDate updates.
        ShowView();

        initCurrentDate();

    }

    private void ShowView() {

        // Without extras the screen works in parent mode, with an empty mStudentNum.
        if (getIntent().getExtras() != null) {
            mStudentNum = getIntent().getExtras().getString("StudentNum");
        } else {
            mStudentNum = "";
        }

        tv_bar_title.setText("出勤统计");
        tv_bar_right.setText("回今日");

        // Must run before the adapter is built, since onSelectDateListener is passed into its
        // constructor and would still be null otherwise.
        initListener();
        CalendarAttr.CalendarType calendarType = CalendarAttr.CalendarType.MONTH;
        AttendanceDayView v = new AttendanceDayView(this, R.layout.attendance_day);
        calendarAdapter = new CalendarViewAdapter(this, onSelectDateListener, calendarType, CalendarAttr.WeekArrayType.Sunday, v);
        // Starts with no marks; the first successful response replaces this map.
        HashMap<String, String> markData = new HashMap<>();
        calendarAdapter.setMarkData(markData);
        mp_attendance.setAdapter(calendarAdapter);
        // Opens on the page for the current month.
        mp_attendance.setCurrentItem(MonthPager.CURRENT_DAY_INDEX);
        mp_attendance.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                // Fades pages by their distance from the centre: position 0.75 gives sqrt(0.25) =
                // 0.5 alpha, and position 1 or beyond gives 0.
                view.setAlpha((float) Math.sqrt(Math.max(0, 1 - Math.abs(position))));
            }
        });
        mp_attendance.addOnPageChangeListener(new MonthPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentCalendars = calendarAdapter.getPagers();
                // Pages are looked up by position modulo the pager count; with three pagers,
                // position 1001 maps to index 2.
                if (currentCalendars.get(position % currentCalendars.size()) != null) {
                    CalendarDate date = currentCalendars.get(position % (currentCalendars.size())).getSeedDate();
                    // Only the header changes here; no data is requested until a day is tapped.
                    currentDate = date;

                    tv_attendance_selected.setText(currentDate.getYear() + "年" + currentDate.getMonth() + "月");

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        ryr_attendance.setLayoutManager(new LinearLayoutManager(this));
        // Separates rows with a divider in the line_divider colour.
        ryr_attendance.addItemDecoration(new SpacesItemDecoration(0, 1
                , ContextCompat.getColor(this, R.color.line_divider)));
        mAttendanceAdapter = new AttendanceAdapter(mAttendanceList, this);
        ryr_attendance.setAdapter(mAttendanceAdapter);
    }

    private void initListener() {
        onSelectDateListener = new OnSelectDateListener() {
            @Override
            public void onSelectDate(CalendarDate date) {
                // A tapped day both relabels the header and fetches that date's data.
                refreshClickDate(date);
            }

            @Override
            public void onSelectOtherMonth(int offset) {
                //偏移量 -1表示刷新成上一个月数据   ， 1表示刷新成下一个月数据
                mp_attendance.selectOtherMonth(offset);
            }
        };
    }

    private void initCurrentDate() {
        currentDate = new CalendarDate();
        tv_attendance_selected.setText(currentDate.getYear() + "年" + currentDate.getMonth() + "月");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        // Months are used here as 1-based, so 1 is subtracted for java.util.Calendar's 0-based
        // month; a month of 3 becomes index 2, which formats back as 03 under yyyy-MM-dd.
        calendar.set(currentDate.getYear(), currentDate.getMonth() - 1, currentDate.getDay());
        GetStudentAttendanceData(sdf.format(calendar.getTime()));
    }

    private void refreshClickDate(CalendarDate date) {
        // Stores the tapped date so that the request and the later redraw both use it, with the
        // same month conversion as initCurrentDate.
        currentDate = date;
        tv_attendance_selected.setText(currentDate.getYear() + "年" + currentDate.getMonth() + "月");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(currentDate.getYear(), currentDate.getMonth() - 1, currentDate.getDay());
        GetStudentAttendanceData(sdf.format(calendar.getTime()));
    }

    @Event(type = View.OnClickListener.class, value = R.id.iv_bar_back)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(type = View.OnClickListener.class, value = R.id.iv_attendance_left)
    private void onClickMonthLeft(View view) {
        // Moving the pager by one page fires onPageSelected, which updates currentDate and the
        // header.
        mp_attendance.setCurrentItem(mp_attendance.getCurrentPosition() - 1);
    }

    @Event(type = View.OnClickListener.class, value = R.id.iv_attendance_right)
    private void onClickMonthRight(View view) {
        mp_attendance.setCurrentItem(mp_attendance.getCurrentPosition() + 1);
    }

    @Event(type = View.OnClickListener.class, value = R.id.tv_bar_right)
    private void onClickToday(View view) {
        // Jumps the calendar to today and relabels the header, but leaves currentDate and the
        // record list as they were and sends no request.
        CalendarDate today = new CalendarDate();
        calendarAdapter.notifyDataChanged(today);
        tv_attendance_selected.setText(today.getYear() + "年" + today.getMonth() + "月");
    }

    private void GetStudentAttendanceData(String date) {
        mDate = date;

        RequestParams params;
        SharedPreferences sharedPreferences = BaseSharedPreferences.getSharedPreferences(this);
        // Parent mode sends the student id kept in shared preferences, and teacher mode sends
        // mStudentNum; each mode uses its own base URL and service name.
        if (mStudentNum.equals("")) {
            params = ServiceUrl.GetRequestParams(this, BaseApplication.Parent_App_Url);
            params.addQueryStringParameter("service", "Parents_Leave.GetLeaveIndex");
            params.addQueryStringParameter("student_number", sharedPreferences.getString("_Student_Id", ""));
        } else {
            params = ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
            params.addQueryStringParameter("service", "Teacher_ClassLeave.GetStudentLeaveIndex");
            params.addQueryStringParameter("student_number", mStudentNum);
        }
        params.addQueryStringParameter("select_date", date);
        // The signature is computed from the parameters added so far, so it must be added last;
        // any parameter added after it would not be part of that computation.
        String sign = ServiceUrl.SortRequestParams(params);
        params.addQueryStringParameter("signature", sign);
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result) {
                try {
                    // Two checks apply: the outer ret must be 200 and data.code must be 0, and
                    // each failure shows the msg from its own level.
                    int code = result.getInt("ret");
                    if (code == 200) {
                        JSONObject dataObject = result.getJSONObject("data");
                        code = dataObject.getInt("code");
                        if (code == 0) {
                            JSONObject infoObject = dataObject.getJSONObject("info");
                            JSONObject leaveListObject = infoObject.getJSONObject("leave_list");
                            // Keys are the server's date strings, which AttendanceDayView looks up
                            // by CalendarDate.toString(), so the two formats must match; a
                            // repeated date keeps the last leave_type.
                            HashMap<String, String> markData = new HashMap<>();
                            JSONArray dateListArray = leaveListObject.getJSONArray("date_list");
                            for (int d = 0; d < dateListArray.length(); d++) {
                                JSONObject dateObject = dateListArray.getJSONObject(d);
                                markData.put(dateObject.getString("date"), dateObject.getString("leave_type"));
                            }
                            calendarAdapter.setMarkData(markData);
                            // Redraws around currentDate, so the visible month stays in place
                            // while the new markers appear.
                            calendarAdapter.notifyDataChanged(currentDate);

                            // Cleared first so that records from the previous date do not remain
                            // in the list.
                            mAttendanceList.clear();
                            JSONArray recordListArray = leaveListObject.getJSONArray("record_list");
                            for (int r = 0; r < recordListArray.length(); r++) {
                                mAttendanceList.add(recordListArray.getJSONObject(r));
                            }
                            mAttendanceAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(AttendanceActivity.this, dataObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AttendanceActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the calendar and list keep their previous
                    // contents.
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors and cancellations are only printed; the user sees no message and
                // the display stays unchanged.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
