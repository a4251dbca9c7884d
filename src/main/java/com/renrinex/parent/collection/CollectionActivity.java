/*
 * Shows the student's information-collection entries as a pull-to-refresh list and opens the
 * matching collection screen when an entry is tapped. onCreate builds the views in showUI and then
 * starts a refresh, whose listener calls getCollectionInfo. That request posts the stored student
 * number, replaces the contents of mList with the returned items and tells the adapter to redraw.
 * mList is shared by reference with CollectionAdapter, so it is cleared and refilled in place
 * rather than reassigned. The onFinish callback ends the refresh animations.
 */
package com.renrinex.parent.collection;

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
import com.renrinex.parent.collection.adapter.CollectionAdapter;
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

@ContentView(R.layout.activity_collection)
public class CollectionActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.ryr_collection)
    private RecyclerView ryr_collection;
    @ViewInject(R.id.lin_no_data)
    private LinearLayout lin_no_data;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    /**
     * Source of the student number sent with each request.
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);

    /**
     * The same list instance the adapter reads. Mutate it in place, then notify the adapter.
     */
    private ArrayList<JSONObject> mList = new ArrayList<>();

    private CollectionAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showUI must run first, because it installs the refresh listener that startRefresh
        // triggers.
        showUI();

        // Fires the refresh listener, which performs the first load.
        refresh.startRefresh();
    }

    @Event(value = {R.id.img_bar_back},
            type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    private void showUI() {
        tv_bar_title.setText("信息采集");

        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745d5c);
        refresh.setHeaderView(headerView);

        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);

        ryr_collection.setLayoutManager(new LinearLayoutManager(this));
        ryr_collection.addItemDecoration(new SpacesItemDecoration(0, 1,
                ContextCompat.getColor(this, R.color.line_divider)));

        mAdapter = new CollectionAdapter(mList, this);
        ryr_collection.setAdapter(mAdapter);
        // Load more is turned off, so the list is only refreshed as a whole. onLoadMore would
        // repeat the same full request.
        refresh.setEnableLoadmore(false);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                getCollectionInfo();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                getCollectionInfo();
            }
        });
        mAdapter.setOnItemClickListener(new CollectionAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Routes by the tapped item's title text: one title opens the face list, the other
                // opens the ID card list, and any other title does nothing. A missing title key
                // throws JSONException, which is only logged.
                JSONObject object = mList.get(position);
                try {
                    if (object.getString("title").equals("人脸采集")) {
                        CollectionFaceListActivity.goUI(CollectionActivity.this);
                    } else if (object.getString("title").equals("身份信息采集")) {
                        CollectionCardListActivity.goUI(CollectionActivity.this);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getCollectionInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("service", "Parents_Collect.GetCollects");
        // Falls back to an empty string when no student id has been stored under this key.
        params.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        NetUtils.post(this,
                BaseApplication.Parent_App_Url,
                params,
                new NetUtils.NetCallBackListener() {
                    @Override
                    public void onSuccess(Object object) {
                        try {
                            JSONObject jsonParent = new JSONObject(object.toString());
                            // Expects the response shape {info: {items: [...]}}. A missing key
                            // throws JSONException before mList.clear, so the list and adapter
                            // stay unchanged.
                            JSONObject jsonInfo = jsonParent.getJSONObject("info");
                            JSONArray jsonArray = jsonInfo.getJSONArray("items");

                            mList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                mList.add(jsonArray.getJSONObject(i));
                            }

                            // The empty-state view is shown when the server returns zero items and
                            // hidden otherwise.
                            if (mList.size() == 0) {
                                lin_no_data.setVisibility(View.VISIBLE);
                            } else {
                                lin_no_data.setVisibility(View.GONE);
                            }

                            mAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // On failure the current list is kept and the message is shown as a toast.
                        Toast.makeText(x.app(), message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        // Ends both the refresh and the load-more animations, which covers
                        // whichever one started the request.
                        refresh.finishRefreshing();
                        refresh.finishLoadmore();
                    }
                });
    }

    /**
     * Starts this screen from any context.
     */
    public static void goUI(Context context) {
        Intent intent = new Intent(context, CollectionActivity.class);
        context.startActivity(intent);
    }
}
