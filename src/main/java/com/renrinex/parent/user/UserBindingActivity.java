/*
 * Shows the students passed in as a JSON array under the "Kids" extra as a checkable list, and
 * posts the checked students' numbers to the server to link them to the current user. ShowView
 * parses the array, gives each object a boolean "check" flag and hands the same list to the
 * adapter, whose row taps flip that flag in place. The confirm button runs CheckBinding, which
 * joins the checked "student_number" values and passes them to BindingKids. The "CallBack" extra
 * decides whether a successful bind returns RESULT_OK to the caller or opens ParentActivity
 * instead.
 */
package com.renrinex.parent.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.parent.ParentActivity;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.activity_user_binding)
public class UserBindingActivity extends BaseActivity {

    private String  TAG             = UserBindingActivity.class.getName();

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView  tv_bar_title;                                                            //标题
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;                                                             //刷新控件
    @ViewInject(R.id.ryr_binding_student)
    private RecyclerView ryr_binding_student;                                                           //学生集合

    private UserBindingAdapter mUserBindingAdapter;                                                     //适配器
    private Bundle             mBundle;                                                                 //传递对象
    private boolean            IsRegister   = false;                                                    //注册跳转
    /**
     * True when the launching screen waits for a result: a successful bind then ends with
     * RESULT_OK, and "no" only goes back instead of opening another screen.
     */
    private boolean            IsCallBack   = false;                                                    //返回页面

    /**
     * CheckBinding does nothing while this is null or has no elements.
     */
    private JSONArray          mJsonArrayKids = null;
    /**
     * The same list instance is given to the adapter, so edits here followed by
     * notifyDataSetChanged show on screen; each entry gets a "check" key in ShowView.
     */
    private ArrayList<JSONObject> mBindingList       = new ArrayList<> ();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
    }

    private void ShowView() {
        tv_bar_title.setText("绑定学生信息");

        // Extras come from UserFindActivity: "Kids" as a JSON array string and "CallBack" as a
        // boolean.
        mBundle    = getIntent().getExtras();
        IsRegister = mBundle.getBoolean("IsRegister", false);
        IsCallBack = mBundle.getBoolean("CallBack", false);

        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xFF745D5C);
        refresh.setHeaderView(headerView);
        LoadingView oadingView = new LoadingView(this);
        refresh.setBottomView(oadingView);
        // Pull-to-refresh and load-more are both switched off; the header and footer views are
        // only configured.
        refresh.setEnableRefresh(false);
        refresh.setEnableLoadmore(false);

        ryr_binding_student.addItemDecoration(new SpacesItemDecoration(0, 0, ContextCompat.getColor(this, android.R.color.transparent)));
        ryr_binding_student.setLayoutManager(new LinearLayoutManager(this));
        mUserBindingAdapter = new UserBindingAdapter(mBindingList, this);
        ryr_binding_student.setAdapter(mUserBindingAdapter);
        ryr_binding_student.setNestedScrollingEnabled(false);
        mUserBindingAdapter.setOnItemClickListener(new UserBindingAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                try {
                    // Flips the tapped student's "check" flag in the shared JSONObject; the
                    // adapter redraws the checkbox icon from that flag, and a JSONException leaves
                    // the row unchanged.
                    mBindingList.get(position).put("check", !mBindingList.get(position).getBoolean("check"));
                    mUserBindingAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            mJsonArrayKids = new JSONArray(mBundle.getString("Kids", "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every student starts unchecked, except when exactly one is returned, which is
        // pre-checked so the user can confirm at once; e.g. three elements give three unchecked
        // rows, one element gives one checked row.
        for (int i = 0; i < mJsonArrayKids.length(); i++) {
            try {
                JSONObject jsonObject = mJsonArrayKids.getJSONObject(i);
                if (mJsonArrayKids.length() == 1) {
                    jsonObject.put("check", true);
                } else {
                    jsonObject.put("check", false);
                }
                mBindingList.add(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mUserBindingAdapter.notifyDataSetChanged();
    }

    @Event(value = R.id.img_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = R.id.tv_binding_yes, type = View.OnClickListener.class)
    private void onClickBindingYes(View view) {
        CheckBinding();
    }

    private void CheckBinding() {
        // No students were passed in, so there is nothing to bind.
        if (mJsonArrayKids == null || mJsonArrayKids.length() == 0) return;
        StringBuffer id = new StringBuffer();
        // Joins the checked students' numbers with commas; e.g. checked numbers A and C give
        // "A,C," before the trailing comma is removed.
        for (int i = 0; i < mBindingList.size(); i++) {
            try {
                if (mBindingList.get(i).getBoolean("check")) {
                    id.append(mBindingList.get(i).getString("student_number"));
                    id.append(",");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (id.length() != 0) {
            // id is non-empty only after at least one append, and each append ends with a comma,
            // so the last comma is always the trailing one.
            id.deleteCharAt(id.lastIndexOf(","));
            BindingKids(id.toString());
        } else {
            Toast.makeText(UserBindingActivity.this, "请选择要绑定的学生", Toast.LENGTH_SHORT).show();
        }
    }

    private void BindingKids(String id) {
        // dialog comes from BaseActivity; it stays up until onFinished dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        RequestParams   params = ServiceUrl.GetRequestParams(this, "http://api.service.example/Coreapi/");
        params.addQueryStringParameter("service", "User_Initialize.AddStudentRelation");
        params.addQueryStringParameter("student_number", id);
        // The signature is computed by ServiceUrl from the parameters already added, so it is
        // added after them.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.d(TAG, jsonObject.toString());
                AnalysisData(jsonObject);
            }

            private void AnalysisData(JSONObject jsonObject) {
                try {
                    // Two status levels: an outer "ret" other than 200 shows the outer "msg";
                    // otherwise "data.code" of 0 means the bind succeeded and any other code shows
                    // "data.msg".
                    if (jsonObject.getInt("ret") != 200) {
                        Toast.makeText(UserBindingActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject object = jsonObject.getJSONObject("data");
                        if (object.getInt("code") == 0) {
                            // When opened for a result, UserFindActivity receives RESULT_OK and
                            // passes it on in turn; otherwise this screen is left and
                            // ParentActivity is opened.
                            if (IsCallBack) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                onBackPressed();
                                startActivity(new Intent(UserBindingActivity.this, ParentActivity.class));
                            }
                        } else {
                            Toast.makeText(UserBindingActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e, boolean b) {
                e.printStackTrace();
                Toast.makeText(UserBindingActivity.this, "绑定失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {
                e.printStackTrace();
            }

            @Override
            public void onFinished() {
                // xUtils calls this after success, error or cancel, so the progress dialog is
                // dismissed in each case.
                dialog.dismiss();
            }
        });
    }

    @Event(value = R.id.tv_binding_no, type = View.OnClickListener.class)
    private void onClickBindingNo(View view) {
        // Both branches leave this screen; with no caller waiting for a result, UserFindActivity
        // is opened again with "IsRegister" false so another student can be searched.
        if (IsCallBack) {
            onBackPressed();
        } else {
            onBackPressed();
            startActivity(new Intent(UserBindingActivity.this, UserFindActivity.class).putExtra("IsRegister", false));
        }
    }
}
