/*
 * Passes each recognition event to every added listener, in the order they were added. It loops
 * over a copy, so a listener may add or remove listeners during an event without a
 * ConcurrentModificationException.
 */
package com.renrinex.parent.voice.recognization;

import com.baidu.speech.EventListener;

import java.util.ArrayList;

/**
 * 识别事件分发：收到的每个事件依次转给已加入的监听
 */
public class ChainRecogListener implements EventListener {

    private ArrayList<EventListener> listeners = new ArrayList<>();

    public void addListener(EventListener listener) {
        // Duplicates are kept, so a listener added twice gets each event twice.
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onEvent(name, params, data, offset, length);
        }
    }
}
