// Stand-in for the Baidu speech SDK (not served by any registry): there is no speech service or microphone here, so "asr.start" ends at once with an "asr.finish" error saying so.
package com.baidu.speech;

import android.content.Context;

import java.util.ArrayList;

public class EventManagerFactory {

    public static EventManager create(Context context, String name) {
        return new EventManager() {
            private final ArrayList<EventListener> listeners = new ArrayList<>();

            @Override
            public void registerListener(EventListener listener) {
                listeners.add(listener);
            }

            @Override
            public void unregisterListener(EventListener listener) {
                listeners.remove(listener);
            }

            @Override
            public void send(String name, String params, byte[] data, int offset, int length) {
                if ("asr.start".equals(name)) {
                    for (EventListener listener : new ArrayList<>(listeners)) {
                        listener.onEvent("asr.finish", "{\"error\":2,\"desc\":\"no speech service\"}", null, 0, 0);
                    }
                }
            }
        };
    }
}
