/*
 * Sends signed xUtils POST requests, either as query parameters or as a multipart file upload, and
 * turns each JSON reply into a call on a caller's listener. Both paths build parameters from
 * ServiceUrl.GetRequestParams and add a signature last. They then branch on the top-level "ret"
 * code: a success code, an error message, or 401, which logs the user out and opens the login
 * screen. post also reads a nested "data.code", where 410 shows a dialog with a link instead of
 * notifying the listener. The listener's onFinish comes from xUtils' onFinished, so it follows
 * every outcome, including the 401 and 410 cases where neither onSuccess nor onError is called.
 */
package com.renrinex.parent.network

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.AppCompatTextView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import com.renrinex.parent.R
import com.renrinex.parent.base.ActivityStack
import com.renrinex.parent.base.ServiceUrl
import com.renrinex.parent.login.LoginMainActivity
import com.renrinex.parent.utils.DialogUtil
import com.renrinex.parent.utils.UserUtils
import com.renrinex.parent.web.WebActivity
import java.io.File
import java.net.ConnectException
import org.json.JSONException
import org.json.JSONObject
import org.xutils.common.Callback
import org.xutils.common.util.KeyValue
import org.xutils.ex.HttpException
import org.xutils.http.body.MultipartBody
import org.xutils.x

object NetUtils {
    /**
     * Tag for logging each raw JSON reply.
     */
    private val TAG = NetUtils::class.java.canonicalName

    /**
     * Callers get onSuccess with JSON text or onError with a readable message, then onFinish once
     * the request has ended.
     */
    interface NetCallBackListener<in T> {
        fun onError(mErrorStr: String)
        fun onFinish()
        fun onSuccess(mResult: String)
    }

    /**
     * Parameters whose value is an empty string are dropped, so {"a":"1","b":""} sends only a=1.
     */
    fun post(mActivity: Activity, mServiceUrl: String, mMapParams: HashMap<String, String>, mNetCallBackListener: NetUtils.NetCallBackListener<Any>) {
        val mRequestParams = ServiceUrl.GetRequestParams(mActivity, mServiceUrl)
        for (params in mMapParams.keys) {
            if (mMapParams[params] != "") {
                mRequestParams.addQueryStringParameter(params, mMapParams[params])
            }
        }
        // The signature is computed from mRequestParams after every other parameter is in place,
        // so it has to be added last.
        mRequestParams.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(mRequestParams))

        x.http().post(mRequestParams, object : Callback.ProgressCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                Log.d(TAG, result.toString())
                try {
                    // Only ret 200 goes on to the nested "data" object. Ret 401 ends the session,
                    // and any other code reports the reply's "msg".
                    when (result.getInt("ret")) {
                        //有响应结果
                        200 -> {
                            // A 200 reply without "data" is reported as an error. With data
                            // {"code":0,...}, the listener receives the text of that data object,
                            // not the whole reply.
                            if (result.has("data")) {
                                //有数据结果
                                val jsonObject = result.getJSONObject("data")
                                //每个接口状态码
                                when (jsonObject.getInt("code")) {
                                    //请求正常
                                    0 -> mNetCallBackListener.onSuccess(result["data"].toString())
                                //请求错误
                                    410 -> {
                                        // Code 410 needs info.jump_url and msg. If either is
                                        // missing, a JSONException is thrown and the catch below
                                        // calls onError instead of showing the dialog.
                                        val url = jsonObject.getJSONObject("info").getString("jump_url")
                                        dialogMessage(mActivity, jsonObject.getString("msg"), url)
                                    }

                                    else -> mNetCallBackListener.onError(jsonObject.getString("msg"))
                                }
                            } else {
                                //无数据结果
                                mNetCallBackListener.onError("Service No Data")
                            }
                        }
                        // Stored user data is cleared, all activities are closed and the login
                        // screen is started from mActivity. The listener only receives onFinish.
                        401 -> {
                            //用户信息过期
                            UserUtils.LoginOut(x.app())
                            ActivityStack.getScreenManager().clearAllActivity()
                            val i = Intent(x.app(), LoginMainActivity::class.java)
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            mActivity.startActivity(i)
                            mActivity.finish()

                        }
                        else -> {
                            // A non-200, non-401 reply without "msg" falls back to the generic
                            // message.
                            if (result.has("msg")) {
                                mNetCallBackListener.onError(result.getString("msg"))
                            } else {
                                mNetCallBackListener.onError("未知错误")
                            }
                        }
                    }
                } catch (e: JSONException) {
                    // A missing key or a wrong type is printed and reported to the listener's
                    // onError.
                    e.printStackTrace()
                    mNetCallBackListener.onError("未知错误")
                }
            }

            // Only HttpException and ConnectException are passed to the listener as messages. Any
            // other throwable is only printed.
            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                if (ex is HttpException) { // 网络错误
                    // Logs the HTTP error code before the generic server message is sent.
                    Log.d("异常Code", ex.errorCode.toString())
                    mNetCallBackListener.onError("服务器错误了")
                } else if (ex is ConnectException) {
                    mNetCallBackListener.onError("网络错误了")
                }
                ex.printStackTrace()
            }

            // A cancelled request is only printed. The listener still gets onFinish through
            // onFinished.
            override fun onCancelled(cex: Callback.CancelledException) {
                cex.printStackTrace()
            }

            // xUtils calls this after success, error or cancellation, so it is the listener's
            // single end-of-request signal.
            override fun onFinished() {
                mNetCallBackListener.onFinish()
            }

            // Waiting, start and progress events are not passed on to the listener.
            override fun onWaiting() {}
            override fun onStarted() {}

            override fun onLoading(total: Long, current: Long, isDownloading: Boolean) {}
        })
    }

    /**
     * Each map key becomes the name of a multipart part that carries its File, and the body is
     * encoded as UTF-8.
     */
    fun uploadFile(mActivity: Activity, mServiceUrl: String, mMapParams: HashMap<String, File>, mNetCallBackListener: NetUtils.NetCallBackListener<Any>) {
        val mRequestParams = ServiceUrl.GetRequestParams(mActivity, mServiceUrl)
        val list = ArrayList<KeyValue>()
        for (params in mMapParams.keys) {
            list.add(KeyValue(params, mMapParams[params]))
        }
        val requestBody = MultipartBody(list, "UTF-8")
        mRequestParams.requestBody = requestBody
        // The signature is added as a query parameter after the multipart body is attached,
        // following the same order as post.
        mRequestParams.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(mRequestParams))
        x.http().post(mRequestParams, object : Callback.ProgressCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                Log.d(TAG, result.toString())
                try {
                    // Uploads treat ret 100 as success and pass the entire reply text. post, by
                    // contrast, needs 200 and passes only "data".
                    if (result.getInt("ret") == 100) {
                        mNetCallBackListener.onSuccess(result.toString())
                    } else if (result.getInt("ret") == 401) {
                        UserUtils.LoginOut(x.app())
                        ActivityStack.getScreenManager().clearAllActivity()
                        val i = Intent(x.app(), LoginMainActivity::class.java)
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        mActivity.startActivity(i)
                        mActivity.finish()
                    } else {
                        if (result.has("msg")) {
                            mNetCallBackListener.onError(result.getString("msg"))
                        } else {
                            mNetCallBackListener.onError("未知错误")
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    mNetCallBackListener.onError("未知错误")
                }
            }

            // Error mapping matches post, so only HTTP and connection failures reach the listener.
            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                if (ex is HttpException) { // 网络错误
                    Log.d("异常Code", ex.errorCode.toString())
                    mNetCallBackListener.onError("服务器错误了")
                } else if (ex is ConnectException) {
                    mNetCallBackListener.onError("网络错误了")
                }
                ex.printStackTrace()
            }

            override fun onCancelled(cex: Callback.CancelledException) {
                cex.printStackTrace()
            }

            override fun onFinished() {
                mNetCallBackListener.onFinish()
            }

            override fun onWaiting() {}
            override fun onStarted() {}

            override fun onLoading(total: Long, current: Long, isDownloading: Boolean) {}
        })
    }

    /**
     * 提示信息
     */
    private fun dialogMessage(mActivity: Activity, title: String, url: String) {
        // The dialog layout is inflated without a parent and placed in a centered dialog from
        // DialogUtil.
        val warningView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_warning, null)
        val centerDialog = DialogUtil.getCenterDialog(mActivity, warningView)
        // Tapping outside the dialog dismisses it without following the link.
        centerDialog.setCanceledOnTouchOutside(true)
        centerDialog.show()
        val tvWarningTitle = warningView.findViewById<View>(R.id.tv_warning_title) as AppCompatTextView
        val dismissView = warningView.findViewById<View>(R.id.view_tv_dismiss) as AppCompatTextView
        val jumpView = warningView.findViewById<View>(R.id.view_tv_jump) as AppCompatTextView
        // The title is filled in after show(), which works because the dialog already holds this
        // same view.
        tvWarningTitle.text = title
        dismissView.setOnClickListener { centerDialog.dismiss() }
        // The jump button closes the dialog first and then opens WebActivity on the jump_url from
        // the 410 reply.
        jumpView.setOnClickListener {
            centerDialog.dismiss()
            WebActivity.goUI(mActivity, url)
        }
    }

}
