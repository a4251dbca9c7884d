/*
 * Shows a weekly class timetable for either the parent side or the teacher side, chosen by an int
 * intent extra. onCreate first runs ShowView, which reads the extra and connects the RecyclerView
 * to an adapter that shares mScheduleList. It then runs GetSchedule, which posts a signed request;
 * the success callback refills that same list and notifies the adapter. The order matters:
 * ScheduleType must be read before GetSchedule builds the request, and the adapter must exist
 * before the callback notifies it. goUI is the entry point that packs the extra.
 */
package com.renrinex.parent.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.schedule.adapter.ScheduleAdapter;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_schedule)
public class ScheduleActivity extends BaseActivity {

    private String TAG = ScheduleActivity.class.getName();

    @ViewInject(R.id.ryr_schedule)
    private RecyclerView ryr_schedule;
    private ScheduleAdapter mScheduleAdapter;
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    /**
     * Shared by reference with mScheduleAdapter, so clearing and refilling it here changes the
     * rows shown once notifyDataSetChanged runs.
     */
    private ArrayList<JSONObject> mScheduleList = new ArrayList<>();

    /**
     * Read from the "ScheduleType" intent extra in ShowView; it stays -1 when the extra is absent.
     */
    private int ScheduleType = -1; // 0，家长端课程表，1，教师端课程表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShowView must run first: it sets ScheduleType, which GetSchedule switches on, and it
        // creates the adapter that the callback notifies.
        ShowView();
        GetSchedule();
    }

    /**
     * Builds the request for the chosen side, signs it and posts it. The dialog stays up and
     * cannot be dismissed by an outside touch until onFinished closes it.
     */
    private void GetSchedule() {
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        RequestParams requestParams = null;
        switch (ScheduleType) {
            case 0:
                requestParams = ServiceUrl.GetRequestParams(this, BaseApplication.Parent_App_Url);
                // Parent side: the course service is scoped to the student id stored in shared
                // preferences, or an empty string if none was saved.
                requestParams.addQueryStringParameter("service", "Parents_Course.GetArrangeCourse");
                requestParams.addQueryStringParameter("student_number", BaseSharedPreferences.getSharedPreferences(this).getString("_Student_Id", ""));
                break;
            case 1:
                // Teacher side sends no student id; the service name alone selects the data.
                requestParams = ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
                requestParams.addQueryStringParameter("service", "Teacher_Index.GetAllCourse");
                break;
        }
        // Added after every other parameter, since SortRequestParams is given the params as built
        // up to this point.
        requestParams.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(requestParams));
        org.xutils.x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            // Status is checked at two levels: the outer ret must be 200 and the inner data.code
            // must be 0. A failure at either level shows that level's msg as a toast and leaves
            // the current list untouched. A JSONException, such as a missing key, is only logged,
            // so the list also stays as it was.
            private void AnalysisData(JSONObject result) {
                try {
                    int ret = result.getInt("ret");
                    switch (ret) {
                        case 200: // 成功
                            JSONObject data = result.getJSONObject("data");
                            int code = data.getInt("code");
                            switch (code) {
                                case 0: // 成功
                                    JSONObject info = data.getJSONObject("info");
                                    JSONArray course_list = info.getJSONArray("course_list");
                                    // Cleared before refilling so a repeated load replaces rows
                                    // rather than appending; each course_list entry becomes one
                                    // row.
                                    mScheduleList.clear();
                                    for (int i = 0; i < course_list.length(); i++) {
                                        JSONObject object = course_list.getJSONObject(i);
                                        mScheduleList.add(object);
                                    }
                                    // Needed because the adapter holds this same list; without it
                                    // the RecyclerView keeps showing stale rows.
                                    mScheduleAdapter.notifyDataSetChanged();
                                    break;
                                default: // 非成功
                                    Toast.makeText(ScheduleActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                                    break;
                            }
                            break;
                        default: // 非成功
                            Toast.makeText(ScheduleActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network-level failure: shows a fixed toast and leaves the list unchanged.
                ex.printStackTrace();
                Toast.makeText(ScheduleActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the dialog opened at the start of
                // GetSchedule is closed in each case.
                dialog.dismiss();
            }
        });
    }


    private void ShowView() {
        ScheduleType = getIntent().getIntExtra("ScheduleType", -1);
        tv_bar_title.setText("课程表");
        ryr_schedule.setLayoutManager(new LinearLayoutManager(this));
        ryr_schedule.addItemDecoration(new SpacesItemDecoration(0,1, ContextCompat.getColor(this, R.color.front_blue)));
        // The adapter receives the activity's own list instance, which is why later changes to
        // mScheduleList show up in it.
        mScheduleAdapter = new ScheduleAdapter(mScheduleList, this);
        ryr_schedule.setAdapter(mScheduleAdapter);
    }


    /**
     * Bar back button bound through xUtils event injection; it behaves like the system back key.
     */
    @Event(value = {R.id.img_bar_back}, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * Starts the screen for one side: 0 for the parent timetable, 1 for the teacher timetable.
     */
    public static void goUI(Context context, int ScheduleType) {
        Intent intent = new Intent(context, ScheduleActivity.class);
        intent.putExtra("ScheduleType", ScheduleType);
        context.startActivity(intent);
    }
}
