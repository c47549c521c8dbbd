/* Stand-in for the TingYun APM agent (com.networkbench, not served; it rewrote bytecode at build time): UI event traces are not recorded. */
package com.networkbench.agent.impl.instrumentation;

import android.view.MotionEvent;
import android.view.View;

public final class NBSEventTrace {
    private NBSEventTrace() {
    }

    public static void onClickEvent(View view) {
    }

    public static void onTouchEvent(View view, MotionEvent event) {
    }
}
