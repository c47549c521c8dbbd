/* Stand-in for the TingYun APM agent (com.networkbench, not served; it rewrote bytecode at build time): key of a harvested socket event: kind and host (obfuscated name i). */
package com.networkbench.agent.impl.h;

public final class i {
    private final j type;
    private final String host;

    public i(j type, String host) {
        this.type = type;
        this.host = host;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof i)) {
            return false;
        }
        i other = (i) o;
        return type == other.type && (host == null ? other.host == null : host.equals(other.host));
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + (host == null ? 0 : host.hashCode());
    }
}
