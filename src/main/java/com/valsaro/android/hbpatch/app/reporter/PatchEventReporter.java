package com.valsaro.android.hbpatch.app.reporter;

import java.util.Map;

/**
 * Hands patch events (name and values) to the one listener the application sets.
 */
public class PatchEventReporter {
    private static EventListener eventListener;

    public interface EventListener {
        void onEvent(String event, Map<String, Object> values);
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public static void report(String event, Map<String, Object> values) {
        EventListener listener = eventListener;
        if (listener != null) {
            listener.onEvent(event, values);
        }
    }
}
