/* Stand-in for the TingYun APM agent (com.networkbench, not served; it rewrote bytecode at build time): socket event kinds (obfuscated name j). */
package com.networkbench.agent.impl.h;

public enum j {
    SOCKET_DNS, SOCKET_CONNECT, SOCKET_CONNECT_JAVA, SOCKET_SSL, SOCKET_WRITE
}
