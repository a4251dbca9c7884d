/*
 * Loads one exam's per-subject results for one class and shows them in a two-column grid, with
 * buttons that open the grade and score ranking screens. onCreate runs ShowView first, which reads
 * ExamId and ClassesId from the launching intent and attaches an adapter built over
 * mExaminationList. GetTestDetails then posts a signed request with those ids. On success the exam
 * name becomes the title and mExaminationList is refilled in place before the adapter is notified.
 * The inherited progress dialog is shown before the request and closed in onFinished.
 */
package com.renrinex.parent.myclass;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.examination.adapter.ExaminationSubjectAdapter;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_test_record_details)
public class TestRecordDetailsActivity extends BaseActivity {
    private String TAG = TestRecordDetailsActivity.class.getName();
    @ViewInject(R.id.ryr_exam_subject)
    private RecyclerView ryr_exam_subject;       //绩效列表 控件
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;               //标题
    private ExaminationSubjectAdapter mExaminationSubjectAdapter;
    /**
     * Grid rows, one JSON object per score_list entry. The same instance is cleared and refilled
     * on each response rather than replaced.
     */
    private ArrayList<JSONObject> mExaminationList = new ArrayList<>(); //绩效列表
    private Bundle mBundle;
    /**
     * Both ids are set in ShowView, then sent with the exam request and passed on to the two
     * ranking screens.
     */
    private String mExamId = "";
    private String mClassesId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShowView must run first, because GetTestDetails reads the ids it sets and the response
        // handler notifies the adapter it creates.
        ShowView();
        GetTestDetails();
    }

    //显示 View
    private void ShowView() {
        // The launching intent must carry extras. A missing ExamId or ClassesId key falls back to
        // an empty string, which is then sent to the server as is.
        mBundle = this.getIntent().getExtras();
        mExamId = mBundle.getString("ExamId", "");
        mClassesId = mBundle.getString("ClassesId", "");
        //绩效列表
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 2);
        // Two columns per row, so for example five subjects fill three rows with one cell left
        // empty.
        ryr_exam_subject.setLayoutManager(mGridLayoutManager);
        ryr_exam_subject.addItemDecoration(
                new SpacesItemDecoration(1, 1, ContextCompat.getColor(this, R.color.line_divider)));
        // The adapter is given mExaminationList, which the response handler later clears and fills
        // before calling notifyDataSetChanged.
        mExaminationSubjectAdapter = new ExaminationSubjectAdapter(mExaminationList, this);
        ryr_exam_subject.setAdapter(mExaminationSubjectAdapter);
    }

    //返回事件
    @Event(value = R.id.iv_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    //年级排行榜
    @Event(value = R.id.fl_rank_grade, type = View.OnClickListener.class)
    private void onClickRankGrade(View view) {
        // This local bundle shadows the mBundle field. It carries the same two keys this activity
        // reads, so the ranking screen receives the same exam and class.
        Bundle mBundle = new Bundle();
        mBundle.putString("ExamId", mExamId);
        mBundle.putString("ClassesId", mClassesId);
        startActivity(new Intent(this, TestRankGradeActivity.class).putExtras(mBundle));
    }
    //分数排行榜
    @Event(value = R.id.fl_rank_score, type = View.OnClickListener.class)
    private void onClickRankScore(View view) {
        Bundle mBundle = new Bundle();
        mBundle.putString("ExamId", mExamId);
        mBundle.putString("ClassesId", mClassesId);
        startActivity(new Intent(this, TestRankScoreActivity.class).putExtras(mBundle));
    }

    //获取测试详情
    private void GetTestDetails() {
        // The inherited dialog cannot be dismissed by tapping outside it, so it stays up until
        // onFinished runs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        RequestParams params = ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service", "Teacher_Class.GetExamInfo");
        params.addQueryStringParameter("exam_id", mExamId);
        params.addQueryStringParameter("class_id", mClassesId);
        // The signature is computed from params after the service, exam and class entries are
        // added, so any new request parameter belongs above this line.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));
        // The xUtils post is asynchronous. onFinished runs after success, error or cancellation,
        // which is why the dialog is closed there and not in onSuccess.
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result) {
                try {
                    // Success needs ret 200 and then data.code 0. For example, ret 200 with code 1
                    // toasts data.msg, while any other ret toasts the top-level msg.
                    if (result.getInt("ret") == 200) {
                        JSONObject jsonData = result.getJSONObject("data");
                        if (jsonData.getInt("code") == 0) {
                            JSONObject jsonInfo = jsonData.getJSONObject("info");
                            tv_bar_title.setText(jsonInfo.getString("exam_name"));
                            //添加数据并更新控件
                            mExaminationList.clear();
                            // Each score_list element is added unchanged. An empty array leaves
                            // the grid empty, but the title is still set.
                            JSONArray scoreList = jsonInfo.getJSONArray("score_list");
                            for (int i = 0; i < scoreList.length(); i++) {
                                JSONObject scoreObj = scoreList.getJSONObject(i);
                                mExaminationList.add(scoreObj);
                            }
                            // Without this call the grid keeps showing the rows it had before the
                            // list was refilled.
                            mExaminationSubjectAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(TestRecordDetailsActivity.this, jsonData.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(TestRecordDetailsActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A missing or mistyped key is only logged, with no message to the user. The
                    // dialog still closes in onFinished.
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are only printed, and no toast is shown.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

}
