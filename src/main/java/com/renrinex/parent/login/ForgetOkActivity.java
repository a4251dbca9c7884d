/*
 * Sets the new password in the final step of the reset. It sends the typed password with the
 * phone, the verified code and the role received through the intent. On success it shows the
 * server's message and returns RESULT_OK, which ForgetCodeActivity waits for on request code 0
 * before it closes too.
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

@ContentView(R.layout.activity_forget_ok)
public class ForgetOkActivity extends BaseActivity {
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.edit_forget_pwd)
    private AppCompatEditText edit_forget_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUI();
    }

    private void showUI() {
        tv_bar_title.setText("设置密码");
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_bar_back})
    private void onClickBack(View v) {
        onBackPressed();
    }

    @Event(type = View.OnClickListener.class, value = R.id.tv_forget_ok)
    private void onClickForgetOk(View v) {
        // Nothing is sent unless checkForget passes.
        if (checkForget()) {
            Register();
        }
    }

    private void Register() {
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        HashMap<String, String> map = new HashMap<>();
        // Uses the same role codes as the code screen. Any other role, including the default 0,
        // sends no service key.
        switch (getIntent().getIntExtra("Role", 0)) {
            case 100:   //学生
                map.put("service", "User_Forget.StudentUpdatePwd");
                break;
            case 101:   //家长
                map.put("service", "User_Forget.ParentUpdatePwd");
                break;
            case 102:   //教师
                map.put("service", "User_Forget.UpdatePwd");
                break;
        }

        // Phone and code come from the intent, not from this screen, so the code verified on the
        // previous screen is sent again here.
        map.put("mobile", getIntent().getStringExtra("Phone"));
        map.put("password", edit_forget_pwd.getText().toString().trim());
        map.put("code", getIntent().getStringExtra("Code"));

        NetUtils.post(this, "https://api.portal.example/Coreapi/", map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject response1 = new JSONObject(response.toString());
                    // The server's msg is shown as received. A response without msg goes to the
                    // catch below, and the screen stays open.
                    Toast.makeText(ForgetOkActivity.this, response1.getString("msg"), Toast.LENGTH_SHORT).show();
                    // RESULT_OK closes this screen and tells the code screen to close as well.
                    setResult(RESULT_OK);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ForgetOkActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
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

    private boolean checkForget() {
        // Only an empty password is rejected. Spaces at either end are removed here and again
        // before sending.
        if (edit_forget_pwd.getText().toString().trim().length() == 0) {
            Toast.makeText(ForgetOkActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Starts for a result with type as the request code. Code carries the already verified SMS
     * code.
     */
    public static void goUI(Activity activity, String phone, String mCode, int role, int type) {
        Intent intent = new Intent(activity, ForgetOkActivity.class);
        intent.putExtra("Phone", phone);
        intent.putExtra("Code", mCode);
        intent.putExtra("Role", role);
        activity.startActivityForResult(intent, type);
    }

}
