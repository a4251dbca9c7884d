/*
 * Hosts two fragments, a main page and a user page, behind a two-tab bar, and checks a server for
 * a newer app version at startup. onCreate builds both fragment instances, selects tab 0, then
 * posts the version request. Tab clicks call CheckBtn, which recolors the tabs and hides the
 * visible fragment before adding or showing the chosen one, reusing any fragment the
 * FragmentManager already holds under its class-name tag. A reply reporting a version newer than
 * 0.2 opens a dialog that can launch the download link, and the back key needs two presses within
 * two seconds to close.
 */
package com.renrinex.parent.main.teacher;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMShareAPI;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.login.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main_teacher)
public class MainTeacherActivity extends BaseActivity {

	private String TAG = MainTeacherActivity.class.getName();

	private MainTeacherFragment mMainTeacherFragment;
	private UserTeacherFragment mUserTeacherFragment;

	/**
	 * Order matters: index 0 is the main fragment and index 1 the user fragment, matching the
	 * indexes the two tab handlers pass to CheckBtn.
	 */
	private List<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();
	private BaseFragment mCurrentFrgment; // 当前fragment
	private int currentIndex = 0;
	
	@ViewInject(R.id.img_tab_main)
	private ImageView img_tab_main;
	@ViewInject(R.id.tv_tab_main)
	private TextView tv_tab_main;
	@ViewInject(R.id.img_tab_user)
	private ImageView img_tab_user;
	@ViewInject(R.id.tv_tab_user)
	private TextView tv_tab_user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();

		CheckBtn(0);
		GetVersion();
	}

	private void initView() {
		mMainTeacherFragment = MainTeacherFragment.newInstance();
		mUserTeacherFragment = UserTeacherFragment.newInstance();

		mFragmentList.add(mMainTeacherFragment);
		mFragmentList.add(mUserTeacherFragment);
	}

	@Event(value = R.id.ll_tab_main, type = OnClickListener.class)
	private void onClickMain(View view) {
		CheckBtn(0);
	}

	@Event(value = R.id.ll_tab_user, type = OnClickListener.class)
	private void onClickUser(View view) {
		CheckBtn(1);
	}

	/**
	 * All four tab views are reset to the unchecked look, then only the chosen tab gets the
	 * checked icon and color. An index outside 0..1 leaves both tabs unchecked and then throws
	 * from the list lookup below.
	 */
	private void CheckBtn(int index) {
		img_tab_main.setImageResource(R.mipmap.icon_tab_main_unchecked);
		tv_tab_main.setTextColor(ContextCompat.getColor(MainTeacherActivity.this, R.color.TabUnchecked));
		img_tab_user.setImageResource(R.mipmap.icon_tab_user_unchecked);
		tv_tab_user.setTextColor(ContextCompat.getColor(MainTeacherActivity.this, R.color.TabUnchecked));
		switch (index) {
		case 0:
			img_tab_main.setImageResource(R.mipmap.icon_tab_main_checked);
			tv_tab_main.setTextColor(ContextCompat.getColor(MainTeacherActivity.this, R.color.TabChecked));
			break;
		case 1:
			img_tab_user.setImageResource(R.mipmap.icon_tab_user_checked);
			tv_tab_user.setTextColor(ContextCompat.getColor(MainTeacherActivity.this, R.color.TabChecked));
			break;
		}
		currentIndex = index;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// After the first selection, only the visible fragment is hidden. Selecting the same tab
		// again queues a hide and then a show of that fragment, which leaves it visible.
		if (mCurrentFrgment != null) {
			ft.hide(mCurrentFrgment);
		} else {
			// On the first selection mCurrentFrgment is null, so fragments restored into the
			// FragmentManager are found by their class-name tag. Each one not at the chosen index
			// is hidden so that two pages do not overlap.
			for (BaseFragment f : mFragmentList) {
				BaseFragment restored = (BaseFragment) fm.findFragmentByTag(f.getClass().getName());
				if (restored != null && f != mFragmentList.get(index)) {
					ft.hide(restored);
				}
			}
		}
		// A fragment already registered under the chosen class name is reused instead of the new
		// instance, so a restored page is shown rather than added a second time.
		BaseFragment fragment = (BaseFragment) getSupportFragmentManager()
				.findFragmentByTag(mFragmentList.get(currentIndex).getClass().getName());
		if (fragment == null) {
			fragment = mFragmentList.get(index);
		}
		mCurrentFrgment = fragment;
		if (!fragment.isAdded()) { // 先判断是否被add过
			ft.add(R.id.main_container, fragment, fragment.getClass().getName());
		} else {
			ft.show(fragment);
		}
		ft.commit();// 提交
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 with RESULT_OK closes this activity and opens the login screen. Every
		// path, including other request codes, also forwards the result to UMShareAPI.
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case RESULT_OK:
				finish();
				startActivity(new Intent(MainTeacherActivity.this, UserLoginActivity.class));

				/* 第三方登录回调 */
				UMShareAPI.get(MainTeacherActivity.this).onActivityResult(requestCode, resultCode, data);
				return;
			default:
				/* 第三方登录回调 */
				UMShareAPI.get(MainTeacherActivity.this).onActivityResult(requestCode, resultCode, data);
				return;
			}
		}

		/* 第三方登录回调 */
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default handling that finishes the activity
		// does not run and ExitDoubleClick decides instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitDoubleClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Time of the last back press that showed the hint. It starts at 0, so the first press always
	 * shows the hint.
	 */
	private long mExitTime;

	private void ExitDoubleClick() {
		// Example: a press at time t shows the hint and stores t. A second press at t+1500 gives
		// 1500, which is not over 2000, so the activity finishes; a press at t+2500 shows the hint
		// again.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(MainTeacherActivity.this, "再点击返回一次退出", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	/**
	 * 获取当前版本
	 */
	private void GetVersion() {
		RequestParams mRequestParams = ServiceUrl.GetRequestParams(MainTeacherActivity.this,
				"http://api.example/Teacher");
		mRequestParams.addQueryStringParameter("service", "Sys_UpApp.GetCurrentVersion");
		x.http().post(mRequestParams, new CommonCallback<JSONObject>() {

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(JSONObject result) {
				Log.d("版本信息", result.toString());
				AnalysisJson(result);
			}

			// The dialog opens only when ret is 200, data.code is 0 and info.lastest compares
			// greater than 0.2. A missing or mistyped key throws JSONException, which is printed
			// and ends parsing.
			private void AnalysisJson(JSONObject result) {
				try {
					int ret = result.getInt("ret");
					switch (ret) {
					case 200:
						JSONObject mJson = result.getJSONObject("data");
						int code = mJson.getInt("code");
						if (code == 0) {
							JSONObject mInfo = mJson.getJSONObject("info");
							String versionName = mInfo.getString("lastest");
							if (compareVersion(versionName, "0.2") > 0) {
								String mVersionDec = mInfo.getString("desc");
								String mDownloadUrl = mInfo.getString("updateurl");
								DialogVersion(mVersionDec, mDownloadUrl);
							}
						}
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Compares dot-separated integer parts from left to right and pads the shorter version with
	 * zeros. So "1.10" beats "1.9" because 10 > 9, and "0.2.0" equals "0.2", with -1, 0 or 1
	 * returned. If any part is not an integer, it falls back to String.compareTo, which follows
	 * character order.
	 */
	private int compareVersion(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		try {
			for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
				int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
				int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
				if (va != vb) {
					return va < vb ? -1 : 1;
				}
			}
			return 0;
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	private void DialogVersion(String mVersionDec, final String mDownloadUrl) {
		// The version reply arrives asynchronously, so if the activity is already finishing, no
		// dialog is shown.
		if (isFinishing()) {
			return;
		}
		final AlertDialog alertDialog = new AlertDialog.Builder(MainTeacherActivity.this).create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		Window mWindow = alertDialog.getWindow();
		mWindow.setBackgroundDrawableResource(android.R.color.transparent);
		mWindow.setContentView(R.layout.dialog_version);
		mWindow.setGravity(Gravity.CENTER);
		mWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Clearing these flags lets the dialog window take focus and work with the input method.
		mWindow.clearFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM | LayoutParams.FLAG_NOT_FOCUSABLE);
		mWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		ImageView img_close = (ImageView) mWindow.findViewById(R.id.img_close);
		img_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});

		TextView tv_version_dec = (TextView) mWindow.findViewById(R.id.tv_version_dec);
		tv_version_dec.setText(mVersionDec);
		Button btn_update = (Button) mWindow.findViewById(R.id.btn_update);
		btn_update.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The dialog is dismissed first, then an ACTION_VIEW intent hands the download URL
				// to whichever app handles it.
				alertDialog.dismiss();

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(mDownloadUrl);
				intent.setData(content_url);
				startActivity(intent);
			}
		});
	}
}
