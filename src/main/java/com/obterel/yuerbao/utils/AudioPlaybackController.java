/*
 * Keeps a floating audio bar in step with a media session reached through a PlayerBaseActivity's
 * controller. The constructor registers playbackCallback on that controller. Each paused, playing
 * or stopped state then updates the bar and goes on to an optional external callback, unless it is
 * dropped as a move between two queue items that share one media key. setFloatView attaches the
 * bar and gives it floatCallback, through which taps play, pause or close playback. Media ids are
 * read as numbers whose upper bits, recovered by unpackBits, form that key, and release
 * unregisters the callback and drops the activity, bar and external callback.
 */
package com.obterel.yuerbao.utils;

import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.View;

import com.obterel.yuerbao.widget.KnowledgeAudioFloatView;
import com.valsaro.android.player.PlayerBaseActivity;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;

import java.util.List;

public class AudioPlaybackController {
    private PlayerBaseActivity player;
    private MediaControllerCompat controller;
    private MediaControllerCompat.TransportControls transportControls;
    private MediaSessionCompat.Token sessionToken;

    private KnowledgeAudioFloatView floatView;
    private MediaControllerCompat.Callback externalCallback;
    /**
     * Latest state from the session; it stays null until a state arrives or setFloatView reads
     * one, and while it is null the bar's taps do nothing.
     */
    private PlaybackStateCompat playbackState;
    /**
     * When true, the next handled state skips the same-media check once; every handled state
     * resets it to false.
     */
    private boolean suppressState = false;

    public void setSuppressState(boolean suppressState) {
        this.suppressState = suppressState;
    }

    public void setExternalCallback(MediaControllerCompat.Callback callback) {
        this.externalCallback = callback;
    }

    private final MediaControllerCompat.Callback playbackCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            playbackState = state;
            int s = state.getState();
            // Other states, such as buffering, are recorded above but neither shown nor forwarded.
            if (s == PlaybackStateCompat.STATE_PAUSED || s == PlaybackStateCompat.STATE_PLAYING || s == PlaybackStateCompat.STATE_STOPPED) {
                if (!suppressState) {
                    // A state change while the previous queue item shares the current item's key
                    // is dropped, so neither the bar nor the external callback sees it; for
                    // example, ids 20 and 21 both unpack to 5.
                    if (isPreviousSameMedia(controller)) {
                        suppressState = false;
                        return;
                    }
                }
                suppressState = false;

                updateFloatView(state);

                if (externalCallback != null) {
                    externalCallback.onPlaybackStateChanged(state);
                }
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            try {
                // The session may have been replaced; bindSession moves the callback to a new
                // controller only when the token differs from the stored one.
                bindSession();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    private final KnowledgeAudioFloatView.AudioHandler floatCallback = new KnowledgeAudioFloatView.AudioHandler() {
        @Override public int getAudioId() {
            return getCurrentMediaKey(controller);
        }

        // A paused state plays; any other state, stopped included, sends pause.
        @Override public void togglePlay(boolean userSelected) {
            if (playbackState != null) {
                if (playbackState.getState() == PlaybackStateCompat.STATE_PAUSED) {
                    transportControls.play();
                } else {
                    transportControls.pause();
                }
            }
        }

        @Override public void showPausedState() {
            // Called right after togglePlay: a toggle that sent pause shows the paused bar at once;
            // the state callback brings the view in line afterwards either way.
            if (playbackState != null && playbackState.getState() != PlaybackStateCompat.STATE_PAUSED && floatView != null) {
                floatView.showPaused();
            }
        }

        @Override public void onClose() {
            // Closing the bar pauses playback rather than stopping it.
            transportControls.pause();
        }

        @Override public boolean isPlayFinished() {
            // Playback that ran to its end is stopped, and a tap plays it again.
            return playbackState != null && playbackState.getState() == PlaybackStateCompat.STATE_STOPPED;
        }
    };

    public AudioPlaybackController(PlayerBaseActivity player) throws RemoteException {
        this.player = player;
        controller = this.player.getMediaControllerCompat();
        transportControls = controller.getTransportControls();
        controller.registerCallback(playbackCallback);
    }

    public void setFloatView(KnowledgeAudioFloatView view) {
        if (floatView != null) {
            // The old bar can no longer reach this controller; a null argument only does this and
            // keeps the old reference.
            floatView.setAudioHandler(null);
        }

        if (view != null) {
            floatView = view;

            // Reads the current state at once instead of waiting for the next callback, so the new
            // bar starts out matching playback.
            playbackState = controller.getPlaybackState();
            updateFloatView(playbackState);
            floatView.setAudioHandler(null);
            floatView.setAudioHandler(floatCallback);
        }
    }

    private void updateFloatView(PlaybackStateCompat state) {
        if (state == null || floatView == null) return;
        if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
            floatView.showPlaying();
        } else if (state.getState() == PlaybackStateCompat.STATE_PAUSED) {
            floatView.showPaused();
        } else {
            // Stopped, none, buffering and any other state hide the bar.
            floatView.setVisibility(View.GONE);
        }
    }

    private void bindSession() throws RemoteException {
        if (player == null || player.getMediaControllerCompat() == null) return;
        final MediaSessionCompat.Token sessionToken = player.getMediaControllerCompat().getSessionToken();
        // True when a token appears for the first time or differs from the stored one; an equal
        // token leaves everything as it is.
        if ((this.sessionToken == null && sessionToken != null) || (this.sessionToken != null && !this.sessionToken.equals(sessionToken))) {
            if (controller != null) {
                controller.unregisterCallback(playbackCallback);
            }
            this.sessionToken = sessionToken;
            if (this.sessionToken != null) {
                // The new controller replaces the field that floatCallback and the state callback
                // both read.
                controller = new MediaControllerCompat(player, this.sessionToken);
                transportControls = controller.getTransportControls();
                controller.registerCallback(playbackCallback);
            }
        }
    }

    public void release() {
        controller.unregisterCallback(playbackCallback);

        player = null;
        if (floatView != null) {
            floatView.setAudioHandler(null);
            floatView = null;
        }
        externalCallback = null;
    }

    // a goes into the high bits, b into the lowest two bits
    public static long packBits(int a, int b) {
        // b must lie in 0..3, or its bits spill into a's; for example, a=5 and b=1 give 21.
        return (long) a << 2 | b;
    }

    public static int unpackBits(long a) {
        // Dividing by 4 drops the two low bits, so 21 gives 5 and 23 gives 5 too.
        return (int) (a / 4);
    }

    public static int getCurrentMediaKey(MediaControllerCompat controller) {
        if (controller != null) {
            MediaMetadataCompat metadata = controller.getMetadata();
            if (metadata != null) {
                // The media id string is parsed as a number, and only its key part is returned.
                return unpackBits(AndroidUtils.parseInt(metadata.getDescription().getMediaId()));
            }
        }

        return 0;
    }

    /**
     * 上一曲是否同一个媒体并且不是第一曲或者最后一曲
     */
    private static boolean isPreviousSameMedia(MediaControllerCompat controller) {
        if (controller != null) {
            List<MediaSessionCompat.QueueItem> queue = controller.getQueue();
            if (!CollectionUtils.isEmpty(queue)) {
                MediaMetadataCompat metadata = controller.getMetadata();
                if (metadata != null) {
                    String currentMediaId = metadata.getDescription().getMediaId();
                    if (currentMediaId != null) {
                        // A linear search finds the first queue item whose id string equals the
                        // current one.
                        int currentIndex = -1;
                        for (int i = 0, size = queue.size(); i < size; ++i) {
                            MediaSessionCompat.QueueItem item = queue.get(i);
                            if (TextUtils.equals(item.getDescription().getMediaId(), currentMediaId)) {
                                currentIndex = i;
                                break;
                            }
                        }

                        if (currentIndex < 0 || currentIndex >= queue.size()) {
                            return false;
                        }

                        // The first item has no previous one, and the last item is excluded as
                        // well.
                        if (currentIndex == 0 || currentIndex == queue.size() - 1) {
                            return false;
                        }

                        --currentIndex;

                        long previousMediaId = AndroidUtils.parseInt(queue.get(currentIndex).getDescription().getMediaId());
                        // Example: with queue ids 20, 21 and 22 and 21 playing, the previous 20
                        // and the current 21 both unpack to 5, so the result is true.
                        return unpackBits(previousMediaId) == unpackBits(AndroidUtils.parseInt(currentMediaId));
                    }
                }
            }
        }

        return false;
    }
}
