/*
 * Abstract xUtils string callback that finds its own generic type argument by reflection, parses
 * each reply into it with ParserUtl.parseObject and passes the result to onResponse. Subclasses
 * implement onResponse and onError.
 */
package com.renrinex.parent.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.xutils.common.Callback;

public abstract class RequestCallback<T> implements Callback.CommonCallback<String> {
    private Type mType;


    /**
     * Reads the type argument from the direct superclass, e.g. new RequestCallback<User>(){...}
     * yields User; a raw or indirect subclass breaks the cast or lookup.
     */
    public RequestCallback() {
        mType = ((ParameterizedType) getClass()
                .getGenericSuperclass())
                .getActualTypeArguments()[0];
    }

    @Override
    public void onSuccess(String result) {

        T data = ParserUtl.parseObject(result, mType);
        // Malformed JSON or a null result goes to onError with a NullPointerException and
        // isOnCallback false; onResponse is skipped.
        if (data == null) {
            onError(new NullPointerException(), false);
            return;
        }

        onResponse(data);
    }

    @Override
    public abstract void onError(Throwable ex, boolean isOnCallback) ;

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }

    public abstract void onResponse(T t);
}
