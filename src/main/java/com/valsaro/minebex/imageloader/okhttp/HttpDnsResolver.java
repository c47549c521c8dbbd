/*
 * Resolves host names for the OkHttp 2 client. It uses the app's HTTP DNS service when ImageLoader
 * enables it, and the system resolver otherwise or on any error. lookup delegates to
 * lookupHttpDns, then records the first returned address per host in a static map shared by all
 * instances under its own lock.
 */
package com.valsaro.minebex.imageloader.okhttp;

import android.util.Log;

import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.dns.dnscache.Dated;
import com.valsaro.dns.dnscache.DnsUtils;
import com.valsaro.dns.dnscache.HttpDnsManager;
import com.squareup.okhttp.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class HttpDnsResolver implements Dns {

    private static final Dns systemDns = Dns.SYSTEM;
    // last address resolved for each host
    private static final HashMap<String, String> hostAddressCache = new HashMap<String, String>();

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> addresses = lookupHttpDns(hostname);
        // The map is written only when a lookup from either source returns at least one address.
        if (addresses != null && addresses.size() > 0) {
            synchronized (hostAddressCache) {
                hostAddressCache.put(hostname, addresses.get(0).getHostAddress());
            }
        }
        return addresses;
    }

    private List<InetAddress> lookupHttpDns(String hostname) throws UnknownHostException {
        try {
            if (ImageLoader.isDnsEnabled()) {
                // Only the first record is used, so an answer of two records still yields a
                // one-element list.
                Dated[] dateds = HttpDnsManager.getInstance().resolve(hostname);
                if (dateds != null && dateds.length > 0) {
                    final Dated dated = dateds[0];
                    if (dated != null) {
                        String ip = DnsUtils.toIpString(dated.ip);
                        if (ImageLoader.debugEnabled)
                            Log.d("HttpDns", "[HttpDns] lookup from httpDns: " + hostname + " --> " + ip);
                        return Arrays.asList(InetAddress.getAllByName(ip));
                    }
                }
            }
        } catch (Throwable t) {
            // Any error, including a malformed IP string, is logged, and resolution falls through
            // to the system resolver.
            Log.d("HttpDns", t.getMessage(), t);
        }

        return systemDns.lookup(hostname);
    }

}
