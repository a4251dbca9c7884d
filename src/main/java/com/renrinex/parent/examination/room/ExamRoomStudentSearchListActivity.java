/*
 * Searches one exam's student allocation by student name and shows the matches in a
 * pull-to-refresh list. The exam id comes from the launching intent. Pressing Enter with non-blank
 * text starts the refresh header, and the header's listener posts the search. A successful JSON
 * reply is parsed into a list that the adapter shares by reference, and then the adapter is
 * notified. Load-more is disabled and the only call passes true, so each search replaces the
 * previous results.
 */
package com.renrinex.parent.examination.room;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_exam_room_student_search_list)
public class ExamRoomStudentSearchListActivity extends BaseActivity {

    private String TAG = ExamRoomStudentSearchListActivity.class.getName();

    @ViewInject(R.id.ryr_exam_room_student)
    private RecyclerView ryr_exam_room_student;
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.edit_student_search)
    private AppCompatEditText edit_student_search;

    /**
     * Handed to the adapter by reference in ShowView, and AnalysisData edits it in place;
     * reassigning this field would leave the adapter showing the old list.
     */
    private ArrayList<JSONObject> mExamRoomStudentList = new ArrayList<>();
    private ExamRoomStudentAdapter mExamRoomAdapter;
    /**
     * Sent as exam_id with every search; ShowView overwrites the empty default with the "ExamId"
     * extra, which is null if the intent lacks it.
     */
    private String mExamId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
    }

    @Event(value = R.id.cancle,type = View.OnClickListener.class)
    private void onClickCancel(View view) {
        // The cancel button only closes the screen, the same way the back key does.
        onBackPressed();
    }

    private void ShowView() {

        mExamId = getIntent().getStringExtra("ExamId");

        edit_student_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the key code is checked; returning false lets the edit text still handle
                // the key itself.
                if (i == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // Blank or whitespace-only input only shows a prompt and sends no request.
                    if (TextUtils.isEmpty(edit_student_search.getText().toString().trim())) {
                        Toast.makeText(ExamRoomStudentSearchListActivity.this, "请输入搜索学生姓名", Toast.LENGTH_SHORT).show();
                    } else {
                        // The search is not called directly: startRefresh shows the header and
                        // triggers onRefresh, which calls GetExamRoomList(true), so the spinner
                        // and the request start together.
                        refresh.startRefresh();
                    }
                }
                return false;
            }
        });

        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);

        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);

        ryr_exam_room_student.setLayoutManager(new LinearLayoutManager(this));
        ryr_exam_room_student.addItemDecoration(new SpacesItemDecoration(0, 0, ContextCompat.getColor(this, R.color.line_divider)));

        mExamRoomAdapter = new ExamRoomStudentAdapter(mExamRoomStudentList, this);
        ryr_exam_room_student.setAdapter(mExamRoomAdapter);

        // Only pull-to-refresh is active, and onLoadMore below does nothing.
        refresh.setEnableLoadmore(false);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                GetExamRoomList(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);

            }
        });
    }

    /**
     * Posts the trimmed name and mExamId to the teacher endpoint. The signature is built from the
     * parameters already added, so it is added after them. With isRefresh true the list is cleared
     * before the results are appended.
     */
    public void GetExamRoomList(final boolean isRefresh) {

        RequestParams params = ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service", "Exam_ExamAllot.SeleteStudentNum");
        params.addQueryStringParameter("student_name", edit_student_search.getText().toString().trim());
        params.addQueryStringParameter("exam_id", mExamId);
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));

        x.http().post(params, new CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.d(TAG, jsonObject.toString());

                AnalysisData(jsonObject);
            }

            // Two status levels must pass before rows are read: outer ret must be 200 and inner
            // data.code must be 0. For example, ret 200 with code 1 shows data.msg, while ret 500
            // shows the top-level msg. A missing key throws JSONException, which is only logged
            // and leaves the list unchanged.
            private void AnalysisData(JSONObject jsonObject) {
                try {
                    switch (jsonObject.getInt("ret")) {
                        case 200:
                            JSONObject info = jsonObject.getJSONObject("data");
                            switch (info.getInt("code")) {
                                case 0:
                                    JSONObject data = info.getJSONObject("info");
                                    JSONArray mExamRoomStudent =data.getJSONArray("student_list");
                                    // Clearing first makes a new search replace the old rows; with
                                    // isRefresh false the new rows would be appended after the
                                    // existing ones.
                                    if (isRefresh) {mExamRoomStudentList.clear();}

                                    for (int i = 0; i < mExamRoomStudent.length(); i++) {
                                        mExamRoomStudentList.add(mExamRoomStudent.getJSONObject(i));
                                    }

                                    // The empty-state view depends on the final list size; for
                                    // example, a name with no match in this exam leaves 0 rows and
                                    // shows it.
                                    if (mExamRoomStudentList.size() == 0) {lin_nodata.setVisibility(View.VISIBLE);}
                                    else {lin_nodata.setVisibility(View.GONE);}

                                    mExamRoomAdapter.notifyDataSetChanged();
                                    break;
                                default:
                                    Toast.makeText(ExamRoomStudentSearchListActivity.this, info.getString("msg"), Toast.LENGTH_SHORT).show();
                                    // The list is not cleared here, so an error reply keeps the
                                    // previous results on screen.
                                    mExamRoomAdapter.notifyDataSetChanged();
                                    break;
                            }
                            break;
                        default:
                            Toast.makeText(ExamRoomStudentSearchListActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                    }

                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException e) {
                e.printStackTrace();
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the refresh header is released in every
                // case.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });

    }

}
