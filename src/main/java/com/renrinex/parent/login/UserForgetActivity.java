/*
 * Drives the password-reset screen in two network steps. The first step sends a code request with
 * the phone number and a date-keyed hash. The second sends a reset request with the phone number,
 * the new password, the entered code and the SMS token returned by the first step. The user type
 * read from the launching intent picks the Client or Teacher endpoint for both requests.
 * Is_SendCode, the countdown timer and mSmsToken are shared between the click handlers and the
 * asynchronous callbacks: a code request must succeed before submission passes validation, and a
 * successful one locks the code button for sixty seconds.
 */
package com.renrinex.parent.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.utils.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 忘记密码界面
 */
@ContentView(R.layout.activity_user_forget)
public class UserForgetActivity extends BaseActivity {
	@ViewInject(R.id.edit_forget_id)
	private EditText edit_forget_id;
	@ViewInject(R.id.edit_forget_pwd)
	private EditText edit_forget_pwd;
	@ViewInject(R.id.edit_forget_code)
	private EditText edit_forget_code;
	@ViewInject(R.id.tv_bar_title)
	private TextView tv_bar_title;
	@ViewInject(R.id.tv_forget_code)
	private TextView tv_forget_code;

	private String TAG = UserRegisterActivity.class.getName();
	/**
	 * Guards the code button. It is cleared when a request is sent and set again when a request
	 * ends without starting a countdown or when the countdown finishes, so clicks during either
	 * phase start nothing.
	 */
	private boolean Is_SendCode = true;
	/**
	 * Non-null only while a countdown runs. SendCode's onFinished reads it to tell a successful
	 * send from a failed one, and onDestroy cancels it so no tick touches the view after the
	 * activity is gone.
	 */
	private CountDownTimer mCountDownTimer;
	/**
	 * Filled from the code response's info.smstoken. It stays empty until a code request succeeds,
	 * which makes CheckRegister reject submission.
	 */
	private String mSmsToken = "";
	/**
	 * 0 selects the Client endpoint and 1 the Teacher endpoint. It comes from the UserType extra
	 * set by the login screen and defaults to 0.
	 */
	private int mUserType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShowView();
	}

	@Override
	protected void onDestroy() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 显示界面
	 */
	private void ShowView() {
		mUserType = getIntent().getIntExtra("UserType", 0);

		tv_bar_title.setText("忘记密码");
	}

	// 返回
	@Event(value = R.id.btn_title_back, type = View.OnClickListener.class)
	private void onClickBack(View view) {
		onBackPressed();
	}

	// 清除密码
	@Event(value = R.id.btn_forget_pwd_clear, type = View.OnClickListener.class)
	private void onClickPwdClear(View view) {
		// Clears only the password field; the phone number and code stay as typed.
		edit_forget_pwd.setText("");
	}

	// 获取验证码
	@Event(value = R.id.tv_forget_code, type = View.OnClickListener.class)
	private void onClickCode(View view) {
		// An 11-character trimmed phone number is the only format check, and a click while
		// Is_SendCode is false is ignored without a message.
		if (edit_forget_id.getText().toString().trim().length() == 11) {
			if (Is_SendCode) {
				// Cleared before the request goes out, so repeated taps during the network call
				// start no second request.
				Is_SendCode = false;
				SendCode();
			}
		} else {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		}
	}

	// 提交
	@Event(value = R.id.btn_register_submit, type = View.OnClickListener.class)
	private void onClickSubMit(View view) {
		if (CheckRegister()) {
			Forget();
		}
	}

	/**
	 * 验证忘记密码输入
	 */
	private boolean CheckRegister() {
		boolean valid = false;

		// Checks run in order and only the first failure is toasted; for example, a valid phone
		// with an empty code shows only the code message.
		if (edit_forget_id.getText().toString().trim().length() != 11) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		} else if (edit_forget_code.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else if (edit_forget_pwd.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (mSmsToken.length() == 0) {
			Toast.makeText(this, "请输入获取的验证码", Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}

		return valid;
	}

	/**
	 * 开启获取验证码倒计时
	 */
	private void CountDown() {
		// 60000 ms in total with 1000 ms ticks; the label shows whole seconds left by integer
		// division, e.g. 42500 ms shows "42S".
		mCountDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				Is_SendCode = false;
				tv_forget_code.setText(millisUntilFinished / 1000 + "S");
			}

			@Override
			public void onFinish() {
				Is_SendCode = true;
				// Clearing the reference lets a later SendCode's onFinished see that no countdown
				// is running and unlock the button.
				mCountDownTimer = null;
				tv_forget_code.setText("获取验证码");
			}
		};
		mCountDownTimer.start();
	}

	/**
	 * 获取验证码
	 */
	private void SendCode() {
		RequestParams mRequestParams = null;
		switch (mUserType) {
		case 0:
			mRequestParams = ServiceUrl.GetRequestParams(this,
					"http://appapi.example/Client");
			break;
		case 1:
			mRequestParams = ServiceUrl.GetRequestParams(this,
					"http://appapi.example/Teacher");
			break;
		}

		mRequestParams.addQueryStringParameter("service",
				"SMS_Code.GetForgetPwdCode");
		mRequestParams.addQueryStringParameter("to", edit_forget_id.getText()
				.toString().trim());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// smskey is the MD5 of the trimmed phone number, the fixed literal and the current date
		// formatted as yyyy-MM-dd, so the same number yields a different key on each calendar day.
		mRequestParams.addQueryStringParameter(
				"smskey",
				DisplayUtil.md5(edit_forget_id.getText().toString().trim()
						+ "zhjy" + format.format(new Date())));
		x.http().post(mRequestParams, new CommonCallback<JSONObject>() {

			@Override
			public void onCancelled(CancelledException cex) {
				cex.printStackTrace();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ex.printStackTrace();
				// Reached on transport failure; onFinished still runs afterwards and unlocks the
				// button for a retry.
				Toast.makeText(UserForgetActivity.this, "验证码发送失败，请检查网络",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {
				// onFinished runs after onSuccess, onError or onCancelled, so a timer exists here
				// only if AnalysisData started one; otherwise the button is unlocked.
				if (mCountDownTimer == null) {
					Is_SendCode = true;
				}
			}

			@Override
			public void onSuccess(JSONObject result) {
				Log.d(TAG, result.toString());
				AnalysisData(result);
			}

			/**
			 * 解析获取的json数据
			 */
			private void AnalysisData(JSONObject result) {
				try {
					// A ret other than 200 toasts the top-level msg. With 200, data.code 0 starts
					// the countdown and then stores the token, and any other code just toasts
					// data.msg.
					switch (result.getInt("ret")) {
					case 200:
						JSONObject mJsonData = result.getJSONObject("data");
						if (mJsonData.getInt("code") == 0) {
							CountDown();
							JSONObject mJsonInfo = mJsonData
									.getJSONObject("info");
							mSmsToken = mJsonInfo.getString("smstoken");
							Toast.makeText(UserForgetActivity.this,
									mJsonData.getString("msg"),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(UserForgetActivity.this,
									mJsonData.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
						break;

					default:
						Toast.makeText(UserForgetActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
						break;
					}
				} catch (JSONException e) {
					// A missing or mistyped field ends parsing here, and if it fails after
					// CountDown the countdown runs while mSmsToken stays unchanged.
					Log.d(TAG, e.toString());
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 忘记密码
	 */
	private void Forget() {
		// The dialog from the base class cannot be dismissed by touching outside, and onFinished
		// closes it whatever the outcome.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		RequestParams mRequestParams = null;
		switch (mUserType) {
		case 0:
			mRequestParams = ServiceUrl.GetRequestParams(this,
					"https://appapi.example/Client");
			break;
		case 1:
			mRequestParams = ServiceUrl.GetRequestParams(this,
					"https://appapi.example/Teacher");
			break;
		}
		mRequestParams.addQueryStringParameter("service",
				"User_Forget.UpdatePwd");
		mRequestParams.addQueryStringParameter("account", edit_forget_id
				.getText().toString().trim());
		mRequestParams.addQueryStringParameter("password", edit_forget_pwd
				.getText().toString().trim());
		mRequestParams.addQueryStringParameter("code", edit_forget_code
				.getText().toString().trim());
		mRequestParams.addQueryStringParameter("smstoken", mSmsToken);
		x.http().post(mRequestParams, new CommonCallback<JSONObject>() {

			@Override
			public void onCancelled(CancelledException cex) {
				cex.printStackTrace();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ex.printStackTrace();
				Toast.makeText(UserForgetActivity.this, "重置密码失败，请检查网络",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {
				dialog.dismiss();
			}

			@Override
			public void onSuccess(JSONObject result) {
				Log.d(TAG, result.toString());
				AnalysisData(result);
			}

			/**
			 * 解析获取的json数据
			 */
			private void AnalysisData(JSONObject result) {
				try {
					switch (result.getInt("ret")) {
					case 200:
						JSONObject mJsonData = result.getJSONObject("data");
						// On success the server message is toasted and the screen closes through
						// onBackPressed; on failure the inputs stay so the user can correct them.
						if (mJsonData.getInt("code") == 0) {
							Toast.makeText(UserForgetActivity.this,
									mJsonData.getString("msg"),
									Toast.LENGTH_SHORT).show();
							onBackPressed();
						} else {
							Toast.makeText(UserForgetActivity.this,
									mJsonData.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
						break;

					default:
						Toast.makeText(UserForgetActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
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
