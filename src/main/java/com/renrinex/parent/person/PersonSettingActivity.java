/*
 * Settings screen that shows the title and app version and offers password change and logout. Both
 * paths end in LoginOut, which calls UserUtils.LoginOut and then closes this screen with
 * RESULT_OK. A password change that comes back with RESULT_OK triggers LoginOut as well.
 */
package com.renrinex.parent.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.utils.UserUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 个人中心-系统设置
 */
@ContentView(R.layout.activity_person_setting)
public class PersonSettingActivity extends BaseActivity {


    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.tv_setting_version)
    private AppCompatTextView tv_setting_version;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShowView();
    }

    private void ShowView() {

        tv_bar_title.setText("系统设置");
        tv_setting_version.setText("版本：0.7.13");

    }

    @Event(value = R.id.lin_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = R.id.lin_setting_clear, type = View.OnClickListener.class)
    private void onClickClear(View view) {}

    @Event(value = R.id.lin_setting_pwd, type = View.OnClickListener.class)
    private void onClickPwd(View view) {
        // Request code 0 is the one matched in onActivityResult, which logs out when the password
        // screen returns RESULT_OK.
        startActivityForResult(new Intent(PersonSettingActivity.this, PersonPwdUpdateActivity.class), 0);
    }

    @Event(value = R.id.btn_setting_loginout, type = View.OnClickListener.class)
    private void onClickLoginOut(View view) {
        LoginOut();
    }

    private void LoginOut() {
        UserUtils.LoginOut(PersonSettingActivity.this);

        // Reports RESULT_OK to whichever screen started this one, then closes settings.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful password change requires logging in again
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            LoginOut();
        }
    }


}
