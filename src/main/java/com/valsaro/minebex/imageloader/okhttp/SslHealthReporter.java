/*
 * Collects per-host request statistics, kept apart for HTTPS (type 1) and HTTP (type 0), and sends
 * them as one analytics event. Each report finds or creates the host's record under the map's
 * lock, then updates it under the record's own lock. Successes add a timing, non-2xx responses are
 * counted by status code, and throwables are counted by message. Once more than ten timings are
 * held, all three collections are serialised into the event and cleared together.
 */
package com.valsaro.minebex.imageloader.okhttp;

import android.util.Base64;
import android.util.SparseArray;

import com.minebex.common.analyse.AnalyseAgent;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SslHealthReporter {

    private static final Map<String, HostStats> primaryStats = new HashMap<>();
    private static final Map<String, HostStats> secondaryStats = new HashMap<>();

    public static void report(int protocolType, String host, Long costTime, Response response, Throwable e) {
        HostStats hostStats = getHostStats(protocolType, host);
        // Any type other than 0 or 1 gets no record, and the report is dropped.
        if (hostStats == null) {
            return;
        }
        // Locking per host stops concurrent calls for one host from interleaving their updates or
        // the flush below.
        synchronized (hostStats) {
            if (response != null) {
                // Only successful responses add a timing. Others are counted under their
                // HTTP status code.
                if (response.isSuccessful()) {
                    hostStats.times.add(costTime);
                } else {
                    int errorCode = response.code();
                    // SparseArray.get returns null for a code not yet seen, which starts its count
                    // at 1.
                    Integer counter = hostStats.errorCodes.get(errorCode);
                    if (null == counter) {
                        hostStats.errorCodes.put(errorCode, 1);
                    } else {
                        hostStats.errorCodes.put(errorCode, counter + 1);
                    }
                }
            }
            if (e != null) {
                // The message may be null. HashMap accepts a null key, and it later serialises as
                // the text null.
                String message = e.getMessage();
                Integer counter = hostStats.failCodes.get(message);
                if (null == counter) {
                    hostStats.failCodes.put(message, 1);
                } else {
                    hostStats.failCodes.put(message, counter + 1);
                }
            }
            final int SUFFICIENT_SIZE = 10;
            // Only timings drive the flush. The 11th stored success sends the event, while errors
            // and failures alone never do.
            if (hostStats.times.size() > SUFFICIENT_SIZE) {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("host", hostStats.host);
                    StringBuilder sb = new StringBuilder();
                    for (final long time : hostStats.times) {
                        // Builds a list with a trailing comma, so timings 120 and 95 give 120,95,.
                        sb.append(time).append(",");
                    }
                    params.put("time", sb.toString());
                    sb = new StringBuilder();
                    // SparseArray walks keys in ascending order, so two 404s and one 500 give
                    // 404:2,500:1,.
                    for (int i = 0; i < hostStats.errorCodes.size(); i++) {
                        int code = hostStats.errorCodes.keyAt(i);
                        int count = hostStats.errorCodes.get(code);
                        sb.append(code).append(":").append(count).append(",");
                    }
                    params.put("err_code", sb.toString());
                    sb = new StringBuilder();
                    for (String code : hostStats.failCodes.keySet()) {
                        int count = hostStats.failCodes.get(code);
                        // Messages are Base64-encoded so that their colons and commas cannot break
                        // the code:count format. Base64.DEFAULT also appends a line break to each.
                        sb.append(new String(Base64.encode(String.valueOf(code).getBytes(), Base64.DEFAULT))).append(":").append(count).append(",");
                    }
                    params.put("fail_code", sb.toString());
                    params.put("protocol_type", protocolType);
                    // If tracking throws, the clears below are skipped, so the data is kept and
                    // the next report for this host tries again.
                    AnalyseAgent.peekInstance().trackEvent("SSLHealthReport", params);

                    // clear all
                    hostStats.times.clear();
                    hostStats.errorCodes.clear();
                    hostStats.failCodes.clear();
                } catch (Throwable e2) {

                }
            }
        }

    }

    /**
     * Returns the single record for this type and host, creating it on first use. Records are
     * never removed.
     */
    private static HostStats getHostStats(int type, String host) {
        HostStats hostStats;
        switch (type) {
            case 1: {
                synchronized (primaryStats) {
                    hostStats = primaryStats.get(host);
                    if (null == hostStats) {
                        hostStats = new HostStats(host);
                        primaryStats.put(host, hostStats);
                    }
                }
                break;
            }
            case 0: {
                synchronized (secondaryStats) {
                    hostStats = secondaryStats.get(host);
                    if (null == hostStats) {
                        hostStats = new HostStats(host);
                        secondaryStats.put(host, hostStats);
                    }
                }
                break;
            }
            default:
                hostStats = null;
                break;
        }
        return hostStats;
    }

    private static class HostStats {
        final String host;
        final List<Long> times = new ArrayList<>();
        final SparseArray<Integer> errorCodes = new SparseArray<>();
        final Map<String, Integer> failCodes = new HashMap<>();

        HostStats(String host) {
            this.host = host;
        }
    }
}
