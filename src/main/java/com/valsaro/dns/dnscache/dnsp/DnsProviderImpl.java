/*
 * Fetches a domain's HTTP-DNS answer with one GET request and turns the first line of the response
 * into a DnsRawRecord. requestDns builds the URL from the shared DnsConfig.serverUrl and parse
 * splits the answer text. Every failure ends as null rather than an exception: a missing server
 * URL, a non-200 status, or any I/O or parse exception.
 */
package com.valsaro.dns.dnscache.dnsp;

import android.text.TextUtils;

import com.valsaro.dns.dnscache.DnsConfig;
import com.valsaro.dns.dnscache.model.DnsRawRecord;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the HTTP-DNS server: GET serverUrl?dn=domain answers "ip1;ip2,ttl".
 */
public class DnsProviderImpl implements DnsProvider {

    @Override
    public DnsRawRecord requestDns(String domain) {
        if (TextUtils.isEmpty(DnsConfig.serverUrl)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            String url = DnsConfig.serverUrl + (DnsConfig.serverUrl.contains("?") ? "&" : "?")
                    + "dn=" + URLEncoder.encode(domain, "UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line = reader.readLine();
            reader.close();
            return parse(domain, line);
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    static DnsRawRecord parse(String domain, String answer) {
        if (TextUtils.isEmpty(answer)) {
            return null;
        }
        String ipPart = answer.trim();
        int ttl = 0;
        int comma = ipPart.indexOf(',');
        if (comma >= 0) {
            try {
                ttl = Integer.parseInt(ipPart.substring(comma + 1).trim());
            } catch (NumberFormatException ignored) {
            }
            ipPart = ipPart.substring(0, comma);
        }
        String[] ips = ipPart.split(";");
        if (ips.length == 0 || TextUtils.isEmpty(ips[0])) {
            return null;
        }
        return new DnsRawRecord(domain, ips, ttl);
    }
}
