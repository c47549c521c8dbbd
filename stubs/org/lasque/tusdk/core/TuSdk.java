/* Stand-in for the TuSDK image SDK (not served). Replaces TuSdk's entry point for the still camera; its other
 * services need the native engine and are not part of this stand-in. */
package org.lasque.tusdk.core;

import android.content.Context;
import android.view.ViewGroup;

import org.lasque.tusdk.core.utils.hardware.CameraConfigs;
import org.lasque.tusdk.core.utils.hardware.TuSdkStillCameraAdapter;
import org.lasque.tusdk.core.utils.hardware.TuSdkStillCameraInterface;

public class TuSdk {

    /** A still camera whose preview fills holder. */
    public static TuSdkStillCameraInterface camera(Context context, CameraConfigs.CameraFacing facing, ViewGroup holder) {
        return new TuSdkStillCameraAdapter(context, facing, holder);
    }
}
