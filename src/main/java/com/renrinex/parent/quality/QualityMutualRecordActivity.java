/*
 * Shows a paged list of student evaluation activities for the student number stored in shared
 * preferences under "_Student_Id". Pull-to-refresh resets page to 1 and load-more advances it, and
 * both call GetList. GetList posts to the parent service and updates mList, which is the same list
 * object the adapter reads, then notifies the adapter. Tapping a row passes that item's id,
 * allow_user_type and state to QualityStudentListActivity. A child result with request code 0 and
 * RESULT_OK triggers a fresh refresh from page 1.
 */
package com.renrinex.parent.quality;

import android.app.Activity;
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

@ContentView(R.layout.activity_quality_mutual)
public class QualityMutualRecordActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    @ViewInject(R.id.lin_no_data)
    private LinearLayout lin_no_data;

    @ViewInject(R.id.ryr_quality_mutual)
    private RecyclerView ryr_quality_mutual;

    private QualityMutualRecordAdapter mAdapter;

    /**
     * Source of the "_Student_Id" value that GetList sends as student_number; an absent key sends
     * an empty string.
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);

    /**
     * Shared by reference with mAdapter, so GetList must call notifyDataSetChanged after each
     * change for the rows to update.
     */
    private ArrayList<JSONObject> mList = new ArrayList<>();

    /**
     * One-based page index; GetList replaces it with the page number the server reports, and
     * failures undo a load-more increment.
     */
    private int page = 1;
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the refresh below starts, because the listener that showUI installs is
        // what turns the refresh into a GetList call for page 1.
        showUI();

        //获取数据
        refresh.startRefresh();//主动调用刷新
    }

    @Event(value = R.id.bt_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    private void showUI() {
        tv_bar_title.setText("学生互评");
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        // 修改刷新头部状态文字的颜色
        headerView.setTextColor(0xFF745D5C);
        refresh.setHeaderView(headerView);

        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);

        ryr_quality_mutual.setLayoutManager(new LinearLayoutManager(this));
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(
                0,
                0,
                ContextCompat.getColor(this, R.color.line_divider)
        );
        ryr_quality_mutual.addItemDecoration(itemDecoration);
        mAdapter = new QualityMutualRecordAdapter(mList, this);
        ryr_quality_mutual.setAdapter(mAdapter);

        // A refresh resets page to 1 so the list is replaced, while load-more increments page so
        // the next server page is appended.
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                GetList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                page++;
                GetList();
            }
        });

        mAdapter.setOnItemClickListener(new QualityMutualRecordAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // position is the adapter position at click time, so it indexes mList directly; a
                // missing id, allow_user_type or state key is only logged and nothing opens.
                JSONObject mItems = mList.get(position);
                try {
                    QualityStudentListActivity.goUI(
                            QualityMutualRecordActivity.this,
                            mList.get(position).getString("id"),
                            mItems.getInt("allow_user_type"),
                            mItems.getInt("state")
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the service name, student number, page and page_size (10) and merges the returned
     * "info.items" into mList.
     */
    private void GetList() {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("service", "Information_StudentEvaluate.GetActivitys");
        maps.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        maps.put("page", String.valueOf(page));
        maps.put("page_size", String.valueOf(pageSize));
        NetUtils.post(this, BaseApplication.Parent_App_Url, maps, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object strResult) {
                try {
                    JSONObject result = new JSONObject(strResult.toString()).getJSONObject("info");
                    JSONArray mArr = result.getJSONArray("items");
                    // The local counter follows the page the server actually returned rather than
                    // the one requested.
                    page = result.getInt("page");
                    // For example, page 2 with page_count 3 keeps load-more on, while page 3 of 3
                    // turns it off.
                    if (page < result.getInt("page_count")) {
                        refresh.setEnableLoadmore(true);
                    } else {
                        refresh.setEnableLoadmore(false);
                    }
                    // Page 1 replaces the list contents; any later page is appended after the rows
                    // already shown.
                    if (page == 1) {
                        mList.clear();
                    }
                    for (int i = 0; i < mArr.length(); i++) {
                        mList.add(mArr.getJSONObject(i));
                    }
                    // The empty view depends on the whole list, so an empty later page still
                    // leaves earlier rows visible.
                    if (mList.size() == 0) {
                        lin_no_data.setVisibility(View.VISIBLE);
                    } else {
                        lin_no_data.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Rolls back a load-more increment so the next load-more asks for the same
                    // page again; page never drops below 1.
                    if (page > 1) page--;
                }
            }

            @Override
            public void onError(String strErr) {
                if (page > 1) page--;
                Toast.makeText(x.app(), strErr, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Both are ended because this callback cannot tell whether a refresh or a
                // load-more started the request.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    /**
     * 跳转页面
     *
     * @param context
     */
    public static void goUI(Context context) {
        Intent intent = new Intent(context, QualityMutualRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page 1 when a child activity started with request code 0 reports RESULT_OK.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            refresh.startRefresh();
        }
    }
}
