package com.obterel.yuerbao.time;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.obterel.yuerbao.time.post.service.MomentPostService;
import com.valsaro.android.net.TestApiConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * For the time tests: the backend stand-in on loopback with a signed-in user whose session the
 * app sends, and MomentPostService bound the way Android binds the manifest's service.
 */
public final class TimeBackend {

    private TimeBackend() {
    }

    public static BackendServer start(String phone) throws Exception {
        BackendServer server = BackendServer.start(0);
        TestApiConfig.use(server.sessions().signIn(phone), server.gatewayUrl(), null);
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
