/*
 * Shows one product's detail page in a WebView and lets the user order it for a chosen child.
 * onCreate sets up the WebView and then posts a product-info request. A success reply sets the bar
 * title, loads the detail page and caches the logo, title, prices and colour list in fields.
 * Tapping buy opens KidBuyListActivity for a result, and a returned child id opens a bottom dialog
 * built from those cached fields. The dialog's next button posts an order, and a success reply
 * opens ProductBuyActivity with the order details. Because the dialog reads the fields when it
 * opens, it shows the empty defaults and no colour buttons if the info reply has not been applied.
 */
package com.renrinex.parent.product;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.kid.KidBuyListActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_product_details)
public class ProductDetailsActivity extends BaseActivity
{
    private String TAG = ProductDetailsActivity.class.getName();

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title; //标题
    @ViewInject(R.id.web_product)
    private WebView web_product; //详情页

    /**
     * Replaced in ShowView by the "ProductId" extra, which is null when the extra is absent. The
     * value is sent as product_identity in both the info request and the order request.
     */
    private String mProductId = "";//商品ID
    private String mProductLogo = ""; //商品头像
    private String mProductTitle = ""; //商品标题
    private String mProductNewPrice = ""; //商品新价格
    private String mProductOldPrice = ""; //商品旧价格
    /**
     * Starts empty, so the dialog's colour loop adds no buttons until a successful info reply
     * replaces it. Each element is read as an object with a "name" string.
     */
    private JSONArray mJsonArrayColor = new JSONArray(); //颜色类型
    /**
     * Reset to empty each time the dialog opens and then set from the checked button's index. It
     * is sent as remarks with the order, so it stays empty when no colour is picked.
     */
    private String mColor = ""; //颜色
    /**
     * Filled from the "KidId" extra that the kid picker returns, and sent as student_identity with
     * the order.
     */
    private String KidId = ""; //学生ID

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // ShowView must run first because it sets mProductId, which GetProductDetails sends.
        ShowView();
        GetProductDetails();
    }

    /**
     * 描述：显示view
     */
    private void ShowView()
    {
        mProductId = getIntent().getStringExtra("ProductId");

        WebSettings webSettings = web_product.getSettings();
        webSettings.setAllowFileAccess(true); // 允许访问文件
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);//设置支持页面加载完全
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setBuiltInZoomControls(true); // 设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        webSettings.setSupportMultipleWindows(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // Long.MAX_VALUE places no size limit of its own on the app cache.
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        // getDir with mode 0 (MODE_PRIVATE) creates these app-private directories if they do not
        // exist yet.
        webSettings.setAppCachePath(this.getDir("appcache", 0).getPath());
        webSettings.setDatabasePath(this.getDir("databases", 0).getPath());
        webSettings.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // createInstance must be called before getInstance, which throws IllegalStateException if
        // no instance exists.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

        web_product.setWebChromeClient(new WebChromeClient()
        {
            // Only calls super, so the page's own title never changes the bar title; the bar title
            // comes from the info reply instead.
            @Override
            public void onReceivedTitle(WebView webView, String s)
            {
                super.onReceivedTitle(webView, s);
            }
        });

        web_product.setWebViewClient(new WebViewClient()
        {
            // Loads each navigated URL in this same WebView and returns true, so links open here
            // rather than in another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s)
            {
                webView.loadUrl(s);
                return true;
            }
        });
    }

    /**
     * 描述：返回事件
     *
     * @param view View
     */
    @Event(value = R.id.iv_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view)
    {
        onBackPressed();
    }

    /**
     * 描述：购买
     *
     * @param view View
     */
    @Event(value = R.id.tv_product_buy, type = View.OnClickListener.class)
    private void onClickBuy(View view)
    {
        // Request code 0 is the code onActivityResult checks before it opens the order dialog.
        startActivityForResult(new Intent(this, KidBuyListActivity.class), 0);
    }

    /**
     * 描述：填写订单信息
     */
    private void DialogBuy()
    {
        // Skips the dialog when the activity is finishing, because a dialog cannot be attached to
        // a window that is being torn down.
        if (!isFinishing())
        {
            mColor = "";
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCanceledOnTouchOutside(true);
            // The window is customised after show(), so the dialog_buy layout set below replaces
            // the dialog's default content.
            alertDialog.show();
            // 设置对话框布局
            Window mWindow = alertDialog.getWindow();
            mWindow.setBackgroundDrawableResource(android.R.color.transparent);
            mWindow.setContentView(R.layout.dialog_buy);
            mWindow.setGravity(Gravity.BOTTOM);
            mWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            //商品LOGO
            SimpleDraweeView img_product_logo = (SimpleDraweeView) mWindow.findViewById(R.id.img_product_logo);
            img_product_logo.setImageURI(mProductLogo);
            //商品标题
            TextView tv_product_title = (TextView) mWindow.findViewById(R.id.tv_product_title);
            tv_product_title.setText(mProductTitle);
            //商品现价
            TextView tv_product_new_price = (TextView) mWindow.findViewById(R.id.tv_product_new_price);
            tv_product_new_price.setText("¥" + mProductNewPrice);
            //商品原价
            TextView tv_product_old_price = (TextView) mWindow.findViewById(R.id.tv_product_old_price);
            // setFlags replaces the paint flags with strike-through, so the original price is
            // drawn crossed out.
            tv_product_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tv_product_old_price.setText("原价¥" + mProductOldPrice);
            //选择颜色
            RadioGroup rgroup_color = (RadioGroup) mWindow.findViewById(R.id.rgroup_color);
            // Adds one radio button per colour entry. With an empty array the group stays empty
            // and mColor stays empty.
            for (int i = 0; i < mJsonArrayColor.length(); i++)
            {
                final RadioButton radioButton = new RadioButton(this);
                // The view id equals the array index, and the change listener uses it to look the
                // colour back up. For example, the third colour gets id 2 and maps to element 2.
                radioButton.setId(i);
                // Sizes here are raw pixels, not dp: a fixed 80 px height and 10 px margins.
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.WRAP_CONTENT, 80);
                layoutParams.setMargins(0, 10, 10, 10);
                radioButton.setLayoutParams(layoutParams);
                try
                {
                    // If an element lacks "name", only the stack trace is printed, and the button
                    // is still added without text.
                    radioButton.setText(mJsonArrayColor.getJSONObject(i).getString("name"));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                radioButton.setTextSize(12);
                // A transparent button drawable hides the radio circle, so the background drawable
                // alone shows which button is checked.
                radioButton.setButtonDrawable(android.R.color.transparent);
                radioButton.setGravity(Gravity.CENTER);
                radioButton.setPadding(40, 10, 40, 10);
                radioButton.setTextColor(ContextCompat.getColor(this, R.color.radiobutton_product_color));
                radioButton.setBackgroundResource(R.drawable.bg_product_radiobutton);
                rgroup_color.addView(radioButton);
            }
            rgroup_color.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i)
                {
                    try
                    {
                        // i is the checked view id, which is the colour index set above. A cleared
                        // check passes -1, which makes getJSONObject throw and leaves mColor as it
                        // was.
                        mColor = mJsonArrayColor.getJSONObject(i).getString("name");
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            //下一步
            TextView tv_product_buy_dialog = (TextView) mWindow.findViewById(R.id.tv_product_buy_dialog);
            tv_product_buy_dialog.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Dismisses first, then posts the order using the current mColor and KidId.
                    alertDialog.dismiss();
                    AddProductOrder();
                }
            });
        }
    }

    /**
     * 描述：获取商品详情信息
     */
    private void GetProductDetails()
    {
        // Sends service and product_identity as query parameters in a POST, and handles the reply
        // asynchronously in the callback.
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(this, "http://api.schoolapp.example/Client");
        mRequestParams.addQueryStringParameter("service", "Product_ProductInfo.GetProductInfo");
        mRequestParams.addQueryStringParameter("product_identity", mProductId);
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>()
        {
            @Override
            public void onSuccess(JSONObject result)
            {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result)
            {
                try
                {
                    // Only ret 200 with data.code 0 is applied. Any other ret or code is ignored
                    // without notice, and the fields keep their earlier values.
                    switch (result.getInt("ret"))
                    {
                        case 200:
                            JSONObject mJsonData = result.getJSONObject("data");
                            if (mJsonData.getInt("code") == 0)
                            {
                                // The product object sits at data.info.product_info.
                                JSONObject mJsonProductInfo = mJsonData.getJSONObject("info").getJSONObject("product_info");
                                //title
                                tv_bar_title.setText(mJsonProductInfo.getString("title"));
                                //详情页面
                                web_product.loadUrl(mJsonProductInfo.getString("show_url"));
                                //商品所需参数
                                mProductLogo = mJsonProductInfo.getString("image");
                                mProductTitle = mJsonProductInfo.getString("title");
                                mProductNewPrice = mJsonProductInfo.getString("money");
                                mProductOldPrice = mJsonProductInfo.getString("market_money");
                                // The colours are read from product_type_json.colour. If this key
                                // is missing, the exception comes after the fields above have
                                // already been assigned, so they keep their new values.
                                mJsonArrayColor = mJsonProductInfo.getJSONObject("product_type_json").getJSONArray("colour");
                            }
                            break;
                        default:
                            break;
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                // Errors and cancellations only print, so the page stays blank and a later dialog
                // uses the default field values.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex)
            {
                cex.printStackTrace();
            }

            @Override
            public void onFinished()
            {
            }
        });
    }

    /**
     * 描述：添加商品订单
     */
    private void AddProductOrder()
    {
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(this, "http://api.schoolapp.example/Client");
        mRequestParams.addQueryStringParameter("service", "Product_ProductInfo.AddOrder");
        mRequestParams.addQueryStringParameter("product_identity", mProductId);
        // Carries the chosen colour name, which is empty when no colour was checked.
        mRequestParams.addQueryStringParameter("remarks", mColor);
        mRequestParams.addQueryStringParameter("student_identity", KidId);
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>()
        {
            @Override
            public void onSuccess(JSONObject result)
            {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result)
            {
                try
                {
                    // ret 200 with code 0 opens ProductBuyActivity, a non-zero code shows the
                    // server's msg, and any other ret does nothing.
                    switch (result.getInt("ret"))
                    {
                        case 200:
                            JSONObject mJsonData = result.getJSONObject("data");
                            if (mJsonData.getInt("code") == 0)
                            {
                                JSONObject mJsonOrderInfo = mJsonData.getJSONObject("info").getJSONObject("order_info");
                                //订单ID
                                Bundle mBundle = new Bundle();
                                // Every value is passed as a string taken from
                                // data.info.order_info. A missing key throws before startActivity,
                                // so no navigation happens.
                                mBundle.putString("OrderId", mJsonOrderInfo.getString("orderid"));
                                mBundle.putString("ProductLogo", mJsonOrderInfo.getString("product_image"));
                                mBundle.putString("ProductName", mJsonOrderInfo.getString("product_name"));
                                mBundle.putString("ProductPrice", mJsonOrderInfo.getString("money"));
                                mBundle.putString("ProductColor", mJsonOrderInfo.getString("remarks"));
                                mBundle.putString("ProductNum", mJsonOrderInfo.getString("num"));
                                //跳转订单信息
                                startActivity(new Intent(ProductDetailsActivity.this, ProductBuyActivity.class).putExtras(mBundle));
                            }
                            else
                            {
                                Toast.makeText(ProductDetailsActivity.this, mJsonData.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            break;
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex)
            {
                cex.printStackTrace();
            }

            @Override
            public void onFinished()
            {
            }
        });
    }

    /**
     * 描述：onActivityResult
     *
     * @param requestCode int
     * @param resultCode  int
     * @param data        Intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 0 with RESULT_OK opens the dialog. A cancelled picker does nothing, and
        // KidId keeps its previous value.
        switch (requestCode)
        {
            case 0:
                switch (resultCode)
                {
                    case RESULT_OK:
                        // data is the picker's result Intent; its "KidId" becomes the order's
                        // student_identity.
                        KidId = data.getStringExtra("KidId");
                        DialogBuy();
                        break;
                }
                break;
        }
    }
}
