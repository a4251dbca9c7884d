/*
 * Shows the teacher's personal page: avatar, name and entries for profile, settings, about,
 * feedback and help. Each onResume posts a request whose reply fills the avatar and name and
 * stores the about and help URLs. Those URLs are read later by the click handlers. The handlers
 * are bound by xUtils @Event during the inject call in onCreateView.
 */
package com.renrinex.parent.main.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.utils.Log;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.user.TeacherInfoActivity;
import com.renrinex.parent.user.UserFeedbackActivity;
import com.renrinex.parent.user.UserSettingActivity;
import com.renrinex.parent.web.WebActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 老师用户页
 */
public class UserTeacherFragment extends BaseFragment {
    private String TAG = UserTeacherFragment.class.getName();
    /**
     * Both views are injected in onCreateView and written only by AnalysisData.
     */
    @ViewInject(R.id.img_teacher_head)
    private SimpleDraweeView img_teacher_head;
    @ViewInject(R.id.tv_teacher_name)
    private TextView tv_teacher_name;

    /**
     * Set from the reply; a tap on about or help before a successful reply sends the initial value
     * as the "Url" extra.
     */
    private String mUrlAbout = "";
    private String mUrlHelp = "";

    public static UserTeacherFragment newInstance() {
        UserTeacherFragment fragment = new UserTeacherFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher, container, false);
        x.view().inject(this, view);
        return view;
    }

    /**
     * Bound through the inject call in onCreateView; no listener is set in code.
     */
    @Event(type = View.OnClickListener.class, value = R.id.rl_teacher_title)
    private void onClickTeacherInfo(View view) {
        startActivity(new Intent(getContext(), TeacherInfoActivity.class));
    }

    @Event(type = View.OnClickListener.class, value = R.id.rl_teacher_setting)
    private void onClickTeacherSetting(View view) {
        // Started through the host activity with request code 0, so the result goes to the
        // activity's onActivityResult, not this fragment's.
        getActivity().startActivityForResult(new Intent(getContext(), UserSettingActivity.class), 0);
    }

    @Event(type = View.OnClickListener.class, value = R.id.rl_teacher_about)
    private void onClickTeacherAbout(View view) {
        startActivity(new Intent(getContext(), WebActivity.class).putExtra("Url", mUrlAbout));
    }

    @Event(type = View.OnClickListener.class, value = R.id.rl_teacher_feedback)
    private void onClickTeacherFeedback(View view) {
        startActivity(new Intent(getContext(), UserFeedbackActivity.class));
    }

    @Event(type = View.OnClickListener.class, value = R.id.rl_teacher_help)
    private void onClickTeacherHelp(View view) {
        startActivity(new Intent(getContext(), WebActivity.class).putExtra("Url", mUrlHelp));
    }

    /**
     * 获取老师个人信息
     */
    private void GetTeacherInfo() {
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(getContext(), "http://appapi.school-app.example/Teacher");
        mRequestParams.addQueryStringParameter("service",
                "Client_PersonalCenter.GetCenterInfo");
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // Every reply is logged before parsing.
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // getContext is null once the fragment is detached, so the toast is skipped then.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "获取老师信息失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {

            }

            // Only ret 200 with data.code 0 updates the views and URLs; any other value leaves
            // them as they were.
            private void AnalysisData(JSONObject result) {
                try {
                    switch (result.getInt("ret")) {
                        case 200:
                            JSONObject mJsonData = result.getJSONObject("data");
                            if (mJsonData.getInt("code") == 0) {
                                JSONObject mJsonInfo = mJsonData.getJSONObject("info");
                                JSONObject mJsonUserInfo = mJsonInfo.getJSONObject("personal_info");
                                // The avatar field is passed as a URI string, and the view loads
                                // the image from it.
                                img_teacher_head.setImageURI(mJsonUserInfo.getString("avatar"));
                                tv_teacher_name.setText(mJsonUserInfo.getString("re_name"));
                                mUrlAbout = mJsonInfo.getString("about_us_url");
                                mUrlHelp = mJsonInfo.getString("help_url");
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume means changes made while another screen was open show up on
        // return.
        GetTeacherInfo();
    }
}
