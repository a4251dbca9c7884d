/*
 * Shows a class's student leave records to a teacher page by page, with pull-to-refresh, load-more
 * and an optional single-date filter. A tap opens a record's details, and a long press offers to
 * revoke it. Class id, name and a title suffix come from the launch extras. The add button starts
 * LeaveTeacherAddActivity with request code 0, and a successful return refreshes the list. All
 * loading goes through GetLeaveTeacherList, which is driven by the refresh layout's callbacks that
 * reset or advance the shared page counter. Revoking, picking a filter date and clearing it all
 * call refresh.startRefresh, so the list reloads from page 1.
 */
package com.renrinex.parent.leave;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.leave.adapter.LeaveTeacherAdapter;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.utils.DialogUtil;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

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

@ContentView(R.layout.activity_leave_list)
public class LeaveTeacherListActivity extends BaseActivity {

    private String TAG = LeaveTeacherListActivity.class.getName();

    private Bundle mBundle; /* 获取参数的bundle */
    private LeaveTeacherAdapter mLeaveAdapter; /* 请假列表adapter */
    /**
     * The adapter holds this same list instance, which is changed in place and followed by
     * notifyDataSetChanged, so it must not be reassigned.
     */
    private ArrayList<JSONObject> mLeaveList = new ArrayList<>(); /* 请假列表 */
    /**
     * The 1-based page to request next. onRefresh sets it to 1 and onLoadMore increments it before
     * the call, and a failed load-more steps it back.
     */
    private int page = 1;
    private int pageSize = 10;
    private String ClassesId = "";
    private String ClassesName = "";
    private String ClickName = "";
    /**
     * The filter date as yyyy-MM-dd, or empty for no filter. It is sent as select_date and decides
     * whether the clear button shows.
     */
    private String LeaveTime = "";

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;
    @ViewInject(R.id.img_bar_right)
    private AppCompatImageView img_bar_right;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.ryr_leave)
    private RecyclerView ryr_leave;
    @ViewInject(R.id.lin_leave_class_search)
    private LinearLayout lin_leave_class_search; /* 时间筛选布局 */
    @ViewInject(R.id.tv_leave_class_search)
    private AppCompatTextView tv_leave_class_search; /* 时间筛选按钮 */
    @ViewInject(R.id.tv_leave_class_search_clear)
    private AppCompatTextView tv_leave_class_search_clear; /* 时间筛选清除框 */
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata; /* 无内容提示 */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        // Must run after ShowView has installed the refresh listener, because startRefresh reaches
        // GetLeaveTeacherList through onRefresh to load the first page.
        refresh.startRefresh();
    }

    @Event(value = R.id.img_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = R.id.img_bar_right, type = View.OnClickListener.class)
    private void onClickAdd(View view) {
        // Passes the class on so the add form can open its student picker and post class_id.
        Bundle Bundle = new Bundle();
        Bundle.putString("ClassesId", ClassesId);
        Bundle.putString("ClassesName", ClassesName);
        // Request code 0 is matched in onActivityResult to refresh after a successful add.
        startActivityForResult(new Intent(LeaveTeacherListActivity.this, LeaveTeacherAddActivity.class).putExtras(Bundle), 0);
    }

    @Event(value = R.id.lin_leave_class_search, type = View.OnClickListener.class)
    private void onClickSearch(View view) {
        ShowTimePickerView();
    }

    @Event(value = R.id.tv_leave_class_search_clear, type = View.OnClickListener.class)
    private void onClickSearchClear(View view) {
        // Empties the filter, restores the button text through SetClearBtn, then reloads
        // unfiltered from page 1.
        LeaveTime = "";
        SetClearBtn();
        refresh.startRefresh();
    }

    /**
     * With no filter, the clear button is made INVISIBLE, which keeps its space, and the prompt
     * text is restored. Otherwise the caller has already put the date on the filter button, so
     * only the clear button is shown.
     */
    private void SetClearBtn() {
        if (LeaveTime.equals("")) {
            tv_leave_class_search_clear.setVisibility(View.INVISIBLE);
            tv_leave_class_search.setText("按时间筛选");
        } else {
            tv_leave_class_search_clear.setVisibility(View.VISIBLE);
        }
    }

    private void ShowView() {
        mBundle = getIntent().getExtras();
        // Missing extras fall back to empty strings, so the title and requests still build.
        ClassesId = mBundle.getString("ClassesId", "");
        ClassesName = mBundle.getString("ClassesName", "");
        ClickName = mBundle.getString("ClickName", "");
        tv_bar_title.setText(ClassesName + ClickName);
        img_bar_right.setImageResource(R.mipmap.icon_bar_add);
        lin_leave_class_search.setVisibility(View.VISIBLE);
        tv_leave_class_search.setText("按时间筛选");
        SinaRefreshView headerView = new SinaRefreshView(LeaveTeacherListActivity.this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xFF745D5C);
        refresh.setHeaderView(headerView);
        LoadingView loadView = new LoadingView(LeaveTeacherListActivity.this);
        refresh.setBottomView(loadView);
        ryr_leave.setLayoutManager(new LinearLayoutManager(LeaveTeacherListActivity.this));
        ryr_leave.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(LeaveTeacherListActivity.this, R.color.line_divider)));
        mLeaveAdapter = new LeaveTeacherAdapter(mLeaveList, LeaveTeacherListActivity.this);
        ryr_leave.setAdapter(mLeaveAdapter);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh always restarts from the first page.
                page = 1;
                GetLeaveTeacherList(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is advanced before the request. If the request fails, it is stepped
                // back so the next pull retries the same page.
                page++;
                GetLeaveTeacherList(false);
            }
        });
        mLeaveAdapter.setOnItemClickListener(new LeaveTeacherAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The position indexes mLeaveList directly, which is the list the adapter renders.
                JSONObject jsonObject = mLeaveList.get(position);
                try {
                    // The record's id field opens the detail screen; a record without an id only
                    // logs the exception.
                    LeaveDetailActivity.GetIntent(LeaveTeacherListActivity.this, jsonObject.getString("id"), 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLongClick(int position) {
                JSONObject jsonObject = mLeaveList.get(position);
                try {
                    ShowRevoke(jsonObject.getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /* 撤销请假操作提示框 */
    private void ShowRevoke(String RecordIdString) {
        // Copied into a final local so the anonymous click listener can capture it.
        final String mRecordId = RecordIdString;

        View layout = LayoutInflater.from(LeaveTeacherListActivity.this).inflate(R.layout.dialog_revoke, null);
        TextView tv_cancel = layout.findViewById(R.id.dialog_revoke_cancel);
        TextView tv_back_ok = layout.findViewById(R.id.dialog_revoke_ok);
        final Dialog mDialog = DialogUtil.getCenterDialog(LeaveTeacherListActivity.this, layout);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        tv_back_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog closes before the revoke request starts, and the shared
                // loading dialog takes over.
                mDialog.dismiss();
                Revoke(mRecordId);
            }
        });
        mDialog.show();
    }

    /* 取消请假 */
    private void Revoke(String RecordIdString) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        HashMap<String, String> mData = new HashMap<>();
        mData.put("service", "Teacher_ClassLeave.RevokeLeave");
        mData.put("id", RecordIdString);
        NetUtils.post(getParent(), BaseApplication.Teacher_App_Url, mData, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // On success the server message is shown and the list reloads from page 1, so
                    // the revoked record's new state appears. A reply that fails to parse only
                    // logs.
                    JSONObject jsonObject = new JSONObject(result.toString());
                    Toast.makeText(x.app(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    refresh.startRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /* 教师端请假记录 */
    private void GetLeaveTeacherList(final boolean isRefresh) {
        // With isRefresh true, the reply replaces the list with page 1; with false, the page named
        // by page is appended.
        HashMap<String, String> mData = new HashMap<>();
        mData.put("service", "Teacher_ClassLeave.GetLeaveApprovalIndex");
        mData.put("class_id", ClassesId);
        // The filter is sent even when it is empty.
        mData.put("select_date", LeaveTime);
        mData.put("page", String.valueOf(page));
        mData.put("page_size", String.valueOf(pageSize));
        NetUtils.post(getParent(), BaseApplication.Teacher_App_Url, mData, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONObject infoObject = jsonObject.getJSONObject("info");
                    JSONObject leaveObject = infoObject.getJSONObject("leave_list");
                    JSONArray leaveArray = leaveObject.getJSONArray("items");
                    // The page value from the server overwrites the local counter, keeping it in
                    // step with the page actually returned.
                    page = leaveObject.getInt("page");
                    int count_page = leaveObject.getInt("page_count");
                    // Load-more stays enabled only while pages remain. Page 2 of page_count 3
                    // enables it, and page 3 of 3 disables it.
                    if (page < count_page) {
                        refresh.setEnableLoadmore(true);
                    } else {
                        refresh.setEnableLoadmore(false);
                    }
                    // The info, list and paging fields are all read before the list is cleared, so
                    // a reply missing them keeps the old rows.
                    if (isRefresh) {
                        ryr_leave.scrollToPosition(0);
                        mLeaveList.clear();
                    }
                    for (int i = 0; i < leaveArray.length(); i++) {
                        mLeaveList.add(leaveArray.getJSONObject(i));
                    }
                    // The empty-state view reflects the whole accumulated list, not just this
                    // page.
                    if (mLeaveList.size() == 0) {
                        lin_nodata.setVisibility(View.VISIBLE);
                    } else {
                        lin_nodata.setVisibility(View.GONE);
                    }
                    mLeaveAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply on load-more rolls the page back. A refresh needs nothing
                    // here because onRefresh resets it to 1.
                    if (!isRefresh) {
                        page--;
                    }
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();
                if (!isRefresh) {
                    page--;
                }
            }

            @Override
            public void onFinish() {
                // Both animations are stopped on every outcome, whichever of them started this
                // request.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
                mLeaveAdapter.notifyDataSetChanged();
            }
        });
    }

    /* 时间选择 */
    private void ShowTimePickerView() {
        TimePickerView pv = new TimePickerBuilder(LeaveTeacherListActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Only year, month and day are picked, so the filter is a single date.
                SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd");
                LeaveTime = sdfTime.format(date);
                tv_leave_class_search.setText(LeaveTime);
                SetClearBtn();
                // A new filter date reloads from page 1.
                refresh.startRefresh();
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setTitleText("请假时间")//标题文字
                .setDividerColor(ContextCompat.getColor(LeaveTeacherListActivity.this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(LeaveTeacherListActivity.this, R.color.front_black))
                .setContentTextSize(20)
                .build();
        pv.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes only when the add form reported success for request code 0.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            refresh.startRefresh();
        }
    }
}
