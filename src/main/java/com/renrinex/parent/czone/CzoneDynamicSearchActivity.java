/*
 * Searches class-space posts by keyword, term, student, tag and sign-up filters, and shows the
 * results in a pull-to-refresh list that pages ten posts at a time. Every request first reads the
 * stored user type to pick the teacher or parent endpoint and service name; parents also send
 * their stored student id as student_number. onCreate loads the filter options with getTags and
 * starts a refresh, and the refresh listener resets the page and runs the list query. The filter
 * popup and its pickers write into shared filter fields that the next query reads. Item actions
 * post to the server: sign-up and comment then reload only the affected post, approval either
 * reloads it or removes it, and praise only shows the server's message.
 */
package com.renrinex.parent.czone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.czone.adapter.CzoneDynamicAdapter;
import com.renrinex.parent.model.PickerInfo;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.utils.DialogUtil;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import me.iwf.photopicker.PhotoPreview;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout and view binding come from xUtils annotations, not from setContentView or
 * findViewById calls in this class; the fields and click handlers below are bound the same way.
 */
@ContentView(R.layout.activity_czone_dynamic_search)
public class CzoneDynamicSearchActivity extends BaseActivity {

    @ViewInject(R.id.edit_search)
    private AppCompatEditText edit_search;
    @ViewInject(R.id.lin_search_filter)
    private LinearLayoutCompat lin_search_filter;
    @ViewInject(R.id.lin_no_data)
    private LinearLayout lin_no_data;
    //刷新布局
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.rcyc_search)
    private RecyclerView rcyc_search;

    /**
     * The posts shown by the adapter. Every add, set, remove or clear on this list is followed by
     * notifyDataSetChanged so the rows match it.
     */
    private CzoneDynamicAdapter mCzoneDynamicAdapter;
    private ArrayList<JSONObject> mDynamicList = new ArrayList<>();
    /**
     * The 1-based page of the list query. Load-more advances it before the request, a successful
     * response overwrites it with the server's page, and a failed load-more steps it back.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * The picker options filled by getTags. They stay empty until that request succeeds, which is
     * why both pickers check for an empty list before indexing.
     */
    private ArrayList<PickerInfo> mSchoolYearInfoList = new ArrayList<>();
    private ArrayList<PickerInfo> mStudentInfoList = new ArrayList<>();
    /**
     * The current filter values that getDynamicInfo() sends. Year, term and student start from the
     * launching intent's extras, and getStringExtra returns null for a missing extra, replacing
     * these empty defaults.
     */
    private String mSchoolYear = "";
    private String mTerm = "";
    private String mStudentId = "";
    private String mStudentNumber = "";
    private String mStudentName = "";
    /**
     * The tag filter, set from the tag screen's result. The id is sent to the query as tags; the
     * name is only displayed in the popup.
     */
    private String mFlagId = "";
    private String mFlagName = "";
    /**
     * The sign-up filter, toggled by the popup checkbox and sent as is_sign "1" or "0".
     */
    private boolean mEvent = false;
    /**
     * Created on the first show and reused afterwards. It is reopened after each picker or
     * tag-screen round trip, and its rows are rebound every time.
     */
    private PopupWindow mPopupWindowFilter;

    /**
     * showUI must run before startRefresh, because it installs the refresh listener that performs
     * the query. getTags runs alongside and only fills the picker options.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUI();
        getTags();
        refresh.startRefresh();
    }

    @Event(value = R.id.lin_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * Searching does not call the query directly. startRefresh fires onRefresh, which resets page
     * to 1, so the results replace the list.
     */
    @Event(value = R.id.tv_search_ok, type = View.OnClickListener.class)
    private void onClickSearchOk(View view) {
        refresh.startRefresh();
    }

    @Event(value = R.id.lin_search_filter, type = View.OnClickListener.class)
    private void onClickSearchFilter(View view) {
        showPopupWindowFilter();
    }

    /**
     * Reads the initial filters from the intent, sets up the refresh header and footer, and wires
     * the list and the per-item callbacks.
     */
    private void showUI() {
        mSchoolYear = getIntent().getStringExtra("SchoolYear");
        mTerm = getIntent().getStringExtra("Term");
        mStudentId = getIntent().getStringExtra("StudentId");
        mStudentNumber = getIntent().getStringExtra("StudentNumber");
        mStudentName = getIntent().getStringExtra("StudentName");

        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);
        LoadingView footerView = new LoadingView(this);
        refresh.setBottomView(footerView);
        // Load-more stays off until getDynamicInfo() sees that the returned page is below
        // page_count.
        refresh.setEnableLoadmore(false);

        //设置间距
        rcyc_search.addItemDecoration(new SpacesItemDecoration(0, 10, ContextCompat.getColor(this, R.color.line_divider)));
        rcyc_search.setLayoutManager(new LinearLayoutManager(this));
        mCzoneDynamicAdapter = new CzoneDynamicAdapter(mDynamicList, this);
        rcyc_search.setAdapter(mCzoneDynamicAdapter);
        rcyc_search.setNestedScrollingEnabled(false);

        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Page 1 makes the success handler clear the list before adding, so a refresh
                // replaces the rows instead of appending to them.
                page = 1;
                getDynamicInfo();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Example: after page 1 of 3, load-more sends page 2. The server's page value then
                // overwrites this, and if the request fails onError drops it back to 1.
                page++;
                getDynamicInfo();
            }
        });

        // Each callback receives the adapter position of the post. The handlers use it to index
        // mDynamicList, except onClickPhoto, where pos means something else.
        mCzoneDynamicAdapter.setOnItemClickListener(new CzoneDynamicAdapter.OnItemClickListener() {
            @Override
            public void onClick(int pos) {

            }

            @Override
            public void onClickGood(int pos) {
                postGood(pos);
            }

            @Override
            public void onClickComment(int pos, String comment_id, JSONObject jsonComment) {
                dialogComment(pos, comment_id, jsonComment);
            }

            @Override
            public void onClickEvent(int pos) {
                postEvent(pos);
            }

            @Override
            public void onClickPass(int pos, String state, String qzone_id) {
                postPass(pos, state, qzone_id);
            }

            // Here pos is the preview's starting item within picUrl, not a position in the post
            // list.
            @Override
            public void onClickPhoto(int pos, ArrayList<String> picUrl) {
                PhotoPreview.builder()
                        .setPhotos(picUrl)
                        .setCurrentItem(pos)
                        .setShowDeleteButton(false)
                        .start(CzoneDynamicSearchActivity.this);
            }
        });
    }

    /**
     * Posts a sign-up for the post at posi while the inherited progress dialog is shown, toasts
     * the server's msg, then reloads only that post. The dialog is dismissed in onFinish.
     */
    private void postEvent(final int posi) {
        dialog.show();
        // The progress dialog cannot be dismissed by an outside touch, so it stays up until
        // onFinish dismisses it.
        dialog.setCanceledOnTouchOutside(false);

        SharedPreferences sp = BaseSharedPreferences.getSharedPreferences(this);
        HashMap<String, String> map = new HashMap<>();
        String mUrl;
        // Teachers use the teacher endpoint without student_number. Any other user type, including
        // a missing one (the default ""), is treated as a parent and sends the stored student id.
        if (sp.getString("_User_Type", "").equals("teacher")) {
            map.put("service", "Teacher_ClassQzone.DoQzoneSign");
            mUrl = BaseApplication.Teacher_App_Url;
        } else {
            map.put("service", "Information_ClassQzone.DoQzoneSign");
            mUrl = BaseApplication.Parent_App_Url;
            map.put("student_number", sp.getString("_Student_Id", ""));
        }
        try {
            // If the post has no id, the JSONException is only logged and the request is sent
            // without qzone_id.
            map.put("qzone_id", mDynamicList.get(posi).getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetUtils.post(this, mUrl, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    Toast.makeText(x.app(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    // Reloads by the index captured when the action started; the single-item
                    // overload turns that index into the post object at the moment it is called.
                    getDynamicInfo(posi);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String data) {
                Toast.makeText(x.app(), data, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same request shape as postEvent but with the praise service. On success it only shows the
     * server's message and leaves the list as it is.
     */
    private void postGood(final int posi) {
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        SharedPreferences sp = BaseSharedPreferences.getSharedPreferences(this);
        HashMap<String, String> map = new HashMap<>();
        String mUrl;
        if (sp.getString("_User_Type", "").equals("teacher")) {
            map.put("service", "Teacher_ClassQzone.DoPraise");
            mUrl = BaseApplication.Teacher_App_Url;
        } else {
            map.put("service", "Information_ClassQzone.DoPraise");
            mUrl = BaseApplication.Parent_App_Url;
            map.put("student_number", sp.getString("_Student_Id", ""));
        }
        try {
            map.put("qzone_id", mDynamicList.get(posi).getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetUtils.post(this, mUrl, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    Toast.makeText(x.app(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String data) {
                Toast.makeText(x.app(), data, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends an approval decision using the qzone_id and state supplied by the adapter, not read
     * from the list. State "1" reloads the post in place; any other state removes the row at posi
     * and shows the empty view if nothing is left.
     */
    private void postPass(final int posi, final String state, String qzone_id) {
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        SharedPreferences sp = BaseSharedPreferences.getSharedPreferences(this);
        HashMap<String, String> map = new HashMap<>();
        String mUrl;
        if (sp.getString("_User_Type", "").equals("teacher")) {
            map.put("service", "Teacher_ClassQzone.Approval");
            mUrl = BaseApplication.Teacher_App_Url;
        } else {
            map.put("service", "Information_ClassQzone.Approval");
            mUrl = BaseApplication.Parent_App_Url;
            map.put("student_number", sp.getString("_Student_Id", ""));
        }
        map.put("qzone_id", qzone_id);
        map.put("state", state);
        NetUtils.post(this, mUrl, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    Toast.makeText(x.app(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    if (state.equals("1")) {
                        getDynamicInfo(posi);
                    } else {
                        // The removal uses posi as it was captured when the button was pressed.
                        mDynamicList.remove(posi);
                        mCzoneDynamicAdapter.notifyDataSetChanged();
                        if (mDynamicList.isEmpty()) {
                            lin_no_data.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String data) {
                Toast.makeText(x.app(), data, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Runs the list query for the current page with every filter field. Teachers also send the
     * class id and the selected student; parents send their stored student number. The response's
     * page and page_count decide whether load-more is enabled, and page 1 replaces the list while
     * later pages append.
     */
    private void getDynamicInfo() {
        SharedPreferences sp = BaseSharedPreferences.getSharedPreferences(this);
        HashMap<String, String> map = new HashMap<>();
        String mUrl;
        if (sp.getString("_User_Type", "").equals("teacher")) {
            map.put("service", "Teacher_ClassQzone.SearchQzoneList");
            mUrl = BaseApplication.Teacher_App_Url;
            map.put("org_id", getIntent().getStringExtra("ClassId"));
            map.put("student_id", mStudentId);
        } else {
            map.put("service", "Information_ClassQzone.SearchQzoneList");
            map.put("student_number", sp.getString("_Student_Id", ""));
            mUrl = BaseApplication.Parent_App_Url;
        }
        // The keyword is read when the request is built, so load-more also uses text typed after
        // the last search.
        map.put("keyword", edit_search.getText().toString());
        map.put("academic_year", mSchoolYear);
        map.put("semester", mTerm);
        map.put("tags", mFlagId);
        map.put("is_sign", mEvent ? "1" : "0");
        map.put("page", String.valueOf(page));
        map.put("page_size", String.valueOf(pageSize));
        NetUtils.post(this, mUrl, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    JSONObject info = jsonObject.getJSONObject("info");
                    // The server's page is used from here on, so the local counter follows what
                    // was actually returned.
                    page = info.getInt("page");
                    // Example: page 2 with a page_count of 3 enables load-more; page 3 of 3
                    // disables it, as does a page_count of 0.
                    if (page < info.getInt("page_count")) {
                        refresh.setEnableLoadmore(true);
                    } else {
                        refresh.setEnableLoadmore(false);
                    }
                    // The list is cleared only after info and page have parsed, so a response that
                    // fails before this point keeps the old rows.
                    if (page == 1) {
                        mDynamicList.clear();
                    }

                    JSONArray items = info.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        mDynamicList.add(item);
                    }
                    mCzoneDynamicAdapter.notifyDataSetChanged();

                    // The empty view reflects the whole list, so an empty later page leaves the
                    // rows already loaded visible.
                    if (mDynamicList.size() == 0) {
                        lin_no_data.setVisibility(View.VISIBLE);
                    } else {
                        lin_no_data.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String data) {
                // A failed load-more gives back the page it claimed; a failed refresh stays on 1.
                if (page > 1) {
                    page--;
                }
                Toast.makeText(x.app(), data, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Both finish calls run because this one method serves both pull-to-refresh and
                // load-more.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    /**
     * Fetches the filter options. Terms become year pickers with an empty id, labelled with
     * school_year followed by term, and students become pickers keyed by their id. Each list is
     * cleared before it is refilled, so a parse failure partway through keeps only the entries
     * added before it.
     */
    private void getTags() {
        SharedPreferences sp = BaseSharedPreferences.getSharedPreferences(this);
        HashMap<String, String> map = new HashMap<>();
        String mUrl;
        if (sp.getString("_User_Type", "").equals("teacher")) {
            map.put("service", "Teacher_ClassQzone.GetSearchPage");
            mUrl = BaseApplication.Teacher_App_Url;
            map.put("org_id", getIntent().getStringExtra("ClassId"));
        } else {
            map.put("service", "Information_ClassQzone.GetSearchPage");
            mUrl = BaseApplication.Parent_App_Url;
            map.put("student_number", sp.getString("_Student_Id", ""));
        }
        NetUtils.post(this, mUrl, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    JSONObject info = jsonObject.getJSONObject("info");
                    mSchoolYearInfoList.clear();
                    JSONArray terms = info.getJSONArray("terms");
                    for (int i = 0; i < terms.length(); i++) {
                        JSONObject term = terms.getJSONObject(i);
                        // The label joins school_year and term with no separator, while the popup
                        // shows them with a space. The whole term object is kept so the picker can
                        // read both fields back.
                        PickerInfo pickerInfo = new PickerInfo("", term.getString("school_year")
                                + term.getString("term"), term);
                        mSchoolYearInfoList.add(pickerInfo);
                    }

                    mStudentInfoList.clear();
                    JSONArray students = info.getJSONArray("students");
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject student = students.getJSONObject(i);
                        PickerInfo pickerInfo = new PickerInfo(student.getString("id"), student.getString("name"), student);
                        mStudentInfoList.add(pickerInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String data) {
                Toast.makeText(x.app(), data, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Opens a dialog for writing a comment. A null jsonComment means a new comment on the post and
     * anything else means a reply; here that only changes the hint text. comment_id is passed on
     * as the reply parent.
     */
    private void dialogComment(final int posi, final String comment_id, final JSONObject jsonComment) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_czone_dynamic_comment, null);
        final Dialog mDialog = DialogUtil.getMenuDialog(this, view);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        AppCompatTextView tv_dynamic_comment_cancel = view.findViewById(R.id.tv_dynamic_comment_cancel);
        AppCompatTextView tv_dynamic_comment_confirm = view.findViewById(R.id.tv_dynamic_comment_confirm);

        final AppCompatEditText edit_dynamic_comment_reply = view.findViewById(R.id.edit_dynamic_comment_reply);
        if (jsonComment == null) {
            edit_dynamic_comment_reply.setHint("评论该条动态");
        } else {
            edit_dynamic_comment_reply.setHint("回复该条评论");
        }

        tv_dynamic_comment_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        tv_dynamic_comment_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the post is sent, and the text is passed on exactly as
                // typed.
                mDialog.dismiss();
                postComment(posi, comment_id, jsonComment, edit_dynamic_comment_reply.getText().toString());
            }
        });

    }

    /**
     * Submits the text with the post id and comment_id as pid, under the progress dialog. On
     * success only the affected post is reloaded so the new comment appears.
     */
    private void postComment(final int posi, String comment_id, JSONObject jsonComment, String content) {
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        SharedPreferences sp = BaseSharedPreferences.getSharedPreferences(this);
        HashMap<String, String> map = new HashMap<>();
        String mUrl;
        if (sp.getString("_User_Type", "").equals("teacher")) {
            map.put("service", "Teacher_ClassQzone.SubmitComment");
            mUrl = BaseApplication.Teacher_App_Url;
        } else {
            map.put("service", "Information_ClassQzone.SubmitComment");
            mUrl = BaseApplication.Parent_App_Url;
            map.put("student_number", sp.getString("_Student_Id", ""));
        }
        try {
            map.put("qzone_id", mDynamicList.get(posi).getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("content", content);
        map.put("pid", comment_id);
        NetUtils.post(this, mUrl, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    Toast.makeText(x.app(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    getDynamicInfo(posi);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String data) {
                Toast.makeText(x.app(), data, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Reloads a single post by its id and replaces that post wherever it sits when the response
     * arrives. A reply for a post no longer in the list is dropped.
     */
    private void getDynamicInfo(final int posi) {
        SharedPreferences sp = BaseSharedPreferences.getSharedPreferences(this);
        HashMap<String, String> map = new HashMap<>();
        String mUrl;
        if (sp.getString("_User_Type", "").equals("teacher")) {
            map.put("service", "Teacher_ClassQzone.GetQzoneDetail");
            mUrl = BaseApplication.Teacher_App_Url;
        } else {
            map.put("service", "Information_ClassQzone.GetQzoneDetail");
            mUrl = BaseApplication.Parent_App_Url;
            map.put("student_number", sp.getString("_Student_Id", ""));
        }
        // indexOf later matches this exact object, because org.json's JSONObject uses identity
        // equality. After a full refresh the list holds new objects, so the match fails.
        final JSONObject sentItem = mDynamicList.get(posi);
        try {
            map.put("qzone_id", mDynamicList.get(posi).getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetUtils.post(this, mUrl, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    JSONObject item = jsonObject.getJSONObject("info");
                    int index = mDynamicList.indexOf(sentItem);
                    if (index >= 0) {
                        // Writing to the index found now, rather than to posi, keeps the right row
                        // even if earlier rows were removed in the meantime.
                        mDynamicList.set(index, item);
                    }
                    mCzoneDynamicAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String data) {
                Toast.makeText(x.app(), data, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Also ends any pull or load-more animation that is running at the time.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    /**
     * Shows the term picker over mSchoolYearInfoList. A choice stores school_year and term from
     * the picked entry's JSON, and then the filter popup, which was dismissed to show the picker,
     * is reopened.
     */
    private void showTermPickerView() {
        OptionsPickerView<PickerInfo> pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // With an empty list, get(options1) would throw, so the popup is simply reopened
                // with the filters unchanged.
                if (mSchoolYearInfoList.isEmpty()) {
                    showPopupWindowFilter();
                    return;
                }
                JSONObject pickerJson = mSchoolYearInfoList.get(options1).getPickerJson();
                try {
                    mSchoolYear = pickerJson.getString("school_year");
                    mTerm = pickerJson.getString("term");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showPopupWindowFilter();
            }
        })
                .setTitleText("选择学年")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(mSchoolYearInfoList);
        pvOptions.show();
    }

    /**
     * A student choice updates the id sent by teacher queries and the name shown in the popup.
     * Parents never reach this picker because the row is hidden for them.
     */
    private void showStudentPickerView() {
        OptionsPickerView<PickerInfo> pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                if (mStudentInfoList.isEmpty()) {
                    showPopupWindowFilter();
                    return;
                }
                mStudentId = mStudentInfoList.get(options1).getPickerId();
                mStudentName = mStudentInfoList.get(options1).getPickerName();
                showPopupWindowFilter();
            }
        })
                .setTitleText("选择学生")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(mStudentInfoList);
        pvOptions.show();
    }

    /**
     * Rebinds every row of the reused popup to the current filter fields, then toggles it: a
     * showing popup is dismissed and a hidden one drops below the filter button. Changing a filter
     * does not run a search; the next refresh or search uses the new values.
     */
    private void showPopupWindowFilter() {
        if (mPopupWindowFilter == null) {
            View inflate = LayoutInflater.from(this).inflate(R.layout.popup_czone_search_filter, null, false);
            mPopupWindowFilter = new PopupWindow(inflate, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mPopupWindowFilter.setOutsideTouchable(true);
        }

        LinearLayoutCompat lin_czone_search_filter_school_year = mPopupWindowFilter.getContentView().findViewById(R.id.lin_czone_search_filter_school_year);
        AppCompatTextView tv_czone_search_filter_school_year = mPopupWindowFilter.getContentView().findViewById(R.id.tv_czone_search_filter_school_year);
        lin_czone_search_filter_school_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindowFilter.dismiss();
                showTermPickerView();
            }
        });
        tv_czone_search_filter_school_year.setText(mSchoolYear + " " + mTerm);

        LinearLayoutCompat lin_czone_search_filter_student = mPopupWindowFilter.getContentView().findViewById(R.id.lin_czone_search_filter_student);
        AppCompatTextView tv_czone_search_filter_student = mPopupWindowFilter.getContentView().findViewById(R.id.tv_czone_search_filter_student);
        SharedPreferences sp = BaseSharedPreferences.getSharedPreferences(this);
        // Only teachers can filter by student. For parents the row is hidden and the query uses
        // their stored student id instead.
        if (sp.getString("_User_Type", "").equals("teacher")) {
            lin_czone_search_filter_student.setVisibility(View.VISIBLE);
            lin_czone_search_filter_student.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindowFilter.dismiss();
                    showStudentPickerView();
                }
            });
            tv_czone_search_filter_student.setText(mStudentName);
        } else {
            lin_czone_search_filter_student.setVisibility(View.GONE);
        }

        LinearLayoutCompat lin_czone_search_filter_flag = mPopupWindowFilter.getContentView().findViewById(R.id.lin_czone_search_filter_flag);
        AppCompatTextView tv_czone_search_filter_flag = mPopupWindowFilter.getContentView().findViewById(R.id.tv_czone_search_filter_flag);
        lin_czone_search_filter_flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindowFilter.dismiss();
                // Request code 1 ties this launch to the branch in onActivityResult that reads the
                // chosen tag.
                CzoneDynamicFlagUpdateActivity.goUI(CzoneDynamicSearchActivity.this, getIntent().getStringExtra("ClassId"), 1);
            }
        });
        tv_czone_search_filter_flag.setText(mFlagName);

        AppCompatCheckBox cbox_czone_search_filter_event = mPopupWindowFilter.getContentView().findViewById(R.id.cbox_czone_search_filter_event);
        // Any listener from an earlier call is still attached when setChecked runs, but it only
        // writes the same value back to mEvent before being replaced.
        cbox_czone_search_filter_event.setChecked(mEvent);
        cbox_czone_search_filter_event.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mEvent = isChecked;
            }
        });

        // Callers that dismissed the popup first, such as the picker and tag-screen paths, always
        // reach the show branch.
        if (mPopupWindowFilter.isShowing()) {
            mPopupWindowFilter.dismiss();
        } else {
            mPopupWindowFilter.showAsDropDown(lin_search_filter, 0, 0);
        }
    }

    /**
     * Handles only an OK result from the tag screen (request code 1). Its extras replace the tag
     * id and name, and the popup is reopened to show them; a canceled result keeps the previous
     * tag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            mFlagId = data.getStringExtra("FlagIdChecked");
            mFlagName = data.getStringExtra("FlagNameChecked");
            showPopupWindowFilter();
        }
    }

    /**
     * Launch helper that passes the class id used by teacher queries and the tag screen, and the
     * initial year, term and student filters read back in showUI.
     */
    public static void goUI(Context context, String classId, String schoolYear, String term, String studentId, String studentNumber, String studentName) {
        Intent intent = new Intent(context, CzoneDynamicSearchActivity.class);
        intent.putExtra("ClassId", classId);
        intent.putExtra("SchoolYear", schoolYear);
        intent.putExtra("Term", term);
        intent.putExtra("StudentId", studentId);
        intent.putExtra("StudentNumber", studentNumber);
        intent.putExtra("StudentName", studentName);
        context.startActivity(intent);
    }
}
