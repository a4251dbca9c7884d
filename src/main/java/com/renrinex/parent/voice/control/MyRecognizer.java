/*
 * Drives one speech EventManager created for "asr", with the listener given to the constructor
 * registered at once. Recognition is controlled by sending named commands: start sends the
 * parameter map as a JSON object, and cancel sends an empty one. release cancels any running
 * recognition before unregistering, after which the listener gets no more events.
 */
package com.renrinex.parent.voice.control;

import android.content.Context;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;

import java.util.Map;

import org.json.JSONObject;

/**
 * 语音识别控制：开始、取消，页面销毁时释放
 */
public class MyRecognizer {

    private EventManager asr;
    private EventListener eventListener;

    public MyRecognizer(Context context, EventListener eventListener) {
        this.eventListener = eventListener;
        asr = EventManagerFactory.create(context, "asr");
        asr.registerListener(eventListener);
    }

    /**
     * The parameters go to the recognizer as one JSON object.
     */
    public void start(Map<String, Object> params) {
        asr.send("asr.start", new JSONObject(params).toString(), null, 0, 0);
    }

    public void cancel() {
        asr.send("asr.cancel", "{}", null, 0, 0);
    }

    public void release() {
        cancel();
        asr.unregisterListener(eventListener);
    }
}
