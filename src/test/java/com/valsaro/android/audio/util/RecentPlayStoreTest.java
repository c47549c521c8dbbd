/*
 * Saves three recent plays through RecentPlayStore, two of them on album 1, and reads them back
 * through RecentPlayUtil. It then checks which media PlaybackUtil's status map marks as played.
 * The item helper stamps each play with the current time.
 */
package com.valsaro.android.audio.util;

import static org.junit.Assert.assertEquals;

import com.valsaro.android.audio.model.RecentPlayItem;
import com.valsaro.android.utils.AndroidUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Recent plays keep one entry per album, newest first; the programs last played show as played. */
@RunWith(RobolectricTestRunner.class)
public class RecentPlayStoreTest {

    /**
     * Builds a play with only the album id, media id and time set; every other field keeps its
     * default.
     */
    private static RecentPlayItem item(int albumId, int mediaId) {
        RecentPlayItem item = new RecentPlayItem();
        item.albumId = albumId;
        item.mediaId = mediaId;
        item.recentPlayTime = System.currentTimeMillis();
        return item;
    }

    @Test
    public void oneEntryPerAlbumNewestFirst() {
        // Set before the first save, so any lookup of the context through AndroidUtils finds the
        // test application.
        AndroidUtils.setAppContext(RuntimeEnvironment.getApplication());
        RecentPlayStore.save(item(1, 11));
        RecentPlayStore.save(item(2, 21));
        // This second play of album 1 replaces the first, so album 1 moves ahead of album 2 and
        // now holds media 12. That is why the list below has two items, not three.
        RecentPlayStore.save(item(1, 12));

        List<RecentPlayItem> items = RecentPlayUtil.getRecentItems();
        assertEquals(2, items.size());
        assertEquals(1, items.get(0).albumId);
        assertEquals(12, items.get(0).mediaId);
        assertEquals(2, items.get(1).albumId);
        // Media 12 maps to 1. Media 11, the replaced play, has no entry, so get falls back to the
        // default -1.
        assertEquals(1, PlaybackUtil.getStatusMap().get(12, -1));
        assertEquals(-1, PlaybackUtil.getStatusMap().get(11, -1));
    }
}
