/* Stand-in for the Alipay SDK (com.alipay.sdk, not served): a billing service. No payment is ever made here: an Alipay
   payment URL is taken over and always answered as failed, with no return URL; any other URL is left to the page. */
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** True when the URL is an Alipay payment that this task takes over; the callback then hears "4000" (failed). */
    public boolean payInterceptorWithUrl(String url, boolean showLoading, H5PayCallback callback) {
        Uri uri = url == null ? null : Uri.parse(url);
        String scheme = uri == null ? null : uri.getScheme();
        String host = uri == null ? null : uri.getHost();
        boolean alipay = "alipays".equals(scheme) || "alipay".equals(scheme)
                || (host != null && (host.equals("alipay.com") || host.endsWith(".alipay.com")));
        if (!alipay) {
            return false;
        }
        H5PayResultModel result = new H5PayResultModel();
        result.setResultCode("4000");
        result.setReturnUrl("");
        if (callback != null) {
            callback.onPayResult(result);
        }
        return true;
    }
}
