/* Stand-in for the TingYun APM agent (com.networkbench, not served; it rewrote bytecode at build time): the connection wrapper hands the connection back unchanged. */
package com.networkbench.agent.impl.instrumentation;

import java.net.URLConnection;

public final class NBSInstrumentation {
    private NBSInstrumentation() {
    }

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
