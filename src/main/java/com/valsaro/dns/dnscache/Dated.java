package com.valsaro.dns.dnscache;

/**
 * One answer of HttpDnsManager.resolve: the ip, and the address asked for with its host replaced
 * by that ip.
 */
public class Dated {
    public final String ip;
    public final String host;
    public final String address;

    public Dated(String ip, String host, String address) {
        this.ip = ip;
        this.host = host;
        this.address = address;
    }

    /**
     * One answer per ip, in the given order.
     */
    public static Dated[] create(String[] ips, String origin, String host) {
        Dated[] result = new Dated[ips.length];
        for (int i = 0; i < ips.length; i++) {
            String address = origin.contains(host) ? origin.replaceFirst(java.util.regex.Pattern.quote(host), ips[i]) : ips[i];
            result[i] = new Dated(ips[i], host, address);
        }
        return result;
    }
}
