/*
 * Lets the user choose which account type to reset, showing only the rows whose flags arrived in
 * the intent. A tap marks that role's icon as checked. After a one-second delay, run through a
 * Handler message, the icons are reset and ForgetCodeActivity opens with the phone and role code
 * (100 student, 101 parent, 102 teacher). A pending message blocks further taps, and onDestroy
 * drops it so nothing opens after the screen is gone. RESULT_OK on request code 0 is passed back
 * and the screen finishes.
 */
package com.renrinex.parent.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login_role)
public class ForgetRoleActivity extends BaseActivity {
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.lin_login_role_student)
    private LinearLayout lin_login_role_student;
    @ViewInject(R.id.lin_login_role_parent)
    private LinearLayout lin_login_role_parent;
    @ViewInject(R.id.lin_login_role_teacher)
    private LinearLayout lin_login_role_teacher;
    @ViewInject(R.id.img_login_role_student)
    private AppCompatImageView img_login_role_student;
    @ViewInject(R.id.img_login_role_parent)
    private AppCompatImageView img_login_role_parent;
    @ViewInject(R.id.img_login_role_teacher)
    private AppCompatImageView img_login_role_teacher;

    private boolean isStudent = false;
    private boolean isParent = false;
    private boolean isTeacher = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUI();
    }

    private void showUI() {
        tv_bar_title.setText("选择身份");

        // Flags default to false, so a missing extra hides that row.
        if (getIntent().getBooleanExtra("Student", false)){
            lin_login_role_student.setVisibility(View.VISIBLE);
        } else {
            lin_login_role_student.setVisibility(View.GONE);
        }

        if (getIntent().getBooleanExtra("Parent", false)){
            lin_login_role_parent.setVisibility(View.VISIBLE);
        } else {
            lin_login_role_parent.setVisibility(View.GONE);
        }

        if (getIntent().getBooleanExtra("Teacher", false)){
            lin_login_role_teacher.setVisibility(View.VISIBLE);
        } else {
            lin_login_role_teacher.setVisibility(View.GONE);
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_bar_back})
    private void onClickBack(View v) {
        onBackPressed();
    }

    @Event(type = View.OnClickListener.class, value = R.id.lin_login_role_student)
    private void onClickRoleStudent(View v) {
        BtnRole(100);
    }

    @Event(type = View.OnClickListener.class, value = R.id.lin_login_role_parent)
    private void onClickRoleParent(View v) {
        BtnRole(101);
    }

    @Event(type = View.OnClickListener.class, value = R.id.lin_login_role_teacher)
    private void onClickRoleTeacher(View v) {
        BtnRole(102);
    }

    /**
     * Built with the no-argument constructor, so it runs on the thread that created the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 0 carries the chosen role in arg1 and fires after the one-second delay
                // set in BtnRole.
                case 0:
                    BtnGo(msg.arg1);
                    break;
            }
        }
    };

    private void BtnGo(int role) {
        // Icons go back to unchecked before leaving, so coming back to this screen shows no
        // selection.
        img_login_role_student.setImageResource(R.drawable.icon_login_role_student_unchecked);
        img_login_role_parent.setImageResource(R.drawable.icon_login_role_parent_unchecked);
        img_login_role_teacher.setImageResource(R.drawable.icon_login_role_teacher_unchecked);

        // Request code 0 routes the code screen's result back to onActivityResult here.
        ForgetCodeActivity.goUI(this, getIntent().getStringExtra("Phone"), role, 0);
    }

    //先显示选中状态，1秒后进入验证码页面
    private void BtnRole(final int role) {
        // Ignores taps while a selection is pending, so two quick taps cannot open the code screen
        // twice or check two icons.
        if (handler.hasMessages(0)) {
            return;
        }
        Message message = new Message();
        message.what = 0;
        message.arg1 = role;
        // The delay lets the checked icon show before the next screen opens. For example, a tap on
        // the parent row opens the code screen with role 101 one second later.
        handler.sendMessageDelayed(message, 1000);

        // Only the tapped role's icon changes; the others keep what they showed.
        switch (role) {
            case 100:   //学生
                img_login_role_student.setImageResource(R.drawable.icon_login_role_student_checked);
                break;
            case 101:   //家长
                img_login_role_parent.setImageResource(R.drawable.icon_login_role_parent_checked);
                break;
            case 102:   //教师
                img_login_role_teacher.setImageResource(R.drawable.icon_login_role_teacher_checked);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any pending role message so BtnGo never runs after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Starts for a result with type as the request code. Each boolean decides whether that role's
     * row is shown.
     */
    public static void goUI(Activity activity, String phone, boolean student, boolean parent, boolean teacher, int  type) {
        Intent intent = new Intent(activity, ForgetRoleActivity.class);
        intent.putExtra("Phone", phone);
        intent.putExtra("Student", student);
        intent.putExtra("Parent", parent);
        intent.putExtra("Teacher", teacher);
        activity.startActivityForResult(intent, type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // RESULT_OK here means the reset finished. It is passed back so ForgetGoActivity
                // can close too.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }
}
