/*
 * Shows the first child linked to the signed-in parent, read-only. onCreate sets the title and
 * requests the same GetCenterInfo service as the parent profile screen. From the reply it uses
 * only data.info.children_list, and fills the avatar, name, student code, school, class and sex
 * from the first entry.
 */
package com.renrinex.parent.user;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.ServiceUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_user_kid_info)
public class UserKidInfoActivity extends BaseActivity {
    private String TAG = UserKidInfoActivity.class.getName();
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;//标题
    @ViewInject(R.id.img_kid_head)
    private SimpleDraweeView img_kid_head;//孩子头像
    @ViewInject(R.id.tv_kid_name)
    private TextView tv_kid_name;//孩子姓名
    @ViewInject(R.id.tv_kid_id)
    private TextView tv_kid_id;//学生编号
    @ViewInject(R.id.tv_kid_school)
    private TextView tv_kid_school;//学校
    @ViewInject(R.id.tv_kid_class)
    private TextView tv_kid_class;//班级
    @ViewInject(R.id.tv_kid_sex)
    private TextView tv_kid_sex;//性别


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShowView();         //初始化
        GetUserInfo();      //获取数据
    }

    /**
     * 初始化
     */
    private void ShowView() {
        tv_bar_title.setText("孩子信息");
    }

    /**
     * 头部返回单击方法
     *
     * @param view
     */
    @Event(value = {R.id.tv_bar_back}, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * 获取用户信息
     */
    private void GetUserInfo() {
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(this, "http://appapi.school-app.example/Client");
        mRequestParams.addQueryStringParameter("service", "Client_PersonalCenter.GetCenterInfo");
        // As on the parent screen, errors and cancellations only print a stack trace and leave the
        // views unchanged.
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {

            }

            private void AnalysisData(JSONObject result) {
                try {
                    // Same two-level check as the other screens: ret must be 200 and data.code
                    // must be 0, otherwise the msg from the failing level is toasted.
                    switch (result.getInt("ret")) {
                        case 200:
                            JSONObject mJsonData = result.getJSONObject("data");
                            if (mJsonData.getInt("code") == 0) {
                                JSONArray mJsonArrayKid = mJsonData.getJSONObject("info").getJSONArray("children_list");
                                // Only the first child is shown. An empty list leaves every view
                                // with its layout text and shows no message.
                                if (mJsonArrayKid.length() != 0) {
                                    JSONObject mJsonKid = mJsonArrayKid.getJSONObject(0);
                                    // The avatar string is passed to Fresco as a URI unchanged.
                                    img_kid_head.setImageURI(mJsonKid.getString("avatar"));
                                    tv_kid_name.setText(mJsonKid.getString("full_name"));
                                    tv_kid_id.setText(mJsonKid.getString("student_code"));
                                    tv_kid_school.setText(mJsonKid.getString("school_name"));
                                    tv_kid_class.setText(mJsonKid.getString("class_name"));
                                    // "M" shows 男, and any other value, including an empty string,
                                    // shows 女.
                                    tv_kid_sex.setText(mJsonKid.getString("sex").equals("M") ? "男" : "女");
                                }
                            } else {
                                Toast.makeText(UserKidInfoActivity.this, mJsonData.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            Toast.makeText(UserKidInfoActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        });
    }
}
