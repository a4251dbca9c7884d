/*
 * Shows a paged list of orders fetched from the server, with pull-to-refresh and load-more.
 * ShowView wires the refresh layout and the adapter, and the adapter reads the same mOrderList
 * instance that the response handler fills. onCreate then starts a refresh. A refresh resets page
 * to 1 and GetOrderList(true) replaces the rows, while load-more raises page and appends. Each
 * successful response overwrites the local page counter and decides whether load-more stays
 * enabled. Tapping a row opens a course or product detail screen, chosen by the order's
 * order_type, and passes the order's fields as Bundle strings.
 */
package com.renrinex.parent.user;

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
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.order.OrderCourseDetailsActivity;
import com.renrinex.parent.order.OrderProductDetailsActivity;
import com.renrinex.parent.user.adapter.UserOrderAdapter;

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
 * 订单列表
 */
@ContentView(R.layout.activity_user_order)
public class UserOrderActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.ryr_order)
    private RecyclerView ryr_order;
    private UserOrderAdapter mUserOrderAdapter;

    private String TAG = UserOrderActivity.class.getName();
    /**
     * This is the same list instance the adapter reads. It is cleared and appended to only in
     * AnalysisData, and each change there is followed by notifyDataSetChanged.
     */
    private List<JSONObject> mOrderList = new ArrayList<>();

    /**
     * One-based page of the latest request. Load-more raises it before the request and failures
     * roll it back, while a successful response replaces it with the server's value.
     */
    private int page = 1;
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();

        // This must come after ShowView so the refresh listener is already set; the refresh goes
        // through onRefresh below and loads page 1.
        refresh.startRefresh();
    }

    private void ShowView() {
        tv_bar_title.setText("订单列表");
        //设置头尾部样式
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);

        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);

        ryr_order.setLayoutManager(new LinearLayoutManager(this));
        mUserOrderAdapter = new UserOrderAdapter(mOrderList, this);
        ryr_order.setAdapter(mUserOrderAdapter);

        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is raised before the request so GetOrderList sends the next page, e.g.
                // 1 becomes 2. AnalysisData or onError steps it back if that page does not arrive.
                page++;
                GetOrderList(false);
            }

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh always restarts from page 1 and passes true, so the old rows are cleared
                // when a good response arrives rather than now.
                page = 1;
                GetOrderList(true);
            }
        });

        mUserOrderAdapter.setOnItemClickListener(new UserOrderAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The position is the adapter position at tap time, which indexes this same shared
                // list.
                JSONObject mJsonOrder = mOrderList.get(position);

                // A missing key throws JSONException before startActivity, so the tap does
                // nothing; order types other than the two below are ignored too.
                try {
                    // Course orders send every value as a string under these Bundle names.
                    if (mJsonOrder.getString("order_type").equals("guidance")) {
                        Bundle mBundle = new Bundle();
                        mBundle.putString("Logo", mJsonOrder.getString("product_image"));
                        mBundle.putString("Name", mJsonOrder.getString("product_name"));
                        mBundle.putString("School", mJsonOrder.getString("school_name"));
                        mBundle.putString("Teacher", mJsonOrder.getString("teacher_name"));
                        mBundle.putString("Course", mJsonOrder.getString("subject_name"));
                        mBundle.putString("OrderId", mJsonOrder.getString("orderid"));
                        mBundle.putString("OrderTime", mJsonOrder.getString("setup_time"));
                        mBundle.putString("OrderStatus", mJsonOrder.getString("status"));
                        startActivity(new Intent(UserOrderActivity.this, OrderCourseDetailsActivity.class)
                                .putExtras(mBundle));
                    } else if (mJsonOrder.getString("order_type").equals("padservice")) {
                        Bundle mBundle = new Bundle();
                        mBundle.putString("Logo", mJsonOrder.getString("product_image"));
                        mBundle.putString("Name", mJsonOrder.getString("product_name"));
                        mBundle.putString("Color", mJsonOrder.getString("remarks"));
                        mBundle.putString("Num", mJsonOrder.getString("num"));
                        mBundle.putString("Price", mJsonOrder.getString("value"));
                        mBundle.putString("OrderId", mJsonOrder.getString("orderid"));
                        mBundle.putString("OrderTime", mJsonOrder.getString("setup_time"));
                        mBundle.putString("OrderStatus", mJsonOrder.getString("status"));
                        startActivity(new Intent(UserOrderActivity.this, OrderProductDetailsActivity.class)
                                .putExtras(mBundle));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Event(value = R.id.lin_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * 获取订单列表
     * @param isRefresh
     */
    private void GetOrderList(final boolean isRefresh) {
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(this, "http://appapi.example/Client");
        mRequestParams.addQueryStringParameter("service", "Product_ProductInfo.GetOrderList");
        // page and page_size are sent as query parameters on a POST, so the server returns at most
        // pageSize items per call.
        mRequestParams.addQueryStringParameter("page", String.valueOf(page));
        mRequestParams.addQueryStringParameter("page_size", String.valueOf(pageSize));
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(isRefresh, result);
            }

            private void AnalysisData(boolean isRefresh, JSONObject result) {
                try {
                    // A ret of 200 means the request was handled; any other ret shows the server's
                    // msg text as a toast.
                    switch (result.getInt("ret")) {
                        case 200:
                            JSONObject mJsonData = result.getJSONObject("data");
                            switch (mJsonData.getInt("code")) {
                                case 0:
                                    JSONObject mJsonHome = mJsonData.getJSONObject("info").getJSONObject("order_list");
                                    JSONArray mTaskJsonArray = mJsonHome.getJSONArray("items");

                                    // The server's page replaces the local one, and load-more
                                    // stays on only while pages remain. For example, page 2 of
                                    // page_count 3 enables it and page 3 of 3 disables it.
                                    page = mJsonHome.getInt("page");
                                    if (page < mJsonHome.getInt("page_count"))
                                        refresh.setEnableLoadmore(true);
                                    else
                                        refresh.setEnableLoadmore(false);
                                    // Clearing happens only here, after a code-0 response, so a
                                    // failed refresh keeps the old rows on screen.
                                    if (isRefresh)
                                        mOrderList.clear();
                                    for (int i1 = 0; i1 < mTaskJsonArray.length(); i1++) {
                                        mOrderList.add(mTaskJsonArray.getJSONObject(i1));
                                    }
                                    mUserOrderAdapter.notifyDataSetChanged();
                                    break;
                                default:
                                    // On load-more, any code other than 0 steps page back so the
                                    // next load-more asks for the same page again, e.g. 3 becomes
                                    // 2.
                                    if (!isRefresh) page--;
                                    break;
                            }
                            break;
                        default:
                            Toast.makeText(UserOrderActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // This rolls back a load-more increment after a request failure. In xUtils,
                // isOnCallback is true when the exception came from the onSuccess code itself, and
                // in that case the counter is left as it is. Page 1 is never lowered to 0.
                if (!isOnCallback && page > 1) page--;

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so the header and footer
                // animations always stop.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }
}
