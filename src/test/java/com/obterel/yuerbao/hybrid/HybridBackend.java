package com.obterel.yuerbao.hybrid;

import com.obterel.yuerbao.utils.HostOverrideInterceptor;
import com.valsaro.android.net.ApiConfigProvider;
import com.valsaro.android.net.HttpClientManager;
import com.valsaro.android.utils.AppConfig;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;
import okhttp3.Interceptor;

/**
 * The backend stand-in for the hybrid tests: one server a JVM; the app's client sends every request
 * to it through HostOverrideInterceptor's debug channel, as the developer screen sets it.
 */
public final class HybridBackend {
    private static BackendServer server;

    private HybridBackend() {
    }

    public static synchronized BackendServer start() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("yuerbao.devnet.host", server.baseUrl().substring("http://".length()));
        }
        AppConfig.initApp(RuntimeEnvironment.getApplication());
        HttpClientManager.setRetryEnabled(false);
        HostOverrideInterceptor.setNetChannelDebug(true);
        final String gateway = server.gatewayUrl();
        HttpClientManager.setConfigProvider(new ApiConfigProvider() {
            @Override
            public String getSessionId() {
                return "";
            }

            @Override
            public String getServerUrl() {
                return gateway;
            }

            @Override
            public List<Interceptor> getInterceptors() {
                return Collections.<Interceptor>singletonList(new HostOverrideInterceptor());
            }
        });
        // The client keeps the interceptors it was first built with: have it built again with these.
        Field client = HttpClientManager.class.getDeclaredField("cachedClient");
        client.setAccessible(true);
        client.set(null, null);
        return server;
    }
}
