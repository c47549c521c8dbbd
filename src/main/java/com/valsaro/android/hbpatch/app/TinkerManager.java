/*
 * A static entry point for patch setup. It stores the ApplicationLike, installs the crash handler
 * and Tinker each at most once, and switches patch retry. setApplicationLike must run before
 * setRetryEnabled, which reads the stored instance; installTinker uses its own argument and does
 * not store it.
 */
package com.valsaro.android.hbpatch.app;

import com.valsaro.android.hbpatch.app.crash.CrashHandler;
import com.valsaro.android.hbpatch.app.reporter.TinkerLoadReporter;
import com.valsaro.android.hbpatch.app.reporter.TinkerPatchListener;
import com.valsaro.android.hbpatch.app.reporter.TinkerPatchReporter;
import com.valsaro.android.hbpatch.app.service.TinkerServerResultService;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.UpgradePatchRetry;
import com.tencent.tinker.loader.app.ApplicationLike;

public class TinkerManager {

    private static ApplicationLike applicationLike;
    private static CrashHandler crashHandler;
    private static boolean installed = false;

    public static void setApplicationLike(ApplicationLike applicationLike) {
        TinkerManager.applicationLike = applicationLike;
    }

    public static ApplicationLike getApplicationLike() {
        return applicationLike;
    }

    /**
     * The null check stops a second call from replacing the process-wide default handler with a
     * new CrashHandler.
     */
    public static void installCrashHandler() {
        if (crashHandler == null) {
            crashHandler = new CrashHandler();
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
    }

    public static void setRetryEnabled(boolean enabled) {
        UpgradePatchRetry.getInstance(applicationLike.getApplication()).setRetryEnable(enabled);
    }

    public static void installTinker(ApplicationLike applicationLike) {
        if (installed) {
            TinkerLog.w("Tinker.TinkerManager", "install tinker, but has installed, ignore");
            return;
        }
        // Wires the load reporter, patch reporter, patch listener, result service and upgrade
        // patch into Tinker, each built on the application from the argument.
        TinkerInstaller.install(applicationLike,
                new TinkerLoadReporter(applicationLike.getApplication()),
                new TinkerPatchReporter(applicationLike.getApplication()),
                new TinkerPatchListener(applicationLike.getApplication()),
                TinkerServerResultService.class,
                new UpgradePatch());
        // Set only after install returns, so an exception from install leaves the flag false and a
        // later call tries again.
        installed = true;
    }

}
