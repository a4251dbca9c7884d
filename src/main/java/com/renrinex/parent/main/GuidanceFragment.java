/*
 * Shows a paged list of schools as JSON objects in a RecyclerView inside a pull-to-refresh layout,
 * and opens a school's detail screen when an item is tapped. A pull-down resets the page to 1 and
 * replaces the list. A pull-up requests the next page and appends to it. Each reply is parsed by
 * AnalysisData, which edits the list that the adapter also holds and then tells the adapter to
 * redraw. The refresh layout must be injected in onCreateView before onActivityCreated starts the
 * first refresh.
 */
package com.renrinex.parent.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.guidance.GuidanceSchoolActivity;
import com.renrinex.parent.main.adapter.GuidanceAdapter;
import com.renrinex.parent.view.RecyclerViewDivider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GuidanceFragment extends BaseFragment {
    private String TAG = GuidanceFragment.class.getName();

    @ViewInject(R.id.ryr_guidance)
    private RecyclerView ryr_guidance;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    private GuidanceAdapter mGuidanceAdapter;
    /**
     * The same list instance is handed to the adapter, so it is only changed in place (clear/add)
     * and never reassigned, or the adapter would keep showing a stale list.
     */
    private List<JSONObject> mGuidanceList = new ArrayList<>();
    /**
     * 1-based page counter: set to 1 on refresh, incremented before a load-more request, replaced
     * by the server's "page" on success, and stepped back on a failed load-more.
     */
    private int page = 1;
    private int pageSize = 10;

    public static GuidanceFragment newInstance() {
        GuidanceFragment fragment = new GuidanceFragment();

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guidance, container, false);
        // Fills the @ViewInject fields from the inflated view; initView dereferences them, so it
        // must run after this call.
        x.view().inject(GuidanceFragment.this, view);
        initView();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Triggers the onRefresh listener installed in initView, which performs the first load
        // with page 1.
        refresh.startRefresh();
    }

    private void initView() {
        SinaRefreshView headerView = new SinaRefreshView(getContext());
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);
        LoadingView loadingView = new LoadingView(getContext());
        refresh.setBottomView(loadingView);
        ryr_guidance.setLayoutManager(new LinearLayoutManager(getContext()));
        ryr_guidance.addItemDecoration(new RecyclerViewDivider(
                getContext(), LinearLayoutManager.VERTICAL, 1,
                ContextCompat.getColor(getContext(), R.color.DividingLine)));
        mGuidanceAdapter = new GuidanceAdapter(mGuidanceList, getContext());
        ryr_guidance.setAdapter(mGuidanceAdapter);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Incremented before the request so the query asks for the next page, e.g. from
                // page 2 it asks for page 3.
                page++;
                GetGuidanceList(false);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                GetGuidanceList(true);
            }
        });
        mGuidanceAdapter.setOnItemClickListener(new GuidanceAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                try {
                    // Passes the tapped item's "identity" value as "SchoolId"; if the key is
                    // missing, getString throws and no screen is opened.
                    startActivity(new Intent(getContext(), GuidanceSchoolActivity.class)
                    .putExtra("SchoolId", mGuidanceList.get(position).getString("identity")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void GetGuidanceList(final boolean isRefresh) {
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(getContext(), "http://api.school-app.example/Client");
        mRequestParams.addQueryStringParameter("service", "Guidance_School.GetSchoolList");
        mRequestParams.addQueryStringParameter("page", String.valueOf(page));
        mRequestParams.addQueryStringParameter("page_size", String.valueOf(pageSize));
        // onFinished runs after either onSuccess or onError, so the spinners are stopped whichever
        // way the request ends.
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(isRefresh, result);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "GetGuidanceList error", ex);
                // Undoes the increment made in onLoadMore so the next pull-up asks for the same
                // page again, e.g. a failed page 3 leaves page at 2.
                if (!isRefresh && page > 1) {
                    page--;
                }
                // The reply can arrive after the fragment is detached, when getContext() returns
                // null and no toast can be built.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished() {
                // Both indicators are closed because the callback does not record whether a
                // refresh or a load-more started it.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    private void AnalysisData(boolean isRefresh, JSONObject mJSONObject) {
        try {
            JSONObject mJsonData;
            // Only ret 200 with data.code 0 changes the list; any other reply leaves the list and
            // page as they were.
            switch (mJSONObject.getInt("ret")) {
                case 200:
                    mJsonData = mJSONObject.getJSONObject("data");
                    if (mJsonData.getInt("code") == 0) {
                        JSONObject mJsonInfo = mJsonData.getJSONObject("info");
                        JSONArray mNewsJsonArray = mJsonInfo.getJSONArray("items");
                        // The server's page number replaces the local counter, so the next
                        // load-more continues from what the server reports.
                        page = mJsonInfo.getInt("page");
                        // Load-more stays enabled while pages remain: page 2 of page_count 3 keeps
                        // it on, page 3 of 3 turns it off.
                        if (page < mJsonInfo.getInt("page_count")) {
                            refresh.setEnableLoadmore(true);
                        } else {
                            refresh.setEnableLoadmore(false);
                        }
                        // The list is cleared only after the items array has been read, so a
                        // malformed refresh reply keeps the old rows.
                        if (isRefresh) {
                            mGuidanceList.clear();
                        }
                        for (int i = 0; i < mNewsJsonArray.length(); i++) {
                            mGuidanceList.add(mNewsJsonArray.getJSONObject(i));
                        }
                        mGuidanceAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
