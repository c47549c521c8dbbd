/*
 * Shows the now-playing screen and drives a media session through MediaControllerCompat. onCreate
 * only looks up views. Once the base class reports the controller connected, the activity
 * registers a callback, draws the current state and metadata, and attaches the click and seek
 * listeners. Each playback state change updates the buttons and buffering view, and starts or
 * stops a timer that posts a position estimate to the main thread once a second. Metadata sets the
 * titles, the seek bar range and the album art. onDestroy stops the timer, shuts down the
 * scheduler and unregisters the callback.
 */
package com.valsaro.android.audio.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.audio.R;
import com.valsaro.android.audio.fragment.PlaylistListDialogFragment;
import com.valsaro.android.player.PlayerBaseActivity;
import com.valsaro.android.player.utils.PlayerPrefUtils;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.BitmapUtils;
import com.valsaro.android.utils.NetworkUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@AnalysePage(pageName = "播放详情页")
@Router(value = "bb/forum/audio_player", isPublic = false, bundleName = "Tool_Audio")
public class NowPlayingActivity extends PlayerBaseActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	private ImageView albumBackground;
	private ImageView albumArt;
	private View controllerView;
	private SeekBar seekBar;
	private TextView currentPositionText;
	private TextView totalDurationText;
	private ImageView playModeButton;
	private ImageView previewButton;
	private ImageView playPauseButton;
	private ImageView nextButton;
	private ImageView playListButton;

	private View bufferingView;
	private TextView networkTipView;

	/**
	 * Handle of the current repeating progress tick. It is null until the first start, and
	 * cancelling it does not clear it.
	 */
	private ScheduledFuture<?> progressTask;
	/**
	 * Last non-null state from the controller. The play/pause toggle and the position estimate
	 * both read it.
	 */
	private PlaybackStateCompat playbackState;
	/**
	 * Its single thread only fires ticks; all view work is posted through the handler.
	 */
	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Built when the activity is constructed on the main thread, so runnables posted to it run on
	 * the main looper.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.audio_activity_audio_player);

		albumBackground = (ImageView) findViewById(R.id.album_background);
		albumArt = (ImageView) findViewById(R.id.player_album_art);
		controllerView = findViewById(R.id.player_controller);
		seekBar = (SeekBar) findViewById(R.id.player_seekbar);
		currentPositionText = (TextView) findViewById(R.id.player_curr_pos);
		totalDurationText = (TextView) findViewById(R.id.player_total_pos);
		playModeButton = (ImageView) findViewById(R.id.player_play_mode);
		previewButton = (ImageView) findViewById(R.id.player_play_preview);
		playPauseButton = (ImageView) findViewById(R.id.player_play_play);
		nextButton = (ImageView) findViewById(R.id.player_play_next);
		playListButton = (ImageView) findViewById(R.id.player_play_list);

		bufferingView = findViewById(R.id.buffering_view);
		networkTipView = (TextView) findViewById(R.id.network_tip);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.player_play_mode) {
			// switchPlayMode advances the stored mode, which is then read back and mapped: 0 means
			// repeat all without shuffle, 2 means repeat one, and 1 means shuffle with no repeat.
			// Any other value sends no transport command.
			PlayerPrefUtils.switchPlayMode();
			int type = PlayerPrefUtils.getPlayMode();
			if (type == 0) {
				getMediaControllerCompat().getTransportControls().setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL);
				getMediaControllerCompat().getTransportControls().setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_NONE);
			} else if (type == 2) {
				getMediaControllerCompat().getTransportControls().setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ONE);
				getMediaControllerCompat().getTransportControls().setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_NONE);
			} else if (type == 1) {
				getMediaControllerCompat().getTransportControls().setRepeatMode(PlaybackStateCompat.REPEAT_MODE_NONE);
				getMediaControllerCompat().getTransportControls().setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_ALL);
			}
			Map<String, Object> analyseParams = new HashMap<>();
			// Logs the mode as it stands after the switch.
			analyseParams.put("type", PlayerPrefUtils.getPlayMode());
			AnalyseManager.getInstance().onEventWithPage(this, "播放详情页_播放模式", analyseParams);
		} else if (id == R.id.player_play_preview) {
			//上一首
			AnalyseManager.getInstance().onEventWithPage(this, "播放详情页_上一首", null);
			getMediaControllerCompat().getTransportControls().skipToPrevious();
		} else if (id == R.id.player_play_play) {
			// With no state received yet, the tap counts as not playing and sends play.
			if (playbackState != null && playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
				AnalyseManager.getInstance().onEventWithPage(this, "播放详情页_暂停按钮", null);
				getMediaControllerCompat().getTransportControls().pause();
			} else {
				AnalyseManager.getInstance().onEventWithPage(this, "播放详情页_播放按钮", null);
				getMediaControllerCompat().getTransportControls().play();
			}
		} else if (id == R.id.player_play_next) {
			//下一首
			AnalyseManager.getInstance().onEventWithPage(this, "播放详情页_下一首", null);
			getMediaControllerCompat().getTransportControls().skipToNext();
		} else if (id == R.id.player_play_list) {
			//查看播放列表
			AnalyseManager.getInstance().onEventWithPage(this, "播放详情页_节目列表", null);
			PlaylistListDialogFragment.newInstance()
					.show(getSupportFragmentManager(), "PlaylistListDialogFragment");
		}
	}

	@Override
	public void onMediaControllerConnected() {
		super.onMediaControllerConnected();

		MediaControllerCompat controller = getMediaControllerCompat();
		// Registered here and removed in onDestroy.
		controller.registerCallback(mediaControllerCallback);

		final PlaybackStateCompat playbackState = controller.getPlaybackState();

		updatePlaybackState(playbackState);

		final MediaMetadataCompat metadata = controller.getMetadata();
		if (metadata != null) {
			updateDescription(metadata.getDescription());
			updateMetadata(metadata);
		}

		// Runs once right away, so the seek bar shows the stored position even when playback is
		// paused.
		updateProgress();
		// Ticks also start for buffering, but updateProgress only extrapolates while the state is
		// playing.
		if (playbackState != null && (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING
				|| playbackState.getState() == PlaybackStateCompat.STATE_BUFFERING)) {
			startProgressUpdates();
		}

		updatePlayModeIcon();
		// Listeners are attached only now, because every handler goes through
		// getMediaControllerCompat().
		bindListeners();
		updateNetworkTip();
	}

	private void updatePlaybackState(PlaybackStateCompat state) {
		// A null state is ignored, and the previous one stays in the field.
		if (state != null) {
			this.playbackState = state;
			switch (state.getState()) {
				// Unlike the paused case, none and stopped leave controllerView's visibility as it
				// was.
				case PlaybackStateCompat.STATE_NONE:
				case PlaybackStateCompat.STATE_STOPPED:
					bufferingView.setVisibility(View.INVISIBLE);
					playPauseButton.setVisibility(View.VISIBLE);
					playPauseButton.setImageResource(R.drawable.shequ_ic_play_play);
					stopProgressUpdates();
					break;
				case PlaybackStateCompat.STATE_PAUSED:
					controllerView.setVisibility(View.VISIBLE);
					bufferingView.setVisibility(View.INVISIBLE);
					playPauseButton.setVisibility(View.VISIBLE);
					playPauseButton.setImageResource(R.drawable.shequ_ic_play_play);
					stopProgressUpdates();
					break;
				case PlaybackStateCompat.STATE_BUFFERING:
					// The buffering view takes the play button's place; the button's icon is left
					// untouched.
					playPauseButton.setVisibility(View.INVISIBLE);
					bufferingView.setVisibility(View.VISIBLE);

					stopProgressUpdates();
					break;
				case PlaybackStateCompat.STATE_PLAYING:
					bufferingView.setVisibility(View.INVISIBLE);
					playPauseButton.setVisibility(View.VISIBLE);
					playPauseButton.setImageResource(R.drawable.shequ_ic_play_stop);
					controllerView.setVisibility(View.VISIBLE);
					startProgressUpdates();
					break;
			}
		}
	}

	private void updateDescription(MediaDescriptionCompat description) {
		if (description != null) {
			setCenterTitle(description.getTitle());
			setCenterSubTitle(description.getSubtitle());

			// Art loads only when an icon URI is present; otherwise the previous images stay.
			if (description.getIconUri() != null) {
				loadAlbumArt(description.getIconUri().toString());
			}
		}
	}

	private void updateMetadata(MediaMetadataCompat metadata) {
		if (metadata != null) {
			// The duration is in milliseconds and is narrowed to int for the seek bar range. For
			// example, 185000 ms gives a max of 185000 and a label of 185 seconds, shown as 03:05.
			int duration = (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
			seekBar.setMax(duration);
			totalDurationText.setText(DateUtils.formatElapsedTime(duration / 1000));
		}
	}

	private final MediaControllerCompat.Callback mediaControllerCallback
			= new MediaControllerCompat.Callback() {
		@Override
		public void onPlaybackStateChanged(PlaybackStateCompat state) {
			updatePlaybackState(state);
			updateNetworkTip();
		}

		@Override
		public void onMetadataChanged(MediaMetadataCompat metadata) {
			// Null metadata is skipped entirely, including the network tip refresh.
			if (metadata != null) {
				updateDescription(metadata.getDescription());
				updateMetadata(metadata);
				updateNetworkTip();
			}
		}

		@Override
		public void onShuffleModeChanged(int shuffleMode) {
			super.onShuffleModeChanged(shuffleMode);
			updatePlayModeIcon();
		}

		@Override
		public void onRepeatModeChanged(int repeatMode) {
			super.onRepeatModeChanged(repeatMode);
			updatePlayModeIcon();
		}
	};

	private void startProgressUpdates() {
		// Cancels any earlier task first, so at most one repeating tick is scheduled at a time.
		stopProgressUpdates();
		// After onDestroy shuts the scheduler down, new tasks would be rejected, so scheduling is
		// skipped.
		if (!scheduler.isShutdown()) {
			progressTask = scheduler.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					// Runs on the scheduler thread 100 ms after start and then every 1000 ms,
					// handing the view update to the main thread.
					handler.post(progressUpdater);
				}
			}, 100, 1000, TimeUnit.MILLISECONDS);
		}
	}

	private void stopProgressUpdates() {
		if (progressTask != null) {
			// Passing false lets a tick already running finish, and an update it has already
			// posted can still run.
			progressTask.cancel(false);
		}
	}

	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			updateProgress();
		}
	};

	private void updateProgress() {
		if (playbackState != null) {
			// The reported position is the one recorded at the state's last position update time.
			long currentPosition = playbackState.getPosition();
			if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
				// While playing, the position is extrapolated as position plus elapsed time times
				// speed. With 30000 ms reported 2500 ms ago at speed 1.0, the bar shows 32500.
				int timeDelta = (int) (SystemClock.elapsedRealtime() -
						playbackState.getLastPositionUpdateTime());
				final float speed = playbackState.getPlaybackSpeed();
				long estimatedPosition = (long) (currentPosition + (long) timeDelta * speed);
				currentPosition = estimatedPosition;
			}
			seekBar.setProgress((int) currentPosition);
		}
	}

	private void updateNetworkTip() {
		if (NetworkUtils.isNetworkAvailable(mContext)) {
			networkTipView.setVisibility(View.GONE);
		} else {
			networkTipView.setVisibility(View.VISIBLE);
		}
	}

	private void bindListeners() {
		//播放进度拖动
		seekBar.setOnSeekBarChangeListener(this);
		//播放模式
		playModeButton.setOnClickListener(this);
		//上一首
		previewButton.setOnClickListener(this);
		//播放暂停
		playPauseButton.setOnClickListener(this);
		//下一首
		nextButton.setOnClickListener(this);
		//播放列表
		playListButton.setOnClickListener(this);
	}

	/**
	 * 加载专辑封面和背景图，背景图模糊处理
	 */
	private void loadAlbumArt(final String url) {
		// A null or empty URL leaves both images unchanged.
		if (TextUtils.isEmpty(url)) {
			return;
		}

		AsyncTask asyncTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				return loadBitmap(params);
			}

			@Override
			protected void onPostExecute(Object bitmap) {
				showBitmap((Bitmap) bitmap);
			}

			protected Bitmap loadBitmap(Object[] params) {
				// get() loads synchronously, which is why this runs in doInBackground. A 100x100
				// centre crop is blurred with radius 10 for the background.
				Object drawable = ImageLoader.with(mContext)
						.load(url)
						.centerCrop()
						.resize(100, 100)
						.get();
				// Any drawable that is not a BitmapDrawable yields null, and the background then
				// stays as it was.
				return drawable instanceof BitmapDrawable ?
						BitmapUtils.blurBitmap(mContext, ((BitmapDrawable) drawable).getBitmap(),
								10) : null;
			}

			protected void showBitmap(Bitmap bitmap) {
				// Views are left alone once the activity is finishing.
				if (!isFinishing()) {
					if (bitmap != null) {
						albumBackground.setImageBitmap(bitmap);
					}

					// The sharp album art is loaded separately at full size, even when the blurred
					// background failed.
					ImageLoader.with(mContext)
							.load(url)
							.centerCrop()
							.dontAnimate()
							.into(albumArt);
				}
			}
		};

		// No parameters are needed, because the task reads url from the enclosing method.
		AndroidUtils.executeAsync(asyncTask, new Object[0]);
	}

	public void updatePlayModeIcon() {
		// Uses the same 0/2/1 mapping as the play-mode click; any other value leaves the icon as
		// it is.
		int type = PlayerPrefUtils.getPlayMode();
		if (type == 0) {
			playModeButton.setImageResource(R.drawable.sheuq_ic_play_xunhuan);
		} else if (type == 2) {
			playModeButton.setImageResource(R.drawable.sheuq_ic_play_danqu);
		} else if (type == 1) {
			playModeButton.setImageResource(R.drawable.sheuq_ic_play_random);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Fires both for drags and for the timer's setProgress calls, so the label follows
		// playback. For example, 65000 ms shows as 01:05.
		currentPositionText.setText(DateUtils.formatElapsedTime(progress / 1000));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the ticks so the timer does not move the thumb while the user drags it.
		stopProgressUpdates();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The progress value is already in milliseconds. Ticks restart whatever the state, and
		// while not playing they keep showing the reported position.
		getMediaControllerCompat().getTransportControls().seekTo((long) seekBar.getProgress());
		startProgressUpdates();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is cancelled before the scheduler is shut down, so no new tick can be
		// scheduled afterwards.
		stopProgressUpdates();
		scheduler.shutdown();
		// The controller may never have connected, so the callback is removed only when one
		// exists.
		if (getMediaControllerCompat() != null) {
			getMediaControllerCompat().unregisterCallback(mediaControllerCallback);
		}
	}
}
