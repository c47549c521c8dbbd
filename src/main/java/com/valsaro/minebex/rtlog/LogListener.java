package com.valsaro.minebex.rtlog;

/**
 * 日志监听
 */
public interface LogListener {
    // 获取上报日志
    void onLog(String logInfo);
}
