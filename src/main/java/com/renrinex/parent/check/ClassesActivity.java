/*
 * Lists the user's classes fetched from the server and, when one is tapped, opens a screen chosen
 * by the ClassType extra. goUI starts it with ClassType, ClickConfig and ClickName; ShowView reads
 * these, sets up the list and refresh layout, and installs the refresh listener that calls
 * GetClassesList. onCreate then starts a refresh, so ShowView must run first or no load happens.
 * The response goes to AnalysisData, which refills mClassesList in place and notifies the adapter,
 * while onFinished stops the refresh animation on success, error or cancel alike.
 */
package com.renrinex.parent.check;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.check.adapter.ClassesAdapter;
import com.renrinex.parent.cost.CostListUI;
import com.renrinex.parent.list.StudentSortListUI;
import com.renrinex.parent.myclass.TestRecordActivity;
import com.renrinex.parent.student.StudentRosterListUI;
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
 * 班级列表，点击班级后按 ClassType 跳转到对应页面
 * */
@ContentView(R.layout.activity_classes)
public class ClassesActivity extends BaseActivity{

    private String TAG = ClassesActivity.class.getName();

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;

    @ViewInject(R.id.ryr_classes)
    private RecyclerView ryr_classes;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    private ClassesAdapter mClassesAdapter;
    /**
     * Shared with ClassesAdapter by reference; AnalysisData clears and refills it in place.
     */
    private ArrayList<JSONObject> mClassesList = new ArrayList<>();

    /**
     * Stays -1 when no ClassType was passed, and -1 matches no case in the click switch, so a tap
     * then opens nothing.
     */
    private int mClassType = -1;
    /**
     * Sent to the server as data_type when listing classes.
     */
    private String mClickConfig = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        // Starting the refresh fires onRefresh, which performs the first load.
        refresh.startRefresh();
    }

    @Event(value = {R.id.tv_bar_back}, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    private void ShowView() {
        tv_bar_title.setText("我的班级");
        // goUI always puts all three extras, so the bundle is present when the screen is started
        // through it.
        Bundle bundle = getIntent().getExtras();
        mClassType = bundle.getInt("ClassType", -1);
        mClickConfig = bundle.getString("ClickConfig", "");

        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);

        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);

        ryr_classes.setLayoutManager(new LinearLayoutManager(this));
        ryr_classes.addItemDecoration(new SpacesItemDecoration(0, 1,
                ContextCompat.getColor(this, R.color.line_divider)));
        mClassesAdapter = new ClassesAdapter(mClassesList, this);
        ryr_classes.setAdapter(mClassesAdapter);

        // Load-more is off, so only pull-down refresh fetches; the onLoadMore override just calls
        // super.
        refresh.setEnableLoadmore(false);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                GetClassesList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
            }
        });

        mClassesAdapter.setOnItemClickListener(new ClassesAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The adapter's position indexes mClassesList directly, as both hold the same
                // rows.
                JSONObject object = mClassesList.get(position);
                Bundle bundle = new Bundle();
                // If id or name is missing, the JSONException is printed, the keys after the
                // failing one are not put, and the switch still runs with what the bundle holds.
                try {
                    bundle.putString("ClassesId", object.getString("id"));
                    bundle.putString("ClassesName", object.getString("name"));
                    bundle.putString("ClickName", getIntent().getStringExtra("ClickName"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Values 0 to 4 each open a different screen; any other value does nothing.
                switch (mClassType) {
                    case 0://学生点名
                        startActivity(new Intent(ClassesActivity.this, StudentCheckActivity.class).putExtras(bundle));
                        break;
                    case 1://年级花名册
                        StudentRosterListUI.Companion.goUI(
                                ClassesActivity.this,
                                bundle.getString("ClassesId"),
                                bundle.getString("ClassesName"),
                                bundle.getString("ClickName"),
                                1);
                        break;
                    case 2://年级教学诊断 测试成绩
                        TestRecordActivity.Companion.inVoke(
                                ClassesActivity.this,
                                bundle.getString("ClassesName") + bundle.getString("ClickName"),
                                bundle.getString("ClassesId")
                        );
                        break;
                    case 3://成绩录入
                        StudentSortListUI.Companion.goUI(
                                ClassesActivity.this,
                                bundle.getString("ClassesId"),
                                bundle.getString("ClassesName"),
                                true,0
                        );
                        break;
                    case 4://费用管理
                        CostListUI.Companion.goUI(
                                ClassesActivity.this,
                                bundle.getString("ClassesId"),
                                1
                        );
                        break;
                }
            }
        });

    }

    public void GetClassesList() {
        // Builds the request against the teacher app address.
        RequestParams params = ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service", "Teacher_Class.GetClassList");
        params.addQueryStringParameter("data_type", mClickConfig);
        // The signature call receives the params as they stand after service and data_type are
        // added, so any parameter added later is outside that call's input.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the refresh indicator always stops;
                // finishLoadmore also runs though load-more is off.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    private void AnalysisData(final JSONObject object) {
        try {
            // Expects {"ret":200,"data":{"code":0,"info":{"class_list":[...]}}}; another ret shows
            // the top-level msg, a nonzero code shows data.msg, and a missing key throws
            // JSONException, which is logged and leaves the list as it was.
            if (object.getInt("ret") == 200) {
                JSONObject dataObj = object.getJSONObject("data");
                if (dataObj.getInt("code") == 0) {
                    JSONObject infoObj = dataObj.getJSONObject("info");
                    JSONArray array = infoObj.getJSONArray("class_list");
                    // The old rows are cleared only once class_list has been found, so an error
                    // reply keeps the previous list on screen.
                    mClassesList.clear();
                    for (int i = 0; i < array.length(); i++) {
                        mClassesList.add(array.getJSONObject(i));
                    }
                    mClassesAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(ClassesActivity.this, dataObj.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ClassesActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Log.d(TAG, e.toString());
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request code 0 is passed on to this screen's caller with the same data,
        // then this screen closes.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Callers should pass an Activity context, since the intent is started without a new-task
     * flag.
     */
    public static void goUI(Context mContext, int ClassType, String ClickConfig, String ClickName) {
        Intent intent = new Intent(mContext, ClassesActivity.class);
        intent.putExtra("ClassType", ClassType);
        intent.putExtra("ClickConfig", ClickConfig);
        intent.putExtra("ClickName", ClickName);
        mContext.startActivity(intent);
    }

}
