/* Stand-in for the SenseTime STMobile SDK (not served: proprietary native face detection).
 * Replaces com.sensetime.stmobile.STMobileHumanActionNative. There is no native engine and no model,
 * so creating an instance always fails with ST_E_NO_CAPABILITY and detection finds nothing. */
package com.sensetime.stmobile;

import android.content.res.AssetManager;

import com.sensetime.stmobile.model.STHumanAction;

public class STMobileHumanActionNative {
    /** The engine is not present on this host. */
    public static final int ST_E_NO_CAPABILITY = -16;

    public int createInstanceFromAssetFile(String modelName, int config, AssetManager assetManager) {
        return ST_E_NO_CAPABILITY;
    }

    public STHumanAction humanActionDetect(byte[] image, int pixelFormat, long detectConfig, int orientation,
                                           int width, int height) {
        return null;
    }

    public void destroyInstance() {
    }
}
