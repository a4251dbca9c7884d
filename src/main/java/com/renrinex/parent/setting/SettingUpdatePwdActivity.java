/*
 * Lets a signed-in user change their password. The submit handler validates the three fields with
 * CheckPwd and only then calls Update. Update chooses the endpoint from the stored user type and
 * posts the old and new passwords, with the inherited dialog shown until the request finishes. On
 * a success reply it shows the server message, and ClearUser wipes the shared preferences and
 * stored User rows, sets RESULT_OK and finishes.
 */
package com.renrinex.parent.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.CommonSharedPreferences;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.db.User;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @category 修改密码
 */
@ContentView(R.layout.activity_setting_update_pwd)
public class SettingUpdatePwdActivity extends BaseActivity
{
    private String TAG = SettingUpdatePwdActivity.class.getName();

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title; //标题
    @ViewInject(R.id.edit_old_pwd)
    private EditText edit_old_pwd; //旧密码
    @ViewInject(R.id.edit_new_pwd)
    private EditText edit_new_pwd; // 新密码
    @ViewInject(R.id.edit_again_pwd)
    private EditText edit_again_pwd; // 再次输入新密码

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ShowView();
    }

    /**
     * 描述：显示view
     */
    private void ShowView()
    {
        tv_bar_title.setText("修改密码");
    }

    /**
     * 描述：返回事件
     *
     * @param view View
     */
    @Event(value = R.id.iv_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view)
    {
        onBackPressed();
    }

    /**
     * 描述：清除输入框
     *
     * @param view View
     */
    @Event(value = R.id.iv_pwd_old, type = View.OnClickListener.class)
    private void onClickPwdOldClear(View view)
    {
        edit_old_pwd.setText("");
    }

    /**
     * 描述：清除输入框
     *
     * @param view View
     */
    @Event(value = R.id.iv_pwd_new, type = View.OnClickListener.class)
    private void onClickPwdNewClear(View view)
    {
        edit_new_pwd.setText("");
    }

    /**
     * 描述：清除输入框
     *
     * @param view View
     */
    @Event(value = R.id.iv_pwd_again, type = View.OnClickListener.class)
    private void onClickPwdAgainClear(View view)
    {
        edit_again_pwd.setText("");
    }

    /**
     * 描述：提交
     *
     * @param view View
     */
    @Event(value = R.id.tv_update_submit, type = View.OnClickListener.class)
    private void onClickSubMit(View view)
    {
        // Update runs only when CheckPwd returns true, so no request is sent while a field is
        // empty or the two new entries differ.
        if (CheckPwd()) Update();
    }

    /**
     * 描述：检查密码
     *
     * @return boolean
     */
    private boolean CheckPwd()
    {
        // The checks run in order, and only the first one that fails shows a toast. Every check
        // uses trimmed text, so a field holding only spaces counts as empty.
        boolean b = false;

        if (edit_old_pwd.getText().toString().trim().length() == 0)
        {
            Toast.makeText(this, "请输入原密码", Toast.LENGTH_SHORT).show();
        }
        else if (edit_new_pwd.getText().toString().trim().length() == 0)
        {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
        }
        else if (edit_again_pwd.getText().toString().trim().length() == 0)
        {
            Toast.makeText(this, "请确认新密码", Toast.LENGTH_SHORT).show();
        }
        else if (!edit_again_pwd.getText().toString().trim().equals(edit_new_pwd.getText().toString().trim()))
        {
            Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
        }
        else
        {
            b = true;
        }

        return b;
    }

    /**
     * 描述：修改
     */
    private void Update()
    {
        // dialog comes from BaseActivity. It cannot be dismissed by touching outside it and is
        // closed in onFinished.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        SharedPreferences mSharedPreferences = CommonSharedPreferences.getSharedPreferences(this);
        RequestParams mRequestParams = null;
        // _User_Type 0, which is also the default when the key is unset, selects the Client
        // endpoint, and 1 selects the Teacher endpoint. Both send the same service name.
        switch (mSharedPreferences.getInt("_User_Type", 0))
        {
            case 0: //家长
                mRequestParams = ServiceUrl.GetRequestParams(this, "https://api.schoolapp.example/Client");
                break;
            case 1: //老师
                mRequestParams = ServiceUrl.GetRequestParams(this, "https://api.schoolapp.example/Teacher");
                break;
        }
        mRequestParams.addQueryStringParameter("service", "Client_PersonalCenter.ModifyPassword");
        mRequestParams.addQueryStringParameter("old_password", edit_old_pwd.getText().toString().trim());
        // new_password is read from the confirmation field, which CheckPwd has already matched
        // against the new-password field.
        mRequestParams.addQueryStringParameter("new_password", edit_again_pwd.getText().toString().trim());
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>()
        {
            @Override
            public void onSuccess(JSONObject result)
            {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result)
            {
                try
                {
                    // ret 200 with code 0 shows data.msg and clears the user, and a non-zero code
                    // only shows data.msg. Any other ret shows the top-level msg instead.
                    switch (result.getInt("ret"))
                    {
                        case 200:
                            JSONObject mJsonData = result.getJSONObject("data");
                            if (mJsonData.getInt("code") == 0)
                            {
                                Toast.makeText(SettingUpdatePwdActivity.this, mJsonData.getString("msg"), Toast.LENGTH_SHORT).show();
                                ClearUser();
                            }
                            else
                            {
                                Toast.makeText(SettingUpdatePwdActivity.this, mJsonData.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            Toast.makeText(SettingUpdatePwdActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
                catch (JSONException e)
                {
                    // A reply missing an expected key is only logged; onFinished still closes the
                    // dialog.
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex)
            {
                cex.printStackTrace();
            }

            @Override
            public void onFinished()
            {
                dialog.dismiss();
            }
        });
    }

    /**
     * 描述：清除用户信息
     */
    private void ClearUser()
    {
        SharedPreferences mSharedPreferences = CommonSharedPreferences.getSharedPreferences(this);
        // Clears every stored preference, including _User_Type. commit writes synchronously, so
        // the clear is done before the database step.
        mSharedPreferences.edit().clear().commit();
        BaseApplication mApplication = new BaseApplication();
        DbManager dbm = x.getDb(mApplication.mDaoConfig);
        try
        {
            // Deletes every User row. RESULT_OK is set and the screen finished only when this
            // succeeds; otherwise a failure toast shows and the screen stays open.
            dbm.delete(User.class);
            setResult(RESULT_OK);
            finish();
        }
        catch (DbException e)
        {
            e.printStackTrace();
            Toast.makeText(this, "退出失败", Toast.LENGTH_SHORT).show();
        }
    }
}
