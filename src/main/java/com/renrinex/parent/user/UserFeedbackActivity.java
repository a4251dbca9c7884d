/*
 * Lets a user type feedback and post it to the server. A tap on the send button rejects an empty
 * box; otherwise FeedBack shows the inherited wait dialog and picks the endpoint from the stored
 * user type. It posts the text, toasts the server's msg or a network error, and closes the dialog
 * when the request ends.
 */
package com.renrinex.parent.user;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.CommonSharedPreferences;
import com.renrinex.parent.base.ServiceUrl;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout and view fields are bound by xUtils annotations, not by code in this class.
 */
@ContentView(R.layout.activity_user_feedback)
public class UserFeedbackActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;                      // 标题
    @ViewInject(R.id.edit_feedback)
    private EditText edit_feedback;                     // 反馈意见


    /**
     * The full class name, used as the log tag for the raw reply.
     */
    private String TAG = UserFeedbackActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.ShowView();
    }

    private void ShowView() {
        this.tv_bar_title.setText("意见反馈");
    }

    @Event(value = R.id.img_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    // 执行反馈
    @Event(value = R.id.btn_user_feedback, type = View.OnClickListener.class)
    private void onClickFeedBack(View view) {
        // Only an exactly empty box is rejected. Text of only spaces passes and is sent as typed.
        if (!edit_feedback.getText().toString().equals("")) {
            this.FeedBack();
        } else {
            Toast.makeText(UserFeedbackActivity.this, "请输入意见", Toast.LENGTH_SHORT).show();
        }
    }

    // 执行反馈
    private void FeedBack() {
        // 设置点击屏幕不消失
        dialog.setCanceledOnTouchOutside(false);
        // 显示等待对话框
        dialog.show();

        // _User_Type picks the endpoint. 0, which is also the result when the key was never
        // stored, posts to the Client endpoint, and 1 posts to the Teacher endpoint.
        SharedPreferences mSharedPreferences = CommonSharedPreferences.getSharedPreferences(this);
        RequestParams mRequestParams = null;
        switch (mSharedPreferences.getInt("_User_Type", 0)) {
            // 家长
            case 0:
                mRequestParams = ServiceUrl.GetRequestParams(this, "https://appapi.wcep.example/Client");
                break;
            // 老师
            case 1:
                mRequestParams = ServiceUrl.GetRequestParams(this, "https://appapi.wcep.example/Teacher");
                break;

            default:
                break;
        }

        mRequestParams.addQueryStringParameter("service", "Sys_Feedback.InsertUserFeedback");
        // The text goes untrimmed, as a query parameter rather than in the body.
        mRequestParams.addQueryStringParameter("content", edit_feedback.getText().toString());
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            // Same two-level reply as elsewhere: ret 200 and then data.code. Both code branches
            // toast the inner msg, and any other ret toasts the top-level msg.
            private void AnalysisData(JSONObject result) {
                try {
                    switch (result.getInt("ret")) {
                        case 200:
                            JSONObject mJsonData = result.getJSONObject("data");
                            if (mJsonData.getInt("code") == 0) {
                                Toast
                                        .makeText(UserFeedbackActivity.this, mJsonData.getString("msg"), Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                Toast
                                        .makeText(UserFeedbackActivity.this, mJsonData.getString("msg"), Toast.LENGTH_SHORT)
                                        .show();
                            }

                            break;
                        default:
                            Toast
                                    .makeText(UserFeedbackActivity.this, result.getString("msg"), Toast.LENGTH_SHORT)
                                    .show();
                            break;
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed; the user sees no toast, though the dialog
                    // still closes.
                    e.printStackTrace();
                }
            }

            // Network errors are logged and told to the user.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(UserFeedbackActivity.this, "反馈提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // Cancellation is only printed, with no message to the user.
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                // xUtils calls this after success, error or cancellation, so the wait dialog shown
                // in FeedBack always closes.
                dialog.dismiss();
            }
        });
    }
}
