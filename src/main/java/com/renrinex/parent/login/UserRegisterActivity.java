/*
 * Registers a new account by phone number in two network rounds. A tap on the code label asks the
 * server to text a verification code and keeps the returned SMS token. The submit button then
 * validates the form and posts phone, password, code and that token. A successful send starts a
 * 60-second countdown that, together with Is_SendCode, blocks further sends until it ends. A
 * successful registration stores token and user id in shared preferences, saves a User row through
 * the xUtils database and finishes with RESULT_OK. Both requests treat ret 200 as transport
 * success and data.code 0 as business success, and otherwise show the server's msg.
 */
package com.renrinex.parent.login;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.CommonSharedPreferences;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.db.User;
import com.renrinex.parent.utils.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_user_register)
public class UserRegisterActivity extends BaseActivity {

    private String TAG = UserRegisterActivity.class.getName();

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;

    @ViewInject(R.id.edit_register_id)
    private EditText edit_register_id;

    @ViewInject(R.id.edit_register_code)
    private EditText edit_register_code;

    @ViewInject(R.id.edit_register_pwd)
    private EditText edit_register_pwd;

    @ViewInject(R.id.tv_register_code)
    private TextView tv_register_code;

    @ViewInject(R.id.cbox_agree)
    private CheckBox cbox_agree;

    /**
     * Gate for sending a code: true only when no send request is in flight and no countdown is
     * running. It is cleared on tap before the request, kept false by each countdown tick, and
     * restored by the countdown's end or by a request that ended without starting one.
     */
    private boolean Is_SendCode = true;

    /**
     * SMS token from the last successful code send; empty until then, and CheckRegister refuses to
     * submit while it is empty. It is sent back with the register request alongside the typed
     * code.
     */
    private String mSmsToken = "";

    /**
     * Running resend countdown, or null when none; SendCode's onFinished reads null as "no
     * countdown started" when deciding whether sending may be re-enabled.
     */
    private CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShowView();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls from touching the label after the
        // activity is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.onDestroy();
    }

    private void ShowView() {
        tv_bar_title.setText("快速注册");
    }

    @Event(type = View.OnClickListener.class, value = {R.id.ibtn_bar_back})
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.btn_pwd_clear})
    private void onClickPwdClear(View view) {
        edit_register_pwd.setText("");
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_register_code})
    private void onClickCode(View view) {
        // Only the trimmed length is checked, so any 11 characters pass; CheckRegister applies the
        // same rule.
        if (edit_register_id.getText().toString().trim().length() == 11) {
            if (Is_SendCode) {
                //验证码
                Is_SendCode = false;
                SendCode();
            }
        } else {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.btn_register_submit})
    private void onClickSubMit(View view) {
        if (CheckRegister()) {
            //注册
            Register();
        }
    }

    /**
     * Checks fields in a fixed order and shows a toast only for the first failure, so a form with
     * a short phone number and an empty password reports just the phone number. A code typed
     * without a prior successful send still fails on the empty-token check.
     */
    private boolean CheckRegister() {
        boolean isValid = false;

        if (edit_register_id.getText().toString().trim().length() != 11) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else if (edit_register_code.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else if (edit_register_pwd.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        } else if (mSmsToken.length() == 0) {
            Toast.makeText(this, "请输入获取的验证码", Toast.LENGTH_SHORT).show();
        } else if (!cbox_agree.isChecked()) {
            Toast.makeText(this, "请勾选用户协议", Toast.LENGTH_SHORT).show();
        } else {
            isValid = true;
        }

        return isValid;
    }

    private void CountDown() {
        // 60000 ms total with a 1000 ms tick; the label shows whole seconds left by integer
        // division, e.g. 42700 ms shows "42S".
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Is_SendCode = false;
                tv_register_code.setText(millisUntilFinished / 1000 + "S");
            }

            @Override
            public void onFinish() {
                Is_SendCode = true;
                // Reset to null so a later SendCode's onFinished sees no countdown and re-enables
                // sending if that send fails.
                mCountDownTimer = null;
                tv_register_code.setText("获取验证码");
            }
        }.start();
    }

    private void SendCode() {
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(this, "http://api.schoolapp.example/Client");
        mRequestParams.addQueryStringParameter("service", "SMS_Code.GetRegCode");
        mRequestParams.addQueryStringParameter("to", edit_register_id.getText().toString().trim());
        // The date is formatted in the device's default time zone, so the key is different on each
        // calendar day.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // smskey = md5(手机号 + salt + 当天日期)
        mRequestParams.addQueryStringParameter("smskey", DisplayUtil.md5(edit_register_id.getText().toString().trim() + "YOUR_SMS_SALT" + mSimpleDateFormat.format(new Date())));

        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, "ret: " + result.optInt("ret"));

                AnalysisData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(UserRegisterActivity.this, "验证码发送失败，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                // Runs after success or error. A successful send has already started the
                // countdown, so sending stays blocked; any other outcome leaves mCountDownTimer
                // null and re-enables the code label.
                Is_SendCode = (mCountDownTimer == null);
            }

            private void AnalysisData(JSONObject result) {
                try {
                    // Only ret 200 reads data, where code 0 means the code was sent; any other ret
                    // shows the top-level msg.
                    switch (result.getInt("ret")) {
                        case 200:
                            JSONObject mJsonData = result.getJSONObject("data");
                            if (mJsonData.getInt("code") == 0) {
                                //验证码计时
                                CountDown();

                                // The token is read after the countdown starts, so if info or
                                // smstoken is missing the countdown still runs, mSmsToken keeps
                                // its old value and the JSONException is only logged.
                                JSONObject mJsonInfo = mJsonData.getJSONObject("info");
                                mSmsToken = mJsonInfo.getString("smstoken");

                                Toast.makeText(UserRegisterActivity.this, mJsonData.getString("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(UserRegisterActivity.this, mJsonData.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            Toast.makeText(UserRegisterActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged; the user sees no message.
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The progress dialog stays up for the whole request and is dismissed in onFinished whether it
     * succeeds or fails.
     */
    private void Register() {
        // Touches outside the dialog do not close it while registration runs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        RequestParams mRequestParams = ServiceUrl.GetRequestParams(this, "https://api.schoolapp.example/Client");
        mRequestParams.addQueryStringParameter("service", "User_Register.Register");
        mRequestParams.addQueryStringParameter("account", edit_register_id.getText().toString().trim());
        // The password is sent after trimming, so leading and trailing spaces are dropped.
        mRequestParams.addQueryStringParameter("password", edit_register_pwd.getText().toString().trim());
        mRequestParams.addQueryStringParameter("code", edit_register_code.getText().toString().trim());
        mRequestParams.addQueryStringParameter("smstoken", mSmsToken);

        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, "ret: " + result.optInt("ret"));

                AnalysisData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(UserRegisterActivity.this, "注册失败，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }

            private void AnalysisData(JSONObject result) {
                try {
                    switch (result.getInt("ret")) {
                        case 200:
                            JSONObject mJsonData = result.getJSONObject("data");
                            if (mJsonData.getInt("code") == 0) {
                                JSONObject mJsonInfo = mJsonData.getJSONObject("info");

                                // Built from info (user_id, token) and the nested uinfo object;
                                // any missing key throws JSONException, which skips storing and
                                // finishing.
                                User mUser = new User();

                                mUser.setUser_Id(mJsonInfo.getString("user_id"));
                                mUser.setUser_Token(mJsonInfo.getString("token"));

                                JSONObject mJsonUserInfo = mJsonInfo.getJSONObject("uinfo");

                                mUser.setUser_Name(mJsonUserInfo.getString("username"));
                                mUser.setUser_NickName(mJsonUserInfo.getString("nickname"));
                                mUser.setUser_Phone(mJsonUserInfo.getString("mobile"));
                                mUser.setUser_Head(mJsonUserInfo.getString("avatar"));

                                // New registrations are stored with type 0 and kid flag "N".
                                mUser.setUser_Type(0);
                                mUser.setUser_Kid("N");

                                SharedPreferences mSharedPreferences = CommonSharedPreferences.getSharedPreferences(UserRegisterActivity.this);
                                // Each commit writes synchronously; token and id are written
                                // before the database save, so they stay written even if that save
                                // fails below.
                                mSharedPreferences.edit().putString("_User_Token", mUser.getUser_Token()).commit();
                                mSharedPreferences.edit().putString("_User_Id", mUser.getUser_Id()).commit();

                                BaseApplication mApplication = new BaseApplication();
                                DbManager dbm = x.getDb(mApplication.mDaoConfig);
                                try {
                                    // Only when saveOrUpdate succeeds does the activity report
                                    // RESULT_OK and close; otherwise it stays open with a toast.
                                    dbm.saveOrUpdate(mUser);
                                    setResult(RESULT_OK);
                                    finish();
                                } catch (DbException e) {
                                    e.printStackTrace();
                                    Toast.makeText(UserRegisterActivity.this, "保存用户信息失败", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(UserRegisterActivity.this, mJsonData.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            Toast.makeText(UserRegisterActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        });
    }
}
