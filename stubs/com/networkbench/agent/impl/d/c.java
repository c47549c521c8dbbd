/* Stand-in for the TingYun APM agent (com.networkbench, not served; it rewrote bytecode at build time): the agent's logger (obfuscated name c); messages are dropped. */
package com.networkbench.agent.impl.d;

public interface c {
    void a(String message);

    void d(String message);
}
