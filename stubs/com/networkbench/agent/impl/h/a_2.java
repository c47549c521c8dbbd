/* Stand-in for the TingYun APM agent (com.networkbench, not served; it rewrote bytecode at build time): the harvest store of socket events (obfuscated name a, as the source imports it).
   The stand-in harvests no host, so nothing is stored. */
package com.networkbench.agent.impl.h;

import com.networkbench.agent.impl.tracing.SocketEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class a_2 {
    private static final Map<i, SocketEvent> EVENTS = new ConcurrentHashMap<>();
    private static final Map<Integer, SocketEvent> PENDING = new ConcurrentHashMap<>();

    private a_2() {
    }

    public static boolean a(String host) {
        return false;
    }

    public static boolean b(String host) {
        return false;
    }

    public static Map<i, SocketEvent> a() {
        return EVENTS;
    }

    public static Map<Integer, SocketEvent> b() {
        return PENDING;
    }
}
