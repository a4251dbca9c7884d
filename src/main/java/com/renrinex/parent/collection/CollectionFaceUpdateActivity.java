/*
 * Lets a parent take or pick a face photo for a student, upload it and save it to the student's
 * record. On start it checks the camera permission and adds the camera fragment. If the "Id" extra
 * is non-empty, it first loads the stored face image. A photo comes either from the fragment
 * through getCameraPath, or from the album through the system crop screen and onActivityResult;
 * both routes set mFacePath and show the save button. Saving uploads the file, takes the first
 * returned URL, posts it with the student number and face id, then leaves the screen.
 */
package com.renrinex.parent.collection;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.face.FaceCameraFragment;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.utils.UriToPathUtil;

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

/**
 * 人脸采集
 */

@ContentView(R.layout.activity_collection_face_update)
public class CollectionFaceUpdateActivity extends BaseActivity implements FaceCameraFragment.CameraInterface {

    /**
     * Preferences store that supplies "_Student_Id" as the student_number sent with both service
     * calls.
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(x.app());

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.tv_bar_right)
    private AppCompatTextView tv_bar_right;

    @ViewInject(R.id.img_face_vague)
    private AppCompatImageView img_face_vague;

    @ViewInject(R.id.img_save_face)
    private SimpleDraweeView img_save_face;

    @ViewInject(R.id.btn_camera)
    private AppCompatTextView btn_camera;

    @ViewInject(R.id.btn_camera_again)
    private AppCompatTextView btn_camera_again;

    @ViewInject(R.id.btn_camera_save)
    private AppCompatTextView btn_camera_save;

    /**
     * Stays null until OpenCamera adds the fragment; while null, the capture and retake buttons
     * run the permission check again instead of using it.
     */
    private FaceCameraFragment mCameraFragment;

    /**
     * Also used as the request code for the app settings screen, so onActivityResult checks the
     * permission again when the user comes back from it.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Marks the result of the system crop screen started by startPhoneZoom.
     */
    private static final int START_CROP_IMAGE_REQUEST = 1000;

    /**
     * Local path of the image to upload; empty means nothing has been captured or cropped yet, and
     * save then does nothing.
     */
    private String mFacePath = "";
    /**
     * Set in startPhoneZoom before the crop starts, so onActivityResult can find the file the crop
     * wrote.
     */
    private Uri mFacePathCrop = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showUI();

        // Adds the camera right away when permission is held; otherwise it shows the dialog that
        // leads to settings.
        checkCameraPermission();

        // A non-empty Id means an existing face record is being edited; the same Id is later sent
        // as face_id when saving.
        if(!getIntent().getStringExtra("Id").equals("")){
            getFaceInfo();
        }
    }

    //加载页面
    private void showUI() {
        tv_bar_title.setText("人脸采集");
        tv_bar_right.setText("相册");
    }

    //返回
    @Event(value = R.id.img_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    //相册
    @Event(value = R.id.tv_bar_right, type = View.OnClickListener.class)
    private void onClickRight(View view) {
        // Allows one photo, so the result always arrives as a one-element list under
        // PhotoPicker.REQUEST_CODE.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setPreviewEnabled(true)
                .start(this, PhotoPicker.REQUEST_CODE);
    }

    //拍照开始
    @Event(value = R.id.btn_camera, type = View.OnClickListener.class)
    private void onClickCamera(View view) {
        // The fragment is null when permission was missing at start, so this click retries the
        // check.
        if (mCameraFragment == null) {
            checkCameraPermission();
        } else {
            mCameraFragment.takePicture();
        }

    }

    //重新拍照
    @Event(value = R.id.btn_camera_again, type = View.OnClickListener.class)
    private void onClickCameraAgain(View view) {
        // Returns the screen to capture state: overlay and capture button shown, retake hidden,
        // save kept in place but invisible.
        img_face_vague.setVisibility(View.VISIBLE);

        btn_camera.setVisibility(View.VISIBLE);
        btn_camera_again.setVisibility(View.GONE);
        btn_camera_save.setVisibility(View.INVISIBLE);

        img_save_face.setVisibility(View.GONE);
        // An empty URI clears the preview so the old image does not show behind the live camera.
        img_save_face.setImageURI("");

        if (mCameraFragment == null) {
            checkCameraPermission();
        } else {
            mCameraFragment.resumeCamera();
        }

    }

    //图片上传服务器
    @Event(value = R.id.btn_camera_save, type = View.OnClickListener.class)
    private void onClickCameraSave(View view) {
        // Only a path set by the camera callback or the crop result starts an upload.
        if (!mFacePath.equals("")) {
            uploadFile();
        }
    }

    //上传文件
    private void uploadFile() {
        //指定文件
        File file = new File(mFacePath);
        if (!file.exists()) {
            Toast.makeText(CollectionFaceUpdateActivity.this, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        //显示加载框
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        //使用HashMap集合封装数据
        HashMap<String, File> params = new HashMap<>();
        // The file goes up as the multipart part named "uploadedfile_1".
        params.put("uploadedfile_1", file);

        NetUtils.postFile(CollectionFaceUpdateActivity.this, BaseApplication.Parent_File_Url, params, new NetUtils.NetCallBackListener() {

            @Override
            public void onSuccess(Object result) {
                //提交成功
                try {
                    JSONObject resultObject = new JSONObject(result.toString());
                    // The server returns stored file URLs in "data"; only the first is saved as
                    // the face image, and an empty array saves nothing.
                    JSONArray data = resultObject.getJSONArray("data");
                    if (data.length() != 0) {
                        postFaceInfo(data.getString(0));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(x.app(), "上传失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String data) {
                //提交失败
                Toast.makeText(x.app(), data, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                //隐藏加载框
                dialog.dismiss();
            }
        });
    }

    //检测拍照权限
    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(CollectionFaceUpdateActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            showMissingPermissionDialog();
        } else {
            OpenCamera();
        }
    }

    //获取人脸信息
    private void getFaceInfo(){
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        HashMap<String, String> map = new HashMap<>();
        // The service name picks the method on the app endpoint; the student number and face id
        // select the record.
        map.put("service", "Parents_Collect.GetFace");
        map.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        map.put("face_id",getIntent().getStringExtra("Id"));

        NetUtils.post(CollectionFaceUpdateActivity.this, BaseApplication.Parent_App_Url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject object = new JSONObject(data.toString());
                    JSONObject info = object.getJSONObject("info");
                    // Shows the stored image and switches to retake state with save hidden, since
                    // there is no new file to upload yet.
                    img_save_face.setImageURI(info.getString("face_img"));
                    btn_camera.setVisibility(View.GONE);
                    btn_camera_again.setVisibility(View.VISIBLE);
                    btn_camera_save.setVisibility(View.INVISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String data) {
                Toast.makeText(x.app(), data, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    //保存人脸信息
    private void postFaceInfo(String url) {
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "Parents_Collect.SaveFace");
        map.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        // URL returned by the file upload, not a local path.
        map.put("face_img", url);
        map.put("face_id",getIntent().getStringExtra("Id"));

        NetUtils.post(CollectionFaceUpdateActivity.this, BaseApplication.Parent_App_Url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject object = new JSONObject(data.toString());
                    // Shows the server's "msg" and closes the screen on any parsable response.
                    Toast.makeText(x.app(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                    onBackPressed();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String data) {
                Toast.makeText(x.app(), data, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                //隐藏加载框
                dialog.dismiss();
            }
        });
    }

    //打开相机
    private void OpenCamera() {
        // The null guard makes repeated calls add only one fragment.
        if (mCameraFragment == null) {
            // 获取摄像头id 根据自己摄像头进行修改
            int cameraId = 1;
            // commitAllowingStateLoss lets the add go through even after state is saved, for
            // example when called from onActivityResult on return from settings.
            getSupportFragmentManager().beginTransaction().add(R.id.container_camera,
                    mCameraFragment = FaceCameraFragment.newInstance(cameraId)).commitAllowingStateLoss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // The camera opens only when no entry in the results is denied.
            if (hasAllPermissionsGranted(grantResults)) {
                OpenCamera();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Back from the app settings screen, the permission is read again because the user
                // may or may not have granted it there.
                if (ContextCompat.checkSelfPermission(CollectionFaceUpdateActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(CollectionFaceUpdateActivity.this, "对不起，没有获取到必要权限", Toast.LENGTH_SHORT).show();
                } else {
                    OpenCamera();
                }
                break;
            case PhotoPicker.REQUEST_CODE:
                if (resultCode == RESULT_OK && data != null) {
                    // Only index 0 is read because the picker was limited to one photo.
                    ArrayList<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                    File file = new File(photos.get(0));
                    Uri inputUri;
                    if (Build.VERSION.SDK_INT >= 24) {
                        inputUri = FileProvider.getUriForFile(CollectionFaceUpdateActivity.this, "com.renrinex.parent.fileprovider", file);
                    } else {
                        inputUri = Uri.fromFile(file);
                    }
                    startPhoneZoom(inputUri);
                }
                break;

            case START_CROP_IMAGE_REQUEST:
                // Runs only if startPhoneZoom set the output Uri and the crop screen reported
                // success.
                if (resultCode == RESULT_OK && mFacePathCrop != null) {
                    img_save_face.setVisibility(View.VISIBLE);
                    // Turns the crop output Uri into an absolute path so uploadFile can open it as
                    // a File.
                    mFacePath = UriToPathUtil.getImageAbsolutePath(this, mFacePathCrop);
                    img_save_face.setImageURI("file://" + mFacePath);

                    btn_camera.setVisibility(View.GONE);
                    btn_camera_again.setVisibility(View.VISIBLE);
                    // Save appears only now that a new image is ready.
                    btn_camera_save.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Returns true for an empty array; for example {GRANTED, DENIED} returns false at the second
     * entry.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Quit just closes the dialog; Settings opens this app's details page.
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.string_help_text);
        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        builder.show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        // Started for a result so onActivityResult can check the permission again on return.
        startActivityForResult(intent, PERMISSION_REQUEST_CODE);
    }

    /**
     * Entry point for this screen; param becomes the "Id" extra, empty for a new face and a face
     * id when editing.
     */
    public static void goUI(Context context, String param) {
        Intent intent = new Intent(context, CollectionFaceUpdateActivity.class);
        intent.putExtra("Id", param);
        context.startActivity(intent);
    }

    /**
     * Sends the picked image to the system crop screen and has it write the result to a file.
     */
    private void startPhoneZoom(Uri inputUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        //授予读取权限
        if (Build.VERSION.SDK_INT >= 24) {
            // Lets the crop app read the content Uri made by FileProvider.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(inputUri, "image/*");
        // 可裁剪
        intent.putExtra("crop", "true");
        // 裁剪比例
        intent.putExtra("aspectY", 1);
        // Equal aspect values keep the crop square.
        intent.putExtra("aspectX", 1);

        // 输出大小
        intent.putExtra("outputX", 600);
        // The crop is scaled to 600 by 600 pixels.
        intent.putExtra("outputY", 600);

        // 不返回图片数据
        intent.putExtra("return-data", false);

        // 输出地址
        mFacePathCrop = Uri.fromFile(new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mFacePathCrop);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        startActivityForResult(intent, START_CROP_IMAGE_REQUEST);
    }

    @Override
    public void getCameraPath(String path) {
        // Called by the camera fragment after takePicture with the saved photo path, which becomes
        // the file to upload.
        mFacePath = path;

        img_save_face.setVisibility(View.VISIBLE);
        img_save_face.setImageURI("file://" + path);

        btn_camera.setVisibility(View.GONE);
        btn_camera_again.setVisibility(View.VISIBLE);
        btn_camera_save.setVisibility(View.VISIBLE);
    }
}
