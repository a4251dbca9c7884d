/*
 * Runs the teacher's main screen: three bottom tabs (main, remind, user) whose fragments are
 * switched by hiding and showing them inside one container. onCreate builds the fragment list,
 * marks the stored user type as teacher, copies the teacher service values from shared preferences
 * into static BaseApplication fields, reports the sign-in to Umeng, selects tab 0 and then
 * requests the latest app version. A newer version opens an update dialog that opens the download
 * link. Back must be pressed twice within two seconds to close, and a result for request 0 returns
 * the user to login.
 */
package com.renrinex.parent.teacher;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.login.LoginMainActivity;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.teacher.tag.RemindFragment;
import com.renrinex.parent.teacher.tag.TeacherMainFragment;
import com.renrinex.parent.teacher.tag.UserFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_teacher)
public class TeacherActivity extends BaseActivity {
    private String TAG = TeacherActivity.class.getName();

    @ViewInject(R.id.tv_tab_main)
    private TextView tv_tab_main;
    @ViewInject(R.id.img_tab_main)
    private AppCompatImageView img_tab_main;
    @ViewInject(R.id.tv_tab_remind)
    private AppCompatTextView tv_tab_remind;
    @ViewInject(R.id.img_tab_remind)
    private AppCompatImageView img_tab_remind;
    @ViewInject(R.id.tv_tab_user)
    private AppCompatTextView tv_tab_user;
    @ViewInject(R.id.img_tab_user)
    private AppCompatImageView img_tab_user;

    //Fragment
    private TeacherMainFragment mTeacherFunctionFragment;
    private RemindFragment mRemindFragment;
    private UserFragment mUserFragment;

    /**
     * The fragment now shown; it stays null until the first CheckBtn, which takes the restore path
     * below.
     */
    private BaseFragment mCurrentFrgment;

    //返回键 点击间隔判断
    private long mExitTime;
    //Fragment集合
    private List<BaseFragment> mFragmentList = new ArrayList<>();
    //当前显示的Fragment
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShowView must fill mFragmentList before CheckBtn(0) indexes into it.
        ShowView();
        // The service values are copied into BaseApplication before the first fragment transaction
        // is committed.
        SetServiceUrl();
        CheckBtn(0);
        getVersionInfo();
    }

    /**
     * 初始化View
     */
    private void ShowView() {
        mTeacherFunctionFragment = TeacherMainFragment.newInstance();
        mRemindFragment = RemindFragment.newInstance("");
        mUserFragment = UserFragment.newInstance("");

        mFragmentList.add(mTeacherFunctionFragment);
        mFragmentList.add(mRemindFragment);
        mFragmentList.add(mUserFragment);
    }

    /**
     * 初始化路径信息
     */
    private void SetServiceUrl() {
        SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);
        // commit() writes the user type synchronously rather than in the background.
        mSharedPreferences.edit().putString("_User_Type", "teacher").commit();
        //获取ServiceURL
        BaseApplication.Teacher_App_Url = mSharedPreferences.getString("_Teacher_App_Url", "");
        BaseApplication.Teacher_Wap_Url = mSharedPreferences.getString("_Teacher_Wap_Url", "");
        BaseApplication.Teacher_File_Url = mSharedPreferences.getString("_Teacher_File_Url", "");
        BaseApplication.Teacher_Domain_Url = mSharedPreferences.getString("_Teacher_Domain_Url", "");
        BaseApplication.Teacher_School_Name = mSharedPreferences.getString("_Teacher_School_Name", "");
        BaseApplication.Teacher_School_Logo = mSharedPreferences.getString("_Teacher_School_Logo", "");
        BaseApplication.Teacher_School_Id = mSharedPreferences.getString("_Teacher_School_Id", "");
        // The Umeng provider is "T" followed by the school id, so school 12 signs in as "T12" with
        // the stored teacher id.
        MobclickAgent.onProfileSignIn("T" + BaseApplication.Teacher_School_Id, mSharedPreferences.getString("_Teacher_Id", ""));
    }

    /**
     * 主页
     */
    @Event(type = View.OnClickListener.class, value = R.id.bar_teacher_main_container)
    private void onClickMain(View view) {
        CheckBtn(0);
    }

    /**
     * 提醒
     */
    @Event(type = View.OnClickListener.class, value = R.id.bar_teacher_remind_container)
    private void onClickRemind(View view) {
        CheckBtn(1);
    }

    /**
     * 个人中心
     */
    @Event(type = View.OnClickListener.class, value = R.id.bar_teacher_user_container)
    private void onClickUser(View view) {
        CheckBtn(2);
    }

    /**
     * 底部Tab按钮
     */
    private void CheckBtn(int index) {
        // All three tabs are reset to unchecked first and the switch then highlights one; an index
        // outside 0 to 2 leaves all unchecked, and mFragmentList.get then throws.
        img_tab_main.setImageResource(R.mipmap.icon_tab_main_unchecked);
        tv_tab_main.setTextColor(ContextCompat.getColor(this, R.color.tab_unchecked));
        img_tab_remind.setImageResource(R.mipmap.icon_tab_remind_unchecked);
        tv_tab_remind.setTextColor(ContextCompat.getColor(this, R.color.tab_unchecked));
        img_tab_user.setImageResource(R.mipmap.icon_tab_user_unchecked);
        tv_tab_user.setTextColor(ContextCompat.getColor(this, R.color.tab_unchecked));
        switch (index) {
            case 0:
                img_tab_main.setImageResource(R.mipmap.icon_tab_main_checked);
                tv_tab_main.setTextColor(ContextCompat.getColor(this, R.color.tab_checked));
                break;
            case 1:
                img_tab_remind.setImageResource(R.mipmap.icon_tab_remind_checked);
                tv_tab_remind.setTextColor(ContextCompat.getColor(this, R.color.tab_checked));
                break;
            case 2:
                img_tab_user.setImageResource(R.mipmap.icon_tab_user_checked);
                tv_tab_user.setTextColor(ContextCompat.getColor(this, R.color.tab_checked));
                break;
        }
        currentIndex = index;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // In the normal case only the previously shown fragment needs hiding.
        if (mCurrentFrgment != null) {
            transaction.hide(mCurrentFrgment);
        } else {
            // On the first call after the activity is recreated, the fragment manager may still
            // hold earlier fragments under their class-name tags; each of those is hidden unless
            // its slot is the tab being selected.
            for (BaseFragment f : mFragmentList) {
                BaseFragment restored = (BaseFragment) getSupportFragmentManager().findFragmentByTag(f.getClass().getName());
                if (restored != null && f != mFragmentList.get(index)) {
                    transaction.hide(restored);
                }
            }
        }
        // A fragment already attached under the class-name tag is preferred over the new instance,
        // so a recreated activity does not add a second copy.
        BaseFragment currentFragment = (BaseFragment) getSupportFragmentManager()
                .findFragmentByTag(mFragmentList.get(currentIndex).getClass()
                        .getName());
        if (currentFragment == null) {
            currentFragment = mFragmentList.get(index);
        }
        mCurrentFrgment = currentFragment;
        // The first selection of a tab adds the fragment with its class name as the tag; later
        // selections only show it.
        if (!currentFragment.isAdded()) {
            transaction.add(R.id.main_container, currentFragment, currentFragment.getClass().getName());
        } else {
            transaction.show(currentFragment);
        }
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ExitDoubleClick();
            // Returning true consumes the back key, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出判断
     */
    private void ExitDoubleClick() {
        // For example, presses at 10000 ms and 11500 ms are 1500 ms apart, which is not over 2000,
        // so the second press finishes the activity.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, "再点击返回一次退出", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 handles a sign-out result; request code 1 is passed on to the visible
        // fragment.
        switch (requestCode) {
            //注销状态
            case 0:
                if (resultCode == RESULT_OK) {
                    finish();
                    // finish() does not stop this method, so the login screen is still started
                    // from this finishing activity.
                    LoginMainActivity.goUI(this);
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    // Only successful results reach the fragment, and it gets the same request
                    // code, result code and data.
                    mCurrentFrgment.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * 获取版本更新信息
     */
    private void getVersionInfo() {
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("service", "Sys_System.GetCurrentVersion");
        mHashMap.put("app_key", "android");
        // The version check posts to a fixed central address with app_key "android", not to the
        // school's Teacher_App_Url.
        NetUtils.post(this, "https://api.center.example/Coreapi/", mHashMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object value) {
                try {
                    JSONObject jsonObject = new JSONObject(value.toString());
                    if(jsonObject.getInt("code") == 0){
                        JSONObject object = jsonObject.getJSONObject("info");
                        // The dialog opens only when the server's "lastest" version is strictly
                        // newer than the built-in "0.7.13", that is when compareVersion returns 1.
                        if(compareVersion(object.getString("lastest"), "0.7.13") == 1){
                            DialogVersion(object.getString("desc"), object.getString("updateurl"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 版本更新
     */
    private void DialogVersion(String dec, final String downloadUrl){
        // The reply can arrive after the activity has started finishing, and a dialog must not be
        // shown then.
        if(isFinishing()){
            return;
        }
        final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
        mAlertDialog.setCanceledOnTouchOutside(true);
        // The dialog is shown before its window is set up so that setContentView below replaces
        // the content AlertDialog builds when it is first shown.
        mAlertDialog.show();
        final Window window = mAlertDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // 设置显示的contentView
        window.setContentView(R.layout.dialog_version);
        //设置显示位置
        window.setGravity(Gravity.CENTER);
        //设置显示宽高
        window.setLayout(-1, -2);
        // 清除Flag
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //显示软键盘
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        //关闭
        ((ImageView)window.findViewById(R.id.img_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAlertDialog.dismiss();
            }
        });

        //版本更新简介
        ((TextView)window.findViewById(R.id.tv_version_dec)).setText(dec);
        //更新
        ((Button)window.findViewById(R.id.btn_update)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAlertDialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The link is opened by whichever app handles ACTION_VIEW for that address.
                Uri uri = Uri.parse(downloadUrl);
                intent.setData(uri);
                startActivity(intent);

            }
        });
    }

    /**
     * 版本比较
     */
    private int compareVersion(String version1, String version2) {
        // Identical strings return 0 without parsing.
        if (version1.equals(version2)) {
            return 0;
        }
        // Parts are split on literal dots and each is compared as an integer, so "0.7.2" is older
        // than "0.7.13".
        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");
        int index = 0;
        int minLen = Math.min(version1Array.length, version2Array.length);//取最小长度值
        int diff = 0;
        // The loop stops at the first part that differs, leaving that difference in diff, or runs
        // through the shorter array with diff still 0.
        while (index < minLen
                && (diff = Integer.parseInt(version1Array[index])
                - Integer.parseInt(version2Array[index])) == 0) {
            index++;
        }
        if (diff == 0) {
            for (int i = index; i < version1Array.length; i++) {
                if (Integer.parseInt(version1Array[i]) > 0) {
                    return 1;
                }
            }

            for (int i = index; i < version2Array.length; i++) {
                if (Integer.parseInt(version2Array[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else {
            // For example "0.8.0" against "0.7.13" gives 0-0, then 8-7=1, so the result is 1.
            return diff > 0 ? 1 : -1;
        }
    }


    /**
     * Starts the screen from the given activity without extras.
     */
    public static void goUI(Activity mActivity) {
        Intent intent = new Intent(mActivity, TeacherActivity.class);
        mActivity.startActivity(intent);
    }
}
