/*
 * Builds a parent-facing summary screen for one student: the profile header, the latest exam
 * result with its comparisons, an exam history card, attendance by month, a rewards list and a
 * day-by-day timetable. After the view is inflated and its fields injected, ShowUI wires two tab
 * indicators and three RecyclerViews to adapters over the fragment's JSONObject lists.
 * GetStudentAnalysisInfo then sends one request through NetUtils.post, keyed by the stored
 * _Student_Id, and fills every section from the single JSON response. Picking an attendance month
 * or a timetable day re-renders that section from the stored per-tab JSON, and each list is
 * cleared and refilled in place rather than reassigned.
 */
package com.renrinex.parent.parent.tab;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.slidebar.SpringBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.renrinex.parent.R;
import com.renrinex.parent.attendance.AttendanceListActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.evaluate.EvaluateListActivity;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.parent.tab.adapter.ParentAnalysisAttendanceItemAdapter;
import com.renrinex.parent.parent.tab.adapter.ParentAnalysisEvaluateItemAdapter;
import com.renrinex.parent.parent.tab.adapter.ParentAnalysisTimetableAdapter;
import com.renrinex.parent.quality.QualityClickActivity;
import com.renrinex.parent.report.ReportListActivity;
import com.renrinex.parent.report.ReportShowActivity;
import com.renrinex.parent.utils.DisplayUtil;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ParentAnalysisFragment extends BaseFragment {
    @ViewInject(R.id.img_parent_analysis_student_head)
    private SimpleDraweeView img_parent_analysis_student_head;
    @ViewInject(R.id.tv_parent_analysis_student_name)
    private AppCompatTextView tv_parent_analysis_student_name;
    @ViewInject(R.id.tv_parent_analysis_student_class)
    private AppCompatTextView tv_parent_analysis_student_class;
    @ViewInject(R.id.tv_parent_analysis_student_school)
    private AppCompatTextView tv_parent_analysis_student_school;
    @ViewInject(R.id.tv_parent_analysis_student_id)
    private AppCompatTextView tv_parent_analysis_student_id;

    @ViewInject(R.id.img_parent_analysis_quality)
    private AppCompatImageView img_parent_analysis_quality;

    @ViewInject(R.id.lin_parent_analysis_no_data_exam)
    private LinearLayout lin_parent_analysis_no_data_exam;
    @ViewInject(R.id.lin_parent_analysis_exam)
    private LinearLayout lin_parent_analysis_exam;
    @ViewInject(R.id.tv_parent_analysis_exam_score_key)
    private AppCompatTextView tv_parent_analysis_exam_score_key;
    @ViewInject(R.id.tv_parent_analysis_exam_score_value)
    private AppCompatTextView tv_parent_analysis_exam_score_value;
    @ViewInject(R.id.tv_parent_analysis_exam_compare_first)
    private AppCompatTextView tv_parent_analysis_exam_compare_first;
    @ViewInject(R.id.img_parent_analysis_exam_score_arrow)
    private AppCompatImageView img_parent_analysis_exam_score_arrow;
    @ViewInject(R.id.tv_parent_analysis_exam_rank_key)
    private AppCompatTextView tv_parent_analysis_exam_rank_key;
    @ViewInject(R.id.tv_parent_analysis_exam_rank_class)
    private AppCompatTextView tv_parent_analysis_exam_rank_class;
    @ViewInject(R.id.tv_parent_analysis_exam_rank_time)
    private AppCompatTextView tv_parent_analysis_exam_rank_time;
    @ViewInject(R.id.img_parent_analysis_exam_rank_arrow)
    private AppCompatImageView img_parent_analysis_exam_rank_arrow;
    @ViewInject(R.id.tv_parent_analysis_exam_compare_before)
    private AppCompatTextView tv_parent_analysis_exam_compare_before;

    @ViewInject(R.id.lin_parent_analysis_exam_history)
    private LinearLayout lin_parent_analysis_exam_history;
    @ViewInject(R.id.tv_parent_analysis_exam_history_score)
    private AppCompatTextView tv_parent_analysis_exam_history_score;
    @ViewInject(R.id.tv_parent_analysis_exam_history_allscore)
    private AppCompatTextView tv_parent_analysis_exam_history_allscore;
    @ViewInject(R.id.tv_parent_analysis_exam_history_content)
    private AppCompatTextView tv_parent_analysis_exam_history_content;
    @ViewInject(R.id.tv_parent_analysis_exam_history_time)
    private AppCompatTextView tv_parent_analysis_exam_history_time;

    @ViewInject(R.id.tv_parent_analysis_attendance_title)
    private AppCompatTextView tv_parent_analysis_attendance_title;
    @ViewInject(R.id.tv_parent_analysis_attendance_compassionate_leave)
    private AppCompatTextView tv_parent_analysis_attendance_compassionate_leave;
    @ViewInject(R.id.tv_parent_analysis_attendance_sick_leave)
    private AppCompatTextView tv_parent_analysis_attendance_sick_leave;
    @ViewInject(R.id.tv_parent_analysis_attendance_absenteeism)
    private AppCompatTextView tv_parent_analysis_attendance_absenteeism;
    @ViewInject(R.id.tv_parent_analysis_attendance_late)
    private AppCompatTextView tv_parent_analysis_attendance_late;
    @ViewInject(R.id.tv_parent_analysis_attendance_early_retreat)
    private AppCompatTextView tv_parent_analysis_attendance_early_retreat;
    @ViewInject(R.id.lin_parent_analysis_no_data_attendance)
    private LinearLayout lin_parent_analysis_no_data_attendance;
    @ViewInject(R.id.tv_parent_analysis_attendance_more)
    private AppCompatTextView tv_parent_analysis_attendance_more;
    @ViewInject(R.id.ryr_parent_analysis_attendance)
    private RecyclerView ryr_parent_analysis_attendance;

    @ViewInject(R.id.lin_parent_analysis_no_data_evaluate)
    private LinearLayout lin_parent_analysis_no_data_evaluate;
    @ViewInject(R.id.tv_parent_analysis_evaluate_more)
    private AppCompatTextView tv_parent_analysis_evaluate_more;
    @ViewInject(R.id.ryr_parent_analysis_evaluate)
    private RecyclerView ryr_parent_analysis_evaluate;

    @ViewInject(R.id.lin_parent_analysis_no_data_timetable)
    private LinearLayout lin_parent_analysis_no_data_timetable;
    @ViewInject(R.id.tv_parent_analysis_no_data_timetable)
    private AppCompatTextView tv_parent_analysis_no_data_timetable;
    @ViewInject(R.id.tv_parent_analysis_timetable_date)
    private AppCompatTextView tv_parent_analysis_timetable_date;
    @ViewInject(R.id.tv_parent_analysis_timetable_flag)
    private AppCompatTextView tv_parent_analysis_timetable_flag;
    @ViewInject(R.id.indicator_timetable)
    private FixedIndicatorView indicator_timetable;
    @ViewInject(R.id.ryr_parent_analysis_timetable)
    private RecyclerView ryr_parent_analysis_timetable;

    @ViewInject(R.id.indicator_attendance)
    private ScrollIndicatorView indicator_attendance;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;


    /**
     * Preferences read for the _Student_Id sent with the analysis request; the click handlers
     * fetch their own instance instead of using this field.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Tab adapters for the two indicators; they read mAttendanceMonthList and mTimetableWeekList
     * directly, so their counts follow those lists.
     */
    private AttendanceIndicatorPagerAdapter mAttendanceIndicatorPagerAdapter;
    private TimetableIndicatorPagerAdapter mTimetableIndicatorPagerAdapter;

    /**
     * RecyclerView adapters built in ShowUI over the item lists below; each is told to redraw
     * after its list is refilled.
     */
    private ParentAnalysisAttendanceItemAdapter mParentAnalysisAttendanceItemAdapter;
    private ParentAnalysisEvaluateItemAdapter mParentAnalysisEvaluateItemAdapter;
    private ParentAnalysisTimetableAdapter mParentAnalysisTimetableAdapter;

    /**
     * Id of the exam shown in the latest-exam card, passed on when the score is tapped; it stays
     * "" until a response contains an exam object and keeps its old value when a later response
     * has none.
     */
    private String mExamId = "";
    /**
     * One JSONObject per attendance month from the response's attendances.items; the selected
     * entry's statistic and leaves arrays drive the attendance section.
     */
    private ArrayList<JSONObject> mAttendanceMonthList = new ArrayList<>();
    /**
     * Leave records of the selected month, the list handed to the attendance item adapter.
     */
    private ArrayList<JSONObject> mAttendanceList = new ArrayList<>();

    /**
     * Reward entries from the response's rewards array, shown by the evaluate adapter.
     */
    private ArrayList<JSONObject> mEvaluateList = new ArrayList<>();

    /**
     * One JSONObject per timetable day from courses.items, each holding weekDate, week, istoday
     * and a coursesList.
     */
    private ArrayList<JSONObject> mTimetableWeekList = new ArrayList<>();
    /**
     * Courses of the selected day, the list handed to the timetable adapter.
     */
    private ArrayList<JSONObject> mTimetableList = new ArrayList<>();

    /**
     * Reads preferences while the fragment is being constructed, before it is attached, using
     * whatever getContext returns at that moment.
     */
    public ParentAnalysisFragment() {
        mSharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());
    }

    /**
     * Creates the fragment with an empty argument bundle; no arguments are read back.
     */
    public static ParentAnalysisFragment newInstance() {
        ParentAnalysisFragment fragment = new ParentAnalysisFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without attaching to the container, because the fragment framework adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_parent_analysis, container, false);
        // Binds the @ViewInject fields and registers the @Event click handlers on this view; every
        // later step depends on it.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ShowUI must run first: the response handler calls notifyDataSetChanged on adapters and
        // setCurrentItem on indicators that ShowUI creates, so reversing the order would
        // dereference null adapters.
        ShowUI();
        GetStudentAnalysisInfo();
    }

    @Event(value = {R.id.img_parent_analysis_quality}, type = View.OnClickListener.class)
    private void onClickQuality(View view) {
        QualityClickActivity.goUI(getContext());
    }

    /**
     * Opens the report for the exam currently shown, identified by the stored student id and
     * mExamId; before any exam has loaded this passes an empty exam id.
     */
    @Event(value = {R.id.tv_parent_analysis_exam_score_value}, type = View.OnClickListener.class)
    private void onClickExamScore(View view) {
        SharedPreferences sharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());
        ReportShowActivity.goUI(getContext(), sharedPreferences.getString("_Student_Id", ""), mExamId);
    }

    /**
     * Opens the full exam report list for the stored student; like the other "more" handlers it
     * defaults to "" when no id has been saved.
     */
    @Event(value = {R.id.tv_parent_analysis_exam_history_more}, type = View.OnClickListener.class)
    private void onClickExamHistoryMore(View view) {
        SharedPreferences sharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());
        ReportListActivity.goUI(getContext(), sharedPreferences.getString("_Student_Id", ""));
    }

    @Event(value = {R.id.tv_parent_analysis_attendance_more}, type = View.OnClickListener.class)
    private void onClickAttendanceMore(View view) {
        SharedPreferences sharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());
        AttendanceListActivity.goUI(getContext(), sharedPreferences.getString("_Student_Id", ""));
    }

    @Event(value = {R.id.tv_parent_analysis_evaluate_more}, type = View.OnClickListener.class)
    private void onClickEvaluateMore(View view) {
        SharedPreferences sharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());
        EvaluateListActivity.goUI(getContext(), sharedPreferences.getString("_Student_Id", ""));
    }

    /**
     * One-time setup of the pull layout, both indicators and all three lists; it only wires views
     * to adapters and loads no data.
     */
    private void ShowUI() {
        SinaRefreshView headerView = new SinaRefreshView(getContext());
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);
        LoadingView loadingView = new LoadingView(getContext());
        refresh.setBottomView(loadingView);
        // Refresh and load-more are both switched off, so the header and bottom views set above
        // are configured but no pull gesture triggers them.
        refresh.setEnableRefresh(false);
        refresh.setEnableLoadmore(false);

        mAttendanceIndicatorPagerAdapter = new AttendanceIndicatorPagerAdapter();
        indicator_attendance.setAdapter(mAttendanceIndicatorPagerAdapter);
        // Attendance tabs change text colour between white and black as the selection moves, under
        // a blue spring bar.
        indicator_attendance.setOnTransitionListener(new OnTransitionTextListener().setColor(ContextCompat.getColor(getContext(), R.color.front_white), ContextCompat.getColor(getContext(), R.color.front_black)));
        indicator_attendance.setScrollBar(new SpringBar(getContext(), ContextCompat.getColor(getContext(), R.color.front_blue)));
        // Choosing a month tab re-renders the statistics and leave list from that month's stored
        // JSON.
        indicator_attendance.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                BtnAttendanceFlag(select);
            }
        });
        // Attendance rows get a divider of the line_divider colour between them; the other two
        // lists use transparent dividers.
        ryr_parent_analysis_attendance.addItemDecoration(new SpacesItemDecoration(0, 2, ContextCompat.getColor(getContext(), R.color.line_divider)));
        ryr_parent_analysis_attendance.setLayoutManager(new LinearLayoutManager(getContext()));
        mParentAnalysisAttendanceItemAdapter = new ParentAnalysisAttendanceItemAdapter(mAttendanceList, getContext());
        ryr_parent_analysis_attendance.setAdapter(mParentAnalysisAttendanceItemAdapter);
        // Nested scrolling is disabled on each list so that it scrolls with the enclosing layout
        // instead of on its own.
        ryr_parent_analysis_attendance.setNestedScrollingEnabled(false);

        ryr_parent_analysis_evaluate.addItemDecoration(new SpacesItemDecoration(0, 0, ContextCompat.getColor(getContext(), android.R.color.transparent)));
        ryr_parent_analysis_evaluate.setLayoutManager(new LinearLayoutManager(getContext()));
        mParentAnalysisEvaluateItemAdapter = new ParentAnalysisEvaluateItemAdapter(mEvaluateList, getContext());
        ryr_parent_analysis_evaluate.setAdapter(mParentAnalysisEvaluateItemAdapter);
        ryr_parent_analysis_evaluate.setNestedScrollingEnabled(false);

        mTimetableIndicatorPagerAdapter = new TimetableIndicatorPagerAdapter();
        indicator_timetable.setAdapter(mTimetableIndicatorPagerAdapter);
        indicator_timetable.setOnTransitionListener(new OnTransitionTextListener().setColor(ContextCompat.getColor(getContext(), R.color.front_black), ContextCompat.getColor(getContext(), R.color.front_gray)));
        // A transparent one-unit bar keeps the timetable indicator from drawing a visible slider;
        // only the text colour marks the selected day.
        indicator_timetable.setScrollBar(new ColorBar(getContext(), ContextCompat.getColor(getContext(), android.R.color.transparent), 1));
        indicator_timetable.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                // Choosing a day tab reloads that day's courses into the timetable list.
                BtnTimetableFlag(select);
            }
        });
        ryr_parent_analysis_timetable.addItemDecoration(new SpacesItemDecoration(0, 0, ContextCompat.getColor(getContext(), android.R.color.transparent)));
        ryr_parent_analysis_timetable.setLayoutManager(new LinearLayoutManager(getContext()));
        mParentAnalysisTimetableAdapter = new ParentAnalysisTimetableAdapter(mTimetableList, getContext());
        ryr_parent_analysis_timetable.setAdapter(mParentAnalysisTimetableAdapter);
        ryr_parent_analysis_timetable.setNestedScrollingEnabled(false);
    }

    /**
     * Supplies one tab per attendance month, labelled with the entry's month string.
     */
    private class AttendanceIndicatorPagerAdapter extends Indicator.IndicatorAdapter {
        @Override
        public int getCount() {
            return mAttendanceMonthList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled tab view when one is given and inflates a new one only when
            // convertView is null.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.tab_parent_analysis_attendance_xml, parent, false);
            }
            // The cast requires the root of tab_parent_analysis_attendance_xml to be a TextView.
            TextView textView = (TextView) convertView;
            int padding = DisplayUtil.dpToPx(getContext(), 10);
            textView.setPadding(padding, 0, padding, 0);
            // If an entry has no month field the exception is logged and the tab keeps whatever
            // text it had before.
            try {
                textView.setText(mAttendanceMonthList.get(position).getString("month"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Supplies one tab per timetable day; it reuses the attendance tab layout and overrides its
     * padding, gravity and text size.
     */
    private class TimetableIndicatorPagerAdapter extends Indicator.IndicatorAdapter {
        @Override
        public int getCount() {
            return mTimetableWeekList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.tab_parent_analysis_attendance_xml, parent, false);
            }
            TextView textView = (TextView) convertView;
            DisplayUtil.dpToPx(getContext(), 5);
            textView.setPadding(0, 0, 0, 0);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(12);
            try {
                // Two-line label, for example weekDate "09/12" and week "Mon" give "09/12\nMon".
                textView.setText(mTimetableWeekList.get(position).getString("weekDate") + "\n" + mTimetableWeekList.get(position).getString("week"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Renders one attendance month: select is an index into mAttendanceMonthList and must be
     * within its bounds. The entry must contain both statistic and leaves arrays; if either is
     * missing the JSONException is logged and nothing in the section changes.
     */
    private void BtnAttendanceFlag(int select) {
        JSONObject jsonCurrent = mAttendanceMonthList.get(select);
        try {
            JSONArray jsonArrayStatistic = jsonCurrent.getJSONArray("statistic");
            JSONArray jsonArrayLeaves = jsonCurrent.getJSONArray("leaves");
            // Each statistic is matched on its ident; for example ident "late_count" with num "3"
            // sets the late label to "3次". Unknown idents are ignored, and a label whose ident is
            // absent keeps the text of the previously shown month.
            for (int i = 0; i < jsonArrayStatistic.length(); i++) {
                JSONObject jsonStatistic = jsonArrayStatistic.getJSONObject(i);
                if (jsonStatistic.getString("ident").equals("leave_count")) {
                    // Leave counts use the day unit "天"; absence, late and early-leave counts use
                    // the occurrence unit "次".
                    tv_parent_analysis_attendance_compassionate_leave.setText(jsonStatistic.getString("num") + "天");
                } else if (jsonStatistic.getString("ident").equals("sick_count")) {
                    tv_parent_analysis_attendance_sick_leave.setText(jsonStatistic.getString("num") + "天");
                } else if (jsonStatistic.getString("ident").equals("truancy_count")) {
                    tv_parent_analysis_attendance_absenteeism.setText(jsonStatistic.getString("num") + "次");
                } else if (jsonStatistic.getString("ident").equals("late_count")) {
                    tv_parent_analysis_attendance_late.setText(jsonStatistic.getString("num") + "次");
                } else if (jsonStatistic.getString("ident").equals("leaveearly_count")) {
                    tv_parent_analysis_attendance_early_retreat.setText(jsonStatistic.getString("num") + "次");
                }
            }
            // The same list instance given to the attendance adapter in ShowUI is emptied and
            // refilled, then the adapter is notified.
            mAttendanceList.clear();
            for (int i = 0; i < jsonArrayLeaves.length(); i++) {
                mAttendanceList.add(jsonArrayLeaves.getJSONObject(i));
            }
            mParentAnalysisAttendanceItemAdapter.notifyDataSetChanged();
            // With no leave records the empty-state block is shown and the "more" link is hidden;
            // otherwise the reverse.
            if (mAttendanceList.size() == 0) {
                lin_parent_analysis_no_data_attendance.setVisibility(View.VISIBLE);
                tv_parent_analysis_attendance_more.setVisibility(View.GONE);
            } else {
                lin_parent_analysis_no_data_attendance.setVisibility(View.GONE);
                tv_parent_analysis_attendance_more.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders one timetable day: select indexes mTimetableWeekList, and that day's coursesList
     * fills the timetable adapter's list.
     */
    private void BtnTimetableFlag(int select) {
        mTimetableList.clear();
        JSONObject jsonCurrent = mTimetableWeekList.get(select);
        try {
            JSONArray jsonArrayCoursesList = jsonCurrent.getJSONArray("coursesList");
            for (int i = 0; i < jsonArrayCoursesList.length(); i++) {
                mTimetableList.add(jsonArrayCoursesList.getJSONObject(i));
            }
            mParentAnalysisTimetableAdapter.notifyDataSetChanged();
            // An empty course list for the chosen day shows the empty block with a rest-day
            // message, unlike the no-timetable message used when there are no days at all.
            if (mTimetableList.size() == 0) {
                lin_parent_analysis_no_data_timetable.setVisibility(View.VISIBLE);
                tv_parent_analysis_no_data_timetable.setText("今天是休息日哦~");
            } else {
                lin_parent_analysis_no_data_timetable.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     *获取学生综合界面数据
     */
    public void GetStudentAnalysisInfo() {
        // The request is skipped when the inherited dialog is null, so no data loads in that case;
        // otherwise the dialog is shown and cannot be dismissed by touching outside it.
        if (dialog == null) {
            return;
        }
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        // Request parameters: the service name and the student number read from preferences, "" if
        // none has been stored.
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "Parents_Report.IndexInfos");
        map.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        NetUtils.post(getActivity(), BaseApplication.Parent_App_Url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                // The response can arrive after the fragment has been detached; returning here
                // avoids the getContext calls used for colours below.
                if (getContext() == null) {
                    return;
                }
                try {
                    // Every section is parsed in order inside one try; a missing key or wrong type
                    // throws, which skips all later sections and leaves the earlier ones already
                    // updated.
                    JSONObject json = new JSONObject(result.toString());
                    JSONObject jsonInfo = json.getJSONObject("info");

                    JSONObject jsonStudent = jsonInfo.getJSONObject("student");
                    img_parent_analysis_student_head.setImageURI(jsonStudent.getString("avatar"));
                    tv_parent_analysis_student_name.setText(jsonStudent.getString("name"));
                    tv_parent_analysis_student_class.setText(jsonStudent.getString("class_name"));
                    tv_parent_analysis_student_school.setText(jsonStudent.getString("unit_name"));
                    tv_parent_analysis_student_id.setText(jsonStudent.getString("student_number"));

                    // get throws when the exam key is absent; when it is present but holds
                    // something other than an object, such as an array, the no-data block is shown
                    // instead.
                    if (jsonInfo.get("exam") instanceof JSONObject) {
                        lin_parent_analysis_exam.setVisibility(View.VISIBLE);
                        lin_parent_analysis_no_data_exam.setVisibility(View.GONE);
                        JSONObject jsonExam = jsonInfo.getJSONObject("exam");
                        mExamId = jsonExam.getString("id");
                        tv_parent_analysis_exam_score_key.setText(jsonExam.getString("student_allscore"));
                        // The score value view always shows the fixed unit "分"; tapping it opens
                        // the report for mExamId.
                        tv_parent_analysis_exam_score_value.setText("分");
                        tv_parent_analysis_exam_rank_key.setText(jsonExam.getString("class_ranking"));
                        tv_parent_analysis_exam_rank_class.setText("班级排名");
                        tv_parent_analysis_exam_rank_time.setText("考试时间:" + jsonExam.getString("release_time"));

                        JSONObject jsonCompareData = jsonExam.getJSONObject("compareData");
                        tv_parent_analysis_exam_compare_first.setText(jsonCompareData.getString("scoreDiffFirst"));
                        tv_parent_analysis_exam_compare_before.setText(jsonCompareData.getString("scoreDiffBefore"));
                        // scoreRanking picks the colour and arrow: -1 is green with a down arrow,
                        // 0 is grey with the arrow hidden, 1 is red with an up arrow. Any other
                        // value matches no case, so the colours and arrow set by an earlier
                        // response remain.
                        switch (jsonCompareData.getInt("scoreRanking")) {
                            case -1: {
                                tv_parent_analysis_exam_score_key.setTextColor(ContextCompat.getColor(getContext(), R.color.front_green));
                                tv_parent_analysis_exam_score_value.setTextColor(ContextCompat.getColor(getContext(), R.color.front_green));
                                tv_parent_analysis_exam_compare_first.setTextColor(ContextCompat.getColor(getContext(), R.color.front_green));
                                img_parent_analysis_exam_score_arrow.setVisibility(View.VISIBLE);
                                img_parent_analysis_exam_score_arrow.setImageResource(R.drawable.icon_parent_analysis_exam_down);
                            }
                            break;
                            case 0: {
                                tv_parent_analysis_exam_score_key.setTextColor(ContextCompat.getColor(getContext(), R.color.front_gray));
                                tv_parent_analysis_exam_score_value.setTextColor(ContextCompat.getColor(getContext(), R.color.front_gray));
                                tv_parent_analysis_exam_compare_first.setTextColor(ContextCompat.getColor(getContext(), R.color.front_gray));
                                img_parent_analysis_exam_score_arrow.setVisibility(View.INVISIBLE);
                            }
                            break;
                            case 1: {
                                tv_parent_analysis_exam_score_key.setTextColor(ContextCompat.getColor(getContext(), R.color.front_red));
                                tv_parent_analysis_exam_score_value.setTextColor(ContextCompat.getColor(getContext(), R.color.front_red));
                                tv_parent_analysis_exam_compare_first.setTextColor(ContextCompat.getColor(getContext(), R.color.front_red));
                                img_parent_analysis_exam_score_arrow.setVisibility(View.VISIBLE);
                                img_parent_analysis_exam_score_arrow.setImageResource(R.drawable.icon_parent_analysis_exam_up);
                            }
                            break;
                        }
                        // classRanking uses the same -1/0/1 scheme for the rank number and its
                        // arrow.
                        switch (jsonCompareData.getInt("classRanking")) {
                            case -1: {
                                tv_parent_analysis_exam_rank_key.setTextColor(ContextCompat.getColor(getContext(), R.color.front_green));
                                img_parent_analysis_exam_rank_arrow.setVisibility(View.VISIBLE);
                                img_parent_analysis_exam_rank_arrow.setImageResource(R.drawable.icon_parent_analysis_exam_down);
                            }
                            break;
                            case 0: {
                                tv_parent_analysis_exam_rank_key.setTextColor(ContextCompat.getColor(getContext(), R.color.front_gray));
                                img_parent_analysis_exam_rank_arrow.setVisibility(View.INVISIBLE);
                            }
                            break;
                            case 1: {
                                tv_parent_analysis_exam_rank_key.setTextColor(ContextCompat.getColor(getContext(), R.color.front_red));
                                img_parent_analysis_exam_rank_arrow.setVisibility(View.VISIBLE);
                                img_parent_analysis_exam_rank_arrow.setImageResource(R.drawable.icon_parent_analysis_exam_up);
                            }
                            break;
                        }
                    } else {
                        lin_parent_analysis_exam.setVisibility(View.GONE);
                        lin_parent_analysis_no_data_exam.setVisibility(View.VISIBLE);
                    }

                    // The history card is hidden unless exam_history holds an object, and get
                    // still throws if the key is missing.
                    if (jsonInfo.get("exam_history") instanceof JSONObject) {
                        lin_parent_analysis_exam_history.setVisibility(View.VISIBLE);
                        JSONObject jsonExamHistory = jsonInfo.getJSONObject("exam_history");
                        tv_parent_analysis_exam_history_score.setText(jsonExamHistory.getString("student_allscore"));
                        // Shown as "/" plus the total, for example exam_allscore "750" gives
                        // "/750总分".
                        tv_parent_analysis_exam_history_allscore.setText("/" + jsonExamHistory.getString("exam_allscore") + "总分");
                        tv_parent_analysis_exam_history_content.setText("多维度 多学科 全方位数据分析");
                        tv_parent_analysis_exam_history_time.setText("考试时间:" + jsonExamHistory.getString("release_time"));
                    } else {
                        lin_parent_analysis_exam_history.setVisibility(View.GONE);
                    }

                    JSONObject jsonAttendances = jsonInfo.getJSONObject("attendances");//出勤情况
                    JSONArray jsonAttendancesItems = jsonAttendances.getJSONArray("items");//出勤情况
                    tv_parent_analysis_attendance_title.setText(jsonAttendances.getString("title"));
                    // The current month defaults to index 0; if several items have currentMonth 1
                    // the last one wins. For example, flags at indexes 2 and 4 select 4.
                    int currentAttendancePosition = 0;
                    mAttendanceMonthList.clear();
                    for (int i = 0; i < jsonAttendancesItems.length(); i++) {
                        mAttendanceMonthList.add(jsonAttendancesItems.getJSONObject(i));
                        if (jsonAttendancesItems.getJSONObject(i).getInt("currentMonth") == 1) {
                            currentAttendancePosition = i;
                        }
                    }
                    // The indicator adapter is notified before setCurrentItem so the new tab count
                    // is known when the selection is applied.
                    mAttendanceIndicatorPagerAdapter.notifyDataSetChanged();
                    // With no months nothing is selected, and the statistic labels and leave list
                    // keep what they showed before.
                    if (mAttendanceMonthList.size() > 0) {
                        indicator_attendance.setCurrentItem(currentAttendancePosition, true);
                        // The render is called directly, since the select listener is not relied
                        // on for the initial month.
                        BtnAttendanceFlag(currentAttendancePosition);
                    }

                    JSONArray jsonArrayRewards = jsonInfo.getJSONArray("rewards");//奖状情况
                    mEvaluateList.clear();
                    for (int i = 0; i < jsonArrayRewards.length(); i++) {
                        mEvaluateList.add(jsonArrayRewards.getJSONObject(i));
                    }
                    mParentAnalysisEvaluateItemAdapter.notifyDataSetChanged();
                    // Same empty-state rule as attendance: no rewards shows the no-data block and
                    // hides the "more" link.
                    if (mEvaluateList.size() == 0) {
                        lin_parent_analysis_no_data_evaluate.setVisibility(View.VISIBLE);
                        tv_parent_analysis_evaluate_more.setVisibility(View.GONE);
                    } else {
                        lin_parent_analysis_no_data_evaluate.setVisibility(View.GONE);
                        tv_parent_analysis_evaluate_more.setVisibility(View.VISIBLE);
                    }

                    JSONObject jsonCourses = jsonInfo.getJSONObject("courses");//课程情况
                    JSONArray jsonArrayCoursesItems = jsonCourses.getJSONArray("items");//课程情况
                    tv_parent_analysis_timetable_date.setText(jsonCourses.getString("title"));
                    tv_parent_analysis_timetable_flag.setText(jsonCourses.getString("desc"));

                    // The selected day defaults to index 0; the last item with istoday 1 takes
                    // precedence, in the same way as the attendance month.
                    int currentTimetablePosition = 0;
                    mTimetableWeekList.clear();
                    for (int i = 0; i < jsonArrayCoursesItems.length(); i++) {
                        mTimetableWeekList.add(jsonArrayCoursesItems.getJSONObject(i));
                        if (jsonArrayCoursesItems.getJSONObject(i).getInt("istoday") == 1) {
                            currentTimetablePosition = i;
                        }
                    }
                    mTimetableIndicatorPagerAdapter.notifyDataSetChanged();
                    // With no days at all, the empty block shows the no-timetable message and the
                    // indicator is left untouched.
                    if (mTimetableWeekList.size() == 0) {
                        lin_parent_analysis_no_data_timetable.setVisibility(View.VISIBLE);
                        tv_parent_analysis_no_data_timetable.setText("还没有课表哦~");
                    } else {
                        lin_parent_analysis_no_data_timetable.setVisibility(View.GONE);
                        indicator_timetable.setCurrentItem(currentTimetablePosition, true);
                        // Loads the chosen day's courses directly; that call may replace the
                        // empty-state text with the rest-day message.
                        BtnTimetableFlag(currentTimetablePosition);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // The error text goes to a Toast on the application context, so it does not need
                // the fragment to be attached.
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Dismisses the dialog shown before the request; this runs through the callback's
                // onFinish rather than through the success or error branch.
                dialog.dismiss();
            }
        });
    }
}
