/*
 * Texts a verification code to the phone passed in as soon as the screen opens, and lets the user
 * resend only after a 60-second countdown. The Role extra (100 student, 101 parent, 102 teacher)
 * picks which send service is called and is passed on unchanged. Once the server accepts the typed
 * code, ForgetOkActivity opens with request code 0. When it returns RESULT_OK, this screen returns
 * RESULT_OK and finishes too, so the reset chain closes step by step.
 */
package com.renrinex.parent.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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

@ContentView(R.layout.activity_register_code)
public class ForgetCodeActivity extends BaseActivity {
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.tv_register_code_id)
    private AppCompatTextView tv_register_code_id;
    @ViewInject(R.id.tv_register_code_s)
    private AppCompatTextView tv_register_code_s;
    @ViewInject(R.id.tv_register_code_s_title)
    private AppCompatTextView tv_register_code_s_title;
    @ViewInject(R.id.edit_register_go_code)
    private AppCompatEditText edit_register_go_code;

    /**
     * True when a send is allowed. The countdown clears it on each tick and sets it back when it
     * ends.
     */
    private boolean isSendCode = true;                          //验证码发送状态
    /**
     * Filled from info.smstoken of a successful send response.
     */
    private String mSmsToken = "";                              //验证码会话令牌
    private String mParentName = "";                            //家长姓名
    private int mParentSex = -1;                                //家长性别
    /**
     * Kept so onDestroy can cancel a running countdown.
     */
    private CountDownTimer mCountDownTimer;                     //倒计时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUI();
        // The code is requested right away, so the user does not have to tap send on first entry.
        sendCode();
    }

    private void showUI() {
        tv_bar_title.setText("获取验证码");
        // The number comes only from the Phone extra and is read back from this view when sending
        // and verifying.
        tv_register_code_id.setText(getIntent().getStringExtra("Phone"));
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_bar_back})
    private void onClickBack(View v) {
        onBackPressed();
    }

    @Event(type = View.OnClickListener.class, value = R.id.tv_register_code_get)
    private void onClickCodeGet(View v) {
        // While a countdown runs, a tap only shows a toast and sends nothing.
        if (isSendCode) {
            sendCode();
        } else {
            Toast.makeText(x.app(), "请勿重复发送验证码", Toast.LENGTH_SHORT).show();
        }
    }

    @Event(type = View.OnClickListener.class, value = R.id.tv_register_code_register)
    private void onClickCodeNext(View v) {
        // Only emptiness is checked here; the server decides in checkCode whether the code is
        // correct.
        if (edit_register_go_code.getText().toString().trim().length() != 0) {
            checkCode();
        } else {
            Toast.makeText(x.app(), "请输入验证码", Toast.LENGTH_SHORT).show();
        }
    }

    private void CountDown() {
        // Counts 60 seconds in 1-second steps. Each tick shows whole seconds left, for example
        // 45500 ms remaining shows 45.
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            //参数1为总计时，参数2为间隔时间(毫秒)
            @Override
            public void onTick(long millisUntilFinished) {
                // Set on every tick, so the flag stays false for the whole run.
                isSendCode = false;
                tv_register_code_s.setText(String.valueOf(millisUntilFinished / 1000));
                tv_register_code_s_title.setText("秒后");
            }

            @Override
            public void onFinish() {
                // Reset at the end so the next send tap is allowed, and the countdown text is
                // cleared.
                isSendCode = true;
                tv_register_code_s.setText("");
                tv_register_code_s_title.setText("");
            }
        }.start();
    }

    private void sendCode() {
        // The inherited progress dialog covers the screen while the request runs, and taps outside
        // it do not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        HashMap<String, String> map = new HashMap<>();
        // Role comes from the intent and defaults to 0. Any role other than 100, 101 or 102 leaves
        // the service key unset.
        switch (getIntent().getIntExtra("Role", 0)) {
            case 100:   //学生
                map.put("service", "SMS_Code.GetStudentForgetPwdCode");
                break;
            case 101:   //家长
                map.put("service", "SMS_Code.GetParentsForgetPwdCode");
                break;
            case 102:   //教师
                map.put("service", "SMS_Code.GetForgetPwdCode");
                break;
        }

        map.put("to", tv_register_code_id.getText().toString().trim());

        NetUtils.post(this, "http://api.portal.example/Coreapi/", map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject response1 = new JSONObject(response.toString());

                    // The countdown starts as soon as the response parses and before the token is
                    // read, so a response without info still locks resend for 60 seconds.
                    CountDown();

                    JSONObject info = response1.getJSONObject("info");
                    mSmsToken = info.getString("smstoken");
                } catch (JSONException e) {
                    // Parse errors are only printed, and the user sees no message.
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

    private void checkCode() {
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "SMS_Code.VerifyCode");
        // Sends type 2 together with the phone and the typed code to the verify service.
        map.put("type", "2");
        map.put("to", tv_register_code_id.getText().toString().trim());
        map.put("code", edit_register_go_code.getText().toString().trim());
        NetUtils.post(this, "https://api.portal.example/Coreapi/", map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object response) {
                // On success the verified code goes forward with the phone and role. Request code
                // 0 matches the case handled in onActivityResult.
                ForgetOkActivity.goUI(ForgetCodeActivity.this, tv_register_code_id.getText().toString().trim(), edit_register_go_code.getText().toString().trim(), getIntent().getIntExtra("Role", 0), 0);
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

    @Override
    protected void onDestroy() {
        if (mCountDownTimer != null) {
            // Stops the timer so its callbacks do not update views after the screen is gone.
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Starts this screen for a result, with type as the request code. The caller receives
     * RESULT_OK once the password has been reset.
     */
    public static void goUI(Activity activity, String phone, int role, int type) {
        Intent intent = new Intent(activity, ForgetCodeActivity.class);
        intent.putExtra("Phone", phone);
        intent.putExtra("Role", role);
        activity.startActivityForResult(intent, type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 0 is ForgetOkActivity. On RESULT_OK this screen passes RESULT_OK back and
            // finishes, so each earlier step can close in turn.
            case 0:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

}
