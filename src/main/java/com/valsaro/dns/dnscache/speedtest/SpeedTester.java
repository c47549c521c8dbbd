package com.valsaro.dns.dnscache.speedtest;

public interface SpeedTester {
    /**
     * Milliseconds to reach the ip, -1 when it cannot be reached.
     */
    int testSpeed(String ip, String domain);
}
