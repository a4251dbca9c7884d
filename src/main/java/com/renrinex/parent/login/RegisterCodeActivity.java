/*
 * Sends an SMS verification code to the phone number passed in the Phone extra, checks the code
 * the user types, and then moves on to RegisterOkActivity. onCreate sends the first code at once.
 * A successful send starts a 60-second countdown that blocks resending through isSendCode, and it
 * keeps the sms token and any preset parent name and sex from the reply. When verification
 * succeeds the name and sex are forwarded, and an OK result coming back from that screen is passed
 * up to this activity's caller.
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
public class RegisterCodeActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.tv_register_code_id)
    private AppCompatTextView tv_register_code_id;

    @ViewInject(R.id.edit_register_go_code)
    private AppCompatEditText edit_register_go_code;

    @ViewInject(R.id.tv_register_code_s)
    private AppCompatTextView tv_register_code_s;

    @ViewInject(R.id.tv_register_code_s_title)
    private AppCompatTextView tv_register_code_s_title;

    /**
     * True when a new code may be requested; the countdown sets it false on each tick and true
     * again when it ends.
     */
    private boolean isSendCode = true;
    private String mSmsToken = "";
    /**
     * Optional preset name and sex from the send reply, passed on to RegisterOkActivity; an empty
     * string and -1 mean none was given.
     */
    private String mParentName = "";
    private int mParentSex = -1;
    private CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUI();
        sendCode();
    }

    @Override
    protected void onDestroy() {
        // mTimer stays null until a send succeeds, hence the check; cancelling stops the ticks
        // from updating views after the activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    private void showUI() {
        tv_bar_title.setText("获取验证码");
        tv_register_code_id.setText(getIntent().getStringExtra("Phone"));
    }

    @Event(value = {R.id.img_bar_back}, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = {R.id.tv_register_code_go}, type = View.OnClickListener.class)
    private void onClickCodeGet(View view) {
        if (isSendCode) {
            sendCode();
        } else {
            Toast.makeText(x.app(), "请勿重复发送验证码", Toast.LENGTH_SHORT).show();
        }
    }

    @Event(value = {R.id.tv_register_code_next}, type = View.OnClickListener.class)
    private void onClickCodeNext(View view) {
        // Only requires a non-blank entry; the code itself is judged by the server in checkCode.
        if (edit_register_go_code.getText().toString().trim().length() != 0) {
            checkCode();
        } else {
            Toast.makeText(x.app(), "请输入验证码", Toast.LENGTH_SHORT).show();
        }
    }

    private void CountDown() {
        // 60000 ms total in 1000 ms steps; with 42999 ms left the label shows 42, because the
        // integer division drops the partial second.
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                isSendCode = false;
                tv_register_code_s.setText(String.valueOf(millisUntilFinished / 1000));
                tv_register_code_s_title.setText("秒后");
            }

            @Override
            public void onFinish() {
                isSendCode = true;
                tv_register_code_s.setText("");
                tv_register_code_s_title.setText("");
            }
        };
        mTimer.start();
    }

    private void sendCode() {
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        HashMap<String, String> mMap = new HashMap<String, String>();
        mMap.put("service", "SMS_Code.GetRegCode");
        // The number is read back from the label set in showUI, trimmed.
        mMap.put("to", tv_register_code_id.getText().toString().trim());
        NetUtils.post(this, "http://api.center.example/Coreapi/", mMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject mJsonObject = new JSONObject(result.toString());
                    // The countdown starts as soon as the reply parses as JSON, before info is
                    // read, so a reply lacking info or smstoken still locks resending for a
                    // minute.
                    CountDown();
                    JSONObject mJsonInfo = mJsonObject.getJSONObject("info");
                    mSmsToken = mJsonInfo.getString("smstoken");
                    // InitializeParentinfo and its name and sex are all optional; absent fields
                    // fall back to an empty string and -1.
                    if (mJsonInfo.has("InitializeParentinfo")) {
                        JSONObject mJsonParentinfo = mJsonInfo.getJSONObject("InitializeParentinfo");
                        mParentName = mJsonParentinfo.has("name") ? mJsonParentinfo.getString("name") : "";
                        mParentSex = mJsonParentinfo.has("sex") ? mJsonParentinfo.getInt("sex") : -1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String result) {
                Toast.makeText(x.app(), result, Toast.LENGTH_SHORT).show();
                // A failed send returns to the previous screen instead of offering a retry here.
                onBackPressed();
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
        HashMap<String, String> mMap = new HashMap<String, String>();
        mMap.put("service", "SMS_Code.VerifyCode");
        mMap.put("type", "1");
        mMap.put("to", tv_register_code_id.getText().toString().trim());
        mMap.put("code", edit_register_go_code.getText().toString().trim());
        NetUtils.post(this, "https://api.center.example/Coreapi/", mMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                // Request code 0 matches the case handled in onActivityResult, which forwards an
                // OK result.
                RegisterOkActivity.goUI(RegisterCodeActivity.this, tv_register_code_id.getText().toString().trim(), edit_register_go_code.getText().toString().trim(), mParentName, mParentSex, 0);
            }

            @Override
            public void onError(String result) {
                // On a rejected code the screen stays open so the user can edit the entry and try
                // again.
                Toast.makeText(x.app(), result, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * code is the caller's request code; RegisterGoActivity uses 0.
     */
    public static void goUI(Activity mActivity, String mPhone, int code) {
        Intent intent = new Intent(mActivity, RegisterCodeActivity.class);
        intent.putExtra("Phone", mPhone);
        mActivity.startActivityForResult(intent, code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // Only RESULT_OK is passed on, with its data, and closes this screen too; any
                // other result keeps the user here.
                if (resultCode == Activity.RESULT_OK) {
                    setResult(resultCode, data);
                    finish();
                }
                break;
        }
    }
}
