/*
 * Shows a paged list of evaluation records for one student, category, school year and term, all
 * taken from the intent that goUI builds. onCreate sets up the views and starts a refresh, and the
 * refresh layout's pull and load-more callbacks set page and call GetList, which posts the query
 * and merges the reply into mList. The adapter is built over mList, so GetList changes that list
 * in place and then notifies the adapter. page is shared between the callbacks and the reply: the
 * gesture sets it, the server's reply overwrites it, and an error rolls a load-more step back.
 */
package com.renrinex.parent.quality;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.renrinex.parent.base.BaseSharedPreferences;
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

@ContentView(R.layout.activity_quality_more_list)
public class QualityMoreListActivity extends BaseActivity {
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;
    @ViewInject(R.id.lin_no_data)
    private LinearLayout lin_no_data;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.ryr_quality_more)
    private RecyclerView ryr_quality_more;
    private QualityRecordListAdapter mAdapter;
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(QualityMoreListActivity.this);
    /**
     * Holds every record loaded so far across pages; the adapter was given this same list object,
     * so it is mutated in place rather than replaced.
     */
    private ArrayList<JSONObject> mList = new ArrayList<>();
    /**
     * page starts at 1 and is the page being requested; pageSize asks for 10 records per request.
     */
    private int page = 1, pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUI();
        // Fires the onRefresh callback set in showUI, so the first page loads with the pull-down
        // header shown.
        refresh.startRefresh();
    }

    @Event(value = {R.id.ibn_bar_left}, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    private void showUI() {
        tv_bar_title.setText("综合素质评价记录");
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xFF745D5C);
        refresh.setHeaderView(headerView);
        LoadingView topView = new LoadingView(this);
        refresh.setBottomView(topView);
        ryr_quality_more.setLayoutManager(new LinearLayoutManager(this));
        ryr_quality_more.addItemDecoration(new SpacesItemDecoration(0, 0, ContextCompat.getColor(this, R.color.line_divider)));
        mAdapter = new QualityRecordListAdapter(mList, QualityMoreListActivity.this);
        ryr_quality_more.setAdapter(mAdapter);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull-down restarts at page 1 so the reply clears mList instead of appending to
                // it.
                page = 1;
                GetList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Advanced before the request; onError steps it back if the request fails, so the
                // next attempt asks for the same page.
                page++;
                GetList();
            }
        });
        mAdapter.setOnItemClickListener(new QualityRecordListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                try {
                    // position indexes mList directly, matching the adapter rows because the
                    // adapter holds this same list; a record without an id string throws and the
                    // tap does nothing.
                    QualityDetailsActivity.goUI(QualityMoreListActivity.this, mList.get(position).getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void GetList() {
        HashMap<String, String> hashMap = new HashMap<>();
        String url = "";
        // The stored user type picks the service name and base URL; with any other value url stays
        // empty and no service key is sent.
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            hashMap.put("service", "Teacher_Evaluate.GetAnalyseRecords");
            url = BaseApplication.Teacher_App_Url;
        } else if (mSharedPreferences.getString("_User_Type", "").equals("parents")) {
            hashMap.put("service", "Parents_Evaluate.GetAnalyseRecords");
            url = BaseApplication.Parent_App_Url;
            hashMap.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        }
        // HashMap.put replaces any student_number set above, so the value sent is the intent's
        // StudentId.
        hashMap.put("student_number", getIntent().getStringExtra("StudentId"));
        hashMap.put("category_id", getIntent().getStringExtra("CategoryId"));
        hashMap.put("school_year", getIntent().getStringExtra("SchoolYear"));
        hashMap.put("term", getIntent().getStringExtra("Term"));
        hashMap.put("page", String.valueOf(page));
        hashMap.put("page_size", String.valueOf(pageSize));
        NetUtils.post(QualityMoreListActivity.this, url, hashMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString()).getJSONObject("info");
                    JSONArray jsonArray = jsonObject.getJSONArray("items");
                    // The server's page number becomes the current page, keeping later load-more
                    // steps in line with what was actually returned.
                    page = jsonObject.getInt("page");
                    // Load-more stays on only while pages remain: page 2 with page_count 3 enables
                    // it, page 3 of 3 disables it.
                    if (page < jsonObject.getInt("page_count")) {
                        refresh.setEnableLoadmore(true);
                    } else {
                        refresh.setEnableLoadmore(false);
                    }
                    // Page 1 means a fresh load, so old rows are dropped before the new ones are
                    // added; later pages append.
                    if (page == 1) {
                        mList.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mList.add(jsonArray.getJSONObject(i));
                    }
                    // The empty view shows only when no record at all is loaded, not when a later
                    // page comes back empty.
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
                // Only a load-more raises page above 1, so this returns it to the last loaded
                // page; a failed refresh keeps 1.
                if (page > 1) page--;
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Both indicators are stopped whatever gesture began the request, so neither stays
                // open after success or error.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    /**
     * Stores the four query values as extras under the keys GetList reads back.
     */
    public static void goUI(Context context, String StudentId, String CategoryId, String SchoolYear, String Term) {
        Intent intent = new Intent(context, QualityMoreListActivity.class);
        intent.putExtra("StudentId", StudentId);
        intent.putExtra("CategoryId", CategoryId);
        intent.putExtra("SchoolYear", SchoolYear);
        intent.putExtra("Term", Term);
        context.startActivity(intent);
    }
}
