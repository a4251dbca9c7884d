/*
 * Appends the online recognition parameter names to the string, int and boolean name collections
 * inherited from CommonRecogParams, each to the collection matching its value type, once the
 * parent constructor has run.
 */
package com.renrinex.parent.voice.recognization.online;

import android.app.Activity;

import com.renrinex.parent.voice.recognization.CommonRecogParams;

import java.util.Arrays;

/**
 * 在线语音识别环境的参数设置类
 */
public class OnlineRecogParams extends CommonRecogParams {
    private static final String TAG = "OnlineRecogParams";

    public OnlineRecogParams(Activity activity) {
        super(activity);

        String[] stringParamsAddon = new String[]{
                "_language", "_model"
        };
        stringParams.addAll(Arrays.asList(stringParamsAddon));

        String[] intParamsAddon = new String[]{
                "prop"
        };
        intParams.addAll(Arrays.asList(intParamsAddon));

        String[] boolParamsAddon = new String[]{
                "disable-punctuation"
        };
        boolParams.addAll(Arrays.asList(boolParamsAddon));
    }

}
