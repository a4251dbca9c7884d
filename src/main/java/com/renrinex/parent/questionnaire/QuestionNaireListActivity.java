/*
 * Lists the parent's questionnaires in a pull-to-refresh RecyclerView filled with JSON objects
 * from the server. onCreate builds the views and registers the refresh listener, then starts a
 * refresh so the first load runs through the same path as a manual pull. Both pull-down and
 * load-more call GetList, which posts one request. On success it refills mList with the returned
 * items and shows or hides the empty-state view.
 */
package com.renrinex.parent.questionnaire;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.questionnaire.adapter.QuestionNaireAdapter;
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

/**
 * 我的问卷
 */
@ContentView(R.layout.activity_question_naire_list)
public class QuestionNaireListActivity extends BaseActivity {
    private String TAG = QuestionNaireListActivity.class.getName();

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    @ViewInject(R.id.ryr_questionnaire)
    private RecyclerView ryr_questionnaire;

    private QuestionNaireAdapter mAdapter;

    private ArrayList<JSONObject> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShowView();

        // Must come after ShowView, because the listener that performs the load is registered
        // there.
        refresh.startRefresh();
    }

    private void ShowView() {
        tv_bar_title.setText("我的问卷");

        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);

        LoadingView footerView = new LoadingView(this);
        refresh.setBottomView(footerView);

        ryr_questionnaire.setLayoutManager(new LinearLayoutManager(this));
        ryr_questionnaire.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(this, R.color.line_divider)));

        mAdapter = new QuestionNaireAdapter(mList);
        ryr_questionnaire.setAdapter(mAdapter);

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

        mAdapter.setOnItemClickListener(new QuestionNaireAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                ShowQuestionClick();
            }
        });
    }

    /**
     * 返回
     *
     * @param view
     */
    @Event(value = R.id.img_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    private void ShowQuestionClick() {
    }

    /**
     * 请求列表
     */
    private void GetList(boolean isRefresh) {
        // The only parameter is the service name, which selects the server-side method. The
        // request goes to Teacher_App_Url.
        HashMap<String, String> params = new HashMap<>();
        params.put("service", "Sms_SmsSend.GetParentSmsRecord");

        NetUtils.post(getParent(), BaseApplication.Teacher_App_Url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    // The expected shape is info.sms_record.items. Any missing key throws
                    // JSONException, which is printed and reported with a toast, leaving the list and
                    // the empty view as they were.
                    JSONObject jsonObject = new JSONObject(response.toString());
                    JSONObject info = jsonObject.getJSONObject("info");
                    JSONObject sms_record = info.getJSONObject("sms_record");
                    JSONArray items = sms_record.getJSONArray("items");

                    // The list is cleared only after the whole key path has parsed, so a response
                    // missing any of those keys leaves the old rows on screen. Each successful
                    // response replaces the contents of mList rather than adding to them.
                    mList.clear();

                    for (int i = 0; i < items.length(); i++) {
                        mList.add(items.getJSONObject(i));
                    }

                    /**
                     * 根据列表数量显示隐藏暂无数据
                     */
                    if (mList.size() == 0) {
                        lin_nodata.setVisibility(View.VISIBLE);
                    } else {
                        lin_nodata.setVisibility(View.GONE);
                    }

                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // x.app() gives the application context from xUtils, so the toast does not
                    // hold on to this activity.
                    Toast.makeText(x.app(), "数据解析失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                // The error text from NetUtils is shown unchanged.
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // The same callback serves both refresh and load-more, so both indicators are
                // finished here.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }
}
