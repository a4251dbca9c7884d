/*
 * Lists the students of one exam room, identified by the ExamId and RoomId extras that
 * ExamRoomListActivity sends. onCreate sets up the refresh layout, list and listener in ShowView
 * and then starts a refresh, whose listener calls GetExamRoomList(true). The reply's student_list
 * replaces mExamRoomStudentList, after which the empty view is toggled and the adapter notified.
 * Pull-to-refresh is the only way data is loaded.
 */
package com.renrinex.parent.examination.room;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.examination.room.adapter.ExamRoomStudentAdapter;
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

/**
 * 单个考场学员列表详情
 **/
@ContentView(R.layout.activity_exam_room_student_list)
public class ExamRoomStudentListActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.ryr_exam_room_student)
    private RecyclerView ryr_exam_room_student;
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;

    private ExamRoomStudentAdapter mExamRoomAdapter;

    private String TAG = ExamRoomStudentListActivity.class.getName();
    /**
     * Rows for the adapter, each a raw student object from student_list.
     */
    private ArrayList<JSONObject> mExamRoomStudentList = new ArrayList<>();

    /**
     * Both are set from the extras bundle in ShowView; mRoomId goes out as allot_id and mExamId as
     * exam_id.
     */
    private String mRoomId = "",mExamId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        // startRefresh fires the onRefresh installed in ShowView, which issues the first request.
        refresh.startRefresh();
    }

    @Event(R.id.img_bar_left)
    private void onClickBack(View view) {

        onBackPressed();
    }

    @Event(R.id.img_bar_right)
    private void onClickSearch(View view) {

        // Starts the search screen with the exam id.
        Intent intent = new Intent(ExamRoomStudentListActivity.this, ExamRoomStudentSearchListActivity.class);
        intent.putExtra("ExamId", mExamId);
        startActivity(intent);

    }

    private void ShowView() {
        // The bundle is the one ExamRoomListActivity attaches with putExtras, holding ExamId and
        // RoomId.
        Bundle mBundle = getIntent().getExtras();
        mRoomId = mBundle.getString("RoomId");
        mExamId = mBundle.getString("ExamId");
        tv_bar_title.setText("考场列表");

        SinaRefreshView headerView = new SinaRefreshView(ExamRoomStudentListActivity.this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);
        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);


        ryr_exam_room_student.setLayoutManager(new LinearLayoutManager(this));
        ryr_exam_room_student.addItemDecoration(new SpacesItemDecoration(0, 0, ContextCompat.getColor(this, R.color.line_divider)));
        mExamRoomAdapter = new ExamRoomStudentAdapter(mExamRoomStudentList, this);
        ryr_exam_room_student.setAdapter(mExamRoomAdapter);
        // One request returns the whole list, so onLoadMore below does nothing.
        refresh.setEnableLoadmore(false);

        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Passing true means each successful reply replaces the list instead of appending
                // to it.
                GetExamRoomList(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);

            }
        });

    }



    /**
     * Requests the students for mExamId and mRoomId in a single call with no paging parameters.
     */
    public void GetExamRoomList(final boolean isRefresh) {
        RequestParams params = ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service", "Exam_ExamAllot.GetStudentNum");
        params.addQueryStringParameter("exam_id", mExamId);
        params.addQueryStringParameter("allot_id", mRoomId);
        // Signs the parameters added above, so this must stay the final parameter.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));

        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);

            }

            private void AnalysisData(JSONObject result) {
                try {
                    // Success needs ret 200 and then data.code 0; a failure at either level toasts
                    // the msg from that level.
                    if (result.getInt("ret") != 200) {
                        Toast.makeText(ExamRoomStudentListActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonData = result.getJSONObject("data");
                        if (jsonData.getInt("code") == 0) {
                            JSONObject jsonInfo = jsonData.getJSONObject("info");
                            JSONArray jsonArray = jsonInfo.getJSONArray("student_list");



                            // Old rows are dropped only after a good reply, so a failed refresh
                            // keeps the previous list visible.
                            if (isRefresh) {
                                mExamRoomStudentList.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                mExamRoomStudentList.add(jsonArray.getJSONObject(i));
                            }
                            // The empty view appears when the list ends up empty, e.g. after a
                            // refresh that returned an empty student_list.
                            if (mExamRoomStudentList.size() == 0) {
                                lin_nodata.setVisibility(View.VISIBLE);
                            } else {
                                lin_nodata.setVisibility(View.GONE);
                            }
                            mExamRoomAdapter.notifyDataSetChanged();

                        } else {
                            Toast.makeText(ExamRoomStudentListActivity.this, jsonData.getString("msg"), Toast.LENGTH_SHORT).show();
                            // The adapter is notified here even though this branch leaves the list
                            // unchanged.
                            mExamRoomAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A transport error is only printed; the list and empty view keep their previous
                // state.
                ex.printStackTrace();

            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                // Both finish calls run after any outcome, so the pull-down header is released
                // whether the request succeeded or not.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }


}
