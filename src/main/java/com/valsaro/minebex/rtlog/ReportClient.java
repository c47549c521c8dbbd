package com.valsaro.minebex.rtlog;

import java.util.Map;

/**
 * 上报器
 */
public interface ReportClient {

    // 上报内容
    boolean uploadContent(String content);

    // 上报数据，附带随机数
    boolean uploadHistory(String content, int random);

    // 获取上报公参
    Map<String, String> getCommonParams();

    // 标识
    void markStatus(String status);

    // 刷新
    void flush();
}
