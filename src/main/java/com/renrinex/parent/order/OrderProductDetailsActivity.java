/*
 * Shows a read-only product order detail screen filled from the launching Intent's extras: a logo,
 * name, color, quantity, price, order id and order time, plus a fixed bar title and status.
 * ShowView runs after super.onCreate and depends on the injected view fields. Quantity and price
 * are decorated with a unit suffix and a currency prefix before display. Back is bound to
 * onBackPressed through xUtils.
 */
package com.renrinex.parent.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_order_product_details)

public class OrderProductDetailsActivity extends BaseActivity {

    private Bundle mBundle;
    private String TAG = OrderProductDetailsActivity.class.getName();
    @ViewInject(R.id.tv_order_logo)
    private SimpleDraweeView tv_order_logo;
    @ViewInject(R.id.tv_order_title)
    private TextView tv_order_title;
    @ViewInject(R.id.tv_order_status)
    private TextView tv_order_status;
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;
    @ViewInject(R.id.tv_order_color)
    private TextView tv_order_color;
    @ViewInject(R.id.tv_order_num)
    private TextView tv_order_num;
    @ViewInject(R.id.tv_order_price)
    private TextView tv_order_price;
    @ViewInject(R.id.tv_order_id)
    private TextView tv_order_id;
    @ViewInject(R.id.tv_order_time)
    private TextView tv_order_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
    }

    private void ShowView(){
        // The activity must be started with extras; without them getExtras() returns null.
        mBundle = getIntent().getExtras();
        tv_bar_title.setText("产品订单详情");
        tv_order_logo.setImageURI(mBundle.getString("Logo"));
        tv_order_title.setText(mBundle.getString("Name"));
        tv_order_color.setText(mBundle.getString("Color"));
        // Appends a unit suffix, e.g. Num "3" shows as "3台"; a missing Num becomes the text "null"
        // followed by the suffix, because Java concatenates null as "null".
        tv_order_num.setText(mBundle.getString("Num")+"台");
        // Price is shown as stored, after a yen sign, e.g. "99" becomes "¥99"; no number
        // formatting is applied.
        tv_order_price.setText("¥"+mBundle.getString("Price"));
        tv_order_id.setText(mBundle.getString("OrderId"));
        tv_order_time.setText(mBundle.getString("OrderTime"));
        // Status is a fixed string, not read from the extras.
        tv_order_status.setText("已报名");
    }

    /**
     * Wired by xUtils to img_bar_back; the single-View parameter is required for the binding.
     */
    @Event(
            type = View.OnClickListener.class,
            value = {R.id.img_bar_back}
    )

    private void onClickBack(View view) {
        onBackPressed();
    }

}
