/*
 * Overlays playback controls on a video view: a controller bar, an optional title bar, a centre
 * play/pause button, a buffering indicator, an unlock button and short-lived info panels for seek
 * time, volume and brightness. Public calls and touch gestures mostly post messages to a
 * MessageHandler. That handler shows the controls and hides them after a timeout, refreshes
 * progress on each playback second while they are visible, and fades the info panels. A
 * GestureDetector turns vertical drags on the left third into window brightness changes, drags on
 * the right third into music volume changes, and horizontal drags into a seek preview that is
 * committed when the finger lifts. The seek bar goes through the same startSeek, previewSeek,
 * stopSeek order.
 */
package com.valsaro.android.hbvideoplayer.media;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valsaro.android.hbvideoplayer.R;
import com.valsaro.android.utils.AndroidUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

import tv.danmaku.ijk.media.player.pragma.DebugLog;
import tv.danmaku.ijk.media.widget.IMediaController;
import tv.danmaku.ijk.media.widget.IMediaPlayerControl;

public class MinebexMediaControllerView extends FrameLayout implements IMediaController {
    private static final String TAG = MinebexMediaControllerView.class.getSimpleName();

    /**
     * Message what-code that clears the info panels; it shares the what range with the MESSAGE_
     * codes below, so each value must stay distinct from theirs.
     */
    private static final int FADE_OUT_INFO = 4;

    private final Context context;

    private MediaControllerBar controllerBar;
    private MediaTitleBar titleBar;

    private ImageView unlockButton;
    private RelativeLayout controllerFrame;
    /**
     * While true, onTouchEvent keeps touches away from the gesture detector, and each ACTION_UP
     * only toggles the unlock button.
     */
    private boolean locked = false;

    private IMediaPlayerControl mediaPlayer;

    private final Handler handler;

    private View infoView;
    private TextView infoText;
    private ImageView infoImage;
    private LinearLayout volumeInfoView;
    private View volumeMaxView;
    private View volumeCurrentView;
    private LinearLayout brightnessInfoView;
    private View brightnessMaxView;
    private View brightnessCurrentView;
    private RotationView bufferingView;


    /**
     * Default controller type; while controllerType equals it, horizontal drags never start a
     * seek.
     */
    private static final int LOL = 0;
    private int controllerType = LOL;

    /**
     * What-codes dispatched by MessageHandler.handleMessage; every value here and FADE_OUT_INFO
     * must be unique.
     */
    private static final int MESSAGE_START = 0;
    private static final int MESSAGE_DISMISS = 1;
    private static final int MESSAGE_INFO = 2;
    private static final int MESSAGE_UPDATE_INFO = 3;
    private static final int MESSAGE_UPDATE = 5;
    private static final int MESSAGE_UNLOCK = 9;
    private static final int LOCK_DISMISS = 10;
    private static final int LOCK = 11;

    // Kind of info carried in arg2 of MESSAGE_INFO
    private static final int INFO_VOLUME = 6;
    private static final int INFO_BRIGHTNESS = 7;
    private static final int INFO_SEEK = 8;

    /**
     * Drag mode for the current gesture: chosen in onScroll on the first step that counts, and
     * reset to NONE by each onDown.
     */
    private static final int NONE = 0;
    private static final int VOL = 1;
    private static final int BRIGHT = 2;
    private static final int SEEK = 3;

    private int scrollMode = NONE;
    private boolean adjustEnabled = true;

    private View.OnClickListener screenClickListener;

    private AudioManager audioManager;
    /**
     * When true, previewSeek seeks the player live while music is muted and stopSeek only unmutes;
     * when false, the player seeks once, in stopSeek.
     */
    private boolean muteOnSeek = false;

    private boolean seeking;
    /**
     * Preview position in ms during a drag; seekStart keeps where that drag began.
     */
    private int seekPosition;
    private int seekStart;
    /**
     * Cached by updateProgress; until it first runs this is 0, so seek positions derived from it
     * are 0 as well.
     */
    private int duration;
    private boolean buffering;
    /**
     * True between show() and hide(); gates the dismiss, refresh and button-visibility rules.
     */
    private boolean showing = false;

    /**
     * 0 means no cap; any other value caps the measured width in onMeasure.
     */
    private int maxWidth = 0;

    private final GestureDetector gestureDetector;
    private final GestureListener gestureListener;

    /**
     * Index 0 is the icon used while not playing, index 1 the icon used while playing.
     */
    private int[] playPauseIcons = {R.drawable.ic_funflat_play_big, R.drawable.ic_funflat_stop};
    private ImageView playPauseButton;
    /**
     * When false, hide() leaves the controller bar up and the MESSAGE_UPDATE loop keeps running
     * while playback continues.
     */
    private boolean hideBarOnHide = true;

    private boolean fullScreenEnabled = true;

    private boolean landscape;
    /**
     * Height as a fraction of width; 0.5625 is 9:16, and onMeasure treats only other values as an
     * override.
     */
    private double videoRatio = 0.5625;
    private boolean fitWidth = true;

    private boolean titleBarEnabled = true;

    private ShowListener showCallback;
    private HideListener hideCallback;

    /**
     * Builds the handler and gesture objects before inflation finishes; GestureListener reads the
     * screen size from the context at this point.
     */
    public MinebexMediaControllerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        handler = new MessageHandler(this);
        gestureListener = new GestureListener();
        gestureDetector = new GestureDetector(context, gestureListener);
        if (isInEditMode()) {
            // No animation is loaded in the layout editor
            fadeOutAnimation = null;
        } else {
            fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_fade_out);
        }
    }

    /**
     * Minutes are not wrapped into hours: 125000 ms gives second 5 and minute 2, so "2:05", and
     * 3725000 ms gives "62:05".
     */
    private static String formatTime(int millis) {
        int second = (millis / 1000) % 60;
        int minute = millis / 1000 / 60;
        return String.format(Locale.US, "%01d:%02d", minute, second);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        controllerBar = (MediaControllerBar) findViewById(R.id.media_controller_bar);
        controllerBar.setSeekListener(seekBarListener);
        controllerBar.setHandler(handler);
        controllerBar.setType(controllerType);
        controllerBar.setFullScreenEnable(fullScreenEnabled);
        titleBar = (MediaTitleBar) findViewById(R.id.media_title_bar);
        infoView = findViewById(R.id.media_info_view);
        infoText = (TextView) findViewById(R.id.media_info_text_view);
        infoImage = (ImageView) findViewById(R.id.media_info_image_view);
        controllerFrame = (RelativeLayout) findViewById(R.id.media_controller_frame);
        unlockButton = (ImageView) findViewById(R.id.media_unlock);
        if (unlockButton != null) {
            unlockButton.setOnClickListener(unlockClickListener);
        }
        volumeInfoView = (LinearLayout) findViewById(R.id.info_vol);
        volumeMaxView = findViewById(R.id.vol_max_rate);
        volumeCurrentView = findViewById(R.id.vol_current_rate);

        brightnessInfoView = (LinearLayout) findViewById(R.id.info_bright);
        brightnessMaxView = findViewById(R.id.bright_max_rate);
        brightnessCurrentView = findViewById(R.id.bright_current_rate);

        playPauseButton = (ImageView) findViewById(R.id.media_play_pause_button);
        playPauseButton.setOnClickListener(playPauseClickListener);

        bufferingView = (RotationView) findViewById(R.id.media_controller_buffer_pb);


        // These callbacks keep the centre button in step with the controls: it is forced visible
        // on show, and on hide applyPlayPauseIcon decides whether it stays.
        showCallback = new ShowListener() {
            @Override
            public void onShow() {
                setPauseButtonVisibility(true);
            }
        };
        hideCallback = new HideListener() {
            @Override
            public void onHide() {
                setPauseButtonVisibility(false);
            }
        };

    }

    /*
    * 显示buffering图标
    * */
    public void showBuffering() {
        // Unlike setBuffering(true), this leaves the buffering flag unset, so the play/pause
        // button is not hidden because of it.
        if (!bufferingView.isShown()) {
            bufferingView.setVisibility(VISIBLE);
        }
    }

    /**
     * Stored so that onFinishInflate can pass it on if the bar does not exist yet; any type other
     * than LOL allows horizontal-drag seeking.
     */
    public void setType(int type) {
        controllerType = type;
        if (controllerBar != null) {
            controllerBar.setType(type);
        }
    }

    public void setTypeText(String text) {
        if (titleBar != null) {
            titleBar.setTypeText(text);
        }
    }

    /**
     * 指定controller宽度
     */
    public void setMaxWidth(int w) {
        maxWidth = w;
        requestLayout();
    }

    public void setFullScreenButtonListener(View.OnClickListener listener) {
        if (controllerBar != null) {
            controllerBar.setFullScreenButtonListener(listener);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void setPauseButtonVisibility(boolean visibility) {
        // Picks the icon from the live player state: playing gives playPauseIcons[1], paused or no
        // player gives [0]; true forces the button visible.
        setPlayPauseIcon(visibility, mediaPlayer != null && mediaPlayer.isPlaying() ? playPauseIcons[1] : playPauseIcons[0]);
    }

    private void setPlayPauseIcon(boolean appear, int drawable) {
        applyPlayPauseIcon(appear, drawable, false);
    }

    private void applyPlayPauseIcon(boolean appear, int drawable, boolean force) {
        if (playPauseButton != null) {
            playPauseButton.setImageResource(drawable);
            // Hidden while seeking or buffering, or when the controls are hidden and there is no
            // player, it is playing, or force is set; appear overrides all of this. For example,
            // with the controls hidden and the player paused and force false, the button stays
            // visible.
            boolean hidden = (!showing && (mediaPlayer == null || mediaPlayer.isPlaying() || force)) || seeking || buffering;
            playPauseButton.setVisibility(hidden && !appear ? GONE : VISIBLE);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no player, default handling runs. When locked, only ACTION_UP counts: it shows the
        // unlock button if that button is not visible and hides it otherwise. In every other case
        // all events go to the gesture detector.
        boolean result;
        if (mediaPlayer == null) {
            result = super.onTouchEvent(event);
        } else if (locked && unlockButton != null) {
            if (MotionEvent.ACTION_UP == event.getAction()) {
                handler.sendEmptyMessage(unlockButton.getVisibility() != VISIBLE ? MESSAGE_UNLOCK : LOCK_DISMISS);
            }
            result = true;
        } else {
            if (MotionEvent.ACTION_UP == event.getAction()) {
                handler.sendEmptyMessage(FADE_OUT_INFO);
                // GestureDetector has no end-of-scroll callback, so a drag seek is committed on
                // the lift here; scrollMode stays SEEK until the next onDown resets it.
                if (scrollMode == SEEK) {
                    stopSeek(seekPosition);
                }
            }

            result = gestureDetector.onTouchEvent(event);
        }
        return result;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Any trackball movement shows the controls with the default timeout and is not consumed.
        show();
        return false;
    }

    /**
     * show(0) keeps the controls up with no dismiss timer until stopSeek calls show() again. The
     * info text is sent with arg1 0, so it gets no fade timer. Periodic updates are stopped so
     * they don't overwrite the preview.
     */
    private void startSeek(int pos) {
        seekStart = seekPosition = pos;
        seeking = true;
        show(0);
        setPauseButtonVisibility(false);
        Message.obtain(handler, MESSAGE_INFO, 0, INFO_SEEK, formatTime(pos)).sendToTarget();
        handler.removeMessages(MESSAGE_UPDATE);
        if (muteOnSeek) {
            getAudioManager().setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
    }

    private void previewSeek(int pos) {
        // The arrow direction is taken from the position held before this update: 180° when it
        // lies before the drag's start.
        infoImage.setRotation(seekPosition < seekStart ? 180 : 0);
        seekPosition = pos;
        if (muteOnSeek) {
            mediaPlayer.seekTo(pos);
        }
        // MESSAGE_UPDATE_INFO only replaces the text; it leaves visibility and the fade timer
        // alone.
        Message.obtain(handler, MESSAGE_UPDATE_INFO, formatTime(pos)).sendToTarget();
        if (null != controllerBar) {
            // Moves the bar to the preview position while keeping the player's real buffer
            // percentage.
            controllerBar.updateProgress(pos, mediaPlayer.getBufferPercentage(), duration);
        }
    }

    /**
     * show() restarts the 1.5 s dismiss timer and the info panels are cleared. seeking is cleared
     * before MESSAGE_UPDATE is sent, because the update loop reschedules itself only when not
     * seeking.
     */
    private void stopSeek(int pos) {
        if (!muteOnSeek) {
            mediaPlayer.seekTo(pos);
        } else {
            getAudioManager().setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
        DebugLog.d(TAG, "stopTracking:show");
        show();
        hideInfoViews();
        setPauseButtonVisibility(true);
        // Removing any pending update first leaves a single self-rescheduling refresh chain
        // instead of two.
        handler.removeMessages(MESSAGE_UPDATE);
        seeking = false;
        handler.sendEmptyMessage(MESSAGE_UPDATE);
    }


    /* **************************************************************** IMediaController */

    private AudioManager getAudioManager() {
        // Looked up lazily on first volume or mute use and then reused.
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void setAnchorView(View view) {

    }

    @Override
    public void setMediaPlayer(final IMediaPlayerControl player) {
        controllerBar.setMediaPlayer(player);
        mediaPlayer = player;
        mediaPlayer.addOnPlayStateChangedListener(new IMediaPlayerControl.OnPlayStateChangedListener() {

            @Override
            public void onChanged(int state) {
                switch (state) {
                    case 0:
                        setPlayPauseIcon(false, playPauseIcons[1]);
                        break;
                    case 1:
                        setPlayPauseIcon(true, playPauseIcons[0]);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void setTitle(String title) {
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    /**
     * Caches the duration for seek math, refreshes the bar, and returns the position in ms that
     * the update loop uses to line up its next tick.
     */
    public long updateProgress() {
        if (mediaPlayer == null) {
            return 0;
        }
        duration = mediaPlayer.getDuration();
        controllerBar.refreshPosition();
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * Locking posts MESSAGE_UNLOCK, which shows the unlock button and hides it again after 1.5 s;
     * unlocking hides it at once.
     */
    public void setLock(boolean lock) {
        locked = lock;
        handler.sendEmptyMessage(lock ? MESSAGE_UNLOCK : LOCK_DISMISS);
    }

    @Override
    public void setEnabled(boolean enabled) {
        controllerBar.setEnabled(enabled);
        titleBar.setEnabled(enabled);
        if (playPauseButton != null) {
            playPauseButton.setEnabled(enabled);
        }
    }

    /**
     * While buffering, the play/pause button is hidden. When buffering ends, showing forces it
     * back, and otherwise applyPlayPauseIcon may still keep it visible for a paused player.
     */
    public void setBuffering(boolean value) {
        buffering = value;
        if (buffering) {
            bufferingView.setVisibility(VISIBLE);
            setPauseButtonVisibility(false);
        } else {
            bufferingView.setVisibility(GONE);
            setPauseButtonVisibility(isShowing());
        }
    }

    public void setUnlockVisible(boolean visible) {
        if (unlockButton != null) {
            unlockButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    public void setFitsSystemWindows(boolean fitSystemWindows) {
        super.setFitsSystemWindows(fitSystemWindows);
        if (fitSystemWindows) {
            setSystemUiVisibility(0);
            controllerFrame.setPadding(0, 0, 0, 0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (showing) {
                setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                setSystemUiVisibility(getSystemUiVisibility()
                        | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | SYSTEM_UI_FLAG_FULLSCREEN
                        | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fitWidth) {
            int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            if (maxWidth != 0) {
                w = Math.min(maxWidth, w);
                if (!landscape) {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
                }
            }
            if (!landscape) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (w * 0.5625f), MeasureSpec.EXACTLY);
            }
            // A non-default ratio forces the height in both orientations: portrait uses w ×
            // videoRatio (1080 × 0.75 = 810), and landscape uses w × 0.5625.
            if (videoRatio != 0.5625) {
                heightMeasureSpec = landscape ? MeasureSpec.makeMeasureSpec((int) (w * 0.5625f), MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec((int) (w * videoRatio), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        if (mediaPlayer != null) {
            hide();
            landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            setFitsSystemWindows(!landscape);
            if (!landscape) {
                setLock(false);
                handler.sendEmptyMessage(LOCK_DISMISS);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            });
            setPauseButtonVisibility(!landscape);
            super.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void show() {
        // Default auto-dismiss after 1500 ms.
        show(1500);
    }

    @Override
    public void showOnce(View view) {
    }

    @Override
    public void show(int timeout) {
        if (!showing) {
            restoreSystemUi();
            if (controllerBar != null) {
                controllerBar.show();
            }
            if (titleBar != null && titleBarEnabled) {
                titleBar.show();
            }

            if (volumeInfoView != null) {
                volumeInfoView.setVisibility(GONE);
            }
            if (brightnessInfoView != null) {
                brightnessInfoView.setVisibility(GONE);
            }

            showing = true;
            if (showCallback != null) {
                showCallback.onShow();
            }
            handler.sendEmptyMessage(MESSAGE_UPDATE);
        }
        handler.removeMessages(MESSAGE_DISMISS);
        if (timeout != 0) {
            handler.sendEmptyMessageDelayed(MESSAGE_DISMISS, timeout);
        }
    }

    //show system ui
    public void restoreSystemUi() {
        // Shows the system bars; on KitKat and later, when not fitting system windows, the content
        // still lays out behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !getFitsSystemWindows()) {
            setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            setSystemUiVisibility(SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    @Override
    public void hide() {
        // A pending auto-dismiss is cancelled even when already hidden; with hideBarOnHide set,
        // the update loop stops on its own at its next tick.
        handler.removeMessages(MESSAGE_DISMISS);
        if (showing) {
            hideSystemUi();
            if (controllerBar != null && hideBarOnHide) {
                controllerBar.hide();
            }
            if (titleBar != null && titleBarEnabled) {
                titleBar.hide();
            }
            showing = false;
            if (hideCallback != null) {
                hideCallback.onHide();
            }
        }
    }

    public void hideSystemUi() {
        //hide system ui
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !getFitsSystemWindows()) {
            setSystemUiVisibility(getSystemUiVisibility()
                    | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | SYSTEM_UI_FLAG_FULLSCREEN
                    | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            setSystemUiVisibility(SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Run after show() makes the controls visible.
     */
    public interface ShowListener {
        void onShow();
    }

    /**
     * Run after hide() hides the controls.
     */
    public interface HideListener {
        void onHide();
    }

    /**
     * A new call cancels any earlier fade; a timeout of 0 leaves the text up until hideInfoViews
     * runs.
     */
    private void showInfoText(int timeout, String info) {
        if (infoText != null) {
            infoText.setText(info);
            if (infoView != null) {
                if (infoView.getVisibility() != VISIBLE) {
                    infoView.setVisibility(VISIBLE);
                }
                handler.removeMessages(FADE_OUT_INFO);
                if (timeout != 0) {
                    handler.sendEmptyMessageDelayed(FADE_OUT_INFO, timeout);
                }
            }
        }
    }


    /**
     * Fill height = max height × clamp(level, 0, 100) / 100; for example, 200 px and level 60 give
     * 120 px. The level views' parents must be FrameLayouts for this cast. A missing panel returns
     * before the fade timer is touched, and the timer is shared with the text panel, so the latest
     * call sets the fade for all panels.
     */
    private void showAdjustLevel(int timeout, int mode, int volume) {
        switch (mode) {
            case INFO_VOLUME:
                if (volumeInfoView != null) {
                    LayoutParams params = (LayoutParams) volumeCurrentView.getLayoutParams();
                    params.height = volumeMaxView.getHeight() * Math.max(Math.min(volume, 100), 0) / 100;
                    volumeCurrentView.setLayoutParams(params);

                    if (volumeInfoView.getVisibility() != VISIBLE) {
                        volumeInfoView.setVisibility(VISIBLE);
                    }
                } else {
                    return;
                }
                break;
            case INFO_BRIGHTNESS:
                if (brightnessInfoView != null) {
                    LayoutParams params = (LayoutParams) brightnessCurrentView.getLayoutParams();
                    params.height = brightnessMaxView.getHeight() * Math.max(Math.min(volume, 100), 0) / 100;
                    brightnessCurrentView.setLayoutParams(params);

                    if (brightnessInfoView.getVisibility() != VISIBLE) {
                        brightnessInfoView.setVisibility(VISIBLE);
                    }
                } else {
                    return;
                }
                break;
            // Any other kind falls through and still resets the shared fade timer.
            default:
        }

        handler.removeMessages(FADE_OUT_INFO);
        if (timeout != 0) {
            handler.sendEmptyMessageDelayed(FADE_OUT_INFO, timeout);
        }
    }

    private void setInfoText(String info) {
        if (infoText != null) {
            infoText.setText(info);
        }
    }

    /**
     * Null in the layout editor; loaded from resources otherwise.
     */
    private final Animation fadeOutAnimation;

    private void hideInfoViews() {
        // Clears any pending fade so that it won't run again after this explicit clear.
        handler.removeMessages(FADE_OUT_INFO);
        if (infoView != null && infoView.getVisibility() == VISIBLE) {
            infoView.startAnimation(fadeOutAnimation);
            infoView.setVisibility(GONE);
        }
        if (volumeInfoView != null && volumeInfoView.getVisibility() == VISIBLE) {
            volumeInfoView.setVisibility(GONE);
        }
        if (brightnessInfoView != null && brightnessInfoView.getVisibility() == VISIBLE) {
            brightnessInfoView.setVisibility(GONE);
        }
    }

    @Override
    public void dispatchConfigurationChanged(Configuration newConfig) {
        super.dispatchConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            gestureListener.updateSizes(newConfig.orientation);
        }
    }

    /**
     * Unlocks, hides the unlock button and shows the controls with the default timeout.
     */
    private final View.OnClickListener unlockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setLock(false);
            handler.sendEmptyMessage(LOCK_DISMISS);
            MinebexMediaControllerView.this.show();
        }
    };

    /**
     * Needs an attached player. Starting hides the button unless the controls are showing, tells
     * the listener, and dismisses the controls after 1.5 s. Pausing forces the play icon visible
     * and sends MESSAGE_START with arg1 0, which shows the controls with no dismiss timer.
     */
    private final View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                applyPlayPauseIcon(false, playPauseIcons[1], true);
                if (buttonClickListener != null) {
                    buttonClickListener.show();
                }
                handler.sendEmptyMessageDelayed(MESSAGE_DISMISS, 1500);
            } else {
                mediaPlayer.pause();
                setPlayPauseIcon(true, playPauseIcons[0]);
                if (buttonClickListener != null) {
                    buttonClickListener.hide();
                }
                handler.sendEmptyMessage(MESSAGE_START);
            }
        }
    };

    /**
     * Progress runs from 0 to 1000: position = duration × progress / 1000, done in long because,
     * for example, 10800000 ms × 1000 would overflow an int. Duration 600000 ms at progress 250
     * gives 150000 ms.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            startSeek(mediaPlayer.getCurrentPosition());
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags preview; progress set by the bar itself is ignored.
            if (fromUser) {
                int newPosition = (int) (((long) duration) * progress / 1000L);
                previewSeek(newPosition);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int newPosition = (int) (((long) duration) * seekBar.getProgress() / 1000L);
            stopSeek(newPosition);
        }
    };

    /**
     * Holds the view weakly so queued messages don't keep it alive; messages that arrive after it
     * is collected are dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<MinebexMediaControllerView> viewRef;

        public MessageHandler(MinebexMediaControllerView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            MinebexMediaControllerView view = viewRef.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_START:
                    view.show(msg.arg1);
                    break;
                case MESSAGE_DISMISS:
                    view.hide();
                    break;
                case MESSAGE_INFO:
                    // arg1 is the fade timeout and arg2 the kind: a String with INFO_SEEK goes to
                    // the text panel, an Integer with volume or brightness goes to the level
                    // panels.
                    if (msg.obj != null && msg.obj instanceof String && msg.arg2 == INFO_SEEK) {
                        view.showInfoText(msg.arg1, (String) msg.obj);
                    }
                    if (msg.obj != null && msg.obj instanceof Integer && (msg.arg2 == INFO_VOLUME || msg.arg2 == INFO_BRIGHTNESS)) {
                        view.showAdjustLevel(msg.arg1, msg.arg2, (Integer) msg.obj);
                    }
                    break;
                case MESSAGE_UPDATE_INFO:
                    if (msg.obj != null && msg.obj instanceof String) {
                        view.setInfoText((String) msg.obj);
                    }
                    break;
                case FADE_OUT_INFO:
                    view.hideInfoViews();
                    break;
                case MESSAGE_UPDATE: {
                    long pos = view.updateProgress();
                    // Reschedules only while not seeking, while playing, and while shown or with
                    // the bar kept on hide. The delay lines up with the next whole second:
                    // position 12300 ms gives 1000 − 300 = 700 ms.
                    if (!view.seeking && view.isPlaying() && (view.showing || !view.hideBarOnHide)) {
                        msg = obtainMessage(MESSAGE_UPDATE);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                }
                break;
                case MESSAGE_UNLOCK: {
                    // Shows the unlock button, then queues its hiding after 1.5 s.
                    view.setUnlockVisible(true);
                    sendEmptyMessageDelayed(LOCK_DISMISS, 1500);
                }
                break;
                case LOCK_DISMISS:
                    view.setUnlockVisible(false);
                    break;
                case LOCK:
                    // Locks through setLock, which also posts MESSAGE_UNLOCK.
                    view.setLock(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Turns drag distance into whole steps of verticalStep or horizontalStep pixels; viewWidth
     * splits the screen into thirds.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private int screenWidth;
        private int screenHeight;
        private int viewWidth;
        private int verticalStep;
        private int horizontalStep;
        private int lastScrollStep;

        private WindowManager.LayoutParams windowParams;

        /**
         * Uses the real display size on KitKat and later when the context is an Activity;
         * otherwise, or if that left a zero, it uses the resource metrics. Portrait 1080 × 1920
         * gives verticalStep (1080 × 9 / 16) / 16 = 37 and horizontalStep 36; landscape 1920 ×
         * 1080 gives 67 and 64.
         */
        public GestureListener() {
            if (context instanceof Activity) {
                windowParams = ((Activity) context).getWindow().getAttributes();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Real display size, including the system bars
                    Point screensize = new Point();
                    ((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(screensize);
                    screenWidth = screensize.x;
                    screenHeight = screensize.y;
                }
            }
            if (screenWidth == 0 || screenHeight == 0) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
            }
            if (screenHeight > screenWidth) {
                viewWidth = screenWidth;
                verticalStep = (screenWidth * 9 / 16) / 16;
                horizontalStep = screenWidth / 30;
            } else {
                viewWidth = screenWidth;
                verticalStep = screenHeight / 16;
                horizontalStep = screenWidth / 30;
            }
        }

        /**
         * Uses the long and short sides, so the result doesn't depend on which orientation the
         * size was read in. Portrait height = short side × videoRatio: 1080 × 0.5625 = 607, so
         * verticalStep is 37 and horizontalStep is 36.
         */
        public void updateSizes(int orientation) {
            int height;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                viewWidth = screenHeight > screenWidth ? screenHeight : screenWidth;
                height = screenHeight > screenWidth ? screenWidth : screenHeight;
            } else {
                viewWidth = screenHeight > screenWidth ? screenWidth : screenHeight;
                height = (int) (screenHeight > screenWidth ? screenWidth * videoRatio : screenHeight * videoRatio);
            }
            verticalStep = height / 16;
            horizontalStep = viewWidth / 30;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            if (adjustEnabled) {
                // Keep the parent from intercepting the gesture
                requestDisallowInterceptTouchEvent(true);
            }
            scrollMode = NONE;
            lastScrollStep = 0;
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (screenClickListener != null) {
                screenClickListener.onClick(null);
            }
            playPauseClickListener.onClick(playPauseButton);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!adjustEnabled) {
                return false;
            }

            if (e1 == null || e2 == null) {
                return false;
            }

            int scrollStep;
            switch (scrollMode) {
                case NONE:
                    scrollStep = ((int) e1.getY() - (int) e2.getY()) / verticalStep;
                    if (scrollStep != 0) {
                        if (e1.getX() < viewWidth / 3) {
                            scrollMode = BRIGHT;
                        }
                        if (e1.getX() > viewWidth * 2 / 3) {
                            scrollMode = VOL;
                        }
                    } else {
                        scrollStep = ((int) e2.getX() - (int) e1.getX()) / horizontalStep;
                        if (scrollStep != 0 && controllerType != LOL) {
                            scrollMode = SEEK;
                            startSeek(mediaPlayer.getCurrentPosition());
                        }
                    }
                    break;
                case VOL:
                case BRIGHT:
                    scrollStep = ((int) e1.getY() - (int) e2.getY()) / verticalStep;
                    break;
                case SEEK:
                    // Seek counts at double rate: with a 36 px step, a 90 px drag gives 180 / 36 =
                    // 5.
                    scrollStep = ((int) e2.getX() - (int) e1.getX()) * 2 / horizontalStep;
                    break;
                default:
                    return true;
            }

            // Any change applies exactly one unit in its direction, however far the count jumped:
            // 2 to 5 gives a single +1, then lastScrollStep becomes 5. With no mode chosen,
            // applyScrollAdjust ignores the unit but the count still moves.
            if (scrollStep != lastScrollStep) {
                int diff = scrollStep - lastScrollStep;
                diff = diff < 0 ? -1 : 1;
                applyScrollAdjust(scrollMode, diff);
                lastScrollStep = scrollStep;
            }
            return true;
        }

        /**
         * Volume moves one index, and the percentage shown is index × 100 / max, so 7 of 15 gives
         * 46. Brightness applies only when the context is an Activity. Seek moves 1 s per unit,
         * clamped to the range 0 to duration.
         */
        private void applyScrollAdjust(int mode, int diff) {
            if (mode == VOL) {
                getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, diff, 0);
                int current = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                Message.obtain(handler, MESSAGE_INFO, 1500, INFO_VOLUME, current).sendToTarget();
            } else if (mode == BRIGHT) {
                if (windowParams != null) {
                    // A negative value means the window has no override, so it is seeded from the
                    // system setting, scaled from 0–255 to 0–1.
                    if (windowParams.screenBrightness < 0) {
                        windowParams.screenBrightness = Settings.System.getInt(context.getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS, 0) / 255f;
                    }
                    // Each unit is 17/255, about 0.067, so 15 units cover the full range before
                    // clamping to 0..1.
                    windowParams.screenBrightness += (diff * 17) / 255f;
                    windowParams.screenBrightness = windowParams.screenBrightness > 1.0f ? 1.0f : windowParams.screenBrightness;
                    windowParams.screenBrightness = windowParams.screenBrightness < 0 ? 0 : windowParams.screenBrightness;
                    ((Activity) context).getWindow().setAttributes(windowParams);
                    Message.obtain(handler, MESSAGE_INFO, 1500, INFO_BRIGHTNESS, (int) (windowParams.screenBrightness * 100)).sendToTarget();
                }
            } else if (mode == SEEK) {
                seekPosition = seekPosition + diff * 1000;
                seekPosition = seekPosition < 0 ? 0 : seekPosition;
                seekPosition = seekPosition > duration ? duration : seekPosition;
                previewSeek(seekPosition);
            }
        }

    }

    /**
     * Gets show() when play starts from the button and hide() when it pauses.
     */
    private MediaVisibilityListener buttonClickListener;

    public void setOnButtonClickListener(MediaVisibilityListener listener) {
        buttonClickListener = listener;
    }

    public void setFullScreenEnable(boolean fullScreenEnabled) {
        this.fullScreenEnabled = fullScreenEnabled;
        if (controllerBar != null) {
            controllerBar.setFullScreenEnable(fullScreenEnabled);
        }
    }

    /**
     * When false, onMeasure passes the specs through unchanged; takes effect on the next measure.
     */
    public void setIsFitWidth(boolean isFitWidth) {
        this.fitWidth = isFitWidth;
    }

    /**
     * Called on every single tap with a null view.
     */
    public void setOnScreenClickListener(View.OnClickListener screenClickListener) {
        this.screenClickListener = screenClickListener;
    }

    /**
     * Takes effect on the next show or hide; a title bar that is already visible is left as it is.
     */
    public void setTitleBarEnable(boolean enabled) {
        this.titleBarEnabled = enabled;
    }

    /**
     * Cancels the periodic loop and posts a one-off refresh that reads position, duration and
     * buffer straight from the player. It is skipped when AndroidUtils.isActivityDestroyed reports
     * true, and the loop is not restarted here.
     */
    public void updateProgressBar() {
        handler.removeMessages(MESSAGE_UPDATE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!AndroidUtils.isActivityDestroyed(context)) {
                    int position = mediaPlayer.getCurrentPosition();
                    int duration = mediaPlayer.getDuration();
                    int percent = mediaPlayer.getBufferPercentage();
                    controllerBar.updateProgress(position, percent, duration);
                }
            }
        });
    }

    /**
     * Read by the next onMeasure and updateSizes; no relayout is requested.
     */
    public void setVideoRatio(float videoRatio) {
        this.videoRatio = videoRatio;
    }

    /**
     * Arrays shorter than two are ignored; index 0 is the paused icon and index 1 the playing
     * icon.
     */
    public void setPlayPauseButtonDrawables(int[] drawables) {
        if (drawables != null && drawables.length >= 2) {
            this.playPauseIcons = drawables;
        }
    }

    /**
     * When false, drags do nothing and the parent may intercept them; taps still toggle playback.
     */
    public void setAdjustEnable(boolean adjustEnabled) {
        this.adjustEnabled = adjustEnabled;
    }
}
