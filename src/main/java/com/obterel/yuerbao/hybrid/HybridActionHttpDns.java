/*
 * Resolves the page's "host" through HttpDnsManager and returns the address of the first entry. An
 * empty host is reported as an invalid parameter, and a null or empty result as operation failed.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;
import com.valsaro.dns.dnscache.Dated;
import com.valsaro.dns.dnscache.HttpDnsManager;

import org.json.JSONObject;

/**
 * http dns
 */
public class HybridActionHttpDns implements HybridAction{
    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context, HybridCallback hybridCallback) {
        String host = hybridParam.optString("host");
        if (TextUtils.isEmpty(host)) {
            hybridCallback.actionDidFinish(HybridResult.invalidParam("host"), null);
            return;
        }
        // resolve runs on the calling thread, and the callback is answered before doAction
        // returns.
        Dated[] dateds = HttpDnsManager.getInstance().resolve(host);
        if (dateds != null && dateds.length > 0) {
            hybridCallback.actionDidFinish(null, dateds[0].address);
        } else {
            hybridCallback.actionDidFinish(HybridResult.operationFailed(), null);
        }
    }
}
