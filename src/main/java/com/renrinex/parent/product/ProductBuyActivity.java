/*
 * Order confirmation screen: ShowView fills the product logo, name, color, price and quantity from
 * the Intent's extras. Tapping tv_order_buy calls Order, which posts the OrderBack service request
 * with the orderid extra. The JSON reply is parsed in AnalysisData, which reports the server's
 * message in a Toast. The Bundle is stored in a field because Order runs later and reads OrderId
 * from it, so ShowView must have run first. Request failures and cancellations are only printed as
 * stack traces; the user sees nothing for them.
 */
package com.renrinex.parent.product;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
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

@ContentView(R.layout.activity_product_buy)

public class ProductBuyActivity extends BaseActivity {

    /**
     * Set in ShowView and read again in Order; null before ShowView runs.
     */
    private Bundle mBundle;
    private String TAG = ProductBuyActivity.class.getName();

    @ViewInject(R.id.img_product_logo)
    private SimpleDraweeView img_product_logo;
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;
    @ViewInject(R.id.tv_product_title)
    private TextView tv_product_title;
    @ViewInject(R.id.tv_product_color)
    private TextView tv_product_color;
    @ViewInject(R.id.tv_product_new_price)
    private TextView tv_product_new_price;
    @ViewInject(R.id.tv_product_num)
    private TextView tv_product_num;
    @ViewInject(R.id.cbox_pay_wechat)
    private CheckBox cbox_pay_wechat;
    @ViewInject(R.id.cbox_pay_ali)
    private CheckBox cbox_pay_ali;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
    }

    private void ShowView() {
        tv_bar_title.setText("确认订单");
        // Extras must be present; every display value and the later order id come from this
        // Bundle.
        mBundle = getIntent().getExtras();
        img_product_logo.setImageURI(mBundle.getString("ProductLogo"));
        tv_product_title.setText(mBundle.getString("ProductName"));
        // Each label is a fixed prefix plus the extra, so a missing key shows the word "null"
        // after the prefix.
        tv_product_color.setText("颜色：" + mBundle.getString("ProductColor"));
        tv_product_new_price.setText("¥" + mBundle.getString("ProductPrice"));
        // Quantity with an X prefix, e.g. ProductNum "2" shows as "X2".
        tv_product_num.setText("X" + mBundle.getString("ProductNum"));
    }


    @Event(
            type = View.OnClickListener.class,
            value = {R.id.img_bar_back}
    )

    private void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * xUtils binds this handler to tv_order_buy; each tap sends a new request, as nothing here
     * blocks repeat taps.
     */
    @Event(
            type = View.OnClickListener.class,
            value = {R.id.tv_order_buy}
    )

    private void onClickOrder(View view) {
        Order();
    }


    /**
     * 下单
     ***/
    private void Order() {
        // Parameters come from ServiceUrl.GetRequestParams for the client endpoint; the service
        // name selects the server operation.
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(this, "http://api.example/Client");
        mRequestParams.addQueryStringParameter("service", "Product_ProductInfo.OrderBack");
        // The orderid is read from the extras at tap time; if OrderId is missing, null is passed
        // as the value.
        mRequestParams.addQueryStringParameter("orderid", mBundle.getString("OrderId"));
        // The post is asynchronous; the reply arrives in one of the callbacks below, followed by
        // onFinished.
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result) {
                try {
                    // Only ret 200 is handled; any other value falls to default and nothing is
                    // shown.
                    switch (result.getInt("ret")) {
                        case 200:
                            // A missing data object or code throws JSONException, which is printed
                            // and ends parsing.
                            JSONObject mJsonData = result.getJSONObject("data");
                            // Both branches show the same msg Toast, so success and failure differ
                            // only in the server's message text.
                            if (mJsonData.getInt("code") == 0) {
                                Toast.makeText(ProductBuyActivity.this, mJsonData.getString("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ProductBuyActivity.this, mJsonData.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or parsing errors are only printed; no message reaches the user.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {

            }
        });
    }

}
