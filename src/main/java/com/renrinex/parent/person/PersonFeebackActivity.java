/*
 * Sends the trimmed text of the feedback box as a signed request to the feedback service; a
 * success code shows the server's message and leaves the screen through onBackPressed, and any
 * other reply shows a toast.
 */
package com.renrinex.parent.person;

import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.ServiceUrl;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_person_feeback)
public class PersonFeebackActivity extends BaseActivity {

    private String TAG = PersonFeebackActivity.class.getName();

    @ViewInject(R.id.edit_person_feeback)
    private AppCompatEditText edit_person_feeback;
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShowView();
    }

    private void ShowView(){
        tv_bar_title.setText("意见反馈");
    }

    @Event(value = R.id.img_back, type = View.OnClickListener.class)
    private void onClickBack(View v){
        onBackPressed();
    }

    @Event(value = R.id.tv_person_feeback_up, type = View.OnClickListener.class)
    private void onClickFeeback(View v){
        // Nothing is sent when the box is empty after trimming.
        if(CheckFeeback()){
            Feeback();
        }
    }

    private void Feeback(){
        // The dialog cannot be closed by an outside tap; onFinished dismisses it after any
        // outcome.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        /**
         * POST
         * string
         * service
         * content
         */

        RequestParams params = ServiceUrl.GetRequestParams(this, "https://api.school.example/Coreapi/");
        params.addQueryStringParameter("service", "Sys_System.InsertUserFeedback");
        params.addQueryStringParameter("content", edit_person_feeback.getText().toString().trim());
        // The signature covers only the parameters added before it, so it must stay last.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));

        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result){
                try {
                    // Success requires an outer ret of 200 and then a data.code of 0; otherwise
                    // the server's message is shown and the text stays in the box for another try.
                    if(result.getInt("ret") != 200){
                        Toast.makeText(PersonFeebackActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    }else{
                        JSONObject mJsonObject = result.getJSONObject("data");
                        if(mJsonObject.getInt("code") == 0){
                            Toast.makeText(PersonFeebackActivity.this, mJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        }else{
                            Toast.makeText(PersonFeebackActivity.this, mJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the user gets no toast.
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Unlike the error handler in the address screen, this one tells the user that
                // sending failed.
                Toast.makeText(PersonFeebackActivity.this, "反馈提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });

    }

    /**
     * Whitespace-only input counts as empty.
     */
    private boolean CheckFeeback(){
        if(edit_person_feeback.getText().toString().trim().length() == 0){
            Toast.makeText(PersonFeebackActivity.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

}
