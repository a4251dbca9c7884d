/*
 * Final registration step: it shows the parent name and sex passed in by the caller, lets the user
 * set a password and change the name or sex, then posts these with the phone number and code from
 * the launching intent. On success it stores the returned user id and token in shared preferences,
 * replaces any stored Parent row in the local database, and finishes with RESULT_OK. When the
 * response lists students, they are attached as a JSON string under "Kids". goUI is the way to
 * start it, because every value the request needs besides the typed fields comes from its intent
 * extras.
 */
package com.renrinex.parent.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.db.Parent;
import com.renrinex.parent.net.NetUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 完成注册界面
 */
@ContentView(R.layout.activity_register_ok)
public class RegisterOkActivity extends BaseActivity {
    @ViewInject(R.id.edit_register_pwd)
    private AppCompatEditText edit_register_pwd;
    @ViewInject(R.id.edit_register_name)
    private AppCompatEditText edit_register_name;
    @ViewInject(R.id.tv_register_sex_male)
    private AppCompatTextView tv_register_sex_male;
    @ViewInject(R.id.tv_register_sex_female)
    private AppCompatTextView tv_register_sex_female;
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    /**
     * Selected sex: 1 for male, 0 for female, -1 while nothing is chosen; checkRegister refuses to
     * submit while it is -1.
     */
    private int mParentSex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUI();
    }

    /**
     * 初始化UI
     */
    private void showUI() {
        tv_bar_title.setText("完成注册");
        edit_register_name.setText(getIntent().getStringExtra("ParentName"));
        // Falls back to -1 when the caller passed no ParentSex, so neither option is highlighted
        // and the user must pick one.
        mParentSex = getIntent().getIntExtra("ParentSex", -1);
        BtnSex(mParentSex);
    }

    //设置选择的性别
    private void BtnSex(int parentSex) {
        mParentSex = parentSex;
        // Both options are reset to gray first so that only the chosen one ends up green; a value
        // other than 0 or 1, such as -1, leaves both gray while still being stored in mParentSex.
        tv_register_sex_male.setTextColor(ContextCompat.getColor(RegisterOkActivity.this, R.color.front_gray));
        tv_register_sex_female.setTextColor(ContextCompat.getColor(RegisterOkActivity.this, R.color.front_gray));
        tv_register_sex_male.setBackgroundResource(R.drawable.corner_gray);
        tv_register_sex_female.setBackgroundResource(R.drawable.corner_gray);
        switch (parentSex) {
            case 1://男
                tv_register_sex_male.setTextColor(ContextCompat.getColor(RegisterOkActivity.this, R.color.front_white));
                tv_register_sex_male.setBackgroundResource(R.drawable.corner_green);
                break;
            case 0://女
                tv_register_sex_female.setTextColor(ContextCompat.getColor(RegisterOkActivity.this, R.color.front_white));
                tv_register_sex_female.setBackgroundResource(R.drawable.corner_green);
                break;
        }
    }

    @Event(type = View.OnClickListener.class, value = {
            R.id.btn_title_bar_back
    })
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(type = View.OnClickListener.class, value = R.id.tv_register_sex_male)
    private void onClickMale(View view) {
        BtnSex(1);
    }

    @Event(type = View.OnClickListener.class, value = R.id.tv_register_sex_female)
    private void onClickFemale(View view) {
        BtnSex(0);
    }

    @Event(type = View.OnClickListener.class, value = R.id.btn_register_ok)
    private void onClickRegisterOk(View view) {
        // Nothing is sent unless all three checks pass; each failed check has already shown its
        // own toast.
        if (checkRegister()) {
            Register();
        }
    }

    private void Register() {
        // The progress dialog from BaseActivity cannot be dismissed by tapping outside it while
        // the request runs, and onFinish closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("service", "User_Register.Register");
        params.put("mobile", getIntent().getStringExtra("Phone"));
        // The password is sent trimmed, while the name below is sent exactly as typed;
        // checkRegister only tests that each is non-blank after trimming.
        params.put("password", edit_register_pwd.getText().toString().trim());
        params.put("code", getIntent().getStringExtra("Code"));
        params.put("name", edit_register_name.getText().toString());
        params.put("sex", String.valueOf(mParentSex));
        NetUtils.post(RegisterOkActivity.this, "https://api.example/Coreapi/", params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // A missing field in the response throws JSONException, which is only printed,
                    // so the activity stays open with no result set.
                    JSONObject object = new JSONObject(result.toString()).getJSONObject("info");
                    Parent parent = new Parent();
                    parent.setParent_Id(object.getString("user_id"));
                    parent.setParent_Token(object.getString("token"));
                    SharedPreferences sp = BaseSharedPreferences.getSharedPreferences(RegisterOkActivity.this);
                    // Id and token go through two separate edits, each committed synchronously.
                    sp.edit().putString("_Parent_Id", parent.getParent_Id()).commit();
                    sp.edit().putString("_Parent_Token", parent.getParent_Token()).commit();
                    // A response without initialize_student is treated like an empty list, so the
                    // caller then gets RESULT_OK without extras.
                    JSONArray pupils = object.has("initialize_student") ? object.getJSONArray("initialize_student") : new JSONArray("[]");
                    DbManager db = x.getDb(new BaseApplication().mDaoConfig);
                    try {
                        // All stored Parent rows are deleted before saving, so the table holds
                        // only the newly registered parent.
                        db.delete(Parent.class);
                        db.saveOrUpdate(parent);
                    } catch (DbException e) {
                        e.printStackTrace();
                    } finally {
                        // This runs in finally, so a database failure still returns RESULT_OK and
                        // closes the screen; for example, an array with two students gives a Kids
                        // extra holding that two-element JSON array as text.
                        if (pupils.length() == 0) {
                            setResult(RESULT_OK);
                        } else {
                            Intent data = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("Kids", pupils.toString());
                            data.putExtras(bundle);
                            setResult(RESULT_OK, data);
                        }
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(x.app(), errorMsg, Toast.LENGTH_SHORT).show();
                // After a failed request the user sees the error message and leaves this step.
                onBackPressed();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    //检查注册信息是否合法
    private boolean checkRegister() {
        if (edit_register_pwd.getText().toString().trim().length() == 0) {
            Toast.makeText(RegisterOkActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (edit_register_name.getText().toString().trim().length() == 0) {
            Toast.makeText(RegisterOkActivity.this, "请输入家长姓名", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mParentSex == -1) {
            Toast.makeText(RegisterOkActivity.this, "请选择家长性别", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Starts this screen for a result; the caller's onActivityResult receives requestCode together
     * with the RESULT_OK and the optional Kids extra set after a successful registration.
     */
    public static void goUI(Activity activity, String phone, String code, String parentName, int parentSex, int requestCode) {
        Intent intent = new Intent(activity, RegisterOkActivity.class);
        intent.putExtra("Phone", phone);
        intent.putExtra("Code", code);
        intent.putExtra("ParentName", parentName);
        intent.putExtra("ParentSex", parentSex);
        activity.startActivityForResult(intent, requestCode);
    }

}
