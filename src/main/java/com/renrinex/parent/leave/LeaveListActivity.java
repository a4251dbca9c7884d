/*
 * Shows the signed-in parent's leave requests as a paged list with pull-to-refresh and load-more,
 * and opens LeaveDetailsActivity for a tapped item or for a new request. Each resume starts a
 * refresh, whose listener resets page to 1 and calls GetLeaveList, while load-more advances page
 * before calling it. GetLeaveList sends a signed xUtils POST. Its callback replaces or extends
 * mLeaveList, sets page and the load-more switch from the server's paging fields, and keeps
 * remind_text for the detail screen. A failed load-more undoes its page increment, so the same
 * page is asked for again.
 */
package com.renrinex.parent.leave;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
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
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.leave.adapter.LeaveAdapter;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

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

@ContentView(R.layout.activity_leave_list)
public class LeaveListActivity extends BaseActivity {
    private String TAG = LeaveListActivity.class.getName();
    @ViewInject(R.id.ryr_leave)
    private RecyclerView ryr_leave;
    @ViewInject(R.id.img_bar_right)
    private AppCompatImageView img_bar_right;
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    private LeaveAdapter mLeaveAdapter;
    /**
     * Backs the adapter directly: it is handed to LeaveAdapter once, so it is cleared and appended
     * in place rather than replaced, and item clicks index into it by adapter position.
     */
    private ArrayList<JSONObject> mLeaveList = new ArrayList<>();

    /**
     * page is the 1-based page the last request asked for; both the refresh listener and the
     * response move it. pageSize is sent with every request.
     */
    private int page=1,pageSize=10;
    /**
     * Holds remind_text from the latest successful response and is passed to LeaveDetailsActivity
     * as LeaveWaring; it stays empty until such a response has arrived.
     */
    private String mLeaveWaring="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first load happens here, not in onCreate. The list also reloads from page 1 each
        // time the screen returns to the front, such as after closing LeaveDetailsActivity.
        refresh.startRefresh();
    }

    @Event(value = R.id.img_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = R.id.img_bar_right,type = View.OnClickListener.class)
    private void onClickAdd(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("LeaveWaring",mLeaveWaring);
        // An empty LeaveId, where an item tap sends the tapped record's id.
        bundle.putString("LeaveId", "");
        startActivity(new Intent(this, LeaveDetailsActivity.class).putExtras(bundle));
    }

    private void ShowView() {
        tv_bar_title.setText("请假申请");
        img_bar_right.setImageResource(R.mipmap.icon_bar_add);
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);
        LoadingView bottomView = new LoadingView(this);
        refresh.setBottomView(bottomView);

        ryr_leave.setLayoutManager(new LinearLayoutManager(this));
        ryr_leave.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(this, R.color.line_divider)));
        mLeaveAdapter = new LeaveAdapter(mLeaveList,this);
        ryr_leave.setAdapter(mLeaveAdapter);

        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page=1;
                GetLeaveList(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is advanced before the request, and GetLeaveList's failure paths
                // decrement it again. So a failed load-more leaves page where it was: 2 goes to 3
                // and back to 2.
                page++;
                GetLeaveList(false);
            }
        });

        mLeaveAdapter.setOnItemClickListener(new LeaveAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                JSONObject mObject = mLeaveList.get(position);
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("LeaveWaring",mLeaveWaring);
                    bundle.putString("LeaveId", mObject.getString("id"));
                    startActivity(new Intent(LeaveListActivity.this, LeaveDetailsActivity.class).putExtras(bundle));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 请假列表 (Parents_Leave.GetLeaveApprovalIndex)
     */
    public void GetLeaveList(final boolean isRefresh) {
        SharedPreferences mPreferences = BaseSharedPreferences.getSharedPreferences(LeaveListActivity.this);
        RequestParams params = ServiceUrl.GetRequestParams(LeaveListActivity.this, BaseApplication.Parent_App_Url);
        params.addQueryStringParameter("service", "Parents_Leave.GetLeaveApprovalIndex");
        // The student id comes from shared preferences and is an empty string when none is stored.
        params.addQueryStringParameter("student_number", mPreferences.getString("_Student_Id", ""));
        params.addQueryStringParameter("page", String.valueOf(page));
        params.addQueryStringParameter("page_size", String.valueOf(pageSize));
        // SortRequestParams is handed the params as they stand, so the signature is made after the
        // four query parameters are set, and it is added last.
        String signature = ServiceUrl.SortRequestParams(params);
        params.addQueryStringParameter("signature", signature);
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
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
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }

            private void AnalysisData(JSONObject result) {
                try {
                    int ret = result.getInt("ret");
                    // There are two status levels. ret must be 200 and data.code must be 0.
                    // Otherwise the msg from the failing level is shown, the list is left
                    // unchanged and a load-more gives its page back.
                    if (ret == 200) {
                        JSONObject data = result.getJSONObject("data");
                        if (data.getInt("code") == 0) {

                            JSONObject info = data.getJSONObject("info");
                            JSONObject leave_list = info.getJSONObject("leave_list");
                            mLeaveWaring = leave_list.getString("remind_text");
                            JSONArray items = leave_list.getJSONArray("items");
                            // The server's page replaces the local counter. Load-more stays on
                            // only while that page is below page_count: page 2 of 3 keeps it on,
                            // and page 3 of 3 turns it off.
                            page = leave_list.getInt("page");
                            if (page < leave_list.getInt("page_count")) {
                                refresh.setEnableLoadmore(true);
                            } else {
                                refresh.setEnableLoadmore(false);
                            }
                            // A refresh clears the list before appending, so only page 1 is shown;
                            // a load-more appends after the rows already shown.
                            if(isRefresh){
                                mLeaveList.clear();
                            }
                            for (int i = 0; i < items.length(); i++) {
                                mLeaveList.add(items.getJSONObject(i));
                            }
                            mLeaveAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(LeaveListActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                            if (!isRefresh) {
                                page--;
                            }
                        }
                    } else {
                        Toast.makeText(LeaveListActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                        if (!isRefresh) {
                            page--;
                        }
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                    // A malformed response is handled like a refused one: nothing new is shown and
                    // a load-more gives its page back.
                    if (!isRefresh) {
                        page--;
                    }
                }
            }
        });
    }

}
