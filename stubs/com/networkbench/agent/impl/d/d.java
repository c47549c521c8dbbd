/* Stand-in for the TingYun APM agent (com.networkbench, not served; it rewrote bytecode at build time): the agent's logger factory (obfuscated name d). */
package com.networkbench.agent.impl.d;

public final class d {
    private static final c LOG = new c() {
        @Override
        public void a(String message) {
        }

        @Override
        public void d(String message) {
        }
    };

    private d() {
    }

    public static c a() {
        return LOG;
    }
}
