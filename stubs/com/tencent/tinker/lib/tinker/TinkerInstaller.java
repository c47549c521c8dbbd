/* Stand-in for the Tinker hot-patch host (com.tencent.tinker, not served): installing only creates the Tinker
   instance; reporters and the result service are kept but never called, because no patch is ever applied. */
package com.tencent.tinker.lib.tinker;

import com.tencent.tinker.lib.listener.PatchListener;
import com.tencent.tinker.lib.patch.AbstractPatch;
import com.tencent.tinker.lib.reporter.LoadReporter;
import com.tencent.tinker.lib.reporter.PatchReporter;
import com.tencent.tinker.lib.service.AbstractResultService;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.app.ApplicationLike;

public final class TinkerInstaller {
    private TinkerInstaller() {
    }

    public static Tinker install(ApplicationLike applicationLike, LoadReporter loadReporter,
                                 PatchReporter patchReporter, PatchListener listener,
                                 Class<? extends AbstractResultService> resultServiceClass,
                                 AbstractPatch upgradePatchProcessor) {
        TinkerLog.i("Tinker.TinkerInstaller", "install: no patch is loaded by this host");
        return Tinker.with(applicationLike.getApplication());
    }
}
