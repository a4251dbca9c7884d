/*
 * Signs a user in with an account and password, then either finishes with a role-specific result
 * or hands the choice of role to another screen. A click on the login button runs checkLogin and
 * then Login, which posts the trimmed credentials and parses the reply's info object for student,
 * parents and teacher entries. When exactly one entry is present, its branch writes the account
 * data to shared preferences and the database and finishes with result 100, 101 or 102. Otherwise
 * LoginRoleActivity receives all three entries, and its result comes back through onActivityResult
 * to be passed on to the caller.
 */
package com.renrinex.parent.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.db.Parent;
import com.renrinex.parent.db.Student;
import com.renrinex.parent.db.Teacher;
import com.renrinex.parent.net.NetUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * <p>标题说明：登陆</p>
 */
@ContentView(R.layout.activity_login_go)
public class LoginGoActivity extends BaseActivity {

    /**
     * Screen title, set once when showUI runs.
     */
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    /**
     * Icons beside the two inputs; each switches between its checked and unchecked drawable as its
     * field becomes non-empty or empty.
     */
    @ViewInject(R.id.img_login_go_id)
    private AppCompatImageView img_login_go_id;
    @ViewInject(R.id.img_login_go_pwd)
    private AppCompatImageView img_login_go_pwd;

    /**
     * Account and password inputs. Login reads both trimmed, while the icon watchers test the
     * untrimmed text, so a field of only spaces shows the checked icon yet still fails checkLogin.
     */
    @ViewInject(R.id.edit_login_go_id)
    private AppCompatEditText edit_login_go_id;
    @ViewInject(R.id.edit_login_go_pwd)
    private AppCompatEditText edit_login_go_pwd;

    /**
     * Preference store for the session keys written by the three role branches of Login. It is
     * obtained while the object is being built, before onCreate runs.
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the title and attaches the icon watchers once per creation of the screen.
        showUI();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.img_bar_back})
    private void onClickBack(View view) {
        // No result code is set here, so the caller's switch matches none of its login codes.
        onBackPressed();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.btn_login_go_login})
    private void onClickLogin(View view) {
        // Validation runs first; a request is sent only when both fields hold non-blank text.
        if (checkLogin()) {
            Login();
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.btn_login_go_register})
    private void onClickRegister(View view) {
        // Result 2 asks the caller to open registration; LoginMainActivity maps it to
        // RegisterGoActivity with request code 1.
        setResult(2);
        finish();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.btn_login_go_forget})
    private void onClickForget(View view) {
        // Uses request code 0, the same one role selection uses, so onActivityResult also forwards
        // any non-zero result from this screen to the caller.
        ForgetGoActivity.goUI(this, 0);
    }

    private void showUI() {
        // 设置界面标题
        tv_bar_title.setText("登录");
        // 设置输入变化监听
        edit_login_go_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing one character switches the icon to checked, and deleting it
                // switches it back to unchecked.
                if (edit_login_go_id.getText().toString().length() == 0) {
                    img_login_go_id.setImageResource(R.drawable.icon_login_go_id_unchecked);
                } else {
                    img_login_go_id.setImageResource(R.drawable.icon_login_go_id_checked);
                }
            }
        });
        // 设置输入变化监听
        edit_login_go_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the account icon: any character, even a space, shows the checked
                // drawable.
                if (edit_login_go_pwd.getText().toString().length() == 0) {
                    img_login_go_pwd.setImageResource(R.drawable.icon_login_go_pwd_unchecked);
                } else {
                    img_login_go_pwd.setImageResource(R.drawable.icon_login_go_pwd_checked);
                }
            }
        });
    }

    private boolean checkLogin() {
        // The account is checked before the password, so with both blank only the account prompt
        // appears; trim makes whitespace-only input count as empty.
        if (edit_login_go_id.getText().toString().trim().length() == 0) {
            Toast.makeText(x.app(), "请输入账号", Toast.LENGTH_SHORT).show();
            return false;
        } else if (edit_login_go_pwd.getText().toString().trim().length() == 0) {
            Toast.makeText(x.app(), "请输入密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void Login() {
        // The inherited progress dialog stays up until onFinish, and tapping outside cannot close
        // it while the request is in flight.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        HashMap<String, String> maps = new HashMap<>();
        // The service value selects the login action; the credentials are sent trimmed, which
        // matches what checkLogin validated.
        maps.put("service", "User_Login.Login");
        maps.put("username", edit_login_go_id.getText().toString().trim());
        maps.put("password", edit_login_go_pwd.getText().toString().trim());
        NetUtils.post(this, "https://api.school-center.example/Coreapi/", maps, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    // The reply is parsed from its string form; a missing info object throws and
                    // reaches the outer catch.
                    JSONObject jobjData = new JSONObject(obj.toString());
                    JSONObject jobjInfo = jobjData.getJSONObject("info");
                    JSONObject jsonStudent = null;
                    JSONObject jsonParents = null;
                    JSONObject jsonTeacher = null;
                    // total counts how many of the three role objects the reply holds, from 0 to
                    // 3.
                    int total = 0;
                    if (jobjInfo.has("student")) {
                        ++total;
                        jsonStudent = jobjInfo.getJSONObject("student");
                    }
                    if (jobjInfo.has("parents")) {
                        ++total;
                        jsonParents = jobjInfo.getJSONObject("parents");
                    }
                    if (jobjInfo.has("teacher")) {
                        ++total;
                        jsonTeacher = jobjInfo.getJSONObject("teacher");
                    }
                    // Exactly one role means no choice is needed. Example: info holding only
                    // teacher gives total 1 and the teacher branch, while info holding student and
                    // parents gives total 2 and the role screen. Because total is 1 here, exactly
                    // one of the three references is non-null, so the order of the branches below
                    // does not matter.
                    if (total == 1) { // 自动登陆
                        // 创建数据库实例
                        DbManager db = x.getDb(new BaseApplication().mDaoConfig);
                        if (jsonStudent != null) { // 学生端信息
                            // code 0 means this role logged in; any other value shows the server's
                            // msg. A missing code or msg throws JSONException, which ends in the
                            // outer catch.
                            int code = jsonStudent.getInt("code");
                            if (code == 0) { // 成功登陆
                                // A missing key lands in the catch below, which logs it and shows
                                // a toast. Keys committed before the failure stay in preferences,
                                // and no result is set.
                                try {
                                    JSONObject jobjEntity = jsonStudent.getJSONObject("info"); // 对象实体
                                    // The student path stores its user id and token in a Parent
                                    // record and under the parent keys, with the user type set to
                                    // student.
                                    Parent parent = new Parent(); // 存入数据库
                                    parent.setParent_Id(jobjEntity.getString("user_id")); // 家长ID
                                    parent.setParent_Token(jobjEntity.getString("token")); // 授权令牌
                                    mSharedPreferences.edit().putString("_User_Type", "student").commit();
                                    mSharedPreferences.edit().putString("_Parent_Id", parent.getParent_Id()).commit();
                                    mSharedPreferences.edit().putString("_Parent_Token", parent.getParent_Token()).commit();

                                    JSONObject jobjUser = jobjEntity.getJSONObject("user_info"); // 学生信息
                                    mSharedPreferences.edit().putString("_Student_Id", jobjUser.getString("student_number")).commit();
                                    mSharedPreferences.edit().putString("_Student_Name", jobjUser.getString("student_name")).commit();
                                    mSharedPreferences.edit().putString("_Student_Logo", jobjUser.getString("avatar")).commit();

                                    JSONObject jobjConfig = jobjEntity.getJSONObject("config_info"); // 学校配置
                                    mSharedPreferences.edit().putString("_Student_App_Url", jobjConfig.getString("app_parent_api_url")).commit();
                                    mSharedPreferences.edit().putString("_Student_Wap_Url", jobjConfig.getString("wap_api_url")).commit();
                                    mSharedPreferences.edit().putString("_Student_File_Url", jobjConfig.getString("file_api_url")).commit();
                                    // These school keys carry the Teacher prefix, but the student
                                    // branch writes them as well as the teacher branch, so the
                                    // latest login of either kind decides their value.
                                    mSharedPreferences.edit().putString("_Teacher_School_Name", jobjConfig.getString("school_name")).commit();
                                    mSharedPreferences.edit().putString("_Teacher_School_Logo", jobjConfig.getString("school_logo")).commit();

                                    // The Parent row is saved before the Student fields are read,
                                    // so a missing key later in the student block still leaves the
                                    // Parent row stored.
                                    db.saveOrUpdate(parent);
                                    Student student = new Student(); // 存入数据库
                                    student.setSchool_Id(jobjEntity.getString("school_identity")); // 学校ID
                                    student.setSchool_Name(jobjConfig.getString("school_name")); // 学校名字
                                    student.setSchool_Logo(jobjConfig.getString("school_logo")); // 学校标志
                                    student.setAppUrl(jobjConfig.getString("app_parent_api_url")); // App地址
                                    student.setWapUrl(jobjConfig.getString("wap_api_url")); // Wap地址
                                    student.setFileUrl(jobjConfig.getString("file_api_url")); // 文件地址
                                    // Only the exact string Y marks VIP; any other value,
                                    // including a lowercase y, stores false.
                                    student.setVip(jobjEntity.getString("is_pay").equals("Y")); // 是否开通VIP
                                    student.setVip_Deadline(jobjEntity.getString("vip_date")); // VIP到期时间
                                    student.setStudent_Id(jobjUser.getString("student_number")); // 学号
                                    student.setStudent_Name(jobjUser.getString("student_name")); // 学生名称
                                    student.setStudent_Head(jobjUser.getString("avatar")); // 学生头像
                                    db.saveOrUpdate(student);

                                    // 100 tells the caller that a student logged in;
                                    // LoginMainActivity opens ParentActivity for it.
                                    setResult(100);
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(x.app(), "登录失败", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(x.app(), jsonStudent.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } else if (jsonParents != null) { // 家长端信息
                            int code = jsonParents.getInt("code");
                            if (code == 0) { // 成功登陆
                                try {
                                    JSONObject jobjEntity = jsonParents.getJSONObject("info"); // 对象实体
                                    Parent parent = new Parent(); // 存入数据库
                                    parent.setParent_Id(jobjEntity.getString("user_id")); // 家长ID
                                    parent.setParent_Token(jobjEntity.getString("token")); // 授权令牌
                                    // Only the id and token are stored for parents; nothing from
                                    // user_info or config_info is read on this path. Each key is
                                    // committed through its own edit.
                                    mSharedPreferences.edit().putString("_User_Type", "parents").commit();
                                    mSharedPreferences.edit().putString("_Parent_Id", parent.getParent_Id()).commit();
                                    mSharedPreferences.edit().putString("_Parent_Token", parent.getParent_Token()).commit();
                                    db.saveOrUpdate(parent);
                                    // 101 also leads the caller to ParentActivity.
                                    setResult(101);
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(x.app(), "登录失败", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(x.app(), jsonParents.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } else if (jsonTeacher != null) { //教师端信息
                            int code = jsonTeacher.getInt("code");
                            if (code == 0) { // 成功登陆
                                try {
                                    JSONObject jobjEntity = jsonTeacher.getJSONObject("info"); // 对象实体
                                    Teacher teacher = new Teacher(); // 存入数据库
                                    // The user type is committed before user_id is read, so a
                                    // missing id still leaves teacher stored as the type while the
                                    // catch below reports the failure.
                                    mSharedPreferences.edit().putString("_User_Type", "teacher").commit();
                                    teacher.setTeacher_Id(jobjEntity.getString("user_id")); // 教师ID
                                    teacher.setTeacher_Token(jobjEntity.getString("token")); // 授权令牌
                                    // The school id comes from the entity itself and not from
                                    // config_info, unlike the school name and logo further down.
                                    mSharedPreferences.edit().putString("_Teacher_School_Id", jobjEntity.getString("school_identity")).commit();
                                    mSharedPreferences.edit().putString("_Teacher_Id", teacher.getTeacher_Id()).commit();
                                    mSharedPreferences.edit().putString("_Teacher_Token", teacher.getTeacher_Token()).commit();

                                    JSONObject jobjUser = jobjEntity.getJSONObject("user_info"); // 教师信息
                                    mSharedPreferences.edit().putString("_Teacher_Name", jobjUser.getString("user_name")).commit();
                                    mSharedPreferences.edit().putString("_Teacher_Logo", jobjUser.getString("avatar")).commit();

                                    JSONObject jobjConfig = jobjEntity.getJSONObject("config_info"); // 学校配置
                                    // The teacher branch reads app_teacher_api_url where the
                                    // student branch reads app_parent_api_url, and domain is
                                    // stored only for teachers.
                                    mSharedPreferences.edit().putString("_Teacher_App_Url", jobjConfig.getString("app_teacher_api_url")).commit();
                                    mSharedPreferences.edit().putString("_Teacher_Wap_Url", jobjConfig.getString("wap_api_url")).commit();
                                    mSharedPreferences.edit().putString("_Teacher_File_Url", jobjConfig.getString("file_api_url")).commit();
                                    mSharedPreferences.edit().putString("_Teacher_Domain_Url", jobjConfig.getString("domain")).commit();

                                    mSharedPreferences.edit().putString("_Teacher_School_Name", jobjConfig.getString("school_name")).commit();
                                    mSharedPreferences.edit().putString("_Teacher_School_Logo", jobjConfig.getString("school_logo")).commit();

                                    // The Teacher row is saved only after every preference write
                                    // has succeeded.
                                    db.saveOrUpdate(teacher);
                                    // 102 sends the caller to TeacherActivity.
                                    setResult(102);
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(x.app(), "登录失败", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(x.app(), jsonTeacher.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else { // 手动选择角色
                        // Absent roles are passed as empty strings, so the role screen receives
                        // three arguments in every case, including total 0, where all three are
                        // empty.
                        String studentJson = "";
                        if (jsonStudent != null) studentJson = jsonStudent.toString();
                        String parentsJson = "";
                        if (jsonParents != null) parentsJson = jsonParents.toString();
                        String teacherJson = "";
                        if (jsonTeacher != null) teacherJson = jsonTeacher.toString();
                        // Started with request code 0; its result returns through onActivityResult
                        // below.
                        LoginRoleActivity.goUI(LoginGoActivity.this, studentJson, parentsJson, teacherJson, 0);
                    }
                } catch (JSONException e) {
                    // A malformed reply or a missing "info" object is logged, and the user sees a
                    // failure message.
                    e.printStackTrace();
                    Toast.makeText(x.app(), "登录失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String msg) {
                // The message supplied by NetUtils is shown; no result is set and the screen stays
                // open.
                Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Closes the progress dialog that Login showed before posting.
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 将角色选择的结果转交给上一界面
        if (requestCode == 0 && resultCode != 0) {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Callers choose the request code; LoginMainActivity uses 0 and switches on 100, 101, 102 and
     * 2.
     */
    public static void goUI(Activity activity, final int requestCode) {
        Intent intent = new Intent(activity, LoginGoActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
