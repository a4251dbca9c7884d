/*
 * Collects the phone number to register and hands it to RegisterCodeActivity, then relays that
 * flow's OK result back to whoever started this screen. The exit link closes the screen with
 * result 0, which is Activity.RESULT_CANCELED.
 */
package com.renrinex.parent.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_register_go)
public class RegisterGoActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.tv_register_flag)
    private AppCompatTextView tv_register_flag;

    @ViewInject(R.id.edit_register_go_id)
    private AppCompatEditText edit_register_go_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUI();
    }

    private void showUI() {
        tv_bar_title.setText("注册");
        tv_register_flag.setText("同一手机号码只允许注册一次");
    }

    @Event(value = {R.id.img_bar_back}, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = {R.id.tv_register_go_exit}, type = View.OnClickListener.class)
    private void onClickRegister(View view) {
        setResult(0);
        finish();
    }

    @Event(value = {R.id.tv_register_go_code}, type = View.OnClickListener.class)
    private void onClickCode(View view) {
        // Only a trimmed length of exactly 11 characters is accepted and the content is not
        // checked, so 11 letters pass while 10 or 12 digits are rejected.
        if (edit_register_go_id.getText().toString().trim().length() == 11) {
            RegisterCodeActivity.goUI(RegisterGoActivity.this, edit_register_go_id.getText().toString().trim(), 0);
        } else {
            Toast.makeText(x.app(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts registration for a result; code is the request code returned to mActivity.
     */
    public static void goUI(Activity mActivity, int code) {
        Intent intent = new Intent(mActivity, RegisterGoActivity.class);
        mActivity.startActivityForResult(intent, code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // An OK result from the code screen is passed straight up with its data and this
                // screen closes; any other result leaves the user here to try another number.
                if (resultCode == Activity.RESULT_OK) {
                    setResult(resultCode, data);
                    finish();
                }
                break;
        }
    }
}
