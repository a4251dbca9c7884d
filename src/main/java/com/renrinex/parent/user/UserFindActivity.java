/*
 * Collects a child's name and an ID-card or student-registry number, asks the server for matching
 * students, and forwards the returned "student_list" to UserBindingActivity as the "Kids" extra.
 * The "CallBack" extra is passed through: when set, this screen stays open and waits, and a
 * RESULT_OK from the binding screen is passed back to its own caller before it finishes. When it
 * is not set, this screen closes as it starts the binding screen. The top-bar right button logs
 * the user out and opens LoginMainActivity.
 */
package com.renrinex.parent.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.login.LoginMainActivity;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.utils.UserUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.activity_user_find)
public class UserFindActivity extends BaseActivity {

    private String  TAG          = UserFindActivity.class.getName();

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView   tv_bar_title;                       //标题
    @ViewInject(R.id.edit_find_name)
    private AppCompatEditText   edit_find_name;                     //姓名
    @ViewInject(R.id.edit_find_id)
    private AppCompatEditText   edit_find_id;                       //身份证学籍
    private boolean             IsRegister = false;                 //注册跳转
    /**
     * True when opened for a result; decides whether this screen stays on the stack while the
     * binding screen runs.
     */
    private boolean             IsCallBack = false;                 //返回页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
    }

    private void ShowView() {
        IsRegister = getIntent().getBooleanExtra("IsRegister", false);
        IsCallBack = getIntent().getBooleanExtra("CallBack", false);
        tv_bar_title.setText("查询学生信息");
    }

    @Event(value = R.id.img_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = R.id.tv_find_go, type = View.OnClickListener.class)
    private void onClickGo(View view) {
        // The server is only queried after both fields pass the empty check.
        if (CheckKids()) FindKids();
    }

    @Event(value = R.id.tv_bar_right, type = View.OnClickListener.class)
    private void onClickRight(View view) {
        // Logs out through UserUtils, then leaves this screen and opens the login screen.
        UserUtils.LoginOut(this);
        onBackPressed();
        startActivity(new Intent(this, LoginMainActivity.class));
    }

    private boolean CheckKids() {
        // Checks stop at the first empty field, so only one toast shows; input is trimmed, so
        // spaces alone count as empty.
        if (edit_find_name.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "请输入孩子姓名", Toast.LENGTH_SHORT).show();
            return false;
        } else if (edit_find_id.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "请输入身份证号或学籍号", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void FindKids() {
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        HashMap<String, String> map = new HashMap<>();
        map.put("service", "User_Initialize.FindStudent");
        map.put("name", edit_find_name.getText().toString().trim());
        map.put("number", edit_find_id.getText().toString().trim());
        NetUtils.post(this, "http://api.service.example/Coreapi/", map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                try {
                    JSONObject object = new JSONObject(o.toString());
                    // Expects the student array under info.student_list; a missing key throws, is
                    // only logged, and no screen opens.
                    JSONArray jsonArray = object.getJSONObject("info").getJSONArray("student_list");
                    Bundle bundle = new Bundle();
                    bundle.putString("Kids", jsonArray.toString());
                    bundle.putBoolean("CallBack", IsCallBack);
                    // Both branches start UserBindingActivity with request code 1; only when
                    // CallBack is false does this screen close first.
                    if (IsCallBack) {
                        startActivityForResult(new Intent(UserFindActivity.this, UserBindingActivity.class).putExtras(bundle), 1);
                    } else {
                        onBackPressed();
                        startActivityForResult(new Intent(UserFindActivity.this, UserBindingActivity.class).putExtras(bundle), 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // The toast uses the xUtils application context rather than this activity.
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the binding screen; a successful bind closes this screen too and
        // reports RESULT_OK to whoever opened it.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
