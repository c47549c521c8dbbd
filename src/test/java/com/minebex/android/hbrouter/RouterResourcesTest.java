package com.minebex.android.hbrouter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The router's first-commit R keeps its fixed ids: the build pins them, so they name the app's resources. */
@RunWith(RobolectricTestRunner.class)
public class RouterResourcesTest {
    @Test
    public void fixedIdsNameTheAppResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(com.obterel.yuerbao.R.string.app_name), app.getString(R.string.app_name));
        assertEquals("no_login", app.getResources().getResourceEntryName(R.string.no_login));
        assertEquals("push_top_out", app.getResources().getResourceEntryName(R.anim.push_top_out));
        assertEquals(com.obterel.yuerbao.R.anim.hold, R.anim.hold);
    }
}
