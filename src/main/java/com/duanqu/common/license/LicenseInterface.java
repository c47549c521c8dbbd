/*
 * Contract for reading the stored license record, checking overall and per-feature usability, and
 * starting a revalidation.
 */
package com.duanqu.common.license;

import android.content.Context;

public interface LicenseInterface {
    public LicenseMessage getLicenseMessage();
    public boolean isLicenseCompletion();
    public boolean checkLicenseFunction(int type);
    public void checkLicense(Context context);
}
