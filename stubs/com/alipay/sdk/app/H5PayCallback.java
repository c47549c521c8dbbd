/* Stand-in for the Alipay SDK (com.alipay.sdk, not served): the answer to an H5 payment PayTask took over. */
package com.alipay.sdk.app;

import com.alipay.sdk.util.H5PayResultModel;

public interface H5PayCallback {
    void onPayResult(H5PayResultModel result);
}
