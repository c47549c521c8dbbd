/*
 * Runs segmented video recording through a BaseRecorderWrapper and shows its progress on a
 * timeline. setup inflates the controls and must run before the view methods are used, because the
 * child views and captureConfig are only assigned there. Each started segment sets recording and
 * segmentStartTime, progressHandler then updates the timeline every 50 ms, and each stop ends the
 * segment in pauseRecording, which adds its length to segmentDurations and recordedDuration.
 * finishRecording checks the minimum length and asks the recorder to merge, then onRecordFinished
 * opens a trim or publish screen. A background track can be chosen only before any footage exists;
 * it plays through a MediaPlayer seeked to recordedDuration.
 */
package com.valsaro.android.cameraview.record.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.cameraview.record.base.BaseRecorderWrapper;
import com.google.android.cameraview.record.base.RecordListener;
import com.valsaro.android.base.dialog.LoadingDialog;
import com.valsaro.android.cameraview.R;
import com.valsaro.android.cameraview.music.adapter.MusicListAdapter;
import com.valsaro.android.cameraview.music.fragment.MusicChooseFragment;
import com.valsaro.android.cameraview.music.utils.MusicCacheUtils;
import com.valsaro.android.cameraview.utils.CaptureConfig;
import com.valsaro.android.cameraview.utils.MediaPaths;
import com.valsaro.android.cameraview.widget.TimeProgress;
import com.valsaro.android.cameraview.widget.TimelineTimeLayout;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.analyse.AnalyseAgent;
import com.valsaro.android.videosdk.edit.video.model.ShortVideoMusic;
import com.valsaro.android.videosdk.utils.MediaInfo;
import com.valsaro.android.videosdk.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaRecordControlView extends RelativeLayout implements View.OnClickListener {
    private static String LOG_TAG = "RecordControlView";
    private BaseRecorderWrapper recorder;
    /**
     * True between the first tap on delete, which selects the last part, and the second tap, which
     * removes it.
     */
    private boolean deleting = false;
    /**
     * Set in resumeRecording once the recorder reports it has started, and cleared when a segment
     * ends or fails; progressHandler stops polling as soon as this is false.
     */
    private boolean recording = false;
    /**
     * Wall-clock milliseconds at which the running segment began.
     */
    private long segmentStartTime;
    /**
     * Wall-clock milliseconds at which the latest segment ended; the segment's length is pauseTime
     * minus segmentStartTime.
     */
    private long pauseTime;
    /**
     * Sum in milliseconds of all ended segments; it excludes the segment that is still running.
     */
    private int recordedDuration;
    private CaptureConfig captureConfig;
    /**
     * One entry per ended segment, in recording order, so removeLastSegment can subtract exactly
     * the last one.
     */
    private List<Long> segmentDurations = new ArrayList<>(0);
    private ImageView recordButton;
    private View deleteButton;
    private TimelineTimeLayout timelineLayout;
    private View finishButton;
    private View minDurationTip;
    private View minDurationTipIcon;

    /**
     * Set only at the end of setup, so isReady reports whether the child views exist.
     */
    private boolean ready;

    /**
     * Created lazily and then reused, so that removeCallbacks in onClick cancels the same instance
     * that was posted.
     */
    private Runnable videoTipDismissRunnable;

    private View musicContainer;
    private ImageView musicIcon;
    private TextView musicNameView;
    private Fragment parentFragment;
    private MusicChooseFragment musicChooseFragment;
    private MusicDialogToggleListener toggleListener;
    /**
     * Null means no background track; while set, startRecording asks the recorder to mute.
     */
    private ShortVideoMusic selectedMusic;
    private MediaPlayer musicPlayer;

    public MediaRecordControlView(Context context) {
        this(context, null);
    }

    public MediaRecordControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaRecordControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setup(BaseRecorderWrapper recorder, CaptureConfig config) {
        this.recorder = recorder;
        captureConfig = config;
        // A null config is replaced by a default CaptureConfig, so later reads of captureConfig
        // fields never see null.
        if (captureConfig == null) {
            captureConfig = new CaptureConfig();
        }
        inflate(getContext(), R.layout.medidacodec_record_control_view, this);

        musicContainer = findViewById(R.id.ll_mix_music);
        musicContainer.setOnClickListener(this);
        // An activated music container means a track can still be chosen; recording clears this
        // and removes the click listener.
        musicContainer.setActivated(true);
        musicIcon = (ImageView)findViewById(R.id.iv_mix_music);
        musicNameView = (TextView)findViewById(R.id.tv_mix_music_name);

        deleteButton = findViewById(R.id.iv_delete);
        deleteButton.setOnClickListener(this);

        recordButton = (ImageView)findViewById(R.id.iv_record_button);
        recordButton.setOnClickListener(this);

        finishButton = findViewById(R.id.fl_finish);
        finishButton.setOnClickListener(this);

        timelineLayout = (TimelineTimeLayout)findViewById(R.id.pb_record);
        timelineLayout.bind((TextView)findViewById(R.id.time_text), (TimeProgress)findViewById(R.id.time_progress));
        // The timeline receives the min and max lengths from the config.
        timelineLayout.setDurationRange(getMinDuration(), getMaxDuration());
        minDurationTip = findViewById(R.id.fl_video_min_duration_tip);
        minDurationTip.setOnClickListener(this);
        minDurationTipIcon = findViewById(R.id.iv_video_min_duration_tip);
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public void setFragment(Fragment parent) {
        parentFragment = parent;
    }

    public void setFinishButtonVisible(boolean visible) {
        boolean isShowing = finishButton.getVisibility() == VISIBLE;
        // The XOR is true only when the requested state differs from the current one, so
        // visibility is set only when it changes; hiding uses INVISIBLE, which keeps the button's
        // layout space.
        if (isShowing ^ visible) {
            finishButton.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Restores the idle look of the controls; it leaves the duration counters alone, so each
     * caller clears them separately.
     */
    public void resetRecordingState() {
        timelineLayout.updateTime(0L);
        timelineLayout.reset();
        deleteButton.setActivated(false);
        deleteButton.setVisibility(GONE);
        musicContainer.setActivated(true);
        musicContainer.setOnClickListener(this);
        setFinishButtonVisible(false);
        recordButton.setImageResource(R.drawable.social_ic_funfalt_video);
    }

    public void showMinDurationTip() {
        // The tip is shown at most once, because the preference flag is written as false right
        // after the first display.
        if (PreferenceUtils.getBooleanOrDefault(getContext(), "show_video_too_short_tip", true)) {
            minDurationTip.setVisibility(VISIBLE);
            // The tip hides itself after 10 seconds unless the user taps it first.
            minDurationTip.postDelayed(getVideoTipDismissRunnable(), 10000);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)minDurationTipIcon.getLayoutParams();
            // The arrow is moved to the min-length mark: for example, a 1080 px screen with min
            // 3000 and max 15000 gives 216 px, minus 32 dp; the existing margin is kept if it is
            // larger.
            layoutParams.leftMargin = Math.max((int)(ScreenUtils.getScreenWidth() * getMinDuration() / (float)getMaxDuration()) - AndroidUtils.dp2px(32),
                layoutParams.leftMargin);
            minDurationTipIcon.requestLayout();
            PreferenceUtils.putBoolean(getContext(), "show_video_too_short_tip", false);
        }
    }

    private Runnable getVideoTipDismissRunnable() {
        if (videoTipDismissRunnable == null) {
            videoTipDismissRunnable = new Runnable() {
                @Override
                public void run() {
                    // The runnable fires 10 seconds later, so it checks that the host activity
                    // still exists before touching the view.
                    if (!isHostUnavailable()) {
                        minDurationTip.setVisibility(GONE);
                    }
                }
            };
        }
        return videoTipDismissRunnable;
    }

    /**
     * Every recorder callback and posted runnable here checks this first, so no view is changed
     * after the activity is destroyed.
     */
    private boolean isHostUnavailable() {
        return AndroidUtils.isActivityDestroyed(getContext());
    }

    /**
     * 处理录制界面的点击事件
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.iv_record_button) {
            if (captureConfig.type == 1) {
                trackEvent("小视频录制按钮点击");
            } else {
                trackEvent("拍摄-视频");
            }
            // The record button toggles: a tap while recording stops the segment, and a tap when
            // idle starts one and may show the min-length tip.
            if (isRecording()) {
                stopRecording(null);
            } else {
                startRecording();
                showMinDurationTip();
            }
        } else if (vid == R.id.ll_mix_music) {
            if (captureConfig.type == 1) {
                trackEvent("小视频录制页-音乐按钮点击");
            }
            openMusicChooser();
        } else if (vid == R.id.fl_finish) {
            if (captureConfig.type == 1) {
                trackEvent("小视频录制下一步按钮点击");
            }
            finishRecording();
        } else if (vid == R.id.fl_video_min_duration_tip) {
            // Cancels the pending auto-dismiss so it does not run after the tip is closed by hand.
            minDurationTip.removeCallbacks(videoTipDismissRunnable);
            minDurationTip.setVisibility(GONE);
        } else if (vid == R.id.iv_delete) {
            if (captureConfig.type == 1) {
                trackEvent("小视频录制回删按钮点击");
            }
            deleteLastPart();
        }
    }

    /**
     * 上报函数
     */
    private void trackEvent(String eventName) {
        AnalyseAgent.getInstance().onEvent(getContext(), eventName, null);
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * The music starts and the chooser is locked even when a recording is already running; only
     * the recorder start is skipped in that case.
     */
    public void startRecording() {
        /**
         * 录制触发函数
         */
        playMusic();
        musicContainer.setActivated(false);
        musicContainer.setOnClickListener(null);
        if (!recording) {
            // A fresh output path is set before each start.
            recorder.setOutputPath(MediaPaths.getVideoOutputPath());

            // Mute is requested whenever a track is selected, so the segment uses the chosen music
            // instead of the microphone.
            recorder.setMute(selectedMusic != null);
            recorder.start(new RecordListener() {
                @Override
                public void onStartRequested() {
                    // Switches the icon to the pause image as soon as the start is requested,
                    // before the recorder confirms it.
                    if (!isHostUnavailable()) {
                        recordButton.setImageResource(R.drawable.social_ic_funfalt_suspend);
                    }
                }

                @Override
                public void onRecordStarted() {
                    if (!isHostUnavailable()) {
                        // The timing of the segment begins only once the recorder reports it has
                        // started, not when the button is tapped.
                        resumeRecording();
                    }
                }

                @Override
                public void onStopRequested() {

                }

                @Override
                public void onRecordStopped() {

                }

                @Override
                public void onRecordFinished(String path) {

                }

                @Override
                public void onError(int reason) {
                    if (!isHostUnavailable()) {
                        // A failed start throws away every recorded segment and resets the
                        // controls.
                        discardRecording();
                    }
                }
            });
        }
    }

    /**
     * pauseTime starts equal to segmentStartTime, so a segment that is ended without a later time
     * gets length zero. The message with code 1 starts the progressHandler polling loop.
     */
    private void resumeRecording() {
        /**
         * 开始一段录制，更新录制按钮并启动进度刷新
         */
        recording = true;
        segmentStartTime = System.currentTimeMillis();
        pauseTime = segmentStartTime;
        recordButton.setImageResource(R.drawable.social_ic_funfalt_suspend);
        progressHandler.sendEmptyMessage(1);
    }

    /**
     * The music pauses right away, even when nothing is recording. A caller's listener receives
     * only onRecordStopped, and it receives it after pauseRecording has already updated the
     * counters.
     */
    public void stopRecording(final RecordListener listener) {
        /**
         * 停止录制，并暂停播放音乐
         */
        pauseMusic();
        if (isRecording()) {
            recorder.stop(new RecordListener() {
                @Override
                public void onStartRequested() {

                }

                @Override
                public void onRecordStarted() {

                }

                @Override
                public void onStopRequested() {
                    if (!isHostUnavailable()) {
                        recordButton.setImageResource(R.drawable.social_ic_funfalt_video);
                        // Only for the MediaRecorderWrapper recorder is the segment end taken here.
                        // Every other recorder takes it in pauseRecording.
                        if (recorder instanceof com.google.android.cameraview.record.mediarecorder.MediaRecorderWrapper) {
                            recording = false;
                            pauseTime = System.currentTimeMillis();
                        }
                    }
                }

                @Override
                public void onRecordStopped() {
                    if (!isHostUnavailable()) {
                        pauseRecording();
                        if (listener != null) {
                            listener.onRecordStopped();
                        }
                    }
                }

                @Override
                public void onRecordFinished(String path) {

                }

                @Override
                public void onError(int reason) {
                    if (!isHostUnavailable()) {
                        // A stop error clears the recording flag but adds no segment duration.
                        onRecordFailed();
                    }
                }
            });
        }
    }

    /**
     * Ends the current segment: for example, a start at 10000 and a pause at 12500 append 2500,
     * and a recordedDuration of 4000 becomes 6500.
     */
    public void pauseRecording() {
        /**
         * 记录本段录制时长并刷新进度条
         */
        recording = false;
        if (!(recorder instanceof com.google.android.cameraview.record.mediarecorder.MediaRecorderWrapper)) {
            pauseTime = System.currentTimeMillis();
        }

        final long segmentDuration = pauseTime - segmentStartTime;
        segmentDurations.add(segmentDuration);

        recordedDuration += segmentDuration;
        if (!isHostUnavailable()) {
            // The view updates are posted to the UI thread, and the posted runnable checks the
            // host again because the activity may be gone by the time it runs.
            post(new Runnable() {
                @Override
                public void run() {
                    if (!isHostUnavailable()) {
                        deleteButton.setVisibility(VISIBLE);
                        timelineLayout.updateTime(recordedDuration);
                        timelineLayout.setPause(recordedDuration);
                        recordButton.setImageResource(R.drawable.social_ic_funfalt_video);
                    }
                }
            });
        }
    }

    /**
     * Leaves recordedDuration and segmentDurations as they were and only shows the totals of the
     * segments that already ended.
     */
    private void onRecordFailed() {
        recording = false;
        if (!isHostUnavailable()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!isHostUnavailable()) {
                        deleteButton.setVisibility(VISIBLE);
                        timelineLayout.updateTime(recordedDuration);
                        timelineLayout.setPause(recordedDuration);
                        recordButton.setImageResource(R.drawable.social_ic_funfalt_video);
                    }
                }
            });
        }
    }

    /**
     * The total includes the running segment: 2000 ms already recorded plus 500 ms in progress
     * gives 2500, which is refused if the minimum is 3000. The toast shows the minimum in whole
     * seconds, so 3000 becomes 3.
     */
    public void finishRecording() {
        /**
         * 视频录制完成后，点击下一步
         */
        long totalDuration = recordedDuration;
        if (isRecording()) {
            totalDuration += (System.currentTimeMillis() - segmentStartTime);
        }
        //若视频的时长小于最短时长，不让用户点进去
        if (totalDuration < captureConfig.minDuration) {
            post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast("至少要录制" + getMinDuration() / 1000 + "秒哦~");
                }
            });
        } else if (!AndroidUtils.isActivityDestroyed(getContext())) {
            //若时长够了，将界面停留在“合成界面”
            final LoadingDialog progressDialog = new LoadingDialog(getContext(), "合成视频中，请稍候…");
            // The loading dialog cannot be cancelled, so it stays up until onRecordFinished dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            recorder.finish(new RecordListener() {

                @Override
                public void onStartRequested() {

                }

                @Override
                public void onRecordStarted() {

                }

                @Override
                public void onStopRequested() {
                    if (!isHostUnavailable()) {
                        recordButton.setImageResource(R.drawable.social_ic_funfalt_video);
                    }
                }

                @Override
                public void onRecordStopped() {
                    if (!isHostUnavailable()) {
                        // Ends the last segment's timing before the merge result arrives, so
                        // onRecordFinished reads a recordedDuration that includes it.
                        pauseRecording();
                    }
                }

                @Override
                public void onRecordFinished(String path) {
                    if (!isHostUnavailable()) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isHostUnavailable()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                        // The dialog dismissal is posted first, and then the finished file is
                        // handled here on the callback's thread.
                        onRecordFinished(path);
                    }
                }

                @Override
                public void onError(int reason) {
                    if (!isHostUnavailable()) {
                        ToastUtils.showToast("视频合成失败！" + reason);
                        progressDialog.dismiss();
                        ((Activity)getContext()).finish();
                    }
                }
            });
        }
    }

    /**
     * The duration is captured before the counters are reset, and the counters are reset even when
     * the file turns out to be missing. Width and height are fixed values and the location comes
     * from stored preferences. A config type of 0 opens the trim screen and any other type opens
     * the publish screen.
     */
    public void onRecordFinished(String filePath) {
        int duration = recordedDuration;
        recordedDuration = 0;
        segmentDurations.clear();
        recording = false;
        final File videoFile = TextUtils.isEmpty(filePath) ? null : new File(filePath);
        if (videoFile != null && videoFile.exists()) {
            MediaUtils.scanMediaFile(getContext(), videoFile);
            final MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.path = filePath;
            mediaInfo.duration = duration;
            mediaInfo.dateTaken = System.currentTimeMillis();
            mediaInfo.width = 540;
            mediaInfo.height = 960;
            mediaInfo.longitude = PreferenceUtils.getFloat(AndroidUtils.getAppContext(), "longitude");
            mediaInfo.latitude = PreferenceUtils.getFloat(AndroidUtils.getAppContext(), "latitude");
            mediaInfo.size = videoFile.length();
            if (!isHostUnavailable()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isHostUnavailable()) {
                            resetRecordingState();
                            if (captureConfig.type == 0) {
                                openTrimPage(mediaInfo);
                            } else {
                                openPublishPage(mediaInfo);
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
     * The counters are cleared at once, while the view reset is posted to the UI thread.
     */
    public void discardRecording() {
        recordedDuration = 0;
        recording = false;
        segmentDurations.clear();
        if (!isHostUnavailable()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!isHostUnavailable()) {
                        resetRecordingState();
                    }
                }
            });
        }
    }

    /**
     * When recording, the recorder is released only after the stop callback arrives; otherwise it
     * is released immediately.
     */
    public void cancelRecording() {
        if (isRecording()) {
            stopRecording(new RecordListener() {
                @Override
                public void onStartRequested() {

                }

                @Override
                public void onRecordStarted() {

                }

                @Override
                public void onStopRequested() {

                }

                @Override
                public void onRecordStopped() {
                    if (!isHostUnavailable()) {
                        releaseRecorder();
                    }
                }

                @Override
                public void onRecordFinished(String path) {

                }

                @Override
                public void onError(int reason) {

                }
            });
        } else {
            releaseRecorder();
        }
    }

    /**
     * recorder.discard() runs on a background task. The counters are cleared on the posted UI
     * runnable.
     */
    private void releaseRecorder() {
        AndroidUtils.executeAsync(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                recorder.discard();
                return null;
            }
        }, new Void[0]);
        // The reset is posted without waiting for the background discard, so the controls may
        // return to idle before discard completes.
        if (!isHostUnavailable()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!isHostUnavailable()) {
                        resetRecordingState();
                        recordedDuration = 0;
                        recording = false;
                        segmentDurations.clear();
                    }
                }
            });
        }
    }

    /**
     * Asks the recorder for its part count rather than checking segmentDurations.
     */
    public boolean hasVideo() {
        if (getVideoPartCount() > 0) {
            return true;
        }
        return false;
    }

    public int getVideoPartCount() {
        return recorder.getPartCount();
    }

    private long getMinDuration() {
        return captureConfig.minDuration;
    }

    private long getMaxDuration() {
        return captureConfig.maxDuration;
    }

    /**
     * 获取录制的视频时长
     */
    public long getDuration() {
        return recordedDuration;
    }

    /**
     * A tap while recording only stops the segment. When idle, the first tap selects the last part
     * on the timeline and the second tap deletes it.
     */
    private void deleteLastPart() {
        /**
         * 回删：第一次点击选中最后一段，再次点击删除
         */
        if (isRecording()) {
            stopRecording(null);
        } else {
            if (deleting) {
                // The count is read before the removal and then lowered by one, so it gives the
                // number of parts left without asking the recorder again.
                int count = getVideoPartCount();
                removeLastSegment();
                count -= 1;
                timelineLayout.deleteSelectedPart();
                timelineLayout.updateTime(getDuration());
                deleteButton.setActivated(false);
                deleting = false;
                // The finish button is hidden again once the remaining length falls below the
                // minimum.
                if (getDuration() < getMinDuration()) {
                    setFinishButtonVisible(false);
                }
                if (count <= 0) {
                    deleteButton.setVisibility(GONE);
                }
                // Music choice is unlocked only when no recorded length remains.
                if (getDuration() == 0) {
                    musicContainer.setActivated(true);
                    musicContainer.setOnClickListener(this);
                }
            } else {
                if (getVideoPartCount() <= 0) {
                    ToastUtils.showToast("无视频可以删除");
                } else {
                    timelineLayout.selectLastPart();
                    deleting = true;
                    deleteButton.setActivated(true);
                }
            }
        }
    }

    /**
     * Removes the recorder's last part together with its stored duration; if no duration is
     * stored, only the recorder part is removed and recordedDuration is left unchanged.
     */
    private void removeLastSegment() {
        if (recorder.getPartCount() >= 1) {
            recorder.deleteLastPart();
            if (segmentDurations.size() > 0) {
                long lastPart = segmentDurations.remove(segmentDurations.size() - 1);
                recordedDuration -= lastPart;
            }
        }
    }

    private void openTrimPage(MediaInfo mediaInfo) {
        if (!isHostUnavailable()) {
            // The implicit action is limited to this app's package by setPackage.
            Intent intent = new Intent("com.valsaro.android.video.trim");
            intent.setPackage(getContext().getPackageName());
            intent.putExtra("media_info", mediaInfo);
            // The cast applies before the division, so a duration of 14800 ms gives 14 whole
            // seconds.
            intent.putExtra("com.valsaro.android.max_crop_sec", (int)mediaInfo.duration / 1000);
            intent.putExtra("com.valsaro.android.DeleteOriginFile", true);
            if (selectedMusic != null) {
                intent.putExtra("com.valsaro.android.music", (Parcelable) selectedMusic);
            }
            // The trim screen opens only when the context is an Activity, because
            // startActivityForResult needs one.
            if (getContext() instanceof Activity) {
                ((Activity)getContext()).startActivityForResult(intent, 303);
            }
        }
    }

    private void openPublishPage(MediaInfo mediaInfo) {
        if (!isHostUnavailable()) {
            try {
                if (getContext() instanceof Activity) {
                    Intent intent = new Intent("com.valsaro.android.video.publish");
                    intent.setPackage(getContext().getPackageName());
                    intent.putExtra("media_info", mediaInfo);
                    // The moment id and origin type are copied from the current activity's launch
                    // intent, with 0 as the default when missing.
                    intent.putExtra("com.valsaro.android.videoMomentId",
                        ((Activity)getContext()).getIntent().getLongExtra("com.valsaro.android.videoMomentId", 0L));
                    intent.putExtra("com.valsaro.android.origin_type",
                        ((Activity)getContext()).getIntent().getIntExtra("com.valsaro.android.origin_type", 0));
                    if (selectedMusic != null) {
                        intent.putExtra("com.valsaro.android.music", (Parcelable) selectedMusic);
                    }
                    // activityId is forwarded only when positive, and activityName only when
                    // non-empty.
                    if (captureConfig.activityId > 0) {
                        intent.putExtra("com.valsaro.android.activityId", captureConfig.activityId);
                    }
                    if (!TextUtils.isEmpty(captureConfig.activityName)) {
                        intent.putExtra("com.valsaro.android.activityName", captureConfig.activityName);
                    }
                    // The recording activity finishes right after it starts the publish screen.
                    getContext().startActivity(intent);
                    ((Activity)getContext()).finish();
                }
            } catch (ActivityNotFoundException e) {
                // A missing publish screen shows a toast instead of crashing.
                ToastUtils.showToast("当前版本不支持小视频发布，请更新到最新版本");
            }
        }
    }

    /**
     * 该handler在录制过程中定时触发updateProgress更新进度条。
     */
    private Handler progressHandler = new Handler() {
        // Each message queues the next one 50 ms later and then updates progress, and the loop
        // ends by itself once recording is false. The Handler uses the Looper of the thread that
        // creates the view.
        @Override
        public void handleMessage(Message msg) {
            if (isRecording()) {
                sendEmptyMessageDelayed(1, 50);
                updateProgress();
            }
        }
    };

    /**
     * 更新进度条
     */
    public void updateProgress() {
        // Position is the elapsed time of the running segment plus the ended ones: 1200 ms running
        // plus 4000 recorded gives 5200.
        final long updatePosition = System.currentTimeMillis() - segmentStartTime + recordedDuration;
        if (updatePosition >= getMaxDuration()) {
            // The next tick is queued before this method runs, so removeMessages cancels it before
            // the recording is finished at the maximum.
            progressHandler.removeMessages(1);
            finishRecording();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (!isHostUnavailable()) {
                    timelineLayout.updateTime(updatePosition);
                    // The finish button appears only when the position is strictly past the
                    // minimum.
                    setFinishButtonVisible(updatePosition > getMinDuration());
                    if (deleteButton.getVisibility() == GONE && updatePosition > getMinDuration()) {
                        deleteButton.setVisibility(VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Also rewires the dismiss listener of a chooser that already exists; openMusicChooser sets
     * its own dismiss listener on each new chooser anyway.
     */
    public void setOnMusicChooseDialogToggleListener(MusicDialogToggleListener listener) {
        toggleListener = listener;
        if (musicChooseFragment != null) {
            musicChooseFragment.setDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (toggleListener != null) {
                        toggleListener.onMusicDialogDismissed();
                    }
                }
            });
        }
    }

    public boolean isMusicChooserShowing() {
        // Showing means a chooser exists, has a dialog, and that dialog is currently visible.
        if (musicChooseFragment == null || musicChooseFragment.getDialog() == null || !musicChooseFragment.getDialog().isShowing()) {
            return false;
        }
        return true;
    }

    /**
     * 关闭音乐选择器
     */
    public void dismissMusicChooser() {
        // The listener is told about the dismissal even when no chooser is showing.
        if (toggleListener != null) {
            toggleListener.onMusicDialogDismissed();
        }
        if (isMusicChooserShowing()) {
            musicChooseFragment.dismiss();
        }
    }

    /**
     * 打开音乐选择器
     */
    public void openMusicChooser() {
        // Each call replaces any visible chooser with a new one seeded with the current track; it
        // is shown only if setFragment supplied a parent.
        if (toggleListener != null) {
            toggleListener.onMusicDialogShown();
        }
        if (isMusicChooserShowing()) {
            musicChooseFragment.dismiss();
        }
        musicChooseFragment = MusicChooseFragment.newInstanceWithDefaults(selectedMusic);
        musicChooseFragment.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (toggleListener != null) {
                    toggleListener.onMusicDialogDismissed();
                }
            }
        });
        musicChooseFragment.setSelectListener(new MusicListAdapter.OnMusicSelectedListener() {

            @Override
            public void onMusicSelected(ShortVideoMusic music) {
                // A pick is ignored once recording has started or any footage exists, so the track
                // cannot change in the middle of a video.
                if (!isRecording() && recordedDuration <= 0) {
                    selectedMusic = music;
                    if (music != null) {
                        playMusic();
                        musicContainer.setPadding(AndroidUtils.dp2px(12), 0, AndroidUtils.dp2px(12), 0);
                        musicNameView.setVisibility(VISIBLE);
                        musicNameView.setText(music.name);
                    } else {
                        // A null pick removes the track, releases the player and collapses the
                        // name label.
                        releaseMusicPlayer();
                        musicContainer.setPadding(0, 0, 0, 0);
                        musicNameView.setText("");
                        musicNameView.setVisibility(GONE);
                    }
                }
            }
        });
        musicChooseFragment.setWeightChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (musicPlayer != null) {
                    // The slider value is inverted into the music volume: a progress of 30 gives
                    // 0.7 on both channels.
                    musicPlayer.setVolume(1 - progress / 100.0f, 1 - progress / 100.0f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        if (parentFragment != null) {
            musicChooseFragment.show(parentFragment.getChildFragmentManager(), "MusicChooseFragment");
        }
    }

    private void pauseMusic() {
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.pause();
        }
    }

    /**
     * 小视频录制过程中音乐播放
     */
    private void playMusic() {
        if (selectedMusic == null) {
            return;
        } else if (getContext() instanceof Activity && ((Activity)getContext()).isFinishing()) {
            return;
        }
        releaseMusicPlayer();
        AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
        // Audio focus is requested for music playback; releaseMusicPlayer gives it up.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            musicPlayer = new MediaPlayer();
            //设置循环播放
            musicPlayer.setLooping(true);
            //从已录制的时长处开始播放
            musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Starts the track at the recorded length, so after 6500 ms of footage the
                    // music resumes 6.5 s in and stays in line with the video.
                    mp.seekTo(recordedDuration);
                    mp.start();
                }
            });
            musicPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    ToastUtils.showToast("音乐播放失败，请重试！");
                    return false;
                }
            });
            /**
             * 对musicPlayer设置数据源
             */
            musicPlayer.setDataSource(MusicCacheUtils.getCacheFilePath(selectedMusic.url));
            musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            //准备资源
            musicPlayer.prepareAsync();
            //设置音量
            musicPlayer.setVolume(0.5f, 0.5f);
        } catch (Exception e) {
            // Any failure during setup releases the partly built player and shows a toast.
            releaseMusicPlayer();
            ToastUtils.showToast("音乐播放失败，请重试！");
        }
    }

    public void releaseMusicPlayer() {
        // Focus is given up only when a player existed, which matches the request made in
        // playMusic.
        if (musicPlayer != null) {
            musicPlayer.reset();
            musicPlayer.release();
            musicPlayer = null;
            AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(null);
        }
    }

    /**
     * Lets the host react when the music chooser opens or closes.
     */
    public interface MusicDialogToggleListener {
        public void onMusicDialogShown();

        public void onMusicDialogDismissed();
    }
}
