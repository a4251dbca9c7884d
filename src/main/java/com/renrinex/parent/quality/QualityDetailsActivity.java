/*
 * Shows a single quality evaluation record, identified by the "Id" intent extra, and lets a
 * permitted user approve or reject it. onCreate builds the attachment grid and then requests the
 * record; the response fills the header, status badge, source, category, description, times and
 * attachment images. The server flag examine_action decides whether the approve/reject row
 * appears. Agree or disagree opens a confirmation dialog, and its submit posts an Approval request
 * with state 1 or 0. A successful post shows the server message, sets RESULT_OK and finishes, so
 * the activity that opened this screen through goUI can react. Teachers and other roles use
 * different base URLs and service names.
 */
package com.renrinex.parent.quality;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.dormitory.photo.PhotoZoomActivity;
import com.renrinex.parent.model.EnclosureInfo;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.quality.adapter.QualityUpdateEnclosureAdapter;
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

@ContentView(R.layout.activity_quality_details)
public class QualityDetailsActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.img_quality_head)
    private SimpleDraweeView img_quality_head;

    @ViewInject(R.id.tv_quality_username)
    private AppCompatTextView tv_quality_username;

    @ViewInject(R.id.tv_quality_status)
    private AppCompatImageView tv_quality_status;

    @ViewInject(R.id.tv_quality_from)
    private AppCompatTextView tv_quality_from;

    @ViewInject(R.id.tv_quality_type)
    private AppCompatTextView tv_quality_type;

    @ViewInject(R.id.tv_quality_reason)
    private AppCompatTextView tv_quality_reason;

    @ViewInject(R.id.lin_quality_occurrence_time)
    private LinearLayout lin_quality_occurrence_time;

    @ViewInject(R.id.tv_quality_occurrence_time)
    private AppCompatTextView tv_quality_occurrence_time;

    @ViewInject(R.id.tv_quality_recording_time)
    private AppCompatTextView tv_quality_recording_time;

    @ViewInject(R.id.tv_quality_enclosure_num)
    private AppCompatTextView tv_quality_enclosure_num;

    @ViewInject(R.id.ryr_quality_enclosure)
    private RecyclerView ryr_quality_enclosure;

    @ViewInject(R.id.tv_quality_examine)
    private AppCompatTextView tv_quality_examine;

    @ViewInject(R.id.lin_quality_examine)
    private LinearLayout lin_quality_examine;

    /**
     * Supplies "_User_Type" and "_Student_Id", which choose the endpoint and request parameters
     * for both the fetch and the submit.
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);

    private QualityUpdateEnclosureAdapter mQualityUpdateEnclosureAdapter;

    /**
     * Filled in place by the detail callback (cleared, then appended to) and indexed by position
     * in the item click handler, so it must stay in step with what the adapter shows.
     */
    private ArrayList<EnclosureInfo> mEnclosureList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showUI must run before getQualityInfo so the adapter exists when the response callback
        // calls notifyDataSetChanged on it.
        showUI();
        getQualityInfo();
    }


    /**
     * 设置界面
     */
    private void showUI() {

        tv_bar_title.setText("综合素质评价详情");

        // Attachments appear as a four-column grid with 10-pixel spacing drawn in the white
        // background colour.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        ryr_quality_enclosure.setLayoutManager(gridLayoutManager);
        ryr_quality_enclosure.addItemDecoration(new SpacesItemDecoration(10, 10, ContextCompat.getColor(this, R.color.bg_white)));
        mQualityUpdateEnclosureAdapter = new QualityUpdateEnclosureAdapter(mEnclosureList, this);
        ryr_quality_enclosure.setAdapter(mQualityUpdateEnclosureAdapter);
        mQualityUpdateEnclosureAdapter.setOnItemClickListener(new QualityUpdateEnclosureAdapter.OnItemClickListener() {
            @Override
            public void onRemove(int position) {

            }

            @Override
            public void onClick(int position) {
                // The position indexes mEnclosureList, so a tap opens that attachment's image URL
                // in the zoom screen.
                PhotoZoomActivity.goUI(QualityDetailsActivity.this, mEnclosureList.get(position).getImageUrl());
            }
        });


    }


    /**
     * 点击返回
     *
     * @param view v
     */
    @Event(value = R.id.img_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * 点击不同意
     *
     * @param view v
     */
    @Event(value = R.id.lin_quality_disagree, type = View.OnClickListener.class)
    private void onClickDisagree(View view) {
        //弹出询问框
        dialogWarning(false, getIntent().getStringExtra("Id"));
    }


    /**
     * 点击同意
     *
     * @param view v
     */
    @Event(value = R.id.lin_quality_agree, type = View.OnClickListener.class)
    private void onClickAgree(View view) {

        //弹出询问框
        dialogWarning(true, getIntent().getStringExtra("Id"));
    }


    /**
     * 获取综合素质评价信息
     */
    private void getQualityInfo() {
        // The shared loading dialog cannot be dismissed by an outside touch; onFinish closes it
        // after either success or error.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        HashMap<String, String> params = new HashMap<>();

        String url;

        // Non-teachers also send the stored student number so the parent endpoint can resolve the
        // record.
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            params.put("service", "Teacher_Evaluate.GetDetail");
            url = BaseApplication.Teacher_App_Url;
        } else {
            params.put("service", "Parents_Evaluate.GetDetail");
            url = BaseApplication.Parent_App_Url;
            params.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        }

        // The id comes only from the "Id" extra that goUI puts on the intent.
        params.put("id", getIntent().getStringExtra("Id"));


        NetUtils.post(this, url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    JSONObject infoObject = jsonObject.getJSONObject("info");

                    img_quality_head.setImageURI(infoObject.getString("avatar"));

                    tv_quality_username.setText(infoObject.getString("student_name"));

                    //加好分还是减好分
                    tv_quality_status.setImageResource(infoObject.getInt("is_plus") == 1 ? R.mipmap.icon_quality_good : R.mipmap.icon_quality_bad);

                    //状态
                    if (infoObject.getString("status_text").equals("")) {

                        // An empty status_text hides the status label entirely.
                        tv_quality_examine.setVisibility(View.GONE);

                    } else {

                        tv_quality_examine.setVisibility(View.VISIBLE);
                        tv_quality_examine.setText(infoObject.getString("status_text"));
                        try {
                            // An empty status_color falls back to the gray resource. Otherwise the
                            // string goes through Color.parseColor, e.g. "#FF0000", and a
                            // malformed value throws IllegalArgumentException, which is caught so
                            // the label keeps its current colour.
                            tv_quality_examine.setTextColor(infoObject.getString("status_color").equals("") ? ContextCompat.getColor(QualityDetailsActivity.this, R.color.front_gray) : Color.parseColor(infoObject.getString("status_color")));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }

                    }

                    //录入方
                    tv_quality_from.setText(infoObject.getString("source_text"));

                    tv_quality_type.setText(infoObject.getString("category_text"));

                    tv_quality_reason.setText("事件描述:" + infoObject.getString("content"));

                    // Presence of happen_time_text decides whether the occurrence-time row is
                    // shown at all.
                    if (infoObject.has("happen_time_text")) {

                        lin_quality_occurrence_time.setVisibility(View.VISIBLE);
                        tv_quality_occurrence_time.setText("发生时间:" + infoObject.getString("happen_time_text"));

                    } else {

                        lin_quality_occurrence_time.setVisibility(View.GONE);

                    }

                    //记录时间
                    tv_quality_recording_time.setText("记录时间:" + infoObject.getString("create_time_text"));

                    // With imgs_json present, the count label uses the array length, e.g. three
                    // URLs give "附件3个". The list is cleared first so a repeated fetch does not
                    // duplicate entries.
                    if (infoObject.has("imgs_json")) {  //附件

                        JSONArray jsonArray = infoObject.getJSONArray("imgs_json");
                        tv_quality_enclosure_num.setText("附件" + jsonArray.length() + "个");

                        mEnclosureList.clear();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each array entry is an image URL string, wrapped with an empty first
                            // argument.
                            mEnclosureList.add(new EnclosureInfo("", jsonArray.getString(i)));
                        }

                        mQualityUpdateEnclosureAdapter.notifyDataSetChanged();
                    } else {  //不含附件

                        // When the key is absent, only the label is reset and mEnclosureList is
                        // left as it was.
                        tv_quality_enclosure_num.setText("附件" + 0 + "个");

                    }

                    //是否有审查权限
                    lin_quality_examine.setVisibility(infoObject.getInt("examine_action") == 1 ? View.VISIBLE : View.GONE);


                } catch (JSONException e) {
                    // getString and getInt throw on a missing key, so the remaining fields stay
                    // unset while those already assigned keep their values.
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
     * isAgree is final so the anonymous submit listener can capture it and pass it to postQuality.
     */
    private void dialogWarning(final boolean isAgree, String id) {
        //加载弹出框
        View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_warning, null);
        //实例化弹出框
        final Dialog mMaterialDialog = DialogUtil.getCenterDialog(this, viewDialog);
        // Unlike the loading dialog, this confirmation can be cancelled by touching outside it,
        // which simply abandons the action.
        mMaterialDialog.setCanceledOnTouchOutside(true);
        mMaterialDialog.show();

        AppCompatTextView tv_dialog_title = viewDialog.findViewById(R.id.tv_dialog_title);
        AppCompatTextView tv_dialog_cancel = viewDialog.findViewById(R.id.tv_dialog_cancel);
        AppCompatTextView tv_dialog_submit = viewDialog.findViewById(R.id.tv_dialog_submit);

        //同意
        if (isAgree) {
            // Only the title changes between agree and reject; the cancel and submit handling is
            // identical.
            tv_dialog_title.setText("同意该综合素质评价");
        } else {
            tv_dialog_title.setText("拒绝该综合素质评价");
        }

        tv_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        });

        tv_dialog_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The confirmation is closed before postQuality shows the loading dialog, so the
                // two dialogs never stack.
                mMaterialDialog.dismiss();

                postQuality(isAgree);


            }
        });
    }


    /**
     * 提交
     */
    private void postQuality(boolean isAgree) {
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        HashMap<String, String> params = new HashMap<>();

        // Starts as "" because only the teacher and parents branches assign it, and Java requires
        // a definite value before the post.
        String url = "";

        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            params.put("service", "Teacher_Evaluate.Approval");
            url = BaseApplication.Teacher_App_Url;
        } else if (mSharedPreferences.getString("_User_Type", "").equals("parents")) {
            params.put("service", "Parents_Evaluate.Approval");
            url = BaseApplication.Parent_App_Url;
        }

        params.put("id", getIntent().getStringExtra("Id"));

        // The approval decision is sent as the string "1" for agree or "0" for reject.
        params.put("state", isAgree ? "1" : "0");

        NetUtils.post(this, url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());

                    Toast.makeText(x.app(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                    // The result is set before finish so the caller's onActivityResult receives
                    // RESULT_OK. After an error or a parse failure the screen stays open and no
                    // result is set.
                    QualityDetailsActivity.this.setResult(RESULT_OK);

                    finish();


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
     * Opened for a result with request code 0, which is why the caller must be an Activity rather
     * than any Context.
     */
    public static void goUI(Activity activity, String id) {
        Intent intent = new Intent(activity, QualityDetailsActivity.class);
        intent.putExtra("Id", id);
        activity.startActivityForResult(intent, 0);
    }
}
