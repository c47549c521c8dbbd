/*
 * Resolves host names for the OkHttp 3 client. It uses the first record from the app's HTTP DNS
 * service when ImageLoader enables it, and the system resolver otherwise.
 */
package com.valsaro.minebex.imageloader.okhttp3;

import android.util.Log;

import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.dns.dnscache.Dated;
import com.valsaro.dns.dnscache.DnsUtils;
import com.valsaro.dns.dnscache.HttpDnsManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

class HttpDnsResolver implements Dns {

    private static final Dns systemDns = Dns.SYSTEM;;

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        try {
            if (ImageLoader.isDnsEnabled()) {
                Dated[] dateds = HttpDnsManager.getInstance().resolve(hostname);
                if (dateds != null && dateds.length > 0) {
                    final Dated dated = dateds[0];
                    if (dated != null) {
                        String ip = DnsUtils.toIpString(dated.ip);
                        if (ImageLoader.debugEnabled)
                            Log.d("HttpDns", "[HttpDns] lookup from httpDns: " + hostname + " --> " + ip);
                        // A literal IP string is parsed without a network lookup, so the list
                        // holds that one address.
                        return Arrays.asList(InetAddress.getAllByName(ip));
                    }
                }
            }
        } catch (Throwable t) {
            // Any error, including a malformed IP, is only logged, and resolution then falls to
            // the system resolver.
            Log.d("HttpDns", t.getMessage(), t);
        }

        return systemDns.lookup(hostname);
    }
}
