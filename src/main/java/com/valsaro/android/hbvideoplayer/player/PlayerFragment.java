/*
 * Plays one video in an IjkVideoView paired with a MinebexMediaControllerView, both set up from
 * the fragment arguments in onCreateView. Remote http(s) paths go through VideoCacheHelper's
 * proxy. On a playback error with network available, that cache is disabled and the entry for the
 * path is deleted, then a dialog offers to close the activity. savedPosition starts as the
 * arguments' offset, is updated on pause and is sought to on each prepare when type is not 0.
 * Lifecycle callbacks keep the screen on while resumed and switch the window's system bars between
 * normal and full screen by orientation, restoring the status bar color captured in onAttach.
 */
package com.valsaro.android.hbvideoplayer.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valsaro.android.hbvideoplayer.R;
import com.valsaro.android.hbvideoplayer.media.MinebexMediaControllerView;
import com.valsaro.android.hbvideoplayer.utils.OrientationUtils;
import com.valsaro.android.media.cache.VideoCacheHelper;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.NetworkUtils;
import com.valsaro.android.utils.ToastUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;
import tv.danmaku.ijk.media.widget.OnBufferingStatusListener;

public class PlayerFragment extends Fragment {
    /**
     * Set in onCreateView and null before it, which setOnScreenClickListener checks.
     */
    private MinebexMediaControllerView controllerView;
    private IjkVideoView videoView;
    /**
     * Offset passed to seekTo when the player is prepared and type is not 0.
     */
    private int savedPosition = 0;
    /**
     * Stored so the completion wrapper built in onCreateView can call a listener given before the
     * view existed.
     */
    private IMediaPlayer.OnCompletionListener completionListener;
    private View.OnClickListener screenClickListener;
    /**
     * Status bar color read in onAttach on Lollipop and later and brought back by applyWindowMode
     * outside full screen; older versions never read it.
     */
    private int statusBarColor = Color.TRANSPARENT;

    public static PlayerFragment newInstance(Bundle bundle) {
        PlayerFragment fragment = new PlayerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_player, container, false);
        // Argument defaults: type 0 starts playback at once and skips the seek on prepare.
        // Gestures, fullscreen, fit width and title bar default to enabled, and ratio defaults to
        // 0.5625, which is 9/16.
        final int type = getArguments().getInt("type", 0);
        final String typeText = getArguments().getString("type_text");
        savedPosition = getArguments().getInt("position", 0);
        boolean autoPlay = getArguments().getBoolean("auto_play", false);
        getArguments().getBoolean("async", false);
        float ratio = getArguments().getFloat("ratio", 0.5625f);
        boolean enableGesture = getArguments().getBoolean("enable_gesture", true);
        boolean enableFullScreen = getArguments().getBoolean("enable_fullscreen", true);
        boolean fitWidth = getArguments().getBoolean("is_fit_width", true);
        boolean enableTitleBar = getArguments().getBoolean("enable_titlebar", true);
        // path is required: a missing value makes the startsWith check below throw.
        final String path = getArguments().getString("path");
        controllerView = (MinebexMediaControllerView) rootView.findViewById(R.id.media_controller_view);
        controllerView.setTitle(getArguments().getString("title"));
        controllerView.setType(type);
        controllerView.setTypeText(typeText);
        controllerView.setVideoRatio(ratio);
        controllerView.setAdjustEnable(enableGesture);
        controllerView.setFullScreenEnable(enableFullScreen);
        controllerView.setIsFitWidth(fitWidth);
        controllerView.setOnScreenClickListener(screenClickListener);
        controllerView.setTitleBarEnable(enableTitleBar);
        videoView = (IjkVideoView) rootView.findViewById(R.id.video_view);
        videoView.setMediaController(controllerView);
        videoView.setAspectRatio(0);
        // network videos are played through the local cache proxy
        if (path.startsWith("http://") || path.startsWith("https://")) {
            String proxyUrl = VideoCacheHelper.getProxyUrl(path);
            videoView.setVideoPath(proxyUrl);
        } else {
            videoView.setVideoPath(path);
        }
        videoView.requestFocus();
        // The buffering indicator stays until onPrepared or onBuffered clears it.
        controllerView.showBuffering();
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                controllerView.setBuffering(false);
                // savedPosition is read when preparing ends, not when this listener is made, so
                // after a pause it holds the paused offset. Example: MovieActivity passes position
                // 5000 with type 1, so the first prepare seeks to 5000.
                if (type != 0) {
                    videoView.seekTo(savedPosition);
                }
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int errorType, int extra) {
                // With network available, caching is switched off through VideoCacheHelper, and
                // the entry for the original path is deleted on the app executor instead of inside
                // this callback.
                if (NetworkUtils.isNetworkAvailable(AndroidUtils.getAppContext())) {
                    VideoCacheHelper.setEnabled(false);
                    AndroidUtils.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            VideoCacheHelper.deleteCache(path);
                        }
                    });
                }
                // A destroyed activity cannot host a dialog, so a toast is shown instead.
                // Otherwise a non-cancelable dialog appears whose only button finishes the
                // activity.
                if (AndroidUtils.isActivityDestroyed(getActivity())) {
                    ToastUtils.showToastById(R.string.VideoView_error_text_unknown);
                } else {
                    new MaterialDialog.Builder(getActivity())
                            .content(R.string.VideoView_error_text_unknown)
                            .positiveText(R.string.VideoView_error_button)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    getActivity().finish();
                                }
                            }).cancelable(false).show();
                }
                // Returning true reports the error as handled.
                return true;
            }
        });
        videoView.setOnBufferingStatusListener(new OnBufferingStatusListener() {
            @Override
            public void onBuffering() {
                controllerView.setBuffering(true);
            }

            @Override
            public void onBuffered() {
                controllerView.setBuffering(false);
            }
        });
        // Calls any stored completionListener first, then refreshes the controller's progress bar.
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
                controllerView.updateProgressBar();
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        // MovieActivity (type 1, auto_play true) starts playback here, while MovieFragment (type
        // 1, auto_play false) waits for a cover click.
        if (type == 0 || autoPlay) {
            videoView.start();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // fitsSystemWindows is on only when OrientationUtils reports 1. getView() is null when
            // onCreateView has built no view.
            controllerView.setFitsSystemWindows(OrientationUtils.getScreenOrientation(getActivity()) != 1 ? false : true);
            getView().requestLayout();
        }
        // The screen stays on while the fragment is resumed; onPause clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        videoView.pause();
        // A completed video stores 0, so the next prepare seeks to the start instead of the end.
        savedPosition = videoView.isCompleted() ? 0 : videoView.getCurrentPosition();
        super.onPause();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * When the view already exists, the listener is set on it directly, replacing the wrapper from
     * onCreateView, so that wrapper's progress refresh no longer runs. The listener is also
     * stored, so a view built later calls it through the wrapper.
     */
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener completionListener) {
        if (videoView != null) {
            videoView.setOnCompletionListener(completionListener);
        }
        this.completionListener = completionListener;
    }

    public IjkVideoView getVideoView() {
        return videoView;
    }

    @Override
    public void onDestroy() {
        if (videoView != null) {
            // The player is released when the fragment is destroyed, not when only its view is;
            // savedPosition goes back to 0.
            videoView.stopPlayback();
            videoView.release(true);
        }
        savedPosition = 0;
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before the view exists, so it touches only the window. The current status bar color
        // is saved first so applyWindowMode can bring it back after full screen. The mode is then
        // applied from OrientationUtils, where any value other than 1 counts as full screen.
        Window window = getActivity().getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarColor = window.getStatusBarColor();
        }
        applyWindowMode(OrientationUtils.getScreenOrientation(getActivity()) != 1, window);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Here only landscape counts as full screen, whereas onAttach and onResume test the
        // OrientationUtils value against 1.
        boolean isFullScreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // 横向全屏,清除fitsSystemWindows
        controllerView.setFitsSystemWindows(!isFullScreen);
        applyWindowMode(isFullScreen, getActivity().getWindow());
    }

    /**
     * On Lollipop and later, the translucent flags are cleared and the bar colors are set
     * directly: transparent in full screen, otherwise the saved status bar color with a black
     * navigation bar. On KitKat, full screen adds the translucent status and navigation flags and
     * normal mode clears them. Earlier versions are left unchanged.
     */
    private void applyWindowMode(boolean isFullScreen, Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(isFullScreen ? Color.TRANSPARENT : statusBarColor);
            window.setNavigationBarColor(isFullScreen ? Color.TRANSPARENT : Color.BLACK);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isFullScreen) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    /**
     * When the controller exists, the listener goes to it at once; otherwise onCreateView passes
     * the stored one on.
     */
    public void setOnScreenClickListener(View.OnClickListener screenClickListener) {
        this.screenClickListener = screenClickListener;
        if (controllerView != null) {
            controllerView.setOnScreenClickListener(screenClickListener);
        }
    }
}
