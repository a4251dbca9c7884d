/*
 * Shows a paged list of news for the logged-in student, loaded from the parent service with
 * pull-to-refresh and load-more, and opens the tapped item's open_url in WebActivity. onCreate
 * builds the views and the listener in ShowView, then starts a refresh, which the listener routes
 * into GetNewsList(true). The page field is shared. The listener sets or advances it before each
 * request, and the reply handler overwrites it with the server's page or steps it back when a
 * load-more fails. mNewsList is the list the adapter was built with, so it is changed in place and
 * then notifyDataSetChanged is called.
 */
package com.renrinex.parent.news;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.news.adapter.NewsAdapter;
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
public class NewsListActivity extends BaseActivity {
    private String TAG = NewsListActivity.class.getName();
    private NewsAdapter mNewsAdapter;
    /**
     * This is the backing list handed to NewsAdapter. It must stay the same instance, so it is
     * cleared and appended to rather than replaced.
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
        // ShowView must run first, because it installs the refresh listener that this call
        // triggers.
        refresh.startRefresh();
    }

    @Event(type = View.OnClickListener.class, value = R.id.iv_bar_back)
    private void onClickBack(View mView) {
        onBackPressed();
    }

    private void ShowView() {
        tv_bar_title.setText("校内新闻");
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);

        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);
        ryr_news.setLayoutManager(new LinearLayoutManager(this));
        mNewsAdapter = new NewsAdapter(mNewsList, this);
        ryr_news.setAdapter(mNewsAdapter);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh always restarts at the first page. The old items stay until a good
                // reply clears them.
                page = 1;
                GetNewsList(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // page is advanced before the request, so GetNewsList asks for the next page.
                // Example: after page 2, load-more sends page=3, and a failed request sets page
                // back to 2.
                page++;
                GetNewsList(false);
            }
        });
        mNewsAdapter.setOnItemClickListener(new NewsAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // position indexes mNewsList directly, matching the adapter's rows. An item
                // without open_url throws JSONException, and nothing opens.
                JSONObject newsObj = mNewsList.get(position);
                try {
                    startActivity(new Intent(NewsListActivity.this,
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
        SharedPreferences LoginInfo = BaseSharedPreferences.getSharedPreferences(this);
        RequestParams params = ServiceUrl.GetRequestParams(this, BaseApplication.Parent_App_Url);
        params.addQueryStringParameter("service", "Information_Service.GetNewsList");
        // The student number comes from saved login info; an empty string is sent when none is
        // stored.
        params.addQueryStringParameter("student_number", LoginInfo.getString("_Student_Id", ""));
        params.addQueryStringParameter("page", String.valueOf(page));
        params.addQueryStringParameter("page_size", String.valueOf(pageSize));
        // The signature is computed from params, so it is appended after the other fields.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                Log.d(TAG, object.toString());
                AnalysisData(object);
            }

            private void AnalysisData(JSONObject object) {
                try {
                    // The expected reply is ret 200, then data.code 0, with the list under
                    // data.info.new_list (items, page, page_count). Any other ret or code shows
                    // its msg as a toast and leaves the list unchanged.
                    if (object.getInt("ret") != 200) {
                        Toast.makeText(NewsListActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject data = object.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                            JSONObject info = data.getJSONObject("info");
                            JSONObject new_list = info.getJSONObject("new_list");
                            JSONArray items = new_list.getJSONArray("items");
                            // The server's page replaces the local counter. Load-more stays
                            // enabled only while page < page_count, so page 2 of 3 allows another
                            // load and page 3 of 3 turns it off.
                            page = new_list.getInt("page");
                            if (page < new_list.getInt("page_count")) {
                                refresh.setEnableLoadmore(true);
                            } else {
                                refresh.setEnableLoadmore(false);
                            }
                            // The list is cleared only here, after a good reply, so a failed
                            // refresh keeps the old items on screen.
                            if (isRefresh) {
                                mNewsList.clear();
                            }
                            for (int i = 0; i < items.length(); i++) {
                                mNewsList.add(items.getJSONObject(i));
                            }
                            // The empty view shows only when the combined list has no items, for
                            // example a refresh whose items array is empty.
                            if (mNewsList.size() == 0) {
                                lin_nodata.setVisibility(View.VISIBLE);
                            } else {
                                lin_nodata.setVisibility(View.GONE);
                            }
                            mNewsAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(NewsListActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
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
                // Only a load-more needs its page undone, because a refresh already reset page to
                // 1.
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
                // Both indicators are stopped, because the same handler serves both refresh and
                // load-more.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }
}
