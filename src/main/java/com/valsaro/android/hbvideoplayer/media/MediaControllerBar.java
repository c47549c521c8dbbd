/*
 * Bottom playback control bar that holds separate portrait and landscape layouts, shows only the
 * one matching the current orientation, and rebinds its buttons, seek bar and time labels to that
 * layout. onFinishInflate must run first, because updateLayout, called from there and from
 * setMediaPlayer, show and onConfigurationChanged, uses the two layouts it finds. Playback actions
 * go to an IMediaPlayerControl supplied through setMediaPlayer, while lock, aspect ratio, key and
 * hide events post numbered messages to an optional Handler. Progress arrives through
 * refreshPosition or updateProgress and is drawn on a seek bar scaled to 0–1000, and drag
 * callbacks are forwarded to a listener set by setSeekListener.
 */
package com.valsaro.android.hbvideoplayer.media;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valsaro.android.hbvideoplayer.R;

import java.util.Locale;

import tv.danmaku.ijk.media.widget.IMediaPlayerControl;

/**
 * 播放视频的控制条
 */
public class MediaControllerBar extends FrameLayout {
    private static final String LOG_TAG = MediaControllerBar.class.getSimpleName();
    /**
     * Target of playback calls; may stay null, in which case refreshPosition returns 0 and
     * play/pause toggling and the stop key leave playback untouched.
     */
    private IMediaPlayerControl player;

    /**
     * Cached orientation; stays UNDEFINED until the first updateLayout resolves it, after which
     * only onConfigurationChanged replaces it.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;

    private TextView currentTimeView;
    private TextView totalTimeView;

    private SeekBar seekBar;
    /**
     * Outside listener that seekBarListener forwards drag events to; it is read at callback time,
     * so it can be set or replaced after binding.
     */
    private SeekBar.OnSeekBarChangeListener seekListener;

    // 锁屏/解锁 按钮
    private ImageView lockButton;

    // 全屏按钮
    private ImageView fullScreenButton;
    /**
     * Stored so each rebind applies it to the newly found full-screen button; false makes the
     * button INVISIBLE, which keeps its space in the layout.
     */
    private boolean fullScreenEnabled = true;
    /**
     * When set before a rebind, this replaces the default fullScreenClickListener on the
     * full-screen button.
     */
    private View.OnClickListener fullScreenListener;

    // 竖屏下的控制栏
    private RelativeLayout portraitBar;
    // 横屏下的控制栏
    private RelativeLayout landscapeBar;

    // 长宽比例按钮
    private ImageView ratioButton;

    /**
     * True between show and hide; it keeps repeated calls from replaying the slide animations.
     */
    private boolean showing;

    // 控制条控件点击事件的处理Handler
    private Handler handler;

    // 为 0 时隐藏进度条和时间
    private int type = 0;

    public MediaControllerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss once an hour is reached; e.g. 3725000 ms gives
     * 3725 s, hence 1 h, 2 min, 5 s and "01:02:05", while 65000 ms gives "01:05". Fractions of a
     * second are dropped by the integer division.
     */
    private static String formatTime(long timeMs) {
        final int totalSeconds = (int) (timeMs / 1000);
        final int seconds = totalSeconds % 60;
        final int minutes = (totalSeconds / 60) % 60;
        final int hours = totalSeconds / 3600;

        return (hours > 0) ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds) :
                String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * After inflation, finds both orientation layouts and binds the controls of whichever one
     * matches the orientation.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        landscapeBar = (RelativeLayout) findViewById(R.id.media_controller_bar_landscape);
        portraitBar = (RelativeLayout) findViewById(R.id.media_controller_bar_portrait);
        updateLayout();
    }

    /**
     * Points the control fields at the views inside the given layout and wires their listeners,
     * skipping any view that layout lacks. It runs on every updateLayout, so values stored in
     * fields (type, fullScreenEnabled, fullScreenListener) take effect at the next rebind.
     */
    private void bindViews(View view) {
        fullScreenButton = (ImageView) view.findViewById(R.id.media_controller_full_screen);
        if (fullScreenButton != null) {
            fullScreenButton.setVisibility(fullScreenEnabled ? View.VISIBLE : View.INVISIBLE);
            fullScreenButton.requestFocus();
            fullScreenButton.setOnClickListener(fullScreenListener == null ? fullScreenClickListener : fullScreenListener);
        }

        lockButton = (ImageView) view.findViewById(R.id.media_controller_bar_lock);
        if (lockButton != null) {
            lockButton.setOnClickListener(lockClickListener);
        }

        ratioButton = (ImageView) view.findViewById(R.id.media_controller_bar_ratio);
        if (ratioButton != null) {
            ratioButton.setOnClickListener(ratioClickListener);
        }

        seekBar = (SeekBar) view.findViewById(R.id.media_controller_seekbar);
        if (seekBar != null) {
            // type is read only here, so a setType call changes these views only after a later
            // rebind.
            seekBar.setVisibility(type != 0 ? VISIBLE : GONE);
            seekBar.setOnSeekBarChangeListener(seekBarListener);
            seekBar.setThumbOffset(10);
            // Max 1000 matches the per-mille scale used by updateProgress and setBuffer.
            seekBar.setMax(1000);
        }

        totalTimeView = (TextView) view.findViewById(R.id.media_controller_time_total);
        if (totalTimeView != null) {
            totalTimeView.setVisibility(type != 0 ? VISIBLE : GONE);
        }

        currentTimeView = (TextView) view.findViewById(R.id.media_controller_time_current);
        if (currentTimeView != null) {
            currentTimeView.setVisibility(type == 0 ? GONE : VISIBLE);
        }
    }

    /**
     * Stores the player and rebinds; this must come after inflation, since updateLayout uses both
     * layouts.
     */
    public void setMediaPlayer(IMediaPlayerControl player) {
        this.player = player;
        updateLayout();
    }

    /**
     * Show the controller on screen.
     */
    public void show() {
        // Only the first call after hiding takes focus and slides the bar in.
        if (!showing) {
            if (fullScreenButton != null) {
                fullScreenButton.requestFocus();
            }
            Animation flipInFromBottomAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_flip_in_from_bottom);
            startAnimation(flipInFromBottomAnim);

            setVisibility(VISIBLE);
            showing = true;
        }
        // Runs even when already showing, so the visible layout and its bindings are refreshed.
        updateLayout();
    }

    /**
     * hide the controller on screen.
     */
    public void hide() {
        // Removes pending message 5 from the handler before sliding out. An
        // IllegalArgumentException from this sequence is only logged, and showing is cleared
        // either way.
        if (showing) {
            try {
                if (handler != null) {
                    handler.removeMessages(5);
                }
                Animation flipInFromBottomAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_flip_out_to_bottom);
                startAnimation(flipInFromBottomAnim);
                setVisibility(GONE);
            } catch (IllegalArgumentException ex) {
                Log.d(LOG_TAG, "MedimaController already removed");
            }
            showing = false;
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 更新当前的播放位置
     * @return 当前播放位置
     */
    public long refreshPosition() {
        // With no player, returns 0 and leaves the views untouched; otherwise reads position,
        // duration and buffer percentage and pushes them through updateProgress.
        if (player == null) {
            return 0;
        }

        final int position = player.getCurrentPosition();
        final int duration = player.getDuration();
        updateProgress(position, player.getBufferPercentage(), duration);
        return position;
    }

    /**
     * Draws position as per-mille of duration, e.g. 30000 of 120000 ms gives progress 250; when
     * duration is 0 or negative the progress is left as is, but the buffer and both time labels
     * are still updated.
     */
    public void updateProgress(int position, int percent, int duration) {
        if (seekBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            setBuffer(percent);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(formatTime(duration));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(formatTime(position));
        }
    }

    public void setBuffer(int percent) {
        if (seekBar != null) {
            // Maps a 0–100 percentage onto the 0–1000 seek bar scale, e.g. 45% becomes 450.
            int secondaryProgress = percent * 10;
            seekBar.setSecondaryProgress(secondaryProgress);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Headset hook, play/pause and space toggle playback and consume the key; stop only pauses
        // a playing player and consumes both its down and up events; any other key posts message 0
        // with arg1 3000 and continues to normal dispatch.
        int keyCode = event.getKeyCode();
        // Only the first key-down event of a held key toggles, so auto-repeat and key-up do not
        // flip play and pause back and forth.
        final boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (uniqueDown && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE)) {
            togglePlayPause();
            if (handler != null) {
                Message.obtain(handler, 0, 3000, 0).sendToTarget();
            }
            if (fullScreenButton != null) {
                fullScreenButton.requestFocus();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
            return true;
        } else {
            if (handler != null) {
                Message.obtain(handler, 0, 3000, 0).sendToTarget();
            }
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Chooses start or pause from isPlaying; does nothing without a player.
     */
    private void togglePlayPause() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
        }
    }

    /**
     * Enables or disables only the controls bound from the currently visible layout, then the bar
     * itself.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (fullScreenButton != null) {
            fullScreenButton.setEnabled(enabled);
        }
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }

        if (lockButton != null) {
            lockButton.setEnabled(enabled);
        }
        if (ratioButton != null) {
            ratioButton.setEnabled(enabled);
        }

        super.setEnabled(enabled);
    }

    public void setSeekListener(SeekBar.OnSeekBarChangeListener seekListener) {
        this.seekListener = seekListener;
    }

    /**
     * Resolves the orientation once from the resource configuration, falling back to display
     * rotation (90 or 270 degrees is landscape, anything else portrait), then shows the matching
     * layout, hides the other and rebinds to it. Both layouts are dereferenced without a null
     * check, so they must exist in the inflated XML.
     */
    public void updateLayout() {
        if (orientation == Configuration.ORIENTATION_UNDEFINED) {
            orientation = getResources().getConfiguration().orientation;
        }
        if (orientation == Configuration.ORIENTATION_UNDEFINED) {
            int screenOrientation = ((WindowManager)getContext().
                    getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).
                    getDefaultDisplay().getRotation();
            switch (screenOrientation)
            {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    orientation = Configuration.ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    orientation = Configuration.ORIENTATION_LANDSCAPE;
                    break;
                default:
                    orientation = Configuration.ORIENTATION_PORTRAIT;
            }
        }
        boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
        portraitBar.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        landscapeBar.setVisibility(isLandscape ? View.VISIBLE : View.GONE);

        View controllerBar = isLandscape ? landscapeBar : portraitBar;
        bindViews(controllerBar);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
        updateLayout();

        // After rebinding to the other layout's controls, these are re-enabled when the player is
        // in a playback state.
        if (player != null && player.isInPlaybackState()) {
            setEnabled(true);
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFullScreenButtonListener(View.OnClickListener fullScreenListener) {
        this.fullScreenListener = fullScreenListener;
    }

    public void setFullScreenEnable(boolean fullScreenEnable) {
        fullScreenEnabled = fullScreenEnable;
        if (fullScreenButton != null) {
            fullScreenButton.setVisibility(fullScreenEnable ? VISIBLE : INVISIBLE);
        }
    }

    /* listener */
    // 全屏/竖屏按钮
    private View.OnClickListener fullScreenClickListener = new View.OnClickListener() {
        // In landscape the tap is handled as back on the host activity; otherwise landscape
        // orientation is requested. The cast requires the context to be a FragmentActivity.
        public void onClick(View v) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((FragmentActivity) getContext()).onBackPressed();
            } else {
                ((FragmentActivity) getContext()).setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    };

    // 锁定 按钮
    private View.OnClickListener lockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Posts message 11 and then message 1, both with zero arguments, in that order;
            // nothing is sent without a handler.
            if (handler != null) {
                Message.obtain(handler, 11, 0, 0).sendToTarget();
                Message.obtain(handler, 1, 0, 0).sendToTarget();
            }
        }
    };

    // 长宽比例按钮
    private View.OnClickListener ratioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cycles the player's aspect ratio from 0 to 4 to 5 and back to 0, any other value
            // also going to 0, and sets the icon drawable chosen for each step before posting
            // message 0 with arg1 3000.
            switch (player.getAspectRatio()) {
                case 0:
                    player.setAspectRatio(4);
                    ratioButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.media_controller_16_9_ratio_button));
                    break;
                case 4:
                    player.setAspectRatio(5);
                    ratioButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.media_controller_4_3_ratio_button));
                    break;
                default:
                    player.setAspectRatio(0);
                    ratioButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.media_controller_default_ratio_button));
            }
            if (handler != null) {
                Message.obtain(handler, 0, 3000, 0).sendToTarget();
            }
        }
    };

    // 播放，暂停按钮
    private View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        // Toggles playback and posts message 0 with arg1 3000, as the key handler does.
        public void onClick(View v) {
            togglePlayPause();
            if (handler != null) {
                Message.obtain(handler, 0, 3000, 0).sendToTarget();
            }
        }
    };

    // 进度条拖动
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Each callback is passed on unchanged to seekListener when one is set, and dropped
        // otherwise.
        public void onStartTrackingTouch(SeekBar bar) {
            if (seekListener != null) {
                seekListener.onStartTrackingTouch(bar);
            }
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (seekListener != null) {
                seekListener.onProgressChanged(bar, progress, fromUser);
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            if (seekListener != null) {
                seekListener.onStopTrackingTouch(bar);
            }
        }
    };
}
