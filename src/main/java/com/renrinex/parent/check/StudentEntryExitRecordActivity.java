/*
 * Shows one student's entry and exit records as a paged list with pull-to-refresh, load-more and
 * an optional single-day filter. The student id, the name and the title suffix arrive as intent
 * extras written by GetIntent. A full reload goes through refresh.startRefresh(): the refresh
 * listener resets page to 1 and calls GetRecordList(true), which replaces the rows. Load-more
 * advances page and calls GetRecordList(false), which appends. Picking or clearing a date changes
 * RecordTime and restarts the refresh, so the filter applies from page 1, and the server's page
 * and page_count decide whether load-more stays enabled.
 */
package com.renrinex.parent.check;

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

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.check.adapter.StudentEntryExitRecordAdapter;
import com.renrinex.parent.net.NetUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 功能：学生出入记录页面
 */
@ContentView(R.layout.activity_student_entry_exit_record)
public class StudentEntryExitRecordActivity extends BaseActivity {
    private String TAG = StudentEntryExitRecordActivity.class.getName();
    private Bundle mBundle;
    @ViewInject(R.id.ryr_record)
    private RecyclerView ryr_record;
    @ViewInject(R.id.lin_record_date_search)
    private LinearLayout lin_record_date_search;
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;
    @ViewInject(R.id.tv_record_date_search)
    private AppCompatTextView tv_record_date_search;
    @ViewInject(R.id.tv_record_date_search_clear)
    private AppCompatTextView tv_record_date_search_clear;
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    private StudentEntryExitRecordAdapter mStudentEntryExitRecordAdapter;
    /**
     * Raw record objects as received. Only a successful refresh clears them, so after a failed
     * refresh the old rows stay on screen.
     */
    private ArrayList<JSONObject> mRecordList = new ArrayList<>();
    /**
     * page is the page last requested or, after a success, the page the server reports. pageSize
     * is fixed at 10 rows per request.
     */
    private int page = 1, pageSize = 10;
    /**
     * RecordTime is either empty, meaning no date has been picked, or a yyyy-MM-dd string from the
     * picker. It is sent as select_date in both cases.
     */
    private String StudentId = "", ClassesId = "", StudentName = "", ClickName = "", RecordTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        // The first load is started through the refresh layout rather than by calling
        // GetRecordList directly, so it takes the same onRefresh path as a pull-down. The listener
        // is registered in ShowView, which must therefore run first.
        refresh.startRefresh();
    }

    @Event(value = R.id.bar_info_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * 功能：时间段搜索
     */
    @Event(value = R.id.lin_record_date_search, type = View.OnClickListener.class)
    private void onClickSearch(View view) {
        ShowTimePickerView();
    }

    /**
     * 功能：清空时间查询
     */
    @Event(value = R.id.tv_record_date_search_clear, type = View.OnClickListener.class)
    private void onClickSearchClear(View view) {
        // Emptying the date and restarting the refresh reloads from page 1 with select_date sent
        // empty.
        RecordTime = "";
        SetClearBtn();
        refresh.startRefresh();
    }

    /**
     * 功能：初始化时间搜索按钮
     */
    private void SetClearBtn() {
        // With no date set, the clear button is made INVISIBLE, so it keeps its space, and the
        // label goes back to its default text. With a date set, the label already holds the date
        // written by the picker before this call.
        if (RecordTime.equals("")) {
            tv_record_date_search_clear.setVisibility(View.INVISIBLE);
            tv_record_date_search.setText("按日期筛选");
        } else {
            tv_record_date_search_clear.setVisibility(View.VISIBLE);
        }
    }

    private void ShowView() {
        mBundle = getIntent().getExtras();
        StudentId = mBundle.getString("StudentId", "");
        ClassesId = mBundle.getString("ClassesId", "");
        StudentName = mBundle.getString("StudentName", "");
        ClickName = mBundle.getString("ClickName", "");
        tv_bar_title.setText(StudentName + ClickName);
        lin_record_date_search.setVisibility(View.VISIBLE);
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);//头部以及头部属性
        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);//尾部以及尾部属性
        ryr_record.setLayoutManager(new LinearLayoutManager(this));
        mStudentEntryExitRecordAdapter = new StudentEntryExitRecordAdapter(mRecordList, this);
        ryr_record.setAdapter(mStudentEntryExitRecordAdapter);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh always asks for the first page, whatever page load-more had reached.
                page = 1;
                GetRecordList(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // page advances before the request. On success it is overwritten with the server's
                // page. On error it is stepped back, so the next load-more asks for the same page
                // again.
                page++;
                GetRecordList(false);
            }
        });
    }

    /**
     * 功能：获取学生出入列表
     * 参数：boolean 是否是刷新
     */
    private void GetRecordList(final boolean isRefresh) {
        HashMap<String, String> params = new HashMap<>();
        params.put("service", "Teacher_ClassLeave.GetGoExitList");
        params.put("student_id", StudentId);
        params.put("select_date", RecordTime);
        params.put("page", String.valueOf(page));
        params.put("page_size", String.valueOf(pageSize));
        NetUtils.post(getParent(), BaseApplication.Teacher_App_Url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject mJsonObject = new JSONObject(object.toString());
                    JSONObject infoJSONObject = mJsonObject.getJSONObject("info");
                    JSONObject messageJSONObject = infoJSONObject.getJSONObject("exit_list");
                    JSONArray messageItemsJSONArray = messageJSONObject.getJSONArray("items");
                    // The server's page number replaces the local counter, so the next load-more
                    // asks for the page after the one actually returned.
                    page = messageJSONObject.getInt("page");
                    // Example: page 2 with page_count 3 keeps load-more on. Page 3 of 3 turns it
                    // off, so no request is made past the last page.
                    if (page < messageJSONObject.getInt("page_count")) {
                        refresh.setEnableLoadmore(true);
                    } else {
                        refresh.setEnableLoadmore(false);
                    }
                    if (isRefresh) {
                        // A refresh scrolls to the top and drops the old rows before adding the
                        // new first page. A load-more keeps the old rows and appends to them.
                        ryr_record.scrollToPosition(0);
                        mRecordList.clear();
                    }
                    for (int i = 0; i < messageItemsJSONArray.length(); i++) {
                        mRecordList.add(messageItemsJSONArray.getJSONObject(i));
                    }
                    // The empty view is judged on the merged list, not on the page just received.
                    // It shows only when there are no rows at all, not when a later page comes
                    // back empty.
                    if (mRecordList.size() == 0) {
                        lin_nodata.setVisibility(View.VISIBLE);
                    } else {
                        lin_nodata.setVisibility(View.GONE);
                    }
                    mStudentEntryExitRecordAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(x.app(), errorMsg, Toast.LENGTH_SHORT).show();
                if (!isRefresh) {
                    page--;
                }
            }

            @Override
            public void onFinish() {
                // Both finish calls are made, so whichever of the header refresh or the footer
                // load-more started this request is stopped.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    /**
     * 功能：显示选择时间控件
     */
    private void ShowTimePickerView() {
        new TimePickerBuilder(StudentEntryExitRecordActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                // The date is stored as zero-padded year-month-day text. The same string is sent
                // as select_date and shown on the filter button.
                RecordTime = sdf2.format(date);
                tv_record_date_search.setText(RecordTime);
                SetClearBtn();
                // Restarting the refresh reloads from page 1 with the new date.
                refresh.startRefresh();
            }
        }).setType(new boolean[]{true, true, true, false, false, false}).setTitleText("出入记录时间")// 年月日时分秒 的显示与否，不设置则默认全部显示
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build()
                .show();
    }

    /**
     * 功能：跳转本页同时传递参数
     */
    public static void GetIntent(Context context, String StudentId, String ClassesId, String StudentName, String ClickName) {
        // ClassesId may be empty here. StudentName and ClickName are joined with no separator to
        // form the page title.
        Intent intent = new Intent(context, StudentEntryExitRecordActivity.class);
        intent.putExtra("StudentId", StudentId);
        intent.putExtra("ClassesId", ClassesId);
        intent.putExtra("StudentName", StudentName);
        intent.putExtra("ClickName", ClickName);
        context.startActivity(intent);
    }
}
