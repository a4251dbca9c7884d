/*
 * Lets the user change their password by entering the old one and the new one twice. Pressing the
 * update button runs CheckPwd, and only when it passes does UpdatePwd pick a service name from the
 * stored user ids and post both passwords. A dialog that cannot be dismissed by an outside tap
 * stays up until the call finishes. On a parsed reply the server's message is shown and the screen
 * finishes with RESULT_OK, which the settings screen answers by logging out.
 */
package com.renrinex.parent.person;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.net.NetUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 个人中心-修改密码
 */
@ContentView(R.layout.activity_person_pwd_update)
public class PersonPwdUpdateActivity extends BaseActivity {

    /**
     * Preferences holding the stored ids and user type that decide which service UpdatePwd calls.
     */
    private SharedPreferences mSharedPreferences;

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;


    @ViewInject(R.id.edit_person_updatepwd_oldpwd)
    private AppCompatEditText edit_person_updatepwd_oldpwd;
    @ViewInject(R.id.edit_person_updatepwd_newpwd)
    private AppCompatEditText edit_person_updatepwd_newpwd;
    @ViewInject(R.id.edit_person_updatepwd_againpwd)
    private AppCompatEditText edit_person_updatepwd_againpwd;

    public PersonPwdUpdateActivity() {
        // Filled in the constructor from the application context, so it is ready before onCreate
        // runs.
        mSharedPreferences = BaseSharedPreferences.getSharedPreferences(x.app());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShowView();
    }

    private void ShowView() {

        tv_bar_title.setText("修改密码");
    }

    @Event(value = R.id.lin_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * Each clear button empties only its own field and leaves the other two as they are.
     */
    @Event(value = R.id.lin_person_updatepwd_oldpwdclear, type = View.OnClickListener.class)
    private void onClickOldpwdClear(View view) {
        edit_person_updatepwd_oldpwd.setText("");
    }

    @Event(value = R.id.lin_person_updatepwd_newpwdclear, type = View.OnClickListener.class)
    private void onClickNewpwdClear(View view) {
        edit_person_updatepwd_newpwd.setText("");
    }

    @Event(value = R.id.lin_person_updatepwd_againpwdclear, type = View.OnClickListener.class)
    private void onClickAgainpwdClear(View view) {
        edit_person_updatepwd_againpwd.setText("");
    }

    @Event(value = R.id.btn_person_updatepwd_update, type = View.OnClickListener.class)
    private void onClickPwdUpdate(View view) {

        if (CheckPwd()) {
            UpdatePwd();
        }

    }

    private void UpdatePwd() {

        // Blocks outside taps so the user waits until onFinish dismisses the dialog, whether the
        // call succeeded or failed.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        HashMap<String, String> params = new HashMap<>();
        // A stored parent id is checked first and wins over a teacher id; under it, a user type of
        // student selects the student service and any other type the personal one. With neither id
        // stored, no service entry is added.
        if (!mSharedPreferences.getString("_Parent_Id", "").equals("")) {
            if (mSharedPreferences.getString("_User_Type", "").equals("student")) {
                params.put("service", "User_StudentCenter.ModifyPassword");
            } else {
                params.put("service", "User_PersonalCenter.ModifyPassword");
            }
        } else if (!mSharedPreferences.getString("_Teacher_Id", "").equals("")) {
            params.put("service", "User_TeacherCenter.ModifyPassword");
        }
        params.put("old_password", edit_person_updatepwd_oldpwd.getText().toString().trim());
        // The confirmation field is sent; CheckPwd has already ensured it equals the trimmed new
        // password.
        params.put("new_password", edit_person_updatepwd_againpwd.getText().toString().trim());

        NetUtils.post(this, "https://api.example/Coreapi/", params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jb = new JSONObject(result.toString());

                    Toast.makeText(PersonPwdUpdateActivity.this, jb.getString("msg"), Toast.LENGTH_SHORT).show();
                    // Any reply that parses and has a msg field ends here with RESULT_OK; a
                    // missing msg throws before this line, so the screen stays open.
                    setResult(Activity.RESULT_OK);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });

    }

    /**
     * Checks the old, new and confirmation fields in that order, then that the last two match; the
     * first failure shows its own message and returns false. Values are trimmed, so input of only
     * spaces counts as empty and " abc" matches "abc".
     */
    private boolean CheckPwd() {

        if (edit_person_updatepwd_oldpwd.getText().toString().trim().length() == 0) {
            Toast.makeText(PersonPwdUpdateActivity.this, "请输入旧密码", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (edit_person_updatepwd_newpwd.getText().toString().trim().length() == 0) {
            Toast.makeText(PersonPwdUpdateActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (edit_person_updatepwd_againpwd.getText().toString().trim().length() == 0) {
            Toast.makeText(PersonPwdUpdateActivity.this, "请输入确认密码", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!edit_person_updatepwd_againpwd.getText().toString().trim().equals(edit_person_updatepwd_newpwd.getText().toString().trim())) {
            Toast.makeText(PersonPwdUpdateActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }


}
