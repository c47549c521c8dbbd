package com.valsaro.android.net;

import java.util.List;

import okhttp3.Interceptor;

/**
 * 用来对Retrofit的API的配置
 */
public interface ApiConfigProvider {
    // 请求中使用该Session ID, 如果不提供返回empty str
    String getSessionId();
    // API的serve的地址
    String getServerUrl();
    // 用来加入自定义的拦截器
    List<Interceptor> getInterceptors();
}
