/*
 * Shows a bottom mini player bound to a MediaControllerCompat: the current item's title, subtitle
 * and artwork, a play/pause toggle, a button that opens NowPlayingActivity, and a progress bar.
 * setMediaController binds the controller, and after that mediaCallback pushes state and metadata
 * changes into updatePlaybackState, updateDescription and updateDuration. While playing, a
 * single-thread scheduler ticks once a second and posts to a Handler, so updateProgress touches
 * views on the handler's thread and extrapolates the position from the last stored state. release
 * unregisters the callback and shuts the scheduler down, after which progress ticking cannot
 * restart.
 */
package com.valsaro.android.audio.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.audio.R;
import com.valsaro.android.audio.activity.NowPlayingActivity;
import com.valsaro.android.player.utils.PlayerUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AudioBottomView extends FrameLayout implements View.OnClickListener {

    private Context context;
    private MediaControllerCompat mediaController;
    /**
     * Last non-null state from the controller. onClick uses it to choose pause or play, and
     * updateProgress extrapolates from it. It stays null until the first non-null state arrives.
     */
    private PlaybackStateCompat playbackState;

    private ProgressBar progressBar;
    private ImageView albumImage;
    private TextView audioNameView;
    private TextView albumNameView;
    private ImageView playIcon;
    private ImageView playListIcon;

    /**
     * Runs the tick off the UI thread. Once release shuts it down it cannot be reused, which is
     * why startProgressUpdates checks isShutdown.
     */
    private final ScheduledExecutorService scheduler = Executors
            .newSingleThreadScheduledExecutor();
    /**
     * Takes the looper of the thread that constructs the view. progressUpdater is posted here so
     * progress bar writes happen on that thread and not on the scheduler's.
     */
    private final Handler handler = new Handler();
    /**
     * The one repeating tick currently scheduled, if any. It stays set after cancellation, and
     * cancelling it again has no further effect.
     */
    private ScheduledFuture<?> progressFuture;

    public AudioBottomView(Context context) {
        this(context, null);
    }

    public AudioBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        this.context = getContext();
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.audio_play_bottom_view, this, true);
        progressBar = (ProgressBar) findViewById(R.id.pb_play_progress);
        albumImage = (ImageView) findViewById(R.id.iv_album_img);
        audioNameView = (TextView) findViewById(R.id.tv_audio_name);
        albumNameView = (TextView) findViewById(R.id.tv_album_name);
        playIcon = (ImageView) findViewById(R.id.iv_play_icon);
        playListIcon = (ImageView) findViewById(R.id.iv_play_list);
        playIcon.setOnClickListener(this);
        playListIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_play_icon) {
            // Taps do nothing before a controller is bound, and also when the player is disabled
            // and no controller was stored.
            if (mediaController == null) {
                return;
            }
            // Only PLAYING maps to pause. A null state, PAUSED, BUFFERING or STOPPED all send
            // play.
            if (playbackState != null
                    && playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                mediaController.getTransportControls().pause();
            }else {
                mediaController.getTransportControls().play();
            }
            // The same analytics event is logged whichever command was sent.
            AnalyseManager.getInstance().onEventWithPage(context, "育儿圈_儿歌_儿歌详情页_底部播放条_暂停/播放点击", null);
        } else if (v.getId() == R.id.iv_play_list) {
            AnalyseManager.getInstance().onEventWithPage(context, "育儿圈_儿歌_儿歌详情页_底部播放条_播放详情点击", null);
            context.startActivity(new Intent(context, NowPlayingActivity.class));
        }

    }

    public void setMediaController(MediaControllerCompat mediaController) {
        // With the player disabled the bar hides itself and keeps no controller, so clicks are
        // ignored and release also returns early.
        if (!PlayerUtils.isPlayerEnabled()) {
            setVisibility(GONE);
            return;
        }
        this.mediaController = mediaController;

        // From here on, state and metadata changes arrive through mediaCallback.
        this.mediaController.registerCallback(mediaCallback);
        PlaybackStateCompat state = mediaController.getPlaybackState();
        updatePlaybackState(state);
        MediaMetadataCompat metadata = mediaController.getMetadata();
        if (metadata != null) {
            updateDescription(metadata.getDescription());
            updateDuration(metadata);
        }
        // Draws the starting position at once instead of waiting for the first tick, which comes
        // 100 ms after scheduling.
        updateProgress();
        // For PLAYING this just restarts the ticker that updatePlaybackState already started. For
        // BUFFERING it overrides the stop that updatePlaybackState just did, so a stream that is
        // buffering at first bind still ticks, while later BUFFERING callbacks stop it.
        if (state != null && (state.getState() == PlaybackStateCompat.STATE_PLAYING ||
                state.getState() == PlaybackStateCompat.STATE_BUFFERING)) {
            startProgressUpdates();
        }
    }

    private void updatePlaybackState(PlaybackStateCompat state) {
        if (state == null) {
            return;
        }
        this.playbackState = state;
        // Maps each state to visibility, icon and ticker. PLAYING shows the stop icon and ticks,
        // PAUSED shows the play icon and freezes, and NONE and STOPPED hide the bar.
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
                setVisibility(VISIBLE);
                playIcon.setImageResource(R.drawable.shequ_ic_play_stop);
                startProgressUpdates();
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                setVisibility(VISIBLE);
                playIcon.setImageResource(R.drawable.shequ_ic_play_play);
                stopProgressUpdates();
                break;
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
                setVisibility(GONE);
                playIcon.setImageResource(R.drawable.shequ_ic_play_play);
                stopProgressUpdates();
                break;
            // The icon is left as it was, so buffering after play keeps the stop icon.
            case PlaybackStateCompat.STATE_BUFFERING:
                setVisibility(VISIBLE);
                stopProgressUpdates();
                break;
            // Other states, such as ERROR, change nothing on screen, though the state was still
            // stored above.
            default:
        }
    }

    private void updateDescription(final MediaDescriptionCompat description) {
        audioNameView.setText(description.getTitle());
        albumNameView.setText(description.getSubtitle());

        // Without an icon URI the album image is not reset and keeps the image it showed before.
        if (description.getIconUri() != null) {
            ImageLoader.with(context).load(description.getIconUri().toString())
                    .withDefaults().withCrop().withFade().into(albumImage);
        }
    }

    private void updateDuration(MediaMetadataCompat metadata) {
        if (metadata != null) {
            // Duration is in milliseconds and becomes the bar's max, so progress is also set in
            // milliseconds, and a missing duration key reads as 0. The int cast holds values only
            // up to 2,147,483,647 ms, about 24.8 days.
            int duration = (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
            progressBar.setMax(duration);
        }
    }

    private void startProgressUpdates() {
        // Cancelling first keeps at most one repeating tick alive, since both updatePlaybackState
        // and setMediaController can start it.
        stopProgressUpdates();
        if (!scheduler.isShutdown()) {
            // The first tick comes 100 ms from now, then one every 1000 ms. The scheduler thread
            // only posts progressUpdater and never touches the view itself.
            progressFuture = scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    handler.post(progressUpdater);
                }
            }, 100, 1000, TimeUnit.MILLISECONDS);
        }
    }

    private void stopProgressUpdates() {
        if (progressFuture != null) {
            // false means a tick that is already running is not interrupted, and a progressUpdater
            // already posted to the handler still runs once.
            progressFuture.cancel(false);
        }
    }

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    private void updateProgress() {
        if (playbackState == null) {
            return;
        }
        long currentPosition = playbackState.getPosition();
        // The position advances only while PLAYING. In any other state the stored position is
        // shown as it is.
        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            // extrapolate the position from the last update time and the playback speed
            long timeDelta = SystemClock.elapsedRealtime() -
                    playbackState.getLastPositionUpdateTime();
            // Example: a position of 30000 ms stored 2500 ms ago at speed 1.0 gives 30000 + 2500 ×
            // 1.0 = 32500 ms. The product is a float, and the compound assignment converts it back
            // to long.
            currentPosition += (int) timeDelta * playbackState.getPlaybackSpeed();
        }
        // Cast to int to match the millisecond max that updateDuration sets.
        progressBar.setProgress((int) currentPosition);
    }

    private MediaControllerCompat.Callback mediaCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
            updatePlaybackState(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
            // A null metadata update is ignored, leaving the previous title, artwork and max on
            // screen.
            if (metadata != null) {
                updateDescription(metadata.getDescription());
                updateDuration(metadata);
            }
        }
    };

    public void release() {
        if (!PlayerUtils.isPlayerEnabled()) {
            return;
        }
        if (mediaController != null) {
            mediaController.unregisterCallback(mediaCallback);
        }
        // Scheduled executors cancel periodic tasks on shutdown by default, so this stops the
        // tick, and later startProgressUpdates calls do nothing. A view bound again after release
        // shows state but no moving progress.
        scheduler.shutdown();
    }

}
