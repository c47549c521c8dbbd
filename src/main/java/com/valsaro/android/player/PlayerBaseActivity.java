/*
 * Ties an activity's lifetime to a media browser connection with MusicService: onCreate connects,
 * onDestroy disconnects, and in between the connection callback builds the session controller,
 * stores it and then runs the onMediaControllerConnected hook that subclasses override.
 */
package com.valsaro.android.player;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import com.valsaro.android.base.activity.SwipeBackActivity;

/**
 * A page that controls MusicService: it connects to the service's media session while it lives and
 * calls onMediaControllerConnected once the controller is there.
 */
public class PlayerBaseActivity extends SwipeBackActivity {
    private MediaBrowserCompat mediaBrowser;
    private MediaControllerCompat mediaController;

    private final MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            try {
                mediaController = new MediaControllerCompat(PlayerBaseActivity.this, mediaBrowser.getSessionToken());
                // Registering it on the activity makes it reachable through
                // MediaControllerCompat.getMediaController as well as through the getter.
                MediaControllerCompat.setMediaController(PlayerBaseActivity.this, mediaController);
                // Runs only after both assignments, so an override can use either way of reaching
                // the controller.
                onMediaControllerConnected();
            } catch (RemoteException e) {
                // When the controller can't be built, the hook never runs and the getter keeps
                // returning null.
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, MusicService.class), connectionCallback, null);
        mediaBrowser.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaBrowser.disconnect();
    }

    /** Null until the connection to MusicService is made. */
    public MediaControllerCompat getMediaControllerCompat() {
        return mediaController;
    }

    public void onMediaControllerConnected() {
    }
}
