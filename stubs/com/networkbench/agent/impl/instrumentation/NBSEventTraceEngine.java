/* Stand-in for the TingYun APM agent (com.networkbench, not served; it rewrote bytecode at build time): click traces are not recorded. */
package com.networkbench.agent.impl.instrumentation;

import android.view.View;

public final class NBSEventTraceEngine {
    private NBSEventTraceEngine() {
    }

    public static void onClickEventEnter(View view, Object listener) {
    }

    public static void onClickEventExit() {
    }
}
