/*
 * Lists patrol inspection records page by page in a pull-to-refresh RecyclerView. From here the
 * user can open an existing record or create a new one in SecurityDetailsActivity. onCreate sets
 * up the views and calls startRefresh, whose listener resets page to 1 and loads the first page;
 * load-more increments page and appends the results. The page field is shared between the listener
 * and the response callback: on success it is overwritten with the page the server reports, and
 * failed load-more attempts step it back. Load-more is switched on only while the returned page is
 * below page_count.
 */
package com.renrinex.parent.security;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.renrinex.parent.security.adapter.SecurityRecordAdapter;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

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

@ContentView(value = R.layout.activity_security_list)
public class SecurityListActivity extends BaseActivity {

    private String TAG = SecurityListActivity.class.getName();

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;
    @ViewInject(R.id.img_bar_right)
    private ImageView img_bar_right;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.ryr_security_record)
    private RecyclerView ryr_security_record;
    private SecurityRecordAdapter mSecurityRecordAdapter;
    /**
     * Backing rows, shared by reference with mSecurityRecordAdapter; a refresh clears them and a
     * load-more appends to them.
     */
    private List<JSONObject> mList = new ArrayList<>();

    /**
     * page holds the page being requested or last loaded; pageSize is sent as page_size, so each
     * request asks for 10 items.
     */
    private int page = 1, pageSize = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        // Fires the refresh listener's onRefresh, which performs the first load; nothing else
        // starts a load when the screen opens.
        refresh.startRefresh();
    }


    private void ShowView() {
        tv_bar_title.setText("巡检记录");
        img_bar_right.setImageResource(R.mipmap.icon_bar_add);

        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        // ARGB colour for the header text.
        headerView.setTextColor(0xFF745D5C);
        refresh.setHeaderView(headerView);

        LoadingView footerView = new LoadingView(this);
        refresh.setBottomView(footerView);

        ryr_security_record.setLayoutManager(new LinearLayoutManager(this));
        ryr_security_record.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(this, R.color.line_divider)));

        mSecurityRecordAdapter = new SecurityRecordAdapter(mList, this);
        ryr_security_record.setAdapter(mSecurityRecordAdapter);

        // Off until a response shows that more pages remain, so pulling up before any data arrives
        // loads nothing.
        refresh.setEnableLoadmore(false);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Each refresh restarts from the first page.
                page = 1;
                GetSecurityRecordList(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Advanced before the request is sent; the failure paths step it back so a retry
                // asks for the same page. For example, on page 2 a load-more sets page to 3, and
                // if that request fails page returns to 2.
                page++;
                GetSecurityRecordList(false);
            }
        });

        mSecurityRecordAdapter.setOnItemClickListener(new SecurityRecordAdapter.OnItemClickListener() {
            @Override
            public void onClick(String id) {
                // Opens the details screen for the tapped record, passing its id as "SecurityId".
                startActivity(new Intent(SecurityListActivity.this, SecurityDetailsActivity.class).putExtra("SecurityId", id));
            }
        });
    }

    @Event(value = {R.id.img_bar_back}, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = {R.id.img_bar_right}, type = View.OnClickListener.class)
    private void onClickAdd(View view) {
        // Opens the details screen without a "SecurityId" extra, unlike a row tap.
        startActivity(new Intent(this, SecurityDetailsActivity.class));
    }

    /**
     * Posts a signed page request; isRefresh decides whether the response replaces mList or
     * extends it.
     */
    private void GetSecurityRecordList(final boolean isRefresh) {
        RequestParams params = ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service", "Patrol_Index.GetList");
        params.addQueryStringParameter("page", String.valueOf(page));
        params.addQueryStringParameter("page_size", String.valueOf(pageSize));
        // Added after page and page_size so that SortRequestParams is given the complete parameter
        // set.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));
        org.xutils.x.http().post(params, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                Log.d(TAG, object.toString());
                AnalysisData(isRefresh, object);
            }

            private void AnalysisData(boolean isRefresh, JSONObject object) {
                try {
                    int ret = object.getInt("ret");
                    switch (ret) {
                        case 200:
                            JSONObject data = object.getJSONObject("data");
                            int code = data.getInt("code");
                            switch (code) {
                                case 0:
                                    JSONObject info = data.getJSONObject("info");
                                    JSONArray items = info.getJSONArray("items");
                                    // Taken from the response, so the local counter follows the
                                    // page the server actually returned.
                                    page = info.getInt("page");
                                    // For example, page 2 with page_count 3 enables load-more,
                                    // while page 3 of 3 disables it.
                                    if(page<info.getInt("page_count")){
                                        refresh.setEnableLoadmore(true);
                                    }else{
                                        refresh.setEnableLoadmore(false);
                                    }
                                    if (isRefresh) {
                                        mList.clear();
                                    }
                                    for (int i = 0; i < items.length(); i++) {
                                        JSONObject jsonObject = items.getJSONObject(i);
                                        mList.add(jsonObject);
                                    }
                                    mSecurityRecordAdapter.notifyDataSetChanged();
                                    break;
                                default:
                                    // Undoes the page++ from onLoadMore; refresh requests already
                                    // use page 1 and are left alone.
                                    if (!isRefresh && page > 1) page--;
                                    Toast.makeText(SecurityListActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                                    break;
                            }
                            break;
                        default:
                            if (!isRefresh && page > 1) page--;
                            Toast.makeText(SecurityListActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A refresh runs with page at 1, so the page > 1 guard limits this step back to
                // load-more requests.
                if (!b && page > 1) page--;
                Toast.makeText(SecurityListActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Both calls run after every outcome, so neither the header spinner nor the footer
                // spinner stays visible.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }
}
