/*
 * Supplies AnalyseManager's pluggable parts: the codec that serializes and sends payloads, extra
 * filters and header enrichers, a sample strategy, and the parser that turns a send response into
 * a status code, where 200 means success.
 */
package com.minebex.common.analyse;

import com.minebex.common.analyse.strategy.EventCodec;
import com.minebex.common.analyse.strategy.EventFilter;
import com.minebex.common.analyse.strategy.EventMarker;
import com.minebex.common.analyse.strategy.ParamsEnricher;

import java.util.List;

public interface AnalyseConfig {

    /**
     * events 传输、序列化策略
     */
    EventCodec getTransport();

    /**
     * 过滤扩展
     */
    List<EventFilter> getEventFilters();

    EventMarker getSampleStrategy();

    /**
     * 每次发送事件时附加额外字段
     */
    List<ParamsEnricher> getParamProviders();

    /**
     * 指定发送成功时的 status code
     */
    int parseResponseCode(String body, String signKey);
}
