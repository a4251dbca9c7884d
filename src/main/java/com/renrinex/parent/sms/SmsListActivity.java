/*
 * Shows a paged, searchable list of sent SMS records in teacher or parent mode, chosen by the
 * "ClickConfig" extra. The refresh layout drives loading: a pull resets page to 1 and a load-more
 * adds one, and both call GetSmsList. GetSmsList posts the keyword and page, then replaces or
 * appends records in mSmsList, a list it shares with the adapter. The same response sets
 * mTeacherType and mUserTypeList. These decide whether the add button opens the composer directly,
 * shows a type popup first, or reloads because no type is known yet. The composer result for
 * request 1 triggers a reload when it returns RESULT_OK.
 */
package com.renrinex.parent.sms;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.renrinex.parent.sms.adapter.SmsListAdapter;
import com.renrinex.parent.sms.adapter.SmsUserTypeListAdapter;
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
public class SmsListActivity extends BaseActivity implements TextView.OnEditorActionListener {
    private String TAG = SmsListActivity.class.getName();
    @ViewInject(R.id.ryr_sms)
    private RecyclerView ryr_sms;
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.rli_bar_top)
    private RelativeLayout rli_bar_top;
    @ViewInject(R.id.tv_bar_right)
    private AppCompatTextView tv_bar_right;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;
    @ViewInject(R.id.edit_search)
    private EditText edit_search;
    private SmsListAdapter mSmsListAdapter;
    /**
     * The adapter holds this same list instance, so every change here has to be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<JSONObject> mSmsList = new ArrayList<>();
    /**
     * The page number starts at 1. A successful response overwrites it with the server's page, and
     * onError undoes a failed increment.
     */
    private int page = 1;
    private int pageSize = 20;
    private String mClickName = "";
    /**
     * "sms_teacher" or "sms_parent". With any other value, requests carry no service key and the
     * add button does nothing.
     */
    private String mClickConfig = "";
    /**
     * "class" opens the composer in mode 0 and "parents" in mode 2. It stays empty until a
     * response or a popup choice sets it.
     */
    private String mTeacherType = "";
    private ArrayList<JSONObject> mUserTypeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        // Starting a refresh, instead of calling GetSmsList directly, sends the first load through
        // the onRefresh listener, which resets page to 1.
        refresh.startRefresh();
    }

    //返回
    @Event(value = R.id.lin_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    //清空
    @Event(value = R.id.img_search_clear, type = View.OnClickListener.class)
    private void onClickSearchClear(View view) {
        // Clears the keyword first, so the reload asks for the unfiltered list from page 1.
        edit_search.setText("");
        refresh.startRefresh();
    }

    //发送短信
    @Event(value = R.id.tv_bar_right, type = View.OnClickListener.class)
    private void onClickAdd(View view) {
        if (mClickConfig.equals("sms_teacher")) {
            // Teacher mode always opens the composer in mode 1. The last argument, 1, is the same
            // value onActivityResult checks.
            WriteSMSActivity.Companion.inVoke(this, 1, 1);
        } else if (mClickConfig.equals("sms_parent")) {
            // Several types open the picker popup. One entry, or a known add_type, opens the
            // composer directly. With no type known yet, the tap reloads to fetch the types. For
            // example, add_type_select [{"type":"parents"}] sets mTeacherType to "parents" during
            // loading, so the tap calls inVoke with mode 2.
            if (mUserTypeList.size() > 1) {
                ShowUserType();
            } else if (mUserTypeList.size() == 1 || !mTeacherType.equals("")) {
                if (mTeacherType.equals("class")) {
                    WriteSMSActivity.Companion.inVoke(this, 0, 1);
                } else if (mTeacherType.equals("parents")) {
                    WriteSMSActivity.Companion.inVoke(this, 2, 1);
                }
            } else {
                refresh.startRefresh();
            }
        }
    }

    private void ShowView() {
        Bundle mBundle = getIntent().getExtras();
        // The "" defaults keep the later equals checks away from null, but the extras bundle
        // itself must be present.
        mClickName = mBundle.getString("ClickName", "");
        mClickConfig = mBundle.getString("ClickConfig", "");
        tv_bar_title.setText(mClickName);
        tv_bar_right.setText("添加");
        edit_search.setHint("输入手机号或姓名搜索");
        edit_search.setOnEditorActionListener(this);
        //下拉刷新
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        // The colour is a packed ARGB int with full opacity.
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);
        //上拉加载
        LoadingView loadingView = new LoadingView(this);
        refresh.setBottomView(loadingView);
        //短信列表
        ryr_sms.setLayoutManager(new LinearLayoutManager(this));
        ryr_sms.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(SmsListActivity.this, R.color.line_divider)));
        mSmsListAdapter = new SmsListAdapter(mSmsList);
        ryr_sms.setAdapter(mSmsListAdapter);
        //下拉刷新和上拉加载
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is increased before the request. If the request fails, onError takes it
                // back.
                page++;
                GetSmsList();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                GetSmsList();
            }
        });
        //点击短信列表
        mSmsListAdapter.setOnItemClickListener(new SmsListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The adapter's position indexes mSmsList directly, so both must hold the same
                // list contents.
                JSONObject mJson = mSmsList.get(position);
                Bundle mbundle = new Bundle();
                try {
                    // All five keys must be present. If any is missing, a JSONException is printed
                    // and the details screen does not open.
                    mbundle.putString("SmsId", mJson.getString("id"));
                    mbundle.putString("SmsOkNum", mJson.getString("have_send_num"));
                    mbundle.putString("SmsAllNum", mJson.getString("send_num"));
                    mbundle.putString("SmsTime", mJson.getString("send_time"));
                    mbundle.putString("SmsContent", mJson.getString("content"));
                    startActivity(new Intent(SmsListActivity.this, SmsDetailsActivity.class)
                            .putExtras(mbundle));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //获取短信列表
    private void GetSmsList() {
        HashMap<String, String> map = new HashMap<>();
        if (mClickConfig.equals("sms_teacher")) {//教师端
            map.put("service", "Sms_SmsSend.GetTeacherSmsRecord");
        } else if (mClickConfig.equals("sms_parent")) {//家长端
            map.put("service", "Sms_SmsSend.GetParentSmsRecord");
        }
        // Every request sends the current search text, which is an empty string after clearing.
        map.put("keyword", edit_search.getText().toString());
        map.put("page", String.valueOf(page));
        map.put("page_size", String.valueOf(pageSize));
        NetUtils.post(getParent(), BaseApplication.Teacher_App_Url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject mJson = new JSONObject(object.toString());
                    // Everything needed sits under info.sms_record. If that path is missing, the
                    // response is dropped and the list stays as it was.
                    mJson = mJson.getJSONObject("info").getJSONObject("sms_record");
                    // A missing add_type resets the type to "", and a single add_type_select entry
                    // below may then overwrite it.
                    mTeacherType = mJson.has("add_type") ? mJson.getString("add_type") : "";
                    if (mJson.has("add_type_select")) {
                        JSONArray array = mJson.getJSONArray("add_type_select");
                        // The type list is replaced only when add_type_select is present.
                        // Otherwise the list from an earlier response stays.
                        mUserTypeList.clear();
                        for (int u = 0; u < array.length(); u++) {
                            mUserTypeList.add(array.getJSONObject(u));
                        }
                        if (mUserTypeList.size() == 1) {
                            mTeacherType = mUserTypeList.get(0).getString("type");
                        }
                    }
                    JSONArray mArray = mJson.getJSONArray("items");
                    // The page number comes back from the server. Load-more stays on while page <
                    // page_count, so page 2 of 3 allows another load and page 3 of 3 turns it off.
                    page = mJson.getInt("page");
                    if (page < mJson.getInt("page_count")) {
                        refresh.setEnableLoadmore(true);
                    } else {
                        refresh.setEnableLoadmore(false);
                    }
                    // Page 1 replaces the list, for example after a pull, a search or a clear.
                    // Later pages are appended.
                    if (page == 1) {
                        mSmsList.clear();
                    }
                    for (int i = 0; i < mArray.length(); i++) {
                        mSmsList.add(mArray.getJSONObject(i));
                    }
                    // The empty-state view is shown only when no records have been loaded.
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
            public void onError(String error) {
                // Takes back the load-more increment. If loading page 3 fails, page returns to 2,
                // so the next load-more asks for page 3 again. A failed page 1 stays at 1.
                if (page > 1) page--;
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Both gestures are ended, because this callback does not know whether a pull or a
                // load-more started the request.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    //选择用户类型
    private void ShowUserType() {
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_sms_user, null, false);
        // The final true makes the popup focusable, so it takes touches and a back press closes it
        // before the activity does.
        final PopupWindow mPopupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //设置背景
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        //设置点外隐藏
        mPopupWindow.setOutsideTouchable(true);
        //设置点击
        mPopupWindow.setTouchable(true);
        mPopupWindow.showAsDropDown(rli_bar_top, 0, 0);
        final RecyclerView mRyrUserType = (RecyclerView) view.findViewById(R.id.ryr_sms_usertype);
        // The popup adapter shares mUserTypeList, so the rows are the types from the latest
        // response.
        SmsUserTypeListAdapter mSmsUserTypeListAdapter = new SmsUserTypeListAdapter(mUserTypeList);
        mRyrUserType.setLayoutManager(new LinearLayoutManager(this));
        mRyrUserType.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(SmsListActivity.this, R.color.line_divider)));
        mRyrUserType.setAdapter(mSmsUserTypeListAdapter);
        mSmsUserTypeListAdapter.setOnItemClickListener(new SmsUserTypeListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The popup closes before the choice is read. The chosen type is kept in
                // mTeacherType, and a type other than "class" or "parents" opens nothing.
                mPopupWindow.dismiss();
                try {
                    mTeacherType = mUserTypeList.get(position).getString("type");
                    if (mTeacherType.equals("class")) {
                        WriteSMSActivity.Companion.inVoke(SmsListActivity.this, 0, 1);
                    } else if (mTeacherType.equals("parents")) {
                        WriteSMSActivity.Companion.inVoke(SmsListActivity.this, 2, 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from request 1 reloads the list. A cancelled compose leaves it
        // unchanged.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                refresh.startRefresh();
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is handled. Returning false for other actions leaves
        // their default handling in place.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) edit_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(SmsListActivity.this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            refresh.startRefresh();
            return true;
        }
        return false;
    }
}
