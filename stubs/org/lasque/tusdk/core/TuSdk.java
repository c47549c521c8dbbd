/* Stand-in for the TuSDK image SDK (not served). Replaces TuSdk's entry point: init keeps the application context
 * that the SDK's screens read their resources through (TuSdkContext); the app key is checked by TuSDK's licence
 * service, which isn't here, so no paid feature is ever unlocked (see SdkValid). camera(...) hands out the still
 * camera. */
package org.lasque.tusdk.core;

import android.content.Context;
import android.view.ViewGroup;

import org.lasque.tusdk.core.utils.hardware.CameraConfigs;
import org.lasque.tusdk.core.utils.hardware.TuSdkStillCameraAdapter;
import org.lasque.tusdk.core.utils.hardware.TuSdkStillCameraInterface;

public class TuSdk {
    /** The SDK's own debug log; the stand-in has none to switch. */
    public static void enableDebugLog(boolean enable) {
    }

    /** Keeps the application context; appKey and devType go to TuSDK's licence service, which always refuses. */
    public static void init(Context context, String appKey, String devType) {
        TuSdkContext.init(context.getApplicationContext());
    }

    /** A still camera whose preview fills holder. */
    public static TuSdkStillCameraInterface camera(Context context, CameraConfigs.CameraFacing facing, ViewGroup holder) {
        return new TuSdkStillCameraAdapter(context, facing, holder);
    }
}
