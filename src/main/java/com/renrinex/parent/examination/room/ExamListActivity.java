/*
 * Shows a paged list of exams fetched from the teacher app service; tapping a row opens
 * ExamRoomListActivity with that row's id as ExamId. onCreate builds the views and then starts a
 * refresh, whose listener calls GetExamRoomList(true) for page 1, while load-more calls it with
 * false for the next page. The request callback parses the reply into mExamList, sets page and the
 * load-more switch, toggles the empty view and notifies the adapter. page is the state that the
 * refresh listener and the callback share.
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
import com.renrinex.parent.examination.room.adapter.ExamRoomAdapter;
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
 * 考场列表详情
 **/
@ContentView(R.layout.activity_exam_list)
public class ExamListActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.ryr_exam)
    private RecyclerView ryr_exam;
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;

    private ExamRoomAdapter mExamRoomAdapter;

    private String TAG = ExamListActivity.class.getName();
    /**
     * Rows the adapter was built with and that the click listener indexes; each is a raw item
     * object from the server's items array, at the same position as on screen.
     */
    private ArrayList<JSONObject> mExamList = new ArrayList<>();


    /**
     * page holds the page last requested or received; pageSize stays at 10 and goes out as
     * page_size on every request.
     */
    private int page = 1, pageSize = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        // ShowView must run first, since it installs the header view, adapter and listener whose
        // onRefresh issues the first request.
        refresh.startRefresh();
    }

    @Event(R.id.img_bar_left)
    private void onClickBack(View view) {

        onBackPressed();
    }


    private void ShowView() {
        tv_bar_title.setText("考场列表");

        SinaRefreshView headerView = new SinaRefreshView(ExamListActivity.this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);
        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);

        ryr_exam.setLayoutManager(new LinearLayoutManager(this));
        ryr_exam.addItemDecoration(new SpacesItemDecoration(0, 10, ContextCompat.getColor(this, R.color.line_divider)));
        mExamRoomAdapter = new ExamRoomAdapter(mExamList, this);
        ryr_exam.setAdapter(mExamRoomAdapter);

        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to 1 makes a refresh fetch the first page, however far load-more had
                // reached.
                page = 1;
                GetExamRoomList(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Incremented before the request; the response then sets page to the value the
                // server returns, and a network error or non-200 ret steps it back.
                page++;
                GetExamRoomList(false);
            }
        });
        mExamRoomAdapter.setOnItemClickListener(new ExamRoomAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {

                // The position indexes mExamList directly; an item with no id throws
                // JSONException, which is only printed, so no screen opens.
                JSONObject mJsonData = mExamList.get(position);
                try {
                    startActivity(new Intent(ExamListActivity.this, ExamRoomListActivity.class).putExtra(
                            "ExamId",mJsonData.getString("id")));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }








    /**
     * Posts one page request and merges the reply: a refresh replaces the rows and a load-more
     * appends them.
     */
    public void GetExamRoomList(final boolean isRefresh) {
        RequestParams params = ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service", "Exam_ExamAllot.GetExamIndex");
        params.addQueryStringParameter("page", String.valueOf(page));
        params.addQueryStringParameter("page_size", String.valueOf(pageSize));
        // The signature is computed from the parameters added so far, so it must come last; a
        // parameter added after this line would not be part of its input.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));

        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);

            }

            private void AnalysisData(JSONObject result) {
                try {
                    // Success needs ret 200 and then data.code 0; a failure at either level shows
                    // that level's msg as a toast.
                    if (result.getInt("ret") != 200) {
                        if (!isRefresh) {
                            page--;
                        }
                        Toast.makeText(ExamListActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonData = result.getJSONObject("data");
                        if (jsonData.getInt("code") == 0) {
                            JSONObject jsonInfo = jsonData.getJSONObject("info");
                            JSONArray jsonArray = jsonInfo.getJSONArray("items");

                            // Load-more stays enabled only while the returned page is below
                            // page_count, e.g. page 2 of 3 enables it and page 3 of 3 disables it.
                            page = jsonInfo.getInt("page");
                            if (page < jsonInfo.getInt("page_count")) {
                                refresh.setEnableLoadmore(true);
                            } else {
                                refresh.setEnableLoadmore(false);
                            }
                            // Clearing only here, after a good reply, keeps the old rows on screen
                            // when a refresh fails.
                            if (isRefresh) {
                                mExamList.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                mExamList.add(jsonArray.getJSONObject(i));
                            }
                            // The empty view follows the merged list, so an empty load-more page
                            // leaves it hidden while earlier rows remain.
                            if (mExamList.size() == 0) {
                                lin_nodata.setVisibility(View.VISIBLE);
                            } else {
                                lin_nodata.setVisibility(View.GONE);
                            }
                            mExamRoomAdapter.notifyDataSetChanged();

                        } else {
                            Toast.makeText(ExamListActivity.this, jsonData.getString("msg"), Toast.LENGTH_SHORT).show();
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
                ex.printStackTrace();
                // isOnCallback is true when the error came from this callback's own handling
                // rather than from the request, so only a failed load-more request rolls page
                // back.
                if (!isRefresh && !isOnCallback) {
                    page--;
                }

            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel; calling both finish methods closes
                // whichever indicator, refresh or load-more, was active.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }


}
