/*
 * Shows one visit registration record and lets the user fill in or change it and submit it. On
 * creation the activity reads the record id from the launching intent and sets up a five-column
 * grid of visit types. It then asks the teacher app service for the record and fills the form from
 * the reply, including whether the record may be edited (isCanPost). The visitor photo and the
 * signature are each uploaded as soon as they are chosen, and only the identifiers the file
 * service returns are kept for submission. Submitting checks that photo, type and signature are
 * present, posts the record with its status and closes the screen on success, while a speech
 * dialog can append recognized text to the remark field.
 */
package com.renrinex.parent.visit;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.dormitory.photo.PhotoZoomActivity;
import com.renrinex.parent.sign.SignActivity;
import com.renrinex.parent.view.HalfHalfRelativeLayout;
import com.renrinex.parent.visit.adapter.VisitTypeAdapter;
import com.renrinex.parent.voice.BaiduASRDigitalDialog;
import com.renrinex.parent.voice.DigitalDialogInput;
import com.renrinex.parent.voice.control.MyRecognizer;
import com.renrinex.parent.voice.recognization.ChainRecogListener;
import com.renrinex.parent.voice.recognization.CommonRecogParams;
import com.renrinex.parent.voice.recognization.online.OnlineRecogParams;
import com.renrinex.parent.voice.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.http.body.RequestBody;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_visit_details)
public class VisitDetailsActivity extends BaseActivity {

    private String TAG = VisitDetailsActivity.class.getName();
    /**
     * Extras of the launching intent; ShowView reads the record id from its "VisitId" key.
     */
    private Bundle mBundle;

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;

    /**
     * This button selects the "going" status and tv_visit_yes selects "leave"; SetStatusButton
     * highlights whichever one matches mVisitStatus.
     */
    @ViewInject(R.id.tv_visit_no)
    private TextView tv_visit_no;

    @ViewInject(R.id.tv_visit_yes)
    private TextView tv_visit_yes;

    /**
     * Submit button, enabled and visible only while the record is editable.
     */
    @ViewInject(R.id.tv_visit_ok)
    private TextView tv_visit_ok;


    @ViewInject(R.id.rcyc_visit_type)
    private RecyclerView rcyc_visit_type;

    /**
     * Holds the status, record time and handle time lines; it is hidden only when all three of
     * them are hidden.
     */
    @ViewInject(R.id.lin_visit_message)
    private LinearLayout lin_visit_message;
    @ViewInject(R.id.tv_visit_status)
    private TextView tv_visit_status;
    @ViewInject(R.id.tv_visit_record_time)
    private TextView tv_visit_record_time;
    @ViewInject(R.id.tv_visit_handle_time)
    private TextView tv_visit_handle_time;

    @ViewInject(R.id.img_visit_camera)
    private SimpleDraweeView img_visit_camera;

    /**
     * Delete icon over the visitor photo; tapping it clears both the display path and the uploaded
     * identifier.
     */
    @ViewInject(R.id.img_camera_cut)
    private ImageView img_camera_cut;
    /**
     * Frame around the signature image, shown only when a signature path is known.
     */
    @ViewInject(R.id.hlin_visit_sign)
    private HalfHalfRelativeLayout hlin_visit_sign;

    @ViewInject(R.id.img_visit_sign)
    private SimpleDraweeView img_visit_sign;

    /**
     * Shown only when the record is editable.
     */
    @ViewInject(R.id.img_visit_voice)
    private ImageView img_visit_voice;

    @ViewInject(R.id.edit_visit_remark)
    private EditText edit_visit_remark;

    /**
     * An empty id leaves record_identity out of both the fetch request and the post request.
     */
    private String mVisitId = "";
    /**
     * Either "going" or "leave" when set locally, or whatever process_status the server returned;
     * it is posted back as process_status.
     */
    private String mVisitStatus = "";
    /**
     * Gate for every edit action. It stays false until the details reply arrives, so the status,
     * sign and submit taps do nothing before then.
     */
    private boolean isCanPost = false;

    private String mHeadPath = "";
    private String mHeadPathJson = "";

    /**
     * Same pair for the signature: display path and uploaded identifier posted as
     * "signature_image".
     */
    private String mSignPath = "";
    private String mSignPathJson = "";

    private VisitTypeAdapter mVisitTypeAdapter;
    /**
     * JSON objects from record_type_list, each carrying an "id" and an "is_select" flag of "Y" or
     * "N". The adapter is built on this same list, so changes only appear after
     * notifyDataSetChanged.
     */
    private List<JSONObject> mVisitTypeList = new ArrayList<>();

    /**
     * Id of the selected visit type; empty means none is chosen, which CheckSign rejects.
     */
    private String mVisitTypeId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShowView();

        // Must run before the voice button is used, because initPermission reads apiParams and
        // hands myRecognizer to the dialog; onDestroy releases the recognizer created here.
        initRecog();

    }

    @Event(type = View.OnClickListener.class, value = R.id.img_voice)
    private void onClickVoice(View view){
        // The dialog opens only when every listed permission is already granted; if any is missing
        // this tap only requests them.
        initPermission();
    }

    @Event(type = View.OnClickListener.class, value = R.id.img_back)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(type = View.OnClickListener.class, value = R.id.tv_visit_no)
    private void onClickVisitNo(View view) {
        // Ignored until the details reply marks the record editable.
        if (isCanPost) {
            SetStatusButton("going");
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.tv_visit_yes)
    private void onClickVisitYes(View view) {
        if (isCanPost) {
            SetStatusButton("leave");
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.img_visit_camera)
    private void onClickVisitCamera(View view) {
        // With no photo yet, the picker allows a single photo, offers the camera and skips
        // preview; its result comes back to onActivityResult under PhotoPicker.REQUEST_CODE.
        // Otherwise the existing photo opens full size.
        if (mHeadPath.equals("")) {
            PhotoPicker.builder()
                    .setPhotoCount(1)
                    .setShowCamera(true)
                    .setPreviewEnabled(false)
                    .start(this, PhotoPicker.REQUEST_CODE);
        } else {
            startActivity(new Intent(this, PhotoZoomActivity.class).putExtra("Url", mHeadPath));
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.img_visit_sign_photo)
    private void onClickVisitSignPhoto(View view) {
        // Request code 0 ties SignActivity's result to the signature branch of onActivityResult,
        // which reads the "Sign" extra.
        if (mSignPath.equals("")) {
            startActivityForResult(new Intent(this, SignActivity.class), 0);
        } else {
            startActivity(new Intent(this, PhotoZoomActivity.class).putExtra("Url", mSignPath));
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.img_camera_cut)
    private void onClickVisitCameraCut(View view) {
        // Both the path and the identifier are cleared, so CheckSign will demand a new photo
        // before submitting.
        mHeadPath = "";
        mHeadPathJson = "";
        img_camera_cut.setVisibility(View.INVISIBLE);
        img_visit_camera.setImageURI("");
    }

    @Event(type = View.OnClickListener.class, value = R.id.tv_visit_sign)
    private void onClickVisitSign(View view) {
        // Lets an editable record be signed again, replacing any existing signature once the new
        // one is uploaded.
        if (isCanPost) {
            startActivityForResult(new Intent(this, SignActivity.class), 0);
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.tv_visit_ok)
    private void onClickVisitOk(View view) {
        // CheckSign shows a toast for the first missing item and stops the post.
        if (CheckSign())
            PostSign();
    }

    private void ShowView() {

        // The launching intent must carry extras with a "VisitId" string.
        mBundle = getIntent().getExtras();
        mVisitId = mBundle.getString("VisitId");

        tv_bar_title.setText("来访登记");

        // Five visit types per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 5);
        rcyc_visit_type.setLayoutManager(mLayoutManager);

        mVisitTypeAdapter = new VisitTypeAdapter(mVisitTypeList, this);
        rcyc_visit_type.setAdapter(mVisitTypeAdapter);

        // Keeps a single selection: the tapped item is flagged "Y", every other item "N", and its
        // id becomes mVisitTypeId. For example, tapping position 2 of 4 leaves the flags N, N, Y,
        // N.
        mVisitTypeAdapter.setOnItemClickListener(new VisitTypeAdapter.OnItemClickListener() {
            @Override
            public void onClick(int mPosition) {
                for (int i = 0; i < mVisitTypeList.size(); i++) {
                    try {
                        if (i == mPosition) {
                            mVisitTypeList.get(i).put("is_select", "Y");
                            mVisitTypeId = mVisitTypeList.get(i).getString("id");
                        } else {
                            mVisitTypeList.get(i).put("is_select", "N");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mVisitTypeAdapter.notifyDataSetChanged();
            }
        });

        // Runs last because the reply fills mVisitTypeList and notifies the adapter created above.
        GetDetails();
    }

    /**
     * Used when the server has no existing record: the form becomes editable, the status defaults
     * to "going" and the info block is hidden.
     */
    private void SetView() {
        isCanPost = true;
        mVisitStatus = "going";
        SetStatusButton(mVisitStatus);

        lin_visit_message.setVisibility(View.GONE);

        edit_visit_remark.setEnabled(isCanPost);

        tv_visit_no.setEnabled(isCanPost);
        tv_visit_yes.setEnabled(isCanPost);
        tv_visit_ok.setEnabled(isCanPost);
        tv_visit_ok.setVisibility(isCanPost ? View.VISIBLE : View.INVISIBLE);

        mVisitTypeAdapter.setCanPost(isCanPost);

    }

    /**
     * Both buttons are reset to the plain background first, so any status other than "going" or
     * "leave", including an empty one, leaves neither highlighted.
     */
    private void SetStatusButton(String mStatus) {
        mVisitStatus = mStatus;
        tv_visit_no.setBackgroundResource(R.drawable.bg_dormitory_assessment);
        tv_visit_yes.setBackgroundResource(R.drawable.bg_dormitory_assessment);
        if (mVisitStatus.equals("going")) {
            tv_visit_no.setBackgroundResource(R.drawable.bg_dormitory_assessment_yes);
        } else if (mVisitStatus.equals("leave")) {
            tv_visit_yes.setBackgroundResource(R.drawable.bg_dormitory_assessment_yes);
        }
    }

    /**
     * Fetches the record from Visit_Index.GetRecordInfo. The "signature" parameter is added after
     * all others, computed by SortRequestParams from the parameters already in mParams.
     */
    private void GetDetails() {

        // The progress dialog is dismissed in onFinished, which xUtils calls after success, error
        // or cancel.
        dialog.show();

        final RequestParams mParams = ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
        mParams.addQueryStringParameter("service", "Visit_Index.GetRecordInfo");
        if (!mVisitId.equals("")) {
            mParams.addQueryStringParameter("record_identity", mVisitId);
        }
        mParams.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(mParams));

        x.http().post(mParams, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject mJsonObject) {
                Log.d(TAG, mJsonObject.toString());
                AnalysisData(mJsonObject);
            }

            @Override
            public void onError(Throwable ex, boolean b) {
                // Failures are only logged; isCanPost stays false, so the edit buttons keep doing
                // nothing.
                ex.printStackTrace();

            }

            @Override
            public void onCancelled(CancelledException e) {
                e.printStackTrace();

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }

            // The reply must have ret 200 and data.code 0, and the record lies under
            // data.info.record_info. Whether that object has process_status decides between
            // filling an existing record and setting up a new one.
            private void AnalysisData(JSONObject mObject) {
                try {
                    int mRet = mObject.getInt("ret");
                    if (mRet == 200) {
                        JSONObject mDataObject = mObject.getJSONObject("data");
                        if (mDataObject.getInt("code") == 0) {
                            JSONObject mInfoObject = mDataObject.getJSONObject("info").getJSONObject("record_info");
                            if (mInfoObject.has("process_status")) {
                                // Only "Y" makes the record editable.
                                isCanPost = mInfoObject.getString("is_can_post").equals("Y") ? true : false;

                                tv_visit_no.setEnabled(isCanPost);
                                tv_visit_yes.setEnabled(isCanPost);

                                mVisitStatus = mInfoObject.getString("process_status");
                                SetStatusButton(mVisitStatus);

                                if (!mInfoObject.getString("process_status").equals("")) {
                                    tv_visit_status.setVisibility(View.VISIBLE);
                                    // Any non-empty status other than "going" is labelled as
                                    // having left.
                                    tv_visit_status.setText(mInfoObject.getString("process_status").equals("going") ? "当前状态：来访中" : "当前状态：已离开");
                                } else {
                                    tv_visit_status.setVisibility(View.GONE);
                                }

                                if (!mInfoObject.getString("setup_time").equals("")) {
                                    tv_visit_record_time.setVisibility(View.VISIBLE);
                                    tv_visit_record_time.setText("记录时间：" + mInfoObject.getString("setup_time"));
                                } else {
                                    tv_visit_record_time.setVisibility(View.GONE);
                                }

                                if (!mInfoObject.getString("leave_time").equals("")) {
                                    tv_visit_handle_time.setVisibility(View.VISIBLE);
                                    tv_visit_handle_time.setText("处理时间：" + mInfoObject.getString("leave_time"));
                                } else {
                                    tv_visit_handle_time.setVisibility(View.GONE);
                                }

                                if (tv_visit_status.getVisibility() == View.GONE && tv_visit_record_time.getVisibility() == View.GONE && tv_visit_handle_time.getVisibility() == View.GONE) {
                                    lin_visit_message.setVisibility(View.GONE);
                                } else {
                                    lin_visit_message.setVisibility(View.VISIBLE);
                                }

                                mVisitTypeList.clear();
                                // A type flagged "Y" sets mVisitTypeId; if several are flagged,
                                // the last one in the array wins.
                                JSONArray mTypeList = mInfoObject.getJSONArray("record_type_list");
                                for (int i = 0; i < mTypeList.length(); i++) {
                                    JSONObject mTypeObject = mTypeList.getJSONObject(i);
                                    if (mTypeObject.getString("is_select").equals("Y")) {
                                        mVisitTypeId = mTypeObject.getString("id");
                                    }
                                    mVisitTypeList.add(mTypeObject);
                                }
                                mVisitTypeAdapter.setCanPost(isCanPost);
                                mVisitTypeAdapter.notifyDataSetChanged();

                                //来访照片
                                mHeadPath = mInfoObject.getString("image_url");
                                mHeadPathJson = mInfoObject.getString("image");
                                // The delete icon follows editability alone, not whether image_url
                                // is empty.
                                img_camera_cut.setVisibility(isCanPost ? View.VISIBLE : View.INVISIBLE);

                                //来访签名
                                mSignPath = mInfoObject.getString("signature_image_url");
                                mSignPathJson = mInfoObject.getString("signature_image");
                                // An empty signature URL hides the signature frame.
                                hlin_visit_sign.setVisibility(mSignPath.equals("") ? View.GONE : View.VISIBLE);

                                img_visit_camera.setImageURI(mHeadPath);
                                img_visit_sign.setImageURI(mSignPath);

                                img_visit_voice.setVisibility(isCanPost?View.VISIBLE:View.GONE);

                                edit_visit_remark.setEnabled(isCanPost);
                                // Remark text from the record's "content" field.
                                edit_visit_remark.setText(mInfoObject.getString("content"));

                                tv_visit_ok.setEnabled(isCanPost);
                                tv_visit_ok.setVisibility(isCanPost ? View.VISIBLE : View.INVISIBLE);
                            } else {
                                //无来访记录
                                SetView();

                                // New-record branch: the types are copied without reading
                                // is_select, so mVisitTypeId stays empty until the user taps one.
                                mVisitTypeList.clear();
                                JSONArray mTypeList = mInfoObject.getJSONArray("record_type_list");
                                for (int i = 0; i < mTypeList.length(); i++) {
                                    mVisitTypeList.add(mTypeList.getJSONObject(i));
                                }
                                mVisitTypeAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // The server's own message explains why data.code was not 0.
                            Toast.makeText(VisitDetailsActivity.this, mDataObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(VisitDetailsActivity.this, mObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A missing key aborts the remaining updates; anything set before the throw
                    // stays on screen.
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three request codes arrive here: PhotoPicker.REQUEST_CODE for the visitor photo, 0 for
        // the signature and 2 for speech recognition.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
            if (data != null) {
                ArrayList<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                // Only the first selected photo is used, matching the picker's limit of one.
                String tempUrl = new File(photos.get(0)).getAbsolutePath();
                // Type 0 is the visitor photo and type 1 the signature, as the switch in
                // AnalysisPhotoData expects.
                PhotoPost(0, tempUrl);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            String mPath = data.getStringExtra("Sign");
            PhotoPost(1, mPath);
        } else if (requestCode == 2) { //调用recog的

            // Cleared whatever the dialog returned.
            running = false;
            String message = edit_visit_remark.getText().toString();
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> results = data.getStringArrayListExtra("results");
                if (results != null && results.size() > 0) {
                    // The first recognized candidate is appended to the existing remark, so
                    // "Visitor " plus "arrived" gives "Visitor arrived".
                    message += results.get(0);
                }
                edit_visit_remark.setText(message);
            } else {
                message += "没有结果";
            }
            Logger.info(message);
        }

    }

    /**
     * Uploads one file as multipart field "uploadedfile_1" to the file service. On ret 100 the
     * first element of "data" becomes the stored identifier, and the local path is kept for
     * display.
     */
    private void PhotoPost(final int mPhotoType, final String mCropFilePath) {

        dialog.show();

        RequestParams mParams = ServiceUrl.GetRequestParams(VisitDetailsActivity.this, BaseApplication.Teacher_File_Url);

        List<KeyValue> mKeyValueList = new ArrayList<KeyValue>();

        KeyValue mKeyFile = new KeyValue("uploadedfile_1", new File(mCropFilePath));
        mKeyValueList.add(mKeyFile);

        // The multipart body is encoded as UTF-8.
        RequestBody mRequestBody = new MultipartBody(mKeyValueList, "UTF-8");

        mParams.setRequestBody(mRequestBody);

        // Added after the body is set, from the parameters present at this point.
        mParams.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(mParams));

        x.http().post(mParams, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject mJsonObject) {
                Log.d(TAG, mJsonObject.toString());
                AnalysisPhotoData(mJsonObject);
            }

            // Upload failures are ignored, so the previous path and identifier stay as they were.
            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }

            private void AnalysisPhotoData(JSONObject object) {

                try {
                    int mRet = object.getInt("ret");
                    // The file service reports success as 100, unlike the 200 checked on app
                    // service replies.
                    if (mRet == 100) {
                        JSONArray mDataArray = object.getJSONArray("data");
                        String mPhotoJson = mDataArray.getString(0);

                        switch (mPhotoType) {
                            case 0:
                                mHeadPath = "file://" + mCropFilePath;
                                mHeadPathJson = mPhotoJson;

                                img_visit_camera.setImageURI(mHeadPath);
                                img_camera_cut.setVisibility(View.VISIBLE);
                                break;

                            case 1:
                                mSignPath = "file://" + mCropFilePath;
                                mSignPathJson = mPhotoJson;

                                // The path was just set to a non-empty value, so the frame is
                                // shown.
                                hlin_visit_sign.setVisibility(mSignPath.equals("") ? View.GONE : View.VISIBLE);

                                img_visit_sign.setImageURI(mSignPath);
                                break;
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the reply lacks "ret" or "data" or the array is empty.
                    Toast.makeText(VisitDetailsActivity.this, "解析数据失败！", Toast.LENGTH_SHORT).show();
                }
            }

        });

    }

    /**
     * Checks the photo, then the visit type, then the signature, and toasts the first one missing.
     * It looks at the uploaded identifiers, so a photo whose upload did not succeed does not
     * count.
     */
    private boolean CheckSign() {

        if (mHeadPathJson.equals("")) {
            Toast.makeText(VisitDetailsActivity.this, "请上传来访者照片", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mVisitTypeId.equals("")) {
            Toast.makeText(VisitDetailsActivity.this, "请选择来访目的", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mSignPathJson.equals("")) {
            Toast.makeText(VisitDetailsActivity.this, "请上传来访者签名", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Posts to Visit_Index.PostRecord. record_type_identity and process_status are always sent;
     * the record id, remark, image and signature_image are sent only when non-empty.
     */
    private void PostSign() {

        dialog.show();
        RequestParams mParams = ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
        mParams.addQueryStringParameter("service", "Visit_Index.PostRecord");

        if (!mVisitId.equals("")) {
            mParams.addQueryStringParameter("record_identity", mVisitId);
        }

        mParams.addQueryStringParameter("record_type_identity", mVisitTypeId);
        if (!edit_visit_remark.getText().toString().equals("")) {
            mParams.addQueryStringParameter("content", edit_visit_remark.getText().toString());
        }
        if (!mHeadPathJson.equals("")) {
            mParams.addQueryStringParameter("image", mHeadPathJson);
        }
        if (!mSignPathJson.equals("")) {
            mParams.addQueryStringParameter("signature_image", mSignPathJson);
        }
        // The status chosen last through SetStatusButton, or the one loaded from the server.
        mParams.addQueryStringParameter("process_status", mVisitStatus);

        mParams.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(mParams));

        x.http().post(mParams, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject mJsonObject) {
                Log.d(TAG, mJsonObject.toString());
                AnalysisData(mJsonObject);
            }

            @Override
            public void onError(Throwable ex, boolean b) {
                ex.printStackTrace();

            }

            @Override
            public void onCancelled(CancelledException e) {
                e.printStackTrace();

            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }

            private void AnalysisData(JSONObject mObject) {
                try {
                    int mRet = mObject.getInt("ret");
                    if (mRet == 200) {
                        JSONObject mDataObject = mObject.getJSONObject("data");
                        if (mDataObject.getInt("code") == 0) {
                            Toast.makeText(VisitDetailsActivity.this, mDataObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            // On success the server message is shown and the screen closes.
                            onBackPressed();
                        } else {
                            Toast.makeText(VisitDetailsActivity.this, mDataObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(VisitDetailsActivity.this, mObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        });
    }



    protected MyRecognizer myRecognizer;
    protected CommonRecogParams apiParams;

    protected int status;
    private DigitalDialogInput input;
    private ChainRecogListener listener;
    /**
     * True while the speech dialog is open; onActivityResult clears it for request code 2.
     */
    protected boolean running = false;

    /**
     * Builds the listener, the recognizer that reports to it and the online recognition parameters
     * used later by initPermission.
     */
    private void initRecog() {
        listener = new ChainRecogListener();

        myRecognizer = new MyRecognizer(this, listener);

        apiParams = getApiParams();

        status = 2;
    }

    /**
     * 在线语音识别参数
     */
    private CommonRecogParams getApiParams() {
        // Parameters for online speech recognition.
        return new OnlineRecogParams(this );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the recognizer created in initRecog.
        myRecognizer.release();
    }

    /**
     * Requests any of the five permissions not yet granted under request code 123. When all are
     * granted it builds a DigitalDialogInput from parameters fetched out of the default shared
     * preferences, stores it on the application object instead of the intent, and opens the speech
     * dialog with request code 2.
     */
    private void initPermission() {
        String permissions[] = {Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        ArrayList<String> toApplyList = new ArrayList<String>();

        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
                toApplyList.add(perm);
                // 进入到这里代表没有权限.

            }
        }
        // Sized to the missing permissions, so toArray fills this array directly.
        String[] tmpList = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 123);
        } else {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            Map<String, Object> params = apiParams.fetch(sp);
            input = new DigitalDialogInput(myRecognizer, listener, params);
            Intent intent = new Intent(this, BaiduASRDigitalDialog.class);
            ((BaseApplication)getApplicationContext()).setDigitalDialogInput(input);

            // Set just before the dialog starts and cleared when its result returns.
            running = true;
            startActivityForResult(intent, 2);

        }
    }

}
