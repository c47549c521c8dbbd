package com.valsaro.dns.dnscache;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the HTTP-DNS cache. The provider address is a setting (system property
 * "httpdns.server", e.g. http://host:port/d); without it no HTTP-DNS query is made and the callers
 * use the system resolver.
 */
public class DnsConfig {
    /** Domains that may be resolved; empty allows every domain. */
    public static List<String> domainWhiteList = new ArrayList<>();
    /** HTTP-DNS endpoint; the domain goes in its "dn" query parameter. */
    public static String serverUrl;
    /** Seconds a record stays fresh when the answer gives no ttl. */
    public static int defaultTtl = 60;
    /** The port the speed test connects to: 80, or the setting "httpdns.speedtest.port" where the servers listen elsewhere. */
    public static int speedTestPort = 80;

    public static void init(Context context) {
        if (serverUrl == null) {
            serverUrl = System.getProperty("httpdns.server");
        }
        speedTestPort = Integer.getInteger("httpdns.speedtest.port", speedTestPort);
    }
}
