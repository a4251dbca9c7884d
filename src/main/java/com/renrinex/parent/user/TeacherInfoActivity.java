/*
 * Shows and edits a teacher's profile. On start it asks the server for the profile and fills the
 * avatar, nickname, real name, phone and sex views from the reply. Tapping the avatar opens a
 * picker for one square-cropped image, which is previewed at once and uploaded; a successful
 * upload leaves the server's descriptor in mImageJson. Submitting sends the nickname, plus that
 * descriptor when one is held, behind the inherited wait dialog. Server-side failures in each
 * request show the server's msg in a toast.
 */
package com.renrinex.parent.user;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultSubscriber;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.pickview.Education;
import com.renrinex.parent.pickview.Profession;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout and the annotated view fields come from xUtils annotations, not from setContentView
 * or findViewById calls in this class.
 */
@ContentView(R.layout.activity_teacher_info)
public class TeacherInfoActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;                      // 标题
    @ViewInject(R.id.img_teacher_head)
    private SimpleDraweeView img_teacher_head;          // 头像
    @ViewInject(R.id.edit_teacher_nickname)
    private EditText edit_teacher_nickname;             // 昵称
    @ViewInject(R.id.tv_teacher_rename)
    private TextView tv_teacher_rename;                 // 姓名
    @ViewInject(R.id.tv_teacher_sex)
    private TextView tv_teacher_sex;                    // 性别
    @ViewInject(R.id.tv_teacher_phone)
    private TextView tv_teacher_phone;                  // 手机号码

    /**
     * The full class name, used as the log tag for raw server replies.
     */
    private String TAG = TeacherInfoActivity.class.getName();

    /**
     * Descriptor of the last avatar upload that succeeded. Empty means none is held, and
     * UpdateUserInfo then leaves the avatar parameter out.
     */
    private String mImageJson = "";

    // 教师职业列表
    private ArrayList<Profession> mProfessionList = new ArrayList<Profession>();
    // 教育时期列表
    private ArrayList<Education> mEducationList = new ArrayList<Education>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is set at once, but the profile views keep their layout contents until the
        // asynchronous GetUserInfo reply arrives.
        this.ShowView();
        this.GetUserInfo();
    }

    private void ShowView() {
        this.tv_bar_title.setText("个人信息");
    }

    @Event(value = R.id.img_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = R.id.tv_bar_sub_edit, type = View.OnClickListener.class)
    private void onClickSubmit(View view) {
        // Submits whatever the nickname box holds, changed or not, with no local check.
        this.UpdateUserInfo();
    }

    // 更换头像
    @Event(value = R.id.img_teacher_head, type = View.OnClickListener.class)
    private void onClickHead(View view) {
        // Opens a picker for a single image, cropped to a 1:1 ratio and capped at 512 by 512
        // pixels, loaded through Fresco. The preview changes before the upload result is known, so
        // the picture on screen can differ from the one the server holds until an upload succeeds
        // and is submitted.
        RxGalleryFinal
                .with(this)
                .image()
                .radio()
                .crop()
                .cropWithAspectRatio(1, 1)
                .cropMaxResultSize(512, 512)
                .imageLoader(ImageLoaderType.FRESCO)
                .subscribe(new RxBusResultSubscriber<ImageRadioResultEvent>() {
                    @Override
                    protected void onEvent(ImageRadioResultEvent imageRadioResultEvent) throws Exception {
                        // 设置图像
                        TeacherInfoActivity.this.img_teacher_head.setImageURI(
                                Uri.parse("file://" + imageRadioResultEvent.getResult().getCropPath()));

                        // 上传图片
                        PhotoPost(imageRadioResultEvent.getResult().getCropPath());
                    }
                })
                .openGallery();
    }

    // 获取个人信息
    private void GetUserInfo() {
        // The service query parameter selects the server operation; the rest of the request setup
        // comes from ServiceUrl.GetRequestParams.
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(this, "https://appapi.wcep.example/Teacher");
        mRequestParams.addQueryStringParameter("service", "Client_PersonalCenter.GetCenterInfo");
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            // Replies have two levels: ret 200 means the service answered and data.code 0 means
            // the call succeeded. For example, {ret:200, data:{code:0,
            // info:{personal_info:{...}}}} fills the views, {ret:200, data:{code:3, msg:...}}
            // toasts that inner msg, and any other ret toasts the top-level msg.
            private void AnalysisData(JSONObject result) {
                try {
                    switch (result.getInt("ret")) {
                        case 200:
                            JSONObject mJsonData = result.getJSONObject("data");
                            // Each field is read with getString, so a missing key throws midway,
                            // and views set before it keep their new values. The phone view is
                            // filled from username. Sex shows 男 only for exactly "M"; any other
                            // value, lowercase "m" included, shows 女.
                            if (mJsonData.getInt("code") == 0) {
                                // 获取用户信息
                                JSONObject mJsonUserInfo = mJsonData.getJSONObject("info").getJSONObject("personal_info");

                                // 解析用户信息
                                // 显示头像
                                TeacherInfoActivity.this.img_teacher_head.setImageURI(mJsonUserInfo.getString("avatar"));
                                // 显示昵称
                                TeacherInfoActivity.this.edit_teacher_nickname.setText(mJsonUserInfo.getString("nickname"));
                                // 显示真实姓名
                                TeacherInfoActivity.this.tv_teacher_rename.setText(mJsonUserInfo.getString("re_name"));
                                // 显示手机号码
                                TeacherInfoActivity.this.tv_teacher_phone.setText(mJsonUserInfo.getString("username"));
                                // 显示性别
                                TeacherInfoActivity.this.tv_teacher_sex.setText(mJsonUserInfo.getString("sex").equals("M") ? "男" : "女");

                            } else {
                                // 弹出错误提示
                                Toast
                                        .makeText(TeacherInfoActivity.this, mJsonData.getString("msg"), Toast.LENGTH_SHORT)
                                        .show();
                            }
                            break;
                        default:
                            // 弹出错误提示
                            Toast
                                    .makeText(TeacherInfoActivity.this, result.getString("msg"), Toast.LENGTH_SHORT)
                                    .show();
                            break;
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and no message reaches the user.
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are only printed, so the profile views stay unfilled with no
                // message.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            // No dialog is shown for this load, so nothing needs closing here.
            @Override
            public void onFinished() {

            }
        });
    }

    // 上传照片流文件
    private void PhotoPost(String cropPath) {
        // The descriptor of any earlier upload no longer matches the picture shown.
        this.mImageJson = "";
        // The fields go in a multipart body with the cropped file under filesrc, sent to a
        // separate file server rather than the profile endpoint.
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(this, "https://edfile.example/index.php");
        mRequestParams.addBodyParameter("Action", "Uploader");
        mRequestParams.addBodyParameter("Class", "Document");
        mRequestParams.addBodyParameter("Function", "launch");
        mRequestParams.addBodyParameter("appid", "YOUR_APP_ID");
        mRequestParams.addBodyParameter("appsecret", "YOUR_APP_SECRET");
        File mFileFace = new File(cropPath);
        mRequestParams.addBodyParameter("filesrc", mFileFace);
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisPhotoData(result);
            }

            private void AnalysisPhotoData(JSONObject mJson) {
                try {
                    switch (mJson.getInt("ret")) {
                        case 200:
                            JSONObject mData = mJson.getJSONObject("data");
                            // Only this branch sets mImageJson. Any other reply leaves it empty
                            // and shows the server's msg.
                            if (mData.getInt("code") == 0) {
                                // jsonstr is kept as the raw string the server returned and is
                                // later sent unchanged as the avatar query parameter.
                                TeacherInfoActivity.this.mImageJson = mData.getString("jsonstr");
                            } else {
                                Toast.makeText(TeacherInfoActivity.this, mData.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            Toast.makeText(TeacherInfoActivity.this, mJson.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike the profile load, a malformed upload reply is reported to the user.
                    Toast.makeText(TeacherInfoActivity.this, "解析数据失败！", Toast.LENGTH_SHORT).show();
                }
            }

            // Upload errors show a message; mImageJson stays empty.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(TeacherInfoActivity.this, "上传头像失败！", Toast.LENGTH_SHORT).show();
            }

            // Cancellation is silent, and mImageJson stays empty, so the next submit leaves the
            // avatar out.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    // 更新个人信息
    private void UpdateUserInfo() {
        // 设置点击屏幕不消失
        dialog.setCanceledOnTouchOutside(false);
        // 显示等待对话框
        dialog.show();
        // Same endpoint as GetUserInfo, with a different service. The dialog shown above is closed
        // only in onFinished, which xUtils calls after success, error or cancellation.
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(this, "https://appapi.wcep.example/Teacher");
        mRequestParams.addQueryStringParameter("service", "Client_PersonalCenter.SetMyCenterInfo");
        // An upload still in progress or one that failed leaves mImageJson empty. For example,
        // picking a photo and tapping submit before the upload reply arrives saves only the
        // nickname.
        if (!mImageJson.equals("")) {
            mRequestParams.addQueryStringParameter("avatar", mImageJson);
        }
        // Trimmed, so "  abc " is sent as "abc", and a box of only spaces sends an empty nickname.
        mRequestParams.addQueryStringParameter("nickname", edit_teacher_nickname.getText().toString().trim());
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result) {
                try {
                    switch (result.getInt("ret")) {
                        case 200:
                            JSONObject mJsonData = result.getJSONObject("data");
                            // Both branches toast the server's msg, so success and failure differ
                            // only in its text.
                            if (mJsonData.getInt("code") == 0) {
                                Toast
                                        .makeText(TeacherInfoActivity.this, mJsonData.getString("msg"), Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                Toast
                                        .makeText(TeacherInfoActivity.this, mJsonData.getString("msg"), Toast.LENGTH_SHORT)
                                        .show();
                            }
                            break;
                        default:
                            Toast
                                    .makeText(TeacherInfoActivity.this, result.getString("msg"), Toast.LENGTH_SHORT)
                                    .show();
                            break;
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure shows nothing to the user, and the dialog still closes in
                // onFinished.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                // Runs after every outcome, so the blocking dialog is always dismissed.
                dialog.dismiss();
            }
        });
    }

}
