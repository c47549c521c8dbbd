/*
 * Lets the user scrub through a local video and save the frame at the chosen position as a cover
 * image, returning the saved file's path as the activity result. onCreate reads the video path
 * from the intent, then reads the duration, size and rotation with a short-lived
 * MediaMetadataRetriever. A MediaPlayer draws into the TextureView's surface; it is built when
 * that surface appears or the page resumes, and torn down on stop or when the surface is
 * destroyed. Seek bar progress from 0 to 100 maps linearly onto the duration; it drives preview
 * seeks, and on the done button it picks the frame time for a background extraction that uses a
 * second, lazily built retriever. Most methods first offer their call to PatchProxy and skip their
 * own body when the patch dispatch handles it.
 */
package com.obterel.yuerbao.video.post.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.video.utils.VideoFileUtil;
import com.valsaro.android.analyse.annotations.PageTag;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.utils.BitmapUtils;
import com.valsaro.android.utils.ToastUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Callers pass the video file path under the InputPath extra; on RESULT_OK they get the saved
 * cover path under the OutputPath extra. The activity is also the texture listener and click
 * listener for its own views.
 */
@Router(bundleName = "Tool", value = {"yb/video/edit_cover"})
@PageTag(name = "小视频编辑封面页")
public class ShortVideoEditCoverActivity extends BaseActivity implements TextureView.SurfaceTextureListener, View.OnClickListener {

    // Static hook passed, with a per-method id, to each PatchProxy.isSupport check in this class.
    public static ChangeQuickRedirect patchRedirect;

    // Set once in onCreate; read by the metadata loader, the preview player and the cover
    // retriever.
    private String videoPath;
    /**
     * seekBar
     */
    private SeekBar seekBar;
    private TextureView textureView;
    // Its measured size is the box the texture view is fitted into.
    private View coverContainer;
    /**
     * Video attribute
     */
    private long duration;
    // Boxed so that null marks a dimension that could not be parsed; the posted sizing runnable
    // only runs when both are non-null.
    private Integer videoWidth;
    private Integer videoHeight;
    // Degrees from the metadata; stays 0 when unreadable or on API levels below 17.
    private int rotation;
    /**
     * get cover
     */
    private MediaMetadataRetriever coverRetriever;
    // Most recent frame-extraction task; onDestroy cancels it if still running.
    private AsyncTask<Void, Void, Bitmap> coverTask = null;

    // Null whenever no player exists, that is, after onStop or surface destruction and before the
    // next preparePlayer.
    private MediaPlayer mediaPlayer;
    // Wraps the TextureView's SurfaceTexture; created when the texture becomes available and
    // released when it is destroyed.
    private Surface surface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When a patch supports method id 6191, the call is dispatched to it and the original body
        // is skipped; the same pattern opens the other methods.
        if (PatchProxy.isSupport(new Object[]{savedInstanceState}, this, patchRedirect, false, 6191, new Class[]{Bundle.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{savedInstanceState}, this, patchRedirect, false, 6191, new Class[]{Bundle.class}, Void.TYPE);
            return;
        }
        super.onCreate(savedInstanceState);
        // isEmpty catches both a missing extra (null) and an empty path, closing the page with a
        // toast.
        videoPath = getIntent().getExtras().getString("com.valsaro.android.InputPath");
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtils.showShortToast("获取不到视频路径，请重新打开页面");
            finish();
            return;
        }
        // Runs before initViews, so the sizes are already parsed when the runnable posted there
        // executes after layout.
        loadVideoMetadata();
        setContentView(R.layout.video_activity_choose_video_cover);
        initViews();
        // Keeps the display awake while the preview is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void initViews() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6192, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6192, new Class[0], Void.TYPE);
            return;
        }
        findViewById(R.id.iv_video_cover_back).setOnClickListener(this);
        findViewById(R.id.btn_video_cover_done).setOnClickListener(this);

        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        // Progress is a percentage of the video duration.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (PatchProxy.isSupport(new Object[]{seekBar, new Integer(progress), new Byte(fromUser ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 6185, new Class[]{SeekBar.class, Integer.TYPE, Boolean.TYPE}, Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[]{seekBar, new Integer(progress), new Byte(fromUser ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 6185, new Class[]{SeekBar.class, Integer.TYPE, Boolean.TYPE}, Void.TYPE);
                    return;
                }
                // For example, a duration of 15000 ms and progress 40 give 15000 * 40 / 100f =
                // 6000 ms.
                int targetTime = (int) ((duration * progress) / 100f);
                // The player can be null between onStop and the next preparePlayer, so seeks made
                // then are dropped.
                if (mediaPlayer != null)
                    mediaPlayer.seekTo(targetTime);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        textureView = (TextureView) findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(this);

        coverContainer = findViewById(R.id.fl_cur_video_cover);
        // Posting defers sizing until the container has been measured; before that its measured
        // size is 0 and adjustTextureSize would return without resizing.
        coverContainer.post(new Runnable() {
            public static ChangeQuickRedirect patchRedirect;
            @Override
            public void run() {
                if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6186, new Class[0], Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6186, new Class[0], Void.TYPE);
                    return;
                }

                // Null here means parsing stopped before that dimension was read.
                if (videoWidth != null && videoHeight != null) {
                    adjustTextureSize(videoWidth, videoHeight);
                }
            }
        });
    }

    private void loadVideoMetadata() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6193, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6193, new Class[0], Void.TYPE);
            return;
        }
        // Guards against being called before videoPath is set.
        if (TextUtils.isEmpty(videoPath))
            return;
        MediaMetadataRetriever retr = null;
        try {
            retr = new MediaMetadataRetriever();
            retr.setDataSource(videoPath);
            // Integer.valueOf throws on a null or non-numeric value; the catch below swallows it.
            // Fields after the failing one keep their defaults, so a bad duration also leaves
            // width, height and rotation unset.
            String durationStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Integer.valueOf(durationStr);
            videoWidth = Integer.valueOf(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.valueOf(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // The rotation key exists only from API 17; below that, rotation stays 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rotation = Integer.valueOf(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            }
        } catch (Exception e) {
        } finally {
            // Released in finally so the retriever is freed on both success and parse failure; the
            // declared IOException is ignored.
            if (retr != null) {
                try {
                    retr.release();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6194, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6194, new Class[0], Void.TYPE);
            return;
        }
        super.onDestroy();
        // cancel(true) marks the task cancelled, and the isCancelled check inside the lock lets a
        // task still waiting there return without extracting a frame.
        if (coverTask != null && !coverTask.isCancelled())
            coverTask.cancel(true);
        if (coverRetriever != null) {
            // Locking on the retriever keeps release from running while doInBackground is inside
            // getFrameAtTime on the same object.
            synchronized (coverRetriever) {
                try {
                    coverRetriever.release();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (PatchProxy.isSupport(new Object[]{v}, this, patchRedirect, false, 6195, new Class[]{View.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{v}, this, patchRedirect, false, 6195, new Class[]{View.class}, Void.TYPE);
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_video_cover_back) {
            finish();
        } else if (id == R.id.btn_video_cover_done) {
            // The retriever is created on the first tap and reused for later taps; onDestroy
            // releases it. On a setDataSource failure the retriever is released and dropped, so
            // a later tap builds it again.
            if (coverRetriever == null) {
                coverRetriever = new MediaMetadataRetriever();
                try {
                    coverRetriever.setDataSource(videoPath);
                } catch (IllegalArgumentException e) {
                    try {
                        coverRetriever.release();
                    } catch (IOException ignored) {
                    }
                    coverRetriever = null;
                    ToastUtils.showShortToast("封面获取失败，请重新打开页面");
                    return;
                }
            }
            // Uses the same mapping as the preview, so the extracted time matches the scrubbed
            // position, e.g. 15000 ms at 40 gives 6000 ms.
            int targetTime = (int) ((duration * seekBar.getProgress()) / 100f);
            extractCover(targetTime);
        }
    }

    // Shows a loading dialog and runs the extraction on an AsyncTask. On success it saves the
    // bitmap and finishes with the result; with a null bitmap or a failed save it only dismisses
    // the dialog, and the page stays open for another try.
    private void extractCover(final int timeMs) {
        if (PatchProxy.isSupport(new Object[]{new Integer(timeMs)}, this, patchRedirect, false, 6196, new Class[]{Integer.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Integer(timeMs)}, this, patchRedirect, false, 6196, new Class[]{Integer.TYPE}, Void.TYPE);
            return;
        }
        showLoadingDialog();
        coverTask = new AsyncTask<Void, Void, Bitmap>() {
            public static ChangeQuickRedirect patchRedirect;

            @Override
            protected Bitmap doInBackground(Void... params) {
                if (PatchProxy.isSupport(new Object[]{params}, this, patchRedirect, false, 6187, new Class[]{Void[].class}, Bitmap.class)) {
                    return (Bitmap) PatchProxy.accessDispatch(new Object[]{params}, this, patchRedirect, false, 6187, new Class[]{Void[].class}, Bitmap.class);
                }

                // Clamps the time into the range from 0 to duration - 1 ms: with a 15000 ms video,
                // 15000 becomes 14999 and -5 becomes 0.
                int fixedTime = Math.min(Math.max(timeMs, 0), (int) (duration - 1));
                // getFrameAtTime takes microseconds, so 6000 ms becomes 6,000,000 µs.
                long timeUs = TimeUnit.MILLISECONDS.toMicros(fixedTime);
                synchronized (coverRetriever) {
                    if (isCancelled())
                        return null;
                    // OPTION_CLOSEST_SYNC returns the sync frame nearest the time, so the cover
                    // can sit slightly off the exact previewed frame.
                    return coverRetriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (PatchProxy.isSupport(new Object[]{bitmap}, this, patchRedirect, false, 6188, new Class[]{Bitmap.class}, Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[]{bitmap}, this, patchRedirect, false, 6188, new Class[]{Bitmap.class}, Void.TYPE);
                    return;
                }

                // Dismissed before the result check, so the dialog closes even when no bitmap came
                // back.
                dismissLoadingDialog();
                if (bitmap != null) {
                    // The file location comes from VideoFileUtil.getCoverPath; the same path is
                    // returned to the caller.
                    File path = new File(VideoFileUtil.getCoverPath());
                    if (BitmapUtils.saveBitmap(bitmap, path)) {
                        Intent data = new Intent();
                        data.putExtra("com.valsaro.android.OutputPath", path.getAbsolutePath());
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            }
        };
        coverTask.execute();
    }

    /**
     * MediaPlayer
     */
    private boolean pauseAfterSeek = true;

    // The pauseAfterSeek flag is set on surface availability and on onStop. The first seek
    // completion after preparePlayer's start and seekTo(1) pauses the player so the opening frame
    // stays still. The flag is then cleared, so later seek-bar seeks just move the shown frame of
    // the paused player.
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        public static ChangeQuickRedirect patchRedirect;
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (PatchProxy.isSupport(new Object[]{mp}, this, patchRedirect, false, 6189, new Class[]{MediaPlayer.class}, Void.TYPE)) {
                PatchProxy.accessDispatch(new Object[]{mp}, this, patchRedirect, false, 6189, new Class[]{MediaPlayer.class}, Void.TYPE);
                return;
            }
            if (ShortVideoEditCoverActivity.this.pauseAfterSeek) {
                /**
                 * pause after seek
                 */
                ShortVideoEditCoverActivity.this.pauseAfterSeek = false;
                if (mediaPlayer != null)
                    mediaPlayer.pause();
            }
        }
    };

    // Resizes the texture view whenever the player reports the decoded video size, which covers
    // the case where metadata parsing left the sizes unset.
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        public static ChangeQuickRedirect patchRedirect;
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            if (PatchProxy.isSupport(new Object[]{mp, new Integer(width), new Integer(height)}, this, patchRedirect, false, 6190, new Class[]{MediaPlayer.class, Integer.TYPE, Integer.TYPE}, Void.TYPE)) {
                PatchProxy.accessDispatch(new Object[]{mp, new Integer(width), new Integer(height)}, this, patchRedirect, false, 6190, new Class[]{MediaPlayer.class, Integer.TYPE, Integer.TYPE}, Void.TYPE);
                return;
            }
            adjustTextureSize(width, height);
        }
    };

    // Empty, because preparePlayer uses the blocking prepare() and starts playback right after it
    // returns.
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
        }
    };

    /**
     * Play Video
     */
    private void preparePlayer() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6197, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6197, new Class[0], Void.TYPE);
            return;
        }
        try {
            // The player is reused when it exists; reset returns it to the idle state so a new
            // data source can be set.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.setSurface(null);
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Attaches the surface created in onSurfaceTextureAvailable so frames render into the
            // TextureView.
            mediaPlayer.setSurface(surface);
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setLooping(false);
            // prepare() blocks the calling thread until the file is ready. start followed by
            // seekTo(1) renders a frame near the beginning, and the seek-complete listener then
            // pauses it.
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.seekTo(1);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShortToast("封面获取失败，请重新打开页面");
        }
    }

    // Fits the video inside the cover container while keeping its aspect ratio, using the
    // rotation-corrected dimensions. For example, a 1080x1080 container with a 1920x1080 video
    // rotated 90 degrees gives videoW 1080 and videoH 1920, scaleW 1.0 and scaleH 0.5625, so the
    // view becomes 607x1080.
    private void adjustTextureSize(int width, int height) {
        if (PatchProxy.isSupport(new Object[]{new Integer(width), new Integer(height)}, this, patchRedirect, false, 6198, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Integer(width), new Integer(height)}, this, patchRedirect, false, 6198, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE);
            return;
        }
        // Zero sizes come from the player before decoding starts; they are ignored.
        if (width <= 0 || height <= 0)
            return;

        int coverW = coverContainer.getMeasuredWidth();
        int coverH = coverContainer.getMeasuredHeight();
        // The container has not been measured yet; the posted runnable or a later size callback
        // will size the view instead.
        if (coverW <= 0 || coverH <= 0)
            return;

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        // rotated by 90 or 270 degrees: width and height are swapped
        boolean oddWay = ((rotation / 90) % 2 == 1);
        float videoW = oddWay ? height : width;
        float videoH = oddWay ? width : height;
        float scaleW = coverW / videoW;
        float scaleH = coverH / videoH;
        // The smaller of the two scales is taken so that both dimensions fit, leaving bars on the
        // other axis.
        if (scaleW < scaleH) {
            lp.width = (int) (videoW * scaleW);
            lp.height = (int) (videoH * scaleW);
        } else {
            lp.width = (int) (videoW * scaleH);
            lp.height = (int) (videoH * scaleH);
        }
        // Applies the changed layout params.
        textureView.requestLayout();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (PatchProxy.isSupport(new Object[]{surfaceTexture, new Integer(width), new Integer(height)}, this, patchRedirect, false, 6199, new Class[]{SurfaceTexture.class, Integer.TYPE, Integer.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{surfaceTexture, new Integer(width), new Integer(height)}, this, patchRedirect, false, 6199, new Class[]{SurfaceTexture.class, Integer.TYPE, Integer.TYPE}, Void.TYPE);
            return;
        }
        // Sets the flag so the first seek after this player starts pauses it.
        pauseAfterSeek = true;
        // Set Default SurfaceTexture Size
        surfaceTexture.setDefaultBufferSize(480, 480);
        surface = new Surface(surfaceTexture);
        preparePlayer();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (PatchProxy.isSupport(new Object[]{surfaceTexture}, this, patchRedirect, false, 6200, new Class[]{SurfaceTexture.class}, Boolean.TYPE)) {
            return (Boolean) PatchProxy.accessDispatch(new Object[]{surfaceTexture}, this, patchRedirect, false, 6200, new Class[]{SurfaceTexture.class}, Boolean.TYPE);
        }

        // Stops and frees the player because its output surface is going away; it is rebuilt on
        // the next surface or resume.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onResume() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6201, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6201, new Class[0], Void.TYPE);
            return;
        }
        // Rebuilds the player after onStop released it, but only when the texture still exists.
        resumePlayback();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6202, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6202, new Class[0], Void.TYPE);
            return;
        }
        super.onPause();
        // isPlaying guards against pausing a player that is already paused, such as after the
        // first seek.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onStop() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6203, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6203, new Class[0], Void.TYPE);
            return;
        }
        // onStop fully releases the player and sets the flag again, so the next preparePlayer
        // pauses on its first frame.
        pauseAfterSeek = true;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.setSurface(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onStop();
    }

    private void resumePlayback() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 6204, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 6204, new Class[0], Void.TYPE);
            return;
        }
        // When the TextureView kept its SurfaceTexture across the stop, onSurfaceTextureAvailable
        // does not fire again, so the player is prepared here. Without a texture, that callback
        // prepares it later.
        if (mediaPlayer == null && textureView != null && textureView.getSurfaceTexture() != null) {
            preparePlayer();
        }
    }
}
