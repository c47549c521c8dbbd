/*
 * Forwards Weex performance figures and errors to the analytics agent as the events
 * perf_weex_performance and perf_weex_error.
 */
package com.obterel.yuerbao.weex.utils;

import android.text.TextUtils;

import com.minebex.common.analyse.AnalyseAgent;

import java.util.HashMap;
import java.util.Map;

public class WeexAnalyser {
    public static void collectInfo(Map<String, Object> params) {
        // A null or empty map sends no event.
        if (params == null || params.isEmpty()) {
            return;
        }
        AnalyseAgent.getInstance().trackEvent("perf_weex_performance", params);
    }

    public static void collectException(String url, String errorMsg, String code) {
        // An error is tracked only when it has both a message and a code. The url can be null or
        // empty and is sent as given.
        if (TextUtils.isEmpty(errorMsg) || TextUtils.isEmpty(code)) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("url", url);
        params.put("error_code", code);
        params.put("error_msg", errorMsg);
        AnalyseAgent.getInstance().trackEvent("perf_weex_error", params);
    }
}
