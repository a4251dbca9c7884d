/*
 * Shows a paged list of class-zone posts for the class and "Other" mode passed in the launch
 * Intent, and lets the user sign, like, approve, comment on and preview photos of each post. Every
 * request picks the teacher or the parent endpoint from the stored "_User_Type"; the parent
 * variant also sends "_Student_Id" as student_number. The refresh layout drives list paging
 * through getDynamicInfo(), which fills mDynamicList, the same list the adapter renders. Item
 * actions are posted on their own, and most then re-fetch just the affected post through
 * getDynamicInfo(int), replacing that entry in place. Action requests show the shared `dialog` and
 * dismiss it in onFinish.
 */
package com.renrinex.parent.czone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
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
import com.renrinex.parent.czone.adapter.CzoneDynamicAdapter;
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
 * 我发布和消息的动态
 */
@ContentView(R.layout.activity_czone_dynamic_me)
public class CzoneDynamicMeActivity extends BaseActivity {

    /**
     * List of posts; its adapter is bound to mDynamicList in showUI().
     */
    @ViewInject(R.id.rcyc_search)
    private RecyclerView rcyc_search;

    /**
     * Pull-to-refresh container whose listener resets paging and reloads; load-more is toggled by
     * each page response.
     */
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    /**
     * Empty-state view, made visible whenever mDynamicList ends up empty after a load or a
     * removal.
     */
    @ViewInject(R.id.lin_no_data)
    private LinearLayout lin_no_data;

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    /**
     * Adapter built over mDynamicList, so list edits here become visible after
     * notifyDataSetChanged().
     */
    private CzoneDynamicAdapter mCzoneDynamicAdapter;
    /**
     * Raw post objects in display order; entries are either appended from list pages or replaced
     * one by one from detail replies.
     */
    private ArrayList<JSONObject> mDynamicList = new ArrayList<>();

    /**
     * 1-based page number; set to 1 on refresh, incremented on load-more, then overwritten by the
     * page number the server reports.
     */
    private int page = 1;
    /**
     * Number of posts requested per page, sent as page_size.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showUI() must run first because it installs the refresh listener; startRefresh() then
        // triggers onRefresh, which requests page 1.
        showUI();
        refresh.startRefresh();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.imv_bar_back})
    private void onClickBack(View view) {
        onBackPressed();
    }

    private void showUI() {
        // "Other" 1 titles the screen as messages and 2 as the user's own posts; any other value,
        // including the default 0, leaves the layout's title unchanged.
        switch (getIntent().getIntExtra("Other", 0)) {
            case 1:
                tv_bar_title.setText("消息");
                break;
            case 2:
                tv_bar_title.setText("我发布的");
                break;
        }
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xFF745D5C);
        refresh.setHeaderView(headerView);
        LoadingView footerView = new LoadingView(this);
        refresh.setBottomView(footerView);
        // Load-more stays off until a page reply reports that more pages exist.
        refresh.setEnableLoadmore(false);
        // Adds a 10-unit spacing divider in the line_divider color between rows.
        rcyc_search.addItemDecoration(new SpacesItemDecoration(0, 10, ContextCompat.getColor(this, R.color.line_divider)));
        rcyc_search.setLayoutManager(new LinearLayoutManager(this));
        mCzoneDynamicAdapter = new CzoneDynamicAdapter(mDynamicList, this);
        rcyc_search.setAdapter(mCzoneDynamicAdapter);
        rcyc_search.setNestedScrollingEnabled(false);

        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Resetting page to 1 makes the reply clear the list before adding items, so
                // refresh replaces rather than appends.
                super.onRefresh(refreshLayout);
                page = 1;
                getDynamicInfo();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // page is advanced before the request; getDynamicInfo() steps it back if that page
                // fails to load.
                page++;
                getDynamicInfo();
            }
        });

        mCzoneDynamicAdapter.setOnItemClickListener(new CzoneDynamicAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {

            }

            @Override
            public void onClickEvent(int position) {
                // Each handler below receives an adapter position into mDynamicList, which the
                // action methods use to look up the post id.
                postEvent(position);
            }

            @Override
            public void onClickGood(int position) {
                postGood(position);
            }

            @Override
            public void onClickPass(final int position, final String pass, String qzoneId) {
                postPass(position, pass, qzoneId);
            }

            @Override
            public void onClickComment(final int position, final String commentId, final JSONObject jsonComment) {
                dialogComment(position, commentId, jsonComment);
            }

            @Override
            public void onClickPhoto(int position, ArrayList<String> photos) {
                // Here position is the index of the tapped photo within photos; the preview opens
                // on it without a delete button.
                PhotoPreview.builder()
                        .setPhotos(photos)
                        .setCurrentItem(position)
                        .setShowDeleteButton(false)
                        .start(CzoneDynamicMeActivity.this);
            }
        });
    }

    /**
     * Signs the post at position, then re-fetches that post so its row shows the new state.
     */
    private void postEvent(final int position) {
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        SharedPreferences sp = BaseSharedPreferences.getSharedPreferences(CzoneDynamicMeActivity.this);
        String url;
        HashMap<String, String> map = new HashMap<>();
        // Any stored type other than "teacher", including a missing value read as "", takes the
        // parent endpoint.
        if (sp.getString("_User_Type", "").equals("teacher")) {
            url = BaseApplication.Teacher_App_Url;
            map.put("service", "Teacher_ClassQzone.DoQzoneSign");
        } else {
            url = BaseApplication.Parent_App_Url;
            map.put("service", "Information_ClassQzone.DoQzoneSign");
            map.put("student_number", sp.getString("_Student_Id", ""));
        }
        try {
            // If the item has no "id", the exception is only printed and the request is still sent
            // without qzone_id.
            map.put("qzone_id", (mDynamicList.get(position)).getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetUtils.post(CzoneDynamicMeActivity.this, url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jobj = new JSONObject(result.toString());
                    Toast.makeText(x.app(), jobj.getString("msg"), Toast.LENGTH_SHORT).show();
                    // Refreshes only this row instead of reloading the whole page.
                    getDynamicInfo(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Runs after success or error, so the blocking dialog is always released.
                dialog.dismiss();
            }
        });
    }

    /**
     * 点赞
     */
    private void postGood(final int position) {
        // Likes the post at position; unlike the other actions, success only shows the server
        // message and does not refresh the row.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        SharedPreferences sp = BaseSharedPreferences.getSharedPreferences(CzoneDynamicMeActivity.this);
        String url;
        HashMap<String, String> map = new HashMap<>();
        if (sp.getString("_User_Type", "").equals("teacher")) {
            url = BaseApplication.Teacher_App_Url;
            map.put("service", "Teacher_ClassQzone.DoPraise");
        } else {
            url = BaseApplication.Parent_App_Url;
            map.put("service", "Information_ClassQzone.DoPraise");
            map.put("student_number", sp.getString("_Student_Id", ""));
        }
        try {
            map.put("qzone_id", (mDynamicList.get(position)).getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetUtils.post(CzoneDynamicMeActivity.this, url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jobj = new JSONObject(result.toString());
                    Toast.makeText(x.app(), jobj.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 审核
     */
    private void postPass(final int position, final String pass, String qzoneId) {
        // Approves or rejects the post; pass is sent as "state" and qzoneId is used directly
        // instead of reading the id from the list.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        SharedPreferences sp = BaseSharedPreferences.getSharedPreferences(CzoneDynamicMeActivity.this);
        String url;
        HashMap<String, String> map = new HashMap<>();
        if (sp.getString("_User_Type", "").equals("teacher")) {
            url = BaseApplication.Teacher_App_Url;
            map.put("service", "Teacher_ClassQzone.Approval");
        } else {
            url = BaseApplication.Parent_App_Url;
            map.put("service", "Information_ClassQzone.Approval");
            map.put("student_number", sp.getString("_Student_Id", ""));
        }
        map.put("qzone_id", qzoneId);
        map.put("state", pass);
        NetUtils.post(CzoneDynamicMeActivity.this, url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jobj = new JSONObject(result.toString());
                    Toast.makeText(x.app(), jobj.getString("msg"), Toast.LENGTH_SHORT).show();
                    // "1" keeps the post and re-fetches it; any other state removes the row at
                    // position.
                    if (pass.equals("1")) {
                        getDynamicInfo(position);
                    } else {
                        mDynamicList.remove(position);
                        mCzoneDynamicAdapter.notifyDataSetChanged();
                        // Shows the empty view when the last post was just removed.
                        if (mDynamicList.isEmpty()) {
                            lin_no_data.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 获取接口数据
     */
    private void getDynamicInfo() {
        // Loads the page held in `page` for the class in "ClassId" and the mode in "Other", both
        // taken from the launch Intent.
        SharedPreferences sp = BaseSharedPreferences.getSharedPreferences(CzoneDynamicMeActivity.this);
        String url;
        HashMap<String, String> map = new HashMap<>();
        if (sp.getString("_User_Type", "").equals("teacher")) {
            url = BaseApplication.Teacher_App_Url;
            map.put("service", "Teacher_ClassQzone.GetQzoneList");
        } else {
            url = BaseApplication.Parent_App_Url;
            map.put("service", "Information_ClassQzone.GetQzoneList");
            map.put("student_number", sp.getString("_Student_Id", ""));
        }
        map.put("org_id", getIntent().getStringExtra("ClassId"));
        map.put("other", String.valueOf(getIntent().getIntExtra("Other", 0)));
        map.put("page", String.valueOf(page));
        map.put("page_size", String.valueOf(pageSize));
        // The page this request asked for, captured because `page` can change before the reply
        // arrives.
        final int sentPage = page;
        NetUtils.post(CzoneDynamicMeActivity.this, url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jobj1 = new JSONObject(result.toString());
                    JSONObject info = jobj1.getJSONObject("info");
                    // Trusts the server's page number. With page 2 of page_count 3, load-more is
                    // enabled; with page 3 of 3 it is disabled.
                    page = info.getInt("page");
                    if (page < info.getInt("page_count")) {
                        refresh.setEnableLoadmore(true);
                    } else {
                        refresh.setEnableLoadmore(false);
                    }
                    // A first page replaces the list; later pages are appended to it.
                    if (page == 1) {
                        mDynamicList.clear();
                    }
                    JSONArray array = info.getJSONArray("items");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        mDynamicList.add(object);
                    }
                    mCzoneDynamicAdapter.notifyDataSetChanged();
                    // The empty view follows the merged list, so it hides as soon as any page
                    // brings items.
                    if (mDynamicList.size() == 0) {
                        lin_no_data.setVisibility(View.VISIBLE);
                    } else {
                        lin_no_data.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a malformed reply for page 3, page goes back to 2 so the next load-more
                    // asks for page 3 again; page 1 is left as is.
                    if (sentPage > 1) {
                        page = sentPage - 1;
                    }
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
                // Same rollback on a network error, so a failed load-more does not skip a page.
                if (sentPage > 1) {
                    page = sentPage - 1;
                }
            }

            @Override
            public void onFinish() {
                // Ends both the refresh and the load-more animations, whichever started this
                // request.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    /**
     * Opens the input dialog. A null jsonComment means commenting on the post and a non-null one
     * means replying to that comment, which only changes the hint.
     */
    private void dialogComment(final int position, final String commentId, final JSONObject jsonComment) {
        View view = LayoutInflater.from(CzoneDynamicMeActivity.this).inflate(R.layout.dialog_czone_dynamic_comment, null);
        final Dialog commentDialog = DialogUtil.getMenuDialog(CzoneDynamicMeActivity.this, view);
        // Tapping outside cancels the dialog without posting.
        commentDialog.setCanceledOnTouchOutside(true);
        commentDialog.show();

        AppCompatTextView tv_cancel = view.findViewById(R.id.tv_cancel);
        AppCompatTextView tv_confirm = view.findViewById(R.id.tv_confirm);
        final AppCompatEditText edit_dynamic_comment_reply = view.findViewById(R.id.edit_dynamic_comment_reply);
        if (jsonComment == null) {
            edit_dynamic_comment_reply.setHint("评论该条动态");
        } else {
            edit_dynamic_comment_reply.setHint("回复该条评论");
        }
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentDialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request, and the text is sent as typed, even if
                // empty.
                commentDialog.dismiss();
                postComment(position, commentId, jsonComment, edit_dynamic_comment_reply.getText().toString());
            }
        });
    }

    /**
     * 评论
     */
    private void postComment(final int position, String qzoneId, JSONObject jsonComment, String content) {
        // Submits a comment on the post at position; the value received as qzoneId is sent as
        // "pid", while qzone_id comes from the list item.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        SharedPreferences sp = BaseSharedPreferences.getSharedPreferences(CzoneDynamicMeActivity.this);
        String url;
        HashMap<String, String> map = new HashMap<>();
        if (sp.getString("_User_Type", "").equals("teacher")) {
            url = BaseApplication.Teacher_App_Url;
            map.put("service", "Teacher_ClassQzone.SubmitComment");
        } else {
            url = BaseApplication.Parent_App_Url;
            map.put("service", "Information_ClassQzone.SubmitComment");
            map.put("student_number", sp.getString("_Student_Id", ""));
        }
        try {
            map.put("qzone_id", (mDynamicList.get(position)).getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("content", content);
        map.put("pid", qzoneId);
        NetUtils.post(CzoneDynamicMeActivity.this, url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jobj = new JSONObject(result.toString());
                    Toast.makeText(x.app(), jobj.getString("msg"), Toast.LENGTH_SHORT).show();
                    // Re-fetches the post so the new comment appears in its row.
                    getDynamicInfo(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }


    /**
     * 刷新指定条目
     */
    private void getDynamicInfo(final int position) {
        // Fetches one post's detail and writes it back into mDynamicList, so a single row updates
        // without reloading pages.
        SharedPreferences sp = BaseSharedPreferences.getSharedPreferences(CzoneDynamicMeActivity.this);
        String url;
        HashMap<String, String> map = new HashMap<>();
        if (sp.getString("_User_Type", "").equals("teacher")) {
            url = BaseApplication.Teacher_App_Url;
            map.put("service", "Teacher_ClassQzone.GetQzoneDetail");
        } else {
            url = BaseApplication.Parent_App_Url;
            map.put("service", "Information_ClassQzone.GetQzoneDetail");
            map.put("student_number", sp.getString("_Student_Id", ""));
        }
        // Holds the exact object that was requested, so the reply can find it even if rows shifted
        // meanwhile.
        final JSONObject sentItem = mDynamicList.get(position);
        try {
            map.put("qzone_id", (mDynamicList.get(position)).getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetUtils.post(CzoneDynamicMeActivity.this, url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jobj1 = new JSONObject(result.toString());
                    JSONObject jobj2 = jobj1.getJSONObject("info");
                    // Replaces the entry that was requested, wherever it now sits. If it is no
                    // longer in the list, the reply is dropped.
                    int index = mDynamicList.indexOf(sentItem);
                    if (index >= 0) {
                        mDynamicList.set(index, jobj2);
                    }
                    // Notifies even when the entry was dropped, which keeps the adapter in step
                    // with any other list change.
                    mCzoneDynamicAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Also ends any running refresh or load-more animation when this detail request
                // finishes.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    /**
     * Starts this screen. classId becomes the org_id of list requests, and other selects both the
     * title and the "other" request field.
     */
    public static void goUI(Context context, String classId, int other) {
        Intent intent = new Intent(context, CzoneDynamicMeActivity.class);
        intent.putExtra("ClassId", classId);
        intent.putExtra("Other", other);
        context.startActivity(intent);
    }
}
