/*
 * Checks that AuthInfoManager answers AUTH_FAILED through its listener to both forms of
 * setAuthInfo, and that getAuthState stays false.
 */
package com.ksyun.media.shortvideo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The KSY SDK's licence check stays in force: asked with auth info or a licence key, it reports failure. */
@RunWith(RobolectricTestRunner.class)
public class AuthInfoManagerTest {

    @Test
    public void authIsRefused() {
        final List<Integer> results = new ArrayList<>();
        AuthInfoManager manager = AuthInfoManager.getInstance();
        manager.addAuthResultListener(results::add);

        manager.setAuthInfo("AWS4-HMAC-SHA256 Credential=test", "20170401T000000Z");
        manager.checkAuth();
        // Runs whatever the first check posted to the main looper before the second setAuthInfo.
        shadowOf(Looper.getMainLooper()).idle();

        manager.setAuthInfo("some-licence-key");
        manager.checkAuth();

        // Expects one failed result per checkAuth call: two calls give two AUTH_FAILED entries.
        assertEquals(2, results.size());
        assertEquals(AuthInfoManager.AUTH_FAILED, (int) results.get(0));
        assertEquals(AuthInfoManager.AUTH_FAILED, (int) results.get(1));
        assertFalse(manager.getAuthState());
        // The manager comes from getInstance, so the listener is removed to stop it collecting
        // results in later tests.
        manager.removeAllAuthListeners();
    }
}
