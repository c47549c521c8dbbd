package com.obterel.yuerbao.time.floating;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.WindowManagerGlobal;

import com.obterel.yuerbao.config.ConfigManager;
import com.valsaro.android.action.ActionSender;
import com.valsaro.android.base.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * The floating activity button (the configured promotion image) follows the resumed page once the
 * show action has run, and goes away with the hide action.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {

    /** The number of windows once the image load (Glide, off the main thread) has had time to land. */
    private static int windows(int expected) throws InterruptedException {
        int count = 0;
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            count = WindowManagerGlobal.getInstance().getViewRootNames().length;
            if (count == expected) {
                break;
            }
            Thread.sleep(20);
        }
        return count;
    }

    /** Sets the server configuration the way ConfigManager.fetch stores it. */
    private static void configure(String json) throws Exception {
        Method load = ConfigManager.class.getDeclaredMethod("loadConfig", String.class);
        load.setAccessible(true);
        load.invoke(null, json);
    }

    @Test
    public void showAndHideActionsMoveTheButtonWithTheResumedPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File image = new File(app.getCacheDir(), "floating.png");
        try (InputStream in = FloatingWindowTest.class.getResourceAsStream("/icon.png");
             FileOutputStream out = new FileOutputStream(image)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        configure("{\"promotion_floating_img\":\"" + image.getAbsolutePath() + "\"}");
        // The app (YuerbaoAppLike) has registered ActionRouteTable and FloatingWindowCallbacks.

        ActivityController<BaseActivity> first = Robolectric.buildActivity(BaseActivity.class).setup();
        int pages = windows(-1);
        ActionSender.send("action://yuerbao_tool_show_floating?activity_id=5");
        assertEquals(pages + 1, windows(pages + 1));

        // Leaving the page takes the button off it; the next resumed page gets it back.
        first.pause();
        assertEquals(pages, windows(pages));
        ActivityController<BaseActivity> second = Robolectric.buildActivity(BaseActivity.class).setup();
        assertEquals(pages + 2, windows(pages + 2));
        second.pause();
        assertEquals(pages + 1, windows(pages + 1));

        // Once hidden, a newly resumed page gets no button.
        ActionSender.send("action://yuerbao_tool_hide_floating");
        Robolectric.buildActivity(BaseActivity.class).setup();
        assertEquals(pages + 2, windows(pages + 3));
    }
}
