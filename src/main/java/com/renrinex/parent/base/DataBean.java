/*
 * Holds the code and msg fields that response data subclasses share.
 */
package com.renrinex.parent.base;

/**
 * 接口返回data的公共部分，具体数据由子类声明
 */
public class DataBean {
    public int code;
    public String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
