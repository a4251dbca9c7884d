/*
 * Handles WeChat payment results. handleIntent, called from onCreate and from onNewIntent, passes
 * each result to onResp. onResp turns the error code into a success flag and a message, broadcasts
 * them under ACTION_WECHAT_PAY and then closes the screen.
 */
package com.renrinex.parent.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调类
 */

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Action that receivers register for; the extras are WX_payCode, WX_isSuc and WX_msg.
     */
    public static final String ACTION_WECHAT_PAY = "actionWechatPay";
    private IWXAPI api;
    /**
     * Codes other than 0, -1 and -2 keep the previous message, which is empty on a new instance,
     * and are reported as not successful.
     */
    String erroString = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 微信支付
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it and not the one the screen
        // was first started with.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        boolean state = false;
        // For example, errCode -2 sends the cancellation message, isSuc false and payCode -2.
        if (resp.errCode == 0) {// 支付成功
            erroString = "支付成功！";
            state = true;
        } else if (-1 == resp.errCode) {// 支付失败
            erroString = "支付失败！";
            state = false;
        } else if (-2 == resp.errCode) {// 用户取消
            erroString = "您已取消了支付！";
            state = false;
        }
        sendBroadcast(resp.errCode, state, erroString);
        finish();
    }

    /**
     * Puts the three values into an intent and passes it to Context.sendBroadcast, the
     * one-argument overload.
     */
    private void sendBroadcast(int payCode, boolean success, String msg) {
        Intent intent = new Intent(ACTION_WECHAT_PAY);
        intent.putExtra("WX_payCode", payCode);
        intent.putExtra("WX_isSuc", success);
        intent.putExtra("WX_msg", msg);
        sendBroadcast(intent);
    }
}
