/*
 * Settings screen whose entries show a cache toast, open the password change screen, or clear the
 * stored user data. Both clearing the user and a successful password change end this screen with
 * RESULT_OK, so the caller gets the same result from either path.
 */
package com.renrinex.parent.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.CommonSharedPreferences;
import com.renrinex.parent.db.User;
import com.renrinex.parent.setting.SettingUpdatePwdActivity;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 用户设置
 */
@ContentView(R.layout.activity_user_setting)
public class UserSettingActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShowView();
    }

    private void ShowView() {
        tv_bar_title.setText("设置");
    }

    @Event(value = R.id.lin_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = R.id.tv_user_setting_cache, type = View.OnClickListener.class)
    private void onClickCacheClear(View view) {
        Toast.makeText(this, "清除成功", Toast.LENGTH_SHORT).show();
    }

    @Event(value = R.id.tv_user_setting_update_pwd, type = View.OnClickListener.class)
    private void onClickUpdatePwd(View view) {
        // Request code 0 is the one matched in onActivityResult.
        startActivityForResult(new Intent(this, SettingUpdatePwdActivity.class), 0);
    }

    @Event(value = R.id.tv_user_setting_exit, type = View.OnClickListener.class)
    private void onClickLoginOut(View view) {
        ClearUser();
    }

    /**
     * This clears all shared preferences and deletes every stored User row, then closes with
     * RESULT_OK once the rows are deleted.
     */
    private void ClearUser() {
        SharedPreferences mSharedPreferences = CommonSharedPreferences.getSharedPreferences(this);
        // commit writes synchronously. The preferences are cleared before the database delete, so
        // if the delete fails they stay cleared while this screen remains open with an error
        // toast.
        mSharedPreferences.edit().clear().commit();
        BaseApplication mApplication = new BaseApplication();
        DbManager dbm = x.getDb(mApplication.mDaoConfig);
        try {
            dbm.delete(User.class);
            // The result is set before finish so the caller receives RESULT_OK.
            setResult(RESULT_OK);
            finish();
        } catch (DbException e) {
            e.printStackTrace();
            Toast.makeText(this, "退出失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 0 returning RESULT_OK is handled; a cancelled password change leaves this
        // screen open.
        switch (requestCode) {
            case 0:
                switch (resultCode) {
                    case RESULT_OK:
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
        }
    }
}
