/*
 * Shows the current face photo of the user whose id arrives in the UserId extra and lets it be
 * replaced. The FaceFrom extra, 0 or 1, picks both the server service names and the camera id
 * given to FaceCameraFragment. On create the activity loads the existing face from the server and,
 * if camera permission is granted, adds the camera fragment. A new photo comes either from the
 * fragment through getCameraPath or from the album through PhotoPicker and the system crop
 * activity; either way it ends in mFacePath with the save button shown. Saving uploads the file,
 * posts the returned server path with the save service, then finishes with RESULT_OK.
 */
package com.renrinex.parent.face;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
 * 人脸采集页面
 */
@ContentView(R.layout.activity_collection_face_update)
public class FaceUpdateActivity extends BaseActivity implements FaceCameraFragment.CameraInterface {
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
     * Created once in OpenCamera; it stays null while permission is missing or when FaceFrom is
     * neither 0 nor 1, and the click handlers then recheck permission instead of using it.
     */
    private FaceCameraFragment mCameraFragment;
    /**
     * Local path of the picture to upload; empty means nothing is ready, which onClickCameraSave
     * checks.
     */
    private String mFacePath = "";
    /**
     * File Uri the crop activity writes to; it is set in startPhoneZoom and read when the crop
     * result returns.
     */
    private Uri mFacePathCrop = null;

    /**
     * Handled both by onRequestPermissionsResult and, in onActivityResult, on return from the app
     * settings screen, where permission is checked again.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;
    private static final int START_CROP_IMAGE_REQUEST = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载UI
        showUI();
        // 检查权限，以便打开相机,如果已给权限，则开启摄像头
        checkCameraPermission();
        // The existing face is requested whether or not camera permission was granted.
        getFaceInfo();
    }

    /**
     * 加载UI
     */
    private void showUI() {
        tv_bar_title.setText("人脸采集");
        tv_bar_right.setText("相册");
    }

    /**
     * 返回
     */
    @Event(type = View.OnClickListener.class, value = R.id.iv_bar_back)
    private void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * 从相册选择
     */
    @Event(type = View.OnClickListener.class, value = R.id.tv_bar_right)
    private void onClickRight(View view) {
        // Allows one photo, with its result arriving under PhotoPicker.REQUEST_CODE, where it is
        // sent to the crop step.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setPreviewEnabled(true)
                .start(FaceUpdateActivity.this, PhotoPicker.REQUEST_CODE);
    }

    /**
     * 拍照
     */
    @Event(type = View.OnClickListener.class, value = R.id.btn_camera)
    private void onClickCamera(View view) {
        if (mCameraFragment == null) {
            checkCameraPermission();
        } else {
            mCameraFragment.takePicture();
        }
    }

    /**
     * 重新拍照
     */
    @Event(type = View.OnClickListener.class, value = R.id.btn_camera_again)
    private void onClickCameraAgain(View view) {
        // Restores the capture buttons and clears the shown image. mFacePath keeps its old value,
        // but the save button stays hidden until a new photo arrives.
        img_face_vague.setVisibility(View.VISIBLE);
        btn_camera.setVisibility(View.VISIBLE);
        btn_camera_again.setVisibility(View.GONE);
        btn_camera_save.setVisibility(View.INVISIBLE);

        img_save_face.setVisibility(View.GONE);
        img_save_face.setImageURI("");

        if (mCameraFragment == null) {
            checkCameraPermission();
        } else {
            // Reopens the camera the fragment released after the last capture.
            mCameraFragment.resumeCamera();
        }
    }

    /**
     * 保存
     */
    @Event(type = View.OnClickListener.class, value = R.id.btn_camera_save)
    private void onClickCameraSave(View view) {
        if (!mFacePath.equals("")) {
            uploadFile();
        }
    }

    /**
     * 上传文件
     */
    private void uploadFile() {
        // A missing file is reported before the progress dialog is shown, so the dialog never
        // opens for it.
        File file = new File(mFacePath);
        if (!file.exists()) {
            Toast.makeText(FaceUpdateActivity.this, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        // The file is sent under the form field "uploadedfile_1". The first entry of the
        // response's "data" array is the server path passed to postFaceInfo; an empty array leads
        // to no save and no message.
        HashMap<String, File> fileMap = new HashMap<>();
        fileMap.put("uploadedfile_1", file);

        NetUtils.postFile(this, BaseApplication.Teacher_File_Url, fileMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject object = new JSONObject(data.toString());
                    JSONArray jsonArray = object.getJSONArray("data");
                    if (jsonArray.length() != 0) {
                        postFaceInfo(jsonArray.getString(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed upload response is reported as an upload failure.
                    Toast.makeText(x.app(), "上传失败", Toast.LENGTH_SHORT).show();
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
     * 检查权限
     */
    private void checkCameraPermission() {
        // Without permission, a dialog leading to the settings screen is shown; with it, the
        // camera fragment is added.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            showMissingPermissionDialog();
        } else {
            OpenCamera();
        }
    }

    /**
     * 获取人脸信息
     */
    private void getFaceInfo() {
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        HashMap<String, String> postMap = new HashMap<>();
        // FaceFrom 0 uses Face_Index.GetStudentFace and 1 uses Face_Index.GetFace; any other value
        // sends no service entry, only the id.
        switch (getIntent().getIntExtra("FaceFrom", -1)) {
            case 0:
                postMap.put("service", "Face_Index.GetStudentFace");
                break;
            case 1:
                postMap.put("service", "Face_Index.GetFace");
                break;
        }
        postMap.put("id", getIntent().getStringExtra("UserId"));
        NetUtils.post(this, BaseApplication.Teacher_App_Url, postMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject object = new JSONObject(data.toString());
                    JSONObject infoObject = object.getJSONObject("info");
                    JSONArray faceListArray = infoObject.getJSONArray("face_list");
                    // Only the first face_list entry is shown. Even when the list is empty, the
                    // buttons switch to retake mode with save hidden.
                    if (faceListArray.length() != 0) {
                        JSONObject faceListObject = faceListArray.getJSONObject(0);
                        img_save_face.setImageURI(faceListObject.getString("face_img"));
                    }
                    btn_camera.setVisibility(View.GONE);
                    btn_camera_again.setVisibility(View.VISIBLE);
                    btn_camera_save.setVisibility(View.INVISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                img_face_vague.setVisibility(View.VISIBLE);
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 提交人脸信息
     */
    private void postFaceInfo(String img_path) {
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        HashMap<String, String> postMap = new HashMap<>();
        // Only FaceFrom 0 also sends the user id, as stu_id; FaceFrom 1 sends just the service and
        // the image path.
        switch (getIntent().getIntExtra("FaceFrom", -1)) {
            case 0:
                postMap.put("service", "Face_Index.SaveStudentFace");
                postMap.put("stu_id", getIntent().getStringExtra("UserId"));
                break;
            case 1:
                postMap.put("service", "Face_Index.SaveFace");
                break;
        }
        postMap.put("image", img_path);
        NetUtils.post(this, BaseApplication.Teacher_App_Url, postMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject object = new JSONObject(data.toString());
                    // The server's msg is shown, and the caller gets RESULT_OK as the activity
                    // finishes. A response without msg is only logged, and the activity stays
                    // open.
                    Toast.makeText(x.app(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                    setResult(Activity.RESULT_OK);
                    finish();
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
     * 开启摄像头，摄像头编号由FaceFrom决定
     */
    private void OpenCamera() {
        // The null check keeps the fragment from being added twice. commitAllowingStateLoss lets
        // the commit go through even after the state was saved, such as when it runs from
        // onActivityResult.
        if (mCameraFragment == null) {
            //创建相机Fragment
            switch (getIntent().getIntExtra("FaceFrom", -1)) {
                case 0:
                    mCameraFragment = FaceCameraFragment.newInstance(0);
                    break;
                case 1:
                    mCameraFragment = FaceCameraFragment.newInstance(1);
                    break;
            }
            //获取FragmentManager
            FragmentManager fragmentManager = getSupportFragmentManager();
            //开启一个事务
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.container_camera, mCameraFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array counts as granted, since hasAllPermissionsGranted only fails
        // on an explicit denial.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            OpenCamera();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                //打开权限回调
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "对不起，没有获取到必要权限", Toast.LENGTH_SHORT).show();
                } else {
                    OpenCamera();
                }
                break;
            case PhotoPicker.REQUEST_CODE:
                //相册回调
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> photos =
                            data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                    // Only the first selected photo is used. On API 24 and later a content Uri
                    // from FileProvider is built, because a file Uri cannot be passed to another
                    // app there.
                    File file = new File(photos.get(0));
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= 24) {
                        uri = FileProvider.getUriForFile(this, "com.renrinex.parent.fileprovider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    startPhoneZoom(uri);
                }
                break;
            case START_CROP_IMAGE_REQUEST:
                //裁剪回调
                if (resultCode == Activity.RESULT_OK && mFacePathCrop != null) {
                    img_save_face.setVisibility(View.VISIBLE);

                    mFacePath = UriToPathUtil.getImageAbsolutePath(this, mFacePathCrop);
                    img_save_face.setImageURI("file://" + mFacePath);

                    btn_camera.setVisibility(View.GONE);
                    btn_camera_again.setVisibility(View.VISIBLE);
                    btn_camera_save.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Returns false at the first denied entry; an empty array returns true.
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
     * 显示提示对话框
     */
    private void showMissingPermissionDialog() {
        // The negative button only closes the dialog; the positive button opens this app's
        // settings page.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.string_help_text);

        // 拒绝
        builder.setNegativeButton(R.string.quit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.setPositiveButton(R.string.settings,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });
        builder.show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        // The result comes back under PERMISSION_REQUEST_CODE, where camera permission is checked
        // again.
        startActivityForResult(intent, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void getCameraPath(String cameraPath) {
        // Called by the fragment in non-crop mode with the saved JPEG path; it sets the same state
        // as a finished crop.
        mFacePath = cameraPath;
        img_save_face.setVisibility(View.VISIBLE);
        img_save_face.setImageURI("file://" + mFacePath);

        btn_camera.setVisibility(View.GONE);
        btn_camera_again.setVisibility(View.VISIBLE);
        btn_camera_save.setVisibility(View.VISIBLE);
    }

    /**
     * 从相册获取图片进行裁剪
     */
    private void startPhoneZoom(Uri uri) {
        // Requests a 1:1 crop scaled to 600x600, written as JPEG to a new millisecond-named file
        // in the external cache directory rather than returned as data. On API 24 and later, read
        // permission is granted for the content Uri.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        // 开启裁剪：打开的Intent所显示的View可裁剪
        intent.putExtra("crop", "true");
        // 裁剪宽高比(此处为默认宽高比)
        intent.putExtra("aspectY", 1);
        intent.putExtra("aspectX", 1);
        // 设置图片宽高
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        // 是否将数据保留在Bitmap中返回
        intent.putExtra("return-data", false);
        // 设置图片输出的具体位置(图片输出成文件返回)
        mFacePathCrop = Uri.fromFile(new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mFacePathCrop);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, START_CROP_IMAGE_REQUEST);
    }

    /**
     * Starts the activity for a result with both extras set. from should be 0 or 1 for a service
     * and camera to be chosen, and RESULT_OK comes back after a successful save.
     */
    public static void goUI(Activity activity, String userId, int from, int requestCode) {
        Intent intent = new Intent(activity, FaceUpdateActivity.class);
        intent.putExtra("UserId", userId);
        intent.putExtra("FaceFrom", from);
        activity.startActivityForResult(intent, requestCode);
    }
}
