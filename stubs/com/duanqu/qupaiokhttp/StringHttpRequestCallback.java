/* Stand-in for the Qupai SDK's HTTP client (Qupai recorder SDK, not served): told the answer of a request as text,
 * or its failure. */
package com.duanqu.qupaiokhttp;

import okhttp3.Headers;

public class StringHttpRequestCallback {
    protected void onSuccess(Headers headers, String content) {
    }

    public void onFailure(int errorCode, String message) {
    }
}
