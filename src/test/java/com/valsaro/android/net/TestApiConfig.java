package com.valsaro.android.net;

import com.valsaro.android.utils.AppConfig;
import com.valsaro.android.utils.TimeUtils;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import okhttp3.Interceptor;

/**
 * Points the app's requests at a test's server. HttpClientManager builds its clients once a process,
 * with the interceptors of the provider set at that moment, and the signing reads the server clock
 * once; every test class runs in the same JVM: the clients are dropped here, so they are built again
 * with this provider, and the clock is read again from this server.
 */
public final class TestApiConfig {

    private TestApiConfig() {
    }

    public static void use(final String sessionId, final String serverUrl, final List<Interceptor> interceptors)
            throws ReflectiveOperationException {
        AppConfig.initApp(RuntimeEnvironment.getApplication());
        HttpClientManager.setHttpsEnabled(false);
        HttpClientManager.setDnsEnabled(false);
        HttpClientManager.setConfigProvider(new ApiConfigProvider() {
            @Override
            public String getSessionId() {
                return sessionId;
            }

            @Override
            public String getServerUrl() {
                return serverUrl;
            }

            @Override
            public List<Interceptor> getInterceptors() {
                return interceptors;
            }
        });
        for (String name : new String[]{"cachedClient", "plainClient"}) {
            Field client = HttpClientManager.class.getDeclaredField(name);
            client.setAccessible(true);
            client.set(null, null);
        }
        TimeUtils.resetServerTime();
    }
}
