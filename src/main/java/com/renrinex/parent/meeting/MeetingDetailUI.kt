/*
 * Shows one meeting's detail page in a web view and lets the page start leave requests and QR
 * sign-in through a JavaScript bridge. onCreate loads the URL passed in the extras and fetches the
 * meeting detail from the server to learn leave_id. About 10 ms later the handler runs settingWeb,
 * which installs the bridge and the web settings. Screens opened from the bridge report back
 * through onActivityResult. Code 1 reloads the page and the detail and sets isUpdate, so leaving
 * returns RESULT_OK. Code 2 carries a scanned QR string that is either submitted as a sign-in or
 * opened as a web page.
 */
package com.renrinex.parent.meeting

import android.app.Activity
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.Toast

import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.meeting.leave.MeetingLeaveDetailUI
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.web.WebActivity
import kotlinx.android.synthetic.main.ui_meeting_detail.*

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

/**
 * 功能描述：会议详情
 */

@ContentView(R.layout.ui_meeting_detail)
class MeetingDetailUI : BaseActivity() {

    companion object {
        /**
         * Starts the screen for a result; Rule is read back as an Int (default 0) and forwarded
         * only to the leave detail screen.
         */
        fun goUI(baseActivity: Activity, id: String, url: String, rule: Int, requestCode: Int) {
            val intent = Intent(baseActivity, MeetingDetailUI::class.java)
            intent.putExtra("Id", id)
            intent.putExtra("Url", url)
            intent.putExtra("Rule", rule)
            baseActivity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Used as the handler's message code; its value 0 is both sent in showUI and matched in
     * handleMessage.
     */
    private var msgRefreshUI = 0
    /**
     * Becomes true after any return with request code 1 and stays true, so every later exit
     * reports RESULT_OK.
     */
    private var isUpdate = false
    /**
     * Empty until a GetMeetingDetail response arrives; forwarded to the leave detail screen as the
     * leave record's id.
     */
    private var leaveId = ""
    /**
     * Created with the activity, so it posts to the main thread's looper; only message code 0
     * triggers work.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                msgRefreshUI -> settingWeb()
            }
            super.handleMessage(msg)
        }
    }

    @Event(value = [R.id.img_bar_back],
            type = View.OnClickListener::class)
    /**
     * The title bar arrow steps back through web history first and leaves only when there is
     * nothing to go back to.
     */
    private fun onClickBack(view: View) {
        if (web != null && web.canGoBack()) web.goBack()
        else onBackPressed()
    }

    /**
     * Ends with RESULT_OK only when something changed; otherwise the default back handling leaves
     * the result unset.
     */
    override fun onBackPressed() {
        if (isUpdate) {
            setResult(Activity.RESULT_OK)
            finish()
        } else super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
        web.loadUrl(intent.getStringExtra("Url"))
        getMeetingInfo()
    }

    private fun showUI() {
        tv_bar_title.text = "会议详情"
        window.setFormat(PixelFormat.TRANSLUCENT)
        // Build.VERSION.SDK is a numeric string, so it is parsed before comparing with API level
        // 11.
        if (Build.VERSION.SDK.toInt() >= 11) {//兼容低版本的硬件加速
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        }
        // Defers settingWeb until after onCreate has returned; onDestroy removes this message if
        // it is still pending.
        mHandler.sendEmptyMessageDelayed(msgRefreshUI, 10)
    }

    private fun settingWeb() {
        // Page scripts reach these methods through the global name "Statementdata". Request codes
        // 1 and 2 here must match the branches in onActivityResult.
        web.addJavascriptInterface(object : MeetingWebViewJavaScriptFunction {
            @JavascriptInterface
            override fun showMeetingLeave() {
                //请假
                MeetingLeaveUpdateUI.goUI(this@MeetingDetailUI, intent.getStringExtra("Id"), "", 1)
            }

            @JavascriptInterface
            override fun showMeetingLeaveDetail() {
                //请假详情
                MeetingLeaveDetailUI.goUI(this@MeetingDetailUI, intent.getStringExtra("Id"), leaveId, intent.getIntExtra("Rule", 0), 1)
            }

            @JavascriptInterface
            override fun showCamera() {
                //扫描
                val intent = Intent(this@MeetingDetailUI, CaptureActivity::class.java)
                // Request code 2 sends the scanner's bundle to the QR branch of onActivityResult.
                this@MeetingDetailUI.startActivityForResult(intent, 2)
            }

            @JavascriptInterface
            fun showQRCode() {
                //二维码
                Toast.makeText(this@MeetingDetailUI, "二维码", Toast.LENGTH_SHORT).show()
            }
        }, "Statementdata")
        web.webViewClient = object : WebViewClient() {
            // Returning false keeps every link inside this web view instead of handing it to
            // another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return false
            }
        }
        web.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                pbar_web.progress = newProgress
                // The bar shows during loading and hides once progress reaches exactly 100.
                if (newProgress != 100) {
                    pbar_web.visibility = View.VISIBLE
                } else {
                    pbar_web.visibility = View.GONE
                }
                super.onProgressChanged(view, newProgress)
            }
        }
        val settings = web.settings
        settings.setAllowFileAccess(true)
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
        settings.setSupportZoom(true)
        settings.setBuiltInZoomControls(true)
        settings.setUseWideViewPort(true)
        settings.setSupportMultipleWindows(false)
        settings.setAppCacheEnabled(true)
        settings.setDomStorageEnabled(true)
        settings.setJavaScriptEnabled(true)
        settings.setGeolocationEnabled(true)
        // Long.MAX_VALUE gives the app cache no practical size cap.
        settings.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        val appCachePath = getDir("appcache", 0).path
        settings.setAppCachePath(appCachePath)
        settings.setDatabasePath(getDir("databases", 0).path)
        settings.setGeolocationDatabasePath(getDir("geolocation", 0).path)
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND)
        // createInstance has to run before getInstance can be used for the sync.
        CookieSyncManager.createInstance(this)
        CookieSyncManager.getInstance().sync()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The hardware back key walks web history first. When history is empty, the default key
        // handling ends in onBackPressed, so isUpdate still applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (web != null && web.canGoBack()) {
                web.goBack()
                return true
            }
            return super.onKeyDown(keyCode, event)
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        if (web != null) web.onResume()
    }

    override fun onDestroy() {
        // Clears the pending delayed message, so settingWeb cannot run against a destroyed web
        // view.
        mHandler?.removeCallbacksAndMessages(null)
        if (web != null) web.destroy()
        super.onDestroy()
    }

    /**
     * Opens a blocking dialog that an outside touch cannot close; onFinish dismisses it on both
     * success and error.
     */
    private fun getMeetingInfo() {
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        val params = HashMap<String, String>()
        params["service"] = "Teacher_Meeting.GetMeetingDetail"
        params["meeting_id"] = intent.getStringExtra("Id")
        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val data = JSONObject(mResult)
                val info = data.getJSONObject("info")
                // Only info.leave_id is kept; the rest of the detail is shown by the web page
                // itself.
                leaveId = info.getString("leave_id")
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                dialog.dismiss()
            }
        })
    }

    private fun getAppUrl(url: String): String {
        val mUri = Uri.parse(url)
        val mSet = mUri.queryParameterNames
        for (key in mSet) {
            when (key) {
                "appurl" -> return mUri.getQueryParameter(key)
                else -> {
                }
            }
        }
        return ""
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Every screen started with code 1 lands here: both leave screens and the sign result
            // screen. The result code is not checked, so any return refreshes.
            1 -> {
                web.reload()
                getMeetingInfo()
                isUpdate = true
            }
            2 -> {
                //扫描返回
                val bundle = data?.extras
                // A cancelled scan gives a null data Intent, so bundle is null and neither branch
                // runs.
                if (bundle?.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                    val mResult = bundle.getString(CodeUtils.RESULT_STRING)
                    Log.d("二维码", mResult)
                    getMeetingSignParameter(mResult)
                } else if (bundle?.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                    Toast.makeText(this@MeetingDetailUI, "扫描失败", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun getMeetingIdForUrl(mStr: String): String {
        val mUri = Uri.parse(mStr)
        val mSet = mUri.queryParameterNames
        for (key in mSet) {
            when (key) {
                "meeting_id" -> return mUri.getQueryParameter(key)
                else -> {
                }
            }
        }
        return ""
    }

    private fun getMeetingSignTimeForUrl(mStr: String): String {
        val mUri = Uri.parse(mStr)
        val mSet = mUri.queryParameterNames
        for (key in mSet) {
            when (key) {
                "last_qrcode_time" -> return mUri.getQueryParameter(key)
                else -> {
                }
            }
        }
        return ""
    }

    private fun getMeetingSignParameter(mStr: String) {
        val mid = getMeetingIdForUrl(mStr)
        val time = getMeetingSignTimeForUrl(mStr)
        if (mid.isNullOrEmpty() || time.isNullOrEmpty()) {
            WebActivity.goUI(this, mStr)
        } else {
            meetingSign(mid, time)
        }
    }

    private fun meetingSign(meetId: String, timeStr: String) {
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        val params = HashMap<String, String>()
        params["service"] = "Teacher_Meeting.SubmitSign"
        params["last_qrcode_time"] = timeStr
        params["meeting_id"] = meetId
        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            // The JSON is parsed only as a check. A body that is not valid JSON prints the
            // exception and opens no result screen.
            override fun onSuccess(mResult: String) {
                try {
                    val json = JSONObject(mResult)
                    // Code 0 means success with no message; the request code 1 makes this screen's
                    // return refresh the page.
                    MeetingSignResultUI.goUI(this@MeetingDetailUI, 0, "", 1)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onError(mErrorStr: String) {
                // Code 1 means failure, and the server's error text is shown on the result screen.
                MeetingSignResultUI.goUI(this@MeetingDetailUI, 1, mErrorStr, 1)
            }

            override fun onFinish() {
                dialog.dismiss()
            }
        })
    }
}
