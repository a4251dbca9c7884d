/*
 * Request parameters as string keys and values, plus a method name held outside the map and so not
 * among its entries.
 */
package com.renrinex.parent.utils;

import java.util.HashMap;

/**
 * 请求参数，methodName为接口的service名
 */
public class MapParams extends HashMap<String, String> {

    private String methodName;

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }
}
