/*
 * A non-null result is sent to the page as a code and message; otherwise data is sent as the
 * answer.
 */
package com.valsaro.android.hbhybrid;

public interface HybridCallback {
    void actionDidFinish(HybridResult result, Object data);
}
