/*
 * Start and finish hooks, two failure paths and two boolean answers for patch handling. The boxed
 * Integer versions can be null.
 */
package com.valsaro.android.hbpatch.app.callback;

import java.io.File;

public interface PatchCallback {
    void onFailure(Exception e);

    void onPatchFailure(Exception e, Integer targetVersion, Integer baseVersion);

    boolean isRequestAllowed();

    boolean onPatchFile(File patchFile, Integer targetVersion, Integer baseVersion);

    void onStart();

    void onFinish();
}
