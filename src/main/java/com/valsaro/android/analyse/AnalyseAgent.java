package com.valsaro.android.analyse;

import android.content.Context;

import java.util.Map;

/**
 * Event entry for UI code: an event is sent as a click event of the current page, with the page's params (see
 * AnalyseManager.onEvent).
 */
public class AnalyseAgent {
    private static final AnalyseAgent instance = new AnalyseAgent();

    protected AnalyseAgent() {
    }

    public static AnalyseAgent getInstance() {
        return instance;
    }

    public void onEvent(Context context, String eventName, Map data) {
        AnalyseManager.getInstance().onEvent(eventName, data);
    }

    public void sendEvent(Context context, String eventName, Map data) {
        onEvent(context, eventName, data);
    }

    public void onClick(Context context, String eventName, Map data) {
        onEvent(context, eventName, data);
    }
}
