package com.valsaro.dns.dnscache.dnsp;

import com.valsaro.dns.dnscache.model.DnsRawRecord;

public interface DnsProvider {
    /**
     * The answer of the HTTP-DNS server for the domain, null when there is none.
     */
    DnsRawRecord requestDns(String domain);
}
