/*
 * Shows a student's report for a teacher as a two-column grid fed by ReportAdapter, keyed by the
 * id passed in the starting intent's extras. GetReport asks the server for the report and rebuilds
 * mReportList in a fixed order: user info, parent info, exam, attendance, moral evaluation and
 * reward rows. It runs on every onResume and after a boarding or day-student change. Row taps
 * arrive as click codes that either open other screens with the student id or post a new
 * attendance mode. The title bar's right button asks for confirmation, then posts a request that
 * bans the student's login and closes the screen with RESULT_OK.
 */
package com.renrinex.parent.myclass;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.attendance.AttendanceActivity;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.education.EducationListActivity;
import com.renrinex.parent.examination.ExaminationListActivity;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.parent.tab.adapter.ReportAdapter;
import com.renrinex.parent.parent.tab.holder.ReportHolder;
import com.renrinex.parent.quality.QualityShowActivity;
import com.renrinex.parent.schedule.ScheduleActivity;
import com.renrinex.parent.utils.DialogUtil;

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
 * 班级同学信息
 */
@ContentView(R.layout.activity_class_student_details)
public class ClassStudentDetailsActivity extends BaseActivity {
    private String TAG = ClassStudentDetailsActivity.class.getName();

    @ViewInject(R.id.ryr_student)
    private RecyclerView ryr_student;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.tv_bar_right)
    private AppCompatTextView tv_bar_right;


    /**
     * Created in ShowView around mReportList; GetReport edits that list in place and then notifies
     * this adapter.
     */
    private ReportAdapter mReportAdapter;
    private ArrayList<ReportHolder> mReportList = new ArrayList<>();
    private Bundle mBundle;
    /**
     * Sent as student_number in each request, and passed as the StudentNum extra to the exam,
     * attendance and moral evaluation lists.
     */
    private String mStudentId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
    }

    @Event(value = {R.id.ibt_bar_back}, type = View.OnClickListener.class)
    private void onClickBack(View v) {
        onBackPressed();
    }

    @Event(value = {R.id.tv_bar_right}, type = View.OnClickListener.class)
    private void onClickRight(View v) {
        dialogStudentRemove();
    }

    /**
     * Holds the boarding label at index 0 and the day-student label at index 1, the same numbers
     * that REQUEST_SET_BOARD and REQUEST_SET_COME_BACK send.
     */
    private ArrayList<String> mOptionSchoolState = new ArrayList<>();

    private void ShowView() {
        mBundle = this.getIntent().getExtras();
        // The screen has to be started with extras; a missing id key yields an empty student id.
        mStudentId = mBundle.getString("id", "");
        tv_bar_title.setText("学生详情");
        tv_bar_right.setText("删除");
        mOptionSchoolState.add("住读");
        mOptionSchoolState.add("走读");

        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xFF745D5C);
        refresh.setHeaderView(headerView);
        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);

        final GridLayoutManager manager = new GridLayoutManager(this, 2);
        // Type 3 rows, the attendance counts, take one of the two spans so they sit in pairs;
        // every other type spans the full width. Four count entries therefore fill two grid lines.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // mReportAdapter is read only when layout runs, which is after it is assigned just
                // below.
                if (mReportAdapter.getItemViewType(position) == 3) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        ryr_student.setLayoutManager(manager);
        mReportAdapter = new ReportAdapter(mReportList, this);
        ryr_student.setAdapter(mReportAdapter);

        // Pull-to-refresh and load-more gestures are off; data is loaded from onResume and after a
        // state change instead.
        refresh.setEnableRefresh(false);
        refresh.setEnableLoadmore(false);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                GetReport();
            }
        });

        //Item点击事件
        this.mReportAdapter.setOnItemClickListener(new ReportAdapter.OnItemClickListener() {
            @Override
            public void onClick(int reportTypeClick, int employeeId) {
                // Codes 0, 1, 2 and 6 match the setReportTypeClick values that GetReport gives its
                // rows. Codes 3, 4, 5 and 8 are handled too, and any other code, such as 7, does
                // nothing.
                switch (reportTypeClick) {
                    case 0:
                        Bundle mBundleExam = new Bundle();
                        mBundleExam.putString("StudentNum", mStudentId);
                        startActivity(new Intent(ClassStudentDetailsActivity.this, ExaminationListActivity.class).putExtras(mBundleExam));
                        break;
                    case 1:
                        Bundle mBundleAttendance = new Bundle();
                        mBundleAttendance.putString("StudentNum", mStudentId);
                        startActivity(new Intent(ClassStudentDetailsActivity.this, AttendanceActivity.class).putExtras(mBundleAttendance));
                        break;
                    case 2:
                        Bundle mBundleEducation = new Bundle();
                        mBundleEducation.putString("StudentNum", mStudentId);
                        startActivity(new Intent(ClassStudentDetailsActivity.this, EducationListActivity.class).putExtras(mBundleEducation));
                        break;
                    case 3:
                        // The schedule screen gets ScheduleType 1 and no student id.
                        startActivity(new Intent(ClassStudentDetailsActivity.this, ScheduleActivity.class).putExtra("ScheduleType", 1));
                        break;
                    case 4:
                        // Cases 4 and 5 post the boarding or day-student mode, then reload the
                        // report on success.
                        PostSchoolState(REQUEST_SET_BOARD);
                        break;
                    case 5:
                        PostSchoolState(REQUEST_SET_COME_BACK);
                        break;
                    case 6:
                        ClassStudentParentPhoneListActivity.GetIntent(ClassStudentDetailsActivity.this, mStudentId);
                        break;
                    case 8:
                        QualityShowActivity.goUI(ClassStudentDetailsActivity.this, mStudentId);
                        break;
                }
            }
        });
    }

    /**
     * Sent as study_way by PostSchoolState: 0 for boarding, 1 for day student.
     */
    private final int REQUEST_SET_BOARD = 0;
    private final int REQUEST_SET_COME_BACK = 1;

    /**
     * Builds a signed request for the report. Errors and non-success replies leave mReportList as
     * it was, while a success reply clears and refills it.
     */
    public void GetReport() {

        RequestParams params = ServiceUrl.GetRequestParams(ClassStudentDetailsActivity.this, BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service", "Teacher_Class.GetClassStudentReport");
        params.addQueryStringParameter("student_number", mStudentId);
        // The signature is made from params, so it is added after the other parameters.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));


        x.http().post(params, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result) {

                try {
                    int ret = result.getInt("ret");
                    // There are two levels of status: ret must be 200 and data.code must be 0;
                    // otherwise the msg of the level that failed is shown.
                    if (ret == 200) {
                        JSONObject mJsonData = result.getJSONObject("data");
                        if (mJsonData.getInt("code") == 0) {

                            // The adapter is told about the emptied list before rows are added
                            // back, and the grid returns to the top.
                            mReportList.clear();
                            mReportAdapter.notifyDataSetChanged();
                            ryr_student.scrollToPosition(0);

                            JSONObject mJsonInfo = mJsonData.getJSONObject("info");
                            JSONObject mJsonUserInfo = mJsonInfo.getJSONObject("user_info");
                            // On success the user info row (type 9) comes first, followed by the
                            // parent info header (type 2, click code 6).
                            ReportHolder mReportHolder1 = new ReportHolder();
                            mReportHolder1.setReportType(9);
                            mReportHolder1.setJsonData(mJsonUserInfo);
                            mReportList.add(mReportHolder1);

                            ReportHolder mReportHolder6 = new ReportHolder();
                            mReportHolder6.setReportType(2);
                            mReportHolder6.setReportTypeClick(6);
                            mReportHolder6.setReportTitle("家长信息");
                            mReportHolder6.setReportIcon(R.mipmap.icon_report_title_phone);
                            mReportList.add(mReportHolder6);

                            // The exam row is added only when exam_info exists and is a JSON
                            // object; an absent key, an array or null skips it without throwing.
                            if (mJsonInfo.has("exam_info") && mJsonInfo.get("exam_info") instanceof JSONObject) {
                                JSONObject mJsonExamInfo = mJsonInfo.getJSONObject("exam_info");
                                ReportHolder mReportHolder2 = new ReportHolder();
                                mReportHolder2.setReportTypeClick(0);
                                mReportHolder2.setReportTitle("成绩");
                                mReportHolder2.setReportType(1);
                                mReportHolder2.setJsonData(mJsonExamInfo);
                                mReportList.add(mReportHolder2);
                            }

                            // attendance_info, count_list and reward_list are required: a missing
                            // one throws and ends the rebuild before the final notify.
                            JSONObject mJsonAttendanceInfo = mJsonInfo.getJSONObject("attendance_info");
                            ReportHolder mReportHolder3 = new ReportHolder();
                            mReportHolder3.setReportType(2);
                            mReportHolder3.setReportTypeClick(1);
                            mReportHolder3.setReportTitle("出勤统计");
                            mReportHolder3.setReportIcon(R.mipmap.icon_report_title_attendance);
                            // The header remark joins school_year and semester with one space.
                            mReportHolder3.setReportTitleRemark(mJsonAttendanceInfo.getString("school_year") + " " + mJsonAttendanceInfo.getString("semester"));
                            mReportList.add(mReportHolder3);

                            JSONArray mJsonCountList = mJsonAttendanceInfo.getJSONArray("count_list");
                            // Each count_list entry becomes a type 3 row, the half-width cells of
                            // the grid.
                            for (int i = 0; i < mJsonCountList.length(); i++) {
                                ReportHolder mReportHolder4 = new ReportHolder();
                                mReportHolder4.setReportType(3);
                                mReportHolder4.setJsonData(mJsonCountList.getJSONObject(i));
                                mReportList.add(mReportHolder4);
                            }

                            ReportHolder mReportHolder5 = new ReportHolder();
                            mReportHolder5.setReportType(2);
                            mReportHolder5.setReportTypeClick(2);
                            mReportHolder5.setReportTitle("德育评价");
                            mReportHolder5.setReportIcon(R.mipmap.icon_report_title_education);
                            mReportList.add(mReportHolder5);

                            JSONArray mJsonRewardList = mJsonInfo.getJSONArray("reward_list");
                            for (int i = 0; i < mJsonRewardList.length(); i++) {
                                ReportHolder mReportHolder7 = new ReportHolder();
                                mReportHolder7.setReportType(4);
                                mReportHolder7.setJsonData(mJsonRewardList.getJSONObject(i));
                                mReportList.add(mReportHolder7);
                            }
                            // With no rewards, a single type 6 row is added, so the section under
                            // the moral evaluation header always has at least one row.
                            if (mJsonRewardList.length() == 0) {
                                ReportHolder mReportHolder8 = new ReportHolder();
                                mReportHolder8.setReportType(6);
                                mReportList.add(mReportHolder8);
                            }
                            // One notify after all rows are in place shows the rebuilt list.
                            mReportAdapter.notifyDataSetChanged();

                        } else {
                            Toast.makeText(ClassStudentDetailsActivity.this, mJsonData.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ClassStudentDetailsActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors and cancellations are only printed; the current rows stay on
                // screen.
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

    /**
     * Posts requestCode as study_way behind the inherited progress dialog, which an outside tap
     * cannot dismiss. On success it shows the server msg and reloads the report so the new mode
     * appears.
     */
    private void PostSchoolState(int requestCode) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("service", "Teacher_Class.SetClassStudentReport");
        mHashMap.put("student_number", mStudentId);
        mHashMap.put("study_way", String.valueOf(requestCode));

        NetUtils.post(ClassStudentDetailsActivity.this, BaseApplication.Teacher_App_Url, mHashMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject mJsonObject = null;
                try {
                    // data is parsed as a JSON object; a reply that is not valid JSON skips both
                    // the toast and the reload.
                    mJsonObject = new JSONObject(data.toString());
                    Toast.makeText(x.app(), mJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                    GetReport();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Closes the progress dialog shown at the start of this request.
                dialog.dismiss();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display too, since onResume follows onCreate, and again on return from any
        // screen opened from a row, so changes made there appear.
        GetReport();

    }


    private void dialogStudentRemove() {
        // The confirmation layout is inflated without a parent and handed to DialogUtil to build
        // the dialog; an outside tap cancels it.
        final Dialog mDialog = DialogUtil.getCenterDialog(ClassStudentDetailsActivity.this, LayoutInflater.from(ClassStudentDetailsActivity.this).inflate(R.layout.dialog_student_remove, null));
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();

        AppCompatTextView tv_student_remove_cancel = (AppCompatTextView) mDialog.findViewById(R.id.tv_student_remove_cancel);
        AppCompatTextView tv_student_remove_ok = (AppCompatTextView) mDialog.findViewById(R.id.tv_student_remove_ok);

        tv_student_remove_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        tv_student_remove_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation closes before the request starts, so it is not left over the
                // progress dialog.
                mDialog.dismiss();
                RemoveStudent();
            }
        });
    }

    /**
     * Posts the BanLogin service for this student. On a reply that parses, it shows msg, returns
     * RESULT_OK to the caller and closes the screen.
     */
    private void RemoveStudent() {
        dialog.show();

        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("service", "Teacher_Class.BanLogin");
        mHashMap.put("student_number", mStudentId);

        NetUtils.post(ClassStudentDetailsActivity.this, BaseApplication.Teacher_App_Url, mHashMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject mJsonObject = null;
                try {
                    mJsonObject = new JSONObject(data.toString());
                    Toast.makeText(x.app(), mJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    // RESULT_OK is set before finish so it reaches the activity that started this
                    // one for a result.
                    setResult(RESULT_OK);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                // On error the screen stays open with the message shown.
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass; no result is handled here.
        super.onActivityResult(requestCode, resultCode, data);


    }
}
