package com.valsaro.dns.dnscache.model;

import java.util.ArrayList;

/**
 * A cached domain. id is -1 once the record is older than its ttl.
 */
public class DnsRecord {
    public long id;
    public String domain;
    public String sp;
    public ArrayList<DnsIpItem> ipList = new ArrayList<>();
    public int ttl;
    public long updateTime;

    public boolean isExpired() {
        return System.currentTimeMillis() - updateTime > ttl * 1000L;
    }
}
