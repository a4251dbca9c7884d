/*
 * Shows one order's details and lets the user delete it or go on to pay for it. onCreate reads the
 * order id from the intent extras, then GetOrder posts a signed request and fills the student,
 * goods, address, delivery and status views from the reply. DeleteOrder posts the same kind of
 * request and leaves the screen when it succeeds. Pay leaves the screen and opens GoodsBuyActivity
 * with the id and the price that GetOrder stored. Both requests show the inherited dialog before
 * sending and dismiss it in onFinished.
 */
package com.renrinex.parent.order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.goods.GoodsBuyActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_order_details)
public class OrderDetailsActivity extends BaseActivity {
    private String TAG = OrderDetailsActivity.class.getName();
    private Bundle mBundle;
    /**
     * Empty until ShowView reads the OrderId extra; GetOrder and DeleteOrder both send it as
     * orderid, so ShowView has to run before either.
     */
    private String mOrderId = "";
    /**
     * Keeps this default until a successful GetOrder reply sets it from order_info.value; Pay
     * forwards whatever is here, so a tap before the reply arrives forwards 0.00.
     */
    private String mOrderPrice = "0.00";

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.tv_student_name)
    private AppCompatTextView tv_student_name;
    @ViewInject(R.id.tv_student_school)
    private AppCompatTextView tv_student_school;
    @ViewInject(R.id.tv_student_id)
    private AppCompatTextView tv_student_id;
    @ViewInject(R.id.img_goods_logo)
    private SimpleDraweeView img_goods_logo;
    @ViewInject(R.id.tv_goods_title)
    private AppCompatTextView tv_goods_title;
    @ViewInject(R.id.tv_goods_option)
    private AppCompatTextView tv_goods_option;
    @ViewInject(R.id.tv_goods_price)
    private AppCompatTextView tv_goods_price;
    @ViewInject(R.id.tv_order_username)
    private AppCompatTextView tv_order_username;
    @ViewInject(R.id.tv_order_userphone)
    private AppCompatTextView tv_order_userphone;
    @ViewInject(R.id.tv_order_useraddress)
    private AppCompatTextView tv_order_useraddress;
    @ViewInject(R.id.tv_order_id)
    private AppCompatTextView tv_order_id;
    @ViewInject(R.id.tv_order_status)
    private AppCompatTextView tv_order_status;
    @ViewInject(R.id.tv_order_create_date)
    private AppCompatTextView tv_order_create_date;
    @ViewInject(R.id.tv_order_pay_date)
    private AppCompatTextView tv_order_pay_date;
    /**
     * The pay button is also the click target for onClickOrderPay and is made visible only when
     * the order status is waitpay.
     */
    @ViewInject(R.id.tv_order_pay)
    private AppCompatTextView tv_order_pay;
    @ViewInject(R.id.tv_order_all_price)
    private AppCompatTextView tv_order_all_price;
    @ViewInject(R.id.tv_order_express_price)
    private AppCompatTextView tv_order_express_price;
    /**
     * Postage row, shown only when the reply contains address_info.
     */
    @ViewInject(R.id.rlin_order_express)
    private RelativeLayout rlin_order_express;
    @ViewInject(R.id.lin_order_pay_date)
    private LinearLayout lin_order_pay_date;
    @ViewInject(R.id.lin_order_id)
    private LinearLayout lin_order_id;
    @ViewInject(R.id.lin_order_create_date)
    private LinearLayout lin_order_create_date;
    @ViewInject(R.id.lin_order_address)
    private LinearLayout lin_order_address;
    /**
     * Delivery section, shown only when the reply contains delivery_info; the list below it gets
     * one inflated row per delivery entry.
     */
    @ViewInject(R.id.lin_order_express)
    private LinearLayout lin_order_express;
    @ViewInject(R.id.lin_order_express_list)
    private LinearLayout lin_order_express_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        GetOrder();
    }

    /**
     * Reads OrderId from the extras, falling back to an empty string when the key is absent, and
     * sets the fixed bar title.
     */
    private void ShowView() {
        mBundle = getIntent().getExtras();
        mOrderId = mBundle.getString("OrderId", "");
        tv_bar_title.setText("订单详情");
    }


    @Event(value = R.id.lin_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = R.id.tv_order_delete, type = View.OnClickListener.class)
    private void onClickOrderDelete(View view) {
        DeleteOrder();
    }

    @Event(value = R.id.tv_order_pay, type = View.OnClickListener.class)
    private void onClickOrderPay(View view) {
        Pay();
    }

    /**
     * Goes back first and then starts GoodsBuyActivity with the OrderId and OrderPrice extras. The
     * startActivity call still runs, because onBackPressed only requests that the activity finish
     * and does not return early.
     */
    private void Pay() {
        onBackPressed();
        Bundle bundle = new Bundle();
        bundle.putString("OrderId", mOrderId);
        bundle.putString("OrderPrice", mOrderPrice);
        startActivity(new Intent(this, GoodsBuyActivity.class).putExtras(bundle));
    }

    /***
     * 删除订单
     */
    private void DeleteOrder() {
        // An outside tap cannot cancel the dialog, so it stays up until onFinished dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        RequestParams params = ServiceUrl.GetRequestParams(this, "http://api.example/Coreapi/");
        params.addQueryStringParameter("service", "Product_ProductInfo.DeleteOrder");
        params.addQueryStringParameter("orderid", mOrderId);
        // The signature is computed from the params added so far, so it is added last and covers
        // the service and orderid values.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));
        // xUtils posts the request and hands the reply to onSuccess already parsed as a
        // JSONObject.
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result) {
                try {
                    // The reply is checked at two levels. ret must be 200 at the top level, then
                    // data.code must be 0. A failure at either level shows that level's msg.
                    if (result.getInt("ret") != 200) {
                        Toast.makeText(OrderDetailsActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonObject = result.getJSONObject("data");
                        if (jsonObject.getInt("code") == 0) {
                            Toast.makeText(OrderDetailsActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            // After a successful delete the screen is left, so the deleted order
                            // is no longer shown.
                            onBackPressed();
                        } else {
                            Toast.makeText(OrderDetailsActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // JSON errors are only logged; the user sees no toast for them.
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            // xUtils calls onFinished after success, error or cancel, so the dialog is dismissed
            // on every path.
            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    /***
     * 获取订单详情
     */
    private void GetOrder() {
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        RequestParams params = ServiceUrl.GetRequestParams(this, "http://api.example/Coreapi/");
        params.addQueryStringParameter("service", "Product_ProductInfo.GetOrderInfo");
        params.addQueryStringParameter("orderid", mOrderId);
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result) {
                try {
                    if (result.getInt("ret") != 200) {
                        Toast.makeText(OrderDetailsActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonObject = result.getJSONObject("data");
                        if (jsonObject.getInt("code") == 0) {
                            JSONObject info = jsonObject.getJSONObject("info");
                            // Each delivery_info entry becomes one row whose name and value share
                            // the entry's colour. For example, {name, value, colour "#FF0000"}
                            // shows both texts in red, since colour is passed to Color.parseColor.
                            if (info.has("delivery_info")) {
                                lin_order_express.setVisibility(View.VISIBLE);
                                JSONArray jsonArray = info.getJSONArray("delivery_info");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject array = jsonArray.getJSONObject(i);
                                    // The row is inflated without a parent and then appended to
                                    // lin_order_express_list by addView.
                                    View item = LayoutInflater.from(OrderDetailsActivity.this).inflate(R.layout.item_order_express, null, false);
                                    AppCompatTextView tv_order_expressp_key = (AppCompatTextView) item.findViewById(R.id.tv_order_expressp_key);
                                    AppCompatTextView tv_order_expressp_value = (AppCompatTextView) item.findViewById(R.id.tv_order_expressp_value);
                                    tv_order_expressp_key.setText(array.getString("name"));
                                    tv_order_expressp_key.setTextColor(Color.parseColor(array.getString("colour")));
                                    tv_order_expressp_value.setText(array.getString("value"));
                                    tv_order_expressp_value.setTextColor(Color.parseColor(array.getString("colour")));
                                    lin_order_express_list.addView(item);
                                }
                            } else {
                                lin_order_express.setVisibility(View.GONE);
                            }
                            // address_info controls both the address section and the postage row.
                            // The postage itself comes from product_info, so a postage of "8.00"
                            // shows as "¥8.00".
                            if (info.has("address_info")) {
                                lin_order_address.setVisibility(View.VISIBLE);
                                JSONObject product_info = info.getJSONObject("product_info");
                                rlin_order_express.setVisibility(View.VISIBLE);
                                tv_order_express_price.setText("¥" + product_info.getString("postage"));
                                JSONObject address_info = info.getJSONObject("address_info");
                                tv_order_username.setText(address_info.getString("name"));
                                tv_order_userphone.setText(address_info.getString("contact_mobile"));
                                // The four address parts are joined with no separators. For
                                // example, province "A", city "B", area "C" and address_info "D 1"
                                // show as "ABCD 1".
                                tv_order_useraddress.setText(address_info.getString("province") + address_info.getString("city") + address_info.getString("area") + address_info.getString("address_info"));
                            } else {
                                lin_order_address.setVisibility(View.GONE);
                                rlin_order_express.setVisibility(View.GONE);
                            }
                            /*** 判断订单状态*/
                            JSONObject order_info = info.getJSONObject("order_info");
                            String status = order_info.getString("status");
                            // The pay button is shown only for unpaid orders; every other status
                            // hides it.
                            if (status.equals("waitpay")) {
                                tv_order_pay.setVisibility(View.VISIBLE);
                            } else {
                                tv_order_pay.setVisibility(View.GONE);
                            }
                            // Known status codes map to fixed labels. An unmatched status leaves
                            // tv_order_status with whatever text it already had.
                            if (status.equals("waitpay")) {
                                tv_order_status.setText("待支付");
                            } else if (status.equals("payok")) {
                                tv_order_status.setText("已支付");
                            } else if (status.equals("cancel")) {
                                tv_order_status.setText("已失效");
                            } else if (status.equals("transport")) {
                                tv_order_status.setText("已发货");
                            } else if (status.equals("reached")) {
                                tv_order_status.setText("已收货");
                            } else if (status.equals("comment")) {
                                tv_order_status.setText("已评论");
                            } else if (status.equals("complete")) {
                                tv_order_status.setText("已完成");
                            }
                            tv_order_id.setText(order_info.getString("orderid"));
                            tv_order_create_date.setText(order_info.getString("setup_time"));
                            // pay_time is optional. When it is absent, the row is hidden and its
                            // text cleared.
                            if (order_info.has("pay_time")) {
                                lin_order_pay_date.setVisibility(View.VISIBLE);
                                tv_order_pay_date.setText(order_info.getString("pay_time"));
                            } else {
                                lin_order_pay_date.setVisibility(View.GONE);
                                tv_order_pay_date.setText("");
                            }

                            // The price is kept in mOrderPrice so Pay can forward it, and it is
                            // also shown with a ¥ prefix, so "12.50" becomes "¥12.50".
                            mOrderPrice = order_info.getString("value");
                            tv_order_all_price.setText("¥" + mOrderPrice);
                            JSONObject product_info = info.getJSONObject("product_info");
                            // Fresco's SimpleDraweeView loads the image from the product_image URI
                            // string.
                            img_goods_logo.setImageURI(product_info.getString("product_image"));
                            tv_goods_title.setText(product_info.getString("product_name"));
                            tv_goods_option.setText(product_info.getString("product_remarks"));
                            tv_goods_price.setText("¥" + product_info.getString("product_value"));
                            JSONObject student_info = info.getJSONObject("student_info");
                            tv_student_name.setText(student_info.getString("name"));
                            tv_student_school.setText(student_info.getString("school_name"));
                            tv_student_id.setText(student_info.getString("student_number"));
                        } else {
                            Toast.makeText(OrderDetailsActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // A missing key or wrongly typed value throws JSONException and stops filling
                    // at that point. Views set before it keep their new values, and later ones
                    // stay unchanged.
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            // Network or server errors print the stack trace and show a toast asking the user to
            // go back and retry.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(OrderDetailsActivity.this, "获取订单详情失败，请返回后重试", Toast.LENGTH_SHORT).show();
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
