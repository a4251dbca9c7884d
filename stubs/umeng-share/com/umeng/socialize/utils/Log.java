// Stand-in for Umeng U-Share (not served by any registry; sharing is a remote service): its log helper, written to the Android log.
package com.umeng.socialize.utils;

public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
