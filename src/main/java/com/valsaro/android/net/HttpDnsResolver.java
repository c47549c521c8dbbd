/*
 * Supplies OkHttp host lookups from the HttpDns service. It falls back to the system resolver when
 * the global DNS switch is off, an HTTP proxy is configured, the host is excluded, or the service
 * returns no usable entry.
 */
package com.valsaro.android.net;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.dns.dnscache.DnsUtils;
import com.valsaro.dns.dnscache.HttpDnsManager;
import com.valsaro.dns.dnscache.Dated;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

class HttpDnsResolver implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // 开关未开启、代理模式下或域名被排除时，不使用 httpDns 服务
        if (!HttpClientManager.getDnsEnabled() || isProxyEnabled(AndroidUtils.getAppContext()) || DnsUtils.isExcludedHost(hostname)) {
            return Dns.SYSTEM.lookup(hostname);
        }
        // Only the first entry is used. Its IP text is turned into an address by getAllByName,
        // which parses a literal IP without a network lookup.
        Dated[] ipList = HttpDnsManager.getInstance().resolve(hostname);
        if (ipList == null || ipList.length <= 0 || ipList[0] == null) {
            return Dns.SYSTEM.lookup(hostname);
        }
        String ip = ipList[0].ip;
        if (HttpClientManager.debugLogEnabled) {
            Log.d("HttpDns", "[HttpDns] lookup from httpDns: " + hostname + " --> " + ip);
        }
        return Arrays.asList(InetAddress.getAllByName(ip));
    }

    /**
     * A proxy counts as enabled only when its host is non-empty and its port is not -1; a null
     * context gives false. On ICE_CREAM_SANDWICH and later the system properties are read, and a
     * missing port is treated as -1.
     */
    private static boolean isProxyEnabled(Context context) {
        boolean proxyEnabled = false;
        if (context == null) {
            return proxyEnabled;
        }

        String proxy;
        int port;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            proxy = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            port = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else {
            proxy = Proxy.getHost(context);
            port = Proxy.getPort(context);
        }
        proxyEnabled = !TextUtils.isEmpty(proxy) && port != -1;
        return proxyEnabled;
    }

}
