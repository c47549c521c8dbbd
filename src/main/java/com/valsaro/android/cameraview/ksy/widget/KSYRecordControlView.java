/*
 * Drives a segmented short-video recorder built on a KSYRecordKit. The record button starts and
 * pauses segments, the delete button removes the last segment over two presses, and the finish
 * button asks the kit for one final file and hands it to a trim or publish screen. init must run
 * before anything else, because it registers the kit listeners, starts the camera preview and
 * binds every child view. A stop asked for through stopRecording completes only when the info
 * listener reports that the file stopped; follow-up work such as finishing, discarding or
 * resetting is chained through the stored OnRecordStopListener. recordedDuration and
 * segmentDurations track finished segments in milliseconds alongside the kit's own file list, and
 * optional background music is chosen before the first segment, played during recording and paused
 * on each stop.
 */
package com.valsaro.android.cameraview.ksy.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valsaro.android.analyse.AnalyseAgent;
import com.valsaro.android.base.dialog.LoadingDialog;
import com.valsaro.android.cameraview.R;
import com.valsaro.android.cameraview.music.adapter.MusicAdapter;
import com.valsaro.android.cameraview.music.fragment.MusicChooseFragment;
import com.valsaro.android.cameraview.music.utils.MusicUtils;
import com.valsaro.android.cameraview.utils.CaptureConfig;
import com.valsaro.android.cameraview.utils.CaptureFileUtils;
import com.valsaro.android.cameraview.widget.TimeProgress;
import com.valsaro.android.cameraview.widget.TimelineTimeLayout;
import com.valsaro.android.utils.AppContextHolder;
import com.valsaro.android.utils.PrefUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.videosdk.edit.video.model.ShortVideoMusic;
import com.valsaro.android.videosdk.utils.MediaInfo;
import com.ksyun.media.shortvideo.kit.KSYRecordKit;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every button registered in init and dispatches by view id; the
 * music button's listener is removed while recording and restored when the recording is reset or
 * fully deleted.
 */
public class KSYRecordControlView extends RelativeLayout implements View.OnClickListener {

    /**
     * Shared tag for every log call in the kit listeners and in encoder switching.
     */
    private static String logTag = "RecordControlView";

    public KSYRecordControlView(final Context context) {
        this(context, null);
    }

    public KSYRecordControlView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The constructors only chain to the base class. No child view exists until init inflates the
     * layout, so the view must not be driven before init has run.
     */
    public KSYRecordControlView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    private TimelineTimeLayout timeline;
    private View deleteButton;
    /**
     * True after a first delete press has selected the last timeline part; the next press removes
     * that part. It is cleared on removal and on UI reset.
     */
    private boolean deleteArmed = false;

    private ImageView recordButton;
    private View finishButton;

    /**
     * Set in onRecordStarted and cleared when the kit reports the stop, or on reset and discard,
     * so it stays true between the stopRecord call and that info event.
     */
    private boolean recording = false;
    private ImageView musicIcon;
    private TextView musicNameText;
    private View musicButton;

    private View minDurationTip;
    private View minDurationTipIcon;

    /**
     * Sum in milliseconds of all finished segments; the segment in progress is added only in
     * onRecordStopped. playMusic also uses it as the seek position.
     */
    private int recordedDuration;

    private KSYRecordKit recordKit;
    private OnRecordStopListener stopListener;
    /**
     * Path handed to the kit for the latest segment. It is compared with the returned file path in
     * handleRecordedFile and deleted in discardRecording.
     */
    private String currentVideoPath;

    private Fragment hostFragment;
    private MusicChooseFragment musicFragment;
    private OnMusicChooseToggleListener musicToggleListener;

    private boolean initialized;
    private CaptureConfig captureConfig;
    /**
     * The two failure flags persist across errors, so switchEncodeMethod can tell when both
     * hardware and software encoding have failed.
     */
    private boolean hwEncoderFailed;
    private boolean swEncoderFailed;

    public void init(final KSYRecordKit ksyRecordKit, final CaptureConfig config) {
        recordKit = ksyRecordKit;
        recordKit.setOnInfoListener(infoListener);
        recordKit.setOnErrorListener(errorListener);
        recordKit.setOnLogEventListener(logEventListener);
        recordKit.startCameraPreview();

        captureConfig = config;
        // captureConfig is assigned only here, and a null config becomes a default CaptureConfig,
        // so later reads of mode, minDuration and maxDuration never dereference null.
        if (captureConfig == null) {
            captureConfig = new CaptureConfig();
        }
        inflate(getContext(), R.layout.medidacodec_record_control_view, this);

        musicButton = findViewById(R.id.ll_mix_music);
        musicButton.setOnClickListener(this);
        musicButton.setActivated(true);
        musicIcon = (ImageView) findViewById(R.id.iv_mix_music);
        musicNameText = (TextView) findViewById(R.id.tv_mix_music_name);
        deleteButton = findViewById(R.id.iv_delete);
        deleteButton.setOnClickListener(this);

        recordButton = (ImageView) findViewById(R.id.iv_record_button);
        recordButton.setOnClickListener(this);

        finishButton = findViewById(R.id.fl_finish);
        finishButton.setOnClickListener(this);
        timeline = (TimelineTimeLayout) findViewById(R.id.pb_record);
        timeline.bindViews((TextView) findViewById(R.id.time_text), (TimeProgress) findViewById(R.id.time_progress));

        timeline.setRange(getMinDuration(), getMaxDuration());

        minDurationTip = findViewById(R.id.fl_video_min_duration_tip);
        minDurationTip.setOnClickListener(this);
        minDurationTipIcon = findViewById(R.id.iv_video_min_duration_tip);

        // Set only after every view is bound; callers can check isInitialized before using the
        // other methods.
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setFragment(final Fragment fragment) {
        hostFragment = fragment;
    }

    public void setFinishButtonVisible(final boolean visible) {
        // The XOR is true only when the current visibility differs from the requested one, so
        // visibility is written only on a change. Hiding uses INVISIBLE, which keeps the button's
        // layout space.
        if ((finishButton.getVisibility() == VISIBLE) ^ visible) {
            finishButton.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Touches views only and leaves the duration counters and the kit's files alone, so callers
     * running off the UI thread post it and clear state themselves.
     */
    public void resetRecordingUi() {
        timeline.setProgress(0);
        timeline.clearProgress();
        deleteButton.setActivated(false);
        deleteArmed = false;
        deleteButton.setVisibility(GONE);
        musicButton.setActivated(true);
        musicButton.setOnClickListener(this);
        setFinishButtonVisible(false);
        recordButton.setImageResource(R.drawable.social_ic_funfalt_video);
    }

    public void showMinDurationTip() {
        // The flag is set false right after the tip is shown, so the tip appears once until that
        // preference is cleared.
        if (PrefUtils.getBoolean(getContext(), "show_video_too_short_tip", true)) {
            minDurationTip.setVisibility(View.VISIBLE);
            // The tip hides itself after 10 seconds; tapping it removes this same runnable
            // instance and hides it at once.
            minDurationTip.postDelayed(getVideoTipDismissRunnable(), 10000);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) minDurationTipIcon.getLayoutParams();
            // Places the tip arrow 32 dp left of the point at minDuration/maxDuration of the
            // screen width, but never left of the icon's existing margin. For example, width 1080
            // px, min 3000 ms and max 15000 ms give 216 px; if 32 dp is 96 px, the margin becomes
            // max(120, existing).
            lp.leftMargin = Math.max(
                    (int) ((float) (ScreenUtils.getScreenWidth() * getMinDuration()) / getMaxDuration()) - ScreenUtils.dp2px(32),
                    lp.leftMargin);
            minDurationTipIcon.requestLayout();
            PrefUtils.putBoolean(getContext(), "show_video_too_short_tip", false);
        }
    }

    private Runnable hideTipRunnable;

    /**
     * Created lazily and kept in a field so that onClick can remove the exact instance that was
     * posted.
     */
    private Runnable getVideoTipDismissRunnable() {
        if (hideTipRunnable == null) {
            hideTipRunnable = new Runnable() {
                @Override
                public void run() {
                    // Runs 10 seconds after posting, so it checks again whether the activity is
                    // finishing before touching the view.
                    if (!isActivityFinishing()) {
                        minDurationTip.setVisibility(View.GONE);
                    }
                }
            };
        }
        return hideTipRunnable;
    }

    /**
     * Returns false when the context is not an Activity, so in that case every posted UI update
     * runs.
     */
    private boolean isActivityFinishing() {
        return getContext() instanceof Activity && ((Activity) getContext()).isFinishing();
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.iv_record_button) {
            // Mode 1 sends different analytics event names from the other modes; the recording
            // behaviour is the same.
            if (captureConfig.mode == 1) {
                trackEvent("小视频录制按钮点击");
            } else {
                trackEvent("拍摄-视频");
            }
            // A stop from this button passes no listener, so nothing is chained after it. A start
            // also tries to show the one-time minimum-duration tip.
            if (isRecording()) {
                stopRecording(null);
            } else {
                startRecording();
                showMinDurationTip();
            }
        } else if (id == R.id.ll_mix_music) {
            if (captureConfig.mode == 1) {
                trackEvent("小视频录制页-音乐按钮点击");
            }
            showMusicChooser();
        } else if (id == R.id.fl_finish) {
            if (captureConfig.mode == 1) {
                trackEvent("小视频录制下一步按钮点击");
            }
            onFinishClicked();
        } else if (id == R.id.fl_video_min_duration_tip) {
            minDurationTip.removeCallbacks(hideTipRunnable);
            minDurationTip.setVisibility(View.GONE);
        } else if (id == R.id.iv_delete) {
            if (captureConfig.mode == 1) {
                trackEvent("小视频录制回删按钮点击");
            }
            onDeleteClicked();
        }
    }

    private void trackEvent(final String event) {
        AnalyseAgent.getInstance().sendEvent(getContext(), event, null);
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Music restarts and the music button is locked on every call, even when a segment is already
     * recording. The kit is told to record only when no segment is in progress.
     */
    public void startRecording() {
        playMusic();
        musicButton.setActivated(false);
        musicButton.setOnClickListener(null);
        if (!recording) {
            currentVideoPath = getRecordVideoPath();
            // The kit's voice volume is 0 when music is selected and 1 when none is.
            recordKit.setVoiceVolume(selectedMusic != null ? 0f : 1f);
            // Each segment gets a fresh timestamped path; the kit keeps its own list of recorded
            // files, which delete and finish rely on.
            recordKit.startRecord(currentVideoPath);
            onRecordStarted();
        }
    }

    /**
     * Builds a name such as <videoDir>/<millis>_540_960.mp4 from the current time in milliseconds
     * and a fixed suffix.
     */
    private String getRecordVideoPath() {
        return CaptureFileUtils.getVideoDir() + File.separator + System.currentTimeMillis() + "_540_960.mp4";
    }

    private long recordStartTime;
    private long recordStopTime;
    /**
     * Holds one wall-clock duration per finished segment, in order, so the last one can be
     * subtracted when the kit's last file is deleted.
     */
    private List<Long> segmentDurations = new ArrayList<>(0);

    /**
     * Records the wall-clock start used for both segment length and live progress, then starts the
     * 50 ms progress loop (message 0x1 is MSG_PROGRESS).
     */
    private void onRecordStarted() {
        recording = true;
        recordStartTime = System.currentTimeMillis();
        recordButton.setImageResource(R.drawable.social_ic_funfalt_suspend);
        progressHandler.sendEmptyMessage(0x1);
    }

    /**
     * Music pauses even when not recording. The listener is stored only when a stop is actually
     * issued; otherwise it is neither stored nor called, which is why onFinishClicked and
     * requestDiscard check isRecording themselves.
     */
    public void stopRecording(final OnRecordStopListener listener) {
        pauseMusic();
        if (isRecording()) {
            stopListener = listener;
            recordKit.stopRecord();
        }
    }

    /**
     * Reached from the info listener when the kit reports the file stopped. The segment length is
     * wall-clock time; for example, a start at 10000 and a stop at 13200 append 3200 and add 3200
     * to recordedDuration.
     */
    public void onRecordStopped() {
        recording = false;
        recordStopTime = System.currentTimeMillis();
        long segment = (recordStopTime - recordStartTime);
        segmentDurations.add(segment);
        recordedDuration += segment;

        if (!isActivityFinishing()) {
            // Posted so that the view updates run on the view's UI thread whatever thread
            // delivered the kit event.
            post(new Runnable() {
                @Override
                public void run() {
                    if (!isActivityFinishing()) {
                        deleteButton.setVisibility(View.VISIBLE);
                        timeline.setProgress(recordedDuration);
                        timeline.setPause(recordedDuration);
                        recordButton.setImageResource(R.drawable.social_ic_funfalt_video);
                    }
                }
            });
        }
    }

    private static final int MSG_PROGRESS = 0x1;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructed the view. Each message updates progress and schedules the next one 50 ms later;
     * the loop ends at the first message handled after recording becomes false.
     */
    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            if (isRecording()) {
                updateProgress();
                sendEmptyMessageDelayed(MSG_PROGRESS, 50);
            }
        }
    };

    /**
     * While recording, finishing waits for the kit's stop event so that the last segment is
     * already added to recordedDuration before the minimum-duration check.
     */
    public void onFinishClicked() {
        if (isRecording()) {
            stopRecording(new OnRecordStopListener() {
                @Override
                public void onStopped() {
                    finishRecording();
                }
            });
        } else {
            finishRecording();
        }
    }

    private void finishRecording() {
        if (!isActivityFinishing()) {
            // Only finished segments count. For example, with minDuration 3000 and 2500 ms
            // recorded, a toast asks for at least 3 seconds; the integer division also shows 3
            // when minDuration is 3500.
            if (recordedDuration < captureConfig.minDuration) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast("至少要录制" + getMinDuration() / 1000 + "秒哦~");
                    }
                });
            } else {
                // A new timestamped path is handed to the kit together with a callback that
                // receives the final file path.
                final String videoPath = getRecordVideoPath();

                // The dialog cannot be cancelled, so it covers the screen until the kit's callback
                // dismisses it.
                final LoadingDialog dialog = new LoadingDialog(getContext(), "");
                dialog.setCancelable(false);
                dialog.show();

                recordKit.stopRecord(videoPath, new KSYRecordKit.MergeFilesFinishedListener() {
                    @Override
                    public void onFinished(final String filePath) {
                        if (!isActivityFinishing()) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isActivityFinishing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                        }
                        // Called directly on the callback's thread, not posted; handleRecordedFile
                        // posts its own UI work.
                        handleRecordedFile(filePath);
                    }
                });
            }
        }
    }

    public void handleRecordedFile(final String filePath) {
        // The duration is captured before the counters are cleared so that it can still be put
        // into the MediaInfo.
        final int duration = recordedDuration;
        recordedDuration = 0;
        segmentDurations.clear();
        recording = false;

        // When the returned path differs from the last segment's path, all of the kit's recorded
        // files are deleted; when the two match, they are left in place.
        if (!TextUtils.equals(filePath, currentVideoPath)) {
            recordKit.deleteAllFiles();
        }
        currentVideoPath = null;

        // A null or empty path, or a file that does not exist, ends with a toast asking the user
        // to record again, and no screen is opened.
        final File f = !TextUtils.isEmpty(filePath) ? new File(filePath) : null;
        if (f != null && f.exists()) {
            CaptureFileUtils.notifyMediaScanner(getContext(), f);
            final MediaInfo info = new MediaInfo();
            info.path = filePath;
            info.duration = duration;
            info.timestamp = System.currentTimeMillis();
            // Width and height are fixed at 540x960, matching the suffix in getRecordVideoPath.
            info.width = 540;
            info.height = 960;
            info.longitude = PrefUtils.getPreference(AppContextHolder.getContext(), "longitude");
            info.latitude = PrefUtils.getPreference(AppContextHolder.getContext(), "latitude");
            info.size = f.length();

            if (!isActivityFinishing()) {
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isActivityFinishing()) {
                            resetRecordingUi();
                            // Mode 0 opens the trim screen; any other mode opens publish.
                            if (captureConfig.mode == 0) {
                                openTrimActivity(info);
                            } else {
                                openPublishActivity(info);
                            }
                        }
                    }
                });
            }
        } else {
            ToastUtils.showToast("视频文件损坏，请重新录制~");
        }
    }

    /**
     * Clears the counters immediately and posts only the UI reset; the kit's recorded files are
     * not deleted here. The error listener uses it after fatal kit errors.
     */
    public void resetState() {
        recordedDuration = 0;
        recording = false;
        segmentDurations.clear();
        currentVideoPath = null;
        if (!isActivityFinishing()) {
            this.post(new Runnable() {
                @Override
                public void run() {
                    if (!isActivityFinishing()) {
                        resetRecordingUi();
                    }
                }
            });
        }
    }

    /**
     * Runs when the kit reports camera init done, and sets 50 Hz antibanding; it does nothing when
     * the camera returns no parameters.
     */
    private void configureCamera() {
        Camera.Parameters parameters = recordKit.getCameraCapture().getCameraParameters();
        if (parameters != null) {
            parameters.setAntibanding("50hz");
            recordKit.getCameraCapture().setCameraParameters(parameters);
        }
    }

    // Encode methods: 1 = software compat, 2 = hardware, 3 = software
    private void switchEncodeMethod() {
        // Starting on hardware (2), the first error marks hardware failed and moves to software
        // (3); a later software error finds hardware failed and moves to compat (1). Starting on
        // software mirrors this. In compat mode neither branch matches, so further errors change
        // nothing.
        int curEncodeMethod = recordKit.getVideoEncodeMethod();
        if (curEncodeMethod == 2) {
            hwEncoderFailed = true;
            if (swEncoderFailed) {
                // 硬编和软编都失败的话，只能走兼容模式了
                recordKit.setEncodeMethod(1);
                Log.e(logTag, "Got HW encoder error, switch to SOFTWARE_COMPAT mode");
            } else {
                recordKit.setEncodeMethod(3);
                Log.e(logTag, "Got HW encoder error, switch to SOFTWARE mode");
            }
        } else if (curEncodeMethod == 3) {
            swEncoderFailed = true;
            if (hwEncoderFailed) {
                recordKit.setEncodeMethod(1);
                Log.e(logTag, "Got SW encoder error, switch to SOFTWARE_COMPAT mode");
            } else {
                recordKit.setEncodeMethod(2);
                Log.e(logTag, "Got SW encoder error, switch to HARDWARE mode");
            }
        }
    }

    /**
     * Only stop (2) and camera init done (1000) trigger work; the other codes are logged or
     * ignored.
     */
    private KSYStreamer.OnInfoListener infoListener = new KSYStreamer.OnInfoListener() {
        @Override
        public void onInfo(final int what, final int msg1, final int msg2) {
            switch (what) {
                case 1:
                    Log.d(logTag, "KSY_STREAMER_OPEN_FILE_SUCCESS");
                    break;
                case 2:
                    Log.d(logTag, "KSY_STREAMER_FILE_RECORD_STOPPED");
                    // Counters are updated before the pending listener runs, so a chained
                    // finishRecording sees the final segment. The field is not cleared afterwards;
                    // the next stopRecording overwrites it.
                    onRecordStopped();
                    if (stopListener != null) {
                        stopListener.onStopped();
                    }
                    break;
                case 1000:
                    Log.d(logTag, "KSY_STREAMER_CAMERA_INIT_DONE");
                    configureCamera();
                    break;
                case 1002:
                    break;
                default:
                    Log.d(logTag, "OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);
                    break;
            }
        }

    };
    /**
     * Handles kit errors in two passes: the first switch only logs by code, and the second decides
     * the recovery.
     */
    private KSYStreamer.OnErrorListener errorListener = new KSYStreamer.OnErrorListener() {
        @Override
        public void onError(final int what, final int msg1, final int msg2) {
            switch (what) {
                case -2004:
                    Log.d(logTag, "KSY_STREAMER_ERROR_AV_ASYNC " + msg1 + "ms");
                    break;

                case -1004:
                    Log.d(logTag, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -1008:
                    Log.d(logTag, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED");
                    break;
                case -2003:
                    Log.d(logTag, "KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED");
                    break;

                case -1003:
                    Log.d(logTag, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN");
                    break;
                case -2002:
                    Log.d(logTag, "KSY_STREAMER_CAMERA_ERROR_START_FAILED");
                    break;
                case -2006:
                    Log.d(logTag, "KSY_STREAMER_CAMERA_ERROR_SERVER_DIED");
                    break;
                case -2007:
                    Log.d(logTag, "KSY_STREAMER_CAMERA_ERROR_EVICTED");
                    break;
                case -2001:
                    Log.d(logTag, "KSY_STREAMER_CAMERA_ERROR_UNKNOWN");
                    break;

                case -1011:
                    Log.d(logTag, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN");
                    break;
                case -2005:
                    Log.d(logTag, "KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN");
                    break;
                default:
                    Log.d(logTag, "what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
                    break;
            }
            // Codes -4000 to -4004 stop and reset, the two video encoder errors change the encoder
            // before doing the same, and camera errors only stop the preview.
            switch (what) {
                case -4000:
                case -4001:
                case -4002:
                case -4003:
                case -4004:
                    // When recording, the reset waits for the stop event; otherwise it runs at
                    // once. Either way the kit's files stay on disk.
                    if (isRecording()) {
                        stopRecording(new OnRecordStopListener() {
                            @Override
                            public void onStopped() {
                                resetState();
                            }
                        });
                    } else {
                        resetState();
                    }
                    break;
                case -1003:
                case -1004:
                    // The encode method is changed before the stop, so it is already switched when
                    // recording starts again.
                    switchEncodeMethod();
                    if (isRecording()) {
                        stopRecording(new OnRecordStopListener() {
                            @Override
                            public void onStopped() {
                                resetState();
                            }
                        });
                    } else {
                        resetState();
                    }
                    break;
                case -2001:
                case -2002:
                case -2006:
                case -2007:
                    // Stops only the preview; the recording flags and counters are left unchanged.
                    recordKit.stopCameraPreview();
                    break;
                default:
                    break;
            }
        }
    };
    private StatsLogReport.OnLogEventListener logEventListener = new StatsLogReport.OnLogEventListener() {
        @Override
        public void onLogEvent(final StringBuilder singleEvent) {
            Log.i(logTag, "***onLogEvent : " + singleEvent.toString());
        }
    };

    /**
     * Same deferral as onFinishClicked: when recording, the discard runs only after the kit
     * confirms the stop.
     */
    public void requestDiscard() {
        if (isRecording()) {
            stopRecording(new OnRecordStopListener() {
                @Override
                public void onStopped() {
                    discardRecording();
                }
            });
        } else {
            discardRecording();
        }
    }

    private void discardRecording() {
        // The path is captured first because the posted runnable clears currentVideoPath, possibly
        // before the background task reads it.
        final String path = currentVideoPath;
        // File deletion runs off the UI thread. The state clearing below is skipped when the
        // activity is finishing, but the files are still deleted.
        AppContextHolder.executeAsync(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... params) {
                recordKit.deleteAllFiles();
                String f = path;
                if (!TextUtils.isEmpty(f)) {
                    File file = new File(f);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                return null;
            }
        }, new Void[0]);
        if (!isActivityFinishing()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!isActivityFinishing()) {
                        resetRecordingUi();
                        recordedDuration = 0;
                        recording = false;
                        segmentDurations.clear();
                        currentVideoPath = null;
                    }
                }
            });
        }
    }


    /**
     * Counts the kit's recorded files, not recordedDuration.
     */
    public boolean hasRecordedVideo() {
        return getVideoPartCount() > 0;
    }

    public int getVideoPartCount() {
        return recordKit.getRecordedFilesCount();
    }

    private long getMinDuration() {
        return captureConfig.minDuration;
    }

    private long getMaxDuration() {
        return captureConfig.maxDuration;
    }

    public long getDuration() {
        return recordedDuration;
    }

    /**
     * Works in three states: while recording it only stops; when armed it removes the last part;
     * otherwise it selects the last part and arms. For example, with segments [3000, 2000] and
     * minDuration 4000, the second press leaves 3000, which hides finish; music stays locked
     * because the total is not 0.
     */
    private void onDeleteClicked() {
        if (isRecording()) {
            stopRecording(null);
        } else if (deleteArmed) {
            removeLastSegment();
            timeline.deleteLastPart();
            timeline.setProgress(getDuration());
            deleteButton.setActivated(false);
            deleteArmed = false;
            if (getDuration() < getMinDuration()) {
                setFinishButtonVisible(false);
            }
            if (getDuration() == 0) {
                musicButton.setActivated(true);
                musicButton.setOnClickListener(this);
            }
        } else {
            if (getVideoPartCount() <= 0) {
                ToastUtils.showToast("无视频可以删除");
            } else {
                timeline.selectLastPart();
                deleteArmed = true;
                deleteButton.setActivated(true);
            }
        }
    }

    /**
     * Does nothing without kit files. The kit's last file and the last stored duration are removed
     * separately, so recordedDuration changes only when segmentDurations is non-empty.
     */
    private void removeLastSegment() {
        if (recordKit.getRecordedFilesCount() < 1) {
            return;
        }
        recordKit.deleteRecordFile(recordKit.getLastRecordedFiles());
        if (segmentDurations.size() > 0) {
            long dur = segmentDurations.remove(segmentDurations.size() - 1);
            recordedDuration -= dur;
        }
    }

    /**
     * Null means no music: startRecording keeps voice volume at 1 and playMusic returns at once.
     * When set, it is forwarded to the trim or publish screen.
     */
    private ShortVideoMusic selectedMusic;

    /**
     * The implicit action is limited to this app's package, and the intent asks the target to
     * delete the source file. It starts only from an Activity context; a missing handler shows a
     * toast that trimming is unavailable.
     */
    private void openTrimActivity(final MediaInfo info) {
        if (!isActivityFinishing()) {
            Intent intent = new Intent("com.valsaro.android.video.trim");
            intent.setPackage(getContext().getPackageName());
            intent.putExtra("media_info", info);
            intent.putExtra("com.valsaro.android.DeleteOriginFile", true);
            if (selectedMusic != null) {
                intent.putExtra("com.valsaro.android.music", selectedMusic);
            }

            if (getContext() instanceof Activity) {
                try {
                    ((Activity) getContext()).startActivityForResult(intent, 303);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    ToastUtils.showToast("没有视频裁剪功能");
                }
            }
        }
    }


    /**
     * Forwards the moment id and origin type from the launching intent (defaulting to 0), and adds
     * activityId only when positive and activityName only when non-empty. The recording activity
     * finishes after the publish screen starts; a missing handler shows a toast asking the user to
     * update.
     */
    private void openPublishActivity(final MediaInfo info) {
        if (!isActivityFinishing()) {
            try {
                if (getContext() instanceof Activity) {
                    Intent intent = new Intent("com.valsaro.android.video.publish");
                    intent.setPackage(getContext().getPackageName());
                    intent.putExtra("media_info", info);

                    intent.putExtra("com.valsaro.android.videoMomentId",
                            ((Activity) getContext()).getIntent()
                                    .getLongExtra("com.valsaro.android.videoMomentId", 0));
                    intent.putExtra("com.valsaro.android.origin_type", ((Activity) getContext()).getIntent()
                            .getIntExtra("com.valsaro.android.origin_type", 0));
                    if (selectedMusic != null) {
                        intent.putExtra("com.valsaro.android.music", selectedMusic);
                    }
                    if (captureConfig.activityId > 0) {
                        intent.putExtra("com.valsaro.android.activityId", captureConfig.activityId);
                    }
                    if (!TextUtils.isEmpty(captureConfig.activityName)) {
                        intent.putExtra("com.valsaro.android.activityName", captureConfig.activityName);
                    }
                    getContext().startActivity(intent);
                    ((Activity) getContext()).finish();
                }
            } catch (ActivityNotFoundException e) {
                ToastUtils.showToast("当前版本不支持小视频发布，请更新到最新版本");
            }
        }
    }

    /**
     * The live total is the elapsed time of the current segment plus the finished ones. For
     * example, 12000 ms finished with a segment started 3100 ms ago gives 15100, which is at least
     * a maxDuration of 15000 and triggers finishing.
     */
    public void updateProgress() {
        final long duration = System.currentTimeMillis() - recordStartTime + recordedDuration;
        if (duration >= getMaxDuration()) {
            // auto stop
            onFinishClicked();
        }
        // Finish becomes visible only strictly above minDuration, and delete is revealed once the
        // total passes minDuration.
        post(new Runnable() {
            @Override
            public void run() {
                if (!isActivityFinishing()) {
                    timeline.setProgress(duration);
                    setFinishButtonVisible(duration > getMinDuration());
                    if (deleteButton.getVisibility() == GONE && duration > getMinDuration()) {
                        deleteButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Also attaches a dismiss callback to a chooser that already exists; showMusicChooser attaches
     * one to each new chooser. The callback reads the field at dismiss time, so the latest
     * listener is the one notified.
     */
    public void setOnMusicChooseDialogToggleListener(final OnMusicChooseToggleListener listener) {
        musicToggleListener = listener;
        if (musicFragment != null) {
            musicFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    if (musicToggleListener != null) {
                        musicToggleListener.onMusicChooseClosed();
                    }
                }
            });
        }
    }

    /**
     * Requires a chooser, its dialog and a showing state; it is false before the first
     * showMusicChooser call.
     */
    public boolean isMusicChooserShowing() {
        return musicFragment != null && musicFragment.getDialog() != null && musicFragment.getDialog().isShowing();
    }

    public void hideMusicChooser() {
        if (musicToggleListener != null) {
            musicToggleListener.onMusicChooseClosed();
        }
        if (isMusicChooserShowing()) {
            musicFragment.dismiss();
        }
    }

    /**
     * Notifies the opened callback first, dismisses any visible chooser and builds a new one
     * seeded with the current selection. The chooser is shown only when setFragment has supplied a
     * host.
     */
    public void showMusicChooser() {
        if (musicToggleListener != null) {
            musicToggleListener.onMusicChooseOpened();
        }

        if (isMusicChooserShowing()) {
            musicFragment.dismiss();
        }
        musicFragment = MusicChooseFragment.newInstance(selectedMusic);
        musicFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                if (musicToggleListener != null) {
                    musicToggleListener.onMusicChooseClosed();
                }
            }
        });
        musicFragment.setOnMusicSelectListener(new MusicAdapter.OnMusicSelectListener() {
            @Override
            public void onMusicSelected(final ShortVideoMusic music) {
                if (isRecording() || recordedDuration > 0) {
                    // choose music only before record start
                    return;
                }
                // Picking a track starts preview playback and shows its name with 12 dp side
                // padding; a null pick releases the player and collapses the label.
                selectedMusic = music;
                if (selectedMusic != null) {
                    playMusic();
                    musicButton.setPadding(ScreenUtils.dp2px(12), 0, ScreenUtils.dp2px(12), 0);
                    musicNameText.setVisibility(VISIBLE);
                    musicNameText.setText(selectedMusic.name);
                } else {
                    releaseMusicPlayer();
                    musicButton.setPadding(0, 0, 0, 0);
                    musicNameText.setText("");
                    musicNameText.setVisibility(GONE);
                }
            }
        });
        musicFragment.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                if (musicPlayer != null) {
                    // Volume is the inverse of the bar; for example, progress 30 gives 0.7 on both
                    // channels and 100 gives silence. Until the bar moves, the volume stays at the
                    // 0.5 set in playMusic.
                    musicPlayer.setVolume(1 - progress / 100f, 1 - progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {

            }
        });
        if (hostFragment != null) {
            musicFragment.show(hostFragment.getChildFragmentManager(),
                    "MusicChooseFragment");
        }
    }

    /**
     * Null when no music is loaded. Each playMusic call replaces it, and releaseMusicPlayer clears
     * it.
     */
    private MediaPlayer musicPlayer;

    /**
     * Only pauses; the next playMusic throws this player away and prepares a new one.
     */
    private void pauseMusic() {
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.pause();
        }
    }

    /**
     * Does nothing without a selection or while the activity is finishing. The previous player is
     * released before audio focus is requested and a new looping player is prepared.
     */
    private void playMusic() {
        if (selectedMusic == null) {
            return;
        }
        if ((getContext() instanceof Activity) && ((Activity) getContext()).isFinishing()) {
            return;
        }
        releaseMusicPlayer();

        AudioManager audioService = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audioService.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        try {
            musicPlayer = new MediaPlayer();
            musicPlayer.setLooping(true);
            musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    // Seeks to the finished recorded length, so after 4200 ms of segments the
                    // track resumes at 4.2 seconds instead of restarting.
                    mp.seekTo(recordedDuration);
                    mp.start();
                }
            });

            musicPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                    ToastUtils.showToast("音乐播放失败，请重试！");
                    // Returning false leaves the error unhandled by this listener; no completion
                    // listener is set here.
                    return false;
                }
            });

            // Any exception during setup is swallowed; musicPlayer may then remain non-null
            // without being prepared.
            musicPlayer.setDataSource(MusicUtils.getPlayableUrl(selectedMusic.url));
            musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            musicPlayer.prepareAsync();
            musicPlayer.setVolume(.5f, .5f);
        } catch (Exception ignored) {

        }
    }

    /**
     * Resets and releases the player before dropping the reference, and abandons audio focus only
     * when a player existed.
     */
    public void releaseMusicPlayer() {
        if (musicPlayer != null) {
            musicPlayer.reset();
            musicPlayer.release();
            musicPlayer = null;
            AudioManager audioService = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            audioService.abandonAudioFocus(null);
        }
    }

    /**
     * Opened is fired at the start of showMusicChooser; closed is fired on chooser dismiss and in
     * hideMusicChooser.
     */
    public interface OnMusicChooseToggleListener {
        void onMusicChooseOpened();

        void onMusicChooseClosed();
    }

    /**
     * Called from the info listener after onRecordStopped has updated the counters, and only for
     * the most recent stopRecording call that issued a stop.
     */
    public interface OnRecordStopListener {
        void onStopped();
    }
}
