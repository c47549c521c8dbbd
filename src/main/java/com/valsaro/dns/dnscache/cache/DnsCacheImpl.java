/*
 * Keeps one DnsRecord per domain in a ConcurrentHashMap. addRecord replaces a domain's record with
 * a new one built from a raw answer, and the read methods return new lists that hold the stored
 * record objects.
 */
package com.valsaro.dns.dnscache.cache;

import android.content.Context;

import com.valsaro.dns.dnscache.DnsConfig;
import com.valsaro.dns.dnscache.model.DnsIpItem;
import com.valsaro.dns.dnscache.model.DnsRawRecord;
import com.valsaro.dns.dnscache.model.DnsRecord;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Records in memory, one per domain; a network change clears them.
 */
public class DnsCacheImpl implements DnsCache {
    private final Map<String, DnsRecord> records = new ConcurrentHashMap<>();

    public DnsCacheImpl(Context context) {
    }

    @Override
    public DnsRecord getRecord(String sp, String domain) {
        // Records are keyed by domain alone, so sp does not change the result.
        return records.get(domain);
    }

    @Override
    public ArrayList<DnsRecord> getAllRecords() {
        // A new list on each call, so callers can modify it without touching the map; the records
        // in it are the stored objects.
        return new ArrayList<>(records.values());
    }

    @Override
    public DnsRecord addRecord(DnsRawRecord rawRecord) {
        // An answer without ips adds nothing and leaves any existing record for the domain in
        // place.
        if (rawRecord.ips == null || rawRecord.ips.length == 0) {
            return null;
        }
        DnsRecord record = new DnsRecord();
        record.domain = rawRecord.domain;
        // A ttl of 0 or less falls back to DnsConfig.defaultTtl.
        record.ttl = rawRecord.ttl > 0 ? rawRecord.ttl : DnsConfig.defaultTtl;
        record.updateTime = System.currentTimeMillis();
        // Ips the previous record already had keep their DnsIpItem object, so its state carries
        // into the new record; new ips get a fresh item.
        DnsRecord old = records.get(rawRecord.domain);
        for (String ip : rawRecord.ips) {
            DnsIpItem item = null;
            if (old != null) {
                for (DnsIpItem known : old.ipList) {
                    if (known.ip.equals(ip)) {
                        item = known;
                    }
                }
            }
            record.ipList.add(item != null ? item : new DnsIpItem(ip));
        }
        // Replaces the previous record as a whole, so ips missing from the new answer are dropped.
        records.put(record.domain, record);
        return record;
    }

    @Override
    public ArrayList<DnsRecord> getRecordsForSpeedTest() {
        return getAllRecords();
    }

    @Override
    public void updateIpItems(ArrayList<DnsIpItem> items) {
        // the items are the records' own objects, already changed in place
    }

    @Override
    public void clear() {
        records.clear();
    }
}
