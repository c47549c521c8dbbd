/* Stand-in for the SenseTime STMobile SDK (not served). Replaces com.sensetime.stmobile.utils.STLicenseUtils.
 * The licence check stays in force: there is no licence and no licence server, so it always refuses. */
package com.sensetime.stmobile.utils;

import android.content.Context;

public class STLicenseUtils {

    public static boolean checkLicense(Context context) {
        return false;
    }
}
