/*
 * Forwards an analytics event from the page. "type" names the event, and each entry of the
 * "params" object becomes a string-valued parameter. A blank "router" is filled from the page that
 * PageTracker reports as current. The event is tracked only when an AnalyseAgent instance exists,
 * and in either case the call reports success.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.minebex.common.analyse.AnalyseAgent;
import com.valsaro.android.analyse.PageTracker;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class HybridActionLogEvent implements HybridAction {
    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context, HybridCallback hybridCallback) {
        String eventName = hybridParam.optString("type");
        if (TextUtils.isEmpty(eventName)) {
            hybridCallback.actionDidFinish(HybridResult.invalidParam("type"), null);
            return;
        }
        JSONObject eventParams = hybridParam.optJSONObject("params");
        if (eventParams == null) {
            hybridCallback.actionDidFinish(HybridResult.invalidParam("params"), null);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        Iterator<String> iterator = eventParams.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Every value is converted with toString, so numbers and nested objects reach the
            // tracker as text; for example, 3 becomes "3".
            String value = eventParams.opt(key).toString();
            params.put(key, value);
        }
        // All stored values are strings, so an absent or empty router triggers the fill-in, which
        // is skipped when no current page is known.
        if (params.get("router") == null ||
                (params.get("router") instanceof String && TextUtils.isEmpty((String) params.get("router")))) {
            if (PageTracker.getInstance().getCurrentPage() != null)
                params.put("router", PageTracker.getInstance().getCurrentPage().router);
        }
        if (AnalyseAgent.peekInstance() != null)
            AnalyseAgent.peekInstance().trackEvent(eventName, params);
        hybridCallback.actionDidFinish(null, null);
    }
}
