/*
 * Shows and edits one dormitory record of type rules, repair or safety, either loaded from the
 * server by its record ID or started blank when the ID is empty. ShowView reads the intent extras,
 * sets the title, wires a three-column photo grid, then calls GetDetails for an existing record or
 * SetView for a new one. Photos are kept in mPhotoLocalList as objects with a display "src" and a
 * server "jsonstr", and GetPhotoList rebuilds the adapter's list from it. A picked photo is
 * uploaded first and joins the list only on success; PostDormitory then sends remark, status and
 * images together. The voice button checks permissions and opens a speech-recognition dialog whose
 * first result is appended to the remark.
 */
package com.renrinex.parent.dormitory;

import android.Manifest;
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

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.dormitory.adapter.PhotoAdapter;
import com.renrinex.parent.dormitory.photo.PhotoZoomActivity;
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
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_dormitory_record_details)
public class DormitoryRecordDetailsActivity extends BaseActivity {

    private String TAG = DormitoryRecordDetailsActivity.class.getName();

    @ViewInject(R.id.tv_dormitory_handle_time)
    private TextView tv_dormitory_handle_time;
    @ViewInject(R.id.tv_dormitory_record_time)
    private TextView tv_dormitory_record_time;
    @ViewInject(R.id.tv_dormitory_status)
    private TextView tv_dormitory_status;
    @ViewInject(R.id.lin_dormitory_message)
    private LinearLayout lin_dormitory_message;
    @ViewInject(R.id.edit_dormitory_remark)
    private EditText edit_dormitory_remark;
    @ViewInject(R.id.tv_dormitory_ok)
    private TextView tv_dormitory_ok;
    @ViewInject(R.id.img_dormitory_voice)
    private ImageView img_dormitory_voice;

    @ViewInject(R.id.tv_dormitory_no)
    private TextView tv_dormitory_no;
    @ViewInject(R.id.tv_dormitory_yes)
    private TextView tv_dormitory_yes;

    private Bundle mBundle;

    @ViewInject(R.id.rcyc_photo)
    private RecyclerView rcyc_photo; //图片

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title; //标题

    /**
     * An empty ID marks a new record: it selects SetView instead of GetDetails, and PostDormitory
     * then leaves out record_identity.
     */
    private String mDormitoryRecordId = ""; //记录ID
    private String mDormitoryType = ""; //记录类型
    /**
     * Changed only through SetStatusButton and sent as process_status on save.
     */
    private String mDormitoryStatus = ""; //处理状态，going-待处理，end-已处理
    /**
     * Gates the status buttons, the trailing add-photo slot, photo deletion, remark editing and
     * the save button. It is true for a new record and comes from is_can_post for a loaded one.
     */
    private boolean isCanPost = false;
    private PhotoAdapter mPhotoAdapter;
    /**
     * Backing list handed to PhotoAdapter, so it is cleared and refilled in place rather than
     * replaced. An "" entry is the add-photo slot.
     */
    private List<String> mPhotoList = new ArrayList<>();
    /**
     * Source of truth for photos. Its positions match mPhotoList because the add slot is always
     * appended last, which lets a delete position index this list directly.
     */
    private List<JSONObject> mPhotoLocalList = new ArrayList<>();

    private String mBuildingId = "";

    /**
     *  百度语音识别
     */
    protected MyRecognizer myRecognizer;
    private ChainRecogListener listener;
    private DigitalDialogInput input;

    /**
     * True while the voice dialog is open, so onPause does not release the recognizer that the
     * dialog is using.
     */
    protected boolean running = false;

    protected int status;
    protected CommonRecogParams apiParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        // Recognizer, listener and apiParams must exist before the voice button is used, because
        // initPermission reads all three.
        initRecog();
    }

    private void initRecog() {
        listener = new ChainRecogListener();
        myRecognizer = new MyRecognizer(this, listener);
        apiParams = getApiParams();
        status = 2;
    }

    private CommonRecogParams getApiParams() {
        return new OnlineRecogParams(this);
    }

    @Event(value = {R.id.img_bar_back}, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = {R.id.img_dormitory_voice}, type = View.OnClickListener.class)
    private void onClickVoice(View view) {
        initPermission();
    }

    @Event(value = {R.id.tv_dormitory_no}, type = View.OnClickListener.class)
    private void onClickDormitoryNo(View view) {
        // Status buttons react only while the record is editable; the choice is stored by
        // SetStatusButton and sent on save.
        if (isCanPost)
            SetStatusButton("going");
    }

    @Event(value = {R.id.tv_dormitory_yes}, type = View.OnClickListener.class)
    private void onClickDormitoryYes(View view) {
        if (isCanPost)
            SetStatusButton("end");
    }

    @Event(value = {R.id.tv_dormitory_ok}, type = View.OnClickListener.class)
    private void onClickDormitoryOk(View view) {
        // Saving sends whatever the form holds at that moment.
        PostDormitory();
    }

    private void ShowView() {

        // BuildingId falls back to "", but DormitoryRecordId and DormitoryType have no default, so
        // callers must pass both (an empty ID for a new record).
        mBundle = this.getIntent().getExtras();
        //楼栋id；记录id；类型：规则 rules；维修 repair；安全 safety
        mBuildingId = mBundle.getString("BuildingId", "");
        mDormitoryRecordId = mBundle.getString("DormitoryRecordId");
        mDormitoryType = mBundle.getString("DormitoryType");

        // Any other type leaves the title as the layout sets it.
        if (mDormitoryType.equals("rules"))
            tv_bar_title.setText("学生违规");
        else if (mDormitoryType.equals("repair"))
            tv_bar_title.setText("维修更换");
        else if (mDormitoryType.equals("safety"))
            tv_bar_title.setText("安全隐患");

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        rcyc_photo.setLayoutManager(layoutManager);
        mPhotoAdapter = new PhotoAdapter(mPhotoList, this);
        rcyc_photo.setAdapter(mPhotoAdapter);
        mPhotoAdapter.setOnItemClickListener(new PhotoAdapter.OnItemClickListener() {
            @Override
            public void onClick(int type, int position) {
                // Type 0 is a tap on an item and type 1 is a delete; the "" item tapped here is
                // the add slot that GetPhotoList appends.
                switch (type) {
                    case 0:
                        //点击：空项选择图片，否则查看大图
                        if (mPhotoList.get(position).equals("")) {
                            // PhotoPicker.REQUEST_CODE identifies this picker result in onActivityResult.
                            PhotoPicker.builder()
                                    .setPhotoCount(1)
                                    .setShowCamera(true)
                                    .setPreviewEnabled(false)
                                    .start(DormitoryRecordDetailsActivity.this, PhotoPicker.REQUEST_CODE);
                        } else {
                            startActivity(new Intent(DormitoryRecordDetailsActivity.this, PhotoZoomActivity.class)
                                    .putExtra("Url", mPhotoList.get(position)));
                        }
                        break;
                    case 1:
                        //删除
                        mPhotoLocalList.remove(position);
                        GetPhotoList();
                        break;
                }
            }
        });

        //有记录ID则获取详情，否则新建记录
        if (!mDormitoryRecordId.equals(""))
            GetDetails();
        else
            SetView();
    }

    /**
     * New-record form: editable, status preset to going, and the time/status panel hidden because
     * nothing has been recorded yet.
     */
    private void SetView() {
        isCanPost = true;
        mDormitoryStatus = "going";
        SetStatusButton(mDormitoryStatus);
        lin_dormitory_message.setVisibility(View.GONE);
        edit_dormitory_remark.setEnabled(isCanPost);
        tv_dormitory_no.setEnabled(isCanPost);
        tv_dormitory_yes.setEnabled(isCanPost);
        tv_dormitory_ok.setEnabled(isCanPost);
        tv_dormitory_ok.setVisibility(isCanPost ? View.VISIBLE : View.INVISIBLE);
        mPhotoAdapter.setCanPost(isCanPost);
        // With an empty local list the grid shows only the add slot.
        GetPhotoList();
    }
    //获取详情
    private void GetDetails() {
        // The progress dialog is dismissed in onFinished, which runs after success, error or
        // cancel.
        dialog.show();
        RequestParams params = ServiceUrl.GetRequestParams(DormitoryRecordDetailsActivity.this, BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service", "House_Index.GetRecordInfo");
        params.addQueryStringParameter("building_identity", mBuildingId);
        params.addQueryStringParameter("record_identity", mDormitoryRecordId);
        params.addQueryStringParameter("data_type", mDormitoryType);
        // The signature is added last, from every parameter set so far; a parameter added after
        // this line would not be part of it.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));

        x.http().post(params, new CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result) {
                try {
                    // Success needs both ret 200 and data.code 0; any other value shows the
                    // matching msg and leaves the form unchanged.
                    if (result.getInt("ret") != 200) {
                        Toast.makeText(DormitoryRecordDetailsActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject dataObj = result.getJSONObject("data");
                        if (dataObj.getInt("code") == 0) {
                            JSONObject infoObject = dataObj.getJSONObject("info");
                            JSONObject recordObject = infoObject.getJSONObject("record_info");
                            // Only "Y" makes the record editable; any other value, including "",
                            // makes it read-only.
                            isCanPost = recordObject.getString("is_can_post").equals("Y") ? true : false;
                            mDormitoryStatus = recordObject.getString("process_status");
                            tv_dormitory_no.setEnabled(isCanPost);
                            tv_dormitory_yes.setEnabled(isCanPost);
                            mPhotoAdapter.setCanPost(isCanPost);

                            // Runs even for read-only records so their stored status is still
                            // highlighted.
                            SetStatusButton(mDormitoryStatus);

                            if (!recordObject.getString("process_status").equals("")) {
                                tv_dormitory_status.setVisibility(View.VISIBLE);
                                // Any non-empty status other than "going" is shown as processed.
                                tv_dormitory_status.setText(recordObject.getString("process_status").equals("going") ? "当前状态：待处理" : "当前状态：已处理");
                            } else
                                tv_dormitory_status.setVisibility(View.GONE);

                            if (!recordObject.getString("setup_time").equals("")) {
                                tv_dormitory_record_time.setVisibility(View.VISIBLE);
                                tv_dormitory_record_time.setText("记录时间：" + recordObject.getString("setup_time"));
                            } else
                                tv_dormitory_record_time.setVisibility(View.GONE);

                            if (!recordObject.getString("process_time").equals("")) {
                                tv_dormitory_handle_time.setVisibility(View.VISIBLE);
                                tv_dormitory_handle_time.setText("处理时间：" + recordObject.getString("process_time"));
                            } else
                                tv_dormitory_handle_time.setVisibility(View.GONE);

                            // The info panel is hidden only when all three lines are hidden.
                            if (tv_dormitory_status.getVisibility() == View.GONE &&
                                    tv_dormitory_record_time.getVisibility() == View.GONE &&
                                    tv_dormitory_handle_time.getVisibility() == View.GONE)
                                lin_dormitory_message.setVisibility(View.GONE);
                            else
                                lin_dormitory_message.setVisibility(View.VISIBLE);

                            // Server images are stored in the same src/jsonstr shape as uploaded
                            // ones, so PostDormitory resends kept images alongside new uploads.
                            JSONArray imageArray = recordObject.getJSONArray("image");

                            // Cleared first so a repeated load does not duplicate photos.
                            mPhotoLocalList.clear();
                            for (int i = 0; i < imageArray.length(); i++) {
                                JSONObject object = imageArray.getJSONObject(i);
                                JSONObject muJSONObject = new JSONObject();
                                muJSONObject.put("src",object.getString("image_url"));
                                muJSONObject.put("jsonstr",object.getString("image_json"));

                                mPhotoLocalList.add(muJSONObject);
                            }
                            // Must follow the isCanPost assignment above, since that flag decides
                            // whether the add slot is appended.
                            GetPhotoList();

                            // Voice input shows only for editable records; SetView leaves this
                            // view as the layout sets it.
                            img_dormitory_voice.setVisibility(isCanPost ? View.VISIBLE : View.GONE);
                            edit_dormitory_remark.setEnabled(isCanPost);
                            edit_dormitory_remark.setText(recordObject.getString("content"));
                            tv_dormitory_ok.setEnabled(isCanPost);
                            tv_dormitory_ok.setVisibility(isCanPost ? View.VISIBLE : View.INVISIBLE);
                        } else
                            Toast.makeText(DormitoryRecordDetailsActivity.this, dataObj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            // A failed detail load only logs; the form keeps its defaults.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException ex) {
                ex.printStackTrace();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    //保存宿舍情况
    private void PostDormitory() {
        // Builds the save request from the current form state; the same call serves new and
        // existing records.
        dialog.show();
        RequestParams params = ServiceUrl.GetRequestParams(DormitoryRecordDetailsActivity.this, BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service", "House_Index.PostRecord");
        params.addQueryStringParameter("building_identity", mBuildingId);
        if (!mDormitoryRecordId.equals(""))
            params.addQueryStringParameter("record_identity", mDormitoryRecordId);
        params.addQueryStringParameter("record_type", mDormitoryType);
        // An empty remark is omitted rather than sent as "".
        if (!edit_dormitory_remark.getText().toString().equals(""))
            params.addQueryStringParameter("content", edit_dormitory_remark.getText().toString());

        // Joins each photo's jsonstr with "#" between entries and none at the end. Example: j1,
        // j2, j3 become "j1#j2#j3"; a single photo is sent without a separator.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < mPhotoLocalList.size(); i++) {
            JSONObject object = mPhotoLocalList.get(i);
            try {
                buffer.append(object.getString("jsonstr"));
                if (i != (mPhotoLocalList.size() - 1))
                    buffer.append("#");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With no photos the image parameter is left out entirely.
        if (!buffer.toString().equals(""))
            params.addQueryStringParameter("image", buffer.toString());
        params.addQueryStringParameter("process_status", mDormitoryStatus);
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));

        x.http().post(params, new CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result) {
                try {
                    if (result.getInt("ret") != 200) {
                        Toast.makeText(DormitoryRecordDetailsActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject dataObj = result.getJSONObject("data");
                        // On success the server message is shown and the screen closes; nothing is
                        // returned to the caller.
                        if (dataObj.getInt("code") == 0) {
                            Toast.makeText(DormitoryRecordDetailsActivity.this, dataObj.getString("msg"), Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        } else
                            Toast.makeText(DormitoryRecordDetailsActivity.this, dataObj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Only transport errors show the fixed failure text; server-side failures show the
                // server's msg instead.
                Toast.makeText(DormitoryRecordDetailsActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException ex) {
                ex.printStackTrace();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Resets both buttons to neutral, then highlights the one matching the status; any value other
     * than "going" or "end" leaves both neutral.
     */
    private void SetStatusButton(String status) {
        mDormitoryStatus = status;
        tv_dormitory_no.setBackgroundResource(R.drawable.bg_dormitory_assessment);
        tv_dormitory_yes.setBackgroundResource(R.drawable.bg_dormitory_assessment);
        if (mDormitoryStatus.equals("going"))
            tv_dormitory_no.setBackgroundResource(R.drawable.bg_dormitory_assessment_yes);
        else if (mDormitoryStatus.equals("end"))
            tv_dormitory_yes.setBackgroundResource(R.drawable.bg_dormitory_assessment_yes);
    }

    //获取图片
    private void GetPhotoList(){
        mPhotoList.clear();
        for (int i = 0; i < mPhotoLocalList.size(); i++) {
            JSONObject object = mPhotoLocalList.get(i);
            try {
                mPhotoList.add(object.getString("src"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The add slot is appended only while editable and always last, which keeps delete
        // positions aligned with mPhotoLocalList.
        if (isCanPost)
            mPhotoList.add("");
        mPhotoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first path is used because the picker is limited to one photo.
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
            if (data != null) {
                ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                // The picked path is turned into an absolute file path before upload.
                String mUrl = new File(photos.get(0)).getAbsolutePath();
                PhotoPost(mUrl);
            }
        } else if (requestCode == 2) {
            // Cleared so the next onPause can release the recognizer again.
            running = false;
            String message = edit_dormitory_remark.getText().toString();
            // 百度识别
            if (resultCode == RESULT_OK) {
                // 识别成功回调，语音识别
                ArrayList<String> results = data.getStringArrayListExtra("results");
                if (results != null && results.size() > 0) {
                    // The first result is appended to the existing remark with no separator, e.g.
                    // "门坏了" plus "需维修" gives "门坏了需维修".
                    message += results.get(0);
                }
                edit_dormitory_remark.setText(message);
            } else {
                // This fallback text goes only to the log; the remark box is left unchanged.
                message += "没有结果";
            }
            Logger.info(message);
        }
    }

    /**
     * Uploads one image as multipart field uploadedfile_1 to the file URL; this endpoint signals
     * success with ret 100, not 200.
     */
    private void PhotoPost(final String ImageUrl) {
        // This dialog setting stays on the shared progress dialog for later requests too.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        RequestParams params = ServiceUrl.GetRequestParams(DormitoryRecordDetailsActivity.this, BaseApplication.Teacher_File_Url);
        List<KeyValue> list = new ArrayList<KeyValue>();
        list.add(new KeyValue("uploadedfile_1", new File(ImageUrl)));
        params.setRequestBody(new MultipartBody(list, "UTF-8"));
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));
        x.http().post(params, new CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result) {
                try {
                    if (result.getInt("ret") != 100) {
                        Toast.makeText(DormitoryRecordDetailsActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray dataArray = result.getJSONArray("data");
                        // Only the first returned string is kept as jsonstr, while src points at
                        // the local file so the grid shows the local copy.
                        String string = dataArray.getString(0);

                        JSONObject object = new JSONObject();
                        object.put("src","file://" + ImageUrl);
                        object.put("jsonstr",string);

                        // New photos go to the end of the list, so after the rebuild they sit just
                        // before the add slot.
                        mPhotoLocalList.add(object);
                        GetPhotoList();
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a failed upload the photo is not added and no message is shown.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException ex) {
                ex.printStackTrace();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Collects the five permissions not yet granted. If any are missing it requests them with code
     * 123 and returns without opening the dialog; only a tap made when all are granted starts
     * recognition.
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
        // Sized to the list so toArray fills this array instead of allocating another.
        String tmpList[] = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 123);
        } else {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Recognition settings are read from the default shared preferences through apiParams.
            Map<String, Object> params = apiParams.fetch(preferences);
            final Intent intent = new Intent(this, BaiduASRDigitalDialog.class);
            // The dialog input is stored on the application object rather than in the intent.
            input = new DigitalDialogInput(myRecognizer, listener, params);
            ((BaseApplication) getApplicationContext()).setDigitalDialogInput(input);
            // BaiduASRDigitalDialog为识别UI界面的实现类

            running = true;
            // Started with request code 2, which onActivityResult matches to append the recognized
            // text.
            this.startActivityForResult(intent, 2);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The recognizer is released whenever the screen pauses, unless the voice dialog is what
        // paused it.
        if (!running) {
            myRecognizer.release();
            myRecognizer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recreated with the same listener after a pause released it, so the voice button works
        // again on return.
        if (myRecognizer == null) {
            myRecognizer = new MyRecognizer(this, listener);
        }
    }
}
