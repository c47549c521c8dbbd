/*
 * Forwards an analytics event from the page to EventTracker. "type" names the event and "params"
 * must be a JSON object; each is required and is reported by name when missing. Every parameter
 * value is flattened to its string form, and a "router" entry is filled in from the current page
 * info when the page left it empty.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.minebex.common.analyse.EventTracker;
import com.valsaro.android.analyse.AnalyseHelper;
import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;
import com.valsaro.android.hbhybrid2.HybridResponse;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class HybridActionLogEvent implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridCallback callback) {
        String eventName = params.optString("type");
        if (TextUtils.isEmpty(eventName)) {
            callback.respond(HybridResponse.error("type"), null);
            return;
        }

        JSONObject json = params.optJSONObject("params");
        if (json == null) {
            callback.respond(HybridResponse.error("params"), null);
        } else {
            HashMap<String, Object> eventParams = new HashMap<>();
            // keys() lists only top-level names, so nested objects and arrays are sent as their
            // JSON text, and numbers and booleans as strings, e.g. 3 becomes "3".
            Iterator<String> iterator = json.keys();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                // opt cannot return null here, because the key came from the object itself.
                eventParams.put(key, json.opt(key).toString());
            }

            // fill in the current page's router when the page did not pass one
            if ((eventParams.get("router") == null || (eventParams.get("router") instanceof String && TextUtils.isEmpty((String) eventParams.get("router"))))
                    && AnalyseHelper.getInstance().getPageInfo() != null) {
                // Reached when router was absent or "" and page info exists; since every stored
                // value is a String, these are the only two cases that lead here.
                eventParams.put("router", AnalyseHelper.getInstance().getPageInfo().router);
            }
            EventTracker.getInstance().track(eventName, eventParams);

            // Empty success once the event has been handed to the tracker.
            callback.respond(null, null);
        }
    }
}
