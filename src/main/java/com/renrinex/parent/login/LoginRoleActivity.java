/*
 * Lets a user who has logged in under more than one role pick which role to continue as, then
 * stores that role's login data. The caller passes up to three JSON login responses as intent
 * extras through goUI, and showUI parses each one into its field and shows only the rows whose
 * extra is non-empty. Tapping a row marks its icon in BtnRole and queues a message on the handler.
 * A second later the handler runs BtnGo, which writes the chosen role's ids, token and server
 * settings to shared preferences and the database, then finishes with the role code (100 student,
 * 101 parent, 102 teacher) as the result code.
 */
package com.renrinex.parent.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.db.Parent;
import com.renrinex.parent.db.Student;
import com.renrinex.parent.db.Teacher;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_login_role)
public class LoginRoleActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.lin_login_role_student)
    private LinearLayout lin_login_role_student;

    @ViewInject(R.id.lin_login_role_parent)
    private LinearLayout lin_login_role_parent;

    @ViewInject(R.id.lin_login_role_teacher)
    private LinearLayout lin_login_role_teacher;

    @ViewInject(R.id.img_login_role_student)
    private AppCompatImageView img_login_role_student;

    @ViewInject(R.id.img_login_role_parent)
    private AppCompatImageView img_login_role_parent;

    @ViewInject(R.id.img_login_role_teacher)
    private AppCompatImageView img_login_role_teacher;

    /**
     * Parsed login responses for each role, filled in by showUI; each stays null when its extra is
     * empty or fails to parse, and BtnGo reads the one for the chosen role.
     */
    private JSONObject mJsonStudent = null, mJsonParent = null, mJsonTeacher = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUI();
    }

    @Override
    protected void onDestroy() {
        // Drops a role selection still waiting out its one-second delay, so BtnGo does not run
        // against an activity that is being destroyed.
        handler.removeMessages(0);
        super.onDestroy();
    }

    private void showUI() {
        tv_bar_title.setText("选择身份");
        // A missing or empty extra hides that role's row, so a role is offered only when the
        // caller supplied its login response.
        if (TextUtils.isEmpty(getIntent().getStringExtra("Student"))) {
            this.lin_login_role_student.setVisibility(View.GONE);
        } else {
            this.lin_login_role_student.setVisibility(View.VISIBLE);
            try {
                // A parse failure is only printed and leaves mJsonStudent unset.
                this.mJsonStudent = new JSONObject(getIntent().getStringExtra("Student"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(getIntent().getStringExtra("Parent"))) {
            this.lin_login_role_parent.setVisibility(View.GONE);
        } else {
            this.lin_login_role_parent.setVisibility(View.VISIBLE);
            try {
                this.mJsonParent = new JSONObject(getIntent().getStringExtra("Parent"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(getIntent().getStringExtra("Teacher"))) {
            this.lin_login_role_teacher.setVisibility(View.GONE);
        } else {
            this.lin_login_role_teacher.setVisibility(View.VISIBLE);
            try {
                this.mJsonTeacher = new JSONObject(getIntent().getStringExtra("Teacher"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Event(value = {R.id.img_bar_back}, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = {R.id.lin_login_role_student}, type = View.OnClickListener.class)
    private void onClickRoleStudent(View view) {
        // 100 is the student code; BtnRole and BtnGo both switch on it, and BtnGo hands it to
        // setResult.
        BtnRole(100);
    }

    @Event(value = {R.id.lin_login_role_parent}, type = View.OnClickListener.class)
    private void onClickRoleParent(View view) {
        // 101 is the parent code, handled by the same switches.
        BtnRole(101);
    }

    @Event(value = {R.id.lin_login_role_teacher}, type = View.OnClickListener.class)
    private void onClickRoleTeacher(View view) {
        // 102 is the teacher code, handled by the same switches.
        BtnRole(102);
    }

    /**
     * Runs on the handler a second after a role tap. It first resets all three icons to unchecked,
     * so the mark set by BtnRole clears whatever the outcome. It then reads the chosen role's
     * response: code 0 means success and its info object is copied into preferences and the
     * database, and any other code shows the response's msg as a toast.
     */
    private void BtnGo(int arg1) {
        SharedPreferences _Pf = BaseSharedPreferences.getSharedPreferences(this);
        // Database handle used for saveOrUpdate, which writes a new row or updates an existing
        // one.
        DbManager dbManager = x.getDb(new BaseApplication().mDaoConfig);
        img_login_role_student.setImageResource(R.drawable.icon_login_role_student_unchecked);
        img_login_role_parent.setImageResource(R.drawable.icon_login_role_parent_unchecked);
        img_login_role_teacher.setImageResource(R.drawable.icon_login_role_teacher_unchecked);
        switch (arg1) {
            case 100:
                try {
                    // getInt throws if code is absent; that lands in the outer catch below, which
                    // only prints, so the screen stays open with no message.
                    if (this.mJsonStudent.getInt("code") == 0) {
                        try {
                            JSONObject mJsonInfo = this.mJsonStudent.getJSONObject("info");
                            Parent mParent = new Parent();
                            mParent.setParent_Id(mJsonInfo.getString("user_id"));
                            mParent.setParent_Token(mJsonInfo.getString("token"));
                            // Each key is committed on its own, so if a later getString throws
                            // because a field is missing, the keys already written stay saved
                            // while the inner catch shows the failure toast and the activity stays
                            // open.
                            _Pf.edit().putString("_User_Type", "student").commit();
                            _Pf.edit().putString("_Parent_Id", mParent.getParent_Id()).commit();
                            _Pf.edit().putString("_Parent_Token", mParent.getParent_Token()).commit();
                            JSONObject mJsonUserInfo = mJsonInfo.getJSONObject("user_info");
                            _Pf.edit().putString("_Student_Id", mJsonUserInfo.getString("student_number")).commit();
                            _Pf.edit().putString("_Student_Name", mJsonUserInfo.getString("student_name")).commit();
                            _Pf.edit().putString("_Student_Logo", mJsonUserInfo.getString("avatar")).commit();
                            JSONObject mJsonConfigInfo = mJsonInfo.getJSONObject("config_info");
                            _Pf.edit().putString("_Student_App_Url", mJsonConfigInfo.getString("app_parent_api_url")).commit();
                            _Pf.edit().putString("_Student_Wap_Url", mJsonConfigInfo.getString("wap_api_url")).commit();
                            _Pf.edit().putString("_Student_File_Url", mJsonConfigInfo.getString("file_api_url")).commit();
                            // The student path also fills some _Teacher_ keys (domain, school name
                            // and logo) from the same config_info.
                            _Pf.edit().putString("_Teacher_Domain_Url", mJsonConfigInfo.getString("domain")).commit();
                            _Pf.edit().putString("_Teacher_School_Name", mJsonConfigInfo.getString("school_name")).commit();
                            _Pf.edit().putString("_Teacher_School_Logo", mJsonConfigInfo.getString("school_logo")).commit();
                            // The Parent row holds the student login's user_id and token, the same
                            // values written to _Parent_Id and _Parent_Token.
                            dbManager.saveOrUpdate(mParent);
                            Student mStudent = new Student();
                            mStudent.setSchool_Id(mJsonInfo.getString("school_identity"));
                            mStudent.setSchool_Name(mJsonConfigInfo.getString("school_name"));
                            mStudent.setSchool_Logo(mJsonConfigInfo.getString("school_logo"));
                            mStudent.setAppUrl(mJsonConfigInfo.getString("app_parent_api_url"));
                            mStudent.setWapUrl(mJsonConfigInfo.getString("wap_api_url"));
                            mStudent.setFileUrl(mJsonConfigInfo.getString("file_api_url"));
                            // VIP is true only for the exact string Y; N, y or an empty string all
                            // give false.
                            mStudent.setVip(mJsonInfo.getString("is_pay").equals("Y"));
                            mStudent.setVip_Deadline(mJsonInfo.getString("vip_date"));
                            mStudent.setStudent_Id(mJsonUserInfo.getString("student_number"));
                            mStudent.setStudent_Name(mJsonUserInfo.getString("student_name"));
                            mStudent.setStudent_Head(mJsonUserInfo.getString("avatar"));
                            dbManager.saveOrUpdate(mStudent);
                            // The result code is the role code, 100 here, so the caller of goUI
                            // learns which role was chosen; no data intent is attached.
                            setResult(arg1);
                            finish();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(x.app(), "登录失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // Non-zero code: the server's own msg is shown and the screen stays open for
                    // another choice.
                    Toast.makeText(x.app(), this.mJsonStudent.getString("msg"), Toast.LENGTH_SHORT).show();
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            case 101:
                try {
                    // The parent path stores only the id, token and user type, with no school or
                    // server settings.
                    if (this.mJsonParent.getInt("code") == 0) {
                        try {
                            JSONObject mJsonInfo = this.mJsonParent.getJSONObject("info");
                            Parent mParent = new Parent();
                            mParent.setParent_Id(mJsonInfo.getString("user_id"));
                            mParent.setParent_Token(mJsonInfo.getString("token"));
                            // The type string here is parents, while the other branches use the
                            // singular student and teacher.
                            _Pf.edit().putString("_User_Type", "parents").commit();
                            _Pf.edit().putString("_Parent_Id", mParent.getParent_Id()).commit();
                            _Pf.edit().putString("_Parent_Token", mParent.getParent_Token()).commit();
                            dbManager.saveOrUpdate(mParent);
                            setResult(arg1);
                            finish();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(x.app(), "登录失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    Toast.makeText(x.app(), this.mJsonParent.getString("msg"), Toast.LENGTH_SHORT).show();
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            case 102:
                try {
                    // The teacher path saves a Teacher row instead of a Parent row and writes only
                    // _Teacher_ keys plus _User_Type.
                    if (this.mJsonTeacher.getInt("code") == 0) {
                        try {
                            JSONObject mJsonInfo = this.mJsonTeacher.getJSONObject("info");
                            Teacher mTeacher = new Teacher();
                            mTeacher.setTeacher_Id(mJsonInfo.getString("user_id"));
                            mTeacher.setTeacher_Token(mJsonInfo.getString("token"));
                            _Pf.edit().putString("_Teacher_School_Id", mJsonInfo.getString("school_identity")).commit();
                            _Pf.edit().putString("_Teacher_Id", mTeacher.getTeacher_Id()).commit();
                            _Pf.edit().putString("_Teacher_Token", mTeacher.getTeacher_Token()).commit();
                            JSONObject mJsonUserInfo = mJsonInfo.getJSONObject("user_info");
                            _Pf.edit().putString("_Teacher_Name", mJsonUserInfo.getString("user_name")).commit();
                            _Pf.edit().putString("_Teacher_Logo", mJsonUserInfo.getString("avatar")).commit();
                            JSONObject mJsonConfigInfo = mJsonInfo.getJSONObject("config_info");
                            // The teacher app URL comes from app_teacher_api_url, whereas the
                            // student path reads app_parent_api_url.
                            _Pf.edit().putString("_Teacher_App_Url", mJsonConfigInfo.getString("app_teacher_api_url")).commit();
                            _Pf.edit().putString("_Teacher_Wap_Url", mJsonConfigInfo.getString("wap_api_url")).commit();
                            _Pf.edit().putString("_Teacher_File_Url", mJsonConfigInfo.getString("file_api_url")).commit();
                            _Pf.edit().putString("_Teacher_School_Name", mJsonConfigInfo.getString("school_name")).commit();
                            _Pf.edit().putString("_Teacher_School_Logo", mJsonConfigInfo.getString("school_logo")).commit();
                            // _User_Type is written last in this branch, so a missing field
                            // earlier leaves the previously stored type in place.
                            _Pf.edit().putString("_User_Type", "teacher").commit();
                            dbManager.saveOrUpdate(mTeacher);
                            setResult(arg1);
                            finish();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(x.app(), "登录失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    Toast.makeText(x.app(), this.mJsonTeacher.getString("msg"), Toast.LENGTH_SHORT).show();
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Shows the tapped role as checked and schedules BtnGo for one second later. Removing any
     * queued message first means rapid taps keep only the last one. For example, tapping student
     * at 0 ms and parent at 500 ms cancels the student message, and BtnGo(101) runs at about 1500
     * ms. The student icon stays checked until BtnGo resets all icons.
     */
    private void BtnRole(int arg1) {
        Message mMessage = new Message();
        mMessage.what = 0;
        // arg1 carries the role code to handleMessage, which passes it straight to BtnGo.
        mMessage.arg1 = arg1;
        handler.removeMessages(0);
        handler.sendMessageDelayed(mMessage, 1000);
        switch (arg1) {
            case 100:
                img_login_role_student.setImageResource(R.drawable.icon_login_role_student_checked);
                break;
            case 101:
                img_login_role_parent.setImageResource(R.drawable.icon_login_role_parent_checked);
                break;
            case 102:
                img_login_role_teacher.setImageResource(R.drawable.icon_login_role_teacher_checked);
                return;
            default:
                return;
        }
    }

    /**
     * Created while the activity is constructed on its thread, so handleMessage and BtnGo run on
     * that thread and can touch views directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 0 is used, matching the message built in BtnRole and the removeMessages(0)
            // calls.
            if (msg.what == 0) {
                BtnGo(msg.arg1);
            }
        }
    };

    /**
     * Any of the three strings may be null or empty to hide that role. code is the request code
     * the calling activity sees in onActivityResult, with a result code of 100, 101 or 102 after a
     * successful choice.
     */
    public static void goUI(Activity mActivity,String mStudent,String mParent,String mTeacher, int code) {
        Intent intent = new Intent(mActivity, LoginRoleActivity.class);
        intent.putExtra("Student",mStudent);
        intent.putExtra("Parent",mParent);
        intent.putExtra("Teacher",mTeacher);
        mActivity.startActivityForResult(intent, code);
    }
}
