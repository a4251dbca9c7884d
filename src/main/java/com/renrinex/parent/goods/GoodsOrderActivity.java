/*
 * Runs the order confirmation screen. ShowView fills the goods, option, student and express rows
 * from the starting intent's extras and shows a two-decimal total. When the isAddress extra is
 * true, it also shows a delivery address section. mAddressId is the state shared across the flow:
 * GetAddress's response or the result from PersonAddressActivity fills it, and onClickOrder
 * requires it to be non-empty before AddOrder when an address is needed. AddOrder posts
 * Product_ProductInfo.AddOrder; on success it finishes this screen and opens GoodsBuyActivity with
 * the returned order id and value.
 */
package com.renrinex.parent.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.person.PersonAddressActivity;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_goods_order)
public class GoodsOrderActivity extends BaseActivity {

    private String TAG = GoodsOrderActivity.class.getName();
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.lin_order_address)
    private LinearLayout lin_order_address;

    @ViewInject(R.id.tv_student_name)
    private AppCompatTextView tv_student_name;
    @ViewInject(R.id.tv_student_school)
    private AppCompatTextView tv_student_school;
    @ViewInject(R.id.tv_student_id)
    private AppCompatTextView tv_student_id;
    @ViewInject(R.id.tv_order_address)
    private AppCompatTextView tv_order_address;
    @ViewInject(R.id.tv_order_username)
    private AppCompatTextView tv_order_username;
    @ViewInject(R.id.tv_order_userphone)
    private AppCompatTextView tv_order_userphone;
    @ViewInject(R.id.tv_order_useraddress)
    private AppCompatTextView tv_order_useraddress;
    /**
     * Set from the isAddress extra in ShowView. It controls whether the address and express rows
     * are visible, whether GetAddress runs, whether an address must be chosen before ordering, and
     * whether address_identity is sent.
     */
    private boolean isAddress = false;

    @ViewInject(R.id.img_goods_logo)
    private SimpleDraweeView img_goods_logo;
    @ViewInject(R.id.tv_goods_title)
    private AppCompatTextView tv_goods_title;
    @ViewInject(R.id.tv_goods_option)
    private AppCompatTextView tv_goods_option;
    @ViewInject(R.id.tv_goods_price)
    private AppCompatTextView tv_goods_price;
    @ViewInject(R.id.tv_goods_express)
    private AppCompatTextView tv_goods_express;
    @ViewInject(R.id.tv_goods_order_price)
    private AppCompatTextView tv_goods_order_price;
    @ViewInject(R.id.rlin_goods_express)
    private RelativeLayout rlin_goods_express;

    /**
     * Id of the chosen delivery address. An empty string means none has been chosen, and
     * onClickOrder tests for exactly that.
     */
    private String mAddressId = "";
    /**
     * Always two decimals: 17.5 formats as "17.50" and 0 as "0.00".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShowView must run first, because GetAddress returns at once unless ShowView has already
        // set isAddress from the extras.
        ShowView();
        GetAddress();
    }

    private void ShowView() {
        tv_bar_title.setText("确认订单");
        mBundle = getIntent().getExtras();
        // getExtras() is dereferenced directly, so the screen must be started with extras. Every
        // string lookup below has a default for a missing key.
        isAddress = mBundle.getBoolean("isAddress", false);
        lin_order_address.setVisibility(isAddress == true ? View.VISIBLE
                : View.GONE);
        rlin_goods_express.setVisibility(isAddress == true ? View.VISIBLE
                : View.GONE);

        img_goods_logo.setImageURI(mBundle.getString("GoodsLogo", ""));
        tv_goods_title.setText(mBundle.getString("GoodsName", ""));
        tv_student_name.setText(mBundle.getString("Student_Name", ""));
        tv_student_school.setText(mBundle.getString("Student_School", ""));
        tv_student_id.setText(mBundle.getString("Student_Id", ""));

        tv_goods_option.setText(mBundle.getString("GoodsOptionTypeName", "")
                + ":" + mBundle.getString("GoodsOptionName", ""));
        // The unit price is shown as passed in, not reformatted, so "12.5" appears as ¥12.5 while
        // the total below is formatted to two decimals.
        tv_goods_price.setText("¥" + mBundle.getString("GoodsOptionPrice", "0.00"));
        // Express is parsed as a float, so a non-numeric value throws NumberFormatException here.
        // A value of exactly zero shows the free label instead of a price.
        if (Float.valueOf(mBundle.getString("Express", "0.00")) == 0) {
            tv_goods_express.setText("免费");

        } else {
            tv_goods_express.setText("¥"
                    + decimalFormat.format(Float.valueOf(mBundle.getString("Express", "0.00"))));
        }

        // Total = option price + express, both parsed as floats. For example, "12.50" and "5" give
        // 17.5, shown as ¥17.50.
        tv_goods_order_price.setText("¥" + decimalFormat
                .format(Float.valueOf(mBundle.getString("GoodsOptionPrice", "0.00"))
                        + Float.valueOf(mBundle.getString("Express", "0.00"))));
    }

    @Event(value = R.id.tv_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = R.id.lin_order_address, type = View.OnClickListener.class)
    private void onClickAddress(View view) {
        // Request code 1 is the one onActivityResult handles. The CallBack extra is set to true
        // for PersonAddressActivity.
        startActivityForResult(
                new Intent(this, PersonAddressActivity.class).putExtra(
                        "CallBack", true), 1);
    }

    @Event(value = R.id.tv_order_detail, type = View.OnClickListener.class)
    private void onClickOrder(View view) {
        // When the goods need delivery, ordering is blocked with a prompt to add an address until
        // mAddressId is non-empty. Otherwise, the order is placed directly.
        if (isAddress == true) {
            if (!mAddressId.equals("")) {
                AddOrder();
            } else {
                Toast.makeText(GoodsOrderActivity.this, "请添加收货地址", Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            AddOrder();
        }

    }

    /**
     * 获取收货地址
     */
    private void GetAddress() {

        // Goods without delivery need no address list, so no request is made.
        if(!isAddress){
            return;
        }

        String ConstUrl = "https://api.center.example/Coreapi/";
        final RequestParams Params = ServiceUrl.GetRequestParams(this,ConstUrl);
        Params.addQueryStringParameter("service",
                "Product_AddressInfo.GetAddressList");
        // Signed last, from the service parameter plus whatever GetRequestParams put into Params.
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
                    if (result.getInt("ret") == 200) {
                        JSONObject data = result.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                            JSONObject info = data.getJSONObject("info");
                            JSONArray mArray = info.getJSONArray("address_list");
                            // Each entry overwrites the id and the three text rows, so with no
                            // default the last entry stays shown. For example, with three entries
                            // and the second marked default, the loop stops at the second. With
                            // none marked, the third is shown.
                            for (int i = 0; i < mArray.length(); i++) {
                                JSONObject mObject = mArray.getJSONObject(i);
                                mAddressId = mObject.getString("identity");
                                tv_order_username.setText("收货人:"
                                        + mObject.getString("name"));
                                tv_order_userphone.setText(mObject
                                        .getString("contact_mobile"));
                                tv_order_useraddress.setText("收货地址:"
                                        + mObject.getString("province")
                                        + mObject.getString("city")
                                        + mObject.getString("area")
                                        + mObject.getString("address_info"));

                                // Only the exact value "Y" counts as default.
                                if (mObject.getString("is_default").equals("Y")) {
                                    mAddressId = mObject.getString("identity");
                                    tv_order_username.setText("收货人:"
                                            + mObject.getString("name"));
                                    tv_order_userphone.setText(mObject
                                            .getString("contact_mobile"));
                                    tv_order_useraddress.setText("收货地址:"
                                            + mObject.getString("province")
                                            + mObject.getString("city")
                                            + mObject.getString("area")
                                            + mObject.getString("address_info"));
                                    // the default address wins over later entries
                                    break;
                                }
                            }
                            // An empty address_list leaves mAddressId as it was before the
                            // request. If nothing had been chosen, the add-address prompt is shown
                            // instead of the three rows.
                            if (!mAddressId.equals("")) {
                                tv_order_address.setVisibility(View.GONE);
                                tv_order_username.setVisibility(View.VISIBLE);
                                tv_order_userphone.setVisibility(View.VISIBLE);
                                tv_order_useraddress.setVisibility(View.VISIBLE);
                            } else {
                                // INVISIBLE rather than GONE keeps the rows' space in the layout
                                // while the prompt is shown, and clearing the text leaves nothing
                                // stale to reappear.
                                mAddressId = "";
                                tv_order_address.setVisibility(View.VISIBLE);
                                tv_order_username.setVisibility(View.INVISIBLE);
                                tv_order_username.setText("");
                                tv_order_userphone.setVisibility(View.INVISIBLE);
                                tv_order_userphone.setText("");
                                tv_order_useraddress.setVisibility(View.INVISIBLE);
                                tv_order_useraddress.setText("");
                            }
                        } else {
                            Toast.makeText(GoodsOrderActivity.this,
                                    data.getString("msg"), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Toast.makeText(GoodsOrderActivity.this,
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
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            // Nothing to do, because GetAddress shows no dialog to close.
            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 添加订单
     */
    private void AddOrder() {

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        String ConstUrl = "https://api.center.example/Coreapi/";
        final RequestParams Params = ServiceUrl.GetRequestParams(this,ConstUrl);
        Params.addQueryStringParameter("service",
                "Product_ProductInfo.AddOrder");
        // The option name travels as remarks, and the student id from the extras as
        // student_number.
        Params.addQueryStringParameter("product_identity",
                mBundle.getString("GoodsId", ""));
        Params.addQueryStringParameter("remarks",
                mBundle.getString("GoodsOptionName", ""));
        Params.addQueryStringParameter("student_number",
                mBundle.getString("Student_Id", ""));
        // address_identity is sent only for goods that need delivery. onClickOrder has already
        // ensured it is non-empty in that case.
        if (isAddress) {
            Params.addQueryStringParameter("address_identity", mAddressId);
        }
        // Added after every other parameter, including the optional address_identity, so the
        // signature is computed over all of them.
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
                    if (result.getInt("ret") == 200) {
                        JSONObject data = result.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                            Toast.makeText(GoodsOrderActivity.this,
                                    data.getString("msg"), Toast.LENGTH_SHORT)
                                    .show();
                            JSONObject info = data.getJSONObject("info");
                            JSONObject order_info = info
                                    .getJSONObject("order_info");
                            // 0 is the value of RESULT_CANCELED. finish() does not end this
                            // method, so the buy screen below is still started.
                            setResult(0);
                            finish();
                            // This local bundle shadows the mBundle field and carries only the
                            // returned order id and value to GoodsBuyActivity.
                            Bundle mBundle = new Bundle();
                            mBundle.putString("OrderId",
                                    order_info.getString("orderid"));
                            mBundle.putString("OrderPrice",
                                    order_info.getString("value"));
                            startActivity(new Intent(GoodsOrderActivity.this,
                                    GoodsBuyActivity.class).putExtras(mBundle));
                        } else {
                            Toast.makeText(GoodsOrderActivity.this,
                                    data.getString("msg"), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Toast.makeText(GoodsOrderActivity.this,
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
                ex.printStackTrace();
                // Unlike GetAddress, a failed order request also tells the user to check the
                // network and retry. onFinished still closes the dialog.
                Toast.makeText(GoodsOrderActivity.this, "下单失败，请检查网络后重试",
                        Toast.LENGTH_SHORT).show();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1, the address picker started in onClickAddress, is handled. If
        // resultCode is not RESULT_OK, the current address is kept unchanged.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // The picker returns the address split into AddressId, Name, Phone,
                        // Province, City, Area and Address. The four place parts are joined
                        // without separators, in the same way GetAddress joins them.
                        Bundle mBundle = data.getExtras();
                        mAddressId = mBundle.getString("AddressId");
                        tv_order_username.setVisibility(View.VISIBLE);
                        tv_order_username.setText("收货人:"
                                + mBundle.getString("Name"));
                        tv_order_userphone.setVisibility(View.VISIBLE);
                        tv_order_userphone.setText(mBundle.getString("Phone"));
                        tv_order_useraddress.setVisibility(View.VISIBLE);
                        tv_order_useraddress.setText("收货地址:"
                                + mBundle.getString("Province")
                                + mBundle.getString("City")
                                + mBundle.getString("Area")
                                + mBundle.getString("Address"));
                        tv_order_address.setVisibility(View.GONE);
                    } else {
                        // RESULT_OK without data clears the selection and shows the add-address
                        // prompt, leaving the same state as an empty address list.
                        mAddressId = "";
                        tv_order_address.setVisibility(View.VISIBLE);
                        tv_order_username.setVisibility(View.INVISIBLE);
                        tv_order_username.setText("");
                        tv_order_userphone.setVisibility(View.INVISIBLE);
                        tv_order_userphone.setText("");
                        tv_order_useraddress.setVisibility(View.INVISIBLE);
                        tv_order_useraddress.setText("");
                    }
                }
                break;
            default:
                break;
        }
    }

}
