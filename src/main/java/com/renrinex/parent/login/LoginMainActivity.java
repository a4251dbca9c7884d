/*
 * Shows the entry screen with two coloured notices and buttons that open login or registration,
 * then routes on the results those screens return. Login results 100 and 101 lead to
 * ParentActivity, 102 leads to TeacherActivity and 2 leads to registration. A successful
 * registration leads to the binding or find screen, and this screen finishes before starting each
 * of those destinations.
 */
package com.renrinex.parent.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.parent.ParentActivity;
import com.renrinex.parent.teacher.TeacherActivity;
import com.renrinex.parent.user.UserBindingActivity;
import com.renrinex.parent.user.UserFindActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * <p>标题说明：登陆</p>
 */
@ContentView(R.layout.activity_login_main)
public class LoginMainActivity extends BaseActivity {

    @ViewInject(R.id.tv_login_main_notice_parent)
    private TextView tv_login_main_notice_parent;
    @ViewInject(R.id.tv_login_main_notice_teacher)
    private TextView tv_login_main_notice_teacher;

    /**
     * The styling in showUI depends on where the leading tag of each notice ends, so both strings
     * share the same span bounds.
     */
    private String parentNotice = "「家长登录」首次使用请点击“新用户注册”完成学生绑定后使用";
    private String teacherNotice = "「老师登录」直接点击“手机登录”使用自己的手机号和初始密码登录，无需注册";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUI();
    }

    private void showUI() {
        // 家长提示
        SpannableString parentSpan = new SpannableString(parentNotice);
        // Characters 0 to 4 take front_gray and characters from 6 to the end take front_ash; index
        // 5 is in neither span and keeps the view's own colour. Changing a notice's text may
        // require moving these bounds.
        parentSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.front_gray)),
                0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        parentSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.front_ash)),
                6, parentSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_login_main_notice_parent.setText(parentSpan);
        // 老师提示
        SpannableString teacherSpan = new SpannableString(teacherNotice);
        teacherSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.front_gray)),
                0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        teacherSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.front_ash)),
                6, teacherSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_login_main_notice_teacher.setText(teacherSpan);

    }

    @Event(type = View.OnClickListener.class, value = {R.id.btn_login_main_login})
    private void onClickLogin(View view) {
        // Request code 0 matches the login case in onActivityResult.
        LoginGoActivity.goUI(this, 0);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.btn_login_main_register})
    private void onClickRegister(View view) {
        // Request code 1 matches the registration case in onActivityResult.
        RegisterGoActivity.goUI(this, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 获取Intent传递值
        switch (requestCode) {
            case 0: // 前往登陆
                switch (resultCode) {
                    case 100: // 登陆成功（学生）
                        // This screen finishes itself before the home screen starts, so Back from
                        // there does not return to the entry screen.
                        finish();
                        ParentActivity.goUI(this);
                        break;
                    case 101: // 登陆成功（家长）
                        finish();
                        ParentActivity.goUI(this);
                        break;
                    case 102: // 登陆成功（老师）
                        finish();
                        TeacherActivity.goUI(this);
                        break;
                    // Raised by the register button on the login screen, which finishes that
                    // screen. Registration then opens from here with request 1, so its result
                    // lands in case 1.
                    case 2: // 转去注册
                        RegisterGoActivity.goUI(this, 1);
                        break;
                }
                break;
            case 1: // 申请注册
                // Only RESULT_OK continues. When data is present, the binding screen receives its
                // extras plus IsRegister set to true; otherwise the find screen receives
                // IsRegister alone. Other result codes leave the screen as it is.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        bundle.putBoolean("IsRegister", true);
                        finish();
                        startActivity(new Intent(this, UserBindingActivity.class).putExtras(bundle));
                    } else {
                        finish();
                        startActivity(new Intent(this, UserFindActivity.class).putExtra("IsRegister", true));
                    }
                }
                break;
        }
    }

    public static void goUI(Activity activity) {
        Intent intent = new Intent(activity, LoginMainActivity.class);
        activity.startActivity(intent);
    }
}
