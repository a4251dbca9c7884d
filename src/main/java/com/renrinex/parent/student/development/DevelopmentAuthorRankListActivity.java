/*
 * Shows one month's author ranking. On creation it sets up the title, the list and the refresh
 * container, fills the month label with the current year and month, then posts a request whose
 * month parameter is read back from that label. The success callback rebuilds the shared list
 * mList: the first three returned items go into one holder and each later item gets its own
 * holder. It then toggles the empty-state view and notifies the adapter. Picking a month in the
 * picker rewrites the label and repeats the same request.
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
import com.bigkoo.pickerview.view.TimePickerView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.student.development.adapter.DevelopmentAuthorRankAdapter;
import com.renrinex.parent.student.development.holder.AuthorHolder;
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

@ContentView(R.layout.activity_development_author_rank_list)
public class DevelopmentAuthorRankListActivity extends BaseActivity {

    private String TAG = DevelopmentAuthorRankListActivity.class.getName();

    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.tv_bar_date)
    private AppCompatTextView tv_bar_date;

    @ViewInject(R.id.ryr_development_author_rank)
    private RecyclerView ryr_development_author_rank;

    private DevelopmentAuthorRankAdapter mAdapter;

    /**
     * Backing list shared with the adapter; it is cleared and refilled in place on each response,
     * so the adapter keeps the same reference.
     */
    private ArrayList<AuthorHolder> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: ShowView creates mAdapter, which the success callback notifies, and
        // ShowNowDate fills the month label that the request reads as select_month.
        ShowView();
        ShowNowDate();
        GetAuthorRankList();
    }

    // 后台请求作者排行榜
    private void GetAuthorRankList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("service", "Information_DevelopStatistics.GetDevelopArticlesToAuthor");
        // The month comes from the label text, so it is whatever ShowNowDate or the picker last
        // wrote, in yyyy-MM form.
        params.put("select_month", tv_bar_date.getText().toString());
        NetUtils.post(getParent(), BaseApplication.Teacher_App_Url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONObject info = jsonObject.getJSONObject("info");
                    JSONArray items = info.getJSONArray("items");

                    // Clearing happens only after info and items have parsed, so a response
                    // missing either leaves the previous list on screen.
                    mList.clear();
                    // One holder of type 0 collects the first three items; with five items, items
                    // 0 to 2 go into it and items 3 and 4 each get their own type-1 holder, giving
                    // three rows.
                    AuthorHolder holder = new AuthorHolder();
                    holder.setAuthorType(0);
                    for (int i = 0; i < items.length(); i++) {
                        switch (i){
                            case 0:
                                holder.setJsonData1(items.getJSONObject(0));
                                break;
                            case 1:
                                holder.setJsonData2(items.getJSONObject(1));
                                break;
                            case 2:
                                holder.setJsonData3(items.getJSONObject(2));
                                break;
                            // Items from index 3 on become separate type-1 rows, appended in
                            // response order; they end up after the type-0 row once it is inserted
                            // at position 0.
                            default:
                                AuthorHolder holder2 = new AuthorHolder();
                                holder2.setAuthorType(1);
                                holder2.setJsonData1(items.getJSONObject(i));
                                mList.add(holder2);
                                break;
                        }
                    }
                    // The type-0 holder is inserted at position 0 only when at least one item came
                    // back; with two items it holds only the first two data slots and the list has
                    // one row.
                    if (items.length() != 0){
                        mList.add(0,holder);
                    }

                    // An empty items array leaves mList empty, so the no-data layout is shown
                    // instead of the list.
                    if (mList.size() == 0){
                        lin_nodata.setVisibility(View.VISIBLE);
                    }else {
                        lin_nodata.setVisibility(View.GONE);
                    }

                    mAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // Request errors are shown as a short toast using the application context.
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    // 控件初始化
    private void ShowView() {

        tv_bar_title.setText("最受欢迎作者");

        // Pull header with a custom arrow and text color, attached to the refresh container.
        SinaRefreshView headerView = new SinaRefreshView(DevelopmentAuthorRankListActivity.this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);

        LoadingView bottomView = new LoadingView(this);
        refresh.setBottomView(bottomView);

        ryr_development_author_rank.setLayoutManager(new LinearLayoutManager(this));
        ryr_development_author_rank.addItemDecoration(new SpacesItemDecoration(0, 0, ContextCompat.getColor(this, R.color.line_divider)));

        mAdapter = new DevelopmentAuthorRankAdapter(mList);
        ryr_development_author_rank.setAdapter(mAdapter);

        // Both pull-to-refresh and load-more are turned off, so the header and footer set above
        // are not triggered by gestures; reloading happens only through the month picker.
        refresh.setEnableRefresh(false);
        refresh.setEnableLoadmore(false);

    }

    // 点击事件-返回按钮
    @SuppressWarnings("unused")
    @Event(value = R.id.img_back, type = View.OnClickListener.class)
    private void onClickBack(View v) {
        onBackPressed();
    }

    // 点击事件-日期选择
    @SuppressWarnings("unused")
    @Event(value = R.id.lin_bar_date, type = View.OnClickListener.class)
    private void onClickBarDate(View v) {
        ShowTimePickerView();
    }

    // 日期年月选择器
    private void ShowTimePickerView() {
        // Only the year and month columns of the picker are enabled by the setType flags.
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Formats the picked date as four-digit year and two-digit month, the same form
                // ShowNowDate writes, then reloads the ranking for that month.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                tv_bar_date.setText(sdf.format(date));

                GetAuthorRankList();

            }
        }).setType(new boolean[]{true, true, false, false, false, false})
                .setTitleText("选择要跳转的年月")
                .setDividerColor(ContextCompat.getColor(this,R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this,R.color.front_black)) //设置选中项文字颜色
                .setContentTextSize(20).build();
        pvTime.show();
    }

    private void ShowNowDate() {
        // The current month is taken in the device's default time zone and locale.
        Calendar now = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        tv_bar_date.setText(sdf.format(now.getTime()));
    }
}
