/* Stand-in for the Alipay SDK (com.alipay.sdk, not served): the result of an H5 payment. PayTask only ever sets a
   failed one; the setters are there for a test that hands in its own result. */
package com.alipay.sdk.util;

public class H5PayResultModel {
    private String resultCode;
    private String returnUrl;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }
}
