/* Stand-in for the Qupai SDK's licence request fields (Qupai recorder SDK, not served): the names of the request's
 * fields and the values used when one is missing. */
package com.duanqu.common.license;

public class LicenseConfig {
    public static final String SDKVERSIONCODE = "sdkVersionCode";
    public static final String SDKVERSION = "sdkVersion";
    public static final String PLATFORM = "platform";
    public static final String SDKLICENSEVERSION = "sdkLicenseVersion";
    public static final String PACKAGENAME = "packageName";
    public static final String SIGNATURE = "signature";
    public static final String NONCE = "nonce";
    public static final String TIME = "time";
    public static final String SIGN = "sign";

    public static final Integer DEFAULT_SDKVERSIONCODE = 0;
    public static final String DEFAULT_SDKVERSION = "";
    public static final Integer DEFAULT_PLATFORM = 0;
    public static final Integer DEFAULT_SDKLICENSEVERSION = 0;
    public static final String DEFAULT_PACKAGENAME = "";
    public static final String DEFAULT_SIGNATURE = "";
    public static final String DEFAULT_NONCE = "";
    public static final Long DEFAULT_TIME = 0L;
}
