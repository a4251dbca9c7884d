/*
 * Shows one article inside an embedded web view. ShowView reads the stored teacher id and the
 * article id from the launching intent, then posts a delayed message that configures the web view,
 * while onCreate starts the article request at once. GetArticleWeb posts to the parent or teacher
 * endpoint, chosen by whether a teacher id is stored, and loads the info.open_url from the reply.
 * The page can call Phone.article(id) to rerun that request for another article. The back arrow
 * and the hardware back key both step through the page history before leaving the screen.
 */
package com.renrinex.parent.article;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.Toast;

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
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.web.WebViewJavaScriptFunction;
import com.renrinex.parent.web.X5WebView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @description 文章网页
 */
@ContentView(R.layout.activity_web)
public class ArticleWebActivity extends BaseActivity {
    /**
     * 组件定义
     */
    @ViewInject(R.id.web_detail)
    private X5WebView mWebView;
    @ViewInject(R.id.pbar_web)
    private ProgressBar pbar_web;
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    /**
     * 变量定义
     */
    private String TAG = ArticleWebActivity.class.getName();

    private String mUrl = "";
    private String mArticleId = "";
    /**
     * Source of _Teacher_Id and _Student_Id, which pick the endpoint and fill the student number
     * sent with each request.
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);
    /**
     * Empty means parent mode, and any other value switches GetArticleWeb to the teacher endpoint
     * and service; it is read once, in ShowView.
     */
    private String mTeacherId = "";

    /**
     * @description InitializationUI Handler
     */
    private static final int MSG_INIT_UI = 0;
    /**
     * Its only job is to run InitializationUI when MSG_INIT_UI arrives; ShowView posts that
     * message 10 ms later, and onDestroy removes it if it is still pending.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_INIT_UI:
                    InitializationUI();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        // Uses the mArticleId that ShowView just read; the request is already in flight before the
        // delayed InitializationUI configures the web view.
        GetArticleWeb(mArticleId);
    }

    /**
     * @return void
     * @Description: 网页后退
     */
    @Event(value = R.id.iv_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        // Moves back only within page history; when there is none, this button does nothing,
        // whereas the close button and the hardware back key leave the screen.
        if (mWebView != null && mWebView.canGoBack())
            mWebView.goBack();
    }

    /**
     * @return void
     * @Description: 关闭
     */
    @Event(value = R.id.iv_close, type = View.OnClickListener.class)
    private void onClickClose(View view) {
        // Calling onBackPressed directly bypasses the onKeyDown override below, so page history is
        // not consulted here.
        onBackPressed(); // 返回
    }

    /**
     * @Description: 显示主界面相关UI
     * @param
     * @return void
     */
    private void ShowView() {
        // The empty default leaves the screen in parent mode when no teacher id has been stored.
        mTeacherId = mSharedPreferences.getString("_Teacher_Id", "");
        // 获取数据
        if (getIntent() != null) {
            // The key matches the one inVoke writes.
            mArticleId = getIntent().getStringExtra("ArticleId");
        }
        // 使webview支持视频全屏
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Build.VERSION.SDK holds the API level as a string, so it is parsed before being compared
        // with HONEYCOMB (11).
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        // 初始化UI
        mHandler.sendEmptyMessageDelayed(MSG_INIT_UI, 10);
    }

    /**
     * @return void
     * @Description: 初始化UI
     */
    private void InitializationUI() {

        // 设置js接口调用,参数二为js中使用的接口名
        mWebView.addJavascriptInterface(new WebViewJavaScriptFunction() {
            // Left empty here; the call the page uses is article below.
            @Override
            public void onJsFunctionCalled(String tag) {

            }

            // Page scripts reach this as Phone.article(id); it reruns GetArticleWeb with that id,
            // so the page can switch to another article, which replaces mUrl and the loaded page.
            @JavascriptInterface
            public void article(final String article_id) {
                // The page calls in on the bridge's thread, and the dialog needs the main one.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GetArticleWeb(article_id);
                    }
                });
            }

        }, "Phone");
        // 添加WebViewClient用于支持更多的处理（如：加载页面开始、结束）
        mWebView.setWebViewClient(new WebViewClient() {
            // 网页开始加载时触发
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // 网页加载完毕时触发
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // 网页内跳转链接时触发，交由WebView自身加载
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            // 加载进度发生变化的时候触发
            public void onProgressChanged(WebView view, int newProgress) {
                // 改变增长条的数值
                pbar_web.setProgress(newProgress);
                // Any value below 100, for example 40, shows the bar filled to 40; at 100 the bar
                // is hidden until the next load begins.
                if (newProgress != 100) {
                    // 网页加载中，显示pbar_web
                    pbar_web.setVisibility(View.VISIBLE);
                } else {
                    // 当网页加载完毕，需要隐藏pbar_web
                    pbar_web.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

            //视频播放相关的方法
            View myVideoView;
            // These fields carry the swapped-out root view and the fullscreen callback from
            // onShowCustomView to onHideCustomView, so the swap can be undone.
            View myNormalView;
            IX5WebChromeClient.CustomViewCallback callback;

            @Override
            public boolean onJsAlert(WebView arg0, String arg1, String arg2,   JsResult arg3) {
                return super.onJsAlert(null, arg1, arg2, arg3);
            }

            @Override
            public boolean onJsConfirm(WebView arg0, String arg1, String arg2, JsResult arg3) {
                return super.onJsConfirm(arg0, arg1, arg2, arg3);
            }

            /**
             * 全屏播放配置
             */
            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                // Replaces the decor view's first child, the normal layout, with the fullscreen
                // video view and keeps the removed view so it can be restored.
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
                // Notifies the web view that fullscreen has ended, then clears the callback so a
                // second hide does not notify again.
                if(callback != null)
                {
                    callback.onCustomViewHidden();
                    callback = null;
                }
                if(myVideoView != null)
                {
                    // The parent is the decor view that the video was added to; the saved normal
                    // layout goes back in its place.
                    ViewGroup viewGroup = (ViewGroup) myVideoView.getParent();
                    viewGroup.removeView(myVideoView);
                    viewGroup.addView(myNormalView);
                }
            }
        });

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
            }
        });

        // JavaScript has to be enabled for both page scripts and the Phone bridge; these settings
        // are applied inside the delayed setup, not in onCreate.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true); // 应用缓存
        webSettings.setDomStorageEnabled(true); // DOM存储
        webSettings.setJavaScriptEnabled(true); // 启用JavaScript
        webSettings.setGeolocationEnabled(true); // 定位

        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        // Mode 0 is MODE_PRIVATE, so getDir creates or opens app-private directories for the
        // cache, database and geolocation stores.
        webSettings.setAppCachePath(getDir("appcache", 0).getPath());
        webSettings.setDatabasePath(getDir("databases", 0).getPath());
        webSettings.setGeolocationDatabasePath(getDir("geolocation", 0).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // createInstance has to run before getInstance; sync then writes the cookies held in
        // memory to storage.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
    }


    /**
     * @Description: 文章链接
     * @param
     * @return void
     */
    private void GetArticleWeb(String articleId) {
        // The inherited dialog blocks the screen until onFinish dismisses it, and a touch outside
        // it cannot close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        String api = "";
        HashMap<String, String> paramMap = new HashMap<String, String>();
        // With an empty teacher id, the parent endpoint is used and the student number is sent;
        // otherwise the teacher endpoint and service are used with no student number. articles_id
        // is sent in both cases.
        if (mTeacherId.equals("")) {
            api = BaseApplication.Parent_App_Url;
            paramMap.put("service", "Information_Develop.GetArticlesInfo");
            paramMap.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        } else {
            api = BaseApplication.Teacher_App_Url;
            paramMap.put("service", "Information_Develop.GetTeacherArticlesInfo");
        }
        paramMap.put("articles_id", articleId);

        // 文章站点
        NetUtils.post(this, api, paramMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                try {
                    // Expects a body such as {"info":{"open_url":...}}; a missing key throws
                    // JSONException, which is printed, and the current page stays as it is.
                    JSONObject jsonObject = new JSONObject(object.toString());
                    JSONObject info_json = jsonObject.getJSONObject("info");
                    mUrl = info_json.getString("open_url");
                    mWebView.loadUrl(mUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Closes the dialog that was opened when the request began.
                dialog.dismiss();
            }
        });
    }

    /**
     * @description：物理返回键优先用于网页后退
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While there is page history, the back key steps back and returns true to consume the
        // event; with no history, the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes any pending MSG_INIT_UI so the setup cannot run against a destroyed web view.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * @description：激活
     */
    public static void inVoke(Activity mContext, String article_id) {
        // Entry point for other screens; ShowView reads the ArticleId extra written here.
        Intent intent = new Intent(mContext, ArticleWebActivity.class);
        intent.putExtra("ArticleId", article_id);
        mContext.startActivity(intent);
    }
}
