/*
 * Shows the parent's profile for editing (name, sex, birthday, education, marital status and
 * avatar) and saves it to the server. onCreate parses the UserInfo extra into mUserInfo, fills the
 * views from it, then asks the server for the education and marital option lists that the two
 * option pickers read. Changing the avatar takes four steps through onActivityResult: the picked
 * photo is cropped, saved as a JPEG, shown, then uploaded by PhotoPost. PhotoPost keeps the
 * upload's jsonstr in mImageJson. UpdateParentInfo sends that jsonstr as the avatar only when it
 * is non-empty, along with the sex and every field that is not blank.
 */
package com.renrinex.parent.person;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.ServiceUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_person_info)
public class PersonInfoActivity extends BaseActivity {

    @ViewInject(R.id.edit_person_update_realname)
    private AppCompatEditText edit_person_update_realname; // 真实姓名

    @ViewInject(R.id.img_person_update_head)
    private SimpleDraweeView img_person_update_head; // 头像

    @ViewInject(R.id.rbtn_person_update_female)
    private AppCompatRadioButton rbtn_person_update_female; // 女

    @ViewInject(R.id.rbtn_person_update_male)
    private AppCompatRadioButton rbtn_person_update_male; // 男

    @ViewInject(R.id.tv_person_update_birthday)
    private AppCompatTextView tv_person_update_birthday; // 出生日期

    @ViewInject(R.id.tv_person_update_education)
    private AppCompatTextView tv_person_update_education; // 学历

    @ViewInject(R.id.tv_person_update_marriage)
    private AppCompatTextView tv_person_update_marriage; // 婚姻状况

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title; // 标题

    private String TAG = PersonInfoActivity.class.getName();
    /**
     * Stays null when the UserInfo extra is not valid JSON; SetView then returns without filling
     * any view.
     */
    private JSONObject mUserInfo; // 用户信息
    /**
     * Filled by GetTags with each entry's content and read by ShowEducationPickerView, so the
     * picker is empty until that request succeeds.
     */
    private ArrayList<String> mOptionEducation = new ArrayList<>();
    private ArrayList<String> mOptionMarriage = new ArrayList<>();
    /**
     * Request code for the crop result. It must differ from PhotoPicker.REQUEST_CODE, which the picker uses for the
     * picked photo in onActivityResult.
     */
    private int START_CROP_IMAGE_REQUEST = 1000;

    /**
     * Holds the jsonstr from the last successful avatar upload. It is empty otherwise, and
     * UpdateParentInfo then sends no avatar.
     */
    private String mImageJson = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化视图
        ShowView();
        // SetView reads the mUserInfo that ShowView has just parsed; run in the other order it
        // would always return early with nothing shown.
        SetView();

        // 获取学历与婚姻状态
        GetTags();
    }

    // 学历与婚姻状态
    private void GetTags() {
        // Get Request Params
        RequestParams params = ServiceUrl.GetRequestParams(this, "https://api.parent-center.example/Coreapi/");

        // Put Service
        params.addQueryStringParameter("service", "Sys_System.GetTags");

        // Sort And Put Signature
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));

        // Post Request
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());

                // Analysis Data
                AnalysisData(result);
            }

            // Only ret 200 with data.code 0 fills the lists. It walks data.info.items.tags and
            // adds each cultural_level content to mOptionEducation, then each marital_status
            // content to mOptionMarriage. Any other ret or code toasts the matching msg. A missing
            // key throws JSONException, which is only logged, so entries added before it stay in
            // the lists.
            private void AnalysisData(JSONObject mResultObject) {
                try {
                    int ret = mResultObject.getInt("ret");
                    switch (ret) {
                        case 200:
                            JSONObject dataObject = mResultObject.getJSONObject("data");
                            int code = dataObject.getInt("code");
                            switch (code) {
                                case 0:
                                    // Success
                                    JSONObject infoObject = dataObject.getJSONObject("info");

                                    JSONObject itemsObject = infoObject.getJSONObject("items");

                                    JSONObject tagsObject = itemsObject.getJSONObject("tags");

                                    // 学历
                                    JSONArray culturalArray = tagsObject.getJSONArray("cultural_level");

                                    // 婚姻状况
                                    JSONArray maritalArray = tagsObject.getJSONArray("marital_status");

                                    // 存入学历
                                    for (int i = 0; i < culturalArray.length(); i++) {
                                        JSONObject object = culturalArray.getJSONObject(i);
                                        mOptionEducation.add(object.getString("content"));
                                    }

                                    // 存入婚姻
                                    for (int i = 0; i < maritalArray.length(); i++) {
                                        JSONObject object = maritalArray.getJSONObject(i);
                                        mOptionMarriage.add(object.getString("content"));
                                    }
                                    break;
                                default:
                                    // Failed
                                    Toast.makeText(PersonInfoActivity.this, dataObject.getString("msg"),
                                            Toast.LENGTH_SHORT).show();
                                    break;
                            }

                            break;
                        default:
                            // Failed
                            Toast.makeText(PersonInfoActivity.this, mResultObject.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            // Network failures are only printed, so the pickers stay empty with no message to the
            // user.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Error
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    // 初始化控件
    private void SetView() {
        if (mUserInfo == null) return;
        // A JSONException from any getter skips the remaining setters, so later views keep their
        // layout defaults.
        try {
            img_person_update_head.setImageURI(mUserInfo.getString("avatar"));
            edit_person_update_realname.setText(mUserInfo.getString("name"));
            // sex 0 checks female and 1 checks male; any other value leaves both radio buttons as
            // the layout set them.
            switch (mUserInfo.getInt("sex")) {
                case 0:
                    rbtn_person_update_female.setChecked(true);
                    break;
                case 1:
                    rbtn_person_update_male.setChecked(true);
                    break;
            }
            // A JSON null is shown as empty text, which UpdateParentInfo treats as unset and
            // leaves out of the request.
            tv_person_update_birthday.setText(mUserInfo.isNull("birth_day") ? "" : mUserInfo.getString("birth_day"));
            tv_person_update_education.setText(mUserInfo.isNull("educational") ? "" : mUserInfo.getString("educational"));
            tv_person_update_marriage.setText(mUserInfo.getString("marital_status"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 初始化视图
    private void ShowView() {
        tv_bar_title.setText("个人信息");
        try {
            // The extra holds the user as a JSON string; on a parse failure the exception is
            // printed and mUserInfo stays null.
            mUserInfo = new JSONObject(getIntent().getStringExtra("UserInfo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 返回
    @Event(value = R.id.img_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    // 更换头像
    @Event(value = R.id.img_person_update_head, type = View.OnClickListener.class)
    private void onClickHead(View view) {
        // Only one photo can be picked, and PhotoPicker.REQUEST_CODE is the request code matched in onActivityResult.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setPreviewEnabled(false)
                .start(PersonInfoActivity.this, PhotoPicker.REQUEST_CODE);
    }

    // 更新
    @Event(value = R.id.btn_person_update, type = View.OnClickListener.class)
    private void onClickUpdate(View view) {
        // 更新家长信息
        UpdateParentInfo();
    }

    // 出生日期
    @Event(value = R.id.relative_person_update_birthday, type = View.OnClickListener.class)
    private void onClickBirthday(View view) {
        ShowBirthdayPickerView();
    }

    // 学历
    @Event(value = R.id.relative_person_update_education, type = View.OnClickListener.class)
    private void onClickEducation(View view) {
        // 显示学历选择对话框
        ShowEducationPickerView();
    }

    // 婚姻状况
    @Event(value = R.id.relative_person_update_marriage, type = View.OnClickListener.class)
    private void onClickMarriage(View view) {
        // 显示婚姻选择对话框
        ShowMarriagePickerView();
    }

    // 学历选择框
    private void ShowEducationPickerView() {
        //条件选择器
        OptionsPickerView educationView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // With an empty list (GetTags has not succeeded yet), index 0 fails this check and
                // the text is left unchanged.
                if (options1 < mOptionEducation.size())
                    tv_person_update_education.setText(mOptionEducation.get(options1));
            }
        }).setTitleText("学历")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build();

        // 往控件中添加数据
        educationView.setPicker(mOptionEducation);//条件选择器
        educationView.show();
    }

    // 婚姻状况选择框
    private void ShowMarriagePickerView() {
        //条件选择器
        OptionsPickerView marriageView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Same guard as the education picker: an index outside mOptionMarriage leaves the
                // current text unchanged.
                if (options1 < mOptionMarriage.size())
                    tv_person_update_marriage.setText(mOptionMarriage.get(options1));
            }
        }).setTitleText("婚姻状况")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build();

        marriageView.setPicker(mOptionMarriage);//条件选择器
        marriageView.show();
    }

    // 选择出生日期
    private void ShowBirthdayPickerView() {
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The pattern gives a four-digit year, then a two-digit month and day joined by
                // hyphens, and UpdateParentInfo sends this text unchanged as birth_day.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                tv_person_update_birthday.setText(simpleDateFormat.format(date));
            }
        }) .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setTitleText("出生日期")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build();
        pvTime.show();
    }

    // 更新家长信息
    private void UpdateParentInfo() {
        // The progress dialog can't be closed by touching outside it; onFinished closes it once
        // the request ends.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Get Request Params
        RequestParams params = ServiceUrl.GetRequestParams(this, "https://api.parent-center.example/Coreapi/");

        // Put Service
        params.addQueryStringParameter("service", "User_PersonalCenter.SetMyCenterInfo");

        // Put Parameter
        if (!mImageJson.equals("")) params.addQueryStringParameter("avatar", mImageJson);
        // sex is always sent: 1 when male is checked, otherwise 0, so with neither button checked
        // it sends 0.
        params.addQueryStringParameter("sex", rbtn_person_update_male.isChecked() ? "1" : "0");
        // name and the fields below are added only when they are non-blank after trim, so a
        // cleared field is left out rather than sent empty.
        if (!edit_person_update_realname.getText().toString().trim().equals(""))
            params.addQueryStringParameter("name", edit_person_update_realname.getText().toString().trim());
        if (!tv_person_update_birthday.getText().toString().trim().equals(""))
            params.addQueryStringParameter("birth_day", tv_person_update_birthday.getText().toString().trim());
        if (!tv_person_update_education.getText().toString().trim().equals(""))
            params.addQueryStringParameter("educational", tv_person_update_education.getText().toString().trim());
        // The signature is computed from the params added so far, so any new field must be added
        // before the signature line.
        if (!tv_person_update_marriage.getText().toString().trim().equals(""))
            params.addQueryStringParameter("marital_status", tv_person_update_marriage.getText().toString().trim());

        // Sort And Put Signature
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));

        // Post Request
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());

                // Analysis Data
                AnalysisData(result);
            }

            // Code 0 and other codes both just toast data.msg. The activity stays open and
            // mUserInfo is not refreshed.
            private void AnalysisData(JSONObject mResultObject) {
                try {
                    int ret = mResultObject.getInt("ret");
                    switch (ret) {
                        case 200:
                            JSONObject dataObject = mResultObject.getJSONObject("data");
                            int code = dataObject.getInt("code");
                            switch (code) {
                                case 0:
                                    // Success
                                    Toast.makeText(PersonInfoActivity.this,
                                            dataObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    // Failed
                                    Toast.makeText(PersonInfoActivity.this, dataObject.getString("msg"),
                                            Toast.LENGTH_SHORT).show();
                                    break;
                            }
                            break;
                        default:
                            // Failed
                            Toast.makeText(PersonInfoActivity.this, mResultObject.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Error
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the dialog opened in UpdateParentInfo is
                // closed in each case.
                dialog.dismiss();
            }
        });
    }

    // 图片选择器
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker result starts the crop step. The crop result, matched by
        // START_CROP_IMAGE_REQUEST below, leads to the save and upload steps.
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
            if (data != null) {
                // The picker allows one photo, so only the first path is used. From API 24 a file
                // Uri handed to another app is refused, so a FileProvider content Uri is built
                // there; its authority must match a FileProvider the app registers.
                ArrayList<String> photos =
                        data.getStringArrayListExtra("SELECTED_PHOTOS");

                // 获取到的图片路径
                File photoFile = new File(photos.get(0));

                // 调用系统自带的图片剪切
                startPhoneZoom(Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(PersonInfoActivity.this,
                        "com.renrinex.parent.fileprovider", photoFile) : Uri.fromFile(photoFile));
            }
        } else if (requestCode == START_CROP_IMAGE_REQUEST && resultCode == RESULT_OK) {
            // startPhoneZoom asks for return-data, so the cropped image comes back as a Bitmap in
            // the data extra rather than as a file.
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                Bitmap bitmap = bundle.getParcelable("data");
                if (bitmap == null) return;
                try {
                    File imageFile = saveBitmap(bitmap);

                    // 显示并上传头像
                    Uri imageUri = Uri.parse("file://" + imageFile.getAbsolutePath());
                    // saveBitmap writes to the same path every time, so Fresco's cached image for
                    // this Uri is evicted first; otherwise the previous avatar could still be
                    // shown.
                    Fresco.getImagePipeline().evictFromCache(imageUri);
                    img_person_update_head.setImageURI(imageUri);

                    // The upload only stores mImageJson; the profile itself changes on the server
                    // only when the update button later sends it.
                    PhotoPost(imageFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 提交图片
    private void PhotoPost(String filePath) {
        // Cleared first so that a failed upload never leaves the jsonstr of an earlier upload to
        // be sent as the avatar.
        mImageJson = "";
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // 获取Request参数
        RequestParams params = ServiceUrl.GetRequestParams(this, "https://files.upload-host.example/index.php");

        // 放入参数
        params.addBodyParameter("Action", "Uploader");
        params.addBodyParameter("Class", "Document");
        params.addBodyParameter("Function", "launch");
        params.addBodyParameter("appid", "YOUR_APP_ID");
        params.addBodyParameter("appsecret", "YOUR_APP_SECRET");
        params.addBodyParameter("filesrc", new File(filePath));

        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisPhotoData(result);
            }

            // Only ret 200 with code 0 stores the result. Any other ret or code leaves mImageJson
            // empty and shows the server's msg.
            private void AnalysisPhotoData(JSONObject result) {
                try {
                    // 解析访问接口结果
                    int ret = result.getInt("ret");
                    switch (ret) {
                        case 200:
                            JSONObject dataObject = result.getJSONObject("data");
                            int code = dataObject.getInt("code");
                            switch (code) {
                                case 0:
                                    // jsonstr is kept as a plain string and sent verbatim as the
                                    // avatar parameter by UpdateParentInfo.
                                    mImageJson = dataObject.getString("jsonstr");
                                    break;
                                default:
                                    Toast.makeText(PersonInfoActivity.this, dataObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                    break;
                            }
                            break;
                        default:
                            Toast.makeText(PersonInfoActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure leaves mImageJson empty, as PhotoPost set it, so the next
                    // update sends no avatar.
                    Toast.makeText(PersonInfoActivity.this, "解析数据失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // After a failed upload mImageJson stays empty; picking a new photo runs the whole
                // crop and upload again.
                Toast.makeText(PersonInfoActivity.this, "上传头像失败！", Toast.LENGTH_SHORT).show();
            }

            // Nothing is shown on cancel, but onFinished still closes the progress dialog.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 调用系统自带的图片剪切
     * 然后把剪切好的图片保存到本地
     *
     * @param uri 图片的uri
     */
    private void startPhoneZoom(Uri uri) {
        // Starts the system crop action on the picked image; its result comes back to
        // onActivityResult under START_CROP_IMAGE_REQUEST.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The read grant lets the crop app open the content Uri that onActivityResult builds with
        // FileProvider on API 24 and up.
        if (Build.VERSION.SDK_INT >= 24) intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectY", 1);
        // aspectX and aspectY of 1 and 1 keep the crop square, and the output is scaled to 150 by
        // 150 pixels.
        intent.putExtra("aspectX", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // The small square output is what makes returning the bitmap inline in the result
        // practical.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, START_CROP_IMAGE_REQUEST);
    }

    /**
     * 把Bitmap变成file
     *
     * @param bitmap Bitmap对象
     * @return 返回Bitmap对应的file
     * @throws IOException
     */
    private File saveBitmap(Bitmap bitmap) throws IOException {
        // Always the same file, WcepCache, in the external cache directory, so each new avatar
        // overwrites the previous one.
        File imageFile = new File(getExternalCacheDir(), "WcepCache");
        if (!imageFile.exists()) imageFile.createNewFile();
        // try-with-resources closes the stream even when compress or the write fails; quality 100
        // is the highest JPEG quality.
        try (OutputStream outputStream = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        }
        return imageFile;
    }

}
