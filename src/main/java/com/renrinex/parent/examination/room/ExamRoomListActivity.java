/*
 * Shows how one exam is arranged: its title, a two-column grid of dates and subject times, and a
 * stack of exam room views that each open ExamRoomStudentListActivity. ShowView takes ExamId from
 * the launching intent and sets up the grid. GetExamRoomList then posts a single request, and its
 * reply fills both the grid list and lin_exam. The reminder link opens WebActivity with
 * mMessageUrl, and the search icon opens ExamRoomStudentSearchListActivity with ExamId. All views
 * are built in code from that one response, with no paging or refresh.
 */
package com.renrinex.parent.examination.room;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.examination.room.adapter.ExamSubjectAdapter;
import com.renrinex.parent.examination.room.holder.ExamSubjectHolder;
import com.renrinex.parent.view.divider.SpacesItemDecoration;
import com.renrinex.parent.web.WebActivity;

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
 * 考场安排详情界面
 **/
@ContentView(R.layout.activity_exam_room_list)
public class ExamRoomListActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;
    @ViewInject(R.id.ryr_exam_subject)
    private RecyclerView ryr_exam_subject;

    @ViewInject(R.id.img_bar_right)
    private AppCompatImageView img_bar_right;
    @ViewInject(R.id.lin_exam)
    private LinearLayout lin_exam;

    private ExamSubjectAdapter mExamSubjectAdapter;

    private String TAG = ExamRoomListActivity.class.getName();

    /**
     * Read from the ExamId extra in ShowView and sent as exam_id; it is also forwarded to the
     * search and student-list screens.
     */
    private String ExamId = "";
    /**
     * Flattened grid rows: for each date, a header holder of type 0 followed by that date's
     * subject holders of type 1.
     */
    private ArrayList<ExamSubjectHolder> mExamSubjectList = new ArrayList<>();
    /**
     * Reminder page address taken from remind_url; until a successful reply sets it, the reminder
     * button sends the initial value.
     */
    private String mMessageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        // ShowView reads ExamId and creates the adapter before this request, which needs both.
        GetExamRoomList();
    }

    @Event(R.id.img_bar_left)
    private void onClickBack(View view) {

        onBackPressed();
    }

    @Event(R.id.tv_exam_remind)
    private void onClickMessage(View view) {

        startActivity(new Intent(ExamRoomListActivity.this, WebActivity.class).putExtra(
                "Url", mMessageUrl));
    }

    @Event(R.id.img_bar_right)
    private void onClickSearch(View view) {

        startActivity(new Intent(ExamRoomListActivity.this, ExamRoomStudentSearchListActivity.class).putExtra("ExamId",ExamId));
    }

    private void ShowView() {
        ExamId = getIntent().getStringExtra("ExamId");
        img_bar_right.setImageResource(R.mipmap.icon_exam_room_search_white);

        // With two spans per row and the lookup below, a date with three subjects fills three
        // rows: its header, then two cells, then one.
        GridLayoutManager manager = new GridLayoutManager(ExamRoomListActivity.this, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The comparison uses 1, the type AnalysisData gives subject holders, so the
                // layout depends on the adapter reporting that type for them.
                int viewType = mExamSubjectAdapter.getItemViewType(position);
                // subject items share a row, date headers span the full width
                if (viewType == 1) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        ryr_exam_subject.setLayoutManager(manager);
        ryr_exam_subject.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(this, R.color.line_divider)));
        mExamSubjectAdapter = new ExamSubjectAdapter(mExamSubjectList, this);
        ryr_exam_subject.setAdapter(mExamSubjectAdapter);


    }


    /**
     * Issues one request for the exam's arrangement. The grid list and lin_exam are only appended
     * to, so each call adds to what earlier calls built.
     */
    public void GetExamRoomList() {
        RequestParams params = ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service", "Exam_ExamAllot.GetAllotInfo");
        params.addQueryStringParameter("exam_id", ExamId);
        // Added after every other parameter because the signature is computed from the params as
        // they stand at this point.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));

        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);

            }

            private void AnalysisData(JSONObject result) {
                try {
                    // ret must be 200 and data.code must be 0; otherwise the matching msg is
                    // toasted and nothing is built.
                    if (result.getInt("ret") != 200) {
                        Toast.makeText(ExamRoomListActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonData = result.getJSONObject("data");
                        if (jsonData.getInt("code") == 0) {
                            JSONObject jsonInfo = jsonData.getJSONObject("info");
                            tv_bar_title.setText(jsonInfo.getString("exam_title"));
                            JSONArray jsonArray = jsonInfo.getJSONArray("course_time_list");
                            // Each date becomes a header followed by its subjects, e.g. a date
                            // whose exam_time lists A and B yields header, A, B in that order.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                ExamSubjectHolder mDateHolder = new ExamSubjectHolder();
                                mDateHolder.setExamType(0);
                                mDateHolder.setExamDate(jsonArray.getJSONObject(i).getString("date"));
                                mExamSubjectList.add(mDateHolder);
                                for (int j = 0; j < jsonArray.getJSONObject(i).getJSONArray("exam_time").length(); j++) {
                                    JSONObject mJsonData = jsonArray.getJSONObject(i).getJSONArray("exam_time").getJSONObject(j);
                                    ExamSubjectHolder mHolder = new ExamSubjectHolder();
                                    mHolder.setExamType(1);
                                    mHolder.setExamSubject(mJsonData.getString("course_name"));
                                    // Start and end are joined with a hyphen, e.g. 08:00 and 10:00
                                    // give 08:00-10:00.
                                    mHolder.setExamTime(mJsonData.getString("exam_start") + "-" + mJsonData.getString("exam_end"));
                                    mExamSubjectList.add(mHolder);
                                }

                            }
                            // The grid is refreshed before the room section is parsed, so a
                            // missing remind_url or allot_list key still leaves the subjects shown
                            // while no rooms are added.
                            mExamSubjectAdapter.notifyDataSetChanged();

                            mMessageUrl = jsonInfo.getString("remind_url");
                            JSONArray jsonRoomArray = jsonInfo.getJSONArray("allot_list");
                            for (int i = 0; i < jsonRoomArray.length(); i++) {
                                // Final so that the click listener below can capture this room's
                                // object.
                                final JSONObject mJsonRoom = jsonRoomArray.getJSONObject(i);
                                View mView = LayoutInflater.from(ExamRoomListActivity.this).inflate(R.layout.item_exam_room,null,false);
                                AppCompatTextView tv_exam_room = (AppCompatTextView) mView.findViewById(R.id.tv_exam_room);
                                AppCompatTextView tv_exam_teacher = (AppCompatTextView) mView.findViewById(R.id.tv_exam_teacher);
                                AppCompatTextView tv_exam_num = (AppCompatTextView) mView.findViewById(R.id.tv_exam_num);


                                // Each field is read with getString, so a missing room_name,
                                // teacher_name or student_num throws and stops the remaining rooms
                                // from being added.
                                tv_exam_room.setText("考场："+mJsonRoom.getString("room_name"));
                                tv_exam_teacher.setText("监考："+mJsonRoom.getString("teacher_name"));
                                tv_exam_num.setText("人数："+mJsonRoom.getString("student_num"));

                                mView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            Bundle mBundle = new Bundle();
                                            // ExamRoomStudentListActivity reads the bundle keys
                                            // ExamId and RoomId; RoomId carries the room entry's
                                            // id.
                                            mBundle.putString("ExamId",ExamId);
                                            mBundle.putString("RoomId",mJsonRoom.getString("id"));
                                            startActivity(new Intent(ExamRoomListActivity.this,ExamRoomStudentListActivity.class).putExtras(mBundle));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });

                                // Room views are appended to lin_exam in allot_list order.
                                lin_exam.addView(mView);

                            }


                        } else {
                            Toast.makeText(ExamRoomListActivity.this, jsonData.getString("msg"), Toast.LENGTH_SHORT).show();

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
                // A transport error shows a fixed network message, while a server-reported failure
                // shows the server's msg.
                Toast.makeText(ExamRoomListActivity.this, "加载失败，请检查网络后重试", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            // Nothing to reset, since this screen has no loading indicator to close.
            @Override
            public void onFinished() {

            }
        });
    }


}
