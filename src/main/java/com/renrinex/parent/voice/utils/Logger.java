/*
 * Static logger that writes INFO and ERROR lines to Android's Log under a tag and, when a Handler
 * has been set, also posts each line as a Message so another component can show it; one static
 * flag switches both outputs off.
 */
package com.renrinex.parent.voice.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class Logger {
    private static final String TAG = "Logger";

    private static final String INFO = "INFO";
    private static final String ERROR = "ERROR";

    /**
     * Shared by all callers and set through setHandler; while it is null, lines go only to Log.
     */
    private static Handler handler;
    /**
     * 日志开关
     */
    private static boolean ENABLE = true;

    public static void info(String content) {
        info(TAG, content);
    }

    public static void info(String tag, String content) {
        log(INFO, tag, content);
    }

    public static void error(String content) {
        error(TAG, content);
    }

    public static void error(String tag, String content) {
        log(ERROR, tag, content);
    }

    public static void setHandler(Handler handler) {
        Logger.handler = handler;
    }

    private static void log(String type, String tag, String content) {
        if (!ENABLE) {
            return;
        }
        if (type.equals(INFO)) {
            Log.i(tag, content);
        } else if (type.equals(ERROR)) {
            Log.e(tag, content);
        }
        if (handler != null) {
            Message msg = Message.obtain();
            // The tag is dropped here, so info("abc") posts "[INFO]abc\n" while logging "abc"
            // under the tag "Logger".
            msg.obj = "[" + type + "]" + content + "\n";
            handler.sendMessage(msg);
        }
    }

    public static void setEnable(boolean isEnable) {
        Logger.ENABLE = isEnable;
    }
}
