package com.valsaro.android.hbpatch.app;

import com.tencent.tinker.lib.util.TinkerLog;
import com.valsaro.android.hbpatch.app.reporter.PatchEventReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the "hotfix" entry of the server config. The Tinker host of this build applies no patch, so the offer
 * is logged and reported, not downloaded.
 */
public class HotfixManager {

    public static void applyPatch(boolean fromConfig, String hotfix) {
        TinkerLog.i("Tinker.HotfixManager", "hotfix offered for %s: %s (not applied)", PatchInitializer.appVersion, hotfix);
        Map<String, Object> values = new HashMap<>();
        values.put("hotfix", hotfix);
        values.put("version", PatchInitializer.appVersion);
        PatchEventReporter.report("patch_not_applied", values);
    }
}
