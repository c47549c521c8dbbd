/* Stand-in for the TuSDK image SDK (not served). Replaces TuSdkResult: what a TuSDK component hands back, here the
 * picture taken. */
package org.lasque.tusdk.core;

import android.graphics.Bitmap;

public class TuSdkResult {
    public Bitmap image;
}
