/*
 * Lists the student mutual-evaluation activities from the teacher service in pages, and lets the
 * user open one or go to the add screen. Refresh and load-more callbacks set page and call
 * GetList, whose reply replaces or extends mList, the list the adapter was built over. page is
 * shared: set by the gesture, overwritten by the server's page in the reply, and stepped back by a
 * failed load-more. A result with request code 0 and RESULT_OK restarts the list from page 1.
 */
package com.renrinex.parent.quality;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

@ContentView(R.layout.activity_quality_mutual)
public class QualityMutualActivity extends BaseActivity {
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;
    @ViewInject(R.id.img_bar_right)
    private AppCompatImageView img_bar_right;
    @ViewInject(R.id.lin_no_data)
    private LinearLayout lin_no_data;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.ryr_quality_mutual)
    private RecyclerView ryr_quality_mutual;
    private QualityMutualListAdapter mAdapter;
    /**
     * Accumulates records across pages; the adapter holds this same list, so it is changed in
     * place.
     */
    private ArrayList<JSONObject> mList = new ArrayList<>();
    /**
     * page starts at 1 and pageSize asks for 10 records per request.
     */
    private int page = 1, pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUI();
        // Fires the onRefresh callback, which loads page 1 with the header shown.
        refresh.startRefresh();
    }

    @Event(value = {R.id.ibn_bar_left}, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = {R.id.img_bar_right}, type = View.OnClickListener.class)
    private void onClickAdd(View view) {
        // onActivityResult reloads the list when a result with request code 0 and RESULT_OK
        // arrives.
        QualityMutualAddActivity.goUI(this);
    }

    private void showUI() {
        tv_bar_title.setText("学生互评设置列表");
        img_bar_right.setImageResource(R.mipmap.icon_bar_add);
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xFF745D5C);
        refresh.setHeaderView(headerView);
        LoadingView topView = new LoadingView(this);
        refresh.setBottomView(topView);
        ryr_quality_mutual.setLayoutManager(new LinearLayoutManager(this));
        ryr_quality_mutual.addItemDecoration(new SpacesItemDecoration(0, 0, ContextCompat.getColor(this, R.color.line_divider)));
        mAdapter = new QualityMutualListAdapter(mList, this);
        ryr_quality_mutual.setAdapter(mAdapter);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to 1 makes the reply clear mList rather than append to it.
                page = 1;
                GetList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Advanced before the request and stepped back in onError if the request fails.
                page++;
                GetList();
            }
        });
        mAdapter.setOnItemClickListener(new QualityMutualListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // m and mList.get(position) are the same record; id, allow_user_type and state are
                // all passed on, and if any is missing or not of the asked type the JSONException
                // is printed and nothing opens.
                JSONObject m = mList.get(position);
                try {
                    QualityStudentListActivity.goUI(QualityMutualActivity.this, mList.get(position).getString("id"), m.getInt("allow_user_type"), m.getInt("state"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void GetList() {
        HashMap<String, String> hashMap = new HashMap<>();
        // Always queries the teacher endpoint; only the paging values vary between calls.
        hashMap.put("service", "Teacher_Evaluate.ActivityList");
        hashMap.put("page", String.valueOf(page));
        hashMap.put("page_size", String.valueOf(pageSize));
        NetUtils.post(QualityMutualActivity.this, BaseApplication.Teacher_App_Url, hashMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString()).getJSONObject("info");
                    JSONArray jsonArray = jsonObject.getJSONArray("items");
                    // Adopts the server's page number so later load-more steps continue from what
                    // was returned.
                    page = jsonObject.getInt("page");
                    // Load-more stays enabled while pages remain, for example page 1 of 4 enables
                    // it and page 4 of 4 disables it.
                    if (page < jsonObject.getInt("page_count")) {
                        refresh.setEnableLoadmore(true);
                    } else {
                        refresh.setEnableLoadmore(false);
                    }
                    // A first page replaces the list; any other page is appended after the
                    // existing rows.
                    if (page == 1) {
                        mList.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mList.add(jsonArray.getJSONObject(i));
                    }
                    // The empty view tracks the whole list, so a short final page does not show
                    // it.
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
            public void onError(String error) {
                // Undoes the load-more increment so a retry asks for the same page; a refresh at
                // page 1 is left as is.
                if (page > 1) page--;
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Closes both the header and footer indicators, whichever one started this
                // request.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    public static void goUI(Context context) {
        Intent intent = new Intent(context, QualityMutualActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or a canceled result leaves the list as it is; a match restarts
        // from page 1 through onRefresh.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            refresh.startRefresh();
        }
    }
}
