/*
 * Generic server response with a status code, a message and a typed payload; it counts as
 * successful when ret is 200.
 */
package com.renrinex.parent.base;

public class BaseBeanNew<T> {
    public int ret;
    public String msg;
    public T data;
    public boolean isSuccess() {
        return ret == 200;
    }
}
