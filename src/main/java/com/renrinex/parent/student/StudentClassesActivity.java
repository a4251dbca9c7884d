/*
 * Screen that loads the class list from the teacher service, lets the user pick a class and then
 * opens a student list for it. onCreate builds the views and starts a pull-to-refresh, whose
 * callback posts the request; the response refills mList, which the adapter is given, and toggles
 * an empty-state view. The Intent extra decides which student screen a tap opens, and the
 * ClassesPermission extra is sent as the request's data_type. onActivityResult handles request
 * code 0 and, on an OK result, hands the returned data to this screen's caller and closes.
 */
package com.renrinex.parent.student;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.check.adapter.ClassesAdapter;
import com.renrinex.parent.list.StudentSortListClickUI;
import com.renrinex.parent.list.StudentSortListUI;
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

@ContentView(R.layout.activity_student_classes)
public class StudentClassesActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.ryr_student_classes)
    private RecyclerView ryr_student_classes;

    @ViewInject(R.id.lin_no_data)
    private LinearLayout lin_no_data;

    private ClassesAdapter mClassesAdapter;
    /**
     * Filled in place by getClassesList and never reassigned; the same list object is handed to
     * ClassesAdapter.
     */
    private ArrayList<JSONObject> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showUI registers the refresh listener, so it has to run before startRefresh, which is
        // what leads to the first getClassesList call.
        showUI();

        refresh.startRefresh();
    }

    private void showUI() {

        tv_bar_title.setText("选择班级");


        SinaRefreshView sinaRefreshView = new SinaRefreshView(this);
        sinaRefreshView.setArrowResource(R.mipmap.arrow);
        // A fully opaque ARGB color for the header text.
        sinaRefreshView.setTextColor(0xff745D5C);
        refresh.setHeaderView(sinaRefreshView);

        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);

        ryr_student_classes.setLayoutManager(new LinearLayoutManager(this));
        ryr_student_classes.addItemDecoration(new SpacesItemDecoration(
                0, 1, ContextCompat.getColor(this, R.color.line_divider)));
        mClassesAdapter = new ClassesAdapter(mList, this);
        ryr_student_classes.setAdapter(mClassesAdapter);

        // Only pull-down refresh is enabled; onLoadMore also just reloads the full list, since the
        // request carries no page parameter.
        refresh.setEnableLoadmore(false);

        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                getClassesList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                getClassesList();
            }
        });

        mClassesAdapter.setOnItemClickListener(new ClassesAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The adapter position indexes mList directly, as both hold the same rows.
                JSONObject object = mList.get(position);
                try {
                    // "Result" opens the sort list with its boolean argument set to true;
                    // "Quality" and "Archives" open the click variant and pass the mode string on;
                    // any other value makes a tap do nothing.
                    if (getIntent().getStringExtra("Intent").equals("Result")) {
                        StudentSortListUI.Companion.goUI(
                                StudentClassesActivity.this,
                                object.getString("id"),
                                object.getString("name"),
                                true,
                                0);
                    } else if(getIntent().getStringExtra("Intent").equals("Quality")) {
                        StudentSortListClickUI.Companion.goUI(
                                StudentClassesActivity.this,
                                object.getString("id"),
                                object.getString("name"),
                                getIntent().getStringExtra("Intent"),
                                0);
                    } else if(getIntent().getStringExtra("Intent").equals("Archives")) {
                        StudentSortListClickUI.Companion.goUI(
                                StudentClassesActivity.this,
                                object.getString("id"),
                                object.getString("name"),
                                getIntent().getStringExtra("Intent"),
                                0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Event(value = {R.id.img_bar_back}, type = View.OnClickListener.class)
    private void onClickBack(View v) {
        onBackPressed();
    }

    private void getClassesList() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("service", "Teacher_Class.GetClassList");
        // The caller's ClassesPermission extra is sent unchanged as data_type.
        hashMap.put("data_type", getIntent().getStringExtra("ClassesPermission"));

        NetUtils.post(this, BaseApplication.Teacher_App_Url, hashMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                try {
                    JSONObject object = new JSONObject(o.toString());
                    // The response must hold info.class_list; if either key is missing the
                    // exception is caught before mList is cleared, so the previous rows stay.
                    JSONArray jsonArray = object.getJSONObject("info").getJSONArray("class_list");
                    // An entry that fails to parse during the copy below ends the loop and leaves
                    // a partial list that is not passed to the adapter through a notify call.
                    mList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objectClass = jsonArray.getJSONObject(i);
                        mList.add(objectClass);
                    }

                    // The empty-state view appears only when the server returned no classes.
                    if (mList.size() == 0) {
                        lin_no_data.setVisibility(View.VISIBLE);
                    } else {
                        lin_no_data.setVisibility(View.GONE);
                    }

                    mClassesAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // Uses the application context from xUtils for the toast.
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Runs after success or error, so both indicators are always stopped.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0 is handled; an OK result is passed back with the same data and this
        // screen closes, while any other result keeps it open.
        switch(requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }

    /**
     * Starts this screen with request code 0, so the caller receives the result forwarded from
     * onActivityResult.
     */
    public static void goUI(Activity activity, String ClassesPermission, String Intent) {
        Intent intent = new Intent(activity, StudentClassesActivity.class);
        intent.putExtra("ClassesPermission", ClassesPermission);
        intent.putExtra("Intent", Intent);
        activity.startActivityForResult(intent, 0);
    }
}
