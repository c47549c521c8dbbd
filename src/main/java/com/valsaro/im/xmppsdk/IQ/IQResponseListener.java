package com.valsaro.im.xmppsdk.IQ;

/**
 * Told when the answer to a pending IQ request has been handled.
 */
public interface IQResponseListener {

    void onReceive();
}
