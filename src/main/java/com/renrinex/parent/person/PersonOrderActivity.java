/*
 * Shows the order list in a pull-to-refresh view that pages through the server's orders ten at a
 * time. Pull-down and load-more both go through getOrderList, which posts the current page number.
 * On reply it adopts the server's page, toggles load-more against page_count, and appends the rows
 * to the list the adapter reads. Tapping a row opens that order's details, and coming back with
 * result code 0 reloads from the first page.
 */
package com.renrinex.parent.person;

import android.content.Intent;
import android.os.Bundle;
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
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.order.OrderDetailsActivity;
import com.renrinex.parent.person.adapter.PersonOrderAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 个人中心-订单列表
 */
@ContentView(R.layout.activity_person_order)
public class PersonOrderActivity extends BaseActivity {

    private String TAG = PersonOrderActivity.class.getName();

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;

    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;

    @ViewInject(R.id.ryr_order)
    private RecyclerView ryr_order;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    private PersonOrderAdapter mPersonOrderAdapter;

    /**
     * Holds every loaded row; the same list is handed to the adapter and is indexed by position
     * when a row is tapped.
     */
    private ArrayList<JSONObject> mPersonOrderList = new ArrayList<>();

    /**
     * Page of the current request; starts at 1, is raised before a load-more, and is rolled back
     * when that request fails so it matches what is shown.
     */
    private int page = 1;

    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShowView();

        // Must follow ShowView, which registers the listener; starting the refresh fires onRefresh
        // and so performs the first load.
        refresh.startRefresh();
    }


    @Event(value = R.id.lin_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    private void ShowView() {
        tv_bar_title.setText("订单列表");

        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);

        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);

        ryr_order.setLayoutManager(new LinearLayoutManager(this));
        mPersonOrderAdapter = new PersonOrderAdapter(mPersonOrderList, this);
        ryr_order.setAdapter(mPersonOrderAdapter);

        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);

                // Resetting to 1 makes the reply clear the old rows before the new ones are added.
                page = 1;
                getOrderList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);

                // Raised before the request: with page 2 shown this asks for page 3, and a failure
                // puts it back to 2.
                page++;
                getOrderList();
            }
        });

        mPersonOrderAdapter.setOnItemClickListener(new PersonOrderAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {

                try {
                    // Request code 0 is the one onActivityResult checks; the row's orderid field
                    // is passed to the details screen as the OrderId extra.
                    startActivityForResult(new Intent(PersonOrderActivity.this, OrderDetailsActivity.class).putExtra("OrderId", mPersonOrderList.get(position).getString("orderid")), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private void getOrderList() {

        HashMap<String, String> params = new HashMap<>();
        params.put("service", "Product_ProductInfo.GetOrderList");
        params.put("page", String.valueOf(page));
        params.put("page_size", String.valueOf(pageSize));

        NetUtils.post(this, "http://api.example/Coreapi/", params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {

                try {
                    JSONObject jsonObject = new JSONObject(result.toString()).getJSONObject("info").getJSONObject("order_list");
                    JSONArray items = jsonObject.getJSONArray("items");

                    // The server's page replaces the local one, so later load-more steps count
                    // from what was actually returned.
                    page = jsonObject.getInt("page");
                    // Load-more stays on only while pages remain: page 2 of 3 enables it, page 3
                    // of 3 turns it off.
                    if (page < jsonObject.getInt("page_count")) {
                        refresh.setEnableLoadmore(true);
                    } else {
                        refresh.setEnableLoadmore(false);
                    }


                    // Clearing only when page 1 arrives keeps the old rows on screen until a
                    // refresh actually succeeds.
                    if (page == 1) {
                        mPersonOrderList.clear();
                    }

                    for (int i = 0; i < items.length(); i++) {
                        mPersonOrderList.add(items.getJSONObject(i));
                    }

                    // The empty view depends on the whole list, not on this reply, so an empty
                    // later page leaves loaded rows visible.
                    if (mPersonOrderList.size() == 0) {
                        lin_nodata.setVisibility(View.VISIBLE);
                    } else {
                        lin_nodata.setVisibility(View.GONE);
                    }

                    mPersonOrderAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that does not parse counts as failed, so a page raised by load-more
                    // is undone; page 1 is never lowered.
                    if (page > 1) page--;
                }

            }

            @Override
            public void onError(String msg) {
                if (page > 1) page--;
                Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Ends both the pull-down and the load-more animation, since either one may have
                // started this request.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode 0 is Activity.RESULT_CANCELED, which the platform reports when the details
        // screen closes without setting a result, for example after Back; the list is then
        // reloaded from page 1.
        if (requestCode == 0 && resultCode == 0) {
            refresh.startRefresh();
        }

    }
}
