/*
 * Typed on the base listener, so one pair of methods covers every lifecycle hook.
 */
package com.valsaro.android.hbhybrid;

/**
 * Listener 注册接口
 */
public interface ListenerRegistry {
    void addListener(BridgeListener listener);
    void removeListener(BridgeListener listener);
}
