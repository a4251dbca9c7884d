/*
 * Resets a password by SMS code: the user enters an 11-digit phone number, requests a code, then
 * submits the code with a new password. SendCode posts a signed request; on success it stores the
 * returned "smstoken" and starts a 60-second countdown on the code button, and CheckRegister
 * refuses to submit until that token is set. Is_SendCode blocks repeated code requests and is set
 * back to true only when the countdown ends or when a request finishes without starting one. The
 * "UserType" extra chooses whether ForgetPwd sends the number as "account" (0) or "mobile" (1).
 */
package com.renrinex.parent.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.net.NetUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.activity_user_forget)
public class UserForgetActivity extends BaseActivity {

    private String  TAG        = UserForgetActivity.class.getName();

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;                                         //标题
    @ViewInject(R.id.edit_forget_id)
    private AppCompatEditText   edit_forget_id;                                     //登录手机号
    @ViewInject(R.id.edit_forget_code)
    private AppCompatEditText   edit_forget_code;                                   //验证码
    @ViewInject(R.id.edit_forget_pwd)
    private AppCompatEditText   edit_forget_pwd;                                    //登录密码
    @ViewInject(R.id.tv_forget_code)
    private AppCompatTextView   tv_forget_code;                                     //获取验证码

    /**
     * True when a new code may be requested; set false on tap before the request is sent, so a
     * double tap sends only one request.
     */
    private boolean             Is_SendCode = true;                                 //是否可以获取验证码
    /**
     * Filled from the send-code response; while empty, no code has been obtained and submitting is
     * refused.
     */
    private String              mSmsToken   = "";                                   //短信TOKEN
    /**
     * Non-null while a countdown is running; the send request's onFinished checks it to decide
     * whether to allow sending again.
     */
    private CountDownTimer      mCountDownTimer;                                    //倒计时
    /**
     * 0 or 1 from the "UserType" extra; picks the field name under which ForgetPwd sends the phone
     * number.
     */
    private int mUserType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks no longer update the code button after the activity
        // is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void ShowView() {
        mUserType = getIntent().getIntExtra("UserType", 0);
        tv_bar_title.setText("忘记密码");
    }

    @Event(value = R.id.img_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = R.id.img_forget_pwd_delete, type = View.OnClickListener.class)
    private void onClickPwdClear(View view) {
        edit_forget_pwd.setText("");
    }

    @Event(value = R.id.btn_forget_code, type = View.OnClickListener.class)
    private void onClickCode(View view) {
        // Only a trimmed input of exactly 11 characters is accepted; the flag then drops taps
        // while a request or countdown is in progress.
        if (edit_forget_id.getText().toString().trim().length() == 11) {
            if (Is_SendCode) {
                Is_SendCode = false;
                SendCode();
            }
        } else {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }
    }

    @Event(value = R.id.btn_forget_submit, type = View.OnClickListener.class)
    private void onClickSubMit(View view) {
        if (CheckRegister()) ForgetPwd();
    }

    private boolean CheckRegister() {
        // Checks stop at the first failure, in order: phone length, code, password, then whether a
        // code was obtained, which only mSmsToken shows.
        if (edit_forget_id.getText().toString().trim().length() != 11) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return false;
        } else if (edit_forget_code.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return false;
        } else if (edit_forget_pwd.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return false;
        } else if (mSmsToken.length() == 0) {
            Toast.makeText(this, "请输入获取的验证码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void CountDown() {
        // 60000 ms with a 1000 ms tick; the label shows whole seconds left, e.g. 59400 ms left
        // shows "59S".
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Kept false on every tick so nothing allows sending again mid-countdown.
                Is_SendCode = false;
                tv_forget_code.setText(millisUntilFinished / 1000 + "S");
            }

            @Override
            public void onFinish() {
                Is_SendCode = true;
                // Cleared so that onDestroy and a later request's onFinished see no running timer.
                mCountDownTimer = null;
                tv_forget_code.setText("获取验证码");
            }
        }.start();
    }


    private void SendCode() {
        RequestParams   params = null;
        // Both user types use the same address for the code request.
        switch (mUserType) {
            case 0:
                params = ServiceUrl.GetRequestParams(this, "http://api.service.example/Coreapi/");
                break;
            case 1:
                params = ServiceUrl.GetRequestParams(this, "http://api.service.example/Coreapi/");
                break;
        }
        params.addQueryStringParameter("service", "SMS_Code.GetForgetPwdCode");
        params.addQueryStringParameter("to", edit_forget_id.getText().toString().trim());
        // The signature is computed from the parameters added above, so it is added after them.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                AnalysisData(jsonObject);
            }

            private void AnalysisData(JSONObject jsonObject) {
                try {
                    if (jsonObject.getInt("ret") != 200) {
                        Toast.makeText(UserForgetActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject object = jsonObject.getJSONObject("data");
                        if (object.getInt("code") == 0) {
                            // Starting the timer sets mCountDownTimer, which stops onFinished from
                            // allowing another request straight away.
                            CountDown();
                            JSONObject jsonObject1 = object.getJSONObject("info");
                            mSmsToken = jsonObject1.getString("smstoken");

                            Toast.makeText(UserForgetActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(UserForgetActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e, boolean b) {
                e.printStackTrace();
                Toast.makeText(UserForgetActivity.this, "验证码发送失败，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {
                e.printStackTrace();
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel; if no countdown was started,
                // because of a failed status, a parse error or a network error, sending is allowed
                // again at once.
                if (mCountDownTimer == null) {
                    Is_SendCode = true;
                }
            }
        });
    }

    private void ForgetPwd() {
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        HashMap<String, String> map = new HashMap<>();
        String url = "";
        // UserType 0 sends the phone number as "account", 1 as "mobile"; the remaining fields are
        // the same for both.
        switch (mUserType) {
            case 0:
                url = "https://api.service.example/Coreapi/";
                map.put("account", edit_forget_id.getText().toString().trim());
                break;
            case 1:
                url = "https://api.service.example/Coreapi/";
                map.put("mobile", edit_forget_id.getText().toString().trim());
                break;
        }
        map.put("service", "User_Forget.UpdatePwd");
        // The new password is trimmed, so leading and trailing spaces are not part of it.
        map.put("password", edit_forget_pwd.getText().toString().trim());
        map.put("code", edit_forget_code.getText().toString().trim());
        NetUtils.post(this, url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                try {
                    JSONObject object = new JSONObject(o.toString());
                    // Any parsable response with a "msg" shows that message and closes the screen;
                    // a response that fails to parse or lacks "msg" leaves the screen open.
                    Toast.makeText(x.app(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                    onBackPressed();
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
                // Dismisses the progress dialog shown at the start of ForgetPwd.
                dialog.dismiss();
            }
        });
    }
}
