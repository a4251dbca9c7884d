/*
 * Loads and shows answer statistics for one questionnaire, whose id comes from the QuestionNaireId
 * extra that goUI sets. onCreate sets up the list, then makes a single request to the teacher
 * endpoint. The callback puts the questionnaire subject in the title and turns each returned item
 * into a holder of type, name and answers array for the adapter. There is no refresh or paging, so
 * the data is fetched once per launch.
 */
package com.renrinex.parent.questionnaire;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.questionnaire.adapter.StudentQuestionNaireStatisticsAdapter;
import com.renrinex.parent.questionnaire.holder.StudentQuestionNaireStatisticsHolder;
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

/**
 * 问卷 统计分析
 */
@ContentView(R.layout.activity_student_questionnaire_statistics)
public class StudentQuestionNaireStatisticsActivity extends BaseActivity {

    private String TAG = StudentQuestionNaireStatisticsActivity.class.getName();

    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.tv_questionnaire_title)
    private AppCompatTextView tv_questionnaire_title;

    @ViewInject(R.id.ryr_student_questionnaire_statistics)
    private RecyclerView ryr_student_questionnaire_statistics;
    private StudentQuestionNaireStatisticsAdapter mAdapter;
    /**
     * Same instance given to the adapter; it is rebuilt in place on each successful response.
     */
    private ArrayList<StudentQuestionNaireStatisticsHolder> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        GetQuestionNaireStatistics();
    }

    /**
     * 页面初始化
     */
    private void ShowView() {

        tv_bar_title.setText("统计分析");

        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);

        ryr_student_questionnaire_statistics.setLayoutManager(new LinearLayoutManager(this));
        ryr_student_questionnaire_statistics.addItemDecoration(new SpacesItemDecoration(0, 0, ContextCompat.getColor(this, R.color.line_divider)));
        mAdapter = new StudentQuestionNaireStatisticsAdapter(mList, this);
        ryr_student_questionnaire_statistics.setAdapter(mAdapter);
        // Nested scrolling is turned off, so the list does not pass its scrolls to a
        // nested-scrolling parent.
        ryr_student_questionnaire_statistics.setNestedScrollingEnabled(false);

    }

    @Event(value = R.id.ll_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        this.onBackPressed();
    }

    /**
     * 获取统计信息
     */
    private void GetQuestionNaireStatistics() {

        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("service", "Information_TeacherQuestionnaire.StatisticsAnswer");
        // Null if the activity was started without the extra that goUI puts in.
        mHashMap.put("id", getIntent().getStringExtra("QuestionNaireId"));

        NetUtils.post(this, BaseApplication.Teacher_App_Url, mHashMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object response) {

                try {

                    JSONObject mJSONObject = new JSONObject(response.toString());
                    JSONObject info = mJSONObject.getJSONObject("info");
                    JSONObject questionnaire = info.getJSONObject("questionnaire");
                    tv_questionnaire_title.setText(questionnaire.getString("subject"));

                    JSONArray items = info.getJSONArray("items");

                    // Cleared only after the subject and items array have been read; if either is
                    // missing, the exception leaves the previous list in place.
                    mList.clear();

                    for (int i = 0; i < items.length(); i++) {

                        JSONObject mSonJSONObject = items.getJSONObject(i);

                        StudentQuestionNaireStatisticsHolder mStatisticsHolder = new StudentQuestionNaireStatisticsHolder();
                        // Each item needs type, name and answers. A missing key aborts the loop,
                        // keeps the holders already added and skips notifyDataSetChanged.
                        mStatisticsHolder.setStatisticsType(mSonJSONObject.getInt("type"));
                        mStatisticsHolder.setStatisticsName(mSonJSONObject.getString("name"));
                        mStatisticsHolder.setJsonData(mSonJSONObject.getJSONArray("answers"));

                        mList.add(mStatisticsHolder);

                    }

                    mAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String msg) {
                Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
            }

            // Nothing to close, since this request shows no progress or refresh indicator.
            @Override
            public void onFinish() {

            }
        });

    }

    /**
     * 外部跳转
     */
    public static void goUI(Context mContext, String mQuestionNaireId) {
        Intent mIntent = new Intent(mContext, StudentQuestionNaireStatisticsActivity.class);
        // The key must match the one read in GetQuestionNaireStatistics, or the request is sent
        // with a null id.
        mIntent.putExtra("QuestionNaireId", mQuestionNaireId);
        mContext.startActivity(mIntent);
    }

}
