/*
 * Runs the class-zone home screen. It reads the signed-in user's role and profile from shared
 * preferences, loads a paged feed of posts for one class into a RecyclerView, and lets the user
 * switch class, sign, like, approve or comment on a post. Every server call is built the same way:
 * the "teacher" role picks the teacher service name and URL, and any other role picks the parent
 * ones and adds the student number. The feed reply also carries the class list, which sets
 * mClassesId and the picker options that later requests and other screens rely on. Actions on one
 * post reload just that post, while pull-to-refresh, class switching and a successful
 * request-code-0 result reload from page one.
 */
package com.renrinex.parent.czone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.czone.adapter.CzoneDynamicAdapter;
import com.renrinex.parent.czone.member.CzoneMemberShowActivity;
import com.renrinex.parent.czone.notice.CzoneNoticeListUI;
import com.renrinex.parent.czone.option.ClassesOptionModel;
import com.renrinex.parent.czone.photo.CzonePhotoMainUI;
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
 * CZone首页界面
 */
@ContentView(R.layout.activity_czone_main)
public class CzoneMainActivity extends BaseActivity {

    /**
     * Holds the role flag, display names, logos and student id; showUI and every request method
     * read from it at call time instead of keeping copies.
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.img_bar_center)
    private AppCompatImageView img_bar_center;
    @ViewInject(R.id.img_bar_add)
    private AppCompatImageView img_bar_add;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;
    @ViewInject(R.id.rcyc_dynamic)
    private RecyclerView rcyc_dynamic;
    @ViewInject(R.id.img_czone_teacher_logo)
    private SimpleDraweeView img_czone_teacher_logo;
    /**
     * Despite its name this text view shows the student's name, not the teacher's, when the role
     * is not "teacher".
     */
    @ViewInject(R.id.tv_czone_teacher_name)
    private AppCompatTextView img_czone_teacher_name;
    @ViewInject(R.id.lin_no_data)
    private LinearLayout lin_no_data;

    /**
     * Class id sent as org_id and handed to other screens. It starts empty, so the first feed
     * request goes out with an empty org_id. It is then set from the class the reply marks
     * current, or from the picker.
     */
    private String mClassesId = "";
    /**
     * Picker options, rebuilt from the classes array of each successful feed reply; the picker's
     * selected index points straight into this list.
     */
    private ArrayList<ClassesOptionModel> mClassesOptionList = new ArrayList<>();

    private CzoneDynamicAdapter mCzoneDynamicAdapter;
    /**
     * Backing list shared by reference with the adapter. Adding, replacing or removing entries
     * here and then calling notifyDataSetChanged is how the feed view updates, and positions
     * passed back by the adapter index into this list.
     */
    private ArrayList<JSONObject> mDynamicList = new ArrayList<>();
    /**
     * Built on first use and then reused, so its content view is inflated and its click listeners
     * are set up only once.
     */
    private PopupWindow mPopupWindowAdd;

    /**
     * Page to request next. It is reset to 1 on refresh and increased before load-more. It is then
     * overwritten by the page number in the reply, and stepped back when a load-more fails.
     */
    private int page = 1;
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showUI();

        // The first feed load goes through the refresh listener attached in showUI, which sets
        // page to 1, so showUI has to run before this call.
        refresh.startRefresh();
    }

    /**
     * 返回
     */
    @Event(value = R.id.img_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * 班级选择
     */
    @Event(value = R.id.lin_bar_title, type = View.OnClickListener.class)
    private void onClickTitle(View view) {
        showClassesPickerView();
    }

    /**
     * 留言
     */
    @Event(value = R.id.img_bar_message, type = View.OnClickListener.class)
    private void onClickMessage(View view) {
        // Passes the class id as it is now, which is still empty if no feed reply has arrived yet.
        CzoneDynamicMeActivity.goUI(this, mClassesId, 1);
    }

    /**
     * 我的动态
     */
    @Event(value = R.id.img_czone_teacher_logo, type = View.OnClickListener.class)
    private void onClickLogo(View view) {
        CzoneDynamicMeActivity.goUI(this, mClassesId, 2);
    }

    /**
     * 展示更多
     */
    @Event(value = R.id.img_bar_add, type = View.OnClickListener.class)
    private void onClickAdd(View view) {
        showPopupWindowBar();
    }

    /**
     * 通知
     */
    @Event(value = R.id.tv_czone_notice, type = View.OnClickListener.class)
    private void onClickNotice(View view) {
        CzoneNoticeListUI.Companion.goUI(this, mClassesId);
    }

    /**
     * 相册
     */
    @Event(value = R.id.tv_czone_album, type = View.OnClickListener.class)
    private void onClickAlbum(View view) {
        CzonePhotoMainUI.Companion.goUI(this, mClassesId);
    }

    /**
     * 动态
     */
    @Event(value = R.id.tv_czone_dynamic, type = View.OnClickListener.class)
    private void onClickDynamic(View view) {
    }

    /**
     * 成员
     */
    @Event(value = R.id.tv_czone_member, type = View.OnClickListener.class)
    private void onClickMember(View view) {
        CzoneMemberShowActivity.goUI(this, mClassesId);
    }

    private void showUI() {

        // Only the exact string "teacher" counts as a teacher; a missing key yields an empty
        // string and falls into the parent branch, as in every request method below.
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            // The center bar icon is shown only to teachers.
            img_bar_center.setVisibility(View.VISIBLE);
            img_czone_teacher_name.setText(mSharedPreferences.getString("_Teacher_Name", ""));
            img_czone_teacher_logo.setImageURI(mSharedPreferences.getString("_Teacher_Logo", ""));

        } else {
            img_bar_center.setVisibility(View.GONE);
            img_czone_teacher_name.setText(mSharedPreferences.getString("_Student_Name", ""));
            img_czone_teacher_logo.setImageURI(mSharedPreferences.getString("_Student_Logo", ""));
        }

        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745d5c);
        refresh.setHeaderView(headerView);
        LoadingView footerView = new LoadingView(this);
        refresh.setBottomView(footerView);
        refresh.setFloatRefresh(true);

        rcyc_dynamic.addItemDecoration(new SpacesItemDecoration(0, 10, ContextCompat.getColor(this, R.color.line_divider)));
        rcyc_dynamic.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same list object, so later changes to mDynamicList are what it
        // renders.
        mCzoneDynamicAdapter = new CzoneDynamicAdapter(mDynamicList, this);
        rcyc_dynamic.setAdapter(mCzoneDynamicAdapter);
        // With nested scrolling off, the list does not pass nested scroll events to its parents.
        rcyc_dynamic.setNestedScrollingEnabled(false);

        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh always starts over from page 1, and a reply for page 1 clears the list
                // before adding items.
                page = 1;
                getDynamicInfo();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Increased before the request is sent; if the request fails, the handler steps it
                // back. For example, a failed request for page 3 leaves page at 2, so the next
                // load-more asks for page 3 again.
                page++;
                getDynamicInfo();
            }
        });

        // The adapter callbacks only pass a position, and for approval and comments extra ids, on
        // to the request methods below; the plain item click does nothing.
        mCzoneDynamicAdapter.setOnItemClickListener(new CzoneDynamicAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
            }

            @Override
            public void onClickPhoto(int position, ArrayList<String> photoList) {
                // Opens the viewer at the tapped photo within that post's photo list, with
                // deletion turned off.
                PhotoPreview.builder()
                        .setPhotos(photoList)
                        .setCurrentItem(position)
                        .setShowDeleteButton(false)
                        .start(CzoneMainActivity.this);
            }

            @Override
            public void onClickEvent(int position) {
                postEvent(position);
            }

            @Override
            public void onClickGood(int position) {
                postGood(position);
            }

            @Override
            public void onClickPass(int position, String pass, String czoneId) {
                postPass(position, pass, czoneId);
            }

            @Override
            public void onClickComment(int position, String commentId, JSONObject jsonComment) {
                dialogComment(position, commentId, jsonComment);
            }

        });

    }

    /**
     * 获取动态列表
     */
    private void getDynamicInfo() {
        // Builds the feed request from the role, the current class id and the page, then merges
        // the reply into the class list and mDynamicList.
        HashMap<String, String> mHashMap = new HashMap<>();
        String mUrl = "";
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            mHashMap.put("service", "Teacher_ClassQzone.GetQzoneList");
            mUrl = BaseApplication.Teacher_App_Url;
        } else {
            mHashMap.put("service", "Information_ClassQzone.GetQzoneList");
            mHashMap.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
            mUrl = BaseApplication.Parent_App_Url;
        }
        mHashMap.put("org_id", mClassesId);
        mHashMap.put("page", String.valueOf(page));
        mHashMap.put("page_size", String.valueOf(pageSize));
        // Copy of the page actually sent. The page field can change through another refresh or
        // load-more before this reply arrives, and the rollbacks below must use the requested
        // value.
        final int sentPage = page;

        NetUtils.post(this, mUrl, mHashMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(data.toString()).getJSONObject("info");
                    // The server's page number replaces the local one, so the next load-more
                    // counts on from what the server says it returned.
                    page = jsonObject.getInt("page");
                    // Load-more stays on only while pages remain. Page 2 of 3 turns it on, page 3
                    // of 3 turns it off, and a page_count of 0 also turns it off.
                    if (page < jsonObject.getInt("page_count")) {
                        refresh.setEnableLoadmore(true);
                    } else {
                        refresh.setEnableLoadmore(false);
                    }
                    // classes数据
                    JSONArray arrayClasses = jsonObject.getJSONArray("classes");
                    // The class list is rebuilt on every successful reply, load-more pages
                    // included.
                    mClassesOptionList.clear();
                    for (int i = 0; i < arrayClasses.length(); i++) {
                        JSONObject jsonClass = arrayClasses.getJSONObject(i);
                        // A class with current equal to 1 becomes the selected class and the
                        // title. If several are flagged, the last one in the array wins; if none
                        // is, mClassesId keeps its previous value.
                        if (jsonClass.getInt("current") == 1) {
                            mClassesId = jsonClass.getString("id");
                            tv_bar_title.setText(jsonClass.getString("name"));
                        }
                        ClassesOptionModel mClassesOptionModel = new ClassesOptionModel();
                        mClassesOptionModel.setId(jsonClass.getString("id"));
                        mClassesOptionModel.setName(jsonClass.getString("name"));
                        mClassesOptionList.add(mClassesOptionModel);
                    }
                    // 动态列表数据
                    if (page == 1) {
                        // Only a page-1 reply clears the list and later pages append, so the page
                        // value in the reply, not the one sent, decides between replacing and
                        // appending.
                        mDynamicList.clear();
                    }
                    JSONArray items = jsonObject.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        mDynamicList.add(item);
                    }
                    mCzoneDynamicAdapter.notifyDataSetChanged();

                    // The empty view follows the list size after merging, so an empty later page
                    // leaves the items already loaded on screen.
                    if (mDynamicList.size() == 0) {
                        lin_no_data.setVisibility(View.VISIBLE);
                    } else {
                        lin_no_data.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    // A reply missing info, page, classes or items ends up here, with any fields
                    // parsed before the failure already applied.
                    e.printStackTrace();
                    // Only a failed load-more steps the page back; a failed page-1 request has
                    // nothing to undo.
                    if (sentPage > 1) {
                        page = sentPage - 1;
                    }
                }
            }

            @Override
            public void onError(String ex) {
                // On error the list is left unchanged, and a failed load-more gives back the page
                // it asked for.
                Toast.makeText(x.app(), ex, Toast.LENGTH_SHORT).show();
                if (sentPage > 1) {
                    page = sentPage - 1;
                }
            }

            @Override
            public void onFinish() {
                // Both indicators are stopped here, whichever gesture started the request, so one
                // callback serves refresh and load-more.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    /**
     * 获取指定动态详情
     */
    private void getDynamicInfo(final int mPosition) {
        // Reloads the one post at mPosition through the detail service, using the same role-based
        // service, URL and student number as the feed.
        HashMap<String, String> mHashMap = new HashMap<>();
        String mUrl = "";
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            mHashMap.put("service", "Teacher_ClassQzone.GetQzoneDetail");
            mUrl = BaseApplication.Teacher_App_Url;
        } else {
            mHashMap.put("service", "Information_ClassQzone.GetQzoneDetail");
            mUrl = BaseApplication.Parent_App_Url;
            mHashMap.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        }
        // Keeps the entry object itself, not only its index, so the reply can still find it after
        // the list has been reloaded or reordered.
        final JSONObject sentItem = mDynamicList.get(mPosition);
        try {
            // If the entry has no id, the exception is only printed and the request goes out
            // without qzone_id.
            mHashMap.put("qzone_id", mDynamicList.get(mPosition).getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetUtils.post(this, mUrl, mHashMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(data.toString()).getJSONObject("info");
                    // 动态列表数据
                    // Replaces the entry that was requested, wherever it now sits. If it is no
                    // longer in the list, the reply is dropped.
                    int index = mDynamicList.indexOf(sentItem);
                    if (index >= 0) {
                        // The whole detail object takes the place of the old entry, so the adapter
                        // renders the refreshed post from it.
                        mDynamicList.set(index, jsonObject);
                    }
                    mCzoneDynamicAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                Toast.makeText(x.app(), ex, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
        });
    }

    /**
     * ClassesPickerView
     */
    private void showClassesPickerView() {
        // Choosing a class sets mClassesId and the title, then starts a refresh so the feed
        // reloads from page 1 for that class; options1 indexes mClassesOptionList directly.
        OptionsPickerView pickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                mClassesId = mClassesOptionList.get(options1).getId();
                tv_bar_title.setText(mClassesOptionList.get(options1).getPickerViewText());
                refresh.startRefresh();
            }
        })
                .setTitleText("选择班级")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build();
        // Until a feed reply has succeeded, the list is empty and the picker offers nothing to
        // choose.
        pickerView.setPicker(mClassesOptionList);
        pickerView.show();
    }

    /**
     * 显示更多PopupWindow
     */
    private void showPopupWindowBar() {
        if (mPopupWindowAdd == null) {
            View mContentView = LayoutInflater.from(this).inflate(R.layout.popup_czone_dynamic, null, false);
            // Width 240 is in pixels; the height wraps the menu content.
            mPopupWindowAdd = new PopupWindow(mContentView, 240,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Touching outside the popup closes it.
            mPopupWindowAdd.setOutsideTouchable(true);

            LinearLayout lin_czone_search = (LinearLayout) mContentView.findViewById(R.id.lin_czone_popup_search);
            LinearLayout lin_czone_release = (LinearLayout) mContentView.findViewById(R.id.lin_czone_popup_release);
            lin_czone_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindowAdd.dismiss();
                    // The search screen receives the current class id and five empty strings.
                    CzoneDynamicSearchActivity.goUI(CzoneMainActivity.this, mClassesId, "", "", "", "", "");
                }
            });
            lin_czone_release.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindowAdd.dismiss();
                    // The release screen receives the current class id and 0. A new post appears
                    // here only after a feed reload, such as the one in onActivityResult.
                    CzoneDynamicReleaseActivity.goUI(CzoneMainActivity.this, mClassesId, 0);
                }
            });
        }
        // Shown as a drop-down under the add icon, with no offset.
        mPopupWindowAdd.showAsDropDown(img_bar_add, 0, 0);
    }

    /**
     * POST签到
     */
    private void postEvent(final int mPosition) {
        // The inherited progress dialog is shown before the request and closed in onFinish, and
        // touching outside cannot close it in the meantime; the same pattern is used by every
        // action request below.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        HashMap<String, String> mHashMap = new HashMap<>();
        String mUrl = "";
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            mHashMap.put("service", "Teacher_ClassQzone.DoQzoneSign");
            mUrl = BaseApplication.Teacher_App_Url;
        } else {
            mHashMap.put("service", "Information_ClassQzone.DoQzoneSign");
            mUrl = BaseApplication.Parent_App_Url;
            mHashMap.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        }
        try {
            // The post id is read from the entry at mPosition when the request is built.
            mHashMap.put("qzone_id", mDynamicList.get(mPosition).getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetUtils.post(this, mUrl, mHashMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    // Shows the server's message, then reloads only this post instead of the whole
                    // feed.
                    Toast.makeText(x.app(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    getDynamicInfo(mPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                Toast.makeText(x.app(), ex, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * POST赞
     */
    private void postGood(final int mPosition) {
        // Same request shape as the sign action, differing only in the service name.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        HashMap<String, String> mHashMap = new HashMap<>();
        String mUrl = "";
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            mHashMap.put("service", "Teacher_ClassQzone.DoPraise");
            mUrl = BaseApplication.Teacher_App_Url;
        } else {
            mHashMap.put("service", "Information_ClassQzone.DoPraise");
            mUrl = BaseApplication.Parent_App_Url;
            mHashMap.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        }
        try {
            mHashMap.put("qzone_id", mDynamicList.get(mPosition).getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetUtils.post(this, mUrl, mHashMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    Toast.makeText(x.app(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    // After a like, only this post is reloaded, through its position.
                    getDynamicInfo(mPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                Toast.makeText(x.app(), ex, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * POST审核
     */
    private void postPass(final int mPosition, final String mPass, final String czoneId) {
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        HashMap<String, String> mHashMap = new HashMap<>();
        String mUrl = "";
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            mHashMap.put("service", "Teacher_ClassQzone.Approval");
            mUrl = BaseApplication.Teacher_App_Url;
        } else {
            mHashMap.put("service", "Information_ClassQzone.Approval");
            mUrl = BaseApplication.Parent_App_Url;
            mHashMap.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        }
        // Uses the id passed by the adapter instead of reading it from the list.
        mHashMap.put("qzone_id", czoneId);
        // The state value is sent exactly as given.
        mHashMap.put("state", mPass);

        NetUtils.post(this, mUrl, mHashMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    Toast.makeText(x.app(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    // State "1" keeps the post and reloads it. Any other state removes the entry
                    // at mPosition locally without reloading the feed; for example, removing
                    // position 4 moves the entries that were at 5 and onward up by one.
                    if (mPass.equals("1")) {
                        getDynamicInfo(mPosition);
                    } else {
                        mDynamicList.remove(mPosition);
                        mCzoneDynamicAdapter.notifyDataSetChanged();
                        // The empty view is only switched on here; it is hidden again by the next
                        // feed reply that has items.
                        if (mDynamicList.isEmpty()) {
                            lin_no_data.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                Toast.makeText(x.app(), ex, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * POST评论
     */
    private void postComment(final int mPosition, String mCommentId, final JSONObject mJsonComment, String content) {
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        HashMap<String, String> mHashMap = new HashMap<>();
        String mUrl = "";
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            mHashMap.put("service", "Teacher_ClassQzone.SubmitComment");
            mUrl = BaseApplication.Teacher_App_Url;
        } else {
            mHashMap.put("service", "Information_ClassQzone.SubmitComment");
            mUrl = BaseApplication.Parent_App_Url;
            mHashMap.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        }
        try {
            mHashMap.put("qzone_id", mDynamicList.get(mPosition).getString("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The content is sent as typed, and empty text is sent too.
        mHashMap.put("content", content);
        // pid carries the comment id the adapter passed along with the tap.
        mHashMap.put("pid", mCommentId);

        NetUtils.post(this, mUrl, mHashMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    Toast.makeText(x.app(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    // Reloads only this post so its comments are refreshed from the server.
                    getDynamicInfo(mPosition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                Toast.makeText(x.app(), ex, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 with RESULT_OK reloads the list from its first page, where the new post is.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            page = 1;
            // Called directly instead of through startRefresh, so page is set by hand first.
            getDynamicInfo();
        }
    }

    /**
     * 显示Dialog_Comment
     */
    private void dialogComment(final int mPosition, final String mCommentId, final JSONObject mJsonComment) {
        // Builds a new comment dialog on every call; the confirm button sends whatever text is in
        // the field.
        View mContentView = LayoutInflater.from(this).inflate(R.layout.dialog_czone_dynamic_comment, null);
        final Dialog mDialog = DialogUtil.getMenuDialog(this, mContentView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();

        AppCompatTextView cancelView = (AppCompatTextView) mContentView.findViewById(R.id.tv_cancel_comment);
        AppCompatTextView confirmView = (AppCompatTextView) mContentView.findViewById(R.id.tv_confirm_comment);
        final AppCompatEditText edit_dynamic_comment_reply = (AppCompatEditText) mContentView.findViewById(R.id.edit_dynamic_comment_reply);

        // A null comment means the post itself is being commented on, and otherwise the text is a
        // reply to that comment. Only the hint differs here; the request is built the same way.
        if (mJsonComment == null) {
            edit_dynamic_comment_reply.setHint("评论该条动态");
        } else {
            edit_dynamic_comment_reply.setHint("回复该条评论");
        }
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, and the text is then read from the edit field, which
                // still holds what was typed.
                mDialog.dismiss();
                postComment(mPosition, mCommentId, mJsonComment, edit_dynamic_comment_reply.getText().toString());
            }
        });
    }

    /**
     * Starts this screen with no extras; the class to show comes from the first feed reply.
     */
    public static void goUI(Context context) {
        Intent intent = new Intent(context, CzoneMainActivity.class);
        context.startActivity(intent);
    }

}
