/*
 * Hosts four tab fragments under a bottom bar and switches between them by hiding and showing them
 * in one container. Each fragment is added under its class name as tag, so after the activity is
 * recreated CheckBtn finds and reuses the instances the FragmentManager restored instead of adding
 * duplicates. At start-up it also asks the server for the latest version and, if that version is
 * newer than the built-in "0.2", shows a custom update dialog that opens the download link. Back
 * presses are intercepted so that two presses within two seconds are needed to close the activity,
 * and activity results are forwarded to the UMShareAPI share SDK.
 */
package com.renrinex.parent.main;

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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    private String TAG = MainActivity.class.getName();

    @ViewInject(R.id.img_tab_main)
    private ImageView img_tab_main;

    @ViewInject(R.id.tv_tab_main)
    private TextView tv_tab_main;

    @ViewInject(R.id.img_tab_control)
    private ImageView img_tab_control;

    @ViewInject(R.id.tv_tab_control)
    private TextView tv_tab_control;

    @ViewInject(R.id.img_tab_guidance)
    private ImageView img_tab_guidance;

    @ViewInject(R.id.tv_tab_guidance)
    private TextView tv_tab_guidance;

    @ViewInject(R.id.img_tab_user)
    private ImageView img_tab_user;

    @ViewInject(R.id.tv_tab_user)
    private TextView tv_tab_user;

    private MainFragment mMainFragment;
    private ControlFragment mControlFragment;
    private GuidanceFragment mGuidanceFragment;
    private UserFragment mUserFragment;

    /**
     * Fragment currently shown; null only until the first CheckBtn call, which is how that call
     * knows it must look for restored fragments.
     */
    private BaseFragment mCurrentFrgment;

    /**
     * Tab order here must match the indexes 0 to 3 passed to CheckBtn by the click handlers.
     */
    private List<BaseFragment> mFragmentList = new ArrayList<>();
    private int currentIndex = 0;

    /**
     * Time of the last back press that showed the exit prompt; 0 at start, so the first press
     * always shows the prompt.
     */
    private long mExitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        CheckBtn(0);

        GetVersion();
    }

    private void initView() {
        mMainFragment = MainFragment.newInstance();
        mControlFragment = ControlFragment.newInstance();
        mGuidanceFragment = GuidanceFragment.newInstance();
        mUserFragment = UserFragment.newInstance();

        mFragmentList.add(mMainFragment);
        mFragmentList.add(mControlFragment);
        mFragmentList.add(mGuidanceFragment);
        mFragmentList.add(mUserFragment);
    }

    @Event(value = R.id.ll_tab_main, type = View.OnClickListener.class)
    private void onClickMain(View view) {
        CheckBtn(0);
    }

    @Event(value = R.id.ll_tab_control, type = View.OnClickListener.class)
    private void onClickControl(View view) {
        CheckBtn(1);
    }

    @Event(value = R.id.ll_tab_guidance, type = View.OnClickListener.class)
    private void onClickGuidance(View view) {
        CheckBtn(2);
    }

    @Event(value = R.id.ll_tab_user, type = View.OnClickListener.class)
    private void onClickUser(View view) {
        CheckBtn(3);
    }

    /**
     * 改变底部按钮样式
     */
    private void CheckBtn(int index) {
        // All four tabs are reset to the unchecked look first, so only the selected one ends up
        // checked; an index outside 0 to 3 leaves every tab unchecked.
        img_tab_main.setImageResource(R.mipmap.icon_tab_main_unchecked);
        tv_tab_main.setTextColor(ContextCompat.getColor(this, R.color.TabUnchecked));
        img_tab_control.setImageResource(R.mipmap.icon_tab_control_unchecked);
        tv_tab_control.setTextColor(ContextCompat.getColor(this, R.color.TabUnchecked));
        img_tab_guidance.setImageResource(R.mipmap.icon_tab_guidance_unchecked);
        tv_tab_guidance.setTextColor(ContextCompat.getColor(this, R.color.TabUnchecked));
        img_tab_user.setImageResource(R.mipmap.icon_tab_user_unchecked);
        tv_tab_user.setTextColor(ContextCompat.getColor(this, R.color.TabUnchecked));
        switch (index) {
            case 0:
                img_tab_main.setImageResource(R.mipmap.icon_tab_main_checked);
                tv_tab_main.setTextColor(ContextCompat.getColor(this, R.color.TabChecked));
                break;
            case 1:
                img_tab_control.setImageResource(R.mipmap.icon_tab_control_checked);
                tv_tab_control.setTextColor(ContextCompat.getColor(this, R.color.TabChecked));
                break;
            case 2:
                img_tab_guidance.setImageResource(R.mipmap.icon_tab_guidance_checked);
                tv_tab_guidance.setTextColor(ContextCompat.getColor(this, R.color.TabChecked));
                break;
            case 3:
                img_tab_user.setImageResource(R.mipmap.icon_tab_user_checked);
                tv_tab_user.setTextColor(ContextCompat.getColor(this, R.color.TabChecked));
                break;
        }
        currentIndex = index;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // After the first switch only the shown fragment can be visible, so hiding it alone is
        // enough.
        if (mCurrentFrgment != null) {
            ft.hide(mCurrentFrgment);
        } else {
            // On the first switch after recreation, fragments restored by the FragmentManager may
            // all be visible; each one found by tag is hidden, except when its list entry is the
            // selected tab.
            for (BaseFragment f : mFragmentList) {
                BaseFragment restored = (BaseFragment) fragmentManager.findFragmentByTag(f.getClass().getName());
                if (restored != null && f != mFragmentList.get(index)) {
                    ft.hide(restored);
                }
            }
        }
        // A restored fragment with the tab's class-name tag takes precedence over the fresh
        // instance from newInstance, so the screen keeps the restored state.
        BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(mFragmentList.get(currentIndex).getClass().getName());
        if (fragment == null) {
            fragment = mFragmentList.get(index);
        }
        mCurrentFrgment = fragment;
        // A fresh instance is added with its class name as tag, which is what later lookups by tag
        // rely on; one already added is only shown.
        if (!fragment.isAdded()) {
            ft.add(R.id.main_container, fragment, fragment.getClass().getName());
        } else {
            ft.show(fragment);
        }
        ft.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch forwards the result to UMShareAPI so the share SDK still receives its
        // callbacks; request code 0 with RESULT_OK also closes this screen and opens the login
        // screen.
        switch (requestCode) {
            case 0:
                switch (resultCode) {
                    case RESULT_OK:
                        finish();
                        startActivity(new Intent(this, UserLoginActivity.class));
                        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
                        break;
                    default:
                        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
                        break;
                }
                break;
            default:
                UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean KeyDown;

        // Back is always consumed here, so the default back handling never finishes the activity
        // directly.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ExitDoubleClick();
                KeyDown = true;
                break;
            default:
                KeyDown = super.onKeyDown(keyCode, event);
                break;
        }

        return KeyDown;
    }

    private void ExitDoubleClick() {
        // A press more than 2000 ms after the last prompt shows a prompt again and restarts the
        // window; e.g. presses at 10000 and 11500 ms close the activity, presses at 10000 and
        // 12500 ms only show a second prompt.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, "再点击返回一次退出", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * 获取当前最新版本信息
     */
    private void GetVersion() {
        // Only the service name is added here; other parameters come from
        // ServiceUrl.GetRequestParams.
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(this, "https://api.school-app.example/Client");
        mRequestParams.addQueryStringParameter("service", "Sys_UpApp.GetCurrentVersion");
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                Log.d("版本信息", result.toString());
                AnalysisJson(result);

            }

            private void AnalysisJson(JSONObject result) {
                JSONObject mJson;
                try {
                    // ret 200 with data.code 0 is the only case that can show the dialog; ret 400
                    // and 401 show the server's "msg" through the application context, and other
                    // codes are ignored.
                    switch (result.getInt("ret")) {
                        case 200:
                            mJson = result.getJSONObject("data");
                            if (mJson.getInt("code") == 0) {
                                JSONObject mInfo = mJson.getJSONObject("info");
                                // The server's "lastest" field is compared with the fixed string
                                // "0.2"; e.g. "0.3" gives 1 and the dialog opens, while "0.2" or
                                // "0.1" give 0 or -1 and nothing is shown.
                                if (compareVersion(mInfo.getString("lastest"), "0.2") > 0) {
                                    DialogVersion(mInfo.getString("desc"), mInfo.getString("updateurl"));
                                }
                            }
                            break;
                        case 400:
                            Toast.makeText(x.app(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                        case 401:
                            Toast.makeText(x.app(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // A failed request is ignored without any message, so the check just shows nothing.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Compares dot-separated numeric parts from left to right and returns -1, 0 or 1; a missing
     * part counts as 0, so "1.0" equals "1", and "0.10" is greater than "0.2" because 10 > 2.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            try {
                int na = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
                int nb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
                if (na != nb) {
                    return na < nb ? -1 : 1;
                }
            } catch (NumberFormatException e) {
                // If any part is not an integer, the result falls back to plain string comparison,
                // which can return any int, not only -1 or 1.
                return a.compareTo(b);
            }
        }
        return 0;
    }

    private void DialogVersion(String mVersionDec, final String mDownloadUrl) {
        // Skips the dialog while the activity is finishing, since its window can no longer host
        // one.
        if (!isFinishing()) {
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCanceledOnTouchOutside(true);
            // The dialog is shown before its window content is replaced, because AlertDialog
            // installs its own layout on first show and would overwrite a layout set earlier.
            alertDialog.show();
            Window mWindow = alertDialog.getWindow();
            mWindow.setBackgroundDrawableResource(android.R.color.transparent);
            mWindow.setContentView(R.layout.dialog_version);
            mWindow.setGravity(Gravity.CENTER);
            mWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Clearing these flags lets the dialog window take focus and interact with the soft
            // keyboard.
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            ImageView img_close = (ImageView) mWindow.findViewById(R.id.img_close);
            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            TextView tv_version_dec = (TextView) mWindow.findViewById(R.id.tv_version_dec);
            tv_version_dec.setText(mVersionDec);
            Button btn_update = (Button) mWindow.findViewById(R.id.btn_update);
            btn_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The link is opened with a plain VIEW intent, so whichever app handles the
                    // URL (usually a browser) does the download.
                    alertDialog.dismiss();
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(mDownloadUrl);
                    intent.setData(content_url);
                    MainActivity.this.startActivity(intent);
                }
            });
        }
    }
}
