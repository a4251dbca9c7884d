/*
 * Shows the signed-in teacher's profile screen: on each resume it fetches name, phone, avatar and
 * an about-page address from the core API, and the face-recognition status from the teacher app
 * endpoint, then fills the injected views. Tapping the avatar starts a chain: the photo picker
 * returns one path and the system crop activity returns a small square bitmap. That bitmap is
 * written to a cache file and shown, the file is uploaded to a file server, and the returned JSON
 * string is sent as the new avatar, after which the profile is fetched again. Other taps open the
 * face, about, feedback, help and settings screens.
 */
package com.renrinex.parent.teacher.tag;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.face.FaceUpdateActivity;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.person.PersonFeebackActivity;
import com.renrinex.parent.person.PersonSettingActivity;
import com.renrinex.parent.web.WebActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @des 我的用户信息
 */
public class UserFragment extends BaseFragment {

    private static final String FRAGMENT_ID = "fragmentid";

    /**
     * Read from the arguments in onCreate; newInstance is the way a value gets there.
     */
    private String mFragmentId;
    /**
     * Preference store that the profile reply writes the teacher name and avatar into, and that
     * the help click reads the user type from.
     */
    private SharedPreferences mSharedPreferences;
    private String TAG = UserFragment.class.getName();
    /**
     * Request code for the crop activity; it has to differ from PhotoPicker.REQUEST_CODE so
     * onActivityResult can tell the two results apart.
     */
    private int START_CROP_IMAGE_REQUEST = 1000;
    /**
     * JSON string returned by the upload server; PhotoPost sets it before calling
     * UpdateTeacherInfo, which sends it as the avatar parameter.
     */
    private String mImageJson = "";

    /**
     * Stores the id in the arguments bundle so it survives the framework recreating the fragment
     * through the empty constructor.
     */
    public static UserFragment newInstance(String fragmentId) {
        final UserFragment fragment = new UserFragment();
        final Bundle args = new Bundle();
        args.putString(FRAGMENT_ID, fragmentId);
        fragment.setArguments(args);
        return fragment;
    }

    public UserFragment() {
        mSharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mFragmentId = getArguments().getString(FRAGMENT_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_teacher, container, false);
        // Binds the @ViewInject fields and the @Event click handlers to the inflated view; the
        // network callbacks and handlers rely on these fields being set.
        x.view().inject(this, view);

        return view;
    }

    @ViewInject(R.id.img_user_head)
    private SimpleDraweeView img_user_head;
    @ViewInject(R.id.tv_user_realname)
    private AppCompatTextView tv_user_realname;
    @ViewInject(R.id.tv_user_phone)
    private AppCompatTextView tv_user_phone;
    @ViewInject(R.id.img_user_face)
    private AppCompatImageView img_user_face;//面部识别状态

    @Override
    public void onResume() {
        super.onResume();
        // Both requests run on every resume, so the profile and face icon refresh after returning
        // from the face, settings or crop screens.
        GetUserInfo();
        GetFaceInfo();
    }

    /**
     * 获得面部识别状态
     */
    private void GetFaceInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("service", "Face_Index.GetFace");
        // A request error is only shown as a toast, and a JSON parse failure is only printed,
        // leaving the current icon in place.
        NetUtils.post(getActivity(), BaseApplication.Teacher_App_Url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject=new JSONObject(result.toString());
                    JSONArray jsonArray=jsonObject.getJSONObject("info").getJSONArray("face_list");
                    // Only the first entry of info.face_list decides the icon: an empty list shows
                    // the no-face icon, statu 0 or 1 the in-progress icon, 2 success and 3
                    // failure; any other value leaves the icon unchanged.
                    if (jsonArray.length()==0){//没有面部识别数据
                        img_user_face.setImageResource(R.mipmap.icon_face_no);
                    }else {
                        switch (jsonArray.getJSONObject(0).getInt("statu")){
                            case 0:
                                img_user_face.setImageResource(R.mipmap.icon_face_going);
                                break;
                            case 1:
                                img_user_face.setImageResource(R.mipmap.icon_face_going);
                                break;
                            case 2:
                                img_user_face.setImageResource(R.mipmap.icon_face_success);
                                break;
                            case 3:
                                img_user_face.setImageResource(R.mipmap.icon_face_fail);
                                break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String excutive) {
                Toast.makeText(x.app(), excutive, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 获得用户基本信息
     */
    private void GetUserInfo() {
        RequestParams params = ServiceUrl.GetRequestParams(getContext(), "http://api.school-center.example/Coreapi/");
        params.addQueryStringParameter("service", "User_TeacherCenter.GetCenterInfo");
        // The signature is taken from the parameters built so far and appended after them, so any
        // further parameter has to be added before this call.
        String sort = ServiceUrl.SortRequestParams(params);
        params.addQueryStringParameter("signature", sort);
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result) {
                try {
                    //获得validate值
                    int ret = result.getInt("ret");
                    // A reply passes two checks: top-level ret must be 200 and then data.code must
                    // be 0; otherwise the msg at the level that failed is toasted.
                    if (ret != 200) {
                        String msg = result.getString("msg");
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    } else {//获得数据
                        JSONObject data = result.getJSONObject("data");
                        int code = data.getInt("code");
                        if (code == 0) {//请求成功
                            JSONObject info = data.getJSONObject("info");
                            // Stored application-wide; the about click opens whatever this holds,
                            // so before the first successful reply it opens its earlier value.
                            BaseApplication.About_Url = info.getString("about_us_url");
                            img_user_head.setImageURI(info.getString("avatar"));
                            tv_user_realname.setText(info.getString("name"));
                            tv_user_phone.setText(info.getString("mobile"));
                            // Name and avatar are written to preferences under these keys each
                            // time the profile loads successfully.
                            mSharedPreferences.edit().putString("_Teacher_Name", info.getString("name")).commit();
                            mSharedPreferences.edit().putString("_Teacher_Logo", info.getString("avatar")).commit();

                        } else {
                            String msg = data.getString("msg");
                            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures and cancellations are only printed; the views keep their
                // previous contents.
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

    /**
     * 面部识别
     */
    @Event(value = R.id.img_user_face, type = View.OnClickListener.class)
    private void onClickFace(View view) {
        // Passes the teacher id cached in preferences, or an empty string when none is stored, to
        // the face screen.
        SharedPreferences share = BaseSharedPreferences.getSharedPreferences(getContext());
        FaceUpdateActivity.goUI(getActivity(), share.getString("_Teacher_Id", ""), 1, 2);
    }

    /**
     * 修改头像
     */
    @Event(value = R.id.img_user_head, type = View.OnClickListener.class)
    private void onClickUpdate(View view) {
        // Limits the picker to a single photo with the camera option, so onActivityResult reads
        // only the first returned path.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setPreviewEnabled(false)
                .start(getContext(), this, PhotoPicker.REQUEST_CODE);
    }

    /**
     * 关于我们
     */
    @Event(value = R.id.ll_about, type = View.OnClickListener.class)
    private void onClickAbout(View view) {
        startActivity(new Intent(getContext(), WebActivity.class).putExtra("Url", BaseApplication.About_Url));
    }

    /**
     * 意见反馈
     */
    @Event(value = R.id.ll_feedback, type = View.OnClickListener.class)
    private void onClickFeeback(View view) {
        startActivity(new Intent(getContext(), PersonFeebackActivity.class));
    }

    /**
     * 帮助与反馈
     */
    @Event(value = R.id.ll_help, type = View.OnClickListener.class)
    private void onClickHelp(View view) {
        // The stored user type chooses one of three help pages; any other value, including a
        // missing one, does nothing.
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            WebActivity.goUI(getContext(), "http://web.school-center.example/index.php/Hb/Help/index/cid/5");
        } else if (mSharedPreferences.getString("_User_Type", "").equals("parents")) {
            WebActivity.goUI(getContext(), "http://web.school-center.example/index.php/Hb/Help/index/cid/6");
        } else if (mSharedPreferences.getString("_User_Type", "").equals("student")) {
            WebActivity.goUI(getContext(), "http://web.school-center.example/index.php/Hb/Help/index/cid/7");
        }
    }

    /**
     * 系统设置
     */
    @Event(value = R.id.ll_setting, type = View.OnClickListener.class)
    private void onClickSetting(View view) {
        // Started from the host activity, so the result goes to the activity's onActivityResult
        // with request code 0, not to this fragment's.
        getActivity().startActivityForResult(new Intent(getContext(), PersonSettingActivity.class), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Two results are handled: the picker result, which starts cropping, and the crop result,
        // which saves and uploads; any other code only reaches the superclass.
        if (resultCode == Activity.RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
            if (data != null) {
                ArrayList<String> photoPaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                File imagesPath = new File(photoPaths.get(0));
                //7.0版本以后使用这种方法，低于7.0的版本继续使用Uri.fromFile(file);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri_1 = FileProvider.getUriForFile(getContext(),
                            "com.renrinex.parent.fileprovider", imagesPath);
                    startPhoneZoom(uri_1);
                } else {
                    Uri uri_1 = Uri.fromFile(imagesPath);
                    startPhoneZoom(uri_1);
                }

            }
        } else if (requestCode == START_CROP_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            // The crop activity returns the cropped bitmap in the data extra because return-data
            // is requested; if that extra is absent nothing is saved or uploaded.
            Bundle bundle = data.getExtras();
            if (bundle != null && bundle.getParcelable("data") != null) {
                try {
                    File file = saveBitmap(bundle.getParcelable("data"));
                    // The avatar view shows the local file at once, before the upload finishes.
                    img_user_head.setImageURI(Uri.parse("file://" + file.getAbsolutePath()));
                    //获得Json字符串，然后提交到服务器
                    PhotoPost(file.getAbsolutePath());

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 上传头像到文件服务器，返回字符串
     */
    private void PhotoPost(String filepath) {
        // The dialog cannot be dismissed by touching outside it, so it stays up until a request
        // callback closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        RequestParams params = ServiceUrl.GetRequestParams(getContext(), "http://files.upload-host.example/index.php");

        params.addBodyParameter("Action", "Uploader");
        params.addBodyParameter("Class", "Document");
        params.addBodyParameter("Function", "launch");
        params.addBodyParameter("appid", "YOUR_APP_ID");
        params.addBodyParameter("appsecret", "YOUR_APP_SECRET");
        // The saved crop file is sent as a multipart body part along with the fixed action fields.
        params.addBodyParameter("filesrc", new File(filepath));

        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            // Set once the upload succeeds and the update request starts; onFinished then leaves
            // the dialog open, because UpdateTeacherInfo shows it again and dismisses it in its
            // own onFinished.
            private boolean mUpdating = false;

            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisPhotoData(result);
            }

            private void AnalysisPhotoData(JSONObject result) {
                try {
                    //获得validate值
                    int ret = result.getInt("ret");
                    // The upload counts only when ret is 200 and data.code is 0; then data.jsonstr
                    // becomes the avatar value sent to the profile service.
                    if (ret == 200) {//获得数据
                        JSONObject data = result.getJSONObject("data");
                        int code = data.getInt("code");
                        if (code == 0) {//请求成功
                            mImageJson = data.getString("jsonstr");
                            mUpdating = true;
                            UpdateTeacherInfo();

                        } else {
                            Toast.makeText(getContext(), "上传头像失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), "上传头像失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "解析数据失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(getContext(), "上传头像失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                if (!mUpdating) {
                    dialog.dismiss();
                }
            }


        });
    }

    /**
     * 提交给服务器
     */
    private void UpdateTeacherInfo() {
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        RequestParams params = ServiceUrl.GetRequestParams(getContext(), "http://api.school-center.example/Coreapi/");
        params.addQueryStringParameter("service", "User_TeacherCenter.SetMyCenterInfo");
        // The avatar value is added before the signature is computed, so SortRequestParams sees it
        // together with the service name.
        params.addQueryStringParameter("avatar", mImageJson);
        String sort = ServiceUrl.SortRequestParams(params);
        params.addQueryStringParameter("signature", sort);
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result) {
                try {
                    //获得validate值
                    int ret = result.getInt("ret");
                    if (ret != 200) {
                        String msg = result.getString("msg");
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    } else {//获得数据
                        JSONObject data = result.getJSONObject("data");
                        int code = data.getInt("code");
                        if (code == 0) {//提交成功
                            String msg = data.getString("msg");
                            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                            // On success the profile is fetched again, so the view shows the
                            // avatar as the server now holds it.
                            GetUserInfo();
                        } else {
                            String msg = data.getString("msg");
                            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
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
                // Dismisses the dialog on every outcome, including the one PhotoPost left open for
                // this request.
                dialog.dismiss();
            }


        });
    }

    /**
     * 裁剪图片
     */
    private void startPhoneZoom(Uri uri) {
        // 调用系统中自带的图片剪裁
        Intent intent = new Intent("com.android.camera.action.CROP");
        //7.0版本以后使用这种方法，低于7.0的版本继续使用Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Lets the crop app read the FileProvider content Uri; older versions use a plain file
            // Uri and need no grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 ratio with 150 by 150 output, so the bitmap that comes back is a small square
        // avatar.
        intent.putExtra("aspectY", 1); // 裁剪框比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("outputX", 150); // 输出图片大小
        intent.putExtra("outputY", 150);
        // 返回裁剪后的Bitmap
        intent.putExtra("return-data", true);
        // Started from this fragment, so the result comes back to this fragment's onActivityResult
        // under START_CROP_IMAGE_REQUEST.
        startActivityForResult(intent, START_CROP_IMAGE_REQUEST);

    }

    /**
     * 保存裁剪之后的图片
     */
    private File saveBitmap(Bitmap mBitmap) throws IOException {
        // Always writes the same file in the external cache directory, so each crop overwrites the
        // previous one.
        File f = new File(getActivity().getExternalCacheDir(), "WcepCache");
        if (!f.exists()) {
            f.createNewFile();
        }
        // JPEG quality 100 is the highest setting; try-with-resources closes the stream even if
        // compress throws.
        try (FileOutputStream fOut = new FileOutputStream(f)) {
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        }
        return f;
    }
}
