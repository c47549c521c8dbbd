/*
 * Runs a screen where the user picks a time range of a video, previews it at a chosen speed and
 * exports that range through an FFmpeg-based VideoEditor. A local path is hashed on a background
 * executor and the editor UI is built at once. An http(s) path goes through VideoTrimPermissions,
 * and startDownloadSource downloads it before building the same UI. Playback starts when the
 * TextureView surface becomes available, and the player's onPrepared sizes the thumbnail strip and
 * slice bar. leftTimeMs, rightTimeMs and durationMs are on the playback timeline (source time
 * divided by speed), so seekToPosition and startTrimming multiply by speed to get back to source
 * time.
 */
package com.valsaro.android.videosdk.trim;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.ffmpeg.EditCallback;
import com.valsaro.android.ffmpeg.ErrorMessages;
import com.valsaro.android.ffmpeg.VideoEditor;
import com.valsaro.android.net.downlaod.Downloader;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.BitmapUtils;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.Md5Utils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.videosdk.R;
import com.valsaro.android.videosdk.edit.video.model.ShortVideoMusic;
import com.valsaro.android.videosdk.utils.MediaInfo;
import com.valsaro.android.videosdk.utils.MediaUtils;
import com.valsaro.minebex.imageloader.ImageLoadListener;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.io.File;
import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video Trim
 */
public class VideoTrimActivity extends BaseActivity implements TextureView.SurfaceTextureListener {
    /**
     * Log tag, also used for the player's debug info output.
     */
    public static String TAG = "VideoTrimActivity";
    /**
     * Local copy of a remote video. It is named after the URL hash and deleted in onDestroy.
     */
    private File downloadedFile;
    private MaterialDialog loadingDialog;
    private ImageView coverImage;
    private ImageView tailorFrameImage;
    private String coverUrl;
    private long videoMomentId;
    private int originType;
    private String md5;
    private ShortVideoMusic music;
    private Surface surface;
    private Dialog progressDialog;
    private TextureView textureView;
    private IjkMediaPlayer ijkPlayer;
    private MediaPlayer audioPlayer;
    private VideoSliceSeekBar seekBar;
    private RecyclerView imageList;
    private ThumbnailAdapter thumbnailAdapter;
    private AudioManager audioManager;
    private View playbackButton;
    private boolean playbackStopped;
    private boolean stoppedByUser;
    private TextView startTrimButton;
    private TextView durationLimitText;
    private int listWidth;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Length of the video on the playback timeline: the source duration divided by speed. For
     * example, a 30000 ms source at speed 2 gives 15000.
     */
    private long durationMs;
    /**
     * Source-time start of the exported range, set only in startTrimming as leftTimeMs * speed.
     */
    private long trimStartMs;
    private long trimEndMs;
    private MediaInfo mediaInfo;
    private TextView timeText;
    private String outputPath;
    private VideoEditor ffmpegTrimmer;
    /**
     * Longest range that can be selected, in ms. It comes from the max_crop_sec extra and defaults
     * to 60 s.
     */
    private int maxCropMs = 60 * 1000;
    /**
     * Shortest selectable range, enforced through the slice bar's minimum progress gap and used as
     * the floor of the time label.
     */
    private int minCropMs = 6 * 1000;
    /**
     * Pixel width of one thumbnail cell; in the long-video branch of updateLayoutByDuration it is
     * truncated to a whole pixel.
     */
    private float sliceWidth;
    /**
     * Playback-timeline milliseconds covered by one thumbnail cell, despite the name.
     */
    private float secondsPerSlice;
    /**
     * Width in pixels of the whole thumbnail strip if it were fully laid out. Pixel offsets are
     * turned into times by multiplying by durationMs / totalPixelWidth.
     */
    private float totalPixelWidth;
    /**
     * Selected range on the playback timeline, recomputed by updateTrimRange from the slice bar
     * and the list scroll.
     */
    private long leftTimeMs;
    private long rightTimeMs;
    private Downloader downloader;
    /**
     * Value 1 makes onVideoSizeChanged crop the video to fill its container; any other value fits
     * it inside.
     */
    private int scaleMode = 1;
    private FrameLayout surfaceLayout;
    private int screenWidth;
    private int screenHeight;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private boolean deleteOriginFile = false;
    /**
     * Last rotation reported through onInfo, kept so the TextureView is rotated only when the
     * value changes.
     */
    private int rotation;
    /**
     * Current preview speed factor. It is passed to the player, to the thumbnail adapter and to
     * the editor.
     */
    private float speed = 1.0f;
    private int selectedSpeedViewId;
    /**
     * Set in onPrepared so that the next list scroll callback does not pause the playback that has
     * just started. It is cleared by that callback.
     */
    private boolean skipNextScroll = false;
    /**
     * Result of the last audio focus request; onPause gives focus back only when this is 1
     * (request granted).
     */
    private int audioFocusState = 0;
    private int frameWidth;// 当前屏幕下最大截取时间所占的像素
    /**
     * Changes the preview speed when a speed button other than the selected one is tapped.
     */
    private View.OnClickListener speedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() != selectedSpeedViewId) {
                if (v.getId() == R.id.tv_speed_normal) {
                    speed = 1f;
                } else if (v.getId() == R.id.tv_speed_fast) {
                    // Fast speeds are refused when the sped-up length would be shorter than 6000
                    // ms. For example, an 8000 ms video gives 8000 / 1.5 ≈ 5333, so a toast is
                    // shown and the selection stays unchanged.
                    if (mediaInfo.duration / 1.5f >= 6 * 1000) {
                        speed = 1.5f;
                    } else {
                        ToastUtils.showShortToast("视频太短了，不能进行快放操作哦");
                        return;
                    }
                } else if (v.getId() == R.id.tv_speed_super_fast) {
                    if (mediaInfo.duration / 2f >= 6 * 1000) {
                        speed = 2f;
                    } else {
                        ToastUtils.showShortToast("视频太短了，不能进行快放操作哦");
                        return;
                    }
                } else if (v.getId() == R.id.tv_speed_slow) {
                    speed = 0.75f;
                } else if (v.getId() == R.id.tv_speed_super_slow) {
                    speed = 0.5f;
                }
                // The selection state moves only after the guards have passed, so a refused tap
                // leaves the old button highlighted.
                findViewById(v.getId()).setSelected(true);
                findViewById(selectedSpeedViewId).setSelected(false);
                selectedSpeedViewId = v.getId();
                // The layout is recomputed from the new playback length, which also resets the
                // slice bar to the full frame. Playback then restarts from the new left edge.
                durationMs = (long) (mediaInfo.duration / speed);
                updateLayoutByDuration();
                updateTrimRange();
                pausePlayback();
                seekToPosition((int) leftTimeMs);
                startPlayback();
            }
        }
    };
    private float minQualityScore = 800;// 最低视频质量打分数
    private boolean needSeekToStart = false;// 在onPause时，暂停播放，不置为初始位置；返回时，重新播放之前需要seek一下到初始位置。
    private int sliceCount = 7;// 显示的缩图个数
    private int scrollOffset = 0;// RecycleView滚动的偏移量
    /**
     * Drives the progress cursor. Each message reschedules itself while playback is inside the
     * selected range.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1002:// 刷新播放进度
                    if (!playbackStopped) {
                        if (ijkPlayer != null) {
                            // The player reports source time, so dividing by speed puts the
                            // position on the same timeline as rightTimeMs.
                            int currPosition = (int) (ijkPlayer.getCurrentPosition() / speed);
                            if (currPosition < rightTimeMs) {
                                // The next tick comes after at most 50 ms, or sooner when the
                                // right edge is closer. The remaining distance is converted back
                                // to player milliseconds by multiplying by speed.
                                int delayMS = (int) Math.min((rightTimeMs - currPosition) * speed, 50f);
                                progressHandler.sendEmptyMessageDelayed(1002, delayMS);
                                // ratio is the playback time spanned by the visible frame, and
                                // progress is the position within it as a fraction. With
                                // frameWidth 693, durationMs 150000, totalPixelWidth 1750 and
                                // scrollOffset 350, ratio is 59400 and the scroll accounts for
                                // 30000 ms. A position of 59700 then gives (59700 − 30000) / 59400
                                // = 0.5.
                                float ratio = frameWidth * durationMs * 1F / totalPixelWidth;
                                float progress = (currPosition - scrollOffset * durationMs * 1F / totalPixelWidth) / ratio;
                                seekBar.setFrameProgress(progress);
                                seekBar.setSliceEnabled(true);

                            } else if (isVideoPlaying()) {
                                pausePlayback();
                                seekToPosition((int) leftTimeMs);
                            }
                        }
                    } else {
                        // Playback stopped by completion or onPause hides the slice highlight. A
                        // user tap on the video leaves it as it was.
                        if (!stoppedByUser) {
                            seekBar.setSliceEnabled(false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_activity_video_trim);
        screenWidth = AndroidUtils.getScreenWidth(mContext);
        screenHeight = AndroidUtils.getScreenHeight(mContext);
        playbackStopped = false;
        Bundle bundle = getIntent().getExtras();

        // The limit is passed in seconds and stored in ms, so the default of 60 becomes 60000. A
        // value of 0 makes the screen unusable, and it closes.
        maxCropMs = getIntent().getExtras().getInt("com.valsaro.android.max_crop_sec", 60) * 1000;
        if (maxCropMs == 0) {
            ToastUtils.showShortToast("参数错误，请重新打开页面");
            finish();
            return;
        }

        mediaInfo = getIntent().getParcelableExtra("media_info");

        // Without a media path nothing can be played or trimmed, so the screen closes before any
        // view is wired.
        if (mediaInfo == null || TextUtils.isEmpty(mediaInfo.path)) {
            ToastUtils.showShortToast("找不到视频文件，请重新打开页面");
            finish();
            return;
        }

        if (TextUtils.isEmpty(mediaInfo.mimeType)) {
            mediaInfo.mimeType = mediaInfo.path;
        }

        videoMomentId = bundle.getLong("com.valsaro.android.videoMomentId");
        originType = bundle.getInt("com.valsaro.android.origin_type");
        coverUrl = bundle.getString("com.valsaro.android.VideoCover");
        music = bundle.getParcelable("com.valsaro.android.music");
        deleteOriginFile = getIntent().getBooleanExtra("com.valsaro.android.DeleteOriginFile", false);

        coverImage = (ImageView) findViewById(R.id.iv_online_cover);
        tailorFrameImage = (ImageView) findViewById(R.id.iv_video_tailor_frame);
        // Only local files are hashed here. The md5 is returned with the result and may still be
        // null if hashing has not finished or failed.
        if (!mediaInfo.path.startsWith("http://") && !mediaInfo.path.startsWith("https://")) {
            AndroidUtils.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        md5 = Md5Utils.md5File(new File(mediaInfo.path));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            initEditor();
        } else {// 线上视频
            // Remote videos need storage access before they can be downloaded, so the editor UI is
            // not built here.
            VideoTrimPermissions.requestPermission(this);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Builds the editing UI. It must run after mediaInfo.path points at a local file, either
     * directly from onCreate or after a download succeeds.
     */
    private void initEditor() {
        MediaUtils.fillMediaInfo(this, mediaInfo);

        ffmpegTrimmer = new VideoEditor();
        ffmpegTrimmer.setEditType(0);

        ImageView ivClose = (ImageView) findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        startTrimButton = (TextView) findViewById(R.id.start_trim);
        startTrimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTrimming();
            }
        });
        // Export stays disabled until onPrepared knows the real duration and has laid out the
        // range.
        startTrimButton.setEnabled(false);

        initSeekBarAndList();
        initTextureView();
        initSpeedButtons();
    }

    /**
     * Wires the thumbnail list and the slice bar. Both feed updateTrimRange, which maps their
     * pixel positions to times.
     */
    public void initSeekBarAndList() {
        imageList = (RecyclerView) findViewById(R.id.video_tailor_image_list);
        LinearLayoutManager layoutManage = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        imageList.setLayoutManager(layoutManage);
        imageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // scrollOffset accumulates the horizontal scroll in pixels. It is the part of the
                // strip scrolled off to the left and is added to the slice position when computing
                // times.
                scrollOffset += dx;
                updateTrimRange();
                if (skipNextScroll) {
                    skipNextScroll = false;
                } else {
                    pausePlayback();
                    seekToPosition((int) leftTimeMs);
                }
            }
        });
        seekBar = (VideoSliceSeekBar) findViewById(R.id.seek_bar);
        // Any thumb movement recomputes the range and pauses playback. Dragging thumb 1 seeks to
        // the right edge so that end can be previewed.
        seekBar.setSeekBarChangeListener(new VideoSliceSeekBar.OnSliceChangeListener() {
            @Override
            public void onSliceChanged(float leftProgress, float rightProgress, int thumb) {
                updateTrimRange();
                pausePlayback();
                if (thumb == 0 || thumb == 2) {
                    seekToPosition((int) leftTimeMs);
                } else if (thumb == 1) {
                    seekToPosition((int) rightTimeMs);
                    // Playback was left at the right edge, so the next start from the play button
                    // first rewinds to leftTimeMs.
                    needSeekToStart = true;
                }

            }

            @Override
            public void onSeekStart() {

            }

            @Override
            public void onSeekEnd() {
            }

        });

        timeText = (TextView) findViewById(R.id.video_tailor_time_real);
        durationLimitText = (TextView) findViewById(R.id.trim_time_limit);
    }

    /**
     * Inflates the preview area. Tapping the play button resumes playback, and tapping the video
     * pauses it and marks the stop as the user's.
     */
    public void initTextureView() {
        ViewStub textureViewStub = (ViewStub) findViewById(R.id.viewstub_textureview);
        textureViewStub.inflate();
        surfaceLayout = (FrameLayout) findViewById(R.id.video_surfaceLayout);
        textureView = (TextureView) findViewById(R.id.video_textureview);
        playbackButton = findViewById(R.id.btn_playback);
        playbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isVideoPlaying()) {
                    resetPlaybackFlags();
                    startPlayback();
                }
            }
        });
        // The surface callback, not this method, creates the player, because the player needs a
        // Surface to render into.
        textureView.setSurfaceTextureListener(this);
        textureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 手动停止播放
                if (isVideoPlaying()) {
                    pausePlayback();
                    playbackStopped = true;
                    stoppedByUser = true;
                }
            }
        });
    }

    /**
     * Every speed button shares one listener, and normal speed starts out selected.
     */
    private void initSpeedButtons() {
        findViewById(R.id.tv_speed_normal).setOnClickListener(speedClickListener);
        findViewById(R.id.tv_speed_fast).setOnClickListener(speedClickListener);
        findViewById(R.id.tv_speed_super_fast).setOnClickListener(speedClickListener);
        findViewById(R.id.tv_speed_super_slow).setOnClickListener(speedClickListener);
        findViewById(R.id.tv_speed_slow).setOnClickListener(speedClickListener);
        findViewById(R.id.tv_speed_normal).setSelected(true);
        selectedSpeedViewId = R.id.tv_speed_normal;
    }

    /**
     * Clears the stop flags before a user-started play. If the last stop left the player away from
     * the left edge, it rewinds there.
     */
    private void resetPlaybackFlags() {
        playbackStopped = false;
        stoppedByUser = false;
        if (needSeekToStart) {
            seekToPosition((int) leftTimeMs);
            needSeekToStart = false;
        }
    }

    /**
     * Resumes the existing player, or creates and prepares one; playback then begins in
     * onPrepared. The optional music track is started or resumed in both cases.
     */
    private void startPlayback() {
        if (ijkPlayer != null) {
            if (!ijkPlayer.isPlaying()) {
                ijkPlayer.setSpeed(speed);
                ijkPlayer.start();
                playbackButton.setVisibility(View.GONE);
                progressHandler.sendEmptyMessage(1002);
            }
        } else {
            try {
                final File file = new File(mediaInfo.path);
                ijkPlayer = new IjkMediaPlayer();
                // Player options request hardware decoding, auto-rotation and a decoder restart on
                // resolution changes, as the inline notes say.
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);//开启硬解码
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);//开启自动旋转
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);//分辨率改变时重新启动解码器

                ijkPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Uses the Surface built in onSurfaceTextureAvailable, so this branch should only
                // run once that callback has fired.
                ijkPlayer.setSurface(surface);
                ijkPlayer.setDataSource(file.getAbsolutePath());
                ijkPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(IMediaPlayer mp) {
                        // At the natural end of the video the player is rewound to the left edge
                        // and marked as stopped without user action.
                        pausePlayback();
                        seekToPosition((int) leftTimeMs);
                        playbackStopped = true;
                        stoppedByUser = false;
                    }
                });

                ijkPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(IMediaPlayer mediaPlayer, int width, int height, int sarNum, int sarDen) {
                        FrameLayout.LayoutParams params;
                        // Fits the TextureView inside the real container size, not the screen size
                        // read in onCreate.
                        screenWidth = surfaceLayout.getWidth();
                        screenHeight = surfaceLayout.getHeight();
                        mediaInfo.width = mediaPlayer.getVideoWidth();
                        mediaInfo.height = mediaPlayer.getVideoHeight();
                        LogUtils.logDebug("QupaiSDK", "onVideoSizeChanged:" + screenWidth + "x" + screenHeight + " " + mediaInfo.width + "x" + mediaInfo.height);
                        params = (FrameLayout.LayoutParams) textureView.getLayoutParams();
                        AspectFitter aspectFitter = new AspectFitter()
                                .setContainerSize(screenWidth, screenHeight)
                                .setVideoSize(mediaInfo.width, mediaInfo.height);
                        if (scaleMode == 1) {
                            aspectFitter.applyCrop(params);
                        } else {
                            aspectFitter.applyFit(params);
                        }

                        params.setMargins(0, 0, 0, 0);
                        textureView.setLayoutParams(params);
                    }
                });
                ijkPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(IMediaPlayer player, int what, int extra) {
                        // Shows a notice only. The dialog's button does nothing, and returning
                        // true reports the error as handled.
                        new MaterialDialog.Builder(mContext)
                                .cancelable(false)
                                .content("视频初始化错误，请重试")
                                .positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                            }
                        }).show();
                        return true;
                    }
                });

                ijkPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IMediaPlayer player) {
                        // Takes the real dimensions and duration from the player, overriding
                        // whatever was read before preparation.
                        mediaInfo.width = player.getVideoWidth();
                        mediaInfo.height = player.getVideoHeight();
                        mediaInfo.duration = player.getDuration();
                        // Speed may already have been changed at this point, so durationMs is
                        // the source duration on the playback timeline.
                        durationMs = (long) (mediaInfo.duration / speed);

                        updateLayoutByDuration();

                        // 原创校验，minQualityScore 为最低值
                        float qualityScore = (int) (file.length() * 8f / player.getDuration())
                                / (float) Math.sqrt(player.getVideoWidth() * player.getVideoHeight() / 921600f);
                        // The score is bits per ms of the file (bytes × 8 / duration), truncated,
                        // and divided by the square root of the pixel count over 921600. A
                        // 10,000,000-byte, 100000 ms video with a frame of exactly 921600 pixels
                        // scores 800 and passes. A frame four times that area halves the score to
                        // 400 and triggers a warning. Playback continues either way.
                        if (qualityScore < minQualityScore) {
                            new MaterialDialog.Builder(mContext).cancelable(false)
                                    .content("视频质量过低，请选择高质量的原创视频")
                                    .positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                }
                            }).show();
                        }

                        // speed is applied before start because the user may have changed it while
                        // the player was preparing.
                        ijkPlayer.setSpeed(speed);
                        ijkPlayer.start();
                        skipNextScroll = true;
                        progressHandler.sendEmptyMessage(1002);
                        playbackButton.setVisibility(View.GONE);
                        // The range is now known, so export is allowed.
                        startTrimButton.setEnabled(true);
                    }
                });
                ijkPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                        if (LogUtils.debugEnabled)
                            Log.d(TAG, "IjkPlayer onInfo=>what:" + what + " extra:" + extra);
                        if (!isFinishing()) {
                            // The inline notes mark this as a rotation notice; the new angle is
                            // applied to the TextureView.
                            if (what == 10001) {// 视频旋转角度变化通知
                                if (rotation != extra) {
                                    rotation = extra;
                                    //通知TextureView对视频进行旋转
                                    textureView.setRotation(extra);
                                }
                            }
                        }

                        // Returning false leaves the info event for any other handling.
                        return false;
                    }
                });

                // Looping is off, so the end of the file reaches onCompletion. Staying inside the
                // selection relies on the progress handler.
                ijkPlayer.setLooping(false);

                ijkPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToastById(R.string.qupai_trim_video_failed);
                finish();
            }
        }

        // The music file is read from the local cache path for its URL and prepared synchronously
        // at half volume.
        if (music != null) {
            if (audioPlayer != null) {
                if (!audioPlayer.isPlaying()) {
                    audioPlayer.start();
                }
            } else {
                try {
                    audioPlayer = new android.media.MediaPlayer();
                    audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    audioPlayer.setDataSource(MediaUtils.getCachePath(music.url));
                    audioPlayer.setLooping(false);
                    audioPlayer.prepare();
                    audioPlayer.setVolume(0.5f, 0.5f);
                    audioPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True only when a player exists and is playing.
     */
    private boolean isVideoPlaying() {
        return ijkPlayer != null && ijkPlayer.isPlaying();
    }

    /**
     * Stops the progress ticks first so no queued tick restarts the cursor. It then pauses video
     * and music and shows the play button.
     */
    private void pausePlayback() {
        progressHandler.removeMessages(1002);
        playbackButton.setVisibility(View.VISIBLE);
        if (ijkPlayer != null && ijkPlayer.isPlaying()) {
            ijkPlayer.pause();
        }
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }

        seekBar.setSliceEnabled(false);
    }

    /**
     * Positions are given on the playback timeline and converted to source time. For example,
     * leftTimeMs 10000 at speed 2 seeks to 20000. The music always rewinds to its start, whatever
     * the video position.
     */
    private void seekToPosition(int position) {
        position = (int) (position * speed);
        if (ijkPlayer != null) {
            ijkPlayer.seekTo(position);
        }
        if (audioPlayer != null) {
            audioPlayer.seekTo(0);
        }
        seekBar.setSliceEnabled(false);
    }

    /**
     * Releases both players and nulls them, so the next startPlayback builds fresh ones.
     */
    private void releasePlayers() {
        if (ijkPlayer != null) {
            ijkPlayer.setSurface(null);
            ijkPlayer.setOnPreparedListener(null);
            ijkPlayer.stop();
            ijkPlayer.release();
            ijkPlayer = null;
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Fixes the texture buffer at 480×480 before wrapping it in a Surface for the player.
        surface.setDefaultBufferSize(480, 480);
        this.surface = new Surface(surface);

        // The first playback attempt happens here, once a surface exists.
        startPlayback();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The players go first because they render into the surface released just after.
        releasePlayers();
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    protected void onResume() {

        // Set when the user was sent to the app's settings page. On return, permissions are
        // checked again.
        if (returnFromSettings) {
            returnFromSettings = false;
            VideoTrimPermissions.requestPermission(this);
        }

        super.onResume();
        // Transient focus is requested on every resume and paired with the release in onPause.
        audioFocusState = requestAudioFocus();
    }

    private int requestAudioFocus() {
        if (audioManager == null) {
            audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioFocusListener == null) {
            audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int i) {
                    switch (i) {
                        default:
                            break;
                    }
                }
            };
        }
        // The listener is created once and reused, so abandoning focus refers to the same object
        // that requested it.
        return audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    private void abandonAudioFocus(AudioManager.OnAudioFocusChangeListener audioFocusListener) {
        if (audioManager != null && audioFocusListener != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            // Reset so a later onPause does not abandon focus again.
            audioFocusState = 0;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Marks the stop as not user-made and forces a rewind to the left edge before the next
        // play.
        playbackStopped = true;
        needSeekToStart = true;
        if (isVideoPlaying()) {
            pausePlayback();
        }

        if (audioFocusState == 1) {
            abandonAudioFocus(audioFocusListener);
        }
    }

    @Override
    protected void onDestroy() {
        // Players, progress ticks and any running download are stopped before files are deleted.
        releasePlayers();
        if (progressHandler != null) {
            progressHandler.removeMessages(1002);
        }
        if (downloader != null) {
            downloader.cancel();
        }

        if (thumbnailAdapter != null) {
            thumbnailAdapter.clearCache();
        }

        // 删除HTTP文件
        FileUtils.deleteRecursively(downloadedFile);
        // For a remote source, mediaInfo.path now names the downloaded copy rather than the URL.
        if (deleteOriginFile) {
            String originFile = mediaInfo.path;
            if (TextUtils.isEmpty(originFile)) {
                return;
            }
            // 删除原始文件
            FileUtils.deleteRecursively(new File(originFile));
        }

        super.onDestroy();

    }

    private void updateLayoutByDuration() {
        // Fast and super-fast buttons are greyed out when the sped-up video would be under 6000
        // ms, the same test as in the speed listener.
        if (mediaInfo.duration / 1.5f < 6 * 1000) {
            ((TextView) findViewById(R.id.tv_speed_fast)).setTextColor(Color.parseColor("#A2A1A3"));
        }
        if (mediaInfo.duration / 2f < 6 * 1000) {
            ((TextView) findViewById(R.id.tv_speed_super_fast)).setTextColor(Color.parseColor("#A2A1A3"));
        }

        // 列表的宽度
        listWidth = listWidth == 0 ? imageList.getWidth() : listWidth;

        // The first measured list width is cached and reused. A short video fits in the list: 7
        // cells, listWidth 700 and durationMs 30000 give cells 100 px wide covering about 4286 ms
        // each. A video at or beyond the limit gets a scrollable strip whose visible frame spans
        // maxCropMs.
        if (maxCropMs > durationMs) {// 视频时长少于可裁剪的最大时间
            sliceCount = 7;
            sliceWidth = 1f * listWidth / sliceCount;
            secondsPerSlice = 1f * durationMs / sliceCount;
            totalPixelWidth = listWidth;
            frameWidth = listWidth;
            updateTimeText(durationMs);
        } else {// 视频时长超过最大裁剪时长，按比例计算列表总宽度
            // With listWidth 700, durationMs 150000 and maxCropMs 60000, the strip is 1750 px. One
            // cell covers 60000/7 ≈ 8571 ms, giving floor(17.5) = 17 cells of 8823.5 ms each, and
            // sliceWidth becomes (int) 102.9 = 102. frameWidth becomes (int)(60000 × 102 / 8823.5)
            // = 693.
            totalPixelWidth = listWidth * durationMs * 1f / maxCropMs;
            float timePerSlice = maxCropMs * 1f / 7;
            sliceCount = (int) Math.floor(durationMs / timePerSlice);
            secondsPerSlice = 1f * durationMs / sliceCount;
            sliceWidth = (int) (1f * totalPixelWidth / sliceCount);
            frameWidth = (int) (maxCropMs * sliceWidth / secondsPerSlice);
            // The slice bar and the list shrink to frameWidth, so the bar spans exactly the pixels
            // of maxCropMs.
            seekBar.getLayoutParams().width = frameWidth;
            imageList.getLayoutParams().width = frameWidth;
        }
        // Every layout resets the selection to the whole frame and the cursor to the start.
        seekBar.setLeftProgress(0);
        seekBar.setRightProgress(100);
        seekBar.setSliceEnabled(false);
        seekBar.setFrameProgress(0f);

        seekBar.setThumbMaxSliceRightx(frameWidth);
        // The minimum gap in percent of the frame equals minCropMs in pixels. With the numbers
        // above, 6000 × 100 × 102 / 8823.5 / 693 ≈ 10.
        seekBar.setProgressMinDiff((int) (minCropMs * 100 * sliceWidth / secondsPerSlice / frameWidth));

        if (thumbnailAdapter != null) {
            // The adapter is built once and updated on later calls, such as speed changes.
            thumbnailAdapter.updateData(sliceWidth, sliceCount, secondsPerSlice, speed);
        } else {
            thumbnailAdapter = new ThumbnailAdapter(sliceWidth, sliceCount, secondsPerSlice, mediaInfo.path, speed);
            imageList.setAdapter(thumbnailAdapter);
        }

        durationLimitText.setText(getString(R.string.qupai_trim_duration_limit, maxCropMs / 1000));
    }

    /**
     * Converts the thumb positions (0–100 percent of frameWidth) plus the scroll offset into times
     * on the playback timeline. Before the list has a width, it falls back to the start and the
     * shorter of durationMs and maxCropMs.
     */
    private void updateTrimRange() {
        if (listWidth == 0) {
            leftTimeMs = 0;
            rightTimeMs = maxCropMs > durationMs ? durationMs : maxCropMs;
            return;
        }
        // With leftProgress 0, rightProgress 100, frameWidth 693, scrollOffset 350, durationMs
        // 150000 and totalPixelWidth 1750, left = 350 × 150000 / 1750 = 30000. Right = 1043 ×
        // 150000 / 1750 = 89400, a 59.4 s selection.
        leftTimeMs = (long) (((seekBar.getLeftProgress() * frameWidth / 100f + scrollOffset) * durationMs / totalPixelWidth));
        rightTimeMs = (long) (((seekBar.getRightProgress() * frameWidth / 100f + scrollOffset) * durationMs / totalPixelWidth));
        updateTimeText(rightTimeMs - leftTimeMs);
    }

    /**
     * The label is clamped: below minCropMs it shows the minimum, and within 200 ms of maxCropMs
     * it shows the maximum. For example, 59850 shows 60.0 and 59400 shows 59.4.
     */
    private void updateTimeText(float d) {
        if (d < minCropMs) {
            d = minCropMs;
        } else if (Math.abs(maxCropMs - d) < 200) {
            d = maxCropMs;
        }
        timeText.setText("已选取" + String.format("%.1f", d / 1000) + "秒");
    }

    @Override
    public void onBackPressed() {
        // Leaving needs confirmation; only the positive button calls the default back handling.
        new MaterialDialog.Builder(VideoTrimActivity.this)
                .content("确定放弃已编辑的内容")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        VideoTrimActivity.super.onBackPressed();
                    }
                })
                .negativeText("取消")
                .build()
                .show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private void startTrimming() {
        // Selections under 1000 ms of playback time are rejected before any export starts.
        if (rightTimeMs - leftTimeMs < 1000) {
            ToastUtils.showShortToast("视频长度至少要1秒哦~");
            return;
        }
        // The short side is set to 540 and the long side scaled to keep the aspect. For example,
        // 1920×1080 becomes 960×540 and 720×1280 becomes 540×960. Only the output file name uses
        // these sizes.
        int scaledHeight = 540;
        int scaledWidth = 540;
        // Range ends are converted to source time. At speed 0.5, a selection of 20000–40000
        // becomes 10000–20000, and the file name records (20000 − 10000) / 0.5 = 20000 ms.
        trimStartMs = (long) (leftTimeMs * speed);
        trimEndMs = (long) (rightTimeMs * speed);
        // 短边固定为540，长边按比例缩放
        if (mediaInfo.width > mediaInfo.height) {
            scaledWidth = (int) (mediaInfo.width * 540f / mediaInfo.height);
        } else {
            scaledHeight = (int) (mediaInfo.height * 540f / mediaInfo.width);
        }
        outputPath = MediaUtils.getVideoDir() + File.separator + System.currentTimeMillis() + "_"
                + scaledWidth + "_" + scaledHeight + "_" + (int) ((trimEndMs - trimStartMs) / speed) + ".mp4";

        // 启动 FFmpeg 裁剪视频
        ffmpegTrimmer.setInputPath(mediaInfo.path);
        // The editor receives the source-time range and the speed. Results arrive through the
        // callback below.
        ffmpegTrimmer.setSpeed(speed);
        ffmpegTrimmer.setTrimRange(trimStartMs, trimEndMs);
        ffmpegTrimmer.setOutputPath(outputPath);

        ffmpegTrimmer.startEdit(new EditCallback() {
            @Override
            public void onStart() {
                onTrimStarted();
            }

            @Override
            public void onSuccess(String filePath) {
                onTrimFinished();
            }

            @Override
            public void onError(int errorCode) {
                showTrimError(errorCode);
            }

            @Override
            public void onProgress(int progress) {
                // These views exist only after showProgressDialog, which onTrimStarted calls.
                progressBar.setProgress(progress);
                progressText.setText("视频生成中 " + progress + "%");
            }
        });
    }

    /**
     * Closes the progress dialog, re-enables export and shows the editor's message for the error
     * code. Confirming it closes the screen.
     */
    private void showTrimError(int errorCode) {
        if (!isFinishing()) {
            if (progressDialog != null) progressDialog.cancel();
            startTrimButton.setEnabled(true);

            new MaterialDialog.Builder(mContext)
                    .content(ErrorMessages.getErrorMessage(errorCode))
                    .positiveText("确定")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            finish();
                        }
                    })
                    .cancelable(false)
                    .show();
        }
    }

    /**
     * Blocks a second export, stops the preview and shows the progress dialog.
     */
    private void onTrimStarted() {
        startTrimButton.setEnabled(false);
        if (isVideoPlaying()) {
            pausePlayback();
            playbackStopped = true;
            stoppedByUser = false;
        }
        showProgressDialog();
    }

    private void onTrimFinished() {
        if (!isFinishing()) {
            if (progressDialog != null) progressDialog.dismiss();
            returnResult(outputPath);
        }
    }

    /**
     * Returns a copy of the media info with the trimmed path and the playback-time length. The id,
     * origin type, md5 and, when present, the music extras are passed back unchanged.
     */
    private void returnResult(String outputPath) {
        Intent result = new Intent();

        MediaInfo info = mediaInfo.copy();
        info.duration = rightTimeMs - leftTimeMs;
        info.path = outputPath;

        result.putExtra("media_info", info);
        result.putExtra("com.valsaro.android.videoMomentId", videoMomentId);
        result.putExtra("com.valsaro.android.origin_type", originType);
        result.putExtra("com.valsaro.android.md5", md5);
        if (music != null) {
            result.putExtra("com.valsaro.android.music", (Parcelable) music);
        }
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Builds the non-cancelable, dimmed, full-width dialog once and keeps it for later exports.
     * Its progress views are kept in fields for onProgress.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.video_dialog_video_trim_progress, null);
            progressBar = (ProgressBar) v.findViewById(R.id.pb_trim_progress);
            progressText = (TextView) v.findViewById(R.id.tv_trim_progress);
            progressDialog = new Dialog(mContext, R.style.AppTheme_NoActionBar_Dialog);
            progressDialog.setContentView(v);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            Window window = progressDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.7f;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Shows the cover image, blurred in the background when a cover URL exists, while the video
     * downloads.
     */
    public void startDownloadSource() {
        coverImage.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(coverUrl)) {
            ImageLoader.with(this).load(coverUrl).prepare().listen(new ImageLoadListener() {
                @Override
                public void onLoadStarted() {
                }

                @Override
                public void onLoadFailed() {
                }

                @Override
                public void onLoadSuccessed(Bitmap bitmap, Object model) {
                    if (bitmap instanceof Bitmap) {
                        applyBlurredCover(bitmap);
                    }
                }
            }).start();
        }
        downloader = new Downloader();
        downloadVideo();
    }

    /**
     * The target file is named after the hash of the URL, so retries for the same URL write to the
     * same file. The progress dialog is shown after the download is started.
     */
    private void downloadVideo() {
        downloadedFile = new File(MediaUtils.getVideoDir(), Md5Utils.md5(mediaInfo.path) + ".mp4");
        downloader.download(mediaInfo.path, downloadedFile.getAbsolutePath(), new Downloader.DownloadListener() {
            @Override
            public void onSuccess() {
                if (isFinishing()) {
                    return;
                }

                // Only proceeds while the loading dialog is showing. Once it has been cancelled,
                // the screen is closing and the editor is not built.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    // From here on the local copy is treated as the source for playback, trimming
                    // and deletion.
                    mediaInfo.path = downloadedFile.getAbsolutePath();
                    coverImage.setVisibility(View.GONE);
                    coverImage.setImageBitmap(null);
                    tailorFrameImage.setVisibility(View.GONE);
                    tailorFrameImage.setImageBitmap(null);
                    initEditor();
                }
            }

            @Override
            public void onFailed() {
                if (!isFinishing()) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    showDownloadFailedDialog();
                }
            }

            @Override
            public void onProgress(float progress) {
                if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.setProgress((int) (progress * 100));
                }
            }
        });

        showDownloadProgressDialog();
    }

    /**
     * Any earlier loading dialog is dismissed first, so a retry leaves only one on screen.
     * Cancelling it closes the screen.
     */
    private void showDownloadProgressDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new MaterialDialog.Builder(this)
                .content("载入中…")
                .progress(false, 100)
                .negativeText("取消")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        loadingDialog.dismiss();
                        finish();
                    }
                })
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .build();
        loadingDialog.show();
    }

    /**
     * Retry starts a new download and a new progress dialog. Cancel closes the screen.
     */
    private void showDownloadFailedDialog() {
        new MaterialDialog.Builder(this)
                .content("视频下载失败，请重试")
                .positiveText("重试")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        downloadVideo();
                    }
                })
                .negativeText("取消")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                    }
                })
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .build()
                .show();
    }

    /**
     * Blurs the cover off the main thread, then shows it in coverImage and as a tiled background
     * behind the thumbnail frame.
     */
    private void applyBlurredCover(final Bitmap cover) {
        AndroidUtils.executeAsync(new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return blurInBackground(params);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showBlurred(bitmap);
            }

            protected Bitmap blurInBackground(Void... params) {
                Bitmap unscaledBlurredCover = BitmapUtils.blurBitmap(AndroidUtils.getAppContext(), cover, 10);
                return unscaledBlurredCover;
            }

            protected void showBlurred(Bitmap res) {
                if (res != null) {
                    //重新设置一下coverImage的宽高
                    if (cover.getWidth() * coverImage.getHeight() > cover.getHeight() * coverImage.getWidth()) {
                        // The view is shrunk along one side to match the cover's aspect. A
                        // 1000×500 cover in a 400×400 view takes the first branch, and the height
                        // becomes 500 × 400 / 1000 = 200.
                        coverImage.getLayoutParams().height = cover.getHeight() * coverImage.getWidth() / cover.getWidth();
                    } else {
                        coverImage.getLayoutParams().width = cover.getWidth() * coverImage.getHeight() / cover.getHeight();
                    }

                    coverImage.setImageBitmap(res);

                    // A 40 dp copy of the blurred image is tiled in both directions as the frame's
                    // background.
                    Bitmap drawableCover = Bitmap.createScaledBitmap(res, AndroidUtils.dp2px(40f), AndroidUtils.dp2px(40f), true);

                    BitmapDrawable coverBackground = new BitmapDrawable(drawableCover);
                    coverBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    coverBackground.setDither(true);
                    tailorFrameImage.setBackgroundDrawable(coverBackground);
                    tailorFrameImage.setVisibility(View.VISIBLE);
                }

            }
        }, new Void[0]);
    }

    /**
     * Both entry points show the same storage-permission dialog.
     */
    void requestStoragePermission() {
        showPermissionDialog(this, R.string.string_permission_storage);
    }

    void requestStoragePermissionRetry() {
        showPermissionDialog(this, R.string.string_permission_storage);
    }

    /**
     * Set when the user goes to the settings page, so onResume knows to check permissions again.
     */
    private boolean returnFromSettings;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is handed to VideoTrimPermissions, which decides what to call next.
        VideoTrimPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * Does nothing for a missing or finishing activity. Otherwise, the positive button opens this
     * app's details page in system settings, and the negative button closes the screen.
     */
    private void showPermissionDialog(final Activity activity, int resId) {
        if (activity == null || activity.isFinishing()) return;

        new MaterialDialog.Builder(activity)
                .title("权限申请")
                .content(resId)
                .positiveText("去设置")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        returnFromSettings = true;
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .negativeText("取消")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        activity.finish();
                    }
                })
                .cancelable(false)
                .show();
    }
}
