/*
 * A base class for xUtils JSON callbacks that keeps the type argument a subclass supplies.
 * Subclasses must implement onError and onResponse.
 */
package com.renrinex.parent.net;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;
import org.xutils.common.Callback;

public abstract class RequestCallback<T> implements Callback.CommonCallback<JSONObject> {

    private Type mType;

    /**
     * This needs a direct subclass with a concrete type, such as an anonymous
     * RequestCallback<Foo>; otherwise the cast throws ClassCastException.
     */
    public RequestCallback() {
        ParameterizedType pt = (ParameterizedType) getClass().getGenericSuperclass();
        mType = pt.getActualTypeArguments()[0];
    }

    @Override
    public void onSuccess(JSONObject result) {

    }

    @Override
    public abstract void onError(Throwable ex, boolean isOnCallback);

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onFinished() {

    }

    public abstract void onResponse(T response);
}
