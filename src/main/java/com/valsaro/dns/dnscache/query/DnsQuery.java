package com.valsaro.dns.dnscache.query;

import com.valsaro.dns.dnscache.model.DnsRecord;

public interface DnsQuery {
    /**
     * The cached record of the domain, null when there is none; an expired record comes with id -1.
     */
    DnsRecord query(String sp, String domain);
}
