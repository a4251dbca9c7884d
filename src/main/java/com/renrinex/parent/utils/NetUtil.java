/*
 * Builds signed xUtils POST requests against a base URL picked by an integer type, and turns the
 * JSON replies into DataBean subclasses or raw callbacks. Every method gets base parameters from
 * ServiceUrl.GetRequestParams and adds its own parameters or multipart body. It then appends a
 * signature computed by ServiceUrl.SortRequestParams. onPost and onPostFile parse the reply
 * through ParserUtl and report exactly one outcome to a NetCallBackListener. onPostNew hands the
 * raw text reply to a caller-supplied RequestCallback. The _Teacher and _Parent wrappers only fix
 * the urlType.
 */
package com.renrinex.parent.utils;

import android.content.Context;
import android.util.Log;

import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.DataBean;
import com.renrinex.parent.base.ServiceUrl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

/**
 * 初始化网络请求参数
 */

public class NetUtil {


    /**
     * 教师端请求数据
     *
     * @param context    上下文
     * @param serviceStr 数据接口
     * @param params     请求参数
     * @param classType  数据类型
     * @param callBack   数据返回回调
     */
    public static void onPost_Teacher(Context context, String serviceStr, Map<String, String> params, final Class<? extends DataBean> classType, final NetCallBackListener callBack) {
        // urlType 3 selects Teacher_App_Url in onPost.
        onPost(context, serviceStr, 3, params, classType, callBack);
    }


    /**
     * onSuccess receives the parsed DataBean; onError receives a server message, an exception
     * message (possibly null) or a fixed text.
     */
    public interface NetCallBackListener<M> {
        public void onSuccess(M m);

        public void onError(String msg);
    }

    public static void onPost(Context context, String serviceStr, int urlType, Map<String, String> params, final Class<? extends DataBean> classType, final NetCallBackListener netCallBackListener) {
        // A null map is replaced by an empty one, so only "service" and "signature" are added to
        // the base parameters.
        if (params == null)
            params = new HashMap<>();
        RequestParams requestParams = null;
        // Types 1 and 2 both resolve to Parent_App_Url and 3 to Teacher_App_Url; callers must pass
        // 1, 2 or 3, since any other value leaves requestParams null and the next line throws.
        switch (urlType) {
            case 1:
                requestParams = ServiceUrl.GetRequestParams(context, BaseApplication.Parent_App_Url);
                break;
            case 2:
                requestParams = ServiceUrl.GetRequestParams(context, BaseApplication.Parent_App_Url);
                break;
            case 3:
                requestParams = ServiceUrl.GetRequestParams(context, BaseApplication.Teacher_App_Url);
                break;
        }
        // Added before the caller's parameters so that it is part of the set the signature is
        // computed from.
        requestParams.addQueryStringParameter("service", serviceStr);
        Set<String> keys = params.keySet();
        for (String key : keys) {
            requestParams.addQueryStringParameter(key, params.get(key));

        }
        // The signature is computed from the parameters present at this point, so it must come
        // after every other addQueryStringParameter call and be added last.
        String signature = ServiceUrl.SortRequestParams(requestParams);
        requestParams.addQueryStringParameter("signature", signature);
        // xUtils delivers the reply parsed as a JSONObject to this callback after the request
        // completes.
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                Log.e("result:", "===" + result.toString());
                try {
                    // If "ret" is missing or not numeric, getInt throws JSONException, which the
                    // catch turns into onError with the exception message.
                    int ret = result.getInt("ret");
                    // Success needs two checks: the envelope's ret must be 200, and the bean
                    // parsed from "data" must have code 0. For example,
                    // {"ret":200,"data":{"code":1,"msg":"x"}} ends in onError("x").
                    if (ret == 200) {
                        // Only the nested "data" object is handed to the parser, not the whole
                        // envelope; a missing "data" throws JSONException.
                        String resultData = result.getJSONObject("data").toString();
                        DataBean dataBean = ParserUtl.parserData(classType, resultData);
                        if (dataBean != null && dataBean.getCode() == 0) {
                            netCallBackListener.onSuccess(dataBean);
                        } else {
                            // A null bean comes from empty or unparseable data and is reported
                            // with an empty message.
                            netCallBackListener.onError(dataBean == null ? "" : dataBean.getMsg());
                        }
                    } else {
                        // A non-200 ret is reported with the server's "msg" when present,
                        // otherwise with a fixed fallback text.
                        netCallBackListener.onError(result.has("msg") ? result.getString("msg") : "未知错误");
                    }
                } catch (JSONException e) {
                    netCallBackListener.onError(e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Network or HTTP failures reach the listener as the throwable's message, which
                // may be null.
                netCallBackListener.onError(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                cex.printStackTrace();
                // Cancellation is reported through onError too, so the listener has only the
                // success and error paths to handle.
                netCallBackListener.onError("请求已取消");
            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 教师端请求数据
     * @param context
     * @param formDatas
     * @param classType
     * @param callBack
     */
    public static void onPostFile_Teacher(Context context, Map<String,File> formDatas, final Class<? extends DataBean> classType, final NetCallBackListener callBack) {
        // urlType 3 selects Teacher_File_Url in onPostFile.
        onPostFile(context, 3, formDatas,classType, callBack);
    }

    /**
     * 家长端请求数据
     * @param context
     * @param formDatas
     * @param classType
     * @param callBack
     */
    public static void onPostFile_Parent(Context context, Map<String,File> formDatas, final Class<? extends DataBean> classType, final NetCallBackListener callBack) {
        // urlType 2 selects Parent_File_Url in onPostFile.
        onPostFile(context, 2, formDatas,classType, callBack);
    }
    /**
     * 请求数据
     *
     * @param context   上下文
     * @param urlType
     * @param formDatas 请求参数
     * @param callBack  数据返回回调
     */
    public static void onPostFile(Context context, int urlType, Map<String,File> formDatas, final Class<? extends DataBean> classType, final NetCallBackListener callBack) {
        // A null map gives an empty multipart body; unlike onPost, no "service" parameter is
        // added.
        if (formDatas == null) formDatas = new HashMap<>();
        RequestParams requestParams = null;
        // The mapping differs from onPost: 1 gives Parent_App_Url, 2 gives Parent_File_Url and 3
        // gives Teacher_File_Url, and other values leave requestParams null.
        switch (urlType) {
            case 1:
                requestParams = ServiceUrl.GetRequestParams(context, BaseApplication.Parent_App_Url);
                break;
            case 2:
                requestParams = ServiceUrl.GetRequestParams(context, BaseApplication.Parent_File_Url);
                break;
            case 3:
                requestParams = ServiceUrl.GetRequestParams(context, BaseApplication.Teacher_File_Url);
                break;
        }
        List<KeyValue> list = new ArrayList<>();
        Set<String> keys = formDatas.keySet();
        for (String key : keys) {
            // Each entry becomes one multipart part named by its key with the file as content.
            list.add(new KeyValue(key, formDatas.get(key)));
        }

        requestParams.setRequestBody(new MultipartBody(list, "UTF-8"));

        // The signature is computed after the body is set and is appended as a query parameter.
        String signature = ServiceUrl.SortRequestParams(requestParams);
        requestParams.addQueryStringParameter("signature", signature);

        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                Log.e("result:", "===" + result.toString());
                try {
                    int ret = result.getInt("ret");
                    // Upload replies count as successful with ret 100, not 200. The whole
                    // envelope, not a "data" object, is parsed, and the bean's code is not
                    // checked.
                    if (ret == 100) {
                        String resultData = result.toString();
                        DataBean dataBean = ParserUtl.parserData(classType, resultData);
                        if (dataBean != null) {
                            callBack.onSuccess(dataBean);
                        } else {
                            // This branch is reached only when parsing returned null, so the
                            // message is always an empty string.
                            callBack.onError(dataBean == null ? "" : dataBean.getMsg());
                        }
                    } else {
                        callBack.onError(result.has("msg") ? result.getString("msg") : "未知错误");
                    }
                } catch (JSONException e) {
                    callBack.onError(e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Log.e("result:", "===onError--" + ex.getMessage());
                callBack.onError(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                cex.printStackTrace();
                Log.e("result:", "===onCancelled");
                callBack.onError("请求已取消");
            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * MapParams supplies both the service name and the parameters, and must be non-null. The reply
     * is not parsed here; cb receives it as text.
     */
    public static void onPostNew(final Context mContext, int urlType, MapParams mapParams, final RequestCallback cb) {

        RequestParams requestParams = null;
        switch (urlType) {
            case 1:
                requestParams = ServiceUrl.GetRequestParams(mContext, BaseApplication.Parent_App_Url);
                break;
            case 2:
                requestParams = ServiceUrl.GetRequestParams(mContext, BaseApplication.Parent_App_Url);
                break;
            case 3:
                requestParams = ServiceUrl.GetRequestParams(mContext, BaseApplication.Teacher_App_Url);
                break;
        }
        requestParams.addQueryStringParameter("service", mapParams.getMethodName());
        Set<String> keys = mapParams.keySet();
        for (String key : keys) {
            requestParams.addQueryStringParameter(key, mapParams.get(key));
        }

        // Logged before the signature is appended, so the logged parameters lack it.
        Log.e("url:", "===" + requestParams.toString());
        String signature = ServiceUrl.SortRequestParams(requestParams);
        requestParams.addQueryStringParameter("signature", signature);
        // RequestCallback is a CommonCallback<String>, so xUtils hands it the body as a string for
        // its own parsing.
        x.http().post(requestParams, cb);
    }
}
