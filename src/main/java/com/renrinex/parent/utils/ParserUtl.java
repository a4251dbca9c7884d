/*
 * Converts JSON text into objects with Gson and returns null instead of throwing when input is
 * empty or malformed. parserData targets DataBean subclasses for NetUtil; parseObject takes any
 * reflective Type for RequestCallback.
 */
package com.renrinex.parent.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.renrinex.parent.base.DataBean;

import java.lang.reflect.Type;

/**
 * 解析数据Json
 */

public class ParserUtl {
    private static <T> T fromJson(String json, Class<T> clazz) {
        // A new Gson instance is built on every call.
        Gson gson = new Gson();
        return gson.fromJson(json, clazz);
    }


    public static DataBean parserData(Class<? extends DataBean> classType, String jsonData) {
        DataBean data = null;
        try {
            // Null or empty input returns null without invoking Gson.
            if (TextUtils.isEmpty(jsonData)) return null;
            data = fromJson(jsonData, classType);
        } catch (Exception e) {
            // Any parse failure is logged with the target class name and raw JSON, then null is
            // returned.
            e.printStackTrace();
            Log.e(classType.getSimpleName(), "please check , error json :" + jsonData);
        }
        return data;
    }


    /**
     * Accepting a Type rather than a Class allows generic targets such as a parameterized list.
     */
    public static <T> T parseObject(String json, Type type) {
        try {
            Gson gson = new Gson();
            T object = gson.fromJson(json, type);
            return object;
        } catch (Exception e) {
            System.out.println("json format error");
            return null;
        }
    }
}
