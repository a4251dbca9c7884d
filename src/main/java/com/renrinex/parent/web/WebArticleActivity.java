/*
 * Shows one article in an X5 web view and lets the user reply to it, reply to one of its comments,
 * or report a comment. onCreate schedules the web view setup on mHandler and asks the server for
 * the article's page URL and comment count. The reply to that request stores the article's host
 * and loads the page. onPageStarted records each page URL, and the "Phone" bridge opens the
 * comment dialog only while that URL's host matches the article host. The dialog sends the typed
 * text through commentArticle, and a successful reply there calls getArticleUrl again to refresh
 * the count and the page.
 */
package com.renrinex.parent.web;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.renrinex.parent.utils.DialogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 文章
 */
@ContentView(R.layout.activity_web_article)
public class WebArticleActivity extends BaseActivity {
    /**
     * Filled from info.comment_num in getArticleUrl's reply, so it changes after each successful
     * comment action that triggers a new fetch.
     */
    @ViewInject(R.id.tv_article_comment_num)
    private AppCompatTextView tv_article_comment_num;

    @ViewInject(R.id.mWebView)
    private X5WebView mWebView;
    @ViewInject(R.id.pbar_web)
    private ProgressBar pbar_web;

    /**
     * Read by commentArticle for the student id and user type; getArticleUrl fetches its own copy
     * instead of using this field.
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);
    /**
     * Host of the open_url the server returned, set on the network callback; volatile because
     * isArticlePage also reads it from the JavaScript bridge thread.
     */
    private volatile String mArticleHost;
    /**
     * URL of the page most recently started in the web view, written by onPageStarted and read on
     * the bridge thread through isArticlePage.
     */
    private volatile String mPageUrl;

    private boolean isArticlePage() {
        // Each volatile field is read once into a local so the null check and the comparison use
        // the same values.
        String host = mArticleHost;
        String pageUrl = mPageUrl;
        if (host == null || pageUrl == null) {
            return false;
        }
        // Hosts that differ only in letter case match; if the page URL has no host, getHost gives
        // null and the result is false, so the bridge does nothing.
        return host.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShowView only queues the web view setup, while getArticleUrl starts the network request
        // right away.
        ShowView();
        getArticleUrl();
    }

    @Event(type = View.OnClickListener.class, value = R.id.iv_back)
    private void onClickBack(View view) {
        // Steps back through the web view's history first and leaves the screen only when there is
        // nothing left to go back to.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            this.onBackPressed();
        }
    }
    @Event(type = View.OnClickListener.class, value = R.id.tv_article_nav)
    private void onClickComment(View view) {
        // Type 0 is a reply to the article itself, so the id passed is the article id from the
        // launching intent rather than a comment id.
        dialogArticleClick(0,getIntent().getStringExtra("ArticleId"));
    }

    private void ShowView() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Build.VERSION.SDK is a string, so it is parsed to compare against API level 11 before
        // setting the hardware acceleration flag.
        if (Integer.parseInt(Build.VERSION.SDK) >= 11)
            getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // The setup runs as a message on mHandler about 10 ms later, which is always after
        // onCreate has returned because both run on the main thread.
        mHandler.sendEmptyMessageDelayed(MSG_INIT_UI, 10);
    }

    /**
     * The only message mHandler handles; onDestroy removes it if it is still pending.
     */
    private static final int MSG_INIT_UI = 0;
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_UI:
                    InitializationUI();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Registers the JavaScript bridge under the name "Phone", so page script calls such as
     * Phone.commentReply(id) reach the methods below, then installs the clients, settings and
     * cookie sync.
     */
    private void InitializationUI() {
        mWebView.addJavascriptInterface(new WebViewJavaScriptFunction() {
            @Override
            public void onJsFunctionCalled(String tag) {

            }
            @JavascriptInterface
            public void commentReply(final String id) {
                // Ignored unless the page being shown is on the article's host, so pages reached
                // by following links cannot open the dialog.
                if (isArticlePage()) {
                    // The page calls in on the bridge's thread, and the dialog needs the main one.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogArticleClick(1,id);
                        }
                    });
                }
            }
            @JavascriptInterface
            public void commentReport(final String id) {
                // Same host check as commentReply, but opens the dialog as type 2, a report of the
                // given comment.
                if (isArticlePage()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogArticleClick(2,id);
                        }
                    });
                }
            }

        }, "Phone");
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        // Download requests from pages get an empty handler, so nothing is downloaded.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String arg0, String arg1, String arg2,
                                        String arg3, long arg4) {
            }
        });
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        // JavaScript has to be on for page script to reach the "Phone" bridge registered above.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // getDir with mode 0 (MODE_PRIVATE) creates the app-private folders for the cache,
        // databases and geolocation data if they do not exist.
        String appCachePath = getDir("appcache", 0).getPath();
        webSetting.setAppCachePath(appCachePath);
        webSetting.setDatabasePath(getDir("databases", 0).getPath());
        webSetting.setGeolocationDatabasePath(getDir("geolocation", 0)
                .getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // The sync manager instance is created here before it is fetched and synced.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

    }

    /**
     * WebViewClient是用于让网页处理通知信息，比如网页开始加载，网页结束加载等，对应了网页加载的一些通信信息
     */
    WebViewClient mWebViewClient = new WebViewClient() {
        /**
         * 在页面加载开始时调用
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Links load inside the view, because shouldOverrideUrlLoading returns false, so this
            // records every page the user moves to and keeps the bridge check in step with the
            // page shown.
            mPageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        /**
         * 在页面加载结束时调用
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * 用于让网页决定是否跳转，所有跳转均交给webView自己处理
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the web view load each link itself instead of handing it to the
            // app.
            return false;
        }
    };

    /**
     * WebChromeClient是用于辅助WebView处理Javascript的对话框，网站图标，网站标题，加载进度等
     */
    WebChromeClient mWebChromeClient = new WebChromeClient() {

        /**
         * 在页面加载时显示加载进度
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            pbar_web.setProgress(newProgress);
            // For example, progress 40 shows the bar at 40 percent, and progress 100 hides it
            // until the next load starts.
            if (newProgress != 100) {
                pbar_web.setVisibility(View.VISIBLE);
            } else {
                pbar_web.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * 在JS进行相关操作时会回调该方法
         */
        @Override
        public boolean onJsConfirm(WebView arg0, String arg1, String arg2,
                                   JsResult arg3) {
            return super.onJsConfirm(arg0, arg1, arg2, arg3);
        }

        /**
         * 在JS进行相关操作时会回调该方法
         */
        @Override
        public boolean onJsAlert(WebView arg0, String arg1, String arg2,
                                 JsResult arg3) {
            return super.onJsAlert(null, arg1, arg2, arg3);
        }

        /**
         * 显示视频全屏
         */
        @Override
        public void onShowCustomView(View videoView,
                                     IX5WebChromeClient.CustomViewCallback customViewCallback) {

            // Replaces the window's first content child with the full-screen video view, keeping
            // the removed view and the callback so onHideCustomView can put them back.
            ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
            View normalView = viewGroup.getChildAt(0);
            viewGroup.removeView(normalView);
            viewGroup.addView(videoView);
            myVideoView = videoView;
            myNormalView = normalView;
            callback = customViewCallback;
        }

        // Hold the video view, the page view it replaced and the player callback from showing
        // until hiding.
        View myVideoView;
        View myNormalView;
        IX5WebChromeClient.CustomViewCallback callback;

        /**
         * 隐藏视频全屏
         */
        @Override
        public void onHideCustomView() {
            // Tells the player the full-screen view is gone, and clears the callback so a second
            // hide does not notify it again.
            if (callback != null) {
                callback.onCustomViewHidden();
                callback = null;
            }
            if (myVideoView != null) {
                // The saved page view goes back into whichever parent held the video view.
                ViewGroup viewGroup = (ViewGroup) myVideoView.getParent();
                viewGroup.removeView(myVideoView);
                viewGroup.addView(myNormalView);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key behaves like the back button: it moves back through web history
        // while possible and otherwise uses the default handling.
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
            // Passes the resume on to the web view.
            mWebView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // A setup message still pending at this point is dropped, so InitializationUI never
            // runs against a destroyed web view.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }


    /**
     * @param clickType 操作类型
     */
    private void dialogArticleClick(final int clickType,final String commentId) {
        // The OK button is shown only while the field holds text. Pressing it closes the dialog
        // and sends the text with clickType and commentId to commentArticle.
        final Dialog mDialog = DialogUtil.getMenuDialog(this, LayoutInflater.from(this).inflate(R.layout.dialog_article_reply, null));
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        AppCompatTextView tv_article_cancel = (AppCompatTextView) mDialog.findViewById(R.id.tv_article_cancel);
        final AppCompatTextView tv_article_ok = (AppCompatTextView) mDialog.findViewById(R.id.tv_article_ok);
        final AppCompatEditText edit_article_reply = (AppCompatEditText) mDialog.findViewById(R.id.edit_article_reply);
        tv_article_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        edit_article_reply.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // For example, typing one letter shows OK, and deleting it back to an empty field
                // hides OK again.
                if (charSequence.length() == 0) {
                    tv_article_ok.setVisibility(View.INVISIBLE);
                } else {
                    tv_article_ok.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        tv_article_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before the request goes out, so the user sees the result
                // only as a toast.
                mDialog.dismiss();
                commentArticle(clickType,commentId,edit_article_reply.getText().toString());
            }
        });
    }

    /**
     *  操作文章接口
     * @param clickType 类型（0回复文章,1回复评论,2举报评论）
     * @param commentId 类型id
     * @param message 回复或举报理由
     */
    private void commentArticle(int clickType,String commentId,String message) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Type 0 sends the id as articles_id; types 1 and 2 send it as comment_id with different
        // service names; any other value adds neither key.
        switch (clickType) {
            case 0: //文章回复
                params.put("service", "Information_Develop.GetDevelopReply");
                params.put("articles_id", commentId);
                break;
            case 1: //回复评论
                params.put("service", "Information_Develop.GetDevelopCommentReply");
                params.put("comment_id", commentId);
                break;
            case 2: //举报评论
                params.put("service", "Information_Develop.GetDevelopCommentReport");
                params.put("comment_id", commentId);
                break;
        }
        // Every type also sends the stored student id, or an empty string if none is stored,
        // together with the typed message.
        params.put("student_number", mSharedPreferences.getString("_Student_Id",""));
        params.put("comment", message);
        // The endpoint depends on _User_Type: "teacher" selects the teacher URL, and anything
        // else, including a missing value, selects the parent URL. getArticleUrl decides by
        // _Teacher_Id instead.
        String mUrl = mSharedPreferences.getString("_User_Type", "").equals("teacher") ? BaseApplication.Teacher_App_Url : BaseApplication.Parent_App_Url;
        NetUtils.post(this.getParent(), mUrl, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                try {
                    // The server's msg is shown before the refresh. A reply without msg throws,
                    // the exception is caught, and there is neither a toast nor a refresh.
                    JSONObject mDataObject = new JSONObject(o.toString());
                    Toast.makeText(x.app(), mDataObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    getArticleUrl(); //重新赋值
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String s) {
                // Network or server errors are shown as a toast, and the dialog is not reopened.
                Toast.makeText(x.app(), s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 获得文章的URL及评论信息
     */
    private void getArticleUrl() {
        SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);
        HashMap<String, String> params = new HashMap<String, String>();
        String mUrl;
        // An empty or missing _Teacher_Id means a parent: the parent URL is used and the student
        // number is sent. Otherwise the teacher URL is used with no student number.
        if (mSharedPreferences.getString("_Teacher_Id","").equals("")) {
            mUrl = BaseApplication.Parent_App_Url;
            params.put("student_number", mSharedPreferences.getString("_Student_Id",""));
        } else {
            mUrl = BaseApplication.Teacher_App_Url;
        }
        params.put("service", "Information_Develop.GetArticleJump");
        // The article id comes from the extra that goUI puts on the intent.
        params.put("article_id", getIntent().getStringExtra("ArticleId"));
        NetUtils.post(this, mUrl, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                try {
                    JSONObject mDataObject = new JSONObject(o.toString());
                    // The reply must hold info with comment_num and open_url. If comment_num is
                    // present but open_url is missing, the count updates, the exception is caught,
                    // and the page is not loaded.
                    JSONObject infoObject = mDataObject.getJSONObject("info");
                    tv_article_comment_num.setText(infoObject.getString("comment_num"));
                    String openUrl = infoObject.getString("open_url");
                    // The host is stored before loading, so the bridge check already matches the
                    // first page that starts.
                    mArticleHost = Uri.parse(openUrl).getHost();
                    mWebView.loadUrl(openUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String s) {
                Toast.makeText(x.app(), s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * @param context 传上下文
     */
    public static void goUI(Context context,String ArticleId) {
        // Callers open an article through this method, which supplies the ArticleId extra that the
        // rest of the screen reads.
        Intent intent = new Intent(context, WebArticleActivity.class);
        intent.putExtra("ArticleId",ArticleId);
        context.startActivity(intent);
    }
}
