/*
 * Shows a payment screen for an order that already exists and submits it to the server. ShowView
 * reads OrderId and OrderPrice from the starting intent's extras and displays the price, while the
 * two payment rows only record mBuyType and swap the checked icons. The buy button calls AddOrder,
 * which posts the order id under the Product_ProductInfo.OrderBack service while a blocking dialog
 * is shown. On a successful response this screen closes and OrderDetailsActivity opens for the
 * same OrderId; a server-reported failure shows its message and the screen stays open.
 */
package com.renrinex.parent.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.order.OrderDetailsActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_goods_buy)
public class GoodsBuyActivity extends BaseActivity {

    private String TAG = GoodsOrderActivity.class.getName();
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.tv_order_price)
    private AppCompatTextView tv_order_price;

    @ViewInject(R.id.img_order_buy_wechat)
    private AppCompatImageView img_order_buy_wechat;
    @ViewInject(R.id.img_order_buy_zhifubao)
    private AppCompatImageView img_order_buy_zhifubao;

    private Bundle mBundle;
    /**
     * Selected payment option as set by BtnBuy: 0 for the first payment row, 1 for the second;
     * starts at 0.
     */
    private int mBuyType = 0;
    private String OrderId = "";
    private String OrderPrice = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
    }

    private void ShowView() {
        tv_bar_title.setText("支付方式");
        // getExtras() is dereferenced directly, so this screen must be started with extras. A
        // missing key falls back to an empty string, which would then be sent as an empty orderid.
        mBundle = getIntent().getExtras();
        OrderId = mBundle.getString("OrderId", "");
        OrderPrice = mBundle.getString("OrderPrice", "");
        tv_order_price.setText(OrderPrice);
    }

    @Event(value = R.id.tv_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = R.id.tv_order_buy, type = View.OnClickListener.class)
    private void onClickBuy(View view) {
        AddOrder();
    }

    @Event(value = R.id.rlin_order_buy_wechat, type = View.OnClickListener.class)
    private void onClickWechat(View view) {
        BtnBuy(0);
    }

    @Event(value = R.id.rlin_order_buy_zhifubao, type = View.OnClickListener.class)
    private void onClickZhifubao(View view) {
        BtnBuy(1);
    }

    /**
     * 按钮支付类型选择
     *
     * @param nBuyType
     *            要支付的类型
     */
    private void BtnBuy(int nBuyType) {
        // Stores the choice first. A value other than 0 or 1 is kept in mBuyType but leaves both
        // icons as they were.
        mBuyType = nBuyType;
        switch (mBuyType) {
            case 0:
                img_order_buy_wechat
                        .setImageResource(R.mipmap.icon_card_buy_checked);
                img_order_buy_zhifubao
                        .setImageResource(R.mipmap.icon_card_buy_unchecked);
                break;
            case 1:
                img_order_buy_wechat
                        .setImageResource(R.mipmap.icon_card_buy_unchecked);
                img_order_buy_zhifubao
                        .setImageResource(R.mipmap.icon_card_buy_checked);
                break;
            default:
                break;
        }
    }

    /**
     * 添加订单
     */
    private void AddOrder() {

        // The dialog comes from BaseActivity. Outside touches cannot close it, and onFinished
        // dismisses it once the request ends in success, error or cancellation.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        String ConstUrl = "https://api.center.example/Coreapi/";
        final RequestParams Params = ServiceUrl.GetRequestParams(this,ConstUrl);
        Params.addQueryStringParameter("service",
                "Product_ProductInfo.OrderBack");
        Params.addQueryStringParameter("orderid", OrderId);
        // SortRequestParams receives Params as built so far, so the signature is added after every
        // other parameter. A parameter added later would not be part of what the signature was
        // computed from.
        Params.addQueryStringParameter("signature",
                ServiceUrl.SortRequestParams(Params));
        x.http().post(Params, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result) {

                try {
                    // Status is checked at two levels: ret 200 means the envelope is good, and
                    // data.code 0 means the operation succeeded. Each failure level shows its own
                    // msg. A missing key throws JSONException, which is only logged and shows the
                    // user nothing.
                    if (result.getInt("ret") == 200) {
                        JSONObject data = result.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                            Toast.makeText(GoodsBuyActivity.this,
                                    data.getString("msg"), Toast.LENGTH_SHORT)
                                    .show();
                            // Leaves this screen through the back action first, then opens the
                            // order details with the same OrderId.
                            onBackPressed();
                            startActivity(new Intent(GoodsBuyActivity.this,
                                    OrderDetailsActivity.class).putExtra(
                                    "OrderId", OrderId));
                        } else {
                            Toast.makeText(GoodsBuyActivity.this,
                                    data.getString("msg"), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Toast.makeText(GoodsBuyActivity.this,
                                result.getString("msg"), Toast.LENGTH_SHORT)
                                .show();
                    }

                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors are only printed, with no message to the user; onFinished still
                // closes the dialog.
                ex.printStackTrace();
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
}
