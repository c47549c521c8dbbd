/*
 * Looks up a record in DnsCache and marks it in place: id 1 while it is within its ttl, -1 once it
 * has expired. A stale record is still returned.
 */
package com.valsaro.dns.dnscache.query;

import com.valsaro.dns.dnscache.cache.DnsCache;
import com.valsaro.dns.dnscache.model.DnsRecord;

public class DnsQueryImpl implements DnsQuery {
    private final DnsCache cache;

    public DnsQueryImpl(DnsCache cache) {
        this.cache = cache;
    }

    @Override
    public DnsRecord query(String sp, String domain) {
        DnsRecord record = cache.getRecord(sp, domain);
        if (record != null) {
            record.id = record.isExpired() ? -1 : 1;
        }
        return record;
    }
}
