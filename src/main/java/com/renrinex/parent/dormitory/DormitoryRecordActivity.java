/*
 * Lists one building's dormitory records of a given type, page by page, and opens the detail
 * screen to view a record or add one. BuildingId and DormitoryType come from the launching extras
 * and are sent with every GetList request. A pull-refresh resets page to 1 and replaces the list.
 * Load-more increments page and appends to it. The page and page_count in the server reply decide
 * whether load-more stays enabled. The refresh starts in onResume, so the first page reloads each
 * time the screen comes back to the foreground.
 */
package com.renrinex.parent.dormitory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.dormitory.adapter.DormitoryRecordAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
 * 宿舍记录列表
 * */
@ContentView(R.layout.activity_dormitory_record)
public class DormitoryRecordActivity extends BaseActivity {

    private String TAG = DormitoryRecordActivity.class.getName();

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.tv_bar_right)
    private AppCompatTextView tv_bar_right;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    @ViewInject(R.id.ryr_record)
    private RecyclerView ryr_record;

    /**
     * The adapter holds this same list, so AnalysisData changes it in place and then notifies the
     * adapter.
     */
    private List<JSONObject> mList = new ArrayList<>();

    private DormitoryRecordAdapter mDormitoryRecordAdapter;

    // 每页个数
    private int pageSize = 10;
    // 当前页
    private int page = 1;

    /**
     * Both values are read from the extras in ShowView and sent with every request.
     */
    private String mBuildingId = "";

    // rules:学生违规;repair:维修更换;safety:安全隐患
    private String mDormitoryType = "";

    /**
     * This bundle is reused for each launch of the detail screen, with DormitoryRecordId rewritten
     * before each one.
     */
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
    }

    @Override
    protected void onResume() {
        // Starting the refresh here, not in onCreate, also covers the first start, because
        // onResume follows onCreate. It also reloads page 1 whenever the user returns from another
        // screen.
        super.onResume();
        // 自动刷新
        refresh.startRefresh();
    }

    @Event(value = R.id.iv_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View v) {
        onBackPressed();
    }

    @Event(value = R.id.tv_bar_right, type = View.OnClickListener.class)
    private void onClickRight(View v) {
        // An empty DormitoryRecordId is set by the 添加 button. The item click handler below sets a
        // tapped record's id instead, and this tells the two launches apart.
        mBundle.putString("DormitoryRecordId", "");
        Intent intent = new Intent(DormitoryRecordActivity.this, DormitoryRecordDetailsActivity.class).putExtras(mBundle);
        startActivity(intent);
    }

    private void ShowView() {

        mBundle = getIntent().getExtras();
        // The "" defaults mean a missing key gives an empty string and never null, so the equals
        // checks below always have a value.
        mBuildingId = mBundle.getString("BuildingId", "");
        mDormitoryType = mBundle.getString("DormitoryType", "");

        // Only "rules" and "safety" are sent from DormitoryMainActivity, but "repair" has a title
        // as well. Any other value leaves the title the layout sets.
        if (mDormitoryType.equals("rules")) {
            tv_bar_title.setText("学生违规");
        } else if (mDormitoryType.equals("repair")) {
            tv_bar_title.setText("维修更换");
        } else if (mDormitoryType.equals("safety")) {
            tv_bar_title.setText("安全隐患");
        }

        tv_bar_right.setText("添加");

        SinaRefreshView head = new SinaRefreshView(DormitoryRecordActivity.this);
        head.setArrowResource(R.mipmap.arrow);
        head.setTextColor(0xff745D5C);
        refresh.setHeaderView(head);

        LoadingView loadingView = new LoadingView(DormitoryRecordActivity.this);
        refresh.setBottomView(loadingView);

        ryr_record.setLayoutManager(new LinearLayoutManager(this));
        mDormitoryRecordAdapter = new DormitoryRecordAdapter(mList, this);
        ryr_record.setAdapter(mDormitoryRecordAdapter);

        // Load-more starts off. AnalysisData turns it on only when the server reports more pages.
        refresh.setEnableLoadmore(false);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // page is advanced before the request. If the request fails, onError rolls it
                // back.
                page++;
                GetList(false);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh always restarts from page 1, and GetList(true) clears the old rows
                // once a good reply arrives.
                page = 1;
                GetList(true);
            }

        });

        mDormitoryRecordAdapter.setOnItemClickListener(new DormitoryRecordAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                try {
                    mBundle.putString("DormitoryRecordId", mList.get(position).getString("id"));
                    Intent IntentDormitoryRecordDetails = new Intent(DormitoryRecordActivity.this, DormitoryRecordDetailsActivity.class).putExtras(mBundle);
                    startActivity(IntentDormitoryRecordDetails);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * isRefresh decides whether a successful reply replaces mList or is appended to it. It also
     * decides whether a failed request rolls page back.
     */
    private void GetList(final boolean isRefresh) {
        RequestParams params = ServiceUrl.GetRequestParams(DormitoryRecordActivity.this, BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service", "House_Index.GetList");
        params.addQueryStringParameter("record_type", mDormitoryType);
        params.addQueryStringParameter("building_identity", mBuildingId);
        params.addQueryStringParameter("page", String.valueOf(page));
        params.addQueryStringParameter("page_size", String.valueOf(pageSize));
        // The signature is computed from the parameters added so far, so it stays the last query
        // parameter.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(isRefresh, result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "GetList failed", ex);
                // This undoes the load-more increment. For example, if loading page 3 fails, page
                // goes back to 2, and the next load-more asks for page 3 again.
                if (!isRefresh) {
                    page--;
                }
                Toast.makeText(DormitoryRecordActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Both indicators are finished after every outcome, whichever of them started the
                // request.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }

            private void AnalysisData(boolean isRefresh, JSONObject jsonObject) {
                try {
                    int ret = jsonObject.getInt("ret");
                    if (ret != 200) {
                        Toast.makeText(DormitoryRecordActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int code = data.getInt("code");
                        // When code is non-zero, nothing is shown and the list is left unchanged.
                        if (code == 0) {
                            JSONObject info = data.getJSONObject("info");
                            JSONArray jsonArray = info.getJSONArray("items");
                            // page is taken from the server's reply. For example, page 2 with
                            // page_count 3 enables load-more, while page 3 with page_count 3
                            // disables it.
                            page = info.getInt("page");
                            if (page < info.getInt("page_count")) {
                                refresh.setEnableLoadmore(true);
                            } else {
                                refresh.setEnableLoadmore(false);
                            }
                            // Only a refresh clears the list, and only after the reply has parsed
                            // as far as items. A load-more appends its rows after the existing
                            // ones.
                            if (isRefresh) {
                                mList.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                mList.add(jsonArray.getJSONObject(i));
                            }
                            mDormitoryRecordAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
