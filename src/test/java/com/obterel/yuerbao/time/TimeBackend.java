package com.obterel.yuerbao.time;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.obterel.yuerbao.time.post.db.MomentDatabase;
import com.obterel.yuerbao.time.post.db.PostDbProvider;
import com.obterel.yuerbao.time.post.service.MomentPostService;
import com.valsaro.android.net.TestApiConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import backend.BackendServer;

/**
 * For the time tests: the backend stand-in on loopback with a signed-in user whose session the
 * app sends, a fresh local moment store, and MomentPostService bound the way Android binds the
 * manifest's service.
 */
public final class TimeBackend {

    private TimeBackend() {
    }

    public static BackendServer start(String phone) throws Exception {
        // The local store is a process singleton on an earlier test's database: each test starts from a fresh one.
        for (Class<?> holder : new Class<?>[]{PostDbProvider.class, MomentDatabase.class}) {
            Field instance = holder.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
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
