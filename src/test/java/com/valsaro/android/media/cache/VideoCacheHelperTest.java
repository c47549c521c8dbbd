/*
 * Checks the static cache-name and proxy-URL helpers of VideoCacheHelper with plain URL strings.
 * One test compares cache names of URL pairs that the key should treat as equal or as different.
 * The other turns the cache off and checks that the URL comes back unchanged.
 */
package com.valsaro.android.media.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cache file names: the "?_upt=" suffix is ignored; qingting and .m4a urls are keyed by their path alone. */
@RunWith(RobolectricTestRunner.class)
public class VideoCacheHelperTest {

    @Test
    public void cacheNameRules() {
        assertEquals(VideoCacheHelper.generateCacheName("http://v.example/a.mp4"),
                VideoCacheHelper.generateCacheName("http://v.example/a.mp4?_upt=123"));
        // Query parameters other than _upt still count, so x=1 and x=2 give different names.
        assertNotEquals(VideoCacheHelper.generateCacheName("http://v.example/a.mp4?x=1"),
                VideoCacheHelper.generateCacheName("http://v.example/a.mp4?x=2"));
        // For .m4a both the host and the token can differ, and the name still matches because only
        // the path is used.
        assertEquals(VideoCacheHelper.generateCacheName("http://cdn1.example/p/s.m4a?token=1"),
                VideoCacheHelper.generateCacheName("http://cdn2.example/p/s.m4a?token=2"));
        assertEquals(VideoCacheHelper.generateCacheName("http://od.qingting.example/p/1?t=1"),
                VideoCacheHelper.generateCacheName("http://od.qingting.example/p/1?t=2"));
    }

    @Test
    public void disabledCachePassesUrlsThrough() {
        // The enabled flag is static state, so the finally block turns it back on for the tests
        // that follow.
        VideoCacheHelper.setEnabled(false);
        try {
            assertEquals("http://v.example/a.mp4", VideoCacheHelper.getProxyUrl("http://v.example/a.mp4"));
        } finally {
            VideoCacheHelper.setEnabled(true);
        }
    }
}
