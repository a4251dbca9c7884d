/*
 * Shows a web page in an embedded web view and links it to native screens. The static goUI and
 * inVoke launchers pass the URL and an optional title as intent extras. onCreate reads them, and
 * after a short handler delay InitializationUI installs a JavaScript object named Statementdata,
 * the page and chrome clients and the settings, then loads the page. Page script can open other
 * activities or, through conditionsubmit, return a JSON string as this activity's result.
 * File-upload requests from the page open a camera-or-gallery chooser, and onActivityResult sends
 * its outcome back through whichever upload callback is waiting.
 */
package com.renrinex.parent.web;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.check.ClassesActivity;
import com.renrinex.parent.quality.QualityPlanListTeacherUI;
import com.renrinex.parent.questionnaire.StudentQuestionNaireListActivity;
import com.renrinex.parent.student.development.DevelopmentMainActivity;
import com.renrinex.parent.vote.StudentVoteListActivity;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_web)
public class WebActivity extends BaseActivity {
    //照相
    private static final int FILE_CAMERA_RESULT_CODE = 129;
    /**
     * Handler message that triggers InitializationUI; ShowView posts it 10 ms after onCreate.
     */
    private static final int MSG_INIT_UI = 0;
    /**
     * Waiting callback from the openFileChooser overloads, which take a single Uri; cleared once
     * answered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Waiting callback from onShowFileChooser, which takes a Uri array; onActivityResult answers
     * it in preference to uploadMessage.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;


    @ViewInject(R.id.titleTv)
    private AppCompatTextView titleTv;

    @ViewInject(R.id.web_X5WebView)
    private X5WebView mWebView;

    @ViewInject(R.id.web_wev)
    private ProgressBar pbar_web;

    @ViewInject(R.id.web_bottomLayout)
    private RelativeLayout mBottomLayout;

    /**
     * Set from the "Url" extra in ShowView and loaded at the end of InitializationUI.
     */
    private String mUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
    }

    @Event(type = View.OnClickListener.class,
            value = R.id.titleLeftRb)
    private void onClickBack(View v) {
        // The title-bar back button steps back through page history first and leaves the activity
        // only when no history is left, the same as the back key in onKeyDown.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            onBackPressed();
        }
    }

    @Event(type = View.OnClickListener.class,
            value = R.id.titleCloseTv)
    private void onClickClose(View v) {
        // The close button leaves at once, skipping any page history.
        onBackPressed();
    }

    private void ShowView() {
        if (getIntent() != null) {
            mUrl = getIntent().getStringExtra("Url");
            Log.d("Url", mUrl);
            // The title extra replaces the layout's text only when it is non-empty;
            // onReceivedTitle later overwrites it with any non-null page title.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
                titleTv.setText(getIntent().getStringExtra("title"));
            }
        }

        // The translucent window format and hardware acceleration are set before the web view is
        // created and starts drawing.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Build.VERSION.SDK is the API level as a string; 11 is the first level that has the
        // hardware-acceleration window flag.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 11) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        // Web view setup runs through mHandler after onCreate returns; onDestroy removes the
        // message if the activity closes first.
        mHandler.sendEmptyMessageDelayed(MSG_INIT_UI, 10);
    }


    /**
     * 消息的事件源
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Only MSG_INIT_UI is handled; any other code goes straight to the base handler.
            switch (msg.what) {
                case MSG_INIT_UI:
                    InitializationUI();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Path of the photo file that take() asks camera apps to write. onActivityResult falls back to
     * it when the chooser returns no data Uri.
     */
    private String cameraFielPath;

    private void InitializationUI() {
        // Methods marked @JavascriptInterface can be called from page script as
        // Statementdata.name(). They run off the UI thread, which is why conditionsubmit switches
        // to the UI thread before it touches the web view.
        mWebView.addJavascriptInterface(new WebViewJavaScriptFunction() {
            @Override
            public void onJsFunctionCalled(String tag) {

            }

            @JavascriptInterface
            public void showarticlecount() {
                startActivity(new Intent(WebActivity.this, DevelopmentMainActivity.class));
            }

            @JavascriptInterface
            public void showscorecount() {

                Bundle bundle = new Bundle();
                // Opens ClassesActivity with extras ClassType 2 and ClickConfig "ranking" in a
                // bundle.
                bundle.putInt("ClassType", 2);
                bundle.putString("ClickConfig", "ranking");
                bundle.putString("ClickName", "成绩统计");
                startActivity(new Intent(WebActivity.this, ClassesActivity.class).putExtras(bundle));
            }

            @JavascriptInterface
            public void showvotecount() {
                StudentVoteListActivity.goUI(WebActivity.this);
            }

            @JavascriptInterface
            public void showanswercount() {
                StudentQuestionNaireListActivity.goUI(WebActivity.this);
            }

            @JavascriptInterface
            public void showCareerPlan() {
                // The student number comes from the extra put by goUI(Context, String, String); if
                // the activity was started another way, this passes null.
                QualityPlanListTeacherUI.Companion.goUI(WebActivity.this, getIntent().getStringExtra("StudentNumber"), 1);
            }

            @JavascriptInterface
            public void conditionsubmit() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the page's Statementdata.conditionform. evaluateJavascript hands
                        // back the value JSON-encoded, so a string arrives wrapped in quotes with
                        // its inner characters escaped.
                        mWebView.evaluateJavascript("Statementdata.conditionform", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                                // Undoes the escaping first, then strips the outer quotes. For
                                // example, the returned text "{\"a\":1}", quotes included,
                                // unescapes to "{"a":1}" and then becomes {"a":1}.
                                value = StringEscapeUtils.unescapeEcmaScript(value);
                                // Non-string results such as null, a number or an object arrive
                                // without surrounding quotes, so no result is set and the page
                                // stays open.
                                if (value.startsWith("\"") && value.endsWith("\"")) {
                                    StringBuffer mStringBuffer = new StringBuffer(value);
                                    mStringBuffer.deleteCharAt(0);
                                    mStringBuffer.deleteCharAt(mStringBuffer.length() - 1);
                                    Intent intent = new Intent();
                                    Log.d("Json", mStringBuffer.toString());
                                    intent.putExtra("Json", mStringBuffer.toString());
                                    // RequestPosition is sent back so that a caller that launched
                                    // through goUI(Activity, String, int, int) can match the
                                    // result to its item; it is -1 when none was given.
                                    intent.putExtra("RequestPosition", getIntent().getIntExtra("RequestPosition", -1));
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                        });
                    }
                });
            }
        }, "Statementdata");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView p_webview, String p_url, Bitmap p_favicon) {
                super.onPageStarted(p_webview, p_url, p_favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the web view load every URL it navigates to itself, instead
                // of handing the URL to another app.
                return false;


            }
            @Override
            public void onPageFinished(WebView p_webview, String p_url) {
                super.onPageFinished(p_webview, p_url);
            }
        });


        mWebView.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (title != null)
                    titleTv.setText(title);
            }

            @Override
            public void onProgressChanged(WebView p_webview, int p_newProgress) {
                // The bar is shown while progress is below 100 and hidden once progress reaches
                // 100.
                pbar_web.setProgress(p_newProgress);
                if (p_newProgress != 100)
                    pbar_web.setVisibility(View.VISIBLE);
                else
                    pbar_web.setVisibility(View.GONE);
                super.onProgressChanged(p_webview, p_newProgress);
            }

            @Override
            public boolean onJsConfirm(WebView p_webview, String p_url, String p_message, JsResult p_result) {
                return super.onJsConfirm(p_webview, p_url, p_message, p_result);
            }

            // Full-screen state kept between onShowCustomView and onHideCustomView: the page
            // content taken out of the window, the custom view put in its place, and the callback
            // to notify when leaving.
            View myNormalView;
            View myVideoView;
            IX5WebChromeClient.CustomViewCallback callback;
            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                // Swaps the decor view's first child, which is the normal activity content, for
                // the custom view supplied by the web view.
                ViewGroup parent = (ViewGroup) getWindow().getDecorView();
                View mContentView = parent.getChildAt(0);
                parent.removeView(mContentView);
                parent.addView(view);

                myVideoView = view;
                myNormalView = mContentView;
                callback = customViewCallback;
            }

            @Override
            public void onHideCustomView() {
                // The web view's callback is told first, then the custom view is removed and the
                // saved content is put back into the same parent.
                if (callback != null) {
                    callback.onCustomViewHidden();
                    callback = null;
                }
                // 是否是全屏
                if (myVideoView != null) {
                    ViewGroup parent = (ViewGroup) myVideoView.getParent();
                    parent.removeView(myVideoView);

                    parent.addView(myNormalView);

                }

            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(null, url, message, result);
            }

            // The three openFileChooser overloads serve older platform versions and store the
            // single-Uri callback; onShowFileChooser serves newer versions with the array
            // callback. All four open the same chooser through take().
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                take();
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                take();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                take();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                take();

                // Returning true means this activity takes charge of answering filePathCallback,
                // which onActivityResult does with a result or null.
                return true;
            }



        });

        // Downloads started by the page do nothing, because the listener body is empty.
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
            }
        });
        WebSettings mWebSettings = mWebView.getSettings();
        //设置是否允许webview使用File协议
        mWebSettings.setAllowFileAccess(true);

        //设置布局
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Zoom is enabled along with the platform's built-in zoom controls.
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setUseWideViewPort(true);//将图片调整到适合webView的大小
        mWebSettings.setSupportMultipleWindows(false);
        // 缓存
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setGeolocationEnabled(true);
        // The app cache size is left unbounded. The cache, database and geolocation files go into
        // private app directories created by getDir.
        mWebSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        //设置应用程序缓存文件的存储路径
        mWebSettings.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).getPath());
        //设置数据库的路径
        mWebSettings.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
        //设置定位的数据库路径
        mWebSettings.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        //设置插件状态
        mWebSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // The page loads only after the bridge, clients and settings are in place, so the first
        // page already sees Statementdata and reports its progress and title.
        mWebView.loadUrl(mUrl);

        // createInstance has to run before getInstance; sync then writes cookies to storage.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes back in page history when possible and consumes the event; otherwise
        // the default back handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null)
            mWebView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Any waiting MSG_INIT_UI is removed first so InitializationUI never runs against a
        // destroyed web view.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        if (mWebView != null)
            mWebView.destroy();
        super.onDestroy();
    }


    /**
     * Inflates the given layout and adds it as a full-width footer to the bottom container; each
     * call adds one more view.
     */
    protected void onSetBottomView(int layout) {
        View bottomView = LayoutInflater.from(this).inflate(layout, null);
        RelativeLayout.LayoutParams param_bottomView = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomView.setLayoutParams(param_bottomView);
        mBottomLayout.addView(bottomView);
    }

    /**
     * Starts with URL and title extras; the title stays until the page reports a non-null title of
     * its own.
     */
    public static void inVoke(Activity activity, String Title, String AppAddress) {

        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("Url", AppAddress);
        intent.putExtra("title", Title);
        activity.startActivity(intent);

    }

    public static void goUI(Context context, String url) {

        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("Url", url);

        context.startActivity(intent);

    }


    /**
     * The StudentNumber extra put here is what showCareerPlan later reads.
     */
    public static void goUI(Context context, String StudentNumber, String url) {

        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("Url", url);
        intent.putExtra("StudentNumber", StudentNumber);
        context.startActivity(intent);

    }

    /**
     * Started for a result, so setResult in conditionsubmit reaches the caller's onActivityResult
     * under RequestCode; the two goUI overloads that take a request code are the only launchers
     * that do this.
     */
    public static void goUI(Activity context, String url, int RequestCode) {

        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("Url", url);

        context.startActivityForResult(intent, RequestCode);

    }

    public static void goUI(Activity context, String url, int RequestPosition, int RequestCode) {

        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("Url", url);
        intent.putExtra("RequestPosition", RequestPosition);
        context.startActivityForResult(intent, RequestCode);

    }

    /**
     * Returns the value of the last student_number query parameter in uri, or an empty string if
     * that parameter is missing or the URI does not parse. For example,
     * ?student_number=7&student_number=9 gives 9.
     */
    private String getStudentNumber(String uri) {
        String StuNo = "";
        try {
            List<NameValuePair> params = URLEncodedUtils.parse(new URI(uri), "UTF-8");
            for (int i = 0, size = params.size(); i < size; i++) {
                NameValuePair param = params.get(i);
                if ("student_number".equals(param.getName())) {
                    StuNo = param.getValue();
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return StuNo;
    }

    /**
     * Builds a chooser whose main option is any picker for image content. Its extra options are
     * one explicit camera intent per installed capture activity, each told to write to a new JPEG
     * under Pictures/MyApp. The path is saved in cameraFielPath before launch so onActivityResult
     * can find the photo.
     */
    private void take() {
//       文件夹路径
        File outDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApp");
        if (!outDir.exists()) {
            outDir.mkdirs();// 创建文件夹
        }
        // The millisecond timestamp gives each capture its own name, in the form IMG_<millis>.jpg.
        cameraFielPath = outDir + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg";
        File outFile = new File(cameraFielPath);// 将要保存图片的路径
        List<Intent> cameraIntent = new ArrayList<>();
        // 获得拍照的intent
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> captureActivities = getPackageManager().queryIntentActivities(captureIntent, 0);

        // One copy of the capture intent is made per handler and pinned to its component and
        // package, so the chooser lists each camera app as a separate entry.
        for (ResolveInfo resolveInfo : captureActivities) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
            cameraIntent.add(intent);
        }
//        获得选择图片的intent
        Intent picIntent = new Intent(Intent.ACTION_GET_CONTENT);
        picIntent.addCategory(Intent.CATEGORY_OPENABLE);
        picIntent.setType("image/*");

        Intent chooserIntent = Intent.createChooser(picIntent, "选择模式");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntent.toArray(new Parcelable[]{}));
        startActivityForResult(chooserIntent, FILE_CAMERA_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive while no upload is waiting are ignored, including results for other
        // request codes.
        if (uploadMessage == null && uploadMessageAboveL == null) return;
        // On cancel or failure, each waiting callback is answered with null and cleared.
        if (resultCode != RESULT_OK) {
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            return;
        }
        if (requestCode == FILE_CAMERA_RESULT_CODE) {
            Uri result = null;
            // A gallery pick returns its Uri in data. When data carries no Uri, the file at
            // cameraFielPath is used if it exists; if neither applies, null is delivered.
            if (data != null && data.getData() != null) {
                result = data.getData();
            }
            File file = new File(cameraFielPath);
            if (result == null && file.isFile()) {
                result = Uri.fromFile(new File(cameraFielPath));
            }
            // Only one callback is answered: the array form when it is set, otherwise the
            // single-Uri form.
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(new Uri[]{result});
                uploadMessageAboveL = null;
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }

    }

}
