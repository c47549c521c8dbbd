/* Stand-in for the Qupai SDK's licence answer (Qupai recorder SDK, not served): the licence server's code and the
 * features it grants. */
package com.duanqu.common.license;

public class LicenseResponse {
    private int code;
    private String feature;

    public int getCode() {
        return code;
    }

    public String getFeature() {
        return feature;
    }
}
