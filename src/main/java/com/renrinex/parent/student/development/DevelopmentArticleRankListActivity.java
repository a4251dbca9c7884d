/*
 * Shows a paged list of articles for one author, using the AuthorId and Title extras that goUI
 * puts into the intent. onCreate sets up the pull-to-refresh layout and the list, then starts a
 * refresh. A refresh resets page to 1 and calls GetArticleList with isReturn true; load-more
 * advances page and calls it with false. On success GetArticleList adopts the server's page
 * number, enables load-more only while that page is below page_count, and wraps each item in an
 * ArticleHolder typed by its cover count. Tapping a row opens that article by its id.
 */
package com.renrinex.parent.student.development;

import android.content.Context;
import android.content.Intent;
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
import com.renrinex.parent.article.holder.ArticleHolder;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.student.development.adapter.DevelopmentArticleRankAdapter;
import com.renrinex.parent.view.divider.SpacesItemDecoration;
import com.renrinex.parent.web.WebArticleActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_development_article_rank_list)
public class DevelopmentArticleRankListActivity extends BaseActivity {
    private String TAG = DevelopmentArticleRankListActivity.class.getName();

    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;

    @ViewInject(R.id.ryr_development_article_rank)
    private RecyclerView ryr_development_article_rank;

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    private DevelopmentArticleRankAdapter mAdapter;

    /**
     * The same list instance is handed to the adapter, so adding to or clearing it followed by
     * notifyDataSetChanged is what updates the screen.
     */
    private ArrayList<ArticleHolder> mList = new ArrayList<>();
    /**
     * One-based page number sent with each request; it is overwritten by the page the server
     * reports back.
     */
    private int page = 1;
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        // Fires the onRefresh listener registered in ShowView, which performs the first load;
        // ShowView must therefore run first.
        refresh.startRefresh();
    }

    private void ShowView() {
        tv_bar_title.setText(getIntent().getStringExtra("Title"));

        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);
        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);

        ryr_development_article_rank.setLayoutManager(new LinearLayoutManager(this));
        ryr_development_article_rank.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(this, R.color.line_divider)));
        mAdapter = new DevelopmentArticleRankAdapter(mList, this);
        ryr_development_article_rank.setAdapter(mAdapter);

        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull-to-refresh always goes back to the first page, whatever was loaded
                // before.
                page = 1;
                GetArticleList(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Advanced before the request and stepped back if the load-more fails, so the value
                // here is what gets sent.
                page++;
                GetArticleList(false);
            }
        });

        mAdapter.setOnItemClickListener(new DevelopmentArticleRankAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                try {
                    // position indexes mList, the list backing the adapter; if the item has no
                    // "id", the JSONException is logged and no screen opens.
                    WebArticleActivity.goUI(DevelopmentArticleRankListActivity.this, mList.get(position).getArticleJson().getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void GetArticleList(final boolean isReturn) {
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "Information_DevelopStatistics.GetDevelopArticlesToTeacher");
        map.put("from_id", getIntent().getStringExtra("AuthorId"));
        map.put("page", String.valueOf(page));
        map.put("page_size", String.valueOf(pageSize));

        NetUtils.post(DevelopmentArticleRankListActivity.this, BaseApplication.Teacher_App_Url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject json = new JSONObject(result.toString());
                    JSONObject info = json.getJSONObject("info");
                    JSONArray items = info.getJSONArray("items");
                    // Trusting the server's page keeps the local counter in step even if it
                    // answers with a different page than was asked for.
                    page = info.getInt("page");
                    // Example: page 2 with page_count 3 keeps load-more on; page 3 with page_count
                    // 3 turns it off.
                    if (page < info.getInt("page_count"))
                        refresh.setEnableLoadmore(true);
                    else
                        refresh.setEnableLoadmore(false);

                    // The clear happens only on refresh, and only after info and items parsed, so
                    // a reply missing them leaves the current rows on screen.
                    if (isReturn)
                        mList.clear();

                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        ArticleHolder holder = new ArticleHolder();
                        // Layout type depends on the number of cover images
                        switch (item.getJSONArray("cover").length()) {
                            case 0:
                                holder.setArticleType(0);
                                break;
                            case 1:
                                holder.setArticleType(1);
                                break;
                            case 2:
                                holder.setArticleType(1);
                                break;
                            // Three or more covers land here; 0 covers gives type 0, and 1 or 2
                            // covers give type 1.
                            default:
                                holder.setArticleType(2);
                                break;
                        }
                        holder.setArticleJson(item);
                        mList.add(holder);
                    }
                    // The empty view depends on the whole list, not on this reply, so an empty
                    // later page keeps earlier rows showing.
                    if (mList.size() == 0)
                        lin_nodata.setVisibility(View.VISIBLE);
                    else
                        lin_nodata.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Undoes the load-more increment when the reply can't be parsed; a refresh
                    // needs no undo, because page was reset to 1.
                    if (!isReturn)
                        page--;
                }
            }

            @Override
            public void onError(String error) {
                // Example: a load-more that moved page from 2 to 3 and then fails goes back to 2;
                // on refresh page is 1 and stays there.
                if (page > 1) page--;
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Both are called every time because the same callback serves refresh and
                // load-more, and only one of them is in progress.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    @Event(value = R.id.img_back, type = View.OnClickListener.class)
    private void onClickBack(View v) {
        onBackPressed();
    }

    /**
     * The extra keys here must match the "AuthorId" and "Title" keys read back in GetArticleList
     * and ShowView.
     */
    public static void goUI(Context context, String id, String title) {
        Intent intent = new Intent(context, DevelopmentArticleRankListActivity.class);
        intent.putExtra("AuthorId", id);
        intent.putExtra("Title", title);
        context.startActivity(intent);
    }
}
