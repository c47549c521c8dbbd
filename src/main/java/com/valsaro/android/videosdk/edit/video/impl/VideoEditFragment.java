/*
 * Previews a local video with an optional looping background track and drives an ffmpeg-based
 * processor that writes the final mp4. onCreate reads the arguments and creates the processor,
 * which every volume and music setter writes to, so those setters need onCreate to have run.
 * Players are built only when the TextureView surface appears and are released when it goes away.
 * The player's size reports update mediaInfo, resize the view and trigger a bitrate check.
 * composeVideo shows a blocking progress dialog, and on success scans the output, deletes the
 * source file and passes the output path to the callback.
 */
package com.valsaro.android.videosdk.edit.video.impl;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.ffmpeg.EditCallback;
import com.valsaro.android.ffmpeg.ErrorMessages;
import com.valsaro.android.ffmpeg.FrameExtractor;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.videosdk.R;
import com.valsaro.android.videosdk.edit.video.api.ClipCallback;
import com.valsaro.android.videosdk.edit.video.api.ComposeCallback;
import com.valsaro.android.videosdk.edit.video.api.VideoEditor;
import com.valsaro.android.videosdk.edit.video.model.EffectModel;
import com.valsaro.android.videosdk.edit.video.model.ShortVideoMusic;
import com.valsaro.android.videosdk.utils.MediaInfo;
import com.valsaro.android.videosdk.utils.MediaUtils;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoEditFragment extends BaseFragment implements VideoEditor {

    private static final String TAG = "VideoEditFragment";

    /**
     * Gain from 0.0 to 1.0, starting at full volume; the setters divide their 0 to 100 input by
     * 100, and players read these fields when they are built.
     */
    private float musicVolume = 1.0f;
    private float videoVolume = 1.0f;
    // 以 1280x720 为基准时码率的最小值
    private float minBitrate = 600;

    /**
     * Holds the source path, size and duration in milliseconds; width and height are overwritten
     * by the player's reported size, so composeVideo scales from the decoded dimensions once
     * playback has started.
     */
    private MediaInfo mediaInfo;
    /**
     * Its label is used as a local audio file path throughout; a missing or nonexistent file means
     * no music.
     */
    private EffectModel effectModel;
    private IjkMediaPlayer videoPlayer;
    private MediaPlayer musicPlayer;
    private TextureView textureView;
    private ComposeCallback composeCallback;
    private com.valsaro.android.ffmpeg.VideoEditor ffmpegProcessor;
    /**
     * Only the composing progress dialog is stored here; onResume checks it to keep playback
     * paused during a compose.
     */
    private MaterialDialog dialog;
    /**
     * Set by composeVideo and read back in onComposeFinished.
     */
    private String outputPath;
    /**
     * Created from the TextureView's SurfaceTexture and released after the players when that
     * texture goes away.
     */
    private Surface surface;

    /**
     * The media and music are read back in onCreate under these two keys; a null music means no
     * background track.
     */
    public static VideoEditFragment newInstance(MediaInfo mediaInfo, ShortVideoMusic music, boolean withBeforeAction) {
        VideoEditFragment fragment = new VideoEditFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("media_info", mediaInfo);
        bundle.putParcelable("selected_music", music);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShortVideoMusic music = getArguments().getParcelable("selected_music");
        if (music != null) {
            effectModel = new EffectModel();
            // The music's URL is mapped to its local cache path, which setMusic then checks for
            // existence.
            effectModel.label = MediaUtils.getCachePath(music.url);
        }
        mediaInfo = getArguments().getParcelable("media_info");
        if (mediaInfo == null || TextUtils.isEmpty(mediaInfo.path) || !new File(mediaInfo.path).exists()) {
            ToastUtils.showShortToast("视频文件不存在，请退出重试");
            getActivity().finish();
        }

        // The processor must exist before the setMusicVolume and setMusic calls below, since both
        // write to it.
        ffmpegProcessor = new com.valsaro.android.ffmpeg.VideoEditor();
        ffmpegProcessor.setEditType(1);
        if (effectModel != null) {
            setMusicVolume(100);
            // Can start the music player here, before the view and the video player exist.
            setMusic(effectModel);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.qupai_fragment_video_edit1, container, false);
        initTextureView(rootView);
        return rootView;
    }

    private void initTextureView(View view) {
        textureView = view.findViewById(R.id.play_view);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The video player needs a Surface to render into, so it is built from this
                // callback rather than in onCreate.
                VideoEditFragment.this.surface = new Surface(surface);
                initVideoPlayer();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Players go first because the video player renders into the surface released
                // next; returning true lets the TextureView release its SurfaceTexture.
                releasePlayers();
                if (VideoEditFragment.this.surface != null) {
                    VideoEditFragment.this.surface.release();
                    VideoEditFragment.this.surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // While the composing dialog is up, playback stays paused as showComposingDialog left it.
        if (dialog == null || !dialog.isShowing()) {
            resumeAll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseAll();
    }

    @Override
    public void setVideoVolume(int volume) {
        // Example: 50 becomes 0.5; the value goes both to the processor for the composed mix and
        // to the live player if one exists.
        videoVolume = volume * 1.0f / 100;
        ffmpegProcessor.setVolume(videoVolume);
        if (videoPlayer != null) {
            videoPlayer.setVolume(videoVolume, videoVolume);
        }
    }

    @Override
    public void setMusicVolume(int volume) {
        musicVolume = volume * 1.0f / 100;
        ffmpegProcessor.setBgmVolume(musicVolume);
        if (musicPlayer != null) {
            musicPlayer.setVolume(musicVolume, musicVolume);
        }
    }

    @Override
    public void setMusic(EffectModel effectModel) {
        this.effectModel = effectModel;
        // With no usable track the processor gets a null audio path, so no music is mixed into the
        // composed video.
        if (this.effectModel == null || TextUtils.isEmpty(this.effectModel.label) || !new File(this.effectModel.label).exists()) {
            ffmpegProcessor.setAudioPath(null);
            pauseMusic();
        } else {
            ffmpegProcessor.setAudioPath(this.effectModel.label);
            // playMusic rebuilds the player from the new path, so the track starts over from its
            // beginning.
            playMusic();
        }

    }

    @Override
    public void extractClip(final String path, final long time, final ClipCallback callback) {
        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // Requests below 100, including 0 and negatives, are raised to 100 before reaching
                // the extractor. The frame comes from the composed clip handed in: the input was
                // deleted once the compose finished.
                long startTime = time < 100 ? 100 : time;
                // Runs off the main thread; onPostExecute then hands whatever path the extractor
                // returns to the callback on the main thread.
                return FrameExtractor.extractFramePath(path, startTime);
            }

            @Override
            protected void onPostExecute(String s) {
                deliverResult(s);
            }

            private void deliverResult(String imgPath) {
                super.onPostExecute(imgPath);
                callback.onClipReady(imgPath);
            }
        };
        AndroidUtils.executeAsync(asyncTask, new Void[0]);
    }

    @Override
    public void composeVideo(ComposeCallback callback) {
        // Example: portrait 720x1280 takes the first branch, shorter = 1280*540/720 = 960, giving
        // 540x960; landscape 1920x1080 gives 960x540. The value in longer always becomes the
        // smaller side.
        int longer = 540;
        int shorter;
        int width = mediaInfo.width;
        int height = mediaInfo.height;
        if (width < height) {
            shorter = (int) (height * longer * 1f / width);
            width = longer;
            height = shorter;
        } else {
            shorter = (int) (width * longer * 1f / height);
            width = shorter;
            height = longer;
        }
        String cacheDir = MediaUtils.getShortVideoOutputDir();
        // For example dir/millis_540_960_duration_.mp4; the scaled size is recorded in the name
        // here and is not passed to the processor.
        outputPath = cacheDir + File.separator + System.currentTimeMillis() + "_" + width + "_" + height + "_" + mediaInfo.duration + "_.mp4";
        this.composeCallback = callback;
        // Input, output and the earlier volume and audio settings are all on the processor before
        // startEdit runs.
        ffmpegProcessor.setInputPath(mediaInfo.path);
        ffmpegProcessor.setOutputPath(outputPath);
        ffmpegProcessor.startEdit(new EditCallback() {
            @Override
            public void onStart() {
                showComposingDialog();
            }


            @Override
            public void onSuccess(String result) {
                onComposeFinished();
            }

            @Override
            public void onError(int returnCode) {
                showComposeErrorDialog(returnCode);
            }

            @Override
            public void onProgress(int progress) {
                // The bar was built with a maximum of 100, so progress is shown on that scale.
                dialog.setProgress(progress);
            }
        });
    }


    private void deleteInputFile() {
        if (!TextUtils.isEmpty(mediaInfo.path)) {
            File file = new File(mediaInfo.path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private void showComposeErrorDialog(int returnCode) {
        // Without a live activity there is nothing to show the dialog on, so the error is dropped.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Confirming this non-cancelable dialog finishes the activity, so a failed compose always
        // ends the screen.
        new MaterialDialog.Builder(getActivity())
                .content(ErrorMessages.getErrorMessage(returnCode))
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                })
                .cancelable(false)
                .show();
    }

    private void showComposingDialog() {
        // Preview audio and video are paused for the compose; the non-cancelable dialog blocks the
        // user until success or error dismisses it.
        pauseAll();
        dialog = new MaterialDialog.Builder(getActivity())
                .title("视频合成中")
                .progress(false, 100)
                .cancelable(false)
                .build();
        dialog.show();
    }

    private void onComposeFinished() {
        if (!AndroidUtils.isActivityDestroyed(getActivity())) {
            if (dialog.isShowing() && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // The output is announced to the media scanner and the source file is removed before the
        // caller gets the output path, so the caller must work from outputPath rather than
        // mediaInfo.path.
        MediaUtils.scanMediaFile(getActivity(), new File(outputPath));
        deleteInputFile();
        if (composeCallback != null) {
            composeCallback.onComposeDone(outputPath);
        }
    }


    private void initVideoPlayer() {
        // A surviving player is simply restarted; after releasePlayers has cleared it, a new one
        // is built against the current surface.
        if (videoPlayer != null) {
            if (!videoPlayer.isPlaying()) {
                videoPlayer.start();
            }
        } else {
            try {
                File file = new File(mediaInfo.path);
                videoPlayer = new IjkMediaPlayer();
                // These ijkplayer options turn on hardware MediaCodec decoding, let it apply
                // rotation, and let it follow resolution changes mid-stream.
                videoPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
                videoPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
                videoPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
                videoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                videoPlayer.setLooping(true);
                // Surface and data source are set before prepareAsync; playback itself begins in
                // the prepared listener.
                videoPlayer.setSurface(surface);
                videoPlayer.setDataSource(file.getAbsolutePath());

                videoPlayer.setVolume(videoVolume, videoVolume);
                videoPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                        // Returning true marks the error as handled; the dialog's button then
                        // finishes the activity.
                        showInitError();
                        return true;
                    }
                });
                videoPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                        if (AndroidUtils.isDebuggable()) {
                            Log.d(TAG, "IjkPlayer onInfo=>what:" + what + " extra:" + extra);
                        }
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return false;
                        }
                        if (what == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
                            // extra carries the rotation in degrees, applied to the whole view.
                            textureView.setRotation(extra);
                        }
                        return false;
                    }
                });

                videoPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IMediaPlayer iMediaPlayer) {
                        videoPlayer.start();
                    }
                });

                videoPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
                        // Replaces the size from the arguments with what the decoder reports, then
                        // resizes the view and reruns the quality check, which can show its dialog
                        // again on each size change.
                        mediaInfo.width = iMediaPlayer.getVideoWidth();
                        mediaInfo.height = iMediaPlayer.getVideoHeight();
                        adjustTextureHeight();
                        checkVideoQuality();
                    }
                });

                videoPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                showInitError();
            }
        }
        // Runs in both branches, so the music restarts from its start each time the surface
        // becomes available.
        playMusic();

    }

    /**
     * Normalized bitrate, taking duration in milliseconds: a 1920x1080 clip gives a factor of
     * sqrt(2.25) = 1.5; 3,000,000 bytes over 15000 ms is 1,600 kilobits per second, divided by 1.5
     * gives about 1,066, which is compared with minBitrate.
     */
    private void checkVideoQuality() {
        int width = mediaInfo.width;
        int height = mediaInfo.height;
        // A zero or negative size or duration would make the divisions below meaningless, so no
        // check is made.
        if (width <= 0 || height <= 0 || mediaInfo.duration <= 0) {
            return;
        }

        // 以 1280x720 的分辨率为基准计算码率系数
        float basicBitrate = (float) Math.sqrt(width * height * 1f / (1280 * 720));

        long fileLength = new File(mediaInfo.path).length();
        // Bits per millisecond equal kilobits per second, putting the result on the same scale as
        // minBitrate.
        long bitrate = (long) ((fileLength * 8f / mediaInfo.duration) / basicBitrate);

        // The low-bitrate warning takes priority, so a clip that is both short and low bitrate
        // gets only this message; both dialogs have empty button handlers and the screen stays
        // open.
        if (bitrate < minBitrate) {
            new MaterialDialog.Builder(getActivity())
                    .cancelable(false)
                    .content("视频质量过低，请选择高质量的原创视频")
                    .positiveText("确定")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {

                        }
                    })
                    .show();
        } else if (mediaInfo.duration < 5 * 1000) {
            // Duration is in milliseconds, so clips under 5 seconds get the processing error
            // message.
            new MaterialDialog.Builder(getActivity())
                    .cancelable(false)
                    .content("视频处理异常，请退出重新尝试")
                    .positiveText("确定")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {

                        }
                    })
                    .show();
        }
    }

    private void adjustTextureHeight() {
        int videoWidth = mediaInfo.width;
        int videoHeight = mediaInfo.height;
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        FrameLayout.LayoutParams mVideoViewLp = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        // Width follows the layout and height keeps the aspect ratio at screen width: 720x1280 on
        // a 1080-pixel-wide screen gives 1280*1080/720 = 1920. The cast needs a FrameLayout
        // parent.
        mVideoViewLp.height = Math.round((float) videoHeight * ScreenUtils.getScreenWidth() / videoWidth);
        textureView.setLayoutParams(mVideoViewLp);
    }

    private void showInitError() {

        new MaterialDialog.Builder(getActivity())
                .cancelable(false)
                .content("视频初始化错误，请重试")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        getActivity().finish();
                    }
                })
                .show();
    }


    private void playMusic() {
        if (effectModel == null || TextUtils.isEmpty(effectModel.label) || !new File(effectModel.label).exists()) {
            return;
        }
        try {
            // An existing player is paused and reset back to the idle state, since MediaPlayer
            // only accepts setDataSource there.
            if (musicPlayer != null) {
                musicPlayer.pause();
                musicPlayer.reset();
            } else {
                musicPlayer = new MediaPlayer();
            }
            musicPlayer.setDataSource(effectModel.label);
            musicPlayer.setLooping(true);
            musicPlayer.setVolume(musicVolume, musicVolume);
            musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    musicPlayer.start();
                }
            });
            // Start happens in the prepared listener; any exception is only printed, leaving the
            // preview without music.
            musicPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pauseMusic() {
        if (musicPlayer != null) {
            if (musicPlayer.isPlaying()) {
                musicPlayer.pause();
            }
        }
    }

    /**
     * Keeps both players and their positions, so resumeAll continues from where playback stopped.
     */
    private void pauseAll() {
        if (videoPlayer != null) {
            if (videoPlayer.isPlaying()) {
                videoPlayer.pause();
            }
        }
        if (musicPlayer != null) {
            if (musicPlayer.isPlaying()) {
                musicPlayer.pause();
            }
        }
    }

    private void resumeAll() {
        if (videoPlayer != null && !videoPlayer.isPlaying()) {
            videoPlayer.start();
        }
        // setMusic with no usable track only pauses the player, so checking the track keeps it
        // silent on resume.
        if (musicPlayer != null && !musicPlayer.isPlaying() && effectModel != null
                && !TextUtils.isEmpty(effectModel.label) && new File(effectModel.label).exists()) {
            musicPlayer.start();
        }
    }

    private void releasePlayers() {
        if (videoPlayer != null) {
            // Each player is stopped, reset, released and nulled, so resumeAll skips it and
            // initVideoPlayer or playMusic build a fresh one.
            videoPlayer.stop();
            videoPlayer.reset();
            videoPlayer.release();
            videoPlayer = null;
        }
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.reset();
            musicPlayer.release();
            musicPlayer = null;
        }
    }

}
