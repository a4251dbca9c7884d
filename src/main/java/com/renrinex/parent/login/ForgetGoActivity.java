/*
 * Starts password reset by asking for a phone number, then asks the server which account types log
 * in with that number. The answer becomes three flags that are passed to ForgetRoleActivity,
 * opened with request code 0. When that chain ends with RESULT_OK, this screen sets RESULT_OK and
 * finishes as well.
 */
package com.renrinex.parent.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.net.NetUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_register_go)
public class ForgetGoActivity extends BaseActivity {
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.tv_register_flag)
    private AppCompatTextView tv_register_flag;
    @ViewInject(R.id.edit_register_go_id)
    private AppCompatEditText edit_register_go_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showUI();
    }

    private void showUI() {
        tv_bar_title.setText("忘记密码");
        tv_register_flag.setText("接下来需要获得验证码，请输入手机号");
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_bar_back})
    private void onClickBack(View v) {
        onBackPressed();
    }

    @Event(type = View.OnClickListener.class, value = R.id.tv_register_code)
    private void onClickCode(View v) {
        // The only check is for 11 characters after trimming. Digits are not checked, so the
        // server decides whether the number is known.
        if (edit_register_go_id.getText().toString().trim().length() == 11) {
            checkUser();
        } else {
            Toast.makeText(x.app(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }
    }

    private void checkUser() {
        // The dialog cannot be dismissed by tapping outside while the lookup runs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        HashMap<String, String> map = new HashMap<>();
        map.put("service", "SMS_Code.GetForgetPwdUserType");
        map.put("to", edit_register_go_id.getText().toString().trim());
        NetUtils.post(this, "http://api.portal.example/Coreapi/", map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject response1 = new JSONObject(response.toString());
                    // Each role section is optional, and a missing section leaves its flag false.
                    JSONObject info = response1.getJSONObject("info");
                    boolean student = false;
                    if (info.has("student")) {
                        // A role counts only when its login_user is exactly "Y". For example,
                        // {"parents":{"login_user":"Y"}} gives parent true and student and teacher
                        // false.
                        student = info.getJSONObject("student").getString("login_user").equals("Y");
                    }
                    boolean parent = false;
                    if (info.has("parents")) {
                        parent = info.getJSONObject("parents").getString("login_user").equals("Y");
                    }
                    boolean teacher = false;
                    if (info.has("teacher")) {
                        teacher = info.getJSONObject("teacher").getString("login_user").equals("Y");
                    }

                    // Opened even when all three flags are false; the next screen then hides every
                    // role row.
                    ForgetRoleActivity.goUI(ForgetGoActivity.this, edit_register_go_id.getText().toString().trim(),
                            student, parent, teacher, 0);
                } catch (JSONException e) {
                    // A parse failure is only printed, so the user stays on this screen with no
                    // message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(x.app(), errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    public static void goUI(Activity activity, int type) {
        // Opened with startActivity, so the type argument never becomes a request code and no
        // result goes back to the caller.
        activity.startActivity(new Intent(activity, ForgetGoActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // Request 0 is ForgetRoleActivity. RESULT_OK means the password was reset further
                // down the chain.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }
}
