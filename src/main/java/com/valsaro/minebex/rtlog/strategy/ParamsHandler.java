package com.valsaro.minebex.rtlog.strategy;

import java.util.Map;

/**
 * 参数处理接口
 */
public interface ParamsHandler {
    /**
     * 处理事件中参数
     *
     * @param params 事件中参数
     */
    void handleParams(Map<String, Object> params);
}
