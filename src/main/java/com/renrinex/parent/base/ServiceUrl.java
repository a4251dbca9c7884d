/*
 * Builds xUtils request parameters for API calls and signs them. GetRequestParams adds a fixed
 * version, the stored user id, token and login type, the JPush registration id, a partner code and
 * a millisecond timestamp as query parameters. GetFileRequestParams adds only the version, as a
 * body parameter. SortRequestParams turns the query parameters into an uppercase MD5 signature.
 */
package com.renrinex.parent.base;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.renrinex.parent.utils.DisplayUtil;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;

public class ServiceUrl {

    /**
     * Cached on first use from BaseSharedPreferences; the context passed to later calls is not
     * used to reload it.
     */
    private static SharedPreferences mSharedPreferences;

    /**
     * 非文件上传获取params,加入通用的请求参数
     * partnerCode 、 timestamp
     * @param url
     * @return
     */
    public static RequestParams GetRequestParams(Context context, String url){
        RequestParams params = new RequestParams(url);
        if (mSharedPreferences==null){
            mSharedPreferences = BaseSharedPreferences.getSharedPreferences(context);
        }
        params.addQueryStringParameter("version", "0.7.13");

        // Each stored value is sent only when it is present and non-empty. The parent and teacher
        // entries share the parameter names user_id and token.
        if (!mSharedPreferences.getString("_Parent_Id","").equals(""))
            params.addQueryStringParameter("user_id",mSharedPreferences.getString("_Parent_Id",""));

        if (!mSharedPreferences.getString("_Parent_Token","").equals(""))
            params.addQueryStringParameter("token",mSharedPreferences.getString("_Parent_Token",""));

        if (!mSharedPreferences.getString("_Teacher_Id","").equals(""))
            params.addQueryStringParameter("user_id",mSharedPreferences.getString("_Teacher_Id",""));

        if (!mSharedPreferences.getString("_Teacher_Token","").equals(""))
            params.addQueryStringParameter("token",mSharedPreferences.getString("_Teacher_Token",""));

        //登录类型
        if (!mSharedPreferences.getString("_User_Type","").equals("")){
            params.addQueryStringParameter("login_user_type",mSharedPreferences.getString("_User_Type",""));
        }

        if (!JPushInterface.getRegistrationID(context).equals("")){
            params.addQueryStringParameter("push_token", JPushInterface.getRegistrationID(context));
        }
        params.addQueryStringParameter("partnerCode", "android_api");
        // The timestamp is also part of the signature in SortRequestParams, so it must be set
        // before signing.
        params.addQueryStringParameter("timestamp", String.valueOf(Calendar.getInstance().getTimeInMillis()));
        return params;
    }

    /**
     * 文件上传接口Params添加特定参数
     * version
     * @param url
     * @return
     */
    public  static RequestParams GetFileRequestParams(Context context,String url){
        RequestParams params = new RequestParams(url);
        if (mSharedPreferences==null){
            mSharedPreferences = BaseSharedPreferences.getSharedPreferences(context);
        }
        params.addBodyParameter("version", "0.7.13");
        return params;
    }

    /**
     * 参数排序md5加密 获取sign签名
     * @param params
     * @return
     */
    public static String SortRequestParams(RequestParams params){
        StringBuffer str = new StringBuffer();
        // Sorts the returned list by key with String.compareTo, which is case-sensitive and puts
        // uppercase letters first.
        List<KeyValue> mParameters = params.getQueryStringParams();
        Collections.sort(mParameters, new Comparator<KeyValue>() {
            @Override
            public int compare(KeyValue o1, KeyValue o2) {
                return o1.key.compareTo(o2.key);
            }
        });
        // Joins the parameters as key=value& pairs; for example, a=1 and b=2 give a=1&b=2& before
        // the trailing ampersand is removed. With no query parameters, lastIndexOf returns -1 and
        // deleteCharAt throws, so params from GetRequestParams, which always carry several, are
        // expected.
        for (int i = 0; i < mParameters.size(); i++) {
            str.append(mParameters.get(i).key+"="+ mParameters.get(i).getValueStr()+ "&");
        }
        str.deleteCharAt(str.lastIndexOf("&"));
        // The signed text is the timestamp, then partnerCode, then the MD5 of the secret, then the
        // sorted pairs; the final hash is uppercased.
        return  DisplayUtil.md5(params.getStringParameter("timestamp") + params.getStringParameter("partnerCode") + DisplayUtil.md5("YOUR_API_SECRET") + str.toString()).toUpperCase();
    }

    /**
     * 获取设备号，当前返回空字符串
     * @return
     */
    public static String GetDeviceId(Context context){
        return "";
    }

}
