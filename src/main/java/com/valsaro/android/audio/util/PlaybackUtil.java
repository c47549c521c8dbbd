package com.valsaro.android.audio.util;

import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.SparseIntArray;

import com.valsaro.android.audio.model.RecentPlayItem;
import com.valsaro.android.player.model.MusicItem;
import com.valsaro.android.player.utils.PlaylistHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio pages' view of the player: its queue, the programs already played, and releasing it.
 */
public class PlaybackUtil {

    public static List<MediaSessionCompat.QueueItem> getQueue() {
        List<MusicItem> items = PlaylistHelper.getPlaylist();
        List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            MusicItem item = items.get(i);
            MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                    .setMediaId(String.valueOf(item.mediaId))
                    .setTitle(item.title)
                    .setSubtitle(item.artist)
                    .build();
            queue.add(new MediaSessionCompat.QueueItem(description, i));
        }
        return queue;
    }

    /** Program id -> 1 for each program last played of an album. */
    public static SparseIntArray getStatusMap() {
        SparseIntArray statusMap = new SparseIntArray();
        for (RecentPlayItem item : RecentPlayStore.getItems()) {
            statusMap.put(item.mediaId, 1);
        }
        return statusMap;
    }

    /** Forgets the player's list and the page it came from. */
    public static void release() {
        PlaylistHelper.setPlaylist(null);
        PlaylistHelper.setSourceUrl(null, 0);
    }
}
