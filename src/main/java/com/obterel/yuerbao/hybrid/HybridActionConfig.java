/*
 * Lets a page declare the bridge actions it uses. Each key of "jsApiList" is looked up in
 * HybridBridge, and the supported names are returned as an array. When an unsupported action is
 * marked "required", an update check is started and the method returns without reporting to the
 * callback.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.obterel.yuerbao.utils.UpdateHelper;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridBridge;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HybridActionConfig implements HybridAction {
    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context, HybridCallback hybridCallback) {
        try {
            JSONObject jsApiList = hybridParam.getJSONObject("jsApiList");
            JSONArray result = new JSONArray();
            Iterator<String> keys = jsApiList.keys();
            while (keys.hasNext()) {
                String api = keys.next();
                // Unsupported entries whose value is not "required" are dropped from the result
                // without notice; a missing or non-object "jsApiList" throws and is reported as
                // operation failed.
                if (HybridBridge.findActionClass(api) == null) {
                    // a required api is not supported by this client
                    if ("required".equals(jsApiList.getString(api))) {
                        UpdateHelper.checkUpdate(true, true);
                        return;
                    }
                } else {
                    result.put(api);
                }
            }
            hybridCallback.actionDidFinish(null, result);
        } catch (JSONException e) {
            hybridCallback.actionDidFinish(HybridResult.operationFailed(), null);
        }
    }
}
