/*
 * Shows the parent's personal-centre screen: it fills the user's nickname, username and first
 * child from a server response, and it routes taps on each menu row to other screens or to a share
 * board. The views are injected in onCreateView, and onActivityCreated builds the share board.
 * Each onResume posts the info request again, so the data refreshes whenever the screen returns to
 * the foreground. The request callback writes the shared fields mUrlAbout and mUrlHelp, which the
 * about and help rows later pass to WebActivity. Share results come back through
 * CustomShareListener as short toasts.
 */
package com.renrinex.parent.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.user.UserBindingActivity;
import com.renrinex.parent.user.UserFeedbackActivity;
import com.renrinex.parent.user.UserInfoActivity;
import com.renrinex.parent.user.UserKidInfoActivity;
import com.renrinex.parent.user.UserOrderActivity;
import com.renrinex.parent.user.UserSettingActivity;
import com.renrinex.parent.web.WebActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 主界面个人中心Fragment
 **/
public class UserFragment extends BaseFragment {

    /**
     * Log tag used when the raw JSON response is printed in GetUserInfo.
     */
    private String TAG = UserFragment.class.getName();


    /**
     * These view fields are filled by x.view().inject in onCreateView, so they are null until the
     * view has been created.
     */
    @ViewInject(R.id.img_kid_head)
    private SimpleDraweeView img_kid_head;
    @ViewInject(R.id.tv_user_name)
    private TextView tv_user_name;
    @ViewInject(R.id.tv_kid_name)
    private TextView tv_kid_name;
    @ViewInject(R.id.tv_user_nickname)
    private TextView tv_user_nickname;
    @ViewInject(R.id.lin_user_kid_binding)
    private LinearLayout lin_user_kid_binding;

    //ShareBoard
    private ShareAction mShareAction;

    //关于我们及帮助的Url
    private String mUrlAbout = "";
    /**
     * Both URLs stay empty strings until a response with ret 200 and data.code 0 fills them, so
     * tapping about or help before then passes an empty "Url" extra.
     */
    private String mUrlHelp = "";

    /**
     * Creates the fragment with no arguments bundle; everything it shows is loaded later from the
     * network.
     */
    public static UserFragment newInstance() {
        UserFragment fragment = new UserFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        //xUtils注入控件
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The share board is built here rather than in onCreateView because ShareAction needs the
        // hosting activity from getActivity().
        initShare();
    }

    private void initShare() {
        // Builds the share board once and reuses it for every open(). It offers four platforms
        // plus one custom copy-link button, and each pick starts a fresh ShareAction whose results
        // are reported by CustomShareListener.
        mShareAction = new ShareAction(getActivity()).setDisplayList(
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE)
                .addButton("umeng_sharebutton_copyurl", "umeng_sharebutton_copyurl", "umeng_socialize_copyurl",
                        "umeng_socialize_copyurl")
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // The custom button is recognised by its show word, which must match the
                        // first argument passed to addButton; that button only shows a toast.
                        if (snsPlatform.mShowWord.equals("umeng_sharebutton_copyurl")) {
                            Toast.makeText(getContext(), "复制链接按钮", Toast.LENGTH_LONG).show();
                        } else {
                            // SMS is sent as plain text, because a web card is not used on that
                            // platform.
                            if (share_media == SHARE_MEDIA.SMS) {
                                new ShareAction(getActivity()).withText("来自分享面板标题")
                                        .setPlatform(share_media)//传入平台
                                        .setCallback(new CustomShareListener())//回调监听器
                                        .share();
                            } else {
                                // Every other platform gets a web link card with a fixed title, a
                                // description and the launcher icon as its thumbnail.
                                UMWeb web = new UMWeb("https://wap.baidu.com");
                                web.setTitle("来自分享面板标题");//标题
                                web.setDescription("来自分享面板内容");//描述
                                web.setThumb(new UMImage(getContext(), R.mipmap.ic_launcher));

                                new ShareAction(getActivity()).withMedia(web)
                                        .setPlatform(share_media)//传入平台
                                        .setCallback(new CustomShareListener())//回调监听器
                                        .share();
                            }
                        }
                    }
                });
    }


    /**
     * Turns share outcomes into toasts. Some platforms are left out of the success and failure
     * toasts, but every cancel still shows one.
     */
    private class CustomShareListener implements UMShareListener {

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Matches the favourite target by enum name, so it gets its own message instead of the
            // generic success toast.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(getContext(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                // Platforms in this list finish without a success toast; any other platform shows
                // one that includes the platform name.
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE
                        && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET
                        && platform != SHARE_MEDIA.PINTEREST

                        && platform != SHARE_MEDIA.INSTAGRAM
                        && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE) {
                    Toast.makeText(getContext(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
                }
            }


        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Uses the same exclusion list as onResult; for the other platforms it shows a failure
            // toast and logs the error message when a Throwable is supplied.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST

                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                Toast.makeText(getContext(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
                if (t != null) {
                    com.umeng.socialize.utils.Log.d("throw", "throw:" + t.getMessage());
                }
            }

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Unlike success and failure, cancellation shows a toast for every platform.
            Toast.makeText(getContext(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    }

    //个人信息
    @Event(type = View.OnClickListener.class, value = R.id.ll_user_info)
    private void onClickUserInfo(View view) {
        startActivity(new Intent(getContext(), UserInfoActivity.class));
    }

    //孩子信息
    @Event(type = View.OnClickListener.class, value = R.id.rl_kid_info)
    private void onClickUserKidInfo(View view) {
        startActivity(new Intent(getContext(), UserKidInfoActivity.class));
    }

    //绑定孩子
    @Event(type = View.OnClickListener.class, value = R.id.lin_user_kid_binding)
    private void onClickUserKidBinding(View view) {
        startActivity(new Intent(getContext(), UserBindingActivity.class));
    }

    //我的课程
    @Event(type = View.OnClickListener.class, value = R.id.rl_user_course)
    private void onClickUserCourse(View view) {
        startActivity(new Intent(getContext(), UserOrderActivity.class));
    }

    //设置
    @Event(type = View.OnClickListener.class, value = R.id.rl_user_setting)
    private void onClickUserSetting(View view) {
        // Starts the settings screen through the host activity with request code 0, so the result
        // goes to the activity's onActivityResult and not to this fragment's.
        getActivity().startActivityForResult(new Intent(getContext(), UserSettingActivity.class), 0);
    }

    //关于我们
    @Event(type = View.OnClickListener.class, value = R.id.rl_user_about)
    private void onClickUserAbout(View view) {
        // Sends the about-us URL held in mUrlAbout as the "Url" extra for WebActivity.
        startActivity(new Intent(getContext(), WebActivity.class).putExtra("Url", mUrlAbout));
    }

    //帮助与反馈
    @Event(type = View.OnClickListener.class, value = R.id.rl_user_feedback)
    private void onClickUserFeeback(View view) {
        startActivity(new Intent(getContext(), UserFeedbackActivity.class));
    }

    //用户帮助
    @Event(type = View.OnClickListener.class, value = R.id.rl_user_help)
    private void onClickUserHelp(View view) {
        startActivity(new Intent(getContext(), WebActivity.class).putExtra("Url", mUrlHelp));
    }

    //分享
    @Event(type = View.OnClickListener.class, value = R.id.rl_user_share)
    private void onClickUserShare(View view) {
        // Opens the board built in initShare; mShareAction stays null until onActivityCreated has
        // run.
        mShareAction.open();
    }



    /**********************************************************************************************
     *     网络获取信息
     *********************************************************************************************/
    //获取个人Info
    private void GetUserInfo() {
        // The loading dialog shows only while the nickname view is still empty, for example on
        // first load, so later refreshes on resume run without it unless no nickname was ever
        // shown.
        if (tv_user_nickname.getText().toString().equals("")) {
            dialog.show();
        }
        // ServiceUrl builds the base request for the client endpoint, and the "service" query
        // parameter names the server method to call.
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(getContext(), "http://api.service.example/Client");
        mRequestParams.addQueryStringParameter("service", "Client_PersonalCenter.GetCenterInfo");
        x.http().post(mRequestParams, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                com.umeng.socialize.utils.Log.d(TAG, result.toString());
                // The body is logged first and then parsed; all view updates happen inside
                // AnalysisData.
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result) {
                try {
                    // A result counts only when the outer ret is 200 and the inner data.code is 0.
                    // Any other ret falls through the switch, and any other code skips the block,
                    // so the views keep their earlier values.
                    int ret = result.getInt("ret");
                    switch (ret) {
                        case 200:
                            JSONObject mJsonData = result.getJSONObject("data");
                            int code = mJsonData.getInt("code");
                            if (code == 0) {
                                JSONObject mJsonInfo = mJsonData.getJSONObject("info");
                                JSONObject mJsonUserInfo = mJsonInfo.getJSONObject("personal_info");
                                tv_user_nickname.setText(mJsonUserInfo.getString("nickname"));
                                tv_user_name.setText(mJsonUserInfo.getString("username"));
                                mUrlAbout = mJsonInfo.getString("about_us_url");
                                mUrlHelp = mJsonInfo.getString("help_url");
                                JSONArray mJsonArrayKid = mJsonInfo.getJSONArray("children_list");
                                // An empty children_list shows the bind-a-child row. A non-empty
                                // list hides it with INVISIBLE, which still keeps its layout
                                // space.
                                if (mJsonArrayKid.length() != 0)
                                    lin_user_kid_binding.setVisibility(View.INVISIBLE);
                                else
                                    lin_user_kid_binding.setVisibility(View.VISIBLE);
                                if (mJsonArrayKid.length() != 0) {
                                    // Only the first child is shown; for example, with two
                                    // children in the list only index 0 supplies the avatar and
                                    // full name.
                                    JSONObject mJsonKid = mJsonArrayKid.getJSONObject(0);
                                    img_kid_head.setImageURI(mJsonKid.getString("avatar"));
                                    tv_kid_name.setText(mJsonKid.getString("full_name"));
                                }
                            }
                            break;
                    }
                } catch (JSONException e) {
                    // A missing key stops parsing at that point, so fields set earlier in the
                    // block keep their new values and the rest keep their old ones.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors are only printed; no toast is shown and the screen keeps what it
                // last displayed.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the dialog is
                // dismissed on every outcome, even when it was never shown.
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        // Runs on every resume, so edits made in the user or child screens appear when the user
        // comes back.
        super.onResume();
        //更新个人信息
        GetUserInfo();
    }
}
