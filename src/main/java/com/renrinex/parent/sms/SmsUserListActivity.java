/*
 * Shows the per-recipient delivery status of one SMS send record, loaded page by page from the
 * teacher app service, and lets the user pick rows to resend. ShowView wires the refresh layout,
 * the RecyclerView and the row callbacks. The refresh and load-more callbacks both call
 * GetSmsList, which merges server items into mSmsList, a list the adapter shares by reference.
 * Each row object carries a local "check" flag. The select-all toggle, row clicks, CheckSmsList
 * and ResendSms all read or write that flag. ResendSms posts the checked ids and closes the screen
 * once the response succeeds.
 */
package com.renrinex.parent.sms;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.sms.adapter.SmsUserListAdapter;
import com.renrinex.parent.utils.DialogUtil;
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

@ContentView(R.layout.activity_sms_list)
public class SmsUserListActivity extends BaseActivity implements TextView.OnEditorActionListener {

    private String TAG = SmsUserListActivity.class.getName();
    @ViewInject(R.id.ryr_sms)
    private RecyclerView ryr_sms;
    @ViewInject(R.id.tv_sms_resend)
    private AppCompatTextView tv_sms_resend;
    @ViewInject(R.id.tv_bar_right_2)
    private AppCompatTextView tv_bar_right_2;

    private SmsUserListAdapter mSmsListAdapter;
    /**
     * Handed to the adapter by reference and only cleared or appended in place, then the adapter
     * is notified; the list object itself is never reassigned.
     */
    private ArrayList<JSONObject> mSmsList = new ArrayList<>();

    /**
     * Page to request: reset to 1 on refresh, incremented on load more, overwritten by the page
     * the server reports, and stepped back when a load fails.
     */
    private int page = 1;
    private int pageSize = 100;

    /**
     * Send record id taken from the launching intent and sent as record_id, so the server returns
     * recipients of that one record.
     */
    private String mSmsId = "";
    /**
     * True while the toolbar is in resend-selection mode; every change is passed to the adapter
     * through setCanReSend.
     */
    private boolean mCanReSend = false;
    /**
     * Select-all state driven by the second toolbar label; forced back to false when selection
     * mode is left.
     */
    private boolean isAll = false;
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;

    @ViewInject(R.id.edit_search)
    private EditText edit_search;
    /**
     * Remarks text from the last successful load, shown by ShowQuestion; stays empty until a load
     * succeeds.
     */
    private String mQuestion = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShowView installs the refresh listener, so it must run before startRefresh, which fires
        // onRefresh and so the first page load.
        ShowView();
        refresh.startRefresh();
    }

    @Event(value = R.id.img_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.tv_bar_right)
    private AppCompatTextView tv_bar_right;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    @Event(value = R.id.img_search_clear, type = View.OnClickListener.class)
    private void onClickSearchClear(View view) {
        // Clearing the text first makes the reload send an empty keyword.
        edit_search.setText("");
        refresh.startRefresh();
    }

    @Event(value = R.id.tv_sms_resend, type = View.OnClickListener.class)
    private void onClickResend(View view) {
        ResendSms();
    }

    @Event(value = R.id.tv_bar_right, type = View.OnClickListener.class)
    private void onClickRight(View view) {
        // Leaving selection mode also resets select-all and unchecks rows with send_flag 2, the
        // same rows select-all touches. Rows with another send_flag keep their check. CheckSmsList
        // then updates the resend button.
        mCanReSend = !mCanReSend;

        if (mCanReSend) {
            tv_bar_right.setText("取消");
            tv_bar_right_2.setText("全选");
        } else {
            tv_bar_right.setText("重发");
            tv_bar_right_2.setText("");
            isAll = false;
            for (int i = 0; i < mSmsList.size(); i++) {
                try {
                    // A row without a numeric send_flag throws, is caught for that row alone, and
                    // the loop goes on.
                    if (mSmsList.get(i).getInt("send_flag") == 2) {
                        mSmsList.get(i).put("check", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mSmsListAdapter.notifyDataSetChanged();
        }
        mSmsListAdapter.setCanReSend(mCanReSend);
        CheckSmsList();
    }

    @Event(value = R.id.tv_bar_right_2, type = View.OnClickListener.class)
    private void onClickRight2(View view) {

        isAll = !isAll;

        if (isAll) {
            tv_bar_right_2.setText("取消全选");
        } else {
            tv_bar_right_2.setText("全选");
        }

        // The new select-all state is written only to rows whose send_flag is 2, so other rows
        // keep whatever check a row tap gave them.
        for (int i = 0; i < mSmsList.size(); i++) {
            try {
                if (mSmsList.get(i).getInt("send_flag") == 2) {
                    mSmsList.get(i).put("check", isAll);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mSmsListAdapter.notifyDataSetChanged();

        CheckSmsList();
    }

    /**
     * Shows the resend button when any row has check true. It scans every row without stopping
     * early and skips a row that lacks the flag. An empty list hides the button.
     */
    private void CheckSmsList() {

        boolean isChecked = false;
        for (int i = 0; i < mSmsList.size(); i++) {
            try {
                if (mSmsList.get(i).getBoolean("check")) {
                    isChecked = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        tv_sms_resend.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    private void ShowView() {
        // getExtras() must return a non-null bundle, so the intent needs extras; a missing SmsId
        // key falls back to an empty string.
        mSmsId = getIntent().getExtras().getString("SmsId", "");
        tv_bar_title.setText("短信状态列表");
        tv_bar_right.setText("重发");
        edit_search.setHint("输入手机号或姓名搜索");
        edit_search.setOnEditorActionListener(this);
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);
        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);
        ryr_sms.setLayoutManager(new LinearLayoutManager(this));
        ryr_sms.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(this, R.color.line_divider)));
        mSmsListAdapter = new SmsUserListAdapter(mSmsList, this);
        ryr_sms.setAdapter(mSmsListAdapter);

        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh always restarts at page 1 and passes true so the callback replaces the
                // list instead of appending.
                page = 1;
                //执行异步任务...
                GetSmsList(true);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                //加载更多...
                page++;
                // page was advanced before the request; onError steps it back if this load fails.
                GetSmsList(false);
            }
        });
        mSmsListAdapter.setOnItemClickListener(new SmsUserListAdapter.OnItemClickListener() {
            @Override
            public void onClickQuestion(int position) {
                // The position is ignored: every row shows the same record-wide remarks.
                ShowQuestion();
            }

            @Override
            public void onClick(int position, boolean isCheck) {
                try {
                    // Stores the check state on the row object itself, where CheckSmsList and
                    // ResendSms read it.
                    mSmsList.get(position).put("check", isCheck);
                    mSmsListAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CheckSmsList();
            }
        });
    }

    /**
     * The parameter isAll shadows the field of that name. Here true means replace mSmsList
     * (refresh) and false means append (load more). Every request sends the current search text
     * and the record id.
     */
    private void GetSmsList(final boolean isAll) {
        HashMap<String, String> Params = new HashMap<String, String>();
        Params.put("service", "Sms_SmsSend.GetSmsStatusList");
        Params.put("keyword", edit_search.getText().toString());
        Params.put("record_id", mSmsId);
        Params.put("page", String.valueOf(page));
        Params.put("page_size", String.valueOf(pageSize));
        NetUtils.post(getParent(), BaseApplication.Teacher_App_Url, Params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    JSONObject js = new JSONObject(obj.toString());
                    // Expects info.sms_statusrecord with remarks, items, page and page_count; any
                    // missing key throws and the catch drops the whole update.
                    JSONObject info = js.getJSONObject("info");
                    js = info.getJSONObject("sms_statusrecord");
                    mQuestion = js.getString("remarks");
                    JSONArray jsonArray = js.getJSONArray("items");
                    page = js.getInt("page");
                    // Load more stays on only while pages remain: page 2 with page_count 3 enables
                    // it, page 3 of 3 disables it.
                    if (page < js.getInt("page_count")) {
                        refresh.setEnableLoadmore(true);
                    } else {
                        refresh.setEnableLoadmore(false);
                    }

                    // The clear happens only after the response has parsed, so a failed refresh
                    // leaves the old rows on screen.
                    if (isAll) {
                        ryr_sms.scrollToPosition(0);
                        mSmsList.clear();
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Every fetched row starts unchecked. After a refresh CheckSmsList
                        // therefore hides the resend button, while on load more the checks on
                        // earlier rows stay.
                        object.put("check", false);
                        mSmsList.add(object);
                    }
                    CheckSmsList();

                    if (mSmsList.size() == 0) {
                        lin_nodata.setVisibility(View.VISIBLE);
                    } else {
                        lin_nodata.setVisibility(View.GONE);
                    }

                    mSmsListAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errStr) {
                // Undoes the increment from onLoadMore so the next load more asks for the same
                // page again; a page-1 refresh stays at 1.
                if (page > 1) page--;
                Toast.makeText(x.app(), errStr, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Both indicators are stopped because this one callback serves refresh and load
                // more alike.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
                mSmsListAdapter.notifyDataSetChanged();
            }
        });
    }

    private void ResendSms() {
        // The inherited progress dialog cannot be dismissed by touching outside it and stays up
        // until onFinish.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        HashMap<String, String> Params = new HashMap<String, String>();
        Params.put("service", "Sms_SmsSend.AddSmsAgain");
        StringBuffer ids = new StringBuffer();
        // Joins the id of each checked row with a comma and then drops the trailing one. If rows
        // 12 and 40 are checked this gives "12,40". With nothing checked it gives an empty string.
        for (int i = 0; i < mSmsList.size(); i++) {
            JSONObject object = mSmsList.get(i);
            try {
                if (object.getBoolean("check")) {
                    ids.append(object.getString("id") + ",");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (ids.toString().length() != 0) {
            ids.deleteCharAt(ids.toString().length() - 1);
        }
        Params.put("ids", ids.toString());

        NetUtils.post(getParent(), BaseApplication.Teacher_App_Url, Params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    JSONObject js = new JSONObject(obj.toString());
                    Toast.makeText(x.app(), js.getString("msg"), Toast.LENGTH_SHORT).show();
                    // Only after a successful response does the caller get RESULT_OK and the
                    // screen close; on error the user stays here with the selection intact.
                    setResult(RESULT_OK);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errStr) {
                Toast.makeText(x.app(), errStr, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    private void ShowQuestion() {
        // Builds a new dialog on each call, filled with the latest remarks; touching outside
        // closes it.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_sms_question, null);
        Dialog Question = DialogUtil.getCenterDialog(this, view);
        Question.setCanceledOnTouchOutside(true);

        AppCompatTextView tv_sms_reason = view.findViewById(R.id.tv_sms_reason);
        tv_sms_reason.setText(mQuestion);

        Question.show();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is handled. It hides the keyboard and starts a
        // refresh, which reloads page 1 with the current text. Returning true consumes the action;
        // any other action returns false so default handling continues.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // 先隐藏键盘
            ((InputMethodManager) edit_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
            refresh.startRefresh();
            return true;
        }
        return false;
    }
}
