/*
 * Resolves the page's "domain" to one IP address on a background task and answers on the main
 * thread with that address, or with a fixed placeholder string when nothing resolves.
 * resolveAddress first tries HttpDnsManager when HTTP DNS is enabled, no system HTTP proxy is set
 * and the domain is not already an IP address, and otherwise or on failure falls back to the
 * system resolver. deliverResult passes the text to the callback. A missing "domain" key answers
 * with the placeholder at once.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.net.HttpClientManager;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.dns.dnscache.Dated;
import com.valsaro.dns.dnscache.DnsUtils;
import com.valsaro.dns.dnscache.HttpDnsManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridActionLookupDN implements HybridAction {

    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context, final HybridCallback hybridCallback) {
        try {
            final String domain = hybridParam.getString("domain");
            AndroidUtils.executeAsync(new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return resolveAddress(params);
                }

                @Override
                protected void onPostExecute(String s) {
                    deliverResult(s);
                }

                protected String resolveAddress(Void... voids) {
                    String ip = null;
                    // An IP-literal domain skips HTTP DNS and goes straight to the system
                    // resolver, which returns the literal unchanged.
                    if (HttpClientManager.getDnsEnabled() && !isHttpProxy(AndroidUtils.getAppContext()) && !DnsUtils.isIpAddress(domain)) {
                        Dated[] dateds = HttpDnsManager.getInstance().resolve(domain);
                        if (dateds != null && dateds.length > 0 && dateds[0] != null) {
                            ip = DnsUtils.formatAddress(dateds[0].address);// 最优解析ip
                            if (HttpClientManager.debugLogEnabled)
                                Log.d("HttpDns", "[HttpDns] lookup from httpDns: " + domain + " --> " + ip);
                        }
                    }
                    // fall back to the system resolver
                    if (TextUtils.isEmpty(ip)) {
                        try {
                            // Dns.SYSTEM is OkHttp's resolver built on InetAddress.getAllByName;
                            // the first address is taken, and an UnknownHostException leaves ip
                            // empty.
                            List<InetAddress> addresses = Dns.SYSTEM.lookup(domain);
                            if (addresses != null && addresses.size() > 0) {
                                ip = addresses.get(0).getHostAddress();
                            }
                        } catch (UnknownHostException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // Empty results from both resolvers map to the placeholder, so the page never
                    // receives null or an empty string.
                    return TextUtils.isEmpty(ip) ? "暂未解析" : ip;
                }

                protected void deliverResult(String ip) {
                    hybridCallback.actionDidFinish(null, ip);
                }
            }, new Void[0]);
        } catch (JSONException e) {
            e.printStackTrace();
            hybridCallback.actionDidFinish(null, "暂未解析");
        }
    }

    /**
     * Reads the JVM-wide http.proxyHost and http.proxyPort properties. A proxy counts only when
     * the host is non-empty and the port is set to something other than -1. The context is used
     * only for the null check.
     */
    private boolean isHttpProxy(Context context) {
        if (context == null) {
            return false;
        }
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        int port = Integer.parseInt(proxyPort == null ? "-1" : proxyPort);
        return !TextUtils.isEmpty(proxyHost) && port != -1;
    }
}
