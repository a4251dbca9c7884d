/*
 * Builds a one-screen report for the stored student from a single request: a profile row, an
 * optional exam section, and then attendance, moral-education and timetable sections, each opened
 * by a header row. GetReportInfo flattens the response into a list of ReportHolder rows whose type
 * tells the adapter how to draw each row. A two-column grid gives attendance count rows half the
 * width and all other rows the full width. Header and exam rows open the matching list screen when
 * tapped. The header above the list shows the school logo and name taken from the local Student
 * table.
 */
package com.renrinex.parent.parent.tab;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.attendance.AttendanceActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.db.Student;
import com.renrinex.parent.education.EducationListActivity;
import com.renrinex.parent.examination.ExaminationListActivity;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.parent.tab.adapter.ReportAdapter;
import com.renrinex.parent.parent.tab.holder.ReportHolder;
import com.renrinex.parent.schedule.ScheduleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述：报告页面
 */
public class ReportFragment extends BaseFragment {

    // 传递的参数
    private static final String FRAGMENT_ID = "fragmentid";
    // Fragment的ID
    private String mFragmentId;
    // 打印日志的TAG值
    private String TAG = ReportFragment.class.getName();
    // 实例化Fragment传递的参数
    public static ReportFragment newInstance(String fragmentid) {
        // Puts the id into the fragment arguments, where onCreate reads it back after the fragment
        // is recreated.
        ReportFragment fragment = new ReportFragment();
        Bundle args = new Bundle();
        args.putString(ReportFragment.FRAGMENT_ID, fragmentid);
        fragment.setArguments(args);
        return fragment;
    }
    // 自定义适配器
    private ReportAdapter mReportAdapter;
    // 数据列表
    private ArrayList<ReportHolder> mReportList = new ArrayList<>();
    // 报告列表
    @ViewInject(R.id.ryr_report)
    private RecyclerView ryr_report;
    // 刷新布局
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    // 学校logo
    @ViewInject(R.id.img_report_school_logo)
    private SimpleDraweeView img_report_school_logo;
    // 学校名字
    @ViewInject(R.id.tv_report_school_name)
    private AppCompatTextView tv_report_school_name;
    // Fragment生命周期
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mFragmentId = getArguments().getString(FRAGMENT_ID);
        }
    }
    // 设置Fragment布局
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        // Fills the @ViewInject fields that ShowView and the request callbacks use.
        x.view().inject(this, view);
        return view;
    }
    // Fragment布局创建成功
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: ShowView creates mReportAdapter, and GetReportInfo returns without
        // sending a request while the adapter is null.
        ShowView();
        GetReportInfo();
    }
    // 页面显示UI
    private void ShowView() {
        // 下拉头部
        SinaRefreshView headerView = new SinaRefreshView(getContext());
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xFF745D5C);
        refresh.setHeaderView(headerView);
        // 上拉底部
        LoadingView bottomView = new LoadingView(getContext());
        refresh.setBottomView(bottomView);

        // A grid with two spans; getSpanSize below asks the adapter for each row's view type to
        // decide its width.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getContext(), 2);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 实现判断数据类型 跨越列数
                int viewtype = mReportAdapter.getItemViewType(position);
                // View type 3 takes one column, so two such items share a row; every other type
                // spans both columns.
                return viewtype == 3 ? 1 : 2;
            }
        });
        // With three attendance counts, the first two share a row, the third sits alone in the
        // left column, and the following full-width header moves down to a new row.
        ryr_report.setLayoutManager(mGridLayoutManager);

        mReportAdapter = new ReportAdapter(mReportList, getContext());
        ryr_report.setAdapter(mReportAdapter);
        // 不刷新
        refresh.setEnableRefresh(false);
        refresh.setEnableLoadmore(false);
        // 刷新事件
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                GetReportInfo();
            }
        });
        // 列表点击
        mReportAdapter.setOnItemClickListener(new ReportAdapter.OnItemClickListener() {
            @Override
            public void onClick(int viewtype, int position) {
                // 0 考试成绩 1 出勤统计 2 德育评价 3 课表展示
                switch (viewtype) {
                    case 0:
                        startActivity(new Intent(getContext(), ExaminationListActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(getContext(), AttendanceActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(getContext(), EducationListActivity.class));
                        break;
                    case 3:
                        // ScheduleType 0 is passed as an extra to the schedule screen.
                        startActivity(new Intent(getContext(), ScheduleActivity.class).putExtra("ScheduleType", 0));
                        break;
                }
            }
        });
    }
    // 设置学校logo和名字
    private void SetTitle() {
        // The preferences are read on every call, so the header follows whichever student id is
        // currently stored.
        SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());
        String student_id = mSharedPreferences.getString("_Student_Id", "");
        if (student_id.equals("")) { return; }
        // Looks for the first Student row whose id matches and copies its logo and name into the
        // header; if there is no match or the database fails, the header is left as it is.
        DbManager db = x.getDb(new BaseApplication().mDaoConfig);
        try {
            // 查询学生数据
            if (db.selector(Student.class).count() != 0) {
                List<Student> studentList = db.selector(Student.class).findAll();
                for (int j = 0; j < studentList.size(); j++) {
                    Student studentModel = studentList.get(j);
                    if (studentModel.getStudent_Id().equals(student_id)) {
                        img_report_school_logo.setImageURI(studentModel.getSchool_Logo());
                        tv_report_school_name.setText(studentModel.getSchool_Name());
                        break;
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    // 加载报告列表
    public void GetReportInfo() {
        // Null until ShowView has run.
        if (mReportAdapter == null) { return; }
        SetTitle();
        SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "Parents_Report.GetReportInfo");
        // The request is sent even when no student id is stored, in which case the value is an
        // empty string.
        map.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        NetUtils.post(getActivity(), BaseApplication.Parent_App_Url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object response) {
                // 清空列表
                mReportList.clear();
                mReportAdapter.notifyDataSetChanged();
                ryr_report.scrollToPosition(0);
                try {
                    // 获取数据
                    JSONObject mJsonObject = new JSONObject(response.toString());
                    JSONObject infoJsonObject = mJsonObject.getJSONObject("info");
                    // 学生信息
                    JSONObject user_infoJsonObject = infoJsonObject.getJSONObject("user_info");
                    // The profile row, type 0, is always first and holds the whole user_info
                    // object.
                    ReportHolder mReportHolder = new ReportHolder();
                    mReportHolder.setReportType(0);
                    mReportHolder.setJsonData(user_infoJsonObject);
                    mReportList.add(mReportHolder);
                    // The exam row is added only when exam_info exists and carries click code 0;
                    // all other sections read keys that must be present, or parsing stops.
                    if (infoJsonObject.has("exam_info")) {
                        // 考试信息
                        JSONObject exam_infoJsonObject = infoJsonObject.getJSONObject("exam_info");
                        mReportHolder = new ReportHolder();
                        mReportHolder.setReportTypeClick(0);
                        mReportHolder.setReportTitle("成绩");
                        mReportHolder.setReportType(1);
                        mReportHolder.setJsonData(exam_infoJsonObject);
                        mReportList.add(mReportHolder);
                    }
                    // 考勤统计
                    JSONObject attendance_infoJsonObject = infoJsonObject.getJSONObject("attendance_info");
                    mReportHolder = new ReportHolder();
                    mReportHolder.setReportType(2);
                    mReportHolder.setReportTypeClick(1);
                    mReportHolder.setReportTitle("出勤统计");
                    mReportHolder.setReportIcon(R.mipmap.icon_report_title_attendance);
                    mReportHolder.setReportTitleRemark(attendance_infoJsonObject.getString("school_year") + " " + attendance_infoJsonObject.getString("semester"));
                    mReportList.add(mReportHolder);
                    // Each attendance count becomes a type 3 row, which is the only half-width
                    // type in the grid.
                    JSONArray count_listJsonArray = attendance_infoJsonObject.getJSONArray("count_list");
                    for (int i = 0; i < count_listJsonArray.length(); i++) {
                        mReportHolder = new ReportHolder();
                        mReportHolder.setReportType(3);
                        mReportHolder.setJsonData(count_listJsonArray.getJSONObject(i));
                        mReportList.add(mReportHolder);
                    }
                    // 德育评价
                    mReportHolder = new ReportHolder();
                    mReportHolder.setReportType(2);
                    mReportHolder.setReportTypeClick(2);
                    mReportHolder.setReportTitle("德育评价");
                    mReportHolder.setReportIcon(R.mipmap.icon_report_title_education);
                    mReportList.add(mReportHolder);
                    // Each reward becomes a type 4 row; if the array is empty, a single type 6 row
                    // is added in its place.
                    JSONArray reward_listJsonArray = infoJsonObject.getJSONArray("reward_list");
                    for (int i = 0; i < reward_listJsonArray.length(); i++) {
                        mReportHolder = new ReportHolder();
                        mReportHolder.setReportType(4);
                        mReportHolder.setJsonData(reward_listJsonArray.getJSONObject(i));
                        mReportList.add(mReportHolder);
                    }
                    if (reward_listJsonArray.length() == 0) {
                        mReportHolder = new ReportHolder();
                        mReportHolder.setReportType(6);
                        mReportList.add(mReportHolder);
                    }
                    // 今日课表
                    mReportHolder  = new ReportHolder();
                    mReportHolder.setReportType(2);
                    mReportHolder.setReportTypeClick(3);
                    mReportHolder.setReportTitle("今日课表");
                    mReportHolder.setReportIcon(R.mipmap.icon_report_title_timetable);
                    mReportList.add(mReportHolder);
                    // Each course becomes a type 5 row; as with rewards, an empty array adds one
                    // type 6 row instead.
                    JSONArray course_listJsonArray = infoJsonObject.getJSONArray("course_list");
                    for (int i = 0; i < course_listJsonArray.length(); i++) {
                        mReportHolder = new ReportHolder();
                        mReportHolder.setReportType(5);
                        mReportHolder.setJsonData(course_listJsonArray.getJSONObject(i));
                        mReportList.add(mReportHolder);
                    }
                    if (course_listJsonArray.length() == 0) {
                        mReportHolder = new ReportHolder();
                        mReportHolder.setReportType(6);
                        mReportList.add(mReportHolder);
                    }
                    mReportAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    mReportAdapter.notifyDataSetChanged();
                    Toast.makeText(x.app(), "数据解析失败", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onError(String errorMessage) {
                // 提示
                Toast.makeText(x.app(), errorMessage, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFinish() {

            }
        });
    }
}
