package com.obterel.yuerbao.hybrid;

import com.obterel.yuerbao.utils.HostOverrideInterceptor;
import com.valsaro.android.net.TestApiConfig;

import java.util.Collections;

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
        }
        // Set each time: another test may have pointed the developer channel at its own server.
        System.setProperty("yuerbao.devnet.host", server.baseUrl().substring("http://".length()));
        TestApiConfig.use("", server.gatewayUrl(), Collections.<Interceptor>singletonList(new HostOverrideInterceptor()));
        HostOverrideInterceptor.setNetChannelDebug(true);
        return server;
    }
}
