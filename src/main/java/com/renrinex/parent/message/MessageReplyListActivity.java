/*
 * Shows the paged list of comments received for the stored student. It reuses the notification
 * list layout and the same refresh and load-more paging as the notification list. Each successful
 * response also hands the avatar value to the adapter before the items are merged. Tapping a
 * comment opens the article view with the item id the adapter reports.
 */
package com.renrinex.parent.message;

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
import com.renrinex.parent.message.adapter.MessageReplyListAdapter;
import com.renrinex.parent.net.NetUtils;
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

/**
 * 收到的评论
 */

@ContentView(R.layout.activity_message_list)
public class MessageReplyListActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;
    @ViewInject(R.id.ryr_message_list)
    private RecyclerView ryr_message_list;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;


    private MessageReplyListAdapter mAdapter;

    /**
     * Shared with the adapter and changed in place: cleared on a first-page response, appended to
     * otherwise.
     */
    private ArrayList<JSONObject> mMessageList = new ArrayList<>();


    /**
     * Next page to request; overwritten by the page value in each successful response.
     */
    private int page = 1;
    private int pageSize = 10;


    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(MessageReplyListActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUI();
        // Starts the first load after showUI has installed the listener that handles it.
        refresh.startRefresh();
    }

    @Event(type = View.OnClickListener.class, value = R.id.btn_title_bar_back)
    private void onClickBack(View view) {
        onBackPressed();
    }

    private void showUI() {
        tv_bar_title.setText("收到的评论");
        SinaRefreshView headerView = new SinaRefreshView(MessageReplyListActivity.this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);

        refresh.setHeaderView(headerView);
        LoadingView loadingView = new LoadingView(MessageReplyListActivity.this);
        refresh.setBottomView(loadingView);

        ryr_message_list.setLayoutManager(new LinearLayoutManager(MessageReplyListActivity.this));
        ryr_message_list.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(MessageReplyListActivity.this, R.color.line_divider)));
        mAdapter = new MessageReplyListAdapter(mMessageList, this);
        ryr_message_list.setAdapter(mAdapter);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh restarts at page 1, which makes the response handler drop the old rows.
                page = 1;
                getMessageList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Incremented before the request; onError undoes it on failure.
                page++;
                getMessageList();
            }

        });

        mAdapter.setOnItemClickListener(new MessageReplyListAdapter.OnItemClickListener() {
            @Override
            public void onClick(String userId, String itemId, String pathId) {
                // Only itemId is passed on, as the id of the article to open.
                WebArticleActivity.goUI(MessageReplyListActivity.this, itemId);

            }
        });


    }

    /**
     * 获取收到的评论列表
     */
    private void getMessageList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("service", "Information_Develop.GetComments");
        // Falls back to an empty student id when none has been stored.
        params.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        params.put("page", String.valueOf(page));
        params.put("page_size", String.valueOf(pageSize));
        NetUtils.post(MessageReplyListActivity.this, BaseApplication.Parent_App_Url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // Unlike the notification list, the page fields and items sit directly in
                    // info, with no nested list object.
                    JSONObject info = new JSONObject(result.toString()).getJSONObject("info");
                    // Set on every successful page, so the latest response's avatar wins; a
                    // missing avatar throws, and that page's items are not added.
                    mAdapter.setHeadLogo(info.getString("avatar"));

                    JSONArray MessageArray = info.getJSONArray("items");
                    //得到当前页码
                    page = info.getInt("page");
                    // For example, page 2 with page_count 2 disables load-more, while page 1 of 2
                    // keeps it enabled.
                    if (page < info.getInt("page_count")) {
                        refresh.setEnableLoadmore(true);
                    } else {
                        refresh.setEnableLoadmore(false);
                    }
                    if (page == 1) {
                        mMessageList.clear();
                    }
                    for (int i = 0; i < MessageArray.length(); i++) {
                        mMessageList.add(MessageArray.getJSONObject(i));
                    }
                    // Checked against all loaded rows, so the empty view appears only when the
                    // first page comes back empty.
                    if (mMessageList.size() == 0) {
                        lin_nodata.setVisibility(View.VISIBLE);
                    } else {
                        lin_nodata.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(x.app(), errorMsg, Toast.LENGTH_SHORT).show();
                // A failed load more must not skip a page, so step back to the last loaded page.
                if (page > 1) {
                    page--;
                }

            }

            @Override
            public void onFinish() {
                // Both stop calls run whichever gesture started the request.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }


    /**
     * Launches with no extras; the student id is read from shared preferences.
     */
    public static void goUI(Context context) {
        Intent intent = new Intent(context, MessageReplyListActivity.class);
        context.startActivity(intent);
    }

}
