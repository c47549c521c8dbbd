/*
 * Receives the failure a handler hit while running an action asynchronously.
 */
package com.valsaro.android.action;

public interface ActionCallback {
    void onError(ActionHandler handler, Throwable e);
}
