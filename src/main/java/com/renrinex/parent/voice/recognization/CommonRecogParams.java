/*
 * Builds recognizer start parameters from SharedPreferences. Subclasses put key names into three
 * lists by value type, and fetch reads only the keys present in the preferences, converting each
 * to its type.
 */
package com.renrinex.parent.voice.recognization;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 语音识别参数：子类按取值类型登记参数名，fetch 从设置中读出已设置的参数
 */
public class CommonRecogParams {

    protected ArrayList<String> stringParams = new ArrayList<>();
    protected ArrayList<String> intParams = new ArrayList<>();
    protected ArrayList<String> boolParams = new ArrayList<>();

    public CommonRecogParams(Activity activity) {
    }

    /**
     * Only keys present in the preferences are returned. Int parameters are stored as text, as a
     * list preference keeps them.
     */
    public Map<String, Object> fetch(SharedPreferences sp) {
        // Lists are read string, int, then bool, so a key in more than one list keeps the value
        // from the later list.
        Map<String, Object> map = new HashMap<>();
        for (String param : stringParams) {
            if (sp.contains(param)) {
                map.put(param, sp.getString(param, ""));
            }
        }
        for (String param : intParams) {
            if (sp.contains(param)) {
                // Example: a stored "16000" becomes the Integer 16000. Text that is not a number
                // throws NumberFormatException, and a stored non-string value makes getString
                // throw ClassCastException.
                map.put(param, Integer.parseInt(sp.getString(param, "")));
            }
        }
        for (String param : boolParams) {
            if (sp.contains(param)) {
                map.put(param, sp.getBoolean(param, false));
            }
        }
        return map;
    }
}
