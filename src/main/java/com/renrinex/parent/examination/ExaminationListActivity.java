/*
 * Shows a paged list of exams for one student, with pull-to-refresh and load-more, and sends item
 * taps to the score report or a second exam screen. onCreate builds the views and the refresh
 * listener in ShowView, then starts a refresh. A refresh resets page to 1 and calls GetExamList,
 * while load-more increments page first. GetExamList posts a signed request whose endpoint and
 * student number depend on the stored user type. Its callback replaces page with the server's
 * value, switches load-more on or off, merges items into mExaminationList and redraws the list.
 */
package com.renrinex.parent.examination;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.examination.adapter.ExaminationAdapter;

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

@ContentView(R.layout.activity_examination_list)
public class ExaminationListActivity extends BaseActivity {
    private String TAG = ExaminationListActivity.class.getName();
    @ViewInject(R.id.ryr_exam)
    private RecyclerView ryr_exam;
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    /**
     * Rows as raw JSON objects in server order. This list is handed to the adapter and item clicks
     * index into it by position, so every change to it is followed by notifyDataSetChanged.
     */
    private ArrayList<JSONObject> mExaminationList = new ArrayList<>();
    private ExaminationAdapter mExaminationAdapter;

    /**
     * One-based page to request. The refresh listener sets it to 1 and load-more increments it. A
     * successful response overwrites it with the server's page, and a failed load-more steps it
     * back.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Student number from the launching intent. It is sent as student_number only on the teacher
     * path, and is passed on to the trend, score and second exam screens.
     */
    private String mStudentNum = "";


    @ViewInject(R.id.tv_bar_title)

    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.tv_bar_right)

    private AppCompatTextView tv_bar_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        // This drives the listener set in ShowView, so the first page loads through the same path
        // as a pull-down; ShowView must therefore run before this call.
        refresh.startRefresh();
    }

    @Event(value = {R.id.img_bar_back}, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = {R.id.tv_bar_right}, type = View.OnClickListener.class)
    private void onClickRight(View view) {
        // Opens the trend screen for the same student number this list was opened with.
        ExaminationTrendUI.Companion.goUI(this, mStudentNum);
    }

    private void ShowView() {
        // With no extras this yields an empty string; with extras that lack the key,
        // Bundle.getString returns null.
        mStudentNum = getIntent().getExtras() != null ? getIntent().getExtras().getString("StudentNum") : "";

        tv_bar_title.setText("考试");
        tv_bar_right.setText("成绩趋势");


        SinaRefreshView sinaRefreshView = new SinaRefreshView(this);
        sinaRefreshView.setArrowResource(R.mipmap.arrow);
        sinaRefreshView.setTextColor(0xff745D5C);
        refresh.setHeaderView(sinaRefreshView);

        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);

        ryr_exam.setLayoutManager(new LinearLayoutManager(this));
        mExaminationAdapter = new ExaminationAdapter(mExaminationList, this);
        ryr_exam.setAdapter(mExaminationAdapter);

        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting before the call makes a pull-down always reload from the first page;
                // the true flag makes the callback clear old rows.
                page = 1;
                GetExamList(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Incremented before the request so the next page is asked for; onError decrements
                // it if the request fails.
                page++;
                GetExamList(false);

            }
        });

        mExaminationAdapter.setOnItemClickListener(new ExaminationAdapter.OnItemClickListener() {
            @Override
            public void onClick(int type, int position) {
                // Type 0 opens the score report and type 1 opens ExaminationGossipActivity, both
                // with the student number and the tapped row's id; any other type does nothing.
                switch (type) {
                    case 0:
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("StudentNum", mStudentNum);
                            // If the row has no id, getString throws, the exception is caught and
                            // no screen opens.
                            bundle.putString("ExamId", mExaminationList.get(position).getString("id"));
                            startActivity(new Intent(ExaminationListActivity.this, ExaminationScoreActivity.class).putExtras(bundle));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("StudentNum", mStudentNum);
                            bundle.putString("ExamId", mExaminationList.get(position).getString("id"));
                            startActivity(new Intent(ExaminationListActivity.this, ExaminationGossipActivity.class).putExtras(bundle));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }


    /**
     * isRefresh is read in the callback to decide whether existing rows are cleared and whether a
     * failure rolls back the page counter.
     */
    public void GetExamList(final boolean isRefresh) {
        SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);
        RequestParams mRequestParams;
        // A stored type of teacher selects the teacher endpoint and the intent's student number;
        // any other value, including none, selects the parent endpoint and the student id saved in
        // preferences.
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            mRequestParams = ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
            mRequestParams.addQueryStringParameter("service", "Exam_IndexTeacher.GetExamIndex");
            mRequestParams.addQueryStringParameter("student_number", mStudentNum);
        } else {
            mRequestParams = ServiceUrl.GetRequestParams(this, BaseApplication.Parent_App_Url);
            mRequestParams.addQueryStringParameter("service", "Exam_Index.GetExamIndex");
            mRequestParams.addQueryStringParameter("student_number", mSharedPreferences.getString("_Student_Id", ""));
        }
        mRequestParams.addQueryStringParameter("page", String.valueOf(page));
        mRequestParams.addQueryStringParameter("page_size", String.valueOf(pageSize));
        // The signature is derived from the parameters already added, so any new parameter belongs
        // above this line.
        mRequestParams.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(mRequestParams));
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // A failed load-more returns the counter to the last page shown.
                if (!isRefresh) {
                    page--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                // Both finish calls run whichever action started the request, so the indicator
                // stops after success, error or cancel.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }

            private void AnalysisData(JSONObject result) {
                try {
                    // Two status levels: ret 200 means the call went through, then data.code 0
                    // means the query succeeded; otherwise the matching msg is shown and the list
                    // stays as it was.
                    if (result.getInt("ret") == 200) {
                        JSONObject data = result.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                            JSONObject info = data.getJSONObject("info");
                            JSONArray items = info.getJSONArray("items");
                            //当前页数
                            page = info.getInt("page");
                            //总页数
                            int page_count = info.getInt("page_count");
                            // Example: page 2 with page_count 3 keeps load-more on; page 3 of 3
                            // turns it off, so scrolling past the last page sends no request.
                            if (page < page_count) {
                                refresh.setEnableLoadmore(true);
                            } else {
                                refresh.setEnableLoadmore(false);
                            }
                            // Rows are cleared only on a refresh, and only once the response
                            // arrives, so old rows stay visible until then; load-more appends
                            // instead.
                            if (isRefresh) {
                                mExaminationList.clear();
                            }
                            for (int i = 0; i < items.length(); i++) {
                                mExaminationList.add(items.getJSONObject(i));
                            }
                            // The empty-state view depends on the merged list, e.g. a refresh that
                            // returns zero items shows it.
                            if (mExaminationList.size() == 0) {
                                lin_nodata.setVisibility(View.VISIBLE);
                            } else {
                                lin_nodata.setVisibility(View.GONE);
                            }
                            mExaminationAdapter.notifyDataSetChanged();

                        } else {
                            Toast.makeText(ExaminationListActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ExaminationListActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Static launcher; the extra key matches the one ShowView reads.
     */
    public static void goUI(Context context, String studentNum) {
        Intent intent = new Intent(context, ExaminationListActivity.class);
        intent.putExtra("StudentNum", studentNum);
        context.startActivity(intent);
    }

}
