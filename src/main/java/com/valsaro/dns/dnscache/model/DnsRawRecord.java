package com.valsaro.dns.dnscache.model;

/**
 * An HTTP-DNS answer as the provider gives it.
 */
public class DnsRawRecord {
    public String domain;
    public String[] ips;
    /** Seconds the answer may be kept. */
    public int ttl;

    public DnsRawRecord(String domain, String[] ips, int ttl) {
        this.domain = domain;
        this.ips = ips;
        this.ttl = ttl;
    }
}
