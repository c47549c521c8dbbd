/* Stand-in for the KSYun short-video SDK (not served). Replaces LicenseChecker, which verifies an offline licence
 * key. The licence check stays in force: no key verifies here, so verify always refuses (null). */
package com.ksyun.media.shortvideo.utils;

public class LicenseChecker {

    public static class LicenseInfo {
        public String product;
        public String packageName;
    }

    public static LicenseInfo verify(String licenseKey, String publicKey) {
        return null;
    }
}
