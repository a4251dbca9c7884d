// Stand-in for the Hyphenate IM SDK (not served by any registry): there is no IM service here, so every sign-in answers that it is not available.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static final EMClient instance = new EMClient();

    public static EMClient getInstance() {
        return instance;
    }

    public void login(String username, String password, EMCallBack callback) {
        callback.onError(2, "IM service not available");
    }
}
