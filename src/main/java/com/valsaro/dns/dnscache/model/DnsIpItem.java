package com.valsaro.dns.dnscache.model;

/**
 * One ip of a record with its speed-test score and counters (kept as text).
 */
public class DnsIpItem {
    public String ip;
    public String score = "0";
    public String successCount = "0";
    public String failCount = "0";
    public String lastSuccessTime = "0";
    public String lastFailTime = "0";

    public DnsIpItem(String ip) {
        this.ip = ip;
    }
}
