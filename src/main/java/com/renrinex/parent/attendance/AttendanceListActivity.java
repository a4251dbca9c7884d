/*
 * Shows one student's attendance by school term and month: a month strip, a term switcher with
 * left and right arrows, five tally labels and a paged list of leave records. Every load goes
 * through getList, which posts the student id from the launch intent with the selected month,
 * school year, term and page, then rebuilds the month strip from the reply. The first reply also
 * fills the term list once and picks the entry marked current, and BtnSchoolYear turns a term
 * position into the school_year and term sent next. BtnAttendanceFlag renders the tallies and
 * leave rows of the month the server marks as current.
 */
package com.renrinex.parent.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.SpringBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.parent.tab.adapter.ParentAnalysisAttendanceItemAdapter;
import com.renrinex.parent.utils.DisplayUtil;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_attendance_list)
public class AttendanceListActivity extends BaseActivity {


    @ViewInject(R.id.indicator_attendance_month)
    private ScrollIndicatorView indicator_attendance_month;//出勤月份
    private AttendanceIndicatorPagerAdapter mAttendanceIndicatorPagerAdapter;//出勤月份适配器

    /**
     * Month entries from the last reply, read for month, month_num, currentMonth, page,
     * page_count, statistic and leaves; cleared and refilled on every successful load.
     */
    private ArrayList<JSONObject> mAttendanceMonthList = new ArrayList<JSONObject>();//出勤月份实体列表
    /**
     * Term entries, filled only by a reply that finds this list empty, and indexed by
     * mSchoolYearPosition.
     */
    private ArrayList<JSONObject> mSchoolYearList = new ArrayList<JSONObject>();//学年实体列表

    @ViewInject(R.id.tv_attendance_school_year)
    private AppCompatTextView tv_attendance_school_year;//学年
    @ViewInject(R.id.img_attendance_school_year_left)
    private AppCompatImageView img_attendance_school_year_left;//学年减
    @ViewInject(R.id.img_attendance_school_year_right)
    private AppCompatImageView img_attendance_school_year_right;//学年加
    /**
     * Index into mSchoolYearList; the arrow clicks move it by one, and BtnSchoolYear hides the
     * arrow that would step past either end.
     */
    private int mSchoolYearPosition = 0;//学年位置

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;//刷新加载

    /**
     * Page sent with the request; each successful load replaces it with the page of the server's
     * current month, and a change of month or term resets it to 1.
     */
    private int page = 1;//当前页
    private int pageSize = 10;//每页条数
    /**
     * Sent as the month parameter: -1 at first and whenever the current term is selected, 0 after
     * moving to any other term, otherwise the month_num of the chosen month.
     */
    private int mMonth = -1;//默认当前月份
    private String mSchoolYear = "";//学年
    private String mTerm = "";//学期
    /**
     * Set from the term entry whose current flag is 1, and used by BtnSchoolYear to tell the
     * current term from the others.
     */
    private String mCurrentSchoolYear = "";//当前学年
    private String mCurrentTerm = "";//当前学期

    @ViewInject(R.id.tv_attendance_compassionate_leave)
    private AppCompatTextView tv_attendance_compassionate_leave;//事假
    @ViewInject(R.id.tv_attendance_sick_leave)
    private AppCompatTextView tv_attendance_sick_leave;//病假
    @ViewInject(R.id.tv_attendance_absenteeism)
    private AppCompatTextView tv_attendance_absenteeism;//旷课
    @ViewInject(R.id.tv_attendance_late)
    private AppCompatTextView tv_attendance_late;//迟到
    @ViewInject(R.id.tv_attendance_early_retreat)
    private AppCompatTextView tv_attendance_early_retreat;//早退


    @ViewInject(R.id.ryr_attendance)
    private RecyclerView ryr_attendance;//数据列表
    private ParentAnalysisAttendanceItemAdapter mParentAnalysisAttendanceItemAdapter;//数据适配器
    /**
     * Rows shown by the list adapter, which holds this same list, so it is cleared and appended to
     * in place rather than replaced.
     */
    private ArrayList<JSONObject> mAttendanceList = new ArrayList<JSONObject>();//数据实体

    /**
     * Shown while mAttendanceList is empty.
     */
    @ViewInject(R.id.lin_no_data)
    private LinearLayout lin_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showUI must run first: the success callback of getList notifies the month and list
        // adapters and calls the refresh layout, all of which showUI creates or configures.
        showUI();
        // The first load sends month -1 with an empty school year and term; its reply is what
        // fills the term list.
        getList(true);
    }

    @Event(value = R.id.img_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = R.id.img_attendance_school_year_left, type = View.OnClickListener.class)
    private void onClickLeft(View view) {
        // Steps one term back and reloads; BtnSchoolYear hides this arrow at position 0.
        BtnSchoolYear(-1);
    }

    @Event(value = R.id.img_attendance_school_year_right, type = View.OnClickListener.class)
    private void onClickRight(View view) {
        BtnSchoolYear(1);
    }

    /**
     * 加载UI
     */
    private void showUI() {

        //出勤月份
        mAttendanceIndicatorPagerAdapter = new AttendanceIndicatorPagerAdapter();
        indicator_attendance_month.setAdapter(mAttendanceIndicatorPagerAdapter);

        //滑动监听
        indicator_attendance_month.setOnTransitionListener(new OnTransitionTextListener()
                .setColor(ContextCompat.getColor(this, R.color.front_white), ContextCompat.getColor(this, R.color.front_black)));

        indicator_attendance_month.setScrollBar(new SpringBar(this, ContextCompat.getColor(this, R.color.front_blue)));

        // Choosing a month sends its month_num and restarts paging at page 1, with the loading
        // dialog.
        indicator_attendance_month.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                try {
                    mMonth = mAttendanceMonthList.get(select).getInt("month_num");
                    page = 1;
                    getList(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //刷新加载
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);
        LoadingView footerView = new LoadingView(this);
        refresh.setBottomView(footerView);

        //数据列表
        ryr_attendance.addItemDecoration(new SpacesItemDecoration(0, 2, ContextCompat.getColor(this, R.color.line_divider)));
        ryr_attendance.setLayoutManager(new LinearLayoutManager(this));
        mParentAnalysisAttendanceItemAdapter = new ParentAnalysisAttendanceItemAdapter(mAttendanceList, this);
        ryr_attendance.setAdapter(mParentAnalysisAttendanceItemAdapter);
        ryr_attendance.setNestedScrollingEnabled(false);

        // Pull-down reloads the first page of the same month and term without the dialog; pull-up
        // asks for the next page, and onError steps page back if that request fails.
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                getList(false);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                page++;
                getList(false);
            }
        });

    }


    private class AttendanceIndicatorPagerAdapter extends Indicator.IndicatorAdapter {

        @Override
        public int getCount() {
            return mAttendanceMonthList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A view passed in is reused; only a missing one is inflated.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_parent_analysis_attendance_xml, parent, false);
            }

            // The layout's root must be a TextView, or this cast throws.
            TextView textView = (TextView) convertView;
            // 10 dp of horizontal padding on each tab, converted to pixels for the screen density.
            int padding = DisplayUtil.dpToPx(parent.getContext(), 10);
            textView.setPadding(padding, 0, padding, 0);
            try {
                textView.setText(mAttendanceMonthList.get(position).getString("month"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * 获取数据
     *
     * @param isShow 是否显示加载框
     */
    private void getList(boolean isShow) {

        // The dialog shown here is dismissed in onFinish.
        if (isShow) dialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("service", "Parents_Report.GetAttendances");//接口名
        // StudentId is the extra put by goUI.
        params.put("student_number", getIntent().getStringExtra("StudentId"));//学生id
        params.put("month", String.valueOf(mMonth));//月份
        params.put("school_year", mSchoolYear);//学年
        params.put("term", mTerm);//学期
        params.put("page", String.valueOf(page));//页数
        params.put("page_size", String.valueOf(pageSize));//行数
        NetUtils.post(this, BaseApplication.Parent_App_Url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(data.toString()).getJSONObject("info");
                    JSONArray monthArray = jsonObject.getJSONArray("items");
                    JSONArray shoolYearArray = jsonObject.getJSONArray("terms");
                    // Index of the month to select; it stays 0 when no entry has currentMonth 1,
                    // so the first month is then shown.
                    int currentMonth = 0;

                    // The term list is built once; later replies reuse it, so switching terms
                    // keeps the position chosen with the arrows.
                    if (mSchoolYearList.size() == 0) {
                        boolean hasCurrentTerm = false;
                        for (int i = 0; i < shoolYearArray.length(); i++) {
                            JSONObject shoolYearObject = shoolYearArray.getJSONObject(i);
                            mSchoolYearList.add(shoolYearObject);
                            int current = shoolYearObject.getInt("current");
                            if (current == 1) {
                                mSchoolYearPosition = i;
                                mCurrentSchoolYear = shoolYearObject.getString("school_year");
                                mCurrentTerm = shoolYearObject.getString("term");
                                hasCurrentTerm = true;
                            }
                        }
                        // Without a current term, BtnSchoolYear is not run here, so mSchoolYear
                        // and mTerm keep their values and the label is not set.
                        if (hasCurrentTerm) {
                            // Passing 0 applies the position just found without moving it and,
                            // because the step is 0, without another request.
                            BtnSchoolYear(0);
                        }
                    }

                    mAttendanceMonthList.clear();
                    for (int i = 0; i < monthArray.length(); i++) {
                        mAttendanceMonthList.add(monthArray.getJSONObject(i));
                        JSONObject jsonObject2 = monthArray.getJSONObject(i);
                        // Only the entry marked currentMonth 1 decides the selection and the
                        // paging state; if several are marked, the last one wins.
                        if (jsonObject2.getInt("currentMonth") == 1) {
                            currentMonth = i;
                            // Paging follows the server: with page 3 of page_count 3 load-more is
                            // turned off, while with page 1 of 3 it stays on.
                            page = jsonObject2.getInt("page");
                            if (page < jsonObject2.getInt("page_count")) {
                                refresh.setEnableLoadmore(true);
                            } else {
                                refresh.setEnableLoadmore(false);
                            }
                        }
                    }

                    // The indicator is told of the new count before an item is selected in it.
                    mAttendanceIndicatorPagerAdapter.notifyDataSetChanged();
                    if (mAttendanceMonthList.size() > 0) {
                        // When the month list is empty nothing is selected, and the tallies and
                        // rows keep their previous contents.
                        indicator_attendance_month.setCurrentItem(currentMonth, true);
                        BtnAttendanceFlag(currentMonth);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                // A failed load-more steps the page back, so the next one asks for it again.
                if (page > 1) page--;
                Toast.makeText(x.app(), ex, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Ends the dialog, the pull-down refresh and the load-more state together,
                // whichever of them this load started.
                dialog.dismiss();
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });

    }

    /**
     * Moves the term position by i (-1, 0 or 1), shows or hides the arrows for the new position,
     * copies that term's school_year and term into the request fields and the label, and for a
     * non-zero step reloads page 1. Example with three terms: at position 1 a right click gives 2,
     * so the right arrow hides, the left stays visible, and page 1 of the third term is fetched.
     */
    private void BtnSchoolYear(int i) {
        mSchoolYearPosition = mSchoolYearPosition + i;

        if (mSchoolYearPosition < 1) {
            img_attendance_school_year_left.setVisibility(View.INVISIBLE);
        } else {
            img_attendance_school_year_left.setVisibility(View.VISIBLE);
        }

        // With a single term, size minus one is 0, so both arrows are hidden.
        if (mSchoolYearPosition >= mSchoolYearList.size() - 1) {
            img_attendance_school_year_right.setVisibility(View.INVISIBLE);
        } else {
            img_attendance_school_year_right.setVisibility(View.VISIBLE);
        }

        try {
            mSchoolYear = mSchoolYearList.get(mSchoolYearPosition).getString("school_year");
            mTerm = mSchoolYearList.get(mSchoolYearPosition).getString("term");
            tv_attendance_school_year.setText(mSchoolYear + mTerm);

            // Only the term recorded as current sends -1 as the month; any other term sends 0.
            if (mSchoolYear.equals(mCurrentSchoolYear) && mTerm.equals(mCurrentTerm)) {
                mMonth = -1;
            } else {
                mMonth = 0;
            }

            // A step of 0 comes from the first reply in getList, which already holds this term's
            // data, so no new request is made.
            if (i == 0) return;

            page = 1;
            getList(true);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置出勤状态
     *
     * @param i 月份位置
     */
    private void BtnAttendanceFlag(int i) {
        // Called with the index of the server's current month; its month_num becomes mMonth, so
        // pull-to-refresh and load-more keep asking for that same month.
        JSONObject jsonObject = mAttendanceMonthList.get(i);
        try {
            mMonth = jsonObject.getInt("month_num");
            JSONArray statisticArray = jsonObject.getJSONArray("statistic");
            JSONArray leavesArray = jsonObject.getJSONArray("leaves");
            for (int j = 0; j < statisticArray.length(); j++) {
                JSONObject jsonObject1 = statisticArray.getJSONObject(j);
                // Only these five ident values are shown, with 天 after the two leave kinds and 次
                // after the rest; other idents are ignored, and one missing from the array leaves
                // its label unchanged.
                if (jsonObject1.getString("ident").equals("leave_count")) {
                    tv_attendance_compassionate_leave.setText(jsonObject1.getString("num") + "天");
                } else if (jsonObject1.getString("ident").equals("sick_count")) {
                    tv_attendance_sick_leave.setText(jsonObject1.getString("num") + "天");
                } else if (jsonObject1.getString("ident").equals("truancy_count")) {
                    tv_attendance_absenteeism.setText(jsonObject1.getString("num") + "次");
                } else if (jsonObject1.getString("ident").equals("late_count")) {
                    tv_attendance_late.setText(jsonObject1.getString("num") + "次");
                } else if (jsonObject1.getString("ident").equals("leaveearly_count")) {
                    tv_attendance_early_retreat.setText(jsonObject1.getString("num") + "次");
                }
            }

            // page holds the value the reply set, so page 1 replaces the rows and any later page
            // appends to them.
            if (page == 1) {
                mAttendanceList.clear();
            }
            for (int i1 = 0; i1 < leavesArray.length(); i1++) {
                JSONObject jsonObject1 = leavesArray.getJSONObject(i1);
                mAttendanceList.add(jsonObject1);
            }

            mParentAnalysisAttendanceItemAdapter.notifyDataSetChanged();
            if (mAttendanceList.size() == 0) {
                lin_no_data.setVisibility(View.VISIBLE);
            } else {
                lin_no_data.setVisibility(View.GONE);
            }
            // After a later page is appended, the list is scrolled toward its end.
            if (page != 1) {
                ryr_attendance.scrollToPosition(ryr_attendance.getChildCount() - 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转出勤列表
     *
     * @param context   context
     * @param studentId 学生id
     */
    public static void goUI(Context context, String studentId) {
        // The student id travels as the StudentId extra, which getList reads on every request.
        Intent intent = new Intent(context, AttendanceListActivity.class);
        intent.putExtra("StudentId", studentId);
        context.startActivity(intent);
    }

}
