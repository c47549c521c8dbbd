package com.valsaro.android.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.valsaro.android.player.model.MusicItem;
import com.valsaro.android.player.utils.PlaylistHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

/**
 * A page puts its list in PlaylistHelper and asks the music service for one entry: the list becomes the
 * session's queue, the entry plays, and at the end of the last entry (no repeat) playback stops.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private static MusicItem item(long id, String path) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MusicItem item = new MusicItem();
        item.mediaId = id;
        item.title = "track " + id;
        item.url = path;
        return item;
    }

    @Test
    public void playsPageListAndStopsAfterLast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlaylistHelper.setPlaylist(Arrays.asList(item(1, "/sdcard/1.mp3"), item(2, "/sdcard/2.mp3")));
        MusicService service = Robolectric.setupService(MusicService.class);
        MediaControllerCompat controller = new MediaControllerCompat(app, service.getSessionToken());

        controller.getTransportControls().playFromMediaId("2", null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, controller.getQueue().size());
        assertEquals("2", controller.getMetadata().getDescription().getMediaId());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals(PlaybackStateCompat.STATE_STOPPED, controller.getPlaybackState().getState());
    }
}
