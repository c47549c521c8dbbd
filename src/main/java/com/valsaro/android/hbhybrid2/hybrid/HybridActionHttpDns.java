/*
 * Looks up the page-given "host" in the shared DnsCache and returns the IP of the first record as
 * a string.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;
import com.valsaro.android.hbhybrid2.HybridResponse;
import com.valsaro.dns.dnscache.DnsCache;
import com.valsaro.dns.dnscache.DnsRecord;

import org.json.JSONObject;

/**
 * 获取 DNS 解析的IP 地址
 *
 */
public class HybridActionHttpDns implements HybridAction {
    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridCallback callback) {
        String url = params.optString("host");
        // A missing or empty host is reported as an error on "host" before any lookup.
        if (TextUtils.isEmpty(url)) {
            callback.respond(HybridResponse.error("host"), null);
        }else {
            DnsRecord[] records = DnsCache.getInstance().lookup(url);
            // A null or empty record array gives a generic error; when several records exist, only
            // the first is used.
            if (records != null && records.length > 0){
                String ip = records[0].ip;
                callback.respond(null, ip);
            }else {
                callback.respond(HybridResponse.error(), null);
            }
        }
    }
}
