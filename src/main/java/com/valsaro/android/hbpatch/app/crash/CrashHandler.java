package com.valsaro.android.hbpatch.app.crash;

import com.tencent.tinker.lib.util.TinkerLog;

/**
 * Installed as the default handler by TinkerManager: logs the crash, then hands it to the handler that was
 * installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        TinkerLog.w("Tinker.CrashHandler", "uncaught exception in %s: %s", thread.getName(), String.valueOf(ex));
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
