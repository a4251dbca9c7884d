/*
 * Sends signed form posts to the app's service through xUtils and turns each JSON reply into calls
 * on a NetCallBackListener. post sends string fields as query parameters, and postFile sends files
 * as a multipart body. Both build their parameters from ServiceUrl and append a signature last.
 * Both map a successful reply to onSuccess and a failed one to onError with a message. A ret of
 * 401 logs the user out and opens the login screen instead of calling the listener. The listener's
 * onFinish comes from xUtils's onFinished callback, so it follows whichever result was delivered.
 */
package com.renrinex.parent.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renrinex.parent.base.ActivityStack;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.login.LoginMainActivity;
import com.renrinex.parent.utils.UserUtils;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

public class NetUtils {

    private static String TAG = NetUtils.class.getSimpleName();

    /**
     * Each map value must be non-null, because equals is called on it. Entries whose value is the
     * empty string are dropped, so {"a":"1","b":""} sends only a=1.
     */
    public static void post(Context mContext, String url, HashMap<String, String> mHashMap, final NetCallBackListener mNetCallBackListener) {
        RequestParams params = ServiceUrl.GetRequestParams(x.app(), url);
        for (String key : mHashMap.keySet()) {
            if (!mHashMap.get(key).equals("")) {
                params.addQueryStringParameter(key, mHashMap.get(key));
            }
        }
        // The signature is computed from params, so it is added only after all the other fields
        // are in place.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));
        x.http().post(params, new Callback.ProgressCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject object) {
                Log.d(TAG, object.toString());
                try {
                    // The reply is checked in two layers: ret first, then data.code. For example,
                    // {"ret":200,"data":{"code":0}} gives onSuccess,
                    // {"ret":200,"data":{"code":5,"msg":"m"}} gives onError("m"), and {"ret":200}
                    // with no data gives onError("Service No Data").
                    if (object.getInt("ret") == 200) {
                        if (object.has("data")) {
                            JSONObject dataObj = object.getJSONObject("data");
                            if (dataObj.getInt("code") != 0) {
                                mNetCallBackListener.onError(dataObj.getString("msg"));
                            } else {
                                // object.get("data") is the JSONObject already read above, so
                                // onSuccess receives the data object, not the whole reply.
                                mNetCallBackListener.onSuccess(object.get("data"));
                            }
                        } else {
                            mNetCallBackListener.onError("Service No Data");
                        }
                    } else {
                        // A 401 reply calls neither onSuccess nor onError. Any other ret is passed
                        // to onError with its msg, and if msg is missing, getString throws and the
                        // catch reports the parse-error text instead.
                        if (object.getInt("ret") == 401) {
                            // The steps run in order: local login state is cleared, then the
                            // tracked activities are closed, then the login screen starts.
                            UserUtils.LoginOut(x.app());
                            ActivityStack.getScreenManager().clearAllActivity();
                            Intent mIntent = new Intent(x.app(), LoginMainActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from
                            // the application context, not from an activity.
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            x.app().startActivity(mIntent);
                        } else
                            mNetCallBackListener.onError(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    // On a JSON parse failure the listener gets onError, then the onFinish that
                    // follows.
                    e.printStackTrace();
                    mNetCallBackListener.onError("数据解析出错了");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every request failure reaches the listener's onError, and the listener still
                // gets onFinish. An exception thrown by the listener's own callbacks
                // (isOnCallback) is only printed.
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    Log.d("异常Code", String.valueOf(httpEx.getErrorCode()));
                    // HTTP status 500 maps to a server-error message; every other HTTP status maps
                    // to a general request-error message.
                    if (httpEx.getErrorCode().equals("500")) {
                        mNetCallBackListener.onError("服务器报错了");
                    } else {
                        mNetCallBackListener.onError("请求出错了");
                    }
                } else if (ex instanceof ConnectException) {
                    ConnectException conEx = (ConnectException) ex;
                    mNetCallBackListener.onError("网络连接出错了");
                } else if (!isOnCallback) {
                    mNetCallBackListener.onError("网络请求出错了");
                }
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancellation is only printed, and no onError is sent to the listener.
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                mNetCallBackListener.onFinish();
            }

            // These progress hooks are left empty; ProgressCallback requires them to be
            // implemented.
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }
        });

    }

    /**
     * Each map entry becomes one multipart part named by its key. The body is set before the
     * signature is computed from params.
     */
    public static void postFile(Activity mActivity, String url, HashMap<String, File> mHashMap, final NetCallBackListener mNetCallBackListener) {
        RequestParams params = ServiceUrl.GetRequestParams(x.app(), url);
        List<KeyValue> mList = new ArrayList<>();
        for (String key : mHashMap.keySet()) {
            mList.add(new KeyValue(key, mHashMap.get(key)));
        }
        params.setRequestBody(new MultipartBody(mList, "UTF-8"));
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));
        x.http().post(params, new Callback.ProgressCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject object) {
                Log.d(TAG, object.toString());
                try {
                    // Uploads treat ret 100 as success, not the 200 that post uses, and pass the
                    // whole reply to onSuccess without reading data.code. For example, {"ret":100}
                    // reaches onSuccess, while {"ret":200,"msg":"m"} goes to onError("m").
                    if (object.getInt("ret") == 100) {
                        mNetCallBackListener.onSuccess(object);
                    } else {
                        // As in post, a 401 logs the user out and opens the login screen, with no
                        // onSuccess or onError call.
                        if (object.getInt("ret") == 401) {
                            UserUtils.LoginOut(x.app());
                            ActivityStack.getScreenManager().clearAllActivity();
                            Intent mIntent = new Intent(x.app(), LoginMainActivity.class);
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            x.app().startActivity(mIntent);
                        } else
                            mNetCallBackListener.onError(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mNetCallBackListener.onError("数据解析出错了");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Upload failures are logged and passed to the listener's onError; the listener
                // then gets onFinish. An exception thrown by the listener's own callbacks
                // (isOnCallback) is only printed.
                if (ex instanceof HttpException) {
                    // The HTTP error code is only logged here; the listener always gets the same
                    // upload-failed text.
                    HttpException httpEx = (HttpException) ex;
                    Log.d("异常Code", String.valueOf(httpEx.getErrorCode()));
                }
                ex.printStackTrace();
                if (!isOnCallback) {
                    mNetCallBackListener.onError("上传失败了");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                mNetCallBackListener.onFinish();
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }
        });

    }

    /**
     * post and postFile each call onSuccess or onError with a result, or neither for a 401, and
     * then onFinish. M is whatever onSuccess receives: the data object from post, or the whole
     * reply from postFile.
     */
    public interface NetCallBackListener<M> {
        void onSuccess(M object);

        void onError(String errorMsg);

        void onFinish();
    }
}
