/*
 * Shows a paged list of help questions for one audience and opens each answer as a web page in a
 * bottom dialog. The launching Intent supplies a title and a HelpType from 0 to 2, which picks
 * both the greeting text and the user_type sent to the help-list service. Pull-to-refresh resets
 * page to 1 and replaces the list, while load-more asks for the next page and appends; both go
 * through GetQuestionList, whose callback fills the shared mHelpList and whose onFinished stops
 * the indicators and redraws the adapter. Tapping a row reads its title and open_url and opens a
 * WebView dialog set up by InitializationUI.
 */
package com.renrinex.parent.help;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebViewClient;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.help.adapter.HelpAdapter;
import com.renrinex.parent.view.divider.SpacesItemDecoration;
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

//帮助列表界面
@ContentView(R.layout.activity_help_list)
public class HelpListActivity extends BaseActivity {
    private String TAG = HelpListActivity.class.getName();

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.ryr_help)
    private RecyclerView ryr_help;
    @ViewInject(R.id.tv_help_title)
    private AppCompatTextView tv_help_title;
    @ViewInject(R.id.tv_help_content)
    private AppCompatTextView tv_help_content;
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;

    private HelpAdapter mHelpAdapter;
    private ArrayList<JSONObject> mHelpList = new ArrayList<>();

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refresh;

    /**
     * Page of the current request; the reply overwrites it with the page the server reports, and a
     * failed load-more steps it back.
     */
    private int page = 1;
    /**
     * Fixed number of items asked for in each request.
     */
    private int pageSize = 10;
    /**
     * Audience set from the Intent in ShowView; any value other than 0, 1 or 2 sets no greeting
     * and sends no user_type parameter.
     */
    private int HelpType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShowView();
        // Must follow ShowView, which installs the refresh listener; starting the refresh runs
        // onRefresh, so the first page loads through the same path as a pull-down.
        refresh.startRefresh();

    }

    //返回
    @Event(value = {R.id.img_title_bar_back}, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    //初始化界面
    private void ShowView() {
        // Expects HelpTitle and HelpType extras; Bundle.getInt returns 0 when HelpType is absent,
        // which selects the student greeting and user_type.
        Bundle bundle = getIntent().getExtras();

        tv_bar_title.setText(bundle.getString("HelpTitle"));
        HelpType = bundle.getInt("HelpType");

        tv_help_content.setText("以下是为您提供的常见问题解答");
        switch (HelpType) {
            case 0:
                tv_help_title.setText("Hi,同学你好");
                break;
            case 1:
                tv_help_title.setText("Hi,尊敬的老师");
                break;
            case 2:
                tv_help_title.setText("Hi,尊敬的家长");
                break;
        }

        SinaRefreshView headerView = new SinaRefreshView(HelpListActivity.this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xff745D5C);
        refresh.setHeaderView(headerView);

        LoadingView footerView = new LoadingView(this);
        refresh.setBottomView(footerView);

        //布局样式
        ryr_help.setLayoutManager(new LinearLayoutManager(HelpListActivity.this));
        //设置item间距
        ryr_help.addItemDecoration(new SpacesItemDecoration(0, 1, ContextCompat.getColor(this, R.color.line_divider)));
        //适配器
        mHelpAdapter = new HelpAdapter(mHelpList, HelpListActivity.this);
        ryr_help.setAdapter(mHelpAdapter);

        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh always restarts at page 1, and GetQuestionList(true) makes the reply
                // replace the list instead of appending to it.
                page = 1;
                GetQuestionList(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Incremented before the request; onError and onCancelled undo it, so after a
                // failed load-more from page 2 to 3, page is back at 2 and the next load-more asks
                // for 3 again.
                page = page + 1;
                GetQuestionList(false);
            }
        });

        //适配器接口
        mHelpAdapter.setOnItemClickListener(new HelpAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // position indexes mHelpList directly, the same list object the adapter was built
                // with; a row without title or open_url is only logged and opens no dialog.
                JSONObject jsonObject = mHelpList.get(position);
                try {
                    DialogQuestionWeb(jsonObject.getString("title"), jsonObject.getString("open_url"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    //web页面 dialog
    private void DialogQuestionWeb(String title, String content) {
        // No dialog is built while the activity is closing, since it would be attached to a window
        // that is going away.
        if (isFinishing()) {
            return;
        }

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCanceledOnTouchOutside(false);
        // show() comes before the window setup because AlertDialog installs its default content
        // when shown; setContentView afterwards replaces it with dialog_help.
        alertDialog.show();

        final Window window = alertDialog.getWindow();
        // A transparent window background lets the dialog_help layout's own background define the
        // visible shape.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setContentView(R.layout.dialog_help);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // AlertDialog blocks focus and the soft keyboard when it has no text editor of its own;
        // clearing these flags lets input fields inside the loaded page receive typing.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        AppCompatTextView tv_help_dialog_title = (AppCompatTextView) window.findViewById(R.id.tv_help_dialog_title);
        tv_help_dialog_title.setText(title);
        AppCompatImageView img_help_dialog_close = (AppCompatImageView) window.findViewById(R.id.img_help_dialog_close);
        final X5WebView mWebView = (X5WebView) window.findViewById(R.id.webview);
        ProgressBar pbar_web = (ProgressBar) window.findViewById(R.id.pbar_web);

        InitializationUI(mWebView, pbar_web, content);

        // Cancelling with the back key destroys the WebView here; the close icon calls dismiss,
        // which does not trigger onCancel, so it destroys the WebView itself before dismissing.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (mWebView != null) {
                    mWebView.destroy();
                }
            }
        });

        img_help_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWebView != null) {
                    mWebView.destroy();
                }
                alertDialog.dismiss();
            }
        });

    }


    /**
     * Configures one dialog's WebView: page callbacks, progress bar, full-screen video, settings
     * and private storage folders, then starts loading url last so the first request uses those
     * settings.
     */
    private void InitializationUI(X5WebView webView, final ProgressBar pbar_web, String url) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
                // Returning false makes the WebView load clicked links inside the dialog rather
                // than passing them to another app.
                return false;
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(com.tencent.smtt.sdk.WebView view, int newProgress) {
                pbar_web.setProgress(newProgress);
                // Progress 100 means the page finished, so the bar hides; any lower value keeps it
                // visible, which also reshows it when a new link starts loading.
                if (newProgress != 100) {
                    pbar_web.setVisibility(View.VISIBLE);
                } else {
                    pbar_web.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(com.tencent.smtt.sdk.WebView view, String url,
                                     String message, final JsResult result) {
                return super.onJsAlert(null, url, message, result);
            }

            @Override
            public boolean onJsConfirm(com.tencent.smtt.sdk.WebView view,
                                       String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            // 视频播放
            IX5WebChromeClient.CustomViewCallback myCallBack;

            View myNormalView;

            View myVideoView;

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                // getWindow() here is the activity's window, not the dialog's: its first decor
                // child is swapped for the video view to show it full screen, and both views plus
                // the callback are saved so onHideCustomView can restore them.
                ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
                View normalView = viewGroup.getChildAt(0);
                viewGroup.removeView(normalView);
                viewGroup.addView(view);
                myVideoView = view;
                myNormalView = normalView;
                myCallBack = customViewCallback;
            }

            @Override
            public void onHideCustomView() {
                // Tells the WebView the custom view is gone, then puts the saved normal view back
                // into the video view's parent.
                if (myCallBack != null) {
                    myCallBack.onCustomViewHidden();
                    myCallBack = null;
                }

                if (myVideoView != null) {
                    ViewGroup viewGroup = (ViewGroup) myVideoView.getParent();
                    viewGroup.removeView(myVideoView);
                    viewGroup.addView(myNormalView);
                }
            }

        });

        // 下载监听，不做处理
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
            }
        });


        WebSettings webSetting = webView.getSettings();

        // With file access off, pages cannot read local files through file URLs.
        webSetting.setAllowFileAccess(false);

        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // Long.MAX_VALUE leaves the app cache without a size limit.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);

        // getDir creates each private folder when it does not exist yet, giving the cache,
        // database and geolocation stores fixed locations inside app storage.
        String appCacheDir = this.getDir("appcache", Context.MODE_PRIVATE).getPath();
        String databaseDir = this.getDir("databases", Context.MODE_PRIVATE).getPath();
        String geolocationDatabaseDir = this.getDir("geolocation", Context.MODE_PRIVATE).getPath();

        webSetting.setAppCachePath(appCacheDir);
        webSetting.setDatabasePath(databaseDir);
        webSetting.setGeolocationDatabasePath(geolocationDatabaseDir);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.loadUrl(url);

        // createInstance must run before getInstance; sync then writes the in-memory cookies to
        // storage.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

    }


    //获取帮助问题列表
    private void GetQuestionList(final boolean IsRefresh) {
        // The helper supplies the base request for the core service; the query parameters below
        // pick the help-list call.
        RequestParams mRequestParams = ServiceUrl.GetRequestParams(this, "http://api.center.example/Coreapi/");
        mRequestParams.addQueryStringParameter("service", "User_Help.GetHelpList");
        switch (HelpType) {
            case 0: //学生
                mRequestParams.addQueryStringParameter("user_type", "student");
                break;
            case 1: //老师
                mRequestParams.addQueryStringParameter("user_type", "teacher");
                break;
            case 2: //家长
                mRequestParams.addQueryStringParameter("user_type", "parent");
                break;
        }
        mRequestParams.addQueryStringParameter("page", String.valueOf(page));
        mRequestParams.addQueryStringParameter("page_size", String.valueOf(pageSize));
        // Added after all other parameters so SortRequestParams computes the signature over the
        // full set.
        mRequestParams.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(mRequestParams));
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Only load-more undoes its page step; a refresh has already set page to 1.
                if (!IsRefresh) {
                    page = page - 1;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
                if (!IsRefresh) {
                    page = page - 1;
                }
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation, so both indicators stop and the
                // adapter redraws whatever mHelpList now holds.
                refresh.finishRefreshing();
                refresh.finishLoadmore();
                mHelpAdapter.notifyDataSetChanged();
            }

            private void AnalysisData(JSONObject result) {
                try {
                    // ret 200 means the call itself succeeded; the business result is then
                    // data.code, where 0 means success, and either failure shows the server's msg
                    // as a toast without touching the list.
                    if (result.getInt("ret") != 200) {
                        Toast.makeText(HelpListActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject data = result.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                            JSONObject info = data.getJSONObject("info");
                            JSONObject help_list = info.getJSONObject("help_list");
                            JSONArray items = help_list.getJSONArray("items");

                            // The server's page replaces the local counter; with page_count 3,
                            // page 2 keeps load-more enabled and page 3 disables it.
                            page = help_list.getInt("page");
                            if (page < help_list.getInt("page_count")) {
                                refresh.setEnableLoadmore(true);
                            } else {
                                refresh.setEnableLoadmore(false);
                            }
                            // Refresh clears first so the first page replaces old rows; load-more
                            // keeps them and appends.
                            if (IsRefresh) {
                                mHelpList.clear();
                            }
                            for (int i = 0; i < items.length(); i++) {
                                mHelpList.add(items.getJSONObject(i));
                            }
                            // The empty view depends on the whole list, so an empty later page
                            // still leaves earlier rows showing.
                            if (mHelpList.size() == 0) {
                                lin_nodata.setVisibility(View.VISIBLE);
                            } else {
                                lin_nodata.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(HelpListActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // A missing key or wrong type anywhere in the reply stops parsing and is only
                    // logged; onFinished still stops the indicators.
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        });
    }
}
