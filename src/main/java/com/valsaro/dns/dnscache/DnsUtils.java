package com.valsaro.dns.dnscache;

import android.net.Uri;
import android.text.TextUtils;

import com.valsaro.dns.dnscache.model.DnsIpItem;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class DnsUtils {
    private static final Pattern IPV4 = Pattern.compile("^\\d{1,3}(\\.\\d{1,3}){3}$");

    /**
     * The host of a url ("http://a.b/c" gives "a.b"); a bare host is returned as is.
     */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (url.contains("://")) {
            return Uri.parse(url).getHost();
        }
        int slash = url.indexOf('/');
        String host = slash >= 0 ? url.substring(0, slash) : url;
        int colon = host.indexOf(':');
        return colon >= 0 && host.indexOf(':', colon + 1) < 0 ? host.substring(0, colon) : host;
    }

    public static boolean isIpAddress(String host) {
        return !TextUtils.isEmpty(host) && (IPV4.matcher(host).matches() || host.contains(":"));
    }

    /**
     * Hosts that are never looked up over HTTP-DNS: ip literals and the local machine.
     */
    public static boolean shouldSkip(String host) {
        return isIpAddress(host) || isExcludedHost(host);
    }

    public static boolean isExcludedHost(String host) {
        return TextUtils.isEmpty(host) || "localhost".equalsIgnoreCase(host) || isIpAddress(host);
    }

    /**
     * Without scores, the ips are used in a random order, so the load spreads.
     */
    public static void reorder(List<DnsIpItem> ipList) {
        Collections.shuffle(ipList);
    }

    /**
     * The ip inside an answer's address ("http://1.2.3.4/x" gives "1.2.3.4").
     */
    public static String formatAddress(String address) {
        return getHost(address);
    }

    /**
     * The ip as InetAddress takes it (an IPv6 literal without brackets).
     */
    public static String toIpString(String ip) {
        if (ip != null && ip.startsWith("[") && ip.endsWith("]")) {
            return ip.substring(1, ip.length() - 1);
        }
        return ip;
    }
}
