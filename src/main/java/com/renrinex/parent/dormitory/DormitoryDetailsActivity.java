/*
 * Shows and edits one day's dormitory inspection record for a room. On create it reads the room,
 * date and type from the intent extras and fetches the record. The response fills the title, the
 * remark, one of four rating buttons and a photo grid. Photos are kept in mPhotoLocalList as
 * objects holding a display src and the server's jsonstr, and GetList rebuilds the adapter's
 * mPhotoList from that list. Picked photos are uploaded first and join the list only after the
 * upload succeeds. Save sends the remark, the rating and the joined jsonstr values for
 * mShownRoomNumber; the arrow buttons reload with the neighbour rooms the last fetch returned, and
 * the voice dialog appends recognized text to the remark.
 */
package com.renrinex.parent.dormitory;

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
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_dormitory_details)
public class DormitoryDetailsActivity extends BaseActivity {
    private String TAG = DormitoryDetailsActivity.class.getName();

    @ViewInject(R.id.edit_dormitory_remark)
    private EditText edit_dormitory_remark;

    @ViewInject(R.id.tv_dormitory_status_1)
    private TextView tv_dormitory_status_1;
    @ViewInject(R.id.tv_dormitory_status_2)
    private TextView tv_dormitory_status_2;
    @ViewInject(R.id.tv_dormitory_status_3)
    private TextView tv_dormitory_status_3;
    @ViewInject(R.id.tv_dormitory_status_4)
    private TextView tv_dormitory_status_4;
    @ViewInject(R.id.img_dormitory_voice)
    private ImageView img_dormitory_voice;
    @ViewInject(R.id.tv_dormitory_ok)
    private TextView tv_dormitory_ok;

    /**
     * Intent extras read by ShowView under the keys RoomNumber, SelectTime and DormitoryType.
     */
    private Bundle mBundle;

    @ViewInject(R.id.rcyc_photo)
    private RecyclerView rcyc_photo;
    /**
     * Strings the adapter shows, derived from mPhotoLocalList by GetList in the same order, plus
     * one trailing empty-string add slot when posting is allowed; for example, two photos with
     * isCanPost true give three entries, the last being "".
     */
    private List<String> mPhotoList = new ArrayList<>();
    private List<JSONObject> mPhotoLocalList = new ArrayList<>();
    private PhotoAdapter mPhotoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before GetDormitoryDetails, which reads mRoomNumber and whose callback uses
        // mPhotoAdapter.
        ShowView();

        // Creates myRecognizer here, so onResume, which only builds one when the field is null,
        // does not replace it.
        initRecog();
        GetDormitoryDetails();
    }

    protected CommonRecogParams apiParams;
    protected MyRecognizer myRecognizer;
    protected int status;

    /**
     * The same listener is shared by the recognizer built here, the one onResume rebuilds and the
     * DigitalDialogInput built in initPermission.
     */
    private void initRecog() {
        listener = new ChainRecogListener();
        myRecognizer = new MyRecognizer(this, listener);
        apiParams = getApiParams();
        status = 2;
    }

    /**
     * True while the voice dialog activity is open; starting that dialog pauses this activity, and
     * onPause keeps the recognizer alive only while this is set.
     */
    protected boolean running = false;
    private ChainRecogListener listener;

    private DigitalDialogInput input;

    /**
     * The params object's fetch turns the default SharedPreferences into the settings map handed
     * to the voice dialog.
     */
    private CommonRecogParams getApiParams() {
        return new OnlineRecogParams(this);
    }

    /**
     * Index 0 to 3 of the selected rating button, mapped to very_good, fine, good and bad, both
     * when reading a record and when saving.
     */
    private int mCheck = 0;
    /**
     * mRoomNumber is the room the next fetch asks for; the arrow buttons change it before
     * fetching.
     */
    private String mRoomNumber = "", mSelectTime = "", mDormitoryType = "";
    /**
     * Filled from up_info and down_info of the last successful fetch; until then they are empty,
     * so an arrow press sends an empty room_identity.
     */
    private String mLastRoomNumber = "", mNextRoomNumber = "";
    /**
     * The room whose record is on screen. It changes only when a fetch succeeds, so after a failed
     * navigation a save still targets the displayed room, not the mRoomNumber that failed.
     */
    private String mShownRoomNumber = "";

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;

    /**
     * Set from is_can_post equal to "Y"; it gates the voice button, the save button, the editable
     * fields and the add-photo slot.
     */
    private boolean isCanPost = false;

    private void ShowView() {
        mBundle = this.getIntent().getExtras();
        mRoomNumber = mBundle.getString("RoomNumber");
        mShownRoomNumber = mRoomNumber;
        mSelectTime = mBundle.getString("SelectTime");
        mDormitoryType = mBundle.getString("DormitoryType");

        // Three-column photo grid.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        rcyc_photo.setLayoutManager(mLayoutManager);

        mPhotoAdapter = new PhotoAdapter(mPhotoList, this);
        rcyc_photo.setAdapter(mPhotoAdapter);
        mPhotoAdapter.setOnItemClickListener(new PhotoAdapter.OnItemClickListener() {
            @Override
            public void onClick(int action, int num) {
                // Action 0 is a tap on a cell and action 1 removes that cell's photo.
                switch (action) {
                    case 0:
                        // The empty string is the add slot GetList appends, so tapping it opens
                        // the picker, while any other entry opens the zoom view with its src.
                        if (mPhotoList.get(num).equals("")) {
                            // One photo with the camera allowed; the result returns to
                            // onActivityResult under PhotoPicker.REQUEST_CODE.
                            PhotoPicker.builder()
                                    .setPhotoCount(1)
                                    .setShowCamera(true)
                                    .setPreviewEnabled(false)
                                    .start(DormitoryDetailsActivity.this, PhotoPicker.REQUEST_CODE);
                        } else {
                            DormitoryDetailsActivity.this.startActivity(new Intent(DormitoryDetailsActivity.this, PhotoZoomActivity.class).putExtra("Url", mPhotoList.get(num)));
                        }
                        break;
                    case 1:
                        // num indexes mPhotoLocalList directly. This works because GetList keeps
                        // real photos at the same positions in both lists, with the add slot only
                        // at the end.
                        mPhotoLocalList.remove(num);
                        GetList();
                        break;
                }
            }
        });
    }

    private void GetDormitoryDetails() {
        // Captured so the callback records the room this response belongs to, even if an arrow
        // press changes mRoomNumber before the reply arrives.
        final String requestedRoomNumber = mRoomNumber;
        RequestParams params = ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service", "House_Index.GetDateRecordInfo");
        params.addQueryStringParameter("room_identity", mRoomNumber);
        params.addQueryStringParameter("select_date", mSelectTime);
        params.addQueryStringParameter("data_type", mDormitoryType);
        // The signature is computed over the parameters added so far, so every request parameter
        // must be added before this call.
        String signature = ServiceUrl.SortRequestParams(params);
        params.addQueryStringParameter("signature", signature);

        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only printed; the screen keeps the previous record.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException ex) {
                ex.printStackTrace();
            }

            @Override
            public void onFinished() {

            }

            private void AnalysisData(JSONObject object) {
                try {
                    // Success requires ret 200 and then data.code 0; otherwise the server's msg
                    // from that level is toasted and nothing on screen changes.
                    if (object.getInt("ret") != 200) {
                        Toast.makeText(DormitoryDetailsActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject obj_data = object.getJSONObject("data");
                        if (obj_data.getInt("code") == 0) {
                            JSONObject obj_info = obj_data.getJSONObject("info");
                            JSONObject record_info = obj_info.getJSONObject("record_info");
                            // Only from here on does a save target this room.
                            mShownRoomNumber = requestedRoomNumber;
                            isCanPost=(record_info.getString("is_can_post").equals("Y"));
                            // Set before SetView and GetList below, since both read isCanPost.
                            mPhotoAdapter.setCanPost(isCanPost);
                            SetView();
                            // Building and room names are joined with no separator.
                            tv_bar_title.setText(record_info.getString("building_name") + record_info.getString("room_name"));
                            if (record_info.has("content")) {
                                edit_dormitory_remark.setText(record_info.getString("content"));
                            } else {
                                edit_dormitory_remark.setText("");
                            }
                            // If rated_status has a value other than these four, or the field is
                            // absent, mCheck resets to 0.
                            if (record_info.has("rated_status")) {
                                if (record_info.getString("rated_status").equals("very_good")) {
                                    mCheck = 0;
                                } else if (record_info.getString("rated_status").equals("fine")) {
                                    mCheck = 1;
                                } else if (record_info.getString("rated_status").equals("good")) {
                                    mCheck = 2;
                                } else if (record_info.getString("rated_status").equals("bad")) {
                                    mCheck = 3;
                                } else {
                                    mCheck = 0;
                                }
                            } else {
                                mCheck = 0;
                            }
                            // Check stores the index in mCheck and highlights the matching button.
                            Check(mCheck);

                            /**
                             * 图片URL
                             */
                            JSONArray jsonArray = record_info.getJSONArray("image");
                            // Cleared so that navigating replaces the photos instead of appending
                            // to them; local uploads not yet saved are dropped.
                            mPhotoLocalList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                JSONObject object1 = new JSONObject();
                                // image_url becomes the display src, and image_json is kept as
                                // jsonstr so that a later save sends existing photos back.
                                object1.put("src", obj.getString("image_url"));
                                object1.put("jsonstr", obj.getString("image_json"));
                                mPhotoLocalList.add(object1);
                            }
                            GetList();

                            // If up_info or down_info is absent, the JSONException is thrown after
                            // the rest of the screen has updated, and the previous neighbour rooms
                            // stay in place.
                            JSONObject upInfo = obj_info.getJSONObject("up_info");
                            JSONObject downInfo = obj_info.getJSONObject("down_info");
                            mLastRoomNumber = upInfo.getString("room_identity");
                            mNextRoomNumber = downInfo.getString("room_identity");
                        } else {
                            Toast.makeText(DormitoryDetailsActivity.this, obj_data.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException ex) {
                    // Malformed responses are only logged.
                    Log.d(TAG, ex.toString());
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Rebuilds the display list from mPhotoLocalList and refreshes the grid; every add, delete and
     * fetch goes through here.
     */
    private void GetList() {
        mPhotoList.clear();

        for (int i = 0; i < mPhotoLocalList.size(); i++) {
            JSONObject object = mPhotoLocalList.get(i);
            try {
                mPhotoList.add(object.getString("src"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (isCanPost) {
            mPhotoList.add("");
        }
        mPhotoAdapter.notifyDataSetChanged();
    }

    /**
     * The voice button first checks permissions; the dialog opens only on a tap where all of them
     * are already granted.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.img_dormitory_voice,})
    private void onClickVoice(View view) {
        initPermission();
    }

    private void initPermission() {
        String permissions[] = {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        ArrayList<String> toApplyList = new ArrayList<String>();

        for (String perm : permissions) {
            // Each permission not yet granted is collected for one request.
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
                toApplyList.add(perm);
                // 进入到这里代表没有权限.
            }
        }
        // The array is sized to the list, so toArray fills it rather than allocating a new one.
        String tmpList[] = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            // Asks for the missing permissions with request code 123 and returns without opening
            // the dialog.
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 123);
        } else {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            Map<String, Object> map = apiParams.fetch(sp);

            input = new DigitalDialogInput(myRecognizer, listener, map);

            Intent intent = new Intent(this, BaiduASRDigitalDialog.class);
            ((BaseApplication) getApplicationContext()).setDigitalDialogInput(input);
            // Set before starting so the onPause that follows keeps the recognizer.
            running = true;
            // Request code 2 matches the voice branch in onActivityResult.
            startActivityForResult(intent, 2);
        }
    }


    @Event(type = View.OnClickListener.class, value = {R.id.tv_bar_back,})
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_bar_left,})
    private void onClickLeft(View view) {
        // Moves to the previous room; mShownRoomNumber follows only if the fetch succeeds.
        mRoomNumber = mLastRoomNumber;
        GetDormitoryDetails();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_bar_right,})
    private void onClickRight(View view) {
        // Same as the left arrow, but with the next room.
        mRoomNumber = mNextRoomNumber;
        GetDormitoryDetails();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_dormitory_ok,})
    private void onClickOk(View view) {
        PostDormitory();
    }


    /**
     * The four status buttons map, in order, to indexes 0 to 3.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.tv_dormitory_status_1,})
    private void onClickStatus1(View view) {
        Check(0);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_dormitory_status_2,})
    private void onClickStatus2(View view) {
        Check(1);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_dormitory_status_3,})
    private void onClickYes(View view) {
        Check(2);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_dormitory_status_4,})
    private void onClickNo(View view) {
        Check(3);
    }

    /**
     * Clears all four highlights and then sets one. An index outside 0 to 3 leaves every button
     * plain but is still stored, and PostDormitory would then send an empty rated_status.
     */
    private void Check(int i) {
        mCheck = i;
        tv_dormitory_status_1.setBackgroundResource(R.drawable.bg_dormitory_assessment);
        tv_dormitory_status_2.setBackgroundResource(R.drawable.bg_dormitory_assessment);
        tv_dormitory_status_3.setBackgroundResource(R.drawable.bg_dormitory_assessment);
        tv_dormitory_status_4.setBackgroundResource(R.drawable.bg_dormitory_assessment);
        switch (i) {
            case 0:
                tv_dormitory_status_1.setBackgroundResource(R.drawable.bg_dormitory_assessment_yes);
                break;
            case 1:
                tv_dormitory_status_2.setBackgroundResource(R.drawable.bg_dormitory_assessment_yes);
                break;
            case 2:
                tv_dormitory_status_3.setBackgroundResource(R.drawable.bg_dormitory_assessment_yes);
                break;
            case 3:
                tv_dormitory_status_4.setBackgroundResource(R.drawable.bg_dormitory_assessment_yes);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
            if (data != null) {
                ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                // Takes the first selected path, since the picker allows one photo.
                File imageTempFile = new File(photos.get(0));
                PhotoPost(imageTempFile.getAbsolutePath());
            }
        } else if (requestCode == 2) {
            running = false;
            String results = edit_dormitory_remark.getText().toString();
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> contents = data.getStringArrayListExtra("results");
                if (contents != null && contents.size() > 0) {
                    // Appends the first recognized text with no separator; for example, "Clean"
                    // plus "floor wet" gives "Cleanfloor wet".
                    results += contents.get(0);
                }
                edit_dormitory_remark.setText(results);
            } else {
                // This text goes only to the log; the remark field is left unchanged.
                results += "没有结果";
            }
            Logger.info(results);

        }
    }

    /**
     * Uploads one picked file while a non-cancelable dialog blocks the screen, and onFinished
     * dismisses it after success, error or cancel alike.
     */
    private void PhotoPost(final String cropPath) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        RequestParams params = ServiceUrl.GetRequestParams(DormitoryDetailsActivity.this, BaseApplication.Teacher_File_Url);
        List<KeyValue> dtoKeyValueList = new ArrayList<>();
        // The file is sent as the multipart field uploadedfile_1.
        dtoKeyValueList.add(new KeyValue("uploadedfile_1", new File(cropPath)));
        MultipartBody body = new MultipartBody(dtoKeyValueList, "UTF-8");
        params.setRequestBody(body);
        // Signed after the body is set, so the signature sees the final parameters.
        String signature = ServiceUrl.SortRequestParams(params);
        params.addQueryStringParameter("signature", signature);

        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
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
            public void onCancelled(CancelledException ex) {
                ex.printStackTrace();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }

            private void AnalysisData(JSONObject object) {
                try {
                    // The upload service signals success with ret 100, unlike the 200 used by the
                    // record service.
                    if (object.getInt("ret") != 100) {
                        Toast.makeText(DormitoryDetailsActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray obj_data = object.getJSONArray("data");
                        // The first element of data is the server's string for the file, stored as
                        // jsonstr and sent on save.
                        String jsonstr = obj_data.getString(0);
                        JSONObject object1 = new JSONObject();
                        object1.put("src", "file://" + cropPath);
                        object1.put("jsonstr", jsonstr);
                        // The photo joins the list only after the upload succeeds, so failed
                        // uploads never show up.
                        mPhotoLocalList.add(object1);
                        GetList();
                    }
                } catch (JSONException ex) {
                    Log.d(TAG, ex.toString());
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Saves the on-screen remark, rating and photos as one request; nothing is kept from a
     * previous save.
     */
    private void PostDormitory() {
        RequestParams params = ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
        params.addQueryStringParameter("service", "House_Index.PostDateRecord");
        // Uses the displayed room, not mRoomNumber, which can point at a room whose fetch failed.
        params.addQueryStringParameter("room_identity", mShownRoomNumber);
        params.addQueryStringParameter("select_date", mSelectTime);
        // The type is sent as record_type here, whereas the fetch sends it as data_type.
        params.addQueryStringParameter("record_type", mDormitoryType);

        params.addQueryStringParameter("content", edit_dormitory_remark.getText().toString());
        StringBuffer stringBuffer = new StringBuffer();
        // Joins the jsonstr values with "#" and no trailing separator; for example, three photos
        // a, b and c give "a#b#c".
        for (int i = 0; i < mPhotoLocalList.size(); i++) {
            JSONObject object = mPhotoLocalList.get(i);
            try {
                stringBuffer.append(object.getString("jsonstr"));
                if (i != mPhotoLocalList.size() - 1)
                    stringBuffer.append("#");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The image parameter is left out when the joined string is empty.
        if (!stringBuffer.toString().equals("")) {
            params.addQueryStringParameter("image", stringBuffer.toString());
        }
        String rated = "";
        // The inverse of the rated_status mapping used when the record is loaded.
        switch (mCheck) {
            case 0:
                rated = "very_good";
                break;
            case 1:
                rated = "fine";
                break;
            case 2:
                rated = "good";
                break;
            case 3:
                rated = "bad";
                break;
        }
        params.addQueryStringParameter("rated_status", rated);

        String signature = ServiceUrl.SortRequestParams(params);
        params.addQueryStringParameter("signature", signature);

        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Only a network error shows the fixed save-failed toast; server replies are
                // reported by AnalysisData.
                Toast.makeText(DormitoryDetailsActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException ex) {
                ex.printStackTrace();
            }

            @Override
            public void onFinished() {

            }

            private void AnalysisData(JSONObject object) {
                try {
                    if (object.getInt("ret") != 200) {
                        Toast.makeText(DormitoryDetailsActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject obj_data = object.getJSONObject("data");
                        // Both outcomes toast the server's msg, so the wording tells the user
                        // whether the save worked.
                        if (obj_data.getInt("code") == 0) {
                            Toast.makeText(DormitoryDetailsActivity.this, obj_data.getString("msg"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(DormitoryDetailsActivity.this, obj_data.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException ex) {
                    Log.d(TAG, ex.toString());
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Applies isCanPost to the voice button, the save button, the remark field and the rating
     * buttons in one place.
     */
    private void SetView() {
        img_dormitory_voice.setVisibility(isCanPost ? View.VISIBLE : View.GONE);
        if (isCanPost) {
            tv_dormitory_ok.setVisibility(View.VISIBLE);
            edit_dormitory_remark.setEnabled(true);
            tv_dormitory_status_1.setEnabled(true);
            tv_dormitory_status_2.setEnabled(true);
            tv_dormitory_status_3.setEnabled(true);
            tv_dormitory_status_4.setEnabled(true);
        } else {
            tv_dormitory_ok.setVisibility(View.GONE);
            edit_dormitory_remark.setEnabled(false);
            tv_dormitory_status_1.setEnabled(false);
            tv_dormitory_status_2.setEnabled(false);
            tv_dormitory_status_3.setEnabled(false);
            tv_dormitory_status_4.setEnabled(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 要手动调用cancel或者release。
        if (!running) {
            // Released only when the voice dialog is not open, and nulled so onResume knows to
            // rebuild it.
            myRecognizer.release();
            myRecognizer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the recognizer after onPause released it, reusing the same listener.
        if (myRecognizer == null) {
            myRecognizer = new MyRecognizer(this, listener);
        }
    }

}
