/*
 * Shows the paged notification list for the student id stored in shared preferences, ten items per
 * request. Pull-to-refresh resets page to 1 and load-more increments it, and both call
 * getMessageList. The response overwrites page, clears the list on page 1, appends the items and
 * toggles load-more and the empty view, after which the refresh layout is told to stop its
 * animations. Tapping a row opens a screen chosen by the item's open_type and notification_type.
 * The list object is shared with the adapter, so it is changed in place and never replaced.
 */
package com.renrinex.parent.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.examination.ExaminationScoreActivity;
import com.renrinex.parent.holiday.HolidayDetailsActivity;
import com.renrinex.parent.message.adapter.MessageListAdapter;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.questionnaire.StudentQuestionNaireListActivity;
import com.renrinex.parent.task.TaskDetailsActivity;
import com.renrinex.parent.view.divider.SpacesItemDecoration;
import com.renrinex.parent.vote.StudentVoteListActivity;
import com.renrinex.parent.web.WebActivity;
import com.renrinex.parent.web.WebArticleActivity;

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
 * 系统消息列表
 */

@ContentView(R.layout.activity_message_list)
public class MessageListActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;
    @ViewInject(R.id.ryr_message_list)
    private RecyclerView ryr_message_list;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    private MessageListAdapter mAdapter;

    /**
     * Same instance the adapter holds; assigning a new list here instead of clearing and refilling
     * would leave the adapter showing the old one.
     */
    private ArrayList<JSONObject> mMessageList = new ArrayList<>();


    /**
     * Page to request next; the refresh listener and the server's own page value both write it,
     * and onError rolls it back after a failed load-more.
     */
    private int page = 1;
    private int pageSize = 10;


    /**
     * Initialized when the object is constructed, before onCreate runs.
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(MessageListActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUI();
        // Runs after showUI so the refresh listener and adapter exist when the first load starts.
        refresh.startRefresh();
    }

    @Event(type = View.OnClickListener.class, value = R.id.btn_title_bar_back)
    private void onClickBack(View view) {
        onBackPressed();
    }

    private void showUI() {
        tv_bar_title.setText("消息通知");
        SinaRefreshView headerView = new SinaRefreshView(MessageListActivity.this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);

        refresh.setHeaderView(headerView);
        LoadingView loadingView = new LoadingView(MessageListActivity.this);
        refresh.setBottomView(loadingView);

        ryr_message_list.setLayoutManager(new LinearLayoutManager(MessageListActivity.this));
        ryr_message_list.addItemDecoration(new SpacesItemDecoration(0, 0, ContextCompat.getColor(MessageListActivity.this, R.color.line_divider)));
        mAdapter = new MessageListAdapter(mMessageList);
        ryr_message_list.setAdapter(mAdapter);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh always starts again from the first page, which getMessageList treats
                // as the signal to clear the old rows.
                page = 1;
                getMessageList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Advanced before the request; if it fails, onError steps it back so the same page
                // is requested next time.
                page++;
                getMessageList();
            }

        });

        mAdapter.setOnItemClickListener(new MessageListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                try {
                    // getString throws when open_type or any other key read below is missing, and
                    // the catch only prints it, so the tap does nothing.
                    String OpenType = mMessageList.get(position).getString("open_type");
                    if (OpenType.equals("app")) {
                        Bundle bundle = new Bundle();
                        String Type = mMessageList.get(position).getString("notification_type");
                        // These types and several below have empty branches, so tapping such a row
                        // opens nothing; types not listed here are ignored the same way.
                        if (Type.equals("email") || Type.equals("edunotice") || Type.equals("news")) {
                            //消息
                        } else if (Type.equals("vote")) {
                            //投票
                            StudentVoteListActivity.goUI(MessageListActivity.this);
                        } else if (Type.equals("eduscore")) {
                            //考试成绩
                            bundle.putString("ExamId", mMessageList.get(position).getString("open_id"));
                            // The exam score screen is started directly, with the item's open_id
                            // under ExamId, instead of through a goUI helper.
                            startActivity(new Intent(MessageListActivity.this, ExaminationScoreActivity.class).putExtras(bundle));
                        } else if (Type.equals("eduleave")) {
                            //请假
                            HolidayDetailsActivity.goUI(MessageListActivity.this, mMessageList.get(position).getString("open_id"));
                        } else if (Type.equals("edureward")) {
                            //表扬
                        } else if (Type.equals("eduhomework")) {
                            //作业
                            TaskDetailsActivity.goUI(MessageListActivity.this, mMessageList.get(position).getString("open_id"));
                        } else if (Type.equals("edusurvey")) {
                            //问卷
                            StudentQuestionNaireListActivity.goUI(MessageListActivity.this);
                        } else if (Type.equals("eduxjszask")) {
                        } else if (Type.equals("attendance")) {
                            //考勤
                        } else if (Type.equals("mind_evaluating")) {
                        } else if (Type.equals("recorded_broadcast")) {
                        } else if (Type.equals("school_exit")) {
                        } else if (Type.equals("develop_article")) {//成长文章
                            WebArticleActivity.goUI(MessageListActivity.this, mMessageList.get(position).getString("open_id"));
                        }
                    } else if (OpenType.equals("url")) {
                        // Rows opened as url pass remind_url to the web view screen; any other
                        // open_type is ignored.
                        WebActivity.goUI(MessageListActivity.this, mMessageList.get(position).getString("remind_url"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


    }

    /**
     * 获取消息通知列表
     */
    private void getMessageList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("service", "Remind_Index.GetMessage");
        // An empty student id is sent when none has been stored.
        params.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        params.put("page", String.valueOf(page));
        params.put("page_size", String.valueOf(pageSize));
        NetUtils.post(MessageListActivity.this, BaseApplication.Parent_App_Url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject info = new JSONObject(result.toString()).getJSONObject("info").getJSONObject("remind_list");
                    JSONArray MessageArray = info.getJSONArray("items");
                    //得到当前页码
                    page = info.getInt("page");
                    // Load-more stays enabled only while pages remain: with page_count 3, pages 1
                    // and 2 enable it and page 3 disables it.
                    if (page < info.getInt("page_count")) {
                        refresh.setEnableLoadmore(true);
                    } else {
                        refresh.setEnableLoadmore(false);
                    }
                    // A first-page response replaces the list; later pages are appended after the
                    // existing rows.
                    if (page == 1) {
                        mMessageList.clear();
                    }
                    for (int i = 0; i < MessageArray.length(); i++) {
                        mMessageList.add(MessageArray.getJSONObject(i));
                    }
                    // The empty view depends on the whole list, not on this page, so an empty
                    // later page keeps showing the earlier rows.
                    if (mMessageList.size() == 0) {
                        lin_nodata.setVisibility(View.VISIBLE);
                    } else {
                        lin_nodata.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(x.app(), errorMsg, Toast.LENGTH_SHORT).show();
                // Steps back only after a failed load-more: with page 2 loaded, load-more sets 3
                // and a failure returns it to 2; a failed refresh stays at 1.
                if (page > 1) {
                    page--;
                }

            }

            @Override
            public void onFinish() {
                // Both stop calls run whichever gesture started the request, so neither animation
                // is left running.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });

    }


    /**
     * Plain launch with no extras; the student id comes from shared preferences instead.
     */
    public static void goUI(Context context) {
        Intent intent = new Intent(context, MessageListActivity.class);
        context.startActivity(intent);
    }

}
