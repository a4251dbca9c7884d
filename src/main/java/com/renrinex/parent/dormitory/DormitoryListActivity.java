/*
 * Shows the dormitory buildings fetched from the teacher app service and opens the next screen for
 * the building the user taps. onCreate sets up the views, then starts a pull-refresh, and its
 * listener calls GetClassesList. The request callback parses the reply into mBuildingList, which
 * is the list the adapter holds, and then notifies the adapter. onFinished stops the refresh
 * header after every outcome. Tapping a row passes that building's id and name as BuildingId and
 * BuildingName extras to DormitoryMainActivity.
 */
package com.renrinex.parent.dormitory;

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

/*
 * 宿舍管理 -- 宿舍列表
 * */
@ContentView(R.layout.activity_dormitory_list)
public class DormitoryListActivity extends BaseActivity {

    private String TAG = DormitoryListActivity.class.getName();

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    @ViewInject(R.id.ryr_building)
    private RecyclerView ryr_building;

    /**
     * The adapter gets this same list object, so refreshes refill it in place and never replace
     * it; otherwise the adapter would keep showing the old list.
     */
    private ArrayList<JSONObject> mBuildingList = new ArrayList<>();

    private ClassesAdapter mBuildingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShowView must run first because it registers the refresh listener. The automatic refresh
        // that follows then triggers the first GetClassesList call.
        ShowView();

        // 自动刷新
        refresh.startRefresh();
    }

    @Event(value = R.id.iv_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View v) {
        onBackPressed();
    }

    private void ShowView() {

        tv_bar_title.setText("宿舍管理");

        SinaRefreshView head = new SinaRefreshView(DormitoryListActivity.this);
        head.setArrowResource(R.mipmap.arrow);
        // The colour is ARGB with alpha 0xff, so the header text is fully opaque.
        head.setTextColor(0xff745D5C);
        refresh.setHeaderView(head);

        LoadingView loadingView = new LoadingView(DormitoryListActivity.this);
        refresh.setBottomView(loadingView);

        ryr_building.setLayoutManager(new LinearLayoutManager(this));
        ryr_building.addItemDecoration(new SpacesItemDecoration(0, 1,
                ContextCompat.getColor(this, R.color.line_divider)));
        mBuildingAdapter = new ClassesAdapter(mBuildingList, this);
        ryr_building.setAdapter(mBuildingAdapter);

        // The building list comes back in one request with no paging, so load-more stays off and
        // its handler only calls the base method.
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

        mBuildingAdapter.setOnItemClickListener(new ClassesAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The position indexes mBuildingList, the same list the adapter is showing.
                JSONObject jsonObject = mBuildingList.get(position);
                // If the tapped item has no "id" or "name", getString throws, the next screen is
                // not started, and only a stack trace is printed.
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("BuildingId", jsonObject.getString("id"));
                    bundle.putString("BuildingName", jsonObject.getString("name"));
                    Intent IntentDormitoryMain = new Intent(DormitoryListActivity.this, DormitoryMainActivity.class).putExtras(bundle);
                    startActivity(IntentDormitoryMain);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取楼栋列表
     * */
    public void GetClassesList() {
        RequestParams params = ServiceUrl.GetRequestParams(DormitoryListActivity.this, BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service", "House_Index.GetBuildingList");
        // The signature is computed from the parameters added so far, so any new query parameter
        // must be added above this line.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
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
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancellation alike, so the refresh
                // header is always released here.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }

            // Reads a two-level envelope: ret must be 200 and then data.code must be 0, otherwise
            // the matching msg is toasted. Example:
            // {"ret":200,"data":{"code":0,"info":{"building_list":[{"id":..,"name":..}]}}} fills
            // the list with one building.
            private void AnalysisData(JSONObject jsonObject) {
                try {
                    int ret = jsonObject.getInt("ret");
                    if (ret != 200) {
                        Toast.makeText(DormitoryListActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int code = data.getInt("code");
                        if (code == 0) {
                            JSONObject info = data.getJSONObject("info");
                            JSONArray buildingList = info.getJSONArray("building_list");
                            // The list is cleared only after ret, code and building_list have all
                            // parsed. Repeated refreshes therefore replace the rows and do not
                            // append to them.
                            mBuildingList.clear();
                            for (int i = 0; i < buildingList.length(); i++) {
                                mBuildingList.add(buildingList.getJSONObject(i));
                            }
                            mBuildingAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(DormitoryListActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // A reply that does not match the expected shape is only logged, and no toast
                    // is shown.
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        });
    }
}
