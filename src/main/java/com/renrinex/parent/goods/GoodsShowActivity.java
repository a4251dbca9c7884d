/*
 * Shows one product: it fetches the product's details by id from the server, stores the fields the
 * purchase flow needs and loads the product page into an embedded web view. The user then picks an
 * option in a bottom sheet before moving on to the student-selection screen. onCreate reads the
 * GoodsId extra and posts a delayed message whose handler configures the web view. It also starts
 * the request, whose reply fills the title, image, option list, postage and address flag that the
 * option sheet later reads. Back first walks the web history, and a result of 0 from the next
 * screen closes this one too.
 */
package com.renrinex.parent.goods;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.web.X5WebView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_goods_show)
public class GoodsShowActivity extends BaseActivity {
    private String TAG = GoodsShowActivity.class.getName();
    /**
     * The message code that makes the handler run ShowWeb.
     */
    private final static int MSG_INIT_UI = 0;
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;
    @ViewInject(R.id.pbar_web)
    private ProgressBar pbar_web;
    @ViewInject(R.id.mWebView)
    private X5WebView mWebView;

    /**
     * Product id from the launching intent; it is sent as product_identity in the request and
     * forwarded to the next screen.
     */
    private String mGoodsId = "";
    private String mGoodsUrl = "";
    private String mGoodsLogo = "";
    private String mGoodsTitle = "";
    private String mOptionTypeName = "";
    /**
     * Name and price of the option currently checked in the sheet; an empty name keeps the confirm
     * button from doing anything.
     */
    private String mOptionName = "";
    private String mOptionPrice = "";
    private String mExpress = "";
    /**
     * Option entries from the response's type_list, each read for name, price and market_price;
     * empty until a successful reply arrives, so the sheet then shows no options.
     */
    private JSONArray mJsonArrayOption = new JSONArray();
    /**
     * True only when the response's is_add_address equals "Y"; forwarded as isAddress.
     */
    private boolean isAddress = false;
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShowView();

        GetGoods();
    }

    /**
     * Reads the id, asks for a translucent window format and hardware acceleration, and defers web
     * view setup by posting MSG_INIT_UI 10 ms later instead of running it inline.
     */
    private void ShowView(){
        mBundle = getIntent().getExtras();
        mGoodsId = mBundle.getString("GoodsId","");

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Build.VERSION.SDK is the API level as a string; acceleration is requested from level 11
        // on.
        if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        mHandler.sendEmptyMessageDelayed(MSG_INIT_UI, 10);
    }

    /**
     * Created on the main thread with the default constructor, so its messages are handled on the
     * main thread.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_UI:
                    ShowWeb();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Event(type = View.OnClickListener.class,
            value = {R.id.lin_back})
    private void onClickBack(View view) {
        switch (view.getId()) {
            case R.id.lin_back:
                onBackPressed();
                break;
        }
    }

    @Event(type = View.OnClickListener.class,
            value = {R.id.tv_goods_go})
    private void onClickGoodsGo(View view) {
        switch (view.getId()) {
            case R.id.tv_goods_go:
                DiaBuyOption();
                break;
        }
    }

    /**
     * Builds the option sheet from the fields GetGoods filled in; nothing is shown once the
     * activity is finishing.
     */
    private void DiaBuyOption(){
        if (isFinishing()) {
            return;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(GoodsShowActivity.this).create();
        alertDialog.setCanceledOnTouchOutside(true);
        // The dialog is shown first because AlertDialog installs its own content when shown;
        // replacing the window content afterwards keeps the custom layout and makes the lookups
        // below find its views.
        alertDialog.show();

        Window window = alertDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(R.layout.dialog_goods_option);
        window.setGravity(Gravity.BOTTOM);  //底部
        //宽高参数
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        //允许弹出软键盘
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //键盘调节方式
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        final SimpleDraweeView img_goods_logo = (SimpleDraweeView) window.findViewById(R.id.img_goods_logo);
        TextView tv_goods_title = (TextView) window.findViewById(R.id.tv_goods_title);
        final AppCompatTextView tv_goods_new_price = (AppCompatTextView) window.findViewById(R.id.tv_goods_new_price);
        final AppCompatTextView tv_goods_old_price = (AppCompatTextView) window.findViewById(R.id.tv_goods_old_price);
        // The strike-through marks the market price as the former price.
        tv_goods_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        AppCompatTextView tv_goods_option = (AppCompatTextView) window.findViewById(R.id.tv_goods_option);
        RadioGroup mRadioGroup = (RadioGroup) window.findViewById(R.id.rgroup_option);
        ArrayList<RadioButton> mRadioButtons = new ArrayList<>();

        img_goods_logo.setImageURI(mGoodsLogo);
        tv_goods_title.setText(mGoodsTitle);
        tv_goods_option.setText(mOptionTypeName);
        //添加TYPE_LIST选项
        for (int i=0;i<mJsonArrayOption.length();i++) {
            AppCompatRadioButton mAppCompatRadioButton = new AppCompatRadioButton(this);
            mAppCompatRadioButton.setId(i);
            // Fixed height of 80 px; the margins and padding below are raw pixels too.
            RadioGroup.LayoutParams params2 = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, 80);
            params2.setMargins(0,10, 10, 10);
            mAppCompatRadioButton.setLayoutParams(params2);

            try {
                mAppCompatRadioButton.setText(mJsonArrayOption.getJSONObject(i).getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mAppCompatRadioButton.setTextSize(12);
            // A transparent button drawable hides the radio circle, so only the text and
            // background drawable show.
            mAppCompatRadioButton.setButtonDrawable(android.R.color.transparent);
            mAppCompatRadioButton.setGravity(Gravity.CENTER);
            mAppCompatRadioButton.setPadding(40,10,40,10);
            mAppCompatRadioButton.setTextColor(ContextCompat.getColor(this, R.color.radiobtn_goods_color));
            mAppCompatRadioButton.setBackgroundResource(R.drawable.bg_goods_radiobtn);

            mRadioButtons.add(mAppCompatRadioButton);

            mRadioGroup.addView(mAppCompatRadioButton);
        }
        //默认选中第一个选项
        if(mRadioButtons.size() != 0) {
            mRadioButtons.get(0).setChecked(true);
            try {
                mOptionName = mJsonArrayOption.getJSONObject(0).getString("name");
                mOptionPrice = mJsonArrayOption.getJSONObject(0).getString("price");
                tv_goods_new_price.setText("¥" + mJsonArrayOption.getJSONObject(0).getString("price"));
                tv_goods_old_price.setText("原价¥" + mJsonArrayOption.getJSONObject(0).getString("market_price"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // checkedId is the index given in setId above; checking the second button gives 1, so
            // option 1's name, price and market_price are stored and shown.
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 按钮id即选项下标
                try {
                    mOptionName = mJsonArrayOption.getJSONObject(checkedId).getString("name");
                    mOptionPrice = mJsonArrayOption.getJSONObject(checkedId).getString("price");
                    tv_goods_new_price.setText("¥" + mJsonArrayOption.getJSONObject(checkedId).getString("price"));
                    tv_goods_old_price.setText("原价¥" + mJsonArrayOption.getJSONObject(checkedId).getString("market_price"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        AppCompatTextView tv_goods_go = (AppCompatTextView) window.findViewById(R.id.tv_goods_go_dialog);
        tv_goods_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Proceeds only once an option name is set; the bundle carries product, option,
                // postage and address flag to the student screen, which is started with request
                // code 1.
                if(!mOptionName.equalsIgnoreCase("")) {
                    alertDialog.dismiss();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("GoodsId", mGoodsId);
                    mBundle.putString("GoodsLogo", mGoodsLogo);
                    mBundle.putString("GoodsName", mGoodsTitle);
                    mBundle.putString("GoodsOptionTypeName", mOptionTypeName);
                    mBundle.putString("GoodsOptionName", mOptionName);
                    mBundle.putString("GoodsOptionPrice", mOptionPrice);
                    mBundle.putString("Express", mExpress);
                    mBundle.putBoolean("isAddress", isAddress);
                    startActivityForResult(new Intent(GoodsShowActivity.this, GoodsStudentActivity.class).putExtras(mBundle), 1);
                }
            }
        });
    }

    /**
     * Posts a product-info request for mGoodsId; the reply fills the fields the option sheet uses
     * and loads show_url into the web view.
     */
    public void GetGoods(){
        RequestParams params = ServiceUrl.GetRequestParams(this, "http://api.center.example/Coreapi/");
        params.addQueryStringParameter("service","Product_ProductInfo.GetProductInfo");
        params.addQueryStringParameter("product_identity",mGoodsId);
        // The signature is computed after service and product_identity are added, so
        // SortRequestParams receives both of those values.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            // Two status levels are checked: ret must be 200 and then data.code must be 0;
            // otherwise the msg of the level that failed is shown. A missing key or wrong type
            // throws JSONException, which is only logged, and fields set before the throw stay
            // set; a missing postage, for example, leaves title, image and options filled but no
            // page loaded.
            private void AnalysisData(JSONObject object){
                try {
                    int ret = object.getInt("ret");
                    if (ret == 200) {
                        JSONObject data = object.getJSONObject("data");
                        int code = data.getInt("code");
                        if (code == 0) {
                            JSONObject info = data.getJSONObject("info");
                            JSONObject product_info = info.getJSONObject("product_info");

                            {
                                tv_bar_title.setText(product_info.getString("title"));
                                mGoodsLogo = product_info.getString("image");
                                mGoodsTitle = product_info.getString("title");
                                JSONObject product_type_json = product_info.getJSONObject("product_type_json");
                                mOptionTypeName = product_type_json.getString("type_name");
                                mJsonArrayOption = product_type_json.getJSONArray("type_list");

                                mGoodsUrl = product_info.getString("show_url");
                                isAddress = product_info.getString("is_add_address").equals("Y") ? true: false;
                                mExpress = product_info.getString("postage");
                                // Loading comes last, so any earlier failed read leaves the web
                                // view empty.
                                mWebView.loadUrl(mGoodsUrl);
                            }

                        } else {
                            Toast.makeText(GoodsShowActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(GoodsShowActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // After a failed request every field keeps its default, so the option sheet shows
                // no options and cannot proceed.
                Toast.makeText(GoodsShowActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
            }
        });

    }

    /**
     * Configures the web view's clients and settings; it runs from the message posted in ShowView.
     */
    private void ShowWeb(){
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // Returning false makes the web view load every link itself instead of handing it
                // to another app.
                return false;
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            View myVideoView;
            View myNormalView;
            IX5WebChromeClient.CustomViewCallback callback;

            @Override
            public void onProgressChanged(com.tencent.smtt.sdk.WebView webView, int i) {
                // The bar follows load progress and is hidden once progress reaches 100.
                pbar_web.setProgress(i);
                if (i != 100) {
                    pbar_web.setVisibility(View.VISIBLE);
                } else {
                    pbar_web.setVisibility(View.GONE);
                }
                super.onProgressChanged(webView, i);
            }

            @Override
            public boolean onJsConfirm(com.tencent.smtt.sdk.WebView webView, String s, String s1, JsResult jsResult) {
                return super.onJsConfirm(webView, s, s1, jsResult);
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                // For full-screen video, the decor view's content is removed from the decor view and
                // the video view is added in its place. onHideCustomView swaps them back.
                ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
                View normalView = viewGroup.getChildAt(0);
                viewGroup.removeView(normalView);
                viewGroup.addView(view);
                myVideoView = view;
                myNormalView = normalView;
                callback = customViewCallback;

            }

            @Override
            public void onHideCustomView() {
                // The player is told first that the custom view is gone, and then the original
                // decor content is restored.
                if (callback != null) {
                    callback.onCustomViewHidden();
                    callback = null;
                }
                if (myVideoView != null) {
                    // The video view's parent is the decor view it was added to, so the saved
                    // normal content goes back into the same container.
                    ViewGroup viewGroup = (ViewGroup) myVideoView.getParent();
                    viewGroup.removeView(myVideoView);
                    viewGroup.addView(myNormalView);
                }
            }

            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
                return super.onJsAlert(null, s, s1, jsResult);
            }
        });

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
            }
        });

        WebSettings webSetting = mWebView.getSettings();
        webSetting.setAllowFileAccess(true);  //设置可以访问文件
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //支持内容重新布局
        webSetting.setSupportZoom(true); //支持缩放（单页面）
        webSetting.setBuiltInZoomControls(true); //true表示支持放大，否则只支持缩小
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);  //不允许多窗口
        webSetting.setAppCacheEnabled(true); //应用可以有缓存
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true); // 启用地理定位
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE); //设置缓冲大小，最大
        // Cache, database and geolocation data go to private app directories, since getDir with
        // mode 0 means MODE_PRIVATE.
        webSetting.setAppCachePath(this.getDir("appcache", 0).getPath());
        webSetting.setDatabasePath(this.getDir("databases", 0).getPath());
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND); //支持插件
        //配置Cookie
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps to the previous web page while history exists; only with no history does the
        // activity handle the key itself.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(mWebView!=null && mWebView.canGoBack()){
                mWebView.goBack();
                return true;
            }else {
                return super.onKeyDown(keyCode, event);
            }
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mWebView!=null){
            // The web view is resumed together with the activity.
            mWebView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if(mHandler!=null){
            // Drops a still-pending MSG_INIT_UI so ShowWeb cannot run against a web view already
            // destroyed below.
            mHandler.removeCallbacksAndMessages(null);  //清空所有消息
        }
        if(mWebView!=null){
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the student screen. Result code 0 equals RESULT_CANCELED, which that screen
        // also returns when it finishes without setting a result. It also passes a 0 from the
        // order screen back here, so this screen closes as well.
        if (requestCode == 1 && resultCode == 0){
            onBackPressed();
        }
    }
}
