/*
 * Static shortcut that runs a task on the shared analytics background thread.
 */
package com.minebex.common.analyse;

public class AnalyseExecutor {
    public static void post(Runnable runnable) {
        BackgroundHandler.getInstance().post(runnable);
    }
}
