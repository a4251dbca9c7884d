/*
 * Each time it receives a broadcast, this receiver creates a WeChat SDK API object for the given
 * context and registers the app's id with it.
 */
package com.renrinex.parent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        // 向微信注册应用
        api.registerApp("YOUR_WECHAT_APP_ID");
    }
}
