/*
 * Shows a paged list of visit records fetched from the server and lets the user refresh it, load
 * more, open a record or start a new one. Each time the screen resumes, it triggers a refresh:
 * onRefresh resets page to 1, and onLoadMore first increments it, before both call GetList.
 * GetList posts a signed request and hands a successful JSON reply to AnalysisData, which replaces
 * or appends entries in mList and notifies VisitAdapter. The adapter renders that same list. The
 * page counter and the load-more switch are shared state updated by these callbacks, and
 * onFinished stops both spinners whatever the outcome.
 */
package com.renrinex.parent.visit;

import android.content.Intent;
import android.os.Bundle;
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
import com.renrinex.parent.visit.adapter.VisitAdapter;

import java.util.ArrayList;
import java.util.List;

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
 * @ Description: 来访记录
 */
@ContentView(R.layout.activity_dormitory_record)
public class VisitListActivity extends BaseActivity {

    private String TAG = VisitListActivity.class.getName();

    @ViewInject(R.id.ryr_record)
    private RecyclerView ryr_record;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;
    @ViewInject(R.id.tv_bar_right)
    private TextView tv_bar_right;

    /**
     * The same list instance is handed to VisitAdapter, so it must be changed in place with clear
     * and add; assigning a new list here would leave the adapter showing the old one.
     */
    private List<JSONObject> mList = new ArrayList<>();

    /**
     * One-based page number. onRefresh and onLoadMore set it before each request, and AnalysisData
     * then overwrites it with the page the server reports.
     */
    private int page = 1;
    private int pageSize = 10;

    private VisitAdapter mVisitAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume reloads page 1 when the user comes back from
        // VisitDetailsActivity, so records added or edited there show up.
        refresh.startRefresh();
    }

    private void ShowView() {
        tv_bar_title.setText("来访管理");
        tv_bar_right.setText("添加");

        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);

        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);

        ryr_record.setLayoutManager(new LinearLayoutManager(this));
        mVisitAdapter = new VisitAdapter(mList, this);
        ryr_record.setAdapter(mVisitAdapter);

        // Load-more stays off until a reply reports more than one page; AnalysisData switches it
        // on or off after each response.
        refresh.setEnableLoadmore(false);

        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is advanced before the request so GetList sends the next page number;
                // after page 1 of 3 has loaded, this sends page 2.
                page = page + 1;
                GetList(false);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                GetList(true);
            }

        });

        mVisitAdapter.setOnItemClickListener(new VisitAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                Bundle bundle = new Bundle();
                try {
                    // The position indexes mList directly because the adapter renders that list;
                    // the record's id travels to the details screen as VisitId.
                    bundle.putString("VisitId", mList.get(position).getString("id"));
                    startActivity(new Intent(VisitListActivity.this, VisitDetailsActivity.class).putExtras(bundle));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Event(type = View.OnClickListener.class, value = {R.id.img_bar_back})
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_bar_right})
    private void onClickRight(View view) {
        Bundle bundle = new Bundle();
        // Opens the same details screen as an item tap, but the VisitId extra carries no record
        // id.
        bundle.putString("VisitId", "");
        startActivity(new Intent(VisitListActivity.this, VisitDetailsActivity.class).putExtras(bundle));
    }

    /**
     * 获取列表
     */
    private void GetList(final boolean isRefresh) {
        RequestParams params = ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service", "Visit_Index.GetList");
        params.addQueryStringParameter("page", String.valueOf(page));
        params.addQueryStringParameter("page_size", String.valueOf(pageSize));
        // The signature is built from params as they stand at this point, so any parameter added
        // after this line is not part of the input to SortRequestParams.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));

        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(isRefresh, result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // This undoes the increment made by onLoadMore when the request itself failed
                // rather than the callback throwing, so the next load-more asks for the same page
                // again. Page 1, which is what a refresh uses, is never decremented.
                if (!isOnCallback && page > 1) page--;

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Both are stopped because either a pull-to-refresh or a load-more may be the
                // request that just ended.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    /**
     * 解析数据
     */
    private void AnalysisData(boolean isRefresh, JSONObject result) {
        try {
            // There are two status levels: ret must be 200 and data.code must be 0. If ret is not
            // 200, the server msg is shown as a toast; a non-zero code leaves the list unchanged
            // with no message.
            int ret = result.getInt("ret");
            if (ret == 200) {
                JSONObject data = result.getJSONObject("data");
                int code = data.getInt("code");
                if (code == 0) {
                    JSONObject info = data.getJSONObject("info");
                    JSONArray jsonArray = info.getJSONArray("items");

                    page = info.getInt("page");

                    // The server says whether more pages exist. For example, page 2 with
                    // page_count 3 enables load-more, while page 3 with page_count 3 disables it.
                    if (page < info.getInt("page_count")) {
                        refresh.setEnableLoadmore(true);
                    } else {
                        refresh.setEnableLoadmore(false);
                    }

                    // A refresh clears the old rows so page 1 replaces them, whereas a load-more
                    // keeps them and appends the new page after them.
                    if (isRefresh) {
                        mList.clear();
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        mList.add(jsonArray.getJSONObject(i));
                    }

                    mVisitAdapter.notifyDataSetChanged();

                }
            } else {
                Toast.makeText(this, result.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
