/*
 * Wraps android.util.Log at five levels. Every call is dropped unless LOG_ENABLE is true, and
 * while it is false no message reaches Log.
 */
package com.renrinex.parent.push;

import android.util.Log;

public class Logger {

    /**
     * A single switch shared by all five methods, so changing it turns every level on or off at
     * once.
     */
    private final static boolean LOG_ENABLE = false;

    public static void v(String tag, String msg) {
        if (LOG_ENABLE)
            Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (LOG_ENABLE)
            Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (LOG_ENABLE)
            Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (LOG_ENABLE)
            Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (LOG_ENABLE)
            Log.w(tag, msg);
    }
}
