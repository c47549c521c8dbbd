/*
 * Runs a MediaSession-based audio player as a MediaBrowserService. Controllers send transport
 * commands to sessionCallback, which plays entries of the queue through one MediaPlayer at a time.
 * onPlayFromMediaId takes the whole list from PlaylistHelper as the queue, publishes it to the
 * session and starts the matching entry. playAt releases the old player, sets metadata, records
 * recent plays and prepares a new player asynchronously on the cache proxy url. currentIndex,
 * prepared and state describe the current entry. Every change is published through
 * updatePlaybackState, and completion picks the next entry from the session's repeat and shuffle
 * modes.
 */
package com.valsaro.android.player;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.valsaro.android.audio.model.RecentPlayItem;
import com.valsaro.android.audio.util.RecentPlayStore;
import com.valsaro.android.media.cache.MediaCacheProxy;
import com.valsaro.android.player.model.MusicItem;
import com.valsaro.android.player.utils.PlaylistHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Background player of the audio pages. A page puts its list in PlaylistHelper and asks for one entry by
 * its media id (playFromMediaId); the list becomes the session's queue. Repeat and shuffle modes come
 * from the controller. Remote urls are played through the media cache.
 */
public class MusicService extends MediaBrowserServiceCompat {
    /**
     * An intent with this action and CMD_NAME set to CMD_STOP stops playback and then the service;
     * other intents are ignored.
     */
    public static final String ACTION_CMD = "com.example.android.uamp.ACTION_CMD";
    public static final String CMD_NAME = "CMD_NAME";
    public static final String CMD_STOP = "CMD_STOP";
    /**
     * Returned only to this app's own package; onLoadChildren does not look at the id and lists
     * the queue.
     */
    private static final String MEDIA_ROOT_ID = "__ROOT__";

    private MediaSessionCompat session;
    private MediaPlayer mediaPlayer;
    /**
     * True only between onPrepared and the next releasePlayer. Start, pause, seek and position
     * reads are guarded by it, so none of them is sent to a player that is still preparing.
     */
    private boolean prepared;
    private List<MusicItem> queue = new ArrayList<>();
    /**
     * -1 until the first playAt. Queue item ids are list indexes, so this also serves as the
     * active queue item id.
     */
    private int currentIndex = -1;
    /**
     * The last state published; seeking and the one-argument updatePlaybackState publish it again
     * unchanged.
     */
    private int state = PlaybackStateCompat.STATE_NONE;
    private final Random random = new Random();

    @Override
    public void onCreate() {
        super.onCreate();
        session = new MediaSessionCompat(this, "MusicService");
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.setCallback(sessionCallback);
        setSessionToken(session.getSessionToken());
        // Publishes STATE_NONE with the actions list, so controllers can send play-from-media-id
        // before anything has played.
        updatePlaybackState(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CMD.equals(intent.getAction())
                && CMD_STOP.equals(intent.getStringExtra(CMD_NAME))) {
            stopPlayback();
            stopSelf();
        }
        // Not sticky, so the system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        session.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Other packages get null, which refuses their connection.
        return getPackageName().equals(clientPackageName) ? new BrowserRoot(MEDIA_ROOT_ID, null) : null;
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        // Lists the current queue whatever parentId is asked; the list is empty until the first
        // onPlayFromMediaId.
        for (MusicItem item : queue) {
            items.add(new MediaBrowserCompat.MediaItem(toDescription(item), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        result.sendResult(items);
    }

    private final MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            List<MusicItem> items = PlaylistHelper.getPlaylist();
            // The id is compared as text, in the same String.valueOf form that toDescription
            // publishes. If nothing matches, the queue and the playing entry stay as they were.
            for (int i = 0; i < items.size(); i++) {
                if (TextUtils.equals(String.valueOf(items.get(i).mediaId), mediaId)) {
                    queue = items;
                    List<MediaSessionCompat.QueueItem> queueItems = new ArrayList<>();
                    for (int j = 0; j < queue.size(); j++) {
                        // Queue item id j is the entry's index, which is what updatePlaybackState
                        // later passes to setActiveQueueItemId.
                        queueItems.add(new MediaSessionCompat.QueueItem(toDescription(queue.get(j)), j));
                    }
                    session.setQueue(queueItems);
                    playAt(i);
                    return;
                }
            }
        }

        @Override
        public void onPlay() {
            // Resumes a prepared, paused player. If the player was released (after stop, an error
            // or the end of the list) and an entry has played before, that entry restarts from the
            // beginning. Play during preparation does nothing, because onPrepared starts playback
            // itself.
            if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                updatePlaybackState(null, PlaybackStateCompat.STATE_PLAYING);
            } else if (mediaPlayer == null && currentIndex >= 0) {
                playAt(currentIndex);
            }
        }

        @Override
        public void onPause() {
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                updatePlaybackState(null, PlaybackStateCompat.STATE_PAUSED);
            }
        }

        @Override
        public void onStop() {
            stopPlayback();
        }

        @Override
        public void onSkipToNext() {
            if (!queue.isEmpty()) {
                // With 5 entries at index 4, next is (4 + 1) % 5 = 0. Shuffle picks any index, the
                // current one included.
                playAt(isShuffle() ? random.nextInt(queue.size()) : (currentIndex + 1) % queue.size());
            }
        }

        @Override
        public void onSkipToPrevious() {
            if (!queue.isEmpty()) {
                // Adding queue.size() keeps the result non-negative: at index 0 of 5 entries, (0 -
                // 1 + 5) % 5 = 4.
                playAt(isShuffle() ? random.nextInt(queue.size()) : (currentIndex - 1 + queue.size()) % queue.size());
            }
        }

        @Override
        public void onSeekTo(long pos) {
            if (mediaPlayer != null && prepared) {
                mediaPlayer.seekTo((int) pos);
                // Publishes the unchanged state again with the new position, so controllers
                // recompute the elapsed time.
                updatePlaybackState(null, state);
            }
        }

        @Override
        public void onSetRepeatMode(int repeatMode) {
            // The modes are only stored on the session; isShuffle and onPlaybackCompleted read
            // them back through the controller.
            session.setRepeatMode(repeatMode);
        }

        @Override
        public void onSetShuffleMode(int shuffleMode) {
            session.setShuffleMode(shuffleMode);
        }
    };

    private boolean isShuffle() {
        return session.getController().getShuffleMode() == PlaybackStateCompat.SHUFFLE_MODE_ALL;
    }

    private void playAt(int index) {
        // Releasing first keeps a single MediaPlayer alive and clears prepared before the new
        // player starts preparing.
        releasePlayer();
        currentIndex = index;
        final MusicItem item = queue.get(index);
        // The item's own duration is published first; onPrepared replaces it with the player's
        // duration when the item's is zero or less.
        session.setMetadata(toMetadata(item, item.duration));
        session.setActive(true);
        // An entry of an album goes into the recent plays (RecentPlayListActivity).
        if (item.albumId > 0) {
            RecentPlayItem recent = new RecentPlayItem();
            recent.albumId = item.albumId;
            recent.albumTitle = item.album;
            recent.albumImg = item.albumImg;
            recent.mediaId = (int) item.mediaId;
            recent.mediaTitle = item.title;
            recent.recentPlayTime = System.currentTimeMillis();
            RecentPlayStore.save(recent);
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Setting prepared here opens the guarded pause, seek and position paths for this
                // player.
                prepared = true;
                if (item.duration <= 0) {
                    session.setMetadata(toMetadata(item, mp.getDuration()));
                }
                mp.start();
                updatePlaybackState(null, PlaybackStateCompat.STATE_PLAYING);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onPlaybackCompleted();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // onCompletion, and the error state stays in place.
                releasePlayer();
                updatePlaybackState("播放失败", PlaybackStateCompat.STATE_ERROR);
                return true;
            }
        });
        try {
            // Remote urls go through MediaCacheProxy. A bad url, or a setDataSource or
            // prepareAsync failure, lands in the catch below and is published as an error state.
            mediaPlayer.setDataSource(this, Uri.parse(MediaCacheProxy.getProxyUrl(item.url)));
            mediaPlayer.prepareAsync();
            // BUFFERING stays published until onPrepared reports PLAYING.
            updatePlaybackState(null, PlaybackStateCompat.STATE_BUFFERING);
        } catch (IOException | RuntimeException e) {
            releasePlayer();
            updatePlaybackState("播放失败", PlaybackStateCompat.STATE_ERROR);
        }
    }

    /** Repeat one plays the entry again, shuffle picks any entry, repeat all wraps round, else the end stops. */
    private void onPlaybackCompleted() {
        // Checked in this order, repeat-one wins over shuffle, and shuffle wins over stepping or
        // wrapping.
        int repeatMode = session.getController().getRepeatMode();
        if (repeatMode == PlaybackStateCompat.REPEAT_MODE_ONE) {
            playAt(currentIndex);
        } else if (isShuffle()) {
            // Shuffle never stops at the end of the list; it picks any index, the finished entry
            // included.
            playAt(random.nextInt(queue.size()));
        } else if (currentIndex + 1 < queue.size()) {
            // With 3 entries, the entry after index 1 is 2. After index 2, playback wraps to 0
            // only under repeat-all and otherwise stops.
            playAt(currentIndex + 1);
        } else if (repeatMode == PlaybackStateCompat.REPEAT_MODE_ALL) {
            playAt(0);
        } else {
            // The duration is read before release, so the stopped state shows the position at the
            // end of the track rather than 0.
            long duration = mediaPlayer.getDuration();
            releasePlayer();
            updatePlaybackState(null, PlaybackStateCompat.STATE_STOPPED, duration);
        }
    }

    private void stopPlayback() {
        releasePlayer();
        updatePlaybackState(null, PlaybackStateCompat.STATE_STOPPED);
        // Clears the active flag that playAt sets.
        session.setActive(false);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Cleared even when there is no player, so a guard on prepared never sees a value left
        // from an earlier player.
        prepared = false;
    }

    private void updatePlaybackState(String error) {
        updatePlaybackState(error, state);
    }

    private void updatePlaybackState(String error, int newState) {
        // The position is 0 whenever the player is missing or still preparing.
        updatePlaybackState(error, newState, mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0);
    }

    private void updatePlaybackState(String error, int newState, long position) {
        state = newState;
        // The fixed actions are always offered. PAUSE is added only while playing and PLAY
        // otherwise, so a controller shows the matching button.
        long actions = PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_STOP
                | (state == PlaybackStateCompat.STATE_PLAYING ? PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY);
        // Speed 1.0 and the elapsedRealtime stamp let controllers extrapolate the position while
        // playing.
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder()
                .setActions(actions)
                .setState(state, position, 1.0f, SystemClock.elapsedRealtime());
        if (currentIndex >= 0) {
            // Queue item ids are indexes, so the current index marks the active queue item.
            builder.setActiveQueueItemId(currentIndex);
        }
        if (error != null) {
            // The error text reaches controllers with the unknown-error code.
            builder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, error);
        }
        session.setPlaybackState(builder.build());
    }

    private static MediaDescriptionCompat toDescription(MusicItem item) {
        // An empty albumImg leaves the icon unset instead of parsing an empty Uri.
        return new MediaDescriptionCompat.Builder()
                .setMediaId(String.valueOf(item.mediaId))
                .setTitle(item.title)
                .setSubtitle(item.artist)
                .setIconUri(TextUtils.isEmpty(item.albumImg) ? null : Uri.parse(item.albumImg))
                .build();
    }

    private static MediaMetadataCompat toMetadata(MusicItem item, long duration) {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(item.mediaId))
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, item.title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.artist)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, item.album)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, item.album)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, item.url)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
        // The display icon key is added only when albumImg is non-empty, as in toDescription.
        if (!TextUtils.isEmpty(item.albumImg)) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, item.albumImg);
        }
        return builder.build();
    }
}
