/*
 * Registers a 5000 ms clip with ShadowMediaPlayer for a file uri and opens the video page on it.
 * The first test checks that the PlayerFragment's video view is playing at or past the 2000 ms
 * start position. The second recreates the page and checks that the fragment manager still holds
 * one fragment. The third opens the page without a data uri and expects it to finish during
 * create.
 */
package com.valsaro.android.hbvideoplayer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The video page plays the video its uri names (autoplay) from the given position; without a uri it closes. */
@RunWith(RobolectricTestRunner.class)
public class MovieActivityTest {

    @Test
    public void playsTheGivenVideoFromItsPosition() {
        Application app = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("file:///sdcard/clip.mp4");
        // Gives the shadow player a clip for this data source: 5000 is the duration in ms and 0
        // the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(5000, 0));

        // position 2000 asks for playback to start 2 seconds into the 5000 ms clip.
        MovieActivity activity = Robolectric.buildActivity(MovieActivity.class, new Intent(app, MovieActivity.class)
                .setData(uri).putExtra("position", 2000))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        PlayerFragment fragment = (PlayerFragment) activity.getSupportFragmentManager().findFragmentByTag("PlayerFragment");
        assertTrue(fragment.getVideoView().isPlaying());
        // The check is at least 2000 rather than equal, since playback may already have moved on.
        // The message shows the actual position.
        assertTrue(String.valueOf(fragment.getVideoView().getCurrentPosition()), fragment.getVideoView().getCurrentPosition() >= 2000);
    }

    @Test
    public void rotatedPageKeepsOnePlayer() {
        Application app = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("file:///sdcard/clip.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(5000, 0));

        ActivityController<MovieActivity> controller = Robolectric.buildActivity(MovieActivity.class,
                new Intent(app, MovieActivity.class).setData(uri)).setup();
        // Recreating runs the full destroy-and-create cycle with saved state, where a restored
        // fragment and a newly added one could both appear.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one fragment means the restored PlayerFragment was kept and no second one was
        // added.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void closesWithoutUri() {
        // Only create runs, because the page is expected to finish there when it has no uri.
        MovieActivity activity = Robolectric.buildActivity(MovieActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MovieActivity.class)).create().get();
        assertTrue(activity.isFinishing());
    }
}
