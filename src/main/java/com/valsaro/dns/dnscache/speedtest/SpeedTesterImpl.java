package com.valsaro.dns.dnscache.speedtest;

import com.valsaro.dns.dnscache.DnsConfig;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Times a TCP connect to the ip at DnsConfig.speedTestPort (80 unless set).
 */
public class SpeedTesterImpl implements SpeedTester {
    /** Milliseconds between two speed tests of the cache. */
    public static int testInterval = 60 * 1000;
    private static final int TIMEOUT_MS = 5000;

    @Override
    public int testSpeed(String ip, String domain) {
        Socket socket = new Socket();
        long start = System.currentTimeMillis();
        try {
            socket.connect(new InetSocketAddress(ip, DnsConfig.speedTestPort), TIMEOUT_MS);
            return (int) (System.currentTimeMillis() - start);
        } catch (Exception e) {
            return -1;
        } finally {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
