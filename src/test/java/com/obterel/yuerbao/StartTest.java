package com.obterel.yuerbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.main.activity.HomeActivity;
import com.obterel.yuerbao.main.login.InviteCodeLandingActivity;
import com.obterel.yuerbao.main.login.LoginActivity;
import com.valsaro.android.action.ActionSender;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as the host runs it, and the router and action bus it registers. Native
 * graphics: the screens draw as they would on a device, and the started app's singletons stay in
 * this sandbox instead of reaching the unit tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHost.backend();
    }

    @Test
    public void signedInStartReachesHome() throws Exception {
        AppHost host = new AppHost();
        host.signIn("13800000001");
        Activity top = host.launch(6000);
        assertEquals(HomeActivity.class, top.getClass());
        // The home opens on the time tab.
        assertEquals(0, ((HomeActivity) top).getCurrentTabIndex());
    }

    @Test
    public void routeOpensItsActivityWithItsExtras() throws Exception {
        AppHost host = new AppHost();
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/main/invite_landing?invite_code=AB12"));
        Activity top = host.run(2000);
        assertEquals(InviteCodeLandingActivity.class, top.getClass());
        Intent intent = top.getIntent();
        assertEquals("AB12", intent.getStringExtra("invite_code"));
        assertEquals("yb/main/invite_landing", intent.getStringExtra("router_target"));
    }

    @Test
    public void homeRouteSelectsItsTabAndTheActionReportsIt() throws Exception {
        AppHost host = new AppHost();
        host.signIn("13800000002");
        host.launch(6000);
        assertTrue(HBRouter.open(host.top(), "yuerbao://yb/main/mine"));
        Activity top = host.run(2000);
        assertEquals(HomeActivity.class, top.getClass());
        assertEquals(4, ActionSender.dispatchFirst("action://get_home_activity_info"));
    }

    @Test
    public void loginRouteWhileLoggedOutGoesToLogin() throws Exception {
        AppHost host = new AppHost();
        assertTrue(HBRouter.open(host.app, "yuerbao://yb/main/mine"));
        Activity top = host.run(2000);
        assertEquals(LoginActivity.class, top.getClass());
        assertEquals("yuerbao://yb/main/mine", top.getIntent().getStringExtra("jump_extra"));
    }
}
