/*
 * Starts one BackendServer on a free port for the class and points the yuerbao.devnet.host system
 * property at it, putting the earlier value back afterwards. Each test starts signed out with the
 * debug net channel on. One test opens the phone-login page through a controller that is torn down
 * after the test. The other calls a seeded session's sign-in and fires the re-login action.
 */
package com.obterel.yuerbao.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import backend.BackendServer;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.main.R;
import com.obterel.yuerbao.utils.HostOverrideInterceptor;
import com.valsaro.android.action.ActionSender;
import com.valsaro.android.utils.ActivityHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in against the backend stand-in (AccountJobsTest signs in with a code from the start): a
 * malformed number is refused before any request, and the re-login dialog the gateway asks for
 * signs the user out to the login page.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private static BackendServer server;
    /**
     * The property's value before the class ran, or null if it was unset.
     */
    private static String setting;

    @BeforeClass
    public static void backend() throws Exception {
        // Port 0 lets the server take a free port, which is read back through getPort for the host
        // property.
        server = BackendServer.start(0);
        setting = System.getProperty("yuerbao.devnet.host");
        System.setProperty("yuerbao.devnet.host", "127.0.0.1:" + server.getPort());
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
        // An unset property is cleared rather than set, since System.setProperty throws
        // NullPointerException on a null value.
        if (setting == null) {
            System.clearProperty("yuerbao.devnet.host");
        } else {
            System.setProperty("yuerbao.devnet.host", setting);
        }
    }

    @Before
    public void signedOut() {
        // Logging out here keeps a session from an earlier test from carrying over.
        HostOverrideInterceptor.setNetChannelDebug(true);
        AccountManager.getInstance().logout();
    }

    /**
     * Only phoneLoginPage sets this; JUnit makes a new instance per test, so it stays null in the
     * dialog test.
     */
    private ActivityController<LoginActivity> page;

    @After
    public void closePage() {
        if (page != null) {
            // Lifecycle steps run in Android order, pause before stop before destroy.
            page.pause().stop().destroy();
        }
    }

    private LoginActivity phoneLoginPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("router_target", "yb/user/phone_login");
        page = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        // Idling lets work posted during setup run before the test reads views.
        shadowOf(Looper.getMainLooper()).idle();
        return page.get();
    }

    @Test
    public void malformedPhoneIsRefused() {
        LoginActivity activity = phoneLoginPage();
        ((EditText) activity.findViewById(R.id.et_phone_num)).setText("1380013800");
        activity.findViewById(R.id.tv_get_verify).performClick();

        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // The get-code button stays clickable after the refusal.
        assertTrue(activity.findViewById(R.id.tv_get_verify).isClickable());
    }

    @Test
    public void reloginDialogSignsOut() throws Exception {
        // A real session from the server gives the logged-in state that confirming the dialog must
        // clear.
        AccountManager.getInstance().setSession(server.sessions().signIn("13800138002"));
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog needs an activity to attach to, and the login page start is then read from
        // this activity's shadow.
        ActivityHelper.setTopActivity(top);

        ActionSender.send("action://login_dialog");
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AccountManager.getInstance().isLoggedIn());
        Intent next = shadowOf(top).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Masking checks that the CLEAR_TASK bit is set whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
}
