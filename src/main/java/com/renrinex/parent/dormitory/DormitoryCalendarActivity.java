/*
 * Shows a month calendar for one dormitory building and, for the chosen day, loads that building's
 * hygiene-inspection or room-check records from the server into two tabs: rooms not yet recorded
 * and rooms already recorded. Intent extras fix the building and the record type, and onCreate
 * builds the calendar pager, requests the starting day, then builds the tab pager. Each request
 * stores its date in mDate, so onResume can send the same request again. A successful reply marks
 * the days that have records on the calendar and hands each fragment its room list; a failed
 * request clears both.
 */
package com.renrinex.parent.dormitory;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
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
import com.renrinex.parent.attendance.AttendanceDayView;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.dormitory.fragment.DormitoryNoFragment;
import com.renrinex.parent.dormitory.fragment.DormitoryYesFragment;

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

/**
 * ShowView uses the views injected from this layout right after super.onCreate, so injection must
 * already be done by then.
 */
@ContentView(R.layout.activity_dormitory_calendar)
public class DormitoryCalendarActivity extends BaseActivity {

    private String TAG = DormitoryCalendarActivity.class.getName();
    @ViewInject(R.id.mp_dormitory)
    private MonthPager mp_dormitory;
    @ViewInject(R.id.tv_attendance_selected)
    private AppCompatTextView tv_attendance_selected;
    @ViewInject(R.id.tabs)
    private TabLayout mTabLayout;
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    @ViewInject(R.id.tv_bar_right)
    private AppCompatTextView tv_bar_right;
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    /**
     * The activity must be started with extras holding BuildingId, BuildingName and DormitoryType,
     * because ShowView reads them without a null check.
     */
    private Bundle mBundle;
    /**
     * Holds the yyyy-MM-dd date of the last request; it stays empty until the first GetRecord, and
     * while it is empty onResume sends nothing.
     */
    private String mDate = "";

    private CalendarViewAdapter calendarAdapter;
    private OnSelectDateListener onSelectDateListener;
    /**
     * Set by a day tap, by initCurrentDate, or to a month's seed date on paging; notifyDataChanged
     * redraws around it.
     */
    private CalendarDate currentDate;
    private ArrayList<Calendar> currentCalendars = new ArrayList<>();
    private ArrayList<String> titles;
    private ArrayList<BaseFragment> fragmentsList;
    private DormitoryNoFragment mDormitoryNoFragment;
    private DormitoryYesFragment mDormitoryYesFragment;
    private String mBuildingId = "";
    private String mBuildingName = "";
    /**
     * Any value other than 0 or 1, including the default -1, leaves the title unset and sends no
     * service parameter.
     */
    private int mDormitoryType=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShowView must run first: it reads mDormitoryType and creates calendarAdapter, and
        // GetRecord and its callbacks depend on both.
        ShowView();
        initCurrentDate();
        initViewPager();
    }


    private void ShowView() {
        mBundle = getIntent().getExtras();
        mBuildingId = mBundle.getString("BuildingId", "");
        mBuildingName = mBundle.getString("BuildingName", "");
        mDormitoryType = mBundle.getInt("DormitoryType", -1);

        // 0: hygiene inspection, 1: room check
        switch (mDormitoryType){
            case 0:
                tv_bar_title.setText("卫生检查-"+mBuildingName);
                break;
            case 1:
                tv_bar_title.setText("查房清点-"+mBuildingName);
                break;
        }

        tv_bar_right.setText("回今日");
        // This must come before the adapter is built, since the adapter receives
        // onSelectDateListener as it is at construction; called later, the adapter would get null.
        initListener();
        AttendanceDayView attendanceDayView = new AttendanceDayView(this, R.layout.attendance_day);
        calendarAdapter = new CalendarViewAdapter(
                this,
                onSelectDateListener,
                CalendarAttr.CalendarType.MONTH,
                CalendarAttr.WeekArrayType.Sunday,
                attendanceDayView);
        // The calendar starts with no marked days until the first reply arrives.
        HashMap<String, String> markData = new HashMap<>();
        calendarAdapter.setMarkData(markData);
        mp_dormitory.setAdapter(calendarAdapter);
        mp_dormitory.setCurrentItem(MonthPager.CURRENT_DAY_INDEX);
        mp_dormitory.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Fades pages by distance from the centre: position 0 gives alpha 1, ±0.75 gives
                // sqrt(0.25) = 0.5, and ±1 or beyond gives 0.
                page.setAlpha((float) Math.sqrt(Math.max(0, 1 - Math.abs(position))));
            }
        });

        mp_dormitory.addOnPageChangeListener(new MonthPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentCalendars = calendarAdapter.getPagers();
                // The adapter reuses a small ring of month views, so the pager position is reduced
                // modulo its size; with 3 views, position 1000 maps to index 1.
                if (currentCalendars.get(position % currentCalendars.size()) != null) {
                    CalendarDate date = currentCalendars.get(position % currentCalendars.size()).getSeedDate();
                    // Paging only relabels the month and moves currentDate to the page's seed
                    // date; it does not request records.
                    currentDate = date;
                    tv_attendance_selected.setText(currentDate.getYear() + "年" + currentDate.getMonth() + "月");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initViewPager() {
        try {
            // titles is also read by TabFragmentPagerAdapter.getPageTitle, so it must be filled
            // before the adapter is attached.
            titles = new ArrayList<>();
            titles.add("未记录");
            titles.add("已记录");
            mTabLayout.addTab(mTabLayout.newTab().setText(titles.get(0)));
            mTabLayout.addTab(mTabLayout.newTab().setText(titles.get(1)));
            mTabLayout.setTabTextColors(getResources().getColor(R.color.tab_unchecked), getResources().getColor(R.color.tab_checked));
            mTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.tab_checked));
            mTabLayout.setSelectedTabIndicatorHeight(4);
            fragmentsList = new ArrayList<>();
            mDormitoryNoFragment = DormitoryNoFragment.newInstance();
            mDormitoryYesFragment = DormitoryYesFragment.newInstance();
            fragmentsList.add(mDormitoryNoFragment);
            fragmentsList.add(mDormitoryYesFragment);
            TabFragmentPagerAdapter tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList);
            // The pager gets its own adapter instance; tabFragmentPagerAdapter is used only for
            // the tab call further down.
            viewPager.setAdapter(new TabFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
            viewPager.setCurrentItem(0);
            // setupWithViewPager rebuilds the tabs from the adapter's page titles, which replaces
            // the two tabs added by hand above.
            mTabLayout.setupWithViewPager(viewPager);
            mTabLayout.setTabsFromPagerAdapter(tabFragmentPagerAdapter);
        } catch (Exception ex) {
            // A failure here is only logged, so the tab area may be left partly built.
            Log.e("initViewPager", "initViewPager", ex);
        }
    }

    /**
     * Declared as an inner class because getPageTitle reads the activity's titles list. The list
     * passed in is stored as given, so its order sets page order: index 0 is the no-record
     * fragment and index 1 the recorded one.
     */
    public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
        ArrayList<BaseFragment> mFragmentsList;

        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public TabFragmentPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> mFragmentsList) {
            super(fm);
            this.mFragmentsList = mFragmentsList;
        }

        @Override
        public BaseFragment getItem(int position) {
            return mFragmentsList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentsList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }


    private void initListener() {
        onSelectDateListener = new OnSelectDateListener() {
            @Override
            public void onSelectDate(CalendarDate date) {
                // A day tap both relabels the month and fetches that day's records.
                refreshClickDate(date);
            }

            @Override
            public void onSelectOtherMonth(int offset) {
                // A tap on a day belonging to a neighbouring month passes the month offset to the
                // pager, which turns the page.
                mp_dormitory.selectOtherMonth(offset);
            }
        };
    }


    private void initCurrentDate() {
        currentDate = new CalendarDate();
        tv_attendance_selected.setText(currentDate.getYear() + "年" + currentDate.getMonth() + "月");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Calendar c = java.util.Calendar.getInstance();
        // java.util.Calendar months start at 0, hence the minus 1; for month 3, day 5 this sets
        // (year, 2, 5), which formats as yyyy-03-05.
        c.set(currentDate.getYear(), currentDate.getMonth() - 1, currentDate.getDay());
        GetRecord(simpleDateFormat.format(c.getTime()));
    }

    /**
     * Same steps as initCurrentDate, but for the day the user tapped.
     */
    private void refreshClickDate(CalendarDate date) {
        currentDate = date;
        tv_attendance_selected.setText(currentDate.getYear() + "年" + currentDate.getMonth() + "月");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(currentDate.getYear(), currentDate.getMonth() - 1, currentDate.getDay());
        GetRecord(simpleDateFormat.format(c.getTime()));
    }


    @Event(value = R.id.iv_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View v) {
        onBackPressed();
    }

    @Event(value = R.id.iv_month_left, type = View.OnClickListener.class)
    private void onClickMonthLeft(View v) {
        // Turns the pager one month back; onPageSelected then updates the label and currentDate.
        mp_dormitory.setCurrentItem(mp_dormitory.getCurrentPosition() - 1);
    }

    @Event(value = R.id.iv_month_right, type = View.OnClickListener.class)
    private void onClickMonthRight(View v) {
        mp_dormitory.setCurrentItem(mp_dormitory.getCurrentPosition() + 1);
    }

    @Event(value = R.id.tv_bar_right, type = View.OnClickListener.class)
    private void onClickToday(View v) {
        // Resets currentDate, the label and the records to the starting day, but does not move the
        // calendar pager.
        initCurrentDate();
    }

    /**
     * Builds a signed request whose service name depends on mDormitoryType and posts it; the reply
     * is handled by AnalysisData.
     */
    private void GetRecord(String date) {
        mDate = date;
        RequestParams params = ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
        switch (mDormitoryType){
            case 0:
                params.addQueryStringParameter("service", "House_Index.GetCleanList");
                break;
            case 1:
                params.addQueryStringParameter("service", "House_Index.GetCallList");
                break;
        }
        params.addQueryStringParameter("building_identity", mBuildingId);
        params.addQueryStringParameter("select_date", String.valueOf(date));
        // The signature is computed from the parameters already added, so any new parameter
        // belongs above this line.
        String siginStr = ServiceUrl.SortRequestParams(params);
        params.addQueryStringParameter("signature", siginStr);
        x.http().post(params, new Callback.CommonCallback<JSONObject>() { // 使用CommonCallback
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "GetRecord", ex);
                // isOnCallback means onSuccess itself threw (e.g. a reply that comes before the
                // tabs' views exist), which is not a failed request.
                if (isOnCallback) {
                    return;
                }
                Toast.makeText(DormitoryCalendarActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
                // On a failed request, the marks and both lists are emptied so that rows from an
                // earlier date are not left on screen.
                calendarAdapter.setMarkData(new HashMap<String, String>());
                calendarAdapter.notifyDataChanged(currentDate);
                mDormitoryNoFragment.GetList(mDormitoryType, new ArrayList<JSONObject>());
                mDormitoryYesFragment.GetList(mDormitoryType, new ArrayList<JSONObject>());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * The reply is used only when ret is 200 and data.code is 0; any other reply leaves the
     * previous marks and lists in place. The expected shape is data.info.date_list, a list of date
     * strings, and data.info.room_arr holding the n_inspect and y_inspect arrays.
     */
    private void AnalysisData(JSONObject jsonObject) {
        try {
            int ret = jsonObject.getInt("ret");
            if (ret == 200) {
                JSONObject data = jsonObject.getJSONObject("data");
                int code = data.getInt("code");
                if (code == 0) {
                    JSONObject info = data.getJSONObject("info");
                    HashMap<String, String> markData = new HashMap<>();
                    JSONArray date_list = info.getJSONArray("date_list");
                    for (int i = 0; i < date_list.length(); i++) {
                        // Each listed date becomes a mark key; duplicate dates collapse into one
                        // entry.
                        markData.put(date_list.getString(i), "1");
                    }
                    calendarAdapter.setMarkData(markData);
                    calendarAdapter.notifyDataChanged(currentDate);
                    // Marks are applied before room_arr is parsed, so a JSONException from here on
                    // updates the calendar but not the lists.
                    JSONObject room_arr = info.getJSONObject("room_arr");
                    JSONArray n_inspect = room_arr.getJSONArray("n_inspect");
                    JSONArray y_inspect = room_arr.getJSONArray("y_inspect");
                    ArrayList<JSONObject> n_date_list = new ArrayList<>();
                    ArrayList<JSONObject> y_date_list = new ArrayList<>();
                    for (int i = 0; i < n_inspect.length(); i++) {
                        n_date_list.add(n_inspect.getJSONObject(i));
                    }
                    for (int i = 0; i < y_inspect.length(); i++) {
                        y_date_list.add(y_inspect.getJSONObject(i));
                    }
                    // n_inspect goes to the not-recorded tab and y_inspect to the recorded tab,
                    // each together with the record type.
                    mDormitoryNoFragment.GetList(mDormitoryType,n_date_list);
                    mDormitoryYesFragment.GetList(mDormitoryType,y_date_list);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the last request again each time the activity returns to the foreground; on first
        // start, mDate is already set by initCurrentDate, so the starting day is requested twice.
        if (!mDate.equals("")) {
            GetRecord(mDate);
        }
    }
}
