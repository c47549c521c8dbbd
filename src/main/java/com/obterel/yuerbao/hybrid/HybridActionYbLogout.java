/*
 * Logs the user out through SessionUtils when the context is an Activity, and reports success to
 * the page in every case, with other contexts skipped silently.
 */
package com.obterel.yuerbao.hybrid;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.obterel.yuerbao.main.utils.SessionUtils;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;

import org.json.JSONObject;

public class HybridActionYbLogout implements HybridAction {

    @Override
    public void doAction(JSONObject args, WebView webView, Context context, HybridCallback callback) {
        if (context instanceof Activity) {
            SessionUtils.logout((Activity) context);
        }
        callback.actionDidFinish(null, null);
    }

}
