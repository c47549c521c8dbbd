/*
 * Sorts ip items in ascending order of their score text read as an integer. getSortedIps copies
 * the list and sorts it only when scoreEnabled is set. sortIpItems always sorts the record's own
 * list in place.
 */
package com.valsaro.dns.dnscache.score;

import com.valsaro.dns.dnscache.model.DnsIpItem;
import com.valsaro.dns.dnscache.model.DnsRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Orders ips by their speed-test score: the fastest (lowest milliseconds) first.
 */
public class IpScorerImpl implements IpScorer {
    public static boolean scoreEnabled = true;

    private static final Comparator<DnsIpItem> BY_SCORE = new Comparator<DnsIpItem>() {
        @Override
        public int compare(DnsIpItem a, DnsIpItem b) {
            return Integer.compare(parse(a.score), parse(b.score));
        }
    };

    /**
     * Unreadable scores sort last: "abc" or null becomes Integer.MAX_VALUE.
     */
    private static int parse(String score) {
        try {
            return Integer.parseInt(score);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public String[] getSortedIps(ArrayList<DnsIpItem> ipList) {
        // Sorting the copy leaves the caller's list in its original order.
        ArrayList<DnsIpItem> sorted = new ArrayList<>(ipList);
        if (scoreEnabled) {
            Collections.sort(sorted, BY_SCORE);
        }
        String[] ips = new String[sorted.size()];
        for (int i = 0; i < ips.length; i++) {
            ips[i] = sorted.get(i).ip;
        }
        return ips;
    }

    @Override
    public void sortIpItems(DnsRecord record) {
        Collections.sort(record.ipList, BY_SCORE);
    }
}
