/*
 * Shows per-author publishing statistics for a month chosen in the title bar, and opens that
 * author's article list on tap. onCreate sets up the list, fills the date label with the current
 * month as yyyy-MM, then starts a refresh. Each refresh calls GetList with isReturn true, which
 * sends the label's text as select_month and replaces the list with the returned items. Picking a
 * month in the time picker rewrites the label and starts a new refresh, so the label text is the
 * only source of the month sent. Load-more is switched off, so the results form one unpaged list.
 */
package com.renrinex.parent.student.development;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.student.development.adapter.DevelopmentArticleStatisticsAdapter;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_development_article_statistics)
public class DevelopmentArticleStatisticsActivity extends BaseActivity {
    private String TAG = DevelopmentArticleStatisticsActivity.class.getName();

    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;

    @ViewInject(R.id.ryr_development_article_statistics)
    private RecyclerView ryr_development_article_statistics;

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    @ViewInject(R.id.tv_bar_date)
    private AppCompatTextView tv_bar_date;

    private DevelopmentArticleStatisticsAdapter mAdapter;

    /**
     * Rows are kept as the raw JSONObjects from the reply; the same list is given to the adapter,
     * which reads fields from them directly.
     */
    private ArrayList<JSONObject> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        // Must run before startRefresh, because GetList reads the month from this label.
        ShowNowDate();
        refresh.startRefresh();
    }

    private void ShowView() {
        tv_bar_title.setText("文章发表统计");

        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);
        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);

        ryr_development_article_statistics.setLayoutManager(new LinearLayoutManager(this));
        ryr_development_article_statistics.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(this, R.color.line_divider)));
        mAdapter = new DevelopmentArticleStatisticsAdapter(mList);
        ryr_development_article_statistics.setAdapter(mAdapter);

        // With load-more off, only pull-to-refresh triggers a load; the onLoadMore branch below
        // would call GetList(false), which appends without clearing.
        refresh.setEnableLoadmore(false);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                GetList(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                GetList(false);
            }
        });

        mAdapter.setOnItemClickListener(new DevelopmentArticleStatisticsAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                try {
                    // from_id and from_name become the AuthorId and Title extras of the rank list;
                    // a missing key throws, gets logged, and nothing opens.
                    DevelopmentArticleRankListActivity.goUI(DevelopmentArticleStatisticsActivity.this, mList.get(position).getString("from_id"), mList.get(position).getString("from_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Event(value = R.id.img_back, type = View.OnClickListener.class)
    private void onClickBack(View v) {
        onBackPressed();
    }

    private void GetList(final boolean isReturn) {
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "Information_DevelopStatistics.GetDevelopArticlesToPublish");
        // The label holds a yyyy-MM string written either by ShowNowDate or by the picker
        // callback.
        map.put("select_month", tv_bar_date.getText().toString());

        NetUtils.post(getParent(), BaseApplication.Teacher_App_Url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject json = new JSONObject(result.toString());
                    JSONObject info = json.getJSONObject("info");
                    JSONArray items = info.getJSONArray("items");
                    // The old rows are cleared only after info and items parsed, so a malformed
                    // reply leaves the previous month's rows in place.
                    if (isReturn)
                        mList.clear();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        mList.add(item);
                    }
                    // The empty view is shown when the chosen month returns no items.
                    if (mList.size() == 0)
                        lin_nodata.setVisibility(View.VISIBLE);
                    else
                        lin_nodata.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // On a network error only a toast appears; the list keeps whatever it showed
                // before.
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Called after success and error alike, so the refresh header never stays
                // spinning.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    @Event(value = R.id.lin_date, type = View.OnClickListener.class)
    private void onClickBarDate(View v) {
        ShowTimePickerView();
    }

    private void ShowTimePickerView() {
        new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Uses the same pattern as ShowNowDate, so the server always gets select_month in
                // one format.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                tv_bar_date.setText(sdf.format(date));
                refresh.startRefresh();
            }
        })
                .setType(new boolean[]{true, true, false, false, false, false})
                .setTitleText("选择要跳转的年月")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build().show();
    }

    private void ShowNowDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        // Uses the device clock and default time zone, so the initial month is the local current
        // month.
        tv_bar_date.setText(sdf.format(calendar.getTime()));
    }
}
