/*
 * Lets the user write a class notice, attach photos and post it. Photos live in mPhotoList, which
 * starts with one empty placeholder tile that new uploads are inserted in front of. Tapping the
 * placeholder opens the picker, onActivityResult passes the first chosen path to uploadFile, and a
 * successful upload adds an entry holding the local path and the returned URL. The right bar
 * button calls postNotice, which picks the teacher or parent service from the stored user type,
 * joins the uploaded URLs with commas and posts the text, then returns RESULT_OK and closes on
 * success. Callers open it through goUI, which supplies the class id.
 */
package com.renrinex.parent.czone.notice;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.czone.adapter.CzoneUpdatePhotoAdapter;
import com.renrinex.parent.model.PhotoInfo;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_czone_notice_update)
public class CzoneNoticeUpdateActivity extends BaseActivity {
    @ViewInject(R.id.edit_czone_notice_content)
    private AppCompatEditText edit_czone_notice_content;
    @ViewInject(R.id.rcyc_czone_notice_photo)
    private RecyclerView rcyc_czone_notice_photo;

    @ViewInject(R.id.tv_bar_right)
    private AppCompatTextView tv_bar_right;
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    private CzoneUpdatePhotoAdapter mCzoneUpdatePhotoAdapter;
    /**
     * Read for "_User_Type", which selects the endpoints, and for "_Student_Id", which is sent on
     * parent posts.
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);
    /**
     * Each entry pairs a local path with a server URL; the placeholder has both empty, and uploads
     * are inserted just before the last index so the placeholder stays at the end.
     */
    private ArrayList<PhotoInfo> mPhotoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showUI();
    }


    private void showUI() {
        tv_bar_title.setText("发布公告");
        tv_bar_right.setText("发布");

        // The placeholder is what the grid shows as the add tile.
        mPhotoList.add(new PhotoInfo("", ""));
        // Four tiles per row.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 4);
        rcyc_czone_notice_photo.setLayoutManager(mGridLayoutManager);
        rcyc_czone_notice_photo.addItemDecoration(new SpacesItemDecoration(10, 10, ContextCompat.getColor(this, R.color.bg_white)));
        mCzoneUpdatePhotoAdapter = new CzoneUpdatePhotoAdapter(mPhotoList, this);
        rcyc_czone_notice_photo.setAdapter(mCzoneUpdatePhotoAdapter);

        mCzoneUpdatePhotoAdapter.setOnItemClickListener(new CzoneUpdatePhotoAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                PhotoInfo photoInfo = mPhotoList.get(position);
                // Only an entry with both fields empty opens the picker, so tapping an uploaded
                // photo does nothing here.
                if (photoInfo.getImageUrl().equals("") && photoInfo.getImagePath().equals("")) {
                    // Allows one photo per pick. The request code must match the check in
                    // onActivityResult, which reads only the first selection.
                    PhotoPicker.builder().setPhotoCount(1).setShowCamera(true).setPreviewEnabled(true).start(CzoneNoticeUpdateActivity.this, PhotoPicker.REQUEST_CODE);
                }
            }

            @Override
            public void onRemove(int position) {
                // Removes by adapter position, then redraws the whole grid so the remaining
                // positions match the list again.
                mPhotoList.remove(position);
                mCzoneUpdatePhotoAdapter.notifyDataSetChanged();
            }
        });
    }

    @Event(value = R.id.iv_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = R.id.tv_bar_right, type = View.OnClickListener.class)
    private void onClickRight(View view) {
        postNotice();
    }


    /**
     * 发布公告
     */
    private void postNotice() {
        // Shown before the request and dismissed in the callback's onFinish; tapping outside
        // cannot cancel it.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        HashMap<String, String> stringHashMap = new HashMap<>();
        String publishUrl = "";
        // Exactly "teacher" selects the teacher service and URL; any other value, including a
        // missing one, takes the parent branch, which also sends the student number.
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            stringHashMap.put("service", "Teacher_ClassQzone.PublishQzone");
            publishUrl = BaseApplication.Teacher_App_Url;
        } else {
            stringHashMap.put("service", "Information_ClassQzone.PublishQzone");
            publishUrl = BaseApplication.Parent_App_Url;

            stringHashMap.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        }

        stringHashMap.put("type", "2");
        stringHashMap.put("title", edit_czone_notice_content.getText().toString());
        stringHashMap.put("visit_range", String.valueOf(-1));
        // The class id comes from the "ClassesId" extra that goUI puts on the intent.
        stringHashMap.put("org_id", getIntent().getStringExtra("ClassesId"));
        stringHashMap.put("participant_ids", String.valueOf(0));

        //拼接字符串
        StringBuffer stringBuffer = new StringBuffer();
        // Entries with an empty URL, such as the placeholder, are skipped, so URLs a.jpg and b.jpg
        // give "a.jpg,b.jpg," before the trailing comma is dropped.
        for (int i = 0; i < mPhotoList.size(); i++) {
            if (!mPhotoList.get(i).getImageUrl().equals("")) {
                stringBuffer.append(mPhotoList.get(i).getImageUrl());
                stringBuffer.append(",");
            }
        }
        // The guard prevents deleteCharAt(-1) when no photo was uploaded, in which case "imgs" is
        // sent as an empty string.
        if (stringBuffer.length() != 0) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        stringHashMap.put("imgs", stringBuffer.toString());

        NetUtils.post(this, publishUrl, stringHashMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                JSONObject jsonObject = null;
                try {
                    // If the reply is not JSON or lacks "msg", the exception is only printed and
                    // the activity stays open.
                    jsonObject = new JSONObject(object.toString());

                    Toast.makeText(x.app(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                    // Tells the caller that started this screen through goUI that the notice was
                    // posted.
                    setResult(RESULT_OK);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                Toast.makeText(x.app(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 上传文件
     */
    private void uploadFile(final String mImagePath) {
        File file = new File(mImagePath);
        // The check runs before the dialog is shown, so a missing file only produces a toast.
        if (!file.exists()) {
            Toast.makeText(CzoneNoticeUpdateActivity.this, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }

        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        HashMap<String, File> stringHashMap = new HashMap<>();
        // The file is sent under the form field "uploadedfile_1".
        stringHashMap.put("uploadedfile_1", file);

        String uploadFileUrl = "";
        // Unlike postNotice, only the exact value "parents" selects the parent upload URL; any
        // other value leaves the URL empty.
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            uploadFileUrl = BaseApplication.Teacher_File_Url;
        } else if (mSharedPreferences.getString("_User_Type", "").equals("parents")) {
            uploadFileUrl = BaseApplication.Parent_File_Url;
        }

        NetUtils.postFile(this, uploadFileUrl, stringHashMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(object.toString());

                    // The first element of "data" is taken as the uploaded image's URL; an empty
                    // array adds nothing and shows no message.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray.length() != 0) {
                        // Inserting at size - 1 puts the photo before the placeholder: [A,
                        // placeholder] has size 2, so B goes in at 1, giving [A, B, placeholder].
                        mPhotoList.add(mPhotoList.size() - 1, new PhotoInfo(mImagePath, jsonArray.getString(0)));
                        mCzoneUpdatePhotoAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(x.app(), "上传失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String message) {
                Toast.makeText(x.app(), message, Toast.LENGTH_SHORT).show();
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
        //PhotoPicker
        if (requestCode == PhotoPicker.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // The picker returns paths under "SELECTED_PHOTOS"; only the first is used, matching
            // the one-photo limit set when it was opened.
            ArrayList<String> selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");

            File file = new File(selectedPhotos.get(0));
            uploadFile(file.getAbsolutePath());
        }
    }


    /**
     * The caller's requestCode comes back in its onActivityResult, with RESULT_OK only after a
     * successful post.
     */
    public static void goUI(Activity activity, String schoolGradeClassId, int requestCode) {
        //创建意图对象
        Intent intent = new Intent(activity, CzoneNoticeUpdateActivity.class);
        intent.putExtra("ClassesId", schoolGradeClassId);
        activity.startActivityForResult(intent, requestCode);
    }

}
