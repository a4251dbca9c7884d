/*
 * Signs a parent (type 0) or teacher (type 1) into the app and stores the returned session. The
 * tapped role icon calls CheckUserType, which sets mUserType and redraws the role markers. Submit
 * runs CheckLogin, and only when the input passes does Login post the phone and password to a
 * role-specific endpoint behind a non-cancelable dialog. On success, onHandleData writes the user
 * id and token, plus teacher configuration for teachers, to SharedPreferences and the local
 * database, then replaces this screen with the role's home activity. A successful registration,
 * returned through onActivityResult, forwards to the binding or find screen instead.
 */
package com.renrinex.parent.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.db.Parent;
import com.renrinex.parent.db.Teacher;
import com.renrinex.parent.im.IMStatic;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.parent.ParentActivity;
import com.renrinex.parent.teacher.TeacherActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登录页面
 */
@ContentView(R.layout.activity_user_login)
public class UserLoginActivity extends BaseActivity {
    private String TAG = UserLoginActivity.class.getName();

    @ViewInject(R.id.edit_login_id)
    private AppCompatEditText edit_login_id;

    @ViewInject(R.id.edit_login_pwd)
    private AppCompatEditText edit_login_pwd;

    @ViewInject(R.id.tv_login_parent)
    private AppCompatTextView tv_login_parent;

    @ViewInject(R.id.tv_login_teacher)
    private AppCompatTextView tv_login_teacher;

    @ViewInject(R.id.img_login_dot_parent)
    private AppCompatImageView img_login_dot_parent;

    @ViewInject(R.id.img_login_dot_teacher)
    private AppCompatImageView img_login_dot_teacher;

    @ViewInject(R.id.img_login_arrow_parent)
    private AppCompatImageView img_login_arrow_parent;

    @ViewInject(R.id.img_login_arrow_teacher)
    private AppCompatImageView img_login_arrow_teacher;

    @ViewInject(R.id.tv_login_register)
    private AppCompatTextView tv_login_register;

    @ViewInject(R.id.tv_login_forget)
    private AppCompatTextView tv_login_forget;

    /**
     * Drives the endpoint, the service name, the record type saved and the home screen opened.
     */
    private int mUserType = 0; // 0家长，1老师

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * 登录事件
     */
    @Event(value = R.id.btn_login_submit, type = View.OnClickListener.class)
    private void onClickSubmit(View view) {
        // Login is reached only when both input checks pass.
        if (CheckLogin()) {
            Login();
        }
    }

    /**
     * 忘记密码事件
     */
    @Event(value = R.id.tv_login_forget, type = View.OnClickListener.class)
    private void onClickForget(View view) {
        // Forwards the selected role so the reset screen serves the same account type.
        startActivity(new Intent(this, UserForgetActivity.class)
                .putExtra("UserType", mUserType));
    }

    /**
     * 注册事件
     */
    @Event(value = R.id.tv_login_register, type = View.OnClickListener.class)
    private void onClickRegister(View view) {
        // Request code 0 is what onActivityResult matches to recognise a registration result.
        startActivityForResult(new Intent(this, UserRegisterActivity.class), 0);
    }

    /**
     * 切换家长类型
     */
    @Event(value = R.id.img_login_parent, type = View.OnClickListener.class)
    private void onClickParent(View view) {
        CheckUserType(0);
    }

    /**
     * 切换老师类型
     */
    @Event(value = R.id.img_login_teacher, type = View.OnClickListener.class)
    private void onClickTeacher(View view) {
        CheckUserType(1);
    }


    /**
     * 切换用户类型
     *
     * @param mUserType 0家长，1老师
     */
    private void CheckUserType(int mUserType) {
        // The parameter shadows the field, so this.mUserType is what the later Login and
        // onHandleData read.
        this.mUserType = mUserType;
        // 默认值
        img_login_dot_parent.setVisibility(View.INVISIBLE);
        img_login_dot_teacher.setVisibility(View.INVISIBLE);
        tv_login_parent.setTextColor(ContextCompat.getColor(this, R.color.tab_unchecked));
        tv_login_teacher.setTextColor(ContextCompat.getColor(this, R.color.tab_unchecked));
        img_login_arrow_parent.setVisibility(View.INVISIBLE);
        img_login_arrow_teacher.setVisibility(View.INVISIBLE);
        tv_login_register.setVisibility(View.INVISIBLE);
        tv_login_forget.setVisibility(View.INVISIBLE);
        switch (mUserType) {
            case 0:
                img_login_dot_parent.setVisibility(View.VISIBLE);
                tv_login_parent.setTextColor(ContextCompat.getColor(this, R.color.tab_checked));
                img_login_arrow_parent.setVisibility(View.VISIBLE);
                // Registration is offered only to parents; the teacher case shows only the
                // forgot-password link.
                tv_login_register.setVisibility(View.VISIBLE);
                tv_login_forget.setVisibility(View.VISIBLE);
                break;
            case 1:
                img_login_dot_teacher.setVisibility(View.VISIBLE);
                tv_login_teacher.setTextColor(ContextCompat.getColor(this, R.color.tab_checked));
                img_login_arrow_teacher.setVisibility(View.VISIBLE);
                tv_login_forget.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 检验信息是否正确
     */
    private boolean CheckLogin() {
        // Checks length only: any 11 characters after trimming pass, and 10 digits fail.
        if (edit_login_id.getText().toString().trim().length() != 11) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Trimming makes a password of only spaces count as empty.
        if (edit_login_pwd.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 登录账号
     */
    private void Login() {
        // The dialog cannot be dismissed by tapping outside it; onFinish closes it whether the
        // request succeeds or fails.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        HashMap<String, String> ParamsMap = new HashMap<>();
        String Url = "";
        // The role selects both the base URL and the service method; mobile and password are sent
        // the same way for both.
        switch (mUserType) {
            case 0:
                Url = "https://api.center.example/Parentsapi/";
                ParamsMap.put("service", "User_Login.ParentsLogin");
                break;
            case 1:
                Url = "https://api.center.example/Coreapi/";
                ParamsMap.put("service", "User_Login.TeacherLogin");
                break;
        }
        ParamsMap.put("mobile", edit_login_id.getText().toString().trim());
        // The password is trimmed here, so leading or trailing spaces never reach the server.
        ParamsMap.put("password", edit_login_pwd.getText().toString().trim());
        NetUtils.post(this, Url, ParamsMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object s) {
                try {
                    // Expects {"info":{...}}; a parse failure is only printed, leaving the user on
                    // this screen.
                    JSONObject jsonObject = new JSONObject(s.toString());
                    JSONObject mJsonInfo = jsonObject.getJSONObject("info");
                    // The reply goes straight to onHandleData; onLoginIM is not part of this path.
                    onHandleData(mJsonInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String s) {
                // The server's error text is shown as given, using the application context.
                Toast.makeText(x.app(), s, Toast.LENGTH_SHORT).show();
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
        // 注册成功后
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (data != null) {
                // Extras from the registration result are passed on with IsRegister set to true;
                // finish comes first so the login screen is not left on the back stack.
                Bundle bundle = data.getExtras();
                bundle.putBoolean("IsRegister", true);
                finish();
                startActivity(new Intent(this, UserBindingActivity.class).putExtras(bundle));
            } else {
                // Without result data, the flow goes to UserFindActivity, marked only with
                // IsRegister.
                finish();
                startActivity(new Intent(this, UserFindActivity.class).putExtra("IsRegister", true));
            }
        }
    }

    /**
     * 登录IM账号
     */
    private void onLoginIM(final JSONObject mJsonInfo) {
        // Uses the untrimmed field text, unlike Login, and continues to onHandleData only when the
        // IM login reports success.
        IMStatic.onLogin(edit_login_id.getText().toString(),
                edit_login_pwd.getText().toString(), new IMStatic.LoginListener() {
                    @Override
                    public void onLoginResult(boolean mIsSuccess, String mMsg) {
                        if (mIsSuccess) {
                            onHandleData(mJsonInfo);
                        } else {
                            Toast.makeText(UserLoginActivity.this, mMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 处理个人信息
     *
     * @param mJsonInfo 个人信息json
     */
    private void onHandleData(JSONObject mJsonInfo) {
        SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);
        DbManager db = x.getDb(new BaseApplication().mDaoConfig);
        switch (mUserType) {
            case 0:
                try {
                    Parent mParent = new Parent();
                    // getString throws when user_id or token is missing; the catch below shows the
                    // message and skips finish, so the user stays here.
                    mParent.setParent_Id(mJsonInfo.getString("user_id"));
                    mParent.setParent_Token(mJsonInfo.getString("token"));
                    // Each key is written and committed in its own synchronous edit.
                    mSharedPreferences.edit().putString("_Parent_Id", mParent.getParent_Id()).commit();
                    mSharedPreferences.edit().putString("_Parent_Token", mParent.getParent_Token()).commit();
                    // Keeps the parent's id and token in the local database as well as in
                    // preferences.
                    db.saveOrUpdate(mParent);
                    // Finishing before starting the home screen means Back will not return to
                    // login.
                    finish();
                    startActivity(new Intent(this, ParentActivity.class));
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    Teacher mTeacher = new Teacher();
                    mTeacher.setTeacher_Id(mJsonInfo.getString("user_id"));
                    mTeacher.setTeacher_Token(mJsonInfo.getString("token"));
                    // school_identity comes from the top-level info object; the remaining teacher
                    // settings come from the nested config_info.
                    mSharedPreferences.edit().putString("_Teacher_School_Id", mJsonInfo.getString("school_identity")).commit();
                    mSharedPreferences.edit().putString("_Teacher_Id", mTeacher.getTeacher_Id()).commit();
                    mSharedPreferences.edit().putString("_Teacher_Token", mTeacher.getTeacher_Token()).commit();
                    // If config_info or one of its keys is missing, the keys already committed
                    // above stay written while the exception stops the rest.
                    JSONObject mJsonObject = mJsonInfo.getJSONObject("config_info");
                    // Server-supplied base URLs for the teacher app, web and file APIs are kept
                    // for later requests.
                    mSharedPreferences.edit().putString("_Teacher_App_Url", mJsonObject.getString("app_teacher_api_url")).commit();
                    mSharedPreferences.edit().putString("_Teacher_Wap_Url", mJsonObject.getString("wap_api_url")).commit();
                    mSharedPreferences.edit().putString("_Teacher_File_Url", mJsonObject.getString("file_api_url")).commit();
                    mSharedPreferences.edit().putString("_Teacher_School_Name", mJsonObject.getString("school_name")).commit();
                    mSharedPreferences.edit().putString("_Teacher_School_Logo", mJsonObject.getString("school_logo")).commit();
                    db.saveOrUpdate(mTeacher);
                    finish();
                    // Opens the teacher home screen only after every preference and the database
                    // record are saved.
                    startActivity(new Intent(this, TeacherActivity.class));
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
        }
    }
}
