/*
 * Shows the tags for one post in a flow layout, parses them once from a JSON argument, and, when
 * deletion is allowed, appends a null entry that is drawn as an "add" button. The delete button
 * toggles edit mode, in which tapping a tag asks to delete it instead of reporting it to the host
 * activity as selected. Adding and deleting post to a teacher or a parent service, chosen by the
 * user type stored in shared preferences, and only change the local list once the server replies.
 * The host activity must implement OnFragmentInteractionListener. onCreate reads the arguments and
 * onViewCreated draws the delete button and the tags.
 */
package com.renrinex.parent.czone;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.model.FlagInfo;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.utils.DialogUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 校园动态标签
 */
public class CzoneDynamicFlagFragment extends BaseFragment {

    /**
     * Bundle keys for the values that newInstance stores and onCreate reads back.
     */
    private static final String FLAG_CLASS_ID = "classid";
    private static final String FLAG_JSON = "json";
    private static final String FLAG_POSITION = "position";
    private static final String FLAG_DELETE = "delete";
    private String mClassId;
    private String mFlagJson;
    /**
     * Index of the post these tags belong to; it is stored in every FlagInfo and sent back with
     * each selection.
     */
    private int mFlagPosition;
    /**
     * A value of 1 shows the delete button and adds the trailing add entry; any other value
     * disables both.
     */
    private int mFlagDelete = 0;
    /**
     * Edit mode, flipped by the delete button; while it is true, tags show a remove icon and a tap
     * asks to delete.
     */
    private boolean isDelete = false;
    private OnFragmentInteractionListener mListener;
    /**
     * Holds the parsed tags in display order; when deletion is allowed, a single null entry sits
     * last and stands for the add button.
     */
    private ArrayList<FlagInfo> mTagUncheckedList = new ArrayList<FlagInfo>();
    /**
     * Set once the tags are parsed. A view rebuilt for the same instance keeps the list as the
     * user left it, even when every tag has been picked and the list is empty.
     */
    private boolean mFlagParsed = false;
    @ViewInject(R.id.img_flag_delete)
    private AppCompatImageView img_flag_delete;
    @ViewInject(R.id.tfl_flag_unchecked)
    private TagFlowLayout tfl_flag_unchecked;

    public CzoneDynamicFlagFragment() {

    }

    /**
     * @param classId         班级id
     * @param position        第几条动态
     * @param flagJSON        标签数据
     * @param flag_can_delete 能否删除标签（1能，0否）
     */
    public static CzoneDynamicFlagFragment newInstance(String classId, int position, String flagJSON, int flag_can_delete) {

        // The values are kept in the arguments Bundle, so they are read again when the system
        // recreates the fragment.
        CzoneDynamicFlagFragment fragment = new CzoneDynamicFlagFragment();
        Bundle args = new Bundle();
        args.putString(FLAG_CLASS_ID, classId);
        args.putString(FLAG_JSON, flagJSON);
        args.putInt(FLAG_POSITION, position);
        args.putInt(FLAG_DELETE, flag_can_delete);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // If no arguments were set, the JSON stays null and mFlagDelete stays 0.
        if (getArguments() != null) {
            mClassId = getArguments().getString(FLAG_CLASS_ID);
            mFlagJson = getArguments().getString(FLAG_JSON);
            mFlagPosition = getArguments().getInt(FLAG_POSITION);
            mFlagDelete = getArguments().getInt(FLAG_DELETE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_czone_dynamic_flag, container, false);
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Both calls use the injected views, so they must run after inject() in onCreateView.
        showUI();
        showFlag();

    }

    @Event(value = {R.id.img_flag_delete}, type = View.OnClickListener.class)
    private void onClickDelete(View v) {

        // The whole tag adapter is redrawn so that every tag's remove icon follows the new mode.
        isDelete = !isDelete;
        tfl_flag_unchecked.getAdapter().notifyDataChanged();

    }

    /**
     * 根据能否删除显示删除按钮
     */
    private void showUI() {

        if (mFlagDelete == 1) {
            img_flag_delete.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            img_flag_delete.setVisibility(View.INVISIBLE);
        }

    }

    // 标签管理
    private void showFlag() {

        if (!mFlagParsed) {
            mFlagParsed = true;
            try {
                // On a JSONException the tags read before the failing item are kept, and the null
                // add entry is not appended because the exception skips that step.
                JSONArray flagArray = new JSONArray(mFlagJson);
                for (int i = 0; i < flagArray.length(); i++) {

                    JSONObject object = flagArray.getJSONObject(i);
                    // Every tag starts unchecked and carries this post's position.
                    FlagInfo info = new FlagInfo(mFlagPosition, object.getString("id"), object.getString("name"), false);
                    mTagUncheckedList.add(info);

                }

                if (mFlagDelete == 1) {

                    // addFlag relies on this null being the last element when deletion is allowed.
                    mTagUncheckedList.add(null);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A new adapter is set each time the view is created, and it reads the fragment's list
        // directly, so list changes followed by notifyDataChanged() show up.
        tfl_flag_unchecked.setAdapter(new TagAdapter(mTagUncheckedList) {
            @Override
            public View getView(FlowLayout parent, int position, Object o) {

                View view = null;
                FlagInfo info = mTagUncheckedList.get(position);
                if (info == null) {
                    // 添加按钮
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_czone_flag_text_add, parent, false);

                } else {
                    // 标签
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_czone_flag_text_unchecked, parent, false);
                    AppCompatTextView tv_flag_title = (AppCompatTextView) view.findViewById(R.id.tv_flag_title);
                    tv_flag_title.setText(mTagUncheckedList.get(position).getFlagName());
                    AppCompatImageView img_flag_remove = (AppCompatImageView) view.findViewById(R.id.img_flag_remove);
                    if (isDelete) {
                        img_flag_remove.setVisibility(View.VISIBLE);
                    } else {
                        img_flag_remove.setVisibility(View.INVISIBLE);
                    }

                }

                return view;
            }
        });

        tfl_flag_unchecked.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {

                FlagInfo info = mTagUncheckedList.get(position);
                // A tap on the add entry opens the new-tag dialog; a tap on a tag asks for
                // deletion in edit mode and otherwise reports the tag as selected.
                if (info == null) {
                    dialogAddFlag();
                } else {
                    if (isDelete) {

                        dialogWarning(mTagUncheckedList.get(position));

                    } else {

                        checkFlag(mTagUncheckedList.get(position));
                    }
                }

                return false;
            }
        });

    }


    /**
     * 新建标签
     */
    private void dialogAddFlag() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_flag_add, null);
        // The dialog is built from an inflated root that has no parent, and its views are looked
        // up on that root.
        final Dialog mDialog = DialogUtil.getCenterDialog(getActivity(), root);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        AppCompatImageView img_flag_delete = (AppCompatImageView) root.findViewById(R.id.img_flag_delete);
        final AppCompatEditText edit_flag_name = (AppCompatEditText) root.findViewById(R.id.edit_flag_name);
        AppCompatTextView tv_flag_add = (AppCompatTextView) root.findViewById(R.id.tv_flag_add);
        img_flag_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mDialog.dismiss();

            }
        });

        tv_flag_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog closes first, and the typed text is then passed on as it is.
                mDialog.dismiss();
                String flag_name = edit_flag_name.getText().toString();
                addFlagForService(flag_name);

            }
        });

    }

    // 添加标签（service）
    private void addFlagForService(final String mFlagName) {

        // dialog is an inherited field, shown while the request runs and dismissed in onFinish
        // whether the request succeeds or fails.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        SharedPreferences mUserInfo = BaseSharedPreferences.getSharedPreferences(getContext());
        String url;
        HashMap<String, String> params = new HashMap<String, String>();
        // A missing user type reads as "", so anything other than "teacher" goes to the parent
        // endpoint; only teacher requests carry the class id and visit_range.
        if (mUserInfo.getString("_User_Type", "").equals("teacher")) {
            params.put("service", "Teacher_ClassQzone.AddTag");
            url = BaseApplication.Teacher_App_Url;
            params.put("visit_range", "0");
            params.put("org_id", mClassId);
        } else {
            params.put("service", "Information_ClassQzone.AddTag");
            url = BaseApplication.Parent_App_Url;
        }
        params.put("name", mFlagName);

        NetUtils.post(getContext(), url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object responseInfo) {

                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.toString());
                    JSONObject infoObject = jsonObject.getJSONObject("info");
                    // The new tag takes its id from info.tag_id in the reply and keeps the name
                    // the user typed.
                    FlagInfo info = new FlagInfo(mFlagPosition, infoObject.getString("tag_id"), mFlagName, false);
                    addFlag(info);

                } catch (JSONException e) {
                    // If the reply does not parse, nothing is added; the progress dialog still
                    // closes in onFinish.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {

                // The application context is used so the toast does not depend on this fragment
                // still being attached.
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFinish() {

                dialog.dismiss();

            }
        });

    }

    /**
     * 警告（删除标签）
     */
    private void dialogWarning(final FlagInfo mFlagInfo) {

        // Confirmation dialog; only the confirm button starts the server delete, and cancel or an
        // outside touch just closes it.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_warning, null);
        final Dialog mDialog = DialogUtil.getCenterDialog(getActivity(), root);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();

        AppCompatTextView tv_warning_tips = (AppCompatTextView) root.findViewById(R.id.tv_warning_tips);
        AppCompatTextView tv_option_cancel = (AppCompatTextView) root.findViewById(R.id.tv_option_cancel);
        AppCompatTextView tv_option_confirm = (AppCompatTextView) root.findViewById(R.id.tv_option_confirm);
        tv_warning_tips.setText("删除该标签");

        tv_option_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mDialog.dismiss();

            }
        });

        tv_option_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mDialog.dismiss();
                removeFlagForService(mFlagInfo);

            }
        });

    }

    // 删除标签（service）
    private void removeFlagForService(final FlagInfo mFlagInfo) {

        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        SharedPreferences mUserInfo = BaseSharedPreferences.getSharedPreferences(getContext());
        String url;
        HashMap<String, String> params = new HashMap<String, String>();
        // As in addFlagForService, only the teacher request carries the class id.
        if (mUserInfo.getString("_User_Type", "").equals("teacher")) {
            params.put("service", "Teacher_ClassQzone.DelTag");
            url = BaseApplication.Teacher_App_Url;
            params.put("org_id", mClassId);
        } else {
            params.put("service", "Information_ClassQzone.DelTag");
            url = BaseApplication.Parent_App_Url;
        }
        params.put("tag_id", mFlagInfo.getFlagId());

        NetUtils.post(getContext(), url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object responseInfo) {

                try {
                    // 校验返回数据是否为JSON
                    new JSONObject(responseInfo.toString());
                    // The tag is removed locally only when the reply parses as a JSON object; its
                    // fields are not inspected.
                    removeFlag(mFlagInfo);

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

    /**
     * 刷新标签（删除单个标签）
     */
    public void removeFlag(FlagInfo mFlagInfo) {

        // The instance passed in came from this list, so List.remove finds it and leaves any
        // trailing add entry in place.
        mTagUncheckedList.remove(mFlagInfo);
        tfl_flag_unchecked.getAdapter().notifyDataChanged();

    }

    /**
     * 刷新标签（添加单个标签）
     */
    public void addFlag(FlagInfo mFlagInfo) {

        // The tag goes just before the trailing add entry: with three tags plus the null, size is
        // 4, the tag is inserted at index 3 and the null moves to index 4.
        if (mFlagDelete == 1) {
            int size = mTagUncheckedList.size();
            mTagUncheckedList.add(size - 1, mFlagInfo);
        } else {
            mTagUncheckedList.add(mFlagInfo);
        }
        tfl_flag_unchecked.getAdapter().notifyDataChanged();

    }

    /**
     * 选中标签
     */
    public void checkFlag(FlagInfo mFlagInfo) {

        // mListener is null once the fragment is detached, and a selection made then is dropped.
        if (mListener != null) {
            mListener.onFragmentInteraction(mFlagPosition, mFlagInfo);
        }

    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // Attaching to an activity that does not implement the listener fails at once instead of
        // when a tag is first selected.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // Clearing the reference stops callbacks into a detached activity.
        mListener = null;
    }

    /**
     * Receives the post position together with the tag the user picked.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(int mFlagPosition, FlagInfo mFlagInfo);

    }
}
