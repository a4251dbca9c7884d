/*
 * Handles sign-in for two account types chosen on screen, parent (0) and teacher (1). The chosen
 * type picks the Client or Teacher endpoint, is passed to the password-reset screen and decides
 * whether the register link shows. After a successful login the token, id and type go into shared
 * preferences and the full User record into the xUtils database. The activity then finishes and
 * opens the parent main screen, the child-binding screen or the teacher main screen. Returning
 * from registration with RESULT_OK routes the same way, using the first User row stored in the
 * database.
 */
package com.renrinex.parent.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.CommonSharedPreferences;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.db.User;
import com.renrinex.parent.main.MainActivity;
import com.renrinex.parent.main.teacher.MainTeacherActivity;
import com.renrinex.parent.user.UserBindingActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登录界面
 */
@ContentView(R.layout.activity_user_login)
public class UserLoginActivity extends BaseActivity {
	@ViewInject(R.id.edit_login_id)
	private EditText edit_login_id;
	@ViewInject(R.id.edit_login_pwd)
	private EditText edit_login_pwd;
	@ViewInject(R.id.img_login_dot_parent)
	private ImageView img_login_dot_parent;
	@ViewInject(R.id.img_login_arrow_parent)
	private ImageView img_login_arrow_parent;
	@ViewInject(R.id.img_login_dot_teacher)
	private ImageView img_login_dot_teacher;
	@ViewInject(R.id.img_login_arrow_teacher)
	private ImageView img_login_arrow_teacher;
	@ViewInject(R.id.tv_login_parent)
	private TextView tv_login_parent;
	@ViewInject(R.id.tv_login_teacher)
	private TextView tv_login_teacher;
	@ViewInject(R.id.tv_login_register)
	private TextView tv_login_register;

	private String TAG = UserLoginActivity.class.getName();
	private int mUserType = 0;					//用户类型		0-家长 1-老师

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 登录
	@Event(value = R.id.btn_login_submit, type = View.OnClickListener.class)
	private void onClickSubmit(View view) {
		if (CheckLogin()) {
			Login();
		}
	}

	// 忘记密码
	@Event(value = R.id.tv_login_forget, type = View.OnClickListener.class)
	private void onClickForget(View view) {
		// Passes the current type so the reset screen calls the matching endpoint.
		startActivity(new Intent(this, UserForgetActivity.class).putExtra(
				"UserType", mUserType));
	}

	// 注册
	@Event(value = R.id.tv_login_register, type = View.OnClickListener.class)
	private void onClickRegister(View view) {
		// Request code 0 is matched in onActivityResult, which routes onward after a successful
		// registration.
		startActivityForResult(new Intent(this, UserRegisterActivity.class), 0);
	}

	// 用户类型 - 家长
	@Event(value = R.id.rl_user_parent, type = View.OnClickListener.class)
	private void onClickParent(View view) {
		CheckUserType(0);
	}

	// 用户类型 - 老师
	@Event(value = R.id.rl_user_teacher, type = View.OnClickListener.class)
	private void onClickTeacher(View view) {
		CheckUserType(1);
	}

	/**
	 * 用户登录选择
	 */
	private void CheckUserType(int usertype) {
		// Every indicator is first reset to the grey unselected state with the register link
		// hidden. Only the chosen type's dot, arrow and green label are then shown, and the
		// register link becomes visible for parents only.
		mUserType = usertype;

		img_login_dot_parent.setVisibility(View.INVISIBLE);
		img_login_dot_teacher.setVisibility(View.INVISIBLE);

		tv_login_parent.setTextColor(Color.parseColor("#9a9a9a"));
		tv_login_teacher.setTextColor(Color.parseColor("#9a9a9a"));

		img_login_arrow_parent.setVisibility(View.INVISIBLE);
		img_login_arrow_teacher.setVisibility(View.INVISIBLE);

		tv_login_register.setVisibility(View.INVISIBLE);

		switch (usertype) {
		case 0:
			img_login_dot_parent.setVisibility(View.VISIBLE);
			tv_login_parent.setTextColor(Color.parseColor("#12c993"));
			img_login_arrow_parent.setVisibility(View.VISIBLE);
			tv_login_register.setVisibility(View.VISIBLE);
			break;
		case 1:
			img_login_dot_teacher.setVisibility(View.VISIBLE);
			tv_login_teacher.setTextColor(Color.parseColor("#12c993"));
			img_login_arrow_teacher.setVisibility(View.VISIBLE);
			tv_login_register.setVisibility(View.INVISIBLE);
			break;

		}
	}

	/**
	 * 验证用户登录输入
	 */
	private boolean CheckLogin() {
		boolean valid = false;

		// The checks run in order: an 11-character phone number first, then a non-empty password.
		// Only the first failure is toasted.
		if (edit_login_id.getText().toString().trim().length() != 11) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		} else if (edit_login_pwd.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}

		return valid;
	}

	/**
	 * 登录
	 */
	private void Login() {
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
		mRequestParams.addQueryStringParameter("service", "User_Login.Client");
		mRequestParams.addQueryStringParameter("account", edit_login_id
				.getText().toString().trim());
		mRequestParams.addQueryStringParameter("password", edit_login_pwd
				.getText().toString().trim());
		x.http().post(mRequestParams, new CommonCallback<JSONObject>() {

			@Override
			public void onCancelled(CancelledException cex) {
				cex.printStackTrace();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ex.printStackTrace();
				Toast.makeText(UserLoginActivity.this, "网络连接失败，请稍后重试",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {
				// Called after success, error or cancel, so the dialog shown in Login is closed on
				// each outcome.
				dialog.dismiss();
			}

			@Override
			public void onSuccess(JSONObject result) {
				// 响应中含有登录令牌，不记录响应内容
				Log.d(TAG, "login response received");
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
						// All fields are read before anything is stored, so a missing key throws
						// JSONException and nothing is saved or opened.
						if (mJsonData.getInt("code") == 0) {
							//存储数据
							JSONObject mJsonInfo = mJsonData
									.getJSONObject("info");
							User mUser = new User();
							mUser.setUser_Id(mJsonInfo.getString("user_id"));
							mUser.setUser_Token(mJsonInfo.getString("token"));

							JSONObject mJsonUserInfo = mJsonInfo
									.getJSONObject("uinfo");
							mUser.setUser_Name(mJsonUserInfo
									.getString("username"));
							mUser.setUser_NickName(mJsonUserInfo
									.getString("nickname"));
							mUser.setUser_Phone(mJsonUserInfo
									.getString("mobile"));
							mUser.setUser_Head(mJsonUserInfo.getString("avatar"));
							// The type comes from the on-screen choice, not from the response.
							mUser.setUser_Type(mUserType);
							// Compared with "Y" below to decide whether a parent goes to the main
							// screen or to child binding.
							mUser.setUser_Kid(mJsonUserInfo.getString("is_relation_child"));

							SharedPreferences mSharedPreferences = CommonSharedPreferences
									.getSharedPreferences(UserLoginActivity.this);
							// Each key is written with its own synchronous commit on the main
							// thread before the database save.
							mSharedPreferences.edit()
									.putString("_User_Token",
											mUser.getUser_Token()).commit();
							mSharedPreferences.edit()
									.putString("_User_Id", mUser.getUser_Id())
									.commit();
							mSharedPreferences.edit()
									.putInt("_User_Type", mUser.getUser_Type())
									.commit();
							
							// A new BaseApplication instance is created only to reach its
							// mDaoConfig, which x.getDb uses to open the database.
							BaseApplication mApplication = new BaseApplication();
							DbManager dbm = x.getDb(mApplication.mDaoConfig);
							try {
								dbm.saveOrUpdate(mUser);
							} catch (DbException e) {
								e.printStackTrace();
							} finally {
								// Placed in finally, so the activity closes and the next screen
								// opens even when the database save throws.
								finish();
								switch (mUser.getUser_Type()) {
								case 0:
									// A parent whose is_relation_child is "Y" goes to
									// MainActivity; any other value opens the binding screen with
									// IsRegister set to false.
									if(mUser.getUser_Kid().equals("Y")){
										startActivity(new Intent(
												UserLoginActivity.this,
												MainActivity.class));
									}else{
										startActivity(new Intent(
												UserLoginActivity.this,
												UserBindingActivity.class).putExtra("IsRegister", false));
									}
									break;
								case 1:
									startActivity(new Intent(
											UserLoginActivity.this,
											MainTeacherActivity.class));
									break;
								}
							}
						} else {
							Toast.makeText(UserLoginActivity.this,
									mJsonData.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
						break;

					default:
						Toast.makeText(UserLoginActivity.this,
								result.getString("msg"), Toast.LENGTH_SHORT)
								.show();
						break;
					}
				} catch (JSONException e) {
					// A parse failure leaves the user on this screen with nothing shown beyond the
					// log.
					Log.d(TAG, e.toString());
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK is handled; any other result does nothing here.
		switch (requestCode) {
		case 0:// 注册界面返回
			switch (resultCode) {
			case Activity.RESULT_OK:
				BaseApplication mApplication = new BaseApplication();
				DbManager dbm = x.getDb(mApplication.mDaoConfig);
				try {
					// Routes from the first stored User row by the same type and is_relation_child
					// rules as Login, but opens binding with IsRegister set to true.
					User mUser = dbm.findFirst(User.class);
					switch (mUser.getUser_Type()) {
					case 0:
						if(mUser.getUser_Kid().equals("Y")){
							startActivity(new Intent(this,MainActivity.class));
						}else{
							startActivity(new Intent(this,UserBindingActivity.class).putExtra("IsRegister", true));
						}
						break;
					case 1:
						startActivity(new Intent(this,MainTeacherActivity.class));
						break;
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			}
			break;
		}
	}
}
