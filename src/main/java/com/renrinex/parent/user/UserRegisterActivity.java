/*
 * Registers a parent account in two server round trips, both started by button clicks. A code
 * request posts the trimmed phone number. On success it stores the returned sms token, starts a
 * 60-second resend lockout and may prefill the name and sex fields. Submission runs the local
 * checks, which also require that token, then posts the phone, password, code, name and sex, with
 * the signature added last. On success the user id and token go to shared preferences and the
 * local database, and the activity finishes with RESULT_OK, passing any returned children as JSON
 * text under "Kids".
 */
package com.renrinex.parent.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.db.Parent;
import com.renrinex.parent.web.WebActivity;

import org.json.JSONArray;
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
    // 标题
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    // 手机号
    @ViewInject(R.id.edit_register_id)
    private AppCompatEditText edit_register_id;
    // 验证码
    @ViewInject(R.id.edit_register_code)
    private AppCompatEditText edit_register_code;
    // 复选框
    @ViewInject(R.id.cbox_agree)
    private AppCompatCheckBox cbox_agree;
    // 获取验证码
    @ViewInject(R.id.tv_register_code)
    private AppCompatTextView tv_register_code;
    // 家长姓名
    @ViewInject(R.id.edit_register_name)
    private AppCompatEditText edit_register_name;
    // 家长性别
    @ViewInject(R.id.rbtn_register_sex_father)
    private AppCompatRadioButton rbtn_register_sex_father;
    @ViewInject(R.id.rbtn_register_sex_mother)
    private AppCompatRadioButton rbtn_register_sex_mother;
    // 密码
    @ViewInject(R.id.edit_register_pwd)
    private AppCompatEditText edit_register_pwd;

    // 是否发送验证
    private boolean Is_SendCode = true;
    // 返回关联验证
    private String mSmsToken = "";
    // 倒计时
    private CountDownTimer mCountDown;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
    }

    @Override
    protected void onDestroy() {
        // mCountDown is null whenever no countdown is running, because onFinish clears it.
        // Cancelling here stops a live timer from updating the button after the activity is gone.
        if (mCountDown != null) {
            mCountDown.cancel();
        }
        super.onDestroy();
    }

    private void ShowView() {
        tv_bar_title.setText("快速注册");
    }

    /**
     * 返回按钮
     * @param view
     */
    @Event(value = R.id.img_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view){
        onBackPressed();
    }

    /**
     * 清空密码
     * @param view
     */
    @Event(value = R.id.img_register_pwd_clear, type = View.OnClickListener.class)
    private void onClickPwdClear(View view){
        edit_register_pwd.setText("");
    }

    /***
     * 获取验证码
     * @param view
     */
    @Event(value = R.id.tv_register_code, type = View.OnClickListener.class)
    private void onClickCode(View view){

        // Only the trimmed length is checked, so any 11 characters pass, digits or not, while 10
        // or 12 characters show the toast.
        if (edit_register_id.getText().toString().trim().length() == 11){
            // 发送验证码
            if (Is_SendCode){
                // The flag is cleared before the request so that a second tap cannot send a
                // duplicate request while the first is still running. It is set back in the
                // request's onFinished when no timer was started, or in the timer's onFinish.
                Is_SendCode = false;
                SendCode();
            }

        }else{
            Toast.makeText(UserRegisterActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 提交注册
     * @param view
     */
    @Event(value = R.id.tv_register_submit, type = View.OnClickListener.class)
    private void onClickSubMit(View view){

        if (CheckRegister()){
            Register();
        }
    }

    /**
     * 协议按钮事件
     * @param view
     */
    @Event(value = R.id.tv_register_agreeMent, type = View.OnClickListener.class)
    private void onClickAgreement(View view){
        AgreeMent();
    }

    /**
     * 注册前置检查
     */
    private boolean CheckRegister(){

        // The checks run in order, and only the first failing one shows a toast. The last check
        // needs mSmsToken, which only a successful code request sets, so a code typed in without
        // one having been requested is rejected.
        if (edit_register_id.getText().toString().trim().length() != 11){
            Toast.makeText(UserRegisterActivity.this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
            return false;
        }else if(edit_register_code.getText().toString().trim().length() == 0){
            Toast.makeText(UserRegisterActivity.this,"请输入验证码", Toast.LENGTH_SHORT).show();
            return false;
        }else if (edit_register_name.getText().toString().trim().length() == 0){
            Toast.makeText(UserRegisterActivity.this,"请输入家长姓名",Toast.LENGTH_SHORT).show();
            return  false;
        }else if (!rbtn_register_sex_father.isChecked() && !rbtn_register_sex_mother.isChecked()){
            Toast.makeText(UserRegisterActivity.this,"请选择家长性别",Toast.LENGTH_SHORT).show();
            return false;
        }else if(edit_register_pwd.getText().toString().trim().length() == 0){
            Toast.makeText(UserRegisterActivity.this,"请输入密码",Toast.LENGTH_SHORT).show();
            return false;
        }else if (mSmsToken.length() == 0){
            Toast.makeText(UserRegisterActivity.this,"请输入获取的验证码",Toast.LENGTH_SHORT).show();
            return  false;
        }
        return true;
    }

    /**
     * 控制发送间隔时间控制
     */
    private void CountDown(){
        // The timer runs 60000 ms in 1000 ms ticks. The button shows whole seconds by integer
        // division, so 45500 ms left shows "45S".
        mCountDown = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The flag is kept false on every tick, so taps on the code button do nothing for
                // the whole countdown.
                Is_SendCode = false;
                // 更新按钮上的值
                tv_register_code.setText((millisUntilFinished/1000)+"S");
            }

            @Override
            public void onFinish() {
                Is_SendCode = true;
                // Nulling the field lets SendCode's onFinished and onDestroy tell that no
                // countdown is running.
                mCountDown = null;
                tv_register_code.setText("获取验证码");
            }
        };
        mCountDown.start();
    }

    /**
     * 注册方法
     */
    private void Register(){
        // The dialog stays up until onFinished, which xUtils calls after success, error or cancel.
        // Touches outside it cannot dismiss it mid-request.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        RequestParams params = ServiceUrl.GetRequestParams(UserRegisterActivity.this, "https://api.center.example/Coreapi/");
        params.addQueryStringParameter("service", "User_Register.Register");
        params.addQueryStringParameter("mobile",edit_register_id.getText().toString().trim());
        params.addQueryStringParameter("password", edit_register_pwd.getText().toString().trim());
        params.addQueryStringParameter("code", edit_register_code.getText().toString().trim());
        params.addQueryStringParameter("name", edit_register_name.getText().toString().trim());
        // CheckRegister has already ensured that one button is checked, so "0" here means the
        // mother button.
        params.addQueryStringParameter("sex", rbtn_register_sex_father.isChecked()?"1":"0");
        // The signature is passed the params built so far, so it has to be added after all the
        // other parameters.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                // 解析数据
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result) {
                try {
                    // Success needs two checks: ret must be 200, and data.code must be 0. Any
                    // other value shows the server's msg. A JSONException is only logged, so the
                    // user sees no message, though the dialog is still dismissed.
                    int ret = result.getInt("ret");
                    if (ret != 200) {
                        Toast.makeText(UserRegisterActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject data = result.getJSONObject("data");
                        int code = data.getInt("code");
                        if (code == 0) {
                            JSONObject info = data.getJSONObject("info");
                            Parent mParent = new Parent();
                            mParent.setParent_Id(info.getString("user_id"));
                            mParent.setParent_Token(info.getString("token"));
                            // 将用户ID和Token缓存到本地
                            SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(UserRegisterActivity.this);
                            // Each line opens its own editor and commits it synchronously before
                            // the database save below.
                            mSharedPreferences.edit().putString("_Parent_Id", mParent.getParent_Id()).commit();
                            mSharedPreferences.edit().putString("_Parent_Token", mParent.getParent_Token()).commit();
                            // 获取初始化的孩子信息
                            JSONArray jsonArray;
                            // A missing initialize_student key is treated like an empty array.
                            if (info.has("initialize_student")){
                                jsonArray = info.getJSONArray("initialize_student");
                            }else {
                                jsonArray = new JSONArray("[]");
                            }
                            // 存储登录家长信息，孩子信息通过返回结果传回
                            DbManager db = x.getDb(new BaseApplication().mDaoConfig);
                            // Because of the finally block, the activity still finishes with
                            // RESULT_OK when the database save throws, and the id and token are
                            // already in shared preferences.
                            try {
                                db.saveOrUpdate(mParent);
                            } catch (DbException e) {
                                e.printStackTrace();
                            } finally {
                                // 关闭注册页面
                                if (jsonArray.length() == 0){
                                    // With no children, the result carries no intent data, so the
                                    // caller can tell the two cases apart.
                                    setResult(RESULT_OK);
                                }else {
                                    Intent mIntent = new Intent();
                                    Bundle mBundle = new Bundle();
                                    // The children travel as one JSON array string, for example
                                    // "[{...},{...}]", under the "Kids" key.
                                    mBundle.putString("Kids",jsonArray.toString());
                                    mIntent.putExtras(mBundle);
                                    setResult(RESULT_OK, mIntent);
                                }
                                finish();
                            }
                        } else {
                            Toast.makeText(UserRegisterActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Network failures show a toast and leave the form filled in, so the user can
                // submit again.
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
        });
    }

    /**
     * 获取协议
     */
    private void AgreeMent(){
        // The agreement page opens with no extras, so WebActivity decides on its own what to load.
        Intent mIntent = new Intent(UserRegisterActivity.this, WebActivity.class);
        startActivity(mIntent);
    }

    /**
     * 发送验证码
     */
    private void SendCode(){
        // Unlike Register, this shows no dialog. The only feedback while it runs is that the
        // button ignores taps.
        RequestParams params = ServiceUrl.GetRequestParams(UserRegisterActivity.this, "http://api.center.example/Coreapi/");
        params.addQueryStringParameter("service", "SMS_Code.GetRegCode");
        params.addQueryStringParameter("to",edit_register_id.getText().toString().trim());
        // As in Register, the signature must come after the service and "to" parameters.
        params.addQueryStringParameter("signature",ServiceUrl.SortRequestParams(params));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                // 解析数据
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result) {
                try {
                    int ret = result.getInt("ret");
                    if (ret != 200){
                        Toast.makeText(UserRegisterActivity.this, result.getString("msg"),Toast.LENGTH_SHORT).show();
                    }else{
                        JSONObject data = result.getJSONObject("data");
                        int code = data.getInt("code");
                        // The countdown starts before info is read. If info or smstoken is
                        // missing, the JSONException leaves the lockout running while mSmsToken
                        // stays empty, and CheckRegister will still reject submission.
                        if (code == 0){
                            // 开始倒计时
                            CountDown();
                            // 获取信息列
                            JSONObject info = data.getJSONObject("info");
                            // 获取临时验证
                            mSmsToken = info.getString("smstoken");
                            // 判断是否有初始化信息，有就赋值
                            if (info.has("InitializeParentinfo")){
                                // 获取家长基本信息，进行赋值
                                JSONObject InitializeParentInfo = info.getJSONObject("InitializeParentinfo");
                                // 赋值姓名
                                edit_register_name.setText(InitializeParentInfo.has("name")?InitializeParentInfo.getString("name"):"");
                                // 判断性别
                                if (InitializeParentInfo.has("sex")){
                                    // 1 checks the father button and 0 checks the mother button.
                                    // Any other value, or a missing key, leaves the user's choice
                                    // as it was.
                                    if (InitializeParentInfo.getInt("sex") == 1){
                                        rbtn_register_sex_father.setChecked(true);
                                    }else if(InitializeParentInfo.getInt("sex") == 0){
                                        rbtn_register_sex_mother.setChecked(true);
                                    }
                                }
                            }
                            // The server's msg is shown in both branches, so the same toast is
                            // used for success and for failure.
                            Toast.makeText(UserRegisterActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(UserRegisterActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // On network failure no timer starts, so onFinished below re-enables the code
                // button at once.
                Toast.makeText(UserRegisterActivity.this, "验证码发送失败，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                // If a countdown started, the timer owns the flag and restores it in onFinish.
                // Otherwise, after an error, a non-200 ret, a nonzero code, a cancel or a parse
                // failure before CountDown, the flag is restored here so the user can retry
                // immediately.
                if (mCountDown == null) {
                    Is_SendCode = true;
                }
            }
        });
    }
}
