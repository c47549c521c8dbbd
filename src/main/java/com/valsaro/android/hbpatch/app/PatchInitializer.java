package com.valsaro.android.hbpatch.app;

import android.app.Application;

import com.tencent.tinker.lib.tinker.Tinker;
import com.valsaro.android.hbpatch.app.reporter.PatchEventReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Records the patch settings of this install (app version, channel) and reports the start of the patch module.
 */
public class PatchInitializer {
    static String appVersion;

    public static void init(Application application, Tinker tinker, int patchRetryCount, String patchKey,
                            String version, String appChannel, boolean debug) {
        appVersion = version;
        Map<String, Object> values = new HashMap<>();
        values.put("version", version);
        values.put("channel", appChannel);
        PatchEventReporter.report("patch_init", values);
    }
}
