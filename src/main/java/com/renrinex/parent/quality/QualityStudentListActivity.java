/*
 * Shows the students tied to one quality-evaluation activity and sends each tap to the matching
 * detail or rating screen. goUI puts the activity Id, a ShowType and a ShowStatus into the Intent.
 * onCreate builds the views in showUI and then starts a pull refresh, whose listener calls
 * GetList. GetList picks the teacher or student endpoint from the stored "_User_Type", refills the
 * shared mList and notifies the adapter, which reads that same list. The click handler then
 * branches on ShowType, ShowStatus, user type and each row's "status" to choose which screen
 * opens.
 */
package com.renrinex.parent.quality;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.renrinex.parent.net.NetUtils;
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

@ContentView(R.layout.activity_quality_student_list)
public class QualityStudentListActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    /**
     * These preferences hold the logged-in "_User_Type" and "_Student_Id"; every branch and
     * request in this class reads them again rather than caching them.
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);

    @ViewInject(R.id.tv_bar_right)
    private AppCompatTextView tv_bar_right;

    @ViewInject(R.id.ryr_quality_student)
    private RecyclerView ryr_quality_student;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    @ViewInject(R.id.lin_no_data)
    private LinearLayout lin_no_data;

    /**
     * mList is the single backing list: the adapter is given this same instance, so GetList must
     * clear and refill it in place and then call notifyDataSetChanged, not assign a new list.
     */
    private QualityStudentListAdapter mAdapter;
    private ArrayList<JSONObject> mList = new ArrayList<JSONObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first because it sets the injected content view; showUI touches
        // the injected fields, so it has to come after.
        super.onCreate(savedInstanceState);

        showUI();

        // startRefresh fires the refresh listener set in showUI, so the first load goes through
        // GetList exactly like a manual pull.
        refresh.startRefresh();
    }

    @Event(value = R.id.iv_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        super.onBackPressed();
    }

    @Event(value = R.id.tv_bar_right, type = View.OnClickListener.class)
    private void onClickRight(View view) {
        // Opens the detail screen for the current user's own record, passing the stored student id
        // and the label "我" ("me") as the name used in that screen's title.
        QualityStudentShowActivity.goUI(this, getIntent().getStringExtra("Id"), mSharedPreferences.getString("_Student_Id", ""), "我");
    }

    private void showUI() {
        // Only a student account gets the right-bar text "评价我的" ("evaluations of me"); for
        // teachers and any other type the text is left as the layout sets it.
        if (!mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            if (mSharedPreferences.getString("_User_Type", "").equals("student")) {
                //学生评价我的
                tv_bar_right.setText("评价我的");
            }
        }

        // The pull header shows the arrow image and its text in a fixed opaque color.
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);

        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);

        ryr_quality_student.setLayoutManager(new LinearLayoutManager(this));
        ryr_quality_student.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(this, R.color.line_divider)));

        mAdapter = new QualityStudentListAdapter(mList, this);
        ryr_quality_student.setAdapter(mAdapter);

        // Load-more is switched off, so in practice only onRefresh fires; onLoadMore would also
        // reload the whole list, since GetList has no paging.
        refresh.setEnableLoadmore(false);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                GetList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                GetList();
            }
        });

        mAdapter.setOnItemClickListener(new QualityStudentListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The tap position indexes mList directly, which holds because the adapter reads
                // the same list.
                JSONObject jsonObject = mList.get(position);
                // ShowType 0 is student peer evaluation and 1 is teacher review; ShowStatus is 0
                // not started, 1 in progress, 2 finished. A missing extra gives -1, which matches
                // no case, so the tap does nothing.
                switch (getIntent().getIntExtra("ShowType", -1)) {
                    case 0:
                        //学生互评
                        switch (getIntent().getIntExtra("ShowStatus", -1)) {
                            case 0:
                                //未开始
                                Toast.makeText(QualityStudentListActivity.this, "学生互评还未开始", Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                //互评中

                                if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
                                    //老师查看学生
                                    try {
                                        QualityStudentShowActivity.goUI(
                                                QualityStudentListActivity.this,
                                                getIntent().getStringExtra("Id"),
                                                mList.get(position).getString("to_student_id"),
                                                mList.get(position).getString("to_name")
                                        );
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else if (mSharedPreferences.getString("_User_Type", "").equals("student")) {
                                    //学生互评
                                    try {
                                        // A student can rate a classmate only when the row's
                                        // status is 0; status 1 just shows "已评价" ("already
                                        // rated"), and any other value does nothing.
                                        switch (jsonObject.getInt("status")) {
                                            case 0:
                                                //未评价
                                                QualityStudentUpdateActivity.goUI(
                                                        QualityStudentListActivity.this,
                                                        mList.get(position).getString("id"),
                                                        mList.get(position).getString("to_name")
                                                );
                                                break;
                                            case 1:
                                                //已评价
                                                Toast.makeText(QualityStudentListActivity.this, "已评价", Toast.LENGTH_SHORT).show();
                                                break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                break;
                            case 2:
                                //结束

                                try {
                                    // After peer evaluation ends, every user type gets the
                                    // read-only view of the row's student.
                                    QualityStudentShowActivity.goUI(
                                            QualityStudentListActivity.this,
                                            getIntent().getStringExtra("Id"),
                                            mList.get(position).getString("to_student_id"),
                                            mList.get(position).getString("to_name")
                                    );
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                        break;
                    case 1:
                        switch (getIntent().getIntExtra("ShowStatus", -1)) {
                            case 0:
                                //未开始
                                Toast.makeText(QualityStudentListActivity.this, "老师评审还未开始", Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                //评审中
                                try {
                                    // During teacher review, status 0 opens the rating form keyed
                                    // by the row's own "id", while status 1 opens the read-only
                                    // view keyed by the activity Id and to_student_id. Example: a
                                    // row {"status":1,"to_student_id":"S1"} opens the view for S1.
                                    switch (jsonObject.getInt("status")) {
                                        case 0:
                                            //未评价
                                            QualityStudentUpdateActivity.goUI(
                                                    QualityStudentListActivity.this,
                                                    mList.get(position).getString("id"),
                                                    mList.get(position).getString("to_name")
                                            );
                                            break;
                                        case 1:
                                            //已评价
                                            QualityStudentShowActivity.goUI(
                                                    QualityStudentListActivity.this,
                                                    getIntent().getStringExtra("Id"),
                                                    mList.get(position).getString("to_student_id"),
                                                    mList.get(position).getString("to_name")
                                            );
                                            break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                break;
                            case 2:
                                //结束
                                try {
                                    QualityStudentShowActivity.goUI(
                                            QualityStudentListActivity.this,
                                            getIntent().getStringExtra("Id"),
                                            mList.get(position).getString("to_student_id"),
                                            mList.get(position).getString("to_name")
                                    );
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                        break;
                }
            }
        });
    }

    private void GetList() {
        HashMap<String, String> map = new HashMap<>();
        String Url = "";

        // The user type picks both the service name and the base URL; only the student request
        // adds student_number. For any other type Url stays empty and no service key is set.
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            //老师
            map.put("service", "Teacher_Evaluate.RosterIndexList");

            Url = BaseApplication.Teacher_App_Url;
        } else if (mSharedPreferences.getString("_User_Type", "").equals("student")) {
            //学生
            map.put("service", "Information_StudentEvaluate.IndexList");
            map.put("student_number", mSharedPreferences.getString("_Student_Id", ""));

            Url = BaseApplication.Parent_App_Url;
        }

        // activity_id is added after the branch, so every request carries it whatever the user
        // type.
        map.put("activity_id", getIntent().getStringExtra("Id"));

        NetUtils.post(this, Url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // The response must wrap everything in an "info" object holding "title" and an
                    // "items" array; the title is set before the array is read, so it updates even
                    // if the items fail to parse.
                    JSONObject jsonObject = new JSONObject(result.toString()).getJSONObject("info");
                    tv_bar_title.setText(jsonObject.getString("title"));

                    JSONArray jsonArray = jsonObject.getJSONArray("items");
                    // Clearing before the loop makes each refresh replace the rows rather than
                    // append to them.
                    mList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mList.add(jsonArray.getJSONObject(i));
                    }

                    // The empty-state view is shown exactly when the response held zero items and
                    // hidden otherwise, so a later non-empty refresh hides it again.
                    if (mList.size() == 0) {
                        lin_no_data.setVisibility(View.VISIBLE);
                    } else {
                        lin_no_data.setVisibility(View.GONE);
                    }

                    mAdapter.notifyDataSetChanged();


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                // Errors are shown through the application context from x.app(), not this
                // activity.
                Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // onFinish stops both the refresh header and the loading footer, whichever one
                // started the request.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 0 and RESULT_OK reloads the list so changed statuses appear.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            refresh.startRefresh();
        }
    }

    /**
     * ShowType and ShowStatus must be the values the click handler switches on; the list itself is
     * fetched only by Id.
     */
    public static void goUI(Context mContext, String Id, int ShowType, int ShowStatus) {
        Intent Intent = new Intent(mContext, QualityStudentListActivity.class);
        Intent.putExtra("Id", Id);
        Intent.putExtra("ShowType", ShowType);
        Intent.putExtra("ShowStatus", ShowStatus);
        mContext.startActivity(Intent);
    }
}
