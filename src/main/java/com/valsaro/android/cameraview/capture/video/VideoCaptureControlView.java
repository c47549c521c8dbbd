/*
 * Controls segmented video recording on top of a recorder wrapper. Record clicks start and stop
 * segments, and the length of each finished segment is kept in segmentDurations and summed into
 * recordedDuration, next to the recorder's own part list. While recording, a 50 ms handler tick
 * drives the timeline and the finish and delete buttons, and it finishes the recording at the
 * configured maximum. A finished file is wrapped in a MediaInfo and sent to a trim screen (mode 0)
 * or a publish screen (other modes). init must run before anything else, and setMixMusicIcon
 * before resetViews, startRecord or the delete and music flows, since those use mixMusicView.
 * Background music picked in a dialog fragment plays through a MediaPlayer that seeks to the
 * recorded total on each start, and the recorder is muted while music is selected.
 */
package com.valsaro.android.cameraview.capture.video;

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
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.cameraview.record.base.BaseRecorderWrapper;
import com.google.android.cameraview.record.base.RecordListener;
import com.valsaro.android.analyse.AnalyseManager;
import com.valsaro.android.base.dialog.LoadingDialog;
import com.valsaro.android.cameraview.R;
import com.valsaro.android.cameraview.music.adapter.MusicListAdapter;
import com.valsaro.android.cameraview.music.fragment.MusicChooseFragment;
import com.valsaro.android.cameraview.music.utils.MusicCacheUtils;
import com.valsaro.android.cameraview.utils.CaptureConfig;
import com.valsaro.android.cameraview.utils.MediaPaths;
import com.valsaro.android.videosdk.utils.MediaUtils;
import com.valsaro.android.cameraview.widget.TimeProgress;
import com.valsaro.android.cameraview.widget.TimelineTimeLayout;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.videosdk.edit.video.model.ShortVideoMusic;
import com.valsaro.android.videosdk.utils.MediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Recorder callbacks check isActivityDestroyed before touching views, and most of their view work
 * is posted to this view's message queue.
 */
public class VideoCaptureControlView extends FrameLayout implements View.OnClickListener {

    /**
     * onOpen is called at the start of showMusicChooser, and onClose is called from the chooser
     * dialog's dismiss listener.
     */
    public interface DialogToggleListener {
        void onOpen();

        void onClose();
    }

    private static String TAG = "RecordControlView";
    private MediaPlayer musicPlayer;
    private TextView mixMusicNameView;
    private View mixMusicView;
    private View deleteButton;
    private Fragment fragment;
    private BaseRecorderWrapper recorder;
    private View recordCenterView;
    private View pageLabelView;
    private ImageView recordButton;
    private View finishButton;
    private TimelineTimeLayout timeline;
    private View minDurationTipView;
    private View minDurationTipIcon;
    private ShortVideoMusic selectedMusic;

    /**
     * Set by the first delete click while paused; the next delete click removes the last part and
     * clears it again, as does resetViews.
     */
    private boolean deleteArmed = false;
    private boolean initialized;
    /**
     * Becomes GONE in mode 1 during init, and setLabelVisibility then leaves it unchanged.
     */
    private int labelVisibility = View.VISIBLE;
    /**
     * In milliseconds: pauseRecord ignores a stop request while the current segment is younger
     * than this, and recording continues.
     */
    private final int minSegmentDuration = 500;
    private CaptureConfig config;
    private MusicChooseFragment musicChooseFragment;
    private DialogToggleListener dialogToggleListener;

    /**
     * Stamped in onRecordStarted; the progress tick and finishRecord measure the running segment
     * from it.
     */
    private long segmentStartTime;
    /**
     * Set equal to the start time when a segment starts, then overwritten once per segment, either
     * at the stop request or in onRecordPaused, depending on the recorder type.
     */
    private long segmentEndTime;
    /**
     * Sum of segmentDurations in milliseconds, e.g. segments of 1200 and 800 give 2000; also the
     * seek position for the music player.
     */
    private int recordedDuration;
    /**
     * One entry per booked segment, in order, so that removeLastPart can subtract the newest
     * segment's length when the recorder deletes its last part.
     */
    private List<Long> segmentDurations = new ArrayList<Long>(0);


    /**
     * Created once so that the same instance posted with postDelayed can be cancelled with
     * removeCallbacks when the tip is tapped.
     */
    private Runnable videoTipDismissRunnable;

    public VideoCaptureControlView(Context context) {
        this(context, null);
    }

    public VideoCaptureControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoCaptureControlView(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the control layout into this FrameLayout, finds and wires the child views, and
     * stores the recorder; a null config is replaced by a default CaptureConfig. Every view field
     * except the music button is assigned here, so callers must invoke this before any other
     * method.
     */
    public void init(BaseRecorderWrapper recorder,
                  CaptureConfig config) {
        this.recorder = recorder;
        this.config = config;
        if (this.config == null) {
            this.config = new CaptureConfig();
        }

        inflate(getContext(), R.layout.medidacodec_record_control_view, this);
        recordCenterView = findViewById(R.id.rl_video_record_center);

        deleteButton = findViewById(R.id.iv_delete);
        deleteButton.setOnClickListener(this);

        recordButton = (ImageView) findViewById(R.id.iv_record_button);
        recordButton.setOnClickListener(this);

        finishButton = findViewById(R.id.fl_finish);
        finishButton.setOnClickListener(this);

        timeline = (TimelineTimeLayout) findViewById(R.id.pb_record);
        timeline.bind((TextView) findViewById(R.id.time_text),
                (TimeProgress) findViewById(R.id.time_progress));
        // Gives the timeline the minimum and maximum durations from the config before any
        // recording takes place.
        timeline.updateProgress(getMinDuration(), getMaxDuration());

        minDurationTipView = findViewById(R.id.fl_video_min_duration_tip);
        minDurationTipView.setOnClickListener(this);
        minDurationTipIcon = findViewById(R.id.iv_video_min_duration_tip);

        // Mode 1 hides the page label and lifts the center controls with a 43 dp bottom margin.
        if (this.config.mode == 1) {
            labelVisibility = View.GONE;
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recordCenterView
                    .getLayoutParams();
            params.bottomMargin = ScreenUtils.dpToPx(43);
        }

        pageLabelView = findViewById(R.id.tv_page_video);
        pageLabelView.setVisibility(labelVisibility);

        initialized = true;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The XOR is true only when the current state differs from the requested one, e.g. VISIBLE
     * with visible=true gives false and nothing is set. Hiding uses INVISIBLE, so the button keeps
     * its layout space.
     */
    public void setFinishButtonVisible(boolean visible) {
        if (finishButton.getVisibility() == View.VISIBLE ^ visible) {
            finishButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Returns the controls to the empty state: broadcasts state 0, zeroes and resets the timeline,
     * hides and disarms delete, re-enables the music button, hides finish and shows the idle
     * record icon. It leaves recordedDuration and segmentDurations alone; the callers clear those
     * themselves.
     */
    public void resetViews() {
        sendRecordState(0);
        timeline.updateTime(0);
        timeline.reset();
        deleteButton.setActivated(false);
        deleteArmed = false;
        deleteButton.setVisibility(View.INVISIBLE);
        mixMusicView.setActivated(true);
        mixMusicView.setOnClickListener(this);
        setFinishButtonVisible(false);
        recordButton.setImageResource(R.drawable.social_ic_funfalt_video);
    }


    /**
     * Sends a local broadcast with an int "state" extra, limited to this app's package: 1 from
     * onRecordStarted, and 0 from resetViews or when the last part is deleted.
     */
    private void sendRecordState(int state) {
        Intent shortVideoRecordIntent = new Intent("com.obterel.yuerbao.shortvideo_record_state_change");
        shortVideoRecordIntent.setPackage(getContext().getPackageName());
        shortVideoRecordIntent.putExtra("state", state);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(shortVideoRecordIntent);
    }


    /**
     * Ignored in mode 1. Otherwise the value is applied to the label if it exists and is stored,
     * so init applies it when it inflates the label later.
     */
    public void setLabelVisibility(int visibility) {
        if (config.mode != 1) {
            if (pageLabelView != null) {
                pageLabelView.setVisibility(visibility);
            }
            labelVisibility = visibility;
        }
    }

    /**
     * Shown at most once: the preference flag defaults to true and is written false after the
     * first showing, and the tip hides itself after 10 seconds. The arrow icon is placed at the
     * screen-width fraction min/max minus 32 dp, but never left of its current margin. For
     * example, width 1080, min 3000 and max 15000 give 216 px before the 32 dp is subtracted.
     */
    public void showMinDurationTip() {
        if (PreferenceUtils.getBooleanOrDefault(getContext(), "show_video_too_short_tip", true)) {

            minDurationTipView.setVisibility(View.VISIBLE);
            minDurationTipView.postDelayed(getVideoTipDismissRunnable(), 10000);
            final FrameLayout.LayoutParams params = (LayoutParams) minDurationTipIcon
                    .getLayoutParams();
            params.leftMargin = Math.max(
                    (int) ((float) (ScreenUtils.getScreenWidth() * getMinDuration()) / getMaxDuration())
                            - ScreenUtils.dpToPx(32), params.leftMargin
            );

            minDurationTipIcon.requestLayout();
            PreferenceUtils.putBoolean(getContext(), "show_video_too_short_tip", false);
        }
    }

    /**
     * Lazily creates the single dismiss runnable and reuses it on later calls.
     */
    private Runnable getVideoTipDismissRunnable() {
        if (videoTipDismissRunnable == null) {
            videoTipDismissRunnable = new Runnable() {

                @Override
                public void run() {
                    // Runs up to 10 seconds after posting, by which time the activity may be
                    // destroyed.
                    if (!isActivityDestroyed()) {
                        minDurationTipView.setVisibility(View.GONE);
                    }

                }
            };
        }

        return videoTipDismissRunnable;

    }

    private boolean isActivityDestroyed() {
        return AndroidUtils.isActivityDestroyed(getContext());
    }

    /**
     * Dispatches by view id. Each branch except the tip branch first records an analytics event,
     * whose name depends on the mode, before acting.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.iv_record_button) {
            if (config.mode == 1) {
                trackEvent("小视频录制按钮点击");
            } else {
                trackEvent("拍摄-视频");
            }

            // The record button toggles: it pauses with no extra listener while recording;
            // otherwise it starts a segment and may show the minimum-duration tip.
            if (recorder.isRecording()) {
                pauseRecord((RecordListener) null);
            } else {
                startRecord();
                showMinDurationTip();
            }
        } else if (id == R.id.ll_mix_music) {
            if (config.mode == 1) {
                trackEvent("小视频录制页-音乐按钮点击");
            }

            showMusicChooser();
        } else if (id == R.id.fl_finish) {
            if (config.mode == 1) {
                trackEvent("小视频录制下一步按钮点击");
            }

            finishRecord();
        } else if (id == R.id.fl_video_min_duration_tip) {
            // Tapping the tip cancels its pending auto-dismiss and hides it at once.
            minDurationTipView.removeCallbacks(videoTipDismissRunnable);
            minDurationTipView.setVisibility(View.GONE);
        } else if (id == R.id.iv_delete) {
            if (config.mode == 1) {
                trackEvent("小视频录制回删按钮点击");
            }

            onDeleteClick();

        }
    }

    private void trackEvent(String eventId) {
        AnalyseManager.getInstance().onEventWithPage(getContext(), eventId, null);
    }

    public boolean isRecording() {
        return recorder.isRecording();
    }

    /** Neither recording nor finishing a part. */
    public boolean isIdle() {
        return !isRecording() && !recorder.isStopping();
    }

    /**
     * Back on screen: nothing to restore, since leaving the screen stopped the recording (or paused the music).
     */
    public void onResume() {
    }

    /**
     * Returns false until init has supplied a recorder.
     */
    public boolean isRecorderActive() {
        return recorder != null && recorder.isActive();
    }

    /**
     * Music starts before the recorder, and the music button is disabled so the selection cannot
     * change once recording has begun. When the recorder already reports recording, only the music
     * and the button are affected.
     */
    public void startRecord() {
        playMusic();
        mixMusicView.setActivated(false);
        mixMusicView.setOnClickListener(null);
        if (!isRecording()) {
            recorder.setOutputPath(MediaPaths.getVideoOutputPath());
            // With music selected, the recorder is muted, so the chosen track is the only audio.
            recorder.setMute(selectedMusic != null);
            // onStartRequested switches the icon to pause at once, onRecordStarted begins timing
            // the segment, and onError resets the counters and views through onRecordStartFailed.
            recorder.start(new RecordListener() {

                @Override
                public void onRecordStopped() {
                }

                @Override
                public void onStopRequested() {
                }

                @Override
                public void onError(int result) {
                    if (!isActivityDestroyed()) {
                        onRecordStartFailed();
                    }
                }

                @Override
                public void onRecordStarted() {
                    if (!isActivityDestroyed()) {
                        VideoCaptureControlView.this.onRecordStarted();
                    }
                }

                @Override
                public void onRecordFinished(String videoOutput) {
                }

                @Override
                public void onStartRequested() {
                    if (!isActivityDestroyed()) {
                        recordButton.setImageResource(R.drawable.social_ic_funfalt_video_pause);
                    }
                }
            });
        }
    }

    /**
     * Broadcasts state 1, stamps the segment start and kicks off the progress loop; the handler
     * does not inspect the message code.
     */
    private void onRecordStarted() {
        sendRecordState(1);
        segmentStartTime = System.currentTimeMillis();
        segmentEndTime = segmentStartTime;
        recordButton.setImageResource(R.drawable.social_ic_funfalt_video_pause);

        progressHandler.sendEmptyMessage(1);
    }

    /**
     * Music is paused first, and then a stop is requested only when a segment has run at least
     * minSegmentDuration. The caller's listener hears only onRecordStopped, after the segment has
     * been booked; when the stop is skipped, it is not called at all.
     */
    public void pauseRecord(final RecordListener listener) {
        pauseMusic();
        if (isRecording()) {
            // segments shorter than this are not stopped
            if (System.currentTimeMillis() - segmentStartTime < minSegmentDuration) {
                return;
            }
            // onStopRequested restores the idle icon and, for MediaRecorderWrapper, stamps the end
            // time at the request. onRecordStopped books the segment through onRecordPaused.
            // onError restores the views without booking anything.
            final RecordListener recordStopCallback = new RecordListener() {

                @Override
                public void onRecordStopped() {

                    if (!isActivityDestroyed()) {
                        onRecordPaused();
                        if (listener != null) {
                            listener.onRecordStopped();
                        }

                    }
                }

                @Override
                public void onStopRequested() {
                    if (!isActivityDestroyed()) {
                        recordButton.setImageResource(R.drawable.social_ic_funfalt_video);

                        if (recorder instanceof com.google.android.cameraview.record.mediarecorder.MediaRecorderWrapper) {
                            segmentEndTime = System.currentTimeMillis();
                        }
                    }

                }

                @Override
                public void onRecordStarted() {
                }

                @Override
                public void onError(int result) {
                    if (!isActivityDestroyed()) {
                        onRecordPauseFailed();
                    }
                }

                @Override
                public void onRecordFinished(String videoOutput) {
                }

                @Override
                public void onStartRequested() {
                }
            };

            recorder.stop(recordStopCallback);

        }
    }

    /**
     * Books the segment: with start 10000 and end 12500, 2500 is appended to segmentDurations and
     * added to recordedDuration, and the compound assignment narrows the long to int. The delete
     * button, timeline and icon are then updated on the view's queue.
     */
    public void onRecordPaused() {
        // With a MediaRecorderWrapper recorder, the end time was already stamped in the
        // onStopRequested() callback of pauseRecord. Every other recorder takes it here, so each segment ends up
        // with exactly one end time.
        if (!(recorder instanceof com.google.android.cameraview.record.mediarecorder.MediaRecorderWrapper)) {
            segmentEndTime = System.currentTimeMillis();
        }
        long duration = segmentEndTime - segmentStartTime;
        segmentDurations.add(duration);
        recordedDuration += duration;

        if (!isActivityDestroyed()) {
            post(new Runnable() {

                @Override
                public void run() {
                    if (!isActivityDestroyed()) {
                        deleteButton.setVisibility(VISIBLE);
                        timeline.updateTime(recordedDuration);
                        timeline.setPause(recordedDuration);
                        recordButton.setImageResource(R.drawable.social_ic_funfalt_video);
                    }
                }
            });
        }

    }

    /**
     * Restores the same views as onRecordPaused but adds no duration, so the timeline shows the
     * total without the failed segment.
     */
    private void onRecordPauseFailed() {
        if (!isActivityDestroyed()) {
            post(new Runnable() {

                @Override
                public void run() {
                    if (!isActivityDestroyed()) {
                        deleteButton.setVisibility(VISIBLE);
                        timeline.updateTime(recordedDuration);
                        timeline.setPause(recordedDuration);
                        recordButton.setImageResource(R.drawable.social_ic_funfalt_video);
                    }

                }
            });

        }

    }

    /**
     * Totals the booked segments plus the running one, if any, and compares that with the
     * configured minimum. Below it, a toast is posted and nothing else happens. Otherwise a
     * loading dialog is shown and recorder.finish is called, whose callback books the last
     * segment, dismisses the dialog and processes the output file.
     */
    public void finishRecord() {
        long duration = recordedDuration;
        if (isRecording()) {
            duration += System.currentTimeMillis() - segmentStartTime;
        }

        // For example, booked 2000 ms and a segment running for 800 ms give 2800; with a 3000 ms
        // minimum, the toast is shown.
        if (duration < config.minDurationMillis) {
            post(new Runnable() {

                @Override
                public void run() {
                    // Integer division gives whole seconds, so a 3500 ms minimum shows as 3.
                    ToastUtils.showShortToast("至少要录制" + (getMinDuration() / 1000) + "秒哦~");

                }
            });

        } else {

            if (!isActivityDestroyed()) {
                final LoadingDialog loadingDialog = new LoadingDialog(getContext(), "合成视频中，请稍候…");
                // The dialog cannot be dismissed by the user. It is closed only in the onRecordFinished
                // callback below.
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                RecordListener recordStopCallback = new RecordListener() {

                    @Override
                    public void onRecordStopped() {
                        if (!isActivityDestroyed()) {
                            // Books the final segment; onRecordFinished later reads
                            // recordedDuration, so the segment counts only if this has run first.
                            onRecordPaused();
                        }
                    }

                    @Override
                    public void onStopRequested() {
                        if (!isActivityDestroyed()) {
                            recordButton.setImageResource(R.drawable.social_ic_funfalt_video);

                        }
                    }

                    @Override
                    public void onRecordStarted() {
                    }

                    @Override
                    public void onError(final int what) {
                        // A failed finish shows the error code, dismisses the dialog and closes
                        // the host, which is cast to Activity here.
                        if (!isActivityDestroyed()) {
                            ToastUtils.showShortToast("视频合成失败！" + what);
                            loadingDialog.dismiss();
                            ((Activity) getContext()).finish();
                        }
                    }

                    @Override
                    public void onRecordFinished(String videoOutput) {
                        if (!isActivityDestroyed()) {
                            Log.d(VideoCaptureControlView.class.getSimpleName(), "onRecordFinish");
                            // The dialog dismissal is posted to the view's queue, while the output
                            // is handed to onRecordFinished directly in this callback.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(VideoCaptureControlView.class.getSimpleName(), "dismiss Dialog!"
                                            + !isActivityDestroyed());
                                    if (!isActivityDestroyed()) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            });
                            VideoCaptureControlView.this.onRecordFinished(videoOutput);

                        }
                    }

                    @Override
                    public void onStartRequested() {
                    }
                };
                recorder.finish(recordStopCallback);
            }
        }
    }

    /**
     * Takes the booked total and clears the counters before checking the file, so a missing file
     * leaves zero counters and the views unreset. A valid file is described in a MediaInfo and,
     * after resetViews on the view's queue, sent to trim in mode 0 or to publish otherwise.
     */
    public void onRecordFinished(String videoPath) {
        int duration = recordedDuration;
        recordedDuration = 0;
        segmentDurations.clear();

        File videoFile = null;
        if (!TextUtils.isEmpty(videoPath)) {
            videoFile = new File(videoPath);
        }

        // An empty or null path, or a path whose file does not exist, ends here with a toast.
        if (videoFile == null || !videoFile.exists()) {
            ToastUtils.showShortToast("视频文件损坏，请重新录制~");
            return;
        }

        MediaUtils.scanMediaFile(getContext(), videoFile);

        final MediaInfo info = new MediaInfo();
        info.path = videoPath;
        info.duration = duration;
        info.dateTaken = System.currentTimeMillis();

        // Width and height are fixed values, not read from the file; location comes from the
        // stored "longitude" and "latitude" preferences.
        info.width = 540;
        info.height = 960;
        info.longitude = PreferenceUtils.getFloat(AndroidUtils.getAppContext(), "longitude");
        info.latitude = PreferenceUtils.getFloat(AndroidUtils.getAppContext(), "latitude");
        info.size = videoFile.length();

        if (!isActivityDestroyed()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!isActivityDestroyed()) {
                        resetViews();
                        if (config.mode == 0) {
                            startTrim(info);
                        } else {
                            startPublish(info);
                        }
                    }

                }
            });
        }
    }

    /**
     * Clears the counters and posts a view reset; the recorder's parts are not touched here.
     */
    public void onRecordStartFailed() {
        recordedDuration = 0;
        segmentDurations.clear();

        if (!isActivityDestroyed()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!isActivityDestroyed()) {
                        resetViews();
                    }
                }
            });

        }

    }

    /**
     * When recording, the parts are cleared only after the pause callback onRecordStopped()
     * arrives. Otherwise they are cleared at once.
     */
    public void discardRecord() {
        // Only onRecordStopped of this listener does anything; it clears the parts once the
        // running segment has been stopped and booked.
        if (isRecording()) {
            pauseRecord(new RecordListener() {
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
                    if (!isActivityDestroyed()) {
                        clearRecord();
                    }
                }

                @Override
                public void onRecordFinished(String output) {
                }

                @Override
                public void onError(int what) {
                }
            });

        } else {
            clearRecord();
        }
    }

    private void clearRecord() {

        // recorder.discard() runs off the main thread. The counters are reset afterwards, on the
        // view's thread, together with the views.
        AndroidUtils.executeAsync(new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Runs on the background task.
                recorder.discard();
                return null;
            }
        }, new Void[0]);

        if (!isActivityDestroyed()) {
            post(new Runnable() {

                @Override
                public void run() {
                    if (!isActivityDestroyed()) {
                        resetViews();
                        recordedDuration = 0;
                        segmentDurations.clear();

                    }

                }
            });
        }
    }


    /**
     * Both part queries ask the recorder, not segmentDurations.
     */
    public boolean hasVideoParts() {
        return getVideoPartCount() > 0;
    }

    public int getVideoPartCount() {
        return recorder.getPartCount();
    }

    private long getMinDuration() {
        return config.minDurationMillis;
    }

    private long getMaxDuration() {
        return config.maxDurationMillis;
    }

    /**
     * Returns the booked total only, in milliseconds, without the running segment.
     */
    public long getDuration() {
        return recordedDuration;
    }

    // first click arms the delete, the second one removes the last part
    private void onDeleteClick() {

        // While recording, a delete click only pauses; it neither arms nor deletes.
        if (isRecording()) {
            pauseRecord((RecordListener) null);
        } else if (deleteArmed) {

            // The count is read before removal and decremented locally, e.g. 2 parts become 1
            // without asking the recorder again.
            int partCount = getVideoPartCount();
            removeLastPart();
            --partCount;

            // Undoes the startProgress call made when the delete was armed, then shows the reduced
            // total.
            timeline.stopProgress();
            timeline.updateTime(getDuration());
            deleteButton.setActivated(false);
            deleteArmed = false;
            // The finish button is hidden once the remaining total is below the minimum.
            if (getDuration() < getMinDuration()) {
                setFinishButtonVisible(false);
            }
            // With no parts left, the delete button is hidden and state 0 is broadcast.
            if (partCount <= 0) {
                deleteButton.setVisibility(INVISIBLE);
                sendRecordState(0);
            }

            // The music choice is unlocked again only when the total is back to zero; e.g. after
            // deleting one of the parts 2000 and 1500, the total is 2000 and music stays locked.
            if (getDuration() == 0) {
                mixMusicView.setActivated(true);
                mixMusicView.setOnClickListener(this);
            }
        } else {
            // The first click arms the delete and starts the timeline highlight; with no parts,
            // only a toast is shown.
            if (getVideoPartCount() > 0) {
                timeline.startProgress();
                deleteArmed = true;
                deleteButton.setActivated(true);
            } else {
                ToastUtils.showShortToast("无视频可以删除");
            }

        }
    }

    /**
     * Does nothing when the recorder has no parts. Otherwise the recorder's last part is deleted
     * and, if segmentDurations still has entries, its last length is subtracted from
     * recordedDuration; an empty list leaves the total unchanged.
     */
    private void removeLastPart() {
        int partCount = recorder.getPartCount();
        if (partCount >= 1) {
            recorder.deleteLastPart();

            if (segmentDurations.size() > 0) {
                long duration = segmentDurations.remove(segmentDurations.size() - 1);
                recordedDuration -= duration;
            }

        }
    }

    /**
     * Builds the trim intent for this app's package with the media info, a delete-original flag
     * and the selected music, if any. It starts the trim screen for result code 303 only when the
     * context is an Activity.
     */
    private void startTrim(MediaInfo mediaInfo) {
        if (!isActivityDestroyed()) {
            final Intent intent = new Intent("com.valsaro.android.video.trim");
            intent.setPackage(getContext().getPackageName());
            intent.putExtra("media_info", mediaInfo);
            // The cast binds before the division: a duration of 12345 becomes 12345 / 1000 = 12
            // seconds.
            intent.putExtra("com.valsaro.android.max_crop_sec", (int) mediaInfo.duration / 1000);
            intent.putExtra("com.valsaro.android.DeleteOriginFile", true);
            if (selectedMusic != null) {
                intent.putExtra("com.valsaro.android.music", (Parcelable) selectedMusic);
            }

            if (getContext() instanceof Activity) {
                ((Activity) getContext()).startActivityForResult(intent, 303);
            }
        }
    }

    /**
     * Builds the publish intent from the media info and copies the moment id and origin type from
     * the launching intent, each defaulting to 0. It adds the activity id only when
     * config.createdTime is positive and the name only when config.fileName is non-empty, then
     * starts publishing and finishes the current activity.
     */
    private void startPublish(MediaInfo info) {
        if (!isActivityDestroyed()) {
            try {
                if (getContext() instanceof Activity) {
                    final Intent intent = new Intent("com.valsaro.android.video.publish");
                    intent.setPackage(getContext().getPackageName());
                    intent.putExtra("media_info", info);
                    intent.putExtra("com.valsaro.android.videoMomentId",
                            ((Activity) getContext()).getIntent().getLongExtra(
                                    "com.valsaro.android.videoMomentId", 0L));
                    intent.putExtra("com.valsaro.android.origin_type", ((Activity) getContext())
                            .getIntent().getIntExtra("com.valsaro.android.origin_type", 0));

                    if (selectedMusic != null) {
                        intent.putExtra("com.valsaro.android.music", (Parcelable) selectedMusic);
                    }

                    if (config.createdTime > 0) {
                        intent.putExtra("com.valsaro.android.activityId", config.createdTime);
                    }

                    if (!TextUtils.isEmpty(config.fileName)) {
                        intent.putExtra("com.valsaro.android.activityName", config.fileName);
                    }

                    getContext().startActivity(intent);
                    ((Activity) getContext()).finish();
                }
            } catch (ActivityNotFoundException e) {
                ToastUtils.showShortToast("当前版本不支持小视频发布，请更新到最新版本");
            }
        }
    }

    /**
     * Called from the progress tick with the running total. Finish shows only when the total is
     * strictly above the minimum: with a 3000 ms minimum, 3000 hides it and 3050 shows it. The
     * delete button is revealed the same way if it was invisible.
     */
    public void updateDuration(long durationMill) {
        if (!isActivityDestroyed()) {
            timeline.updateTime(durationMill);
            setFinishButtonVisible(durationMill > getMinDuration());
            if (deleteButton.getVisibility() == View.INVISIBLE && durationMill > getMinDuration()) {
                deleteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The music button lives outside this view's layout and is supplied by the caller; it must
     * contain the tv_mix_music_name text view.
     */
    public void setMixMusicIcon(LinearLayout mixMusicIcon) {
        mixMusicView = mixMusicIcon;
        mixMusicView.setOnClickListener(this);
        mixMusicView.setActivated(true);
        mixMusicNameView = (TextView) mixMusicIcon.findViewById(R.id.tv_mix_music_name);
    }

    public void showControls() {
        setVisibility(VISIBLE);
    }

    public void hideControls() {
        setVisibility(INVISIBLE);
    }

    /**
     * Re-registers the dismiss listener on an existing chooser. showMusicChooser gives each new
     * chooser its own listener, which reads dialogToggleListener at dismiss time.
     */
    public void setOnDialogToggleListener(DialogToggleListener listener) {
        dialogToggleListener = listener;
        if (musicChooseFragment != null) {
            musicChooseFragment.setDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dialogToggleListener != null) {
                        dialogToggleListener.onClose();
                    }
                }
            });
        }
    }

    public boolean isMusicDialogShowing() {
        return musicChooseFragment != null && musicChooseFragment.getDialog() != null
                && musicChooseFragment.getDialog().isShowing();
    }

    /**
     * Reports onOpen, dismisses any chooser still showing, and creates a new one seeded with the
     * current selection. It is shown through the host fragment's child fragment manager only when
     * setFragment has supplied a fragment.
     */
    public void showMusicChooser() {
        if (dialogToggleListener != null) {
            dialogToggleListener.onOpen();
        }

        if (isMusicDialogShowing()) {
            musicChooseFragment.dismiss();
        }
        musicChooseFragment = MusicChooseFragment.newInstance(selectedMusic, true);
        musicChooseFragment.setDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogToggleListener != null) {
                    dialogToggleListener.onClose();
                }
            }
        });
        musicChooseFragment.setSelectListener(new MusicListAdapter.OnMusicSelectedListener() {

            @Override
            public void onMusicSelected(ShortVideoMusic music) {
                // Selections are ignored while recording or once any time has been booked, so the
                // music cannot change under existing segments.
                if (!isRecording() && recordedDuration <= 0) {
                    selectedMusic = music;
                    if (music != null) {
                        // A new selection is played at once as a preview, and the button widens to
                        // show the track name.
                        playMusic();
                        mixMusicView.setPadding(ScreenUtils.dpToPx(12), 0,
                                ScreenUtils.dpToPx(12), 0);
                        mixMusicNameView.setVisibility(View.VISIBLE);
                        mixMusicNameView.setText(music.name);

                    } else {
                        // Clearing the selection stops playback and collapses the button back to
                        // an icon.
                        releaseMusic();
                        mixMusicView.setPadding(0, 0, 0, 0);
                        mixMusicNameView.setText("");
                        mixMusicNameView.setVisibility(View.GONE);
                    }
                }
            }
        });

        musicChooseFragment.setWeightChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps the seek bar progress to a player volume, e.g. 40 becomes 0.4 on both
                // channels; it has no effect while no player exists.
                float volume = (float) progress / 100;
                if (musicPlayer != null) {
                    musicPlayer.setVolume(volume, volume);
                }
            }
        });
        if (fragment != null) {
            musicChooseFragment.show(fragment.getChildFragmentManager(), "MusicChooseFragment");
        }

    }

    /**
     * Only a player that is currently playing is paused.
     */
    public void pauseMusic() {
        if ((musicPlayer != null) && (musicPlayer.isPlaying())) {
            musicPlayer.pause();
        }
    }

    /**
     * Plays only with a selection and a context that is not a finishing Activity; a non-Activity
     * context passes the check. Each call releases the previous player, requests music audio focus
     * and prepares a new looping player from the cached file of the selected track.
     */
    public void playMusic() {
        if ((selectedMusic != null)
                && ((!(getContext() instanceof Activity)) || (!((Activity) getContext())
                .isFinishing()))) {
            releaseMusic();
            ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(
                    null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            try {
                this.musicPlayer = new MediaPlayer();
                this.musicPlayer.setLooping(true);
                this.musicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        // Seeks to the booked total so the music continues where the last segment
                        // ended, e.g. 4000 ms recorded resumes the track at 4 seconds.
                        player.seekTo(recordedDuration);
                        player.start();
                    }
                });
                this.musicPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        ToastUtils.showShortToast("音乐播放失败，请重试！");
                        // Returning false lets MediaPlayer go on to call its completion listener
                        // after the error.
                        return false;
                    }
                });
                this.musicPlayer.setDataSource(MusicCacheUtils
                        .getCacheFilePath(this.selectedMusic.url));
                this.musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                this.musicPlayer.prepareAsync();
                // Runs right after prepareAsync, so each new player starts at full volume
                // regardless of the last seek bar position.
                this.musicPlayer.setVolume(1.0f, 1.0f);
            } catch (Exception e) {
                ToastUtils.showShortToast("音乐播放失败，请重试！");
            }
        }
    }

    /**
     * A no-op without a player; otherwise the player is reset, released and dropped, and audio
     * focus is abandoned.
     */
    public void releaseMusic() {
        if (this.musicPlayer != null) {
            this.musicPlayer.reset();
            this.musicPlayer.release();
            this.musicPlayer = null;
            ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE))
                    .abandonAudioFocus(null);
        }
    }

    // ticks every 50 ms while recording and finishes at the maximum duration
    private Handler progressHandler = new Handler() {
        // Keeps ticking while recording or stopping, adding the running segment to the booked
        // total: 5000 booked plus 2000 running gives 7000. At or past the maximum, it calls
        // finishRecord and stops scheduling; otherwise it updates the views and posts itself again
        // in 50 ms.
        @Override
        public void handleMessage(Message msg) {
            if (isRecording() || recorder.isStopping()) {
                long duration = System.currentTimeMillis() - segmentStartTime + recordedDuration;
                if (duration >= getMaxDuration()) {
                    finishRecord();
                } else {
                    updateDuration(duration);
                    sendEmptyMessageDelayed(1, 50);
                }
            }
        }
    };

}
