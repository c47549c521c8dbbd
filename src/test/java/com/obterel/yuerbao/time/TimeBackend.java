package com.obterel.yuerbao.time;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.obterel.yuerbao.time.post.service.MomentPostService;
import com.valsaro.android.net.ApiConfigProvider;
import com.valsaro.android.net.HttpClientManager;
import com.valsaro.android.utils.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

import backend.BackendServer;
import okhttp3.Interceptor;

/**
 * For the time tests: the backend stand-in on loopback with a signed-in user whose session the
 * app sends, and MomentPostService bound the way Android binds the manifest's service.
 */
public final class TimeBackend {

    private TimeBackend() {
    }

    public static BackendServer start(String phone) throws IOException {
        final BackendServer server = BackendServer.start(0);
        final String session = server.sessions().signIn(phone);
        AppConfig.initApp(RuntimeEnvironment.getApplication());
        HttpClientManager.setRetryEnabled(false);
        HttpClientManager.setCacheEnabled(false);
        HttpClientManager.setConfigProvider(new ApiConfigProvider() {
            @Override
            public String getSessionId() {
                return session;
            }

            @Override
            public String getServerUrl() {
                return server.gatewayUrl();
            }

            @Override
            public List<Interceptor> getInterceptors() {
                return null;
            }
        });
        return server;
    }

    public static void bindPostService() {
        Application app = RuntimeEnvironment.getApplication();
        MomentPostService service = Robolectric.buildService(MomentPostService.class).create().get();
        Intent bind = new Intent(app, MomentPostService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MomentPostService.class), service.onBind(bind));
    }
}
