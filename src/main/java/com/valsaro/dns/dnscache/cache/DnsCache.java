/*
 * Contract of the DNS record store: looking up a record by sp and domain, reading all records or
 * those for speed tests, adding a parsed answer, updating ip items, and clearing.
 */
package com.valsaro.dns.dnscache.cache;

import com.valsaro.dns.dnscache.model.DnsIpItem;
import com.valsaro.dns.dnscache.model.DnsRawRecord;
import com.valsaro.dns.dnscache.model.DnsRecord;

import java.util.ArrayList;

public interface DnsCache {
    DnsRecord getRecord(String sp, String domain);

    ArrayList<DnsRecord> getAllRecords();

    DnsRecord addRecord(DnsRawRecord rawRecord);

    ArrayList<DnsRecord> getRecordsForSpeedTest();

    void updateIpItems(ArrayList<DnsIpItem> items);

    void clear();
}
