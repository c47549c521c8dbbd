/*
 * Orders a record's ips by score, either as a new ip array or in place.
 */
package com.valsaro.dns.dnscache.score;

import com.valsaro.dns.dnscache.model.DnsIpItem;
import com.valsaro.dns.dnscache.model.DnsRecord;

import java.util.ArrayList;

public interface IpScorer {
    String[] getSortedIps(ArrayList<DnsIpItem> ipList);

    void sortIpItems(DnsRecord record);
}
