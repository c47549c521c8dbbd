/*
 * Embeds a PlayerFragment as a child fragment, with a poster cover shown before playback and a
 * replay cover shown when the video completes. The video uri and poster url come from the
 * arguments, and the saved instance state fills in any that are missing. The player is created
 * without autoplay, so playback starts only when either cover is clicked. A click first goes to
 * the listener given by setClickListener and then starts or restarts the video.
 */
package com.valsaro.android.hbvideoplayer.player;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valsaro.android.hbvideoplayer.R;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * 通用视频播放页
 * 方便嵌入到其他页面,不包含其他功能
 */
public class MovieFragment extends Fragment {
    /**
     * Video to play. When it is null, onCreateView returns the bare layout and the playback
     * methods find no video view.
     */
    private Uri videoUri;
    private String imageUrl;
    /**
     * Child player, either newly created or found again by tag after recreation; null until
     * onCreateView runs with a uri.
     */
    private PlayerFragment playerFragment;
    private View startCover;
    private View replayCover;
    /**
     * External listener shared by both covers and passed on to the player's screen clicks.
     */
    private View.OnClickListener clickListener;

    /**
     * A null uri or an empty image url is left out of the arguments, so onCreate reads it back as
     * null.
     */
    public static MovieFragment newInstance(Uri uri, String imageUrl) {
        MovieFragment fragment = new MovieFragment();
        Bundle bundle = new Bundle();
        if (uri != null) {
            bundle.putParcelable("uri", uri);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            bundle.putString("img_url", imageUrl);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            videoUri = bundle.getParcelable("uri");
            imageUrl = bundle.getString("img_url");
        }
        // Saved state fills only the values the arguments lack; when both hold a value, the
        // arguments win.
        if (savedInstanceState != null) {
            if (videoUri == null) {
                videoUri = savedInstanceState.getParcelable("uri");
            }
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = savedInstanceState.getString("img_url");
            }
        }
        // The toast is the only feedback; the fragment stays attached and shows an empty layout.
        if (videoUri == null) {
            ToastUtils.showShortToast("播放地址异常,无法播放");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.video_fragment_video_play, container, false);
        // Without a uri there is nothing to play; onCreate has shown the toast.
        if (videoUri == null) {
            return rootView;
        }
        Bundle bundle = new Bundle();
        bundle.putString("path", videoUri.toString());
        bundle.putBoolean("auto_play", false);
        // With type 1 and auto_play false, PlayerFragment does not start playback when it builds
        // its view; a cover click does. Gestures, title bar and fullscreen are turned off for
        // embedding.
        bundle.putInt("type", 1);
        bundle.putBoolean("is_fit_width", false);
        bundle.putBoolean("enable_titlebar", false);
        bundle.putBoolean("enable_gesture", false);
        bundle.putBoolean("enable_fullscreen", false);
        // After recreation the child manager already holds the restored player under this tag, and
        // reusing it keeps a single player. instanceof also yields false for null, so a missing
        // fragment counts as new.
        Fragment restored = getChildFragmentManager().findFragmentByTag("PlayerFragment");
        boolean isNewPlayer = !(restored instanceof PlayerFragment);
        playerFragment = isNewPlayer ? PlayerFragment.newInstance(bundle) : (PlayerFragment) restored;
        // Listeners are set on new and restored players alike, because they are plain fields of
        // PlayerFragment and are not restored with it.
        playerFragment.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                showReplayCover();
            }
        });
        playerFragment.setOnScreenClickListener(clickListener);
        // Only a new player has to be added; a restored one is already attached to
        // fl_movie_container.
        if (isNewPlayer) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_movie_container, playerFragment, "PlayerFragment")
                    .commitAllowingStateLoss();
        }

        startCover = rootView.findViewById(R.id.fl_video_start_cover);
        ImageView cover = (ImageView) rootView.findViewById(R.id.iv_video_start_cover);
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.with(this).load(imageUrl).centerCrop().dontAnimate().into(cover);
        }
        // Each cover calls the external listener before starting playback, so that listener sees
        // the click even when no video view exists.
        startCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                startPlayback();
            }
        });
        replayCover = rootView.findViewById(R.id.fl_replay_cover);
        replayCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                startPlayback();
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (videoUri != null) {
            outState.putParcelable("uri", videoUri);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            outState.putString("img_url", imageUrl);
        }
    }

    /**
     * Also forwards the listener to the player when one exists; otherwise onCreateView passes the
     * stored listener on when it builds the player.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        if (playerFragment != null) {
            playerFragment.setOnScreenClickListener(clickListener);
        }
    }

    /**
     * Runs from the player's completion callback; only startPlayback hides the covers again.
     */
    private void showReplayCover() {
        replayCover.setVisibility(View.VISIBLE);
    }

    private void hideCovers() {
        startCover.setVisibility(View.INVISIBLE);
        replayCover.setVisibility(View.INVISIBLE);
    }

    private IjkVideoView getVideoView() {
        return playerFragment != null ? playerFragment.getVideoView() : null;
    }

    /**
     * When isInPlaybackState is true, the video is just resumed. Otherwise it is stopped, loaded
     * again from videoUri (the raw uri, not the proxy path PlayerFragment uses for http(s)
     * addresses) and started. The covers are hidden even when no video view exists.
     */
    private void startPlayback() {
        IjkVideoView videoView = getVideoView();
        if (videoView != null) {
            if (videoView.isInPlaybackState()) {
                videoView.start();
            } else {
                videoView.stopPlayback();
                videoView.setVideoURI(videoUri);
                videoView.requestFocus();
                videoView.start();
            }
        }
        hideCovers();
    }

    public void pauseVideo() {
        if (getVideoView() != null) {
            getVideoView().pause();
        }
    }

    /**
     * Shows the start cover again so the user can begin anew from it, then releases the player
     * when there is one.
     */
    public void releaseVideo() {
        if (startCover != null) {
            startCover.setVisibility(View.VISIBLE);
        }
        IjkVideoView videoView = getVideoView();
        if (videoView != null) {
            videoView.release(true);
        }
    }
}
