package com.renrinex.parent.voice;

import com.renrinex.parent.voice.control.MyRecognizer;
import com.renrinex.parent.voice.recognization.ChainRecogListener;

import java.util.Map;

/**
 * What the voice dialog needs from the screen that opens it: the recognizer, its listener chain
 * and the start parameters.
 */
public class DigitalDialogInput {

    private MyRecognizer myRecognizer;
    private ChainRecogListener listener;
    private Map<String, Object> startParams;

    public DigitalDialogInput(MyRecognizer myRecognizer, ChainRecogListener listener, Map<String, Object> startParams) {
        this.myRecognizer = myRecognizer;
        this.listener = listener;
        this.startParams = startParams;
    }

    public MyRecognizer getMyRecognizer() {
        return myRecognizer;
    }

    public ChainRecogListener getListener() {
        return listener;
    }

    public Map<String, Object> getStartParams() {
        return startParams;
    }
}
