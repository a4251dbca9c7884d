/*
 * Shows a paged list of internal news from the teacher service, with pull-to-refresh and
 * load-more, and opens a tapped item's open_url in WebActivity. onCreate sets up the views and the
 * refresh listener in ShowView, then starts a refresh that the listener turns into
 * GetNewsList(true). The page field is shared. The listener resets or advances it before each
 * request, and the reply handler replaces it with the server's page or steps it back after a
 * failed load-more. mNewsList is the adapter's own list, so it is updated in place before
 * notifyDataSetChanged.
 */
package com.renrinex.parent.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.news.adapter.NewsSchoolAdapter;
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

@ContentView(R.layout.activity_news_list)
public class NewsSchoolListActivity extends BaseActivity {
    private String TAG = NewsSchoolListActivity.class.getName();
    private NewsSchoolAdapter mNewsAdapter;
    /**
     * This is the list handed to NewsSchoolAdapter. It is cleared and appended to, never replaced,
     * so the adapter keeps seeing the same instance.
     */
    private ArrayList<JSONObject> mNewsList = new ArrayList<>();
    /**
     * Holds the 1-based page number last requested or reported by the server.
     */
    private int page = 1;
    private int pageSize = 10;

    @ViewInject(R.id.ryr_news)
    private RecyclerView ryr_news;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        // ShowView must run before this, because the refresh it starts is handled by the listener
        // installed there.
        refresh.startRefresh();
    }

    @Event(type = View.OnClickListener.class, value = R.id.iv_bar_back)
    private void onClickBack(View mView) {
        onBackPressed();
    }

    private void ShowView() {
        tv_bar_title.setText("内部新闻");

        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);

        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);

        ryr_news.setLayoutManager(new LinearLayoutManager(this));
        ryr_news.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(this, R.color.line_divider)));

        mNewsAdapter = new NewsSchoolAdapter(mNewsList, this);
        ryr_news.setAdapter(mNewsAdapter);

        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh always asks for the first page. Existing items stay visible until a
                // good reply clears them.
                page = 1;
                GetNewsList(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // page is advanced before the request, so the next page is asked for. Example:
                // after page 2, load-more sends page=3, and on failure onError sets page back to
                // 2.
                page++;
                GetNewsList(false);
            }
        });

        mNewsAdapter.setOnItemClickListener(new NewsSchoolAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // position indexes mNewsList directly. An item without open_url throws
                // JSONException, which is printed, and no screen opens.
                JSONObject newsObj = mNewsList.get(position);
                try {
                    startActivity(new Intent(NewsSchoolListActivity.this,
                            WebActivity.class).putExtra("Url",
                            newsObj.getString("open_url")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts one page request. On a valid reply it replaces mNewsList when isRefresh is true, or
     * appends to it when false.
     */
    public void GetNewsList(final boolean isRefresh) {
        RequestParams params = ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
        // Unlike the parent news list, no student number is added to this request.
        params.addQueryStringParameter("service", "Information_TeacherService.GetNewsList");
        params.addQueryStringParameter("page", String.valueOf(page));
        params.addQueryStringParameter("page_size", String.valueOf(pageSize));
        // The signature is computed from params, so it goes in after the other fields.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                Log.d(TAG, object.toString());
                AnalysisData(object);
            }

            private void AnalysisData(JSONObject object) {
                try {
                    // The expected reply is ret 200, then data.code 0, with items, page and
                    // page_count directly under data.info. Any other ret or code shows its msg as
                    // a toast and leaves the list unchanged.
                    if (object.getInt("ret") != 200) {
                        Toast.makeText(NewsSchoolListActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject data = object.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                            JSONObject info = data.getJSONObject("info");
                            JSONArray items = info.getJSONArray("items");
                            // The server's page replaces the local counter. Load-more stays
                            // enabled only while page < page_count, so page 1 of 2 allows one more
                            // load and page 2 of 2 turns it off.
                            page = info.getInt("page");
                            if (page < info.getInt("page_count")) {
                                refresh.setEnableLoadmore(true);
                            } else {
                                refresh.setEnableLoadmore(false);
                            }
                            // The list is cleared only after a good reply, so a failed refresh
                            // keeps the old items on screen.
                            if (isRefresh) {
                                mNewsList.clear();
                            }
                            for (int i = 0; i < items.length(); i++) {
                                mNewsList.add(items.getJSONObject(i));
                            }
                            // The empty view shows only when no items remain after this reply has
                            // been merged.
                            if (mNewsList.size() == 0) {
                                lin_nodata.setVisibility(View.VISIBLE);
                            } else {
                                lin_nodata.setVisibility(View.GONE);
                            }
                            mNewsAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(NewsSchoolListActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // A reply missing an expected key is only logged; no toast is shown.
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Only a load-more has its page undone, because a refresh already set page to 1.
                if (!isRefresh) {
                    page--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                // Both indicators are stopped, because this handler serves both refresh and
                // load-more.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    /**
     * Opens this list from the given context with no extras, since the screen reads none.
     */
    public static void goUI(Context mContext) {
        mContext.startActivity(new Intent(mContext, NewsSchoolListActivity.class));
    }
}
