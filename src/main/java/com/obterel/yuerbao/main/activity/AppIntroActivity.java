/*
 * Plays a looping intro video from the app's raw resources behind a still cover image, then moves
 * on to HomeActivity when the welcome button is tapped or playback fails. onCreate builds the
 * video view in code and wires prepared, error and info listeners to it. The cover is hidden
 * shortly after the first video frame renders, so the user never sees an empty video surface. The
 * lifecycle methods pause, resume and finally stop and release the same videoView field.
 */
package com.obterel.yuerbao.main.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obterel.yuerbao.main.R;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.utils.AndroidUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class AppIntroActivity extends BaseActivity {

    private IjkVideoView videoView;
    private ImageView coverView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_intro);
        FrameLayout container = (FrameLayout) findViewById(R.id.video_container);
        coverView = (ImageView) findViewById(R.id.video_cover);
        coverView.setImageResource(R.drawable.video_cover);
        Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + R.raw.intro_video);
        // Built with the application context rather than the activity, then added at index 0 so it
        // is drawn under any children the container already holds.
        videoView = new IjkVideoView(getApplicationContext());
        FrameLayout.LayoutParams videoViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The video spans the full width minus 27dp on each side and is anchored to the bottom;
        // its height follows the video.
        videoViewParams.gravity = Gravity.BOTTOM;
        videoViewParams.leftMargin = AndroidUtils.dp2px(27.0F);
        videoViewParams.rightMargin = AndroidUtils.dp2px(27.0F);
        videoView.setLayoutParams(videoViewParams);
        container.addView(videoView, 0);
        findViewById(R.id.bt_welcome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToHome();
            }
        });
        videoView.setVideoURI(videoUri);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // Looping is switched on once the player is prepared, so the intro repeats until
                // the user leaves.
                iMediaPlayer.setLooping(true);
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Any playback error skips the intro; returning true marks the error as handled.
                jumpToHome();
                return true;
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                // The destroyed check runs twice: here, and again when the runnable fires 150 ms
                // later, since the activity may be gone by then.
                if(!AndroidUtils.isActivityDestroyed(AppIntroActivity.this) && what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    coverView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!AndroidUtils.isActivityDestroyed(AppIntroActivity.this)) {
                                coverView.setVisibility(View.GONE);
                            }
                        }
                    }, 150);
                }
                return false;
            }
        });
        videoView.setVideoURI(videoUri);
    }

    /**
     * Forwards the "jump_extra" string from the launching intent, which may itself be null, to
     * HomeActivity. It then finishes, so Back does not return to the intro.
     */
    private void jumpToHome() {
        Intent intent = new Intent(AppIntroActivity.this, HomeActivity.class);
        if(getIntent() != null) {
            intent.putExtra("jump_extra", getIntent().getStringExtra("jump_extra"));
        }
        // The cover is shown again before leaving, hiding the video surface during the transition.
        coverView.setVisibility(View.VISIBLE);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes only when it is not already playing, which covers the return after
        // onPause.
        if(videoView != null && !videoView.isPlaying()) {
            videoView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(videoView != null && videoView.canPause()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is stopped and then released; after release(true) this activity makes no
        // further use of videoView.
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.release(true);
        }
    }
}
