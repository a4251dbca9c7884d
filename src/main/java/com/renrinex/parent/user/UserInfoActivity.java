/*
 * Shows and edits the signed-in parent's profile. onCreate sets the title, then starts two
 * independent POSTs: GetUserInfo fills the views from the profile reply, and GetTags fills
 * mProfessionList and mEducationList, which back the two option pickers. Choosing an avatar crops
 * the image and uploads it with PhotoPost, which stores the returned jsonstr in mImageJson.
 * UpdateUserInfo then sends that string together with the trimmed text of the edit and text views.
 * Every reply is checked in two levels, ret == 200 and then data.code == 0, and any other result
 * toasts the msg found at the level that failed.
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

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.pickview.Education;
import com.renrinex.parent.pickview.Profession;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivity {
    /**
     * Tag for logging the raw JSON replies and parse errors.
     */
    private String TAG = UserInfoActivity.class.getName();
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;//头部标题
    @ViewInject(R.id.img_user_head)
    private SimpleDraweeView img_user_head;//头像
    @ViewInject(R.id.edit_user_name)
    private EditText edit_user_name;//姓名
    @ViewInject(R.id.edit_user_username)
    private EditText edit_user_username;//呢称
    @ViewInject(R.id.tv_user_phone)
    private TextView tv_user_phone;//电话
    @ViewInject(R.id.tv_user_kid)
    private TextView tv_user_kid;//学生
    @ViewInject(R.id.tv_user_birthday)
    private TextView tv_user_birthday;//生日
    @ViewInject(R.id.tv_user_profession)
    private TextView tv_user_profession;//职业
    @ViewInject(R.id.tv_user_education)
    private TextView tv_user_education;//学历

    /**
     * Holds data.jsonstr from the last successful avatar upload. An empty string means there is no
     * new avatar, and UpdateUserInfo then leaves the avatar parameter out.
     */
    private String mImageJson = "";         //上传图片json数据

    /**
     * Stays empty until GetTags succeeds, and while empty the profession picker does nothing. Each
     * item is shown through getPickerViewText.
     */
    private ArrayList<Profession> mProfessionList = new ArrayList<Profession>();    //职业数据集合
    /**
     * Filled by the same GetTags reply as mProfessionList, from its cultural_level array. While
     * empty, the education picker does nothing.
     */
    private ArrayList<Education> mEducationList = new ArrayList<Education>();      //学历数据集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The two requests run concurrently and their replies can arrive in either order. Neither
        // depends on the other, since the pickers need only GetTags.
        ShowView();     //初始化
        GetUserInfo();  //获取用户个人信息数据
        GetTags();      //获取默认职业和学历配置数据
    }

    /**
     * 初始化
     */
    private void ShowView() {
        tv_bar_title.setText("个人信息");
    }

    /**
     * 头部单击事件
     *
     * @param view
     */
    @Event(value = {R.id.tv_bar_back}, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * 完成按钮单击事件
     *
     * @param view
     */
    @Event(value = {R.id.btn_user_info_submit}, type = View.OnClickListener.class)
    private void onClickSubmit(View view) {
        UpdateUserInfo();   //设置用户个人信息数据
    }

    /**
     * 头像单击事件
     *
     * @param view
     */
    @Event(value = {R.id.img_user_head}, type = View.OnClickListener.class)
    private void onClickHead(View view) {
        // Opens a single-choice gallery with a square crop capped at 512x512, loaded through
        // Fresco. The cropped result arrives in onEvent.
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
                        img_user_head.setImageURI(Uri.parse("file://" + imageRadioResultEvent.getResult().getCropPath()));
                        // The upload starts right away, but the profile itself is saved only when
                        // the user taps submit.
                        PhotoPost(imageRadioResultEvent.getResult().getCropPath());
                    }
                })
                .openGallery();

    }

    /**
     * 生日点击事件
     *
     * @param view
     */
    @Event(value = {R.id.re_user_birthday}, type = View.OnClickListener.class)
    private void onClickBirthday(View view) {
        // The chosen date is written as a four-digit year, two-digit month and two-digit day, and
        // UpdateUserInfo later sends that displayed text as birth_day.
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                tv_user_birthday.setText(mSimpleDateFormat.format(date));
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .build();

        // The picker always opens on the current date, not on the birthday already shown in
        // tv_user_birthday.
        Calendar calendar = Calendar.getInstance();
        pvTime.setDate(calendar);
        pvTime.show();
    }

    /**
     * 职业点击事件
     *
     * @param view
     */
    @Event(value = {R.id.re_user_profession}, type = View.OnClickListener.class)
    private void onClickProfession(View view) {
        PickerViewProfession();
    }

    /**
     * 学历点击事件
     *
     * @param view
     */
    @Event(value = {R.id.re_user_education}, type = View.OnClickListener.class)
    private void onClickEducation(View view) {
        PickerViewEducation();
    }

    /**
     * 初始化职业选择列表
     */
    private void PickerViewProfession() {
        // Returns silently when GetTags has not yet answered or its reply failed, so the tap shows
        // neither a picker nor a message.
        if (mProfessionList.isEmpty()) {
            return;
        }
        OptionsPickerView mOptionsPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                tv_user_profession.setText(mProfessionList.get(options1).getPickerViewText());
            }
        })
                .setTitleText("职业")
                .build();
        mOptionsPickerView.setPicker(mProfessionList);
        mOptionsPickerView.show();
    }

    /**
     * 初始化学历选择列表
     */
    private void PickerViewEducation() {
        // Returns silently while the education options have not been loaded.
        if (mEducationList.isEmpty()) {
            return;
        }
        OptionsPickerView mOptionsPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                tv_user_education.setText(mEducationList.get(options1).getPickerViewText());
            }
        })
                .setTitleText("学历")
                .build();
        mOptionsPickerView.setPicker(mEducationList);
        mOptionsPickerView.show();
    }

    /**
     * 获取用户个人信息数据
     */
    private void GetUserInfo() {
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(this, "http://appapi.school-app.example/Client");
        mRequestParams.addQueryStringParameter("service", "Client_PersonalCenter.GetCenterInfo");
        // Network errors and cancellations only print a stack trace, so the views keep their
        // layout text with no message to the user.
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {

            }

            private void AnalysisData(JSONObject result) {
                try {
                    // For example, ret 200 with data.code 1 toasts data.msg, while any ret other
                    // than 200 toasts the top-level msg and fills nothing.
                    switch (result.getInt("ret")) {
                        case 200:
                            JSONObject mJsonData = result.getJSONObject("data");
                            if (mJsonData.getInt("code") == 0) {
                                JSONObject mJsonInfo = mJsonData.getJSONObject("info");
                                JSONObject mJsonUserInfo = mJsonInfo.getJSONObject("personal_info");
                                // The avatar string is handed to Fresco as a URI exactly as
                                // received.
                                img_user_head.setImageURI(mJsonUserInfo.getString("avatar"));
                                edit_user_name.setText(mJsonUserInfo.getString("re_name"));
                                edit_user_username.setText(mJsonUserInfo.getString("nickname"));
                                // The phone row shows the account's username field.
                                tv_user_phone.setText(mJsonUserInfo.getString("username"));
                                JSONArray mJsonArrayKid = mJsonInfo.getJSONArray("children_list");
                                // Only the first child is shown. When children_list is empty,
                                // tv_user_kid keeps its layout text.
                                if (mJsonArrayKid.length() != 0) {
                                    JSONObject mJsonKid = mJsonArrayKid.getJSONObject(0);
                                    tv_user_kid.setText(mJsonKid.getString("full_name") + "的家长");
                                }
                                // isNull is true both for a missing key and for JSON null, so
                                // either case shows empty text instead of reaching getString.
                                tv_user_birthday.setText(mJsonUserInfo.isNull("birth_day") ? "" : mJsonUserInfo.getString("birth_day"));
                                tv_user_profession.setText(mJsonUserInfo.isNull("professional") ? "" : mJsonUserInfo.getString("professional"));
                                tv_user_education.setText(mJsonUserInfo.isNull("educational") ? "" : mJsonUserInfo.getString("educational"));
                            } else {
                                Toast.makeText(UserInfoActivity.this, mJsonData.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            Toast.makeText(UserInfoActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取默认职业和学历配置数据
     */
    private void GetTags() {
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(this, "http://appapi.school-app.example/Client");
        mRequestParams.addQueryStringParameter("service", "System_SystemIndex.GetSystemTages");
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {

            }

            private void AnalysisData(JSONObject result) {
                try {
                    switch (result.getInt("ret")) {
                        case 200:
                            JSONObject mJsonData = result.getJSONObject("data");
                            if (mJsonData.getInt("code") == 0) {
                                // Expects data.info.list_data to hold profession and
                                // cultural_level arrays whose items each carry identity and name.
                                JSONObject mJsonList = mJsonData.getJSONObject("info").getJSONObject("list_data");
                                JSONArray mJsonArrayProfession = mJsonList.getJSONArray("profession");
                                for (int i = 0; i < mJsonArrayProfession.length(); i++) {
                                    JSONObject mJson = mJsonArrayProfession.getJSONObject(i);
                                    Profession mProfession = new Profession();
                                    mProfession.setProfessionId(mJson.getString("identity"));
                                    mProfession.setProfessionName(mJson.getString("name"));
                                    // Items are appended without clearing the list. GetTags runs
                                    // once per onCreate, so each list holds one copy of the reply.
                                    mProfessionList.add(mProfession);
                                }
                                JSONArray mJsonArrayEducation = mJsonList.getJSONArray("cultural_level");
                                for (int i = 0; i < mJsonArrayEducation.length(); i++) {
                                    JSONObject mJson = mJsonArrayEducation.getJSONObject(i);
                                    Education mEducation = new Education();
                                    mEducation.setEducationId(mJson.getString("identity"));
                                    mEducation.setEducationName(mJson.getString("name"));
                                    mEducationList.add(mEducation);
                                }
                            } else {
                                Toast.makeText(UserInfoActivity.this, mJsonData.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            Toast.makeText(UserInfoActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    // A malformed item stops the loops early, leaving the lists partly filled and
                    // the pickers usable with what was read.
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 上传用户头像
     *
     * @param cropPath 图片地址
     */
    private void PhotoPost(String cropPath) {
        // Cleared first so that a pending or failed upload never leaves an older jsonstr to be
        // submitted.
        mImageJson = "";
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(UserInfoActivity.this, "http://files.school-app.example/index.php");
        mRequestParams.addBodyParameter("Action", "Uploader");
        mRequestParams.addBodyParameter("Class", "Document");
        mRequestParams.addBodyParameter("Function", "launch");
        mRequestParams.addBodyParameter("appid", "YOUR_APP_ID");
        mRequestParams.addBodyParameter("appsecret", "YOUR_APP_SECRET");
        File mFileFace = new File(cropPath);
        // Adding a File as a body parameter makes xUtils send the request as a multipart form.
        mRequestParams.addBodyParameter("filesrc", mFileFace);
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisPhotoData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Only a network error shows a toast here; a cancellation is silent.
                Toast.makeText(UserInfoActivity.this, "头像上传失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            private void AnalysisPhotoData(JSONObject mJson) {
                try {
                    switch (mJson.getInt("ret")) {
                        case 200:
                            JSONObject mData = mJson.getJSONObject("data");
                            if (mData.getInt("code") == 0) {
                                // Kept as returned and later passed as the avatar query parameter.
                                mImageJson = mData.getString("jsonstr");
                            } else {
                                Toast.makeText(UserInfoActivity.this, mData.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            Toast.makeText(UserInfoActivity.this, mJson.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(UserInfoActivity.this, "解析数据失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 设置用户信息
     */
    private void UpdateUserInfo() {
        // dialog comes from BaseActivity. Outside touches are blocked so it stays up until
        // onFinished dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(this, "http://appapi.school-app.example/Client");
        mRequestParams.addQueryStringParameter("service", "Client_PersonalCenter.SetMyCenterInfo");
        // Sent only when an upload reply has stored jsonstr. Tapping submit while an upload is
        // still pending sends no avatar.
        if (!mImageJson.equals("")) {
            mRequestParams.addQueryStringParameter("avatar", mImageJson);
        }
        // Every field is sent trimmed, even when empty. Birthday, profession and education are
        // read from the text currently displayed.
        mRequestParams.addQueryStringParameter("re_name", edit_user_name.getText().toString().trim());
        mRequestParams.addQueryStringParameter("nickname", edit_user_username.getText().toString().trim());
        mRequestParams.addQueryStringParameter("birth_day", tv_user_birthday.getText().toString().trim());
        mRequestParams.addQueryStringParameter("professional", tv_user_profession.getText().toString().trim());
        mRequestParams.addQueryStringParameter("educational", tv_user_education.getText().toString().trim());
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancellation alike, so the
                // dialog closes on every path.
                dialog.dismiss();
            }

            private void AnalysisData(JSONObject result) {
                try {
                    switch (result.getInt("ret")) {
                        case 200:
                            JSONObject mJsonData = result.getJSONObject("data");
                            // getJSONObject throws when info is absent, so a success reply without
                            // info ends in the catch block with no toast.
                            if (mJsonData.getInt("code") == 0) {
                                JSONObject mJsonInfo = mJsonData.getJSONObject("info");
                                Toast.makeText(UserInfoActivity.this, mJsonData.getString("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(UserInfoActivity.this, mJsonData.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            Toast.makeText(UserInfoActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        });
    }
}
