package com.obterel.yuerbao;

import android.app.Activity;
import android.text.TextUtils;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.android.action.ActionSender;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;

/**
 * The start command: starts the app as Android would, with the backend stand-in on loopback, then
 * opens the URL given (a route through HBRouter.open, else an action through ActionSender, whose
 * answers it prints), prints the activity on screen with its visible texts and saves a PNG of it
 * under target/.
 * <pre>mvn -q test-compile surefire:test@app-start -Dtest=StartApp [-Dstart.url=yuerbao://yb/main/mine] [-Dstart.phone=13800000000]</pre>
 * start.phone signs that user in at the stand-in first, as after an earlier login (the session and the cached user info).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.backend();
    }

    @Test
    public void start() throws Exception {
        // Frames run on the looper's clock, which the host moves on in steps: a page whose animation loops (the first
        // time's guide, yb/time/baby_first) lets the looper idle, as TimeJobsTest runs it.
        ShadowChoreographer.setPaused(true);
        AppHost host = new AppHost();
        String phone = System.getProperty("start.phone", "");
        if (!TextUtils.isEmpty(phone)) {
            host.signIn(phone);
        }
        Activity top = host.launch(4000);
        String url = System.getProperty("start.url", "");
        if (!TextUtils.isEmpty(url)) {
            if (HBRouter.open(top != null ? top : host.app, url)) {
                System.out.println("opened route " + url);
            } else if (ActionSender.hasHandler(url)) {
                System.out.println("action " + url + " answered " + ActionSender.dispatch(url));
            } else {
                System.out.println("no route or action for " + url);
            }
            top = host.run(4000);
        }
        if (top == null) {
            System.out.println("no activity on screen");
            return;
        }
        System.out.println("on screen: " + top.getClass().getName());
        for (String text : AppHost.visibleTexts(top)) {
            System.out.println("  " + text);
        }
        File png = AppHost.screenshot(top, new File("target", "start-" + top.getClass().getSimpleName() + ".png"));
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
