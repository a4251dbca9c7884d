package com.renrinex.parent.im;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

/**
 * IM 账号登录
 */
public class IMStatic {

    /**
     * The listener hears true with an empty message on success, or false with the IM service's
     * error text.
     */
    public static void onLogin(String user, String pwd, final LoginListener listener) {
        EMClient.getInstance().login(user, pwd, new EMCallBack() {
            @Override
            public void onSuccess() {
                listener.onLoginResult(true, "");
            }

            @Override
            public void onError(int code, String error) {
                listener.onLoginResult(false, error);
            }
        });
    }

    public interface LoginListener {
        void onLoginResult(boolean isSuccess, String msg);
    }
}
