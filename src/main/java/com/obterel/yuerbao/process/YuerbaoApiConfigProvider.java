package com.obterel.yuerbao.process;

import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.utils.HostOverrideInterceptor;
import com.valsaro.android.net.ApiConfigProvider;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/**
 * What the gateway client (HttpClientManager) takes from the app: the signed-in account's session,
 * the gateway address and the app's interceptors (HostOverrideInterceptor sends every request to
 * the debug channel's host when one is set).
 */
public class YuerbaoApiConfigProvider implements ApiConfigProvider {

    @Override
    public String getSessionId() {
        return AccountManager.getInstance().getSession();
    }

    @Override
    public String getServerUrl() {
        return "http://api.service.example/gateway/route";
    }

    @Override
    public List<Interceptor> getInterceptors() {
        List<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(new HostOverrideInterceptor());
        return interceptors;
    }
}
