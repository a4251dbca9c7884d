/*
 * Shows a paged list of one student's exam records, fetched by POST for the student number passed
 * in the launching intent under "StudentId". onCreate builds the views and then starts a refresh;
 * the refresh listener resets page to 1 and calls GetList, while load-more increments page first.
 * GetList sends the service name, student number, page and page size. On success it takes page
 * back from the response, enables load-more only while more pages remain, and clears the list on
 * page 1 before appending the items. The adapter reads that same list instance, and tapping a row
 * opens a report view for the student and the row's "id".
 */
package com.renrinex.parent.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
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
import com.renrinex.parent.examination.ExaminationTrendUI;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.report.adapter.ReportListAdapter;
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

@ContentView(R.layout.activity_report_list)
public class ReportListActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;

    @ViewInject(R.id.tv_bar_right)
    private AppCompatTextView tv_bar_right;

    @ViewInject(R.id.ryr_report)
    private RecyclerView ryr_report;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    
    @ViewInject(R.id.lin_no_data)
    private LinearLayout lin_no_data;

    /**
     * The adapter is built on this exact instance, and GetList changes it in place before
     * notifying; assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<JSONObject> mList = new ArrayList<>();
    private ReportListAdapter mAdapter;

    /**
     * 1-based page number of the latest request; after a successful response it is overwritten
     * with the server's own "page" value.
     */
    private int page = 1;
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUI();
        // startRefresh fires the onRefresh listener that showUI installs, so it must come after
        // showUI or the first load never happens.
        refresh.startRefresh();
    }

    @Event(R.id.iv_bar_back)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(R.id.tv_bar_right)
    private void onClickRight(View v){
        ExaminationTrendUI.Companion.goUI(this,getIntent().getStringExtra("StudentId"));
    }

    private void showUI() {
        tv_bar_title.setText("历次考试");
        tv_bar_right.setText("成绩趋势");

        //下拉跟随布局
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745d5c);
        refresh.setHeaderView(headerView);

        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);

        ryr_report.setLayoutManager(new LinearLayoutManager(this));
        ryr_report.addItemDecoration(new SpacesItemDecoration(0, 0, ContextCompat.getColor(this, R.color.line_divider)));
        mAdapter = new ReportListAdapter(mList, this);
        ryr_report.setAdapter(mAdapter);

        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull-down always restarts from the first page, and the page == 1 check in
                // GetList then replaces the list instead of appending.
                page = 1;
                GetList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Incremented before the request; onError undoes this if the request fails.
                page++;
                GetList();
            }
        });

        mAdapter.setOnItemClickListener(new ReportListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                try {
                    // position comes from the adapter, which indexes the same mList; if the row
                    // has no "id" key a JSONException is printed and nothing opens.
                    ReportShowActivity.goUI(ReportListActivity.this,getIntent().getStringExtra("StudentId"),mList.get(position).getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void GetList(){
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "Parents_Report.ExamHistorys");
        map.put("student_number", getIntent().getStringExtra("StudentId"));
        map.put("page", String.valueOf(page));
        map.put("page_size", String.valueOf(pageSize));
        NetUtils.post(this, BaseApplication.Parent_App_Url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                try {
                    // Expects {"info": {"items": [...], "page": n, "page_count": m}}. A missing
                    // key throws and skips every later step, so the list and the empty-state view
                    // stay as they were.
                    JSONObject jsonObject1 = new JSONObject(o.toString()).getJSONObject("info");
                    JSONArray array = jsonObject1.getJSONArray("items");
                    page = jsonObject1.getInt("page");
                    // Example: page 2 with page_count 3 keeps load-more on, while page 3 with
                    // page_count 3 turns it off. A page_count of 0 also turns it off.
                    if (page < jsonObject1.getInt("page_count")){
                        refresh.setEnableLoadmore(true);
                    }else {
                        refresh.setEnableLoadmore(false);
                    }
                    // Page 1 replaces the rows and later pages append. This relies on the server's
                    // page value, not on which gesture started the request.
                    if (page == 1){
                        mList.clear();
                    }
                    for (int i = 0;i < array.length(); i++){
                        mList.add(array.getJSONObject(i));
                    }
                    // The empty state depends on the whole list, so an empty later page leaves the
                    // earlier rows visible.
                    if (mList.size() == 0){
                        lin_no_data.setVisibility(View.VISIBLE);
                    }else {
                        lin_no_data.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorInfo) {
                // Reverts the load-more increment so the next load-more asks for the same page
                // again. Example: a failed request for page 3 sets page back to 2, and the next
                // load-more requests 3. A failed refresh leaves page at 1.
                if (page > 1) page--;
                Toast.makeText(x.app(), errorInfo, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Both indicators are closed whichever gesture started the request, because the
                // callback cannot tell the two apart.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    /**
     * Puts the student number under the "StudentId" key that this activity reads for the title-bar
     * action, the requests and row clicks.
     */
    public static void goUI(Context context,String student_number){
        Intent intent = new Intent(context, ReportListActivity.class);
        intent.putExtra("StudentId",student_number);
        context.startActivity(intent);
    }
}
