/*
 * Full-screen recorder screen that captures video in press-and-hold parts through a RecordView,
 * configured from intent extras for size, bitrate, GOP, output path, focus, zoom and camera.
 * onCreate measures the screen, starts a rotation observer and asks for storage permission; the
 * views and recorder exist only after setUpAndConfigure runs. Each touch-down starts or resumes,
 * each release pauses, and the recorder's onPartCompletion moves the state to PAUSE and adds to
 * pausedDuration. onProgress stops automatically at 30 s and offers the stop button from 5 s.
 * OnCompletion deletes the PNG beside the video, asks the media scanner to index the video and
 * returns duration and path as the result.
 */
package com.valsaro.android.videosdk.recorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duanqu.qupai.minisdk.RecorderCallback;
import com.duanqu.qupai.minisdk.RecorderInterface;
import com.duanqu.qupai.minisdk.view.DisplayRotationObserver;
import com.duanqu.qupai.minisdk.view.RecordView;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.nuwa.Hack;
import com.valsaro.android.utils.DebugConfig;
import com.valsaro.android.utils.DeviceUtils;
import com.valsaro.android.utils.EventReporter;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.videosdk.R;

import java.io.File;

/**
 * 自带录制页面
 */
public class VideoRecordActivity extends BaseActivity implements RecorderCallback{
    TimelineTimeLayout timelineLayout;
    ImageView beautySwitchButton;
    ImageView lightSwitchButton;
    ImageView captureButton;
    ImageView deleteButton;
    ImageView stopButton;
    ImageView cancelButton;
    ImageView changeCameraButton;
    RecordView recordView;
    LinearLayout beautyParamLayout;

    /**
     * Flash state last accepted by the recorder; only toggleLight changes it, and only when the
     * call returns a code at or below WARNING_UNKNOWN.
     */
    RecorderInterface.QupaiSwitch lightState = RecorderInterface.QupaiSwitch.CLOSE;
    ControlClickListener clickListener;
    /**
     * Starts OPEN to match the beauty button activated in initViews; switchCamera forces it back
     * to OPEN after a successful camera change.
     */
    RecorderInterface.QupaiSwitch beautyState = RecorderInterface.QupaiSwitch.OPEN;
    /**
     * Latest value from onProgress in ms; OnCompletion returns it as the Duration extra.
     */
    long recordedTime;
    /**
     * Set only when recordView.onResume succeeds, so onPause never pauses a view that did not
     * resume.
     */
    boolean recordViewResumed;

    int videoWidth;
    int videoHeight;
    int previewWidth;
    int previewHeight;

    /**
     * Beauty parameters in the range 0 to 1, fed by the seek bars as progress / 100; all three are
     * sent together on every change.
     */
    float blurParam = 0.44f;
    float whiteParam = 0.75f;
    float saturationParam = 0.14f;

    SeekBar blurSeekBar;
    SeekBar whiteSeekBar;
    SeekBar saturationSeekBar;
    private final String logTag = "recordactivity";
    private long pressStartTime = 0;
    Handler handler;
    /**
     * Set on finger release while recording and cleared by pauseRecording; while set,
     * RecordTouchListener ignores touches so a new press cannot start before the pending pause has
     * run.
     */
    private boolean releasePending;
    int screenWidth;
    int screenHeight;
    Intent intent;
    private boolean ready;
    private int counter;
    private boolean deleteMode;

    /**
     * Set to START or RESUME by a successful start or resume, to PAUSE by onPartCompletion and to
     * STOP by OnCompletion; the touch listener picks start or resume from it.
     */
    private State recordState = State.STOP;
    /**
     * Cleared when a pause is accepted and set again in onPartCompletion, so the capture button
     * ignores touches until the recorder has finished the current part.
     */
    private boolean canRecord = true;
    private long lastStopTime;
    /**
     * Set when the permission dialog opens the app settings; onResume then asks for storage
     * permission again.
     */
    private boolean returnFromSettings;

    /**
     * Result of the latest recorder call. Throughout this class an ordinal at or below
     * WARNING_UNKNOWN counts as success and anything above it as failure, so the declaration order
     * of ReturnCode matters.
     */
    private RecorderInterface.ReturnCode lastReturnCode;
    /**
     * 默认photo角度
     */
    private int defaultRotation = 0;
    /**
     * Passed to the recorder at each start; follows the display only when cleverRotate is on and
     * is reset to defaultRotation after a stop.
     */
    private int rotation = 0;
    /**
     * Holds the result of rotationObserver.start(); clever rotation is enabled only when that
     * returned true.
     */
    private boolean recordingStarted = false;
    private boolean cleverRotate = false;
    /**
     * 录制最大时长
     */
    private final long maxDuration = 30000;
    /**
     * 录制最小时长
     */
    private final long minDuration = 5000;
    /**
     * Sum of finished parts in ms; resynced from the recorder after a delete and reset to 0 on
     * completion.
     */
    long pausedDuration = 0;
    /**
     * 自旋转监听器
     */
    private RotationObserver rotationObserver;
    private String outputPath;

    public VideoRecordActivity() {
        // Boolean.FALSE unboxes to false, so this and the identical blocks in the nested classes,
        // listeners and enum never print; their only effect is a reference to Hack.
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        RecordConfig.init(getIntent());
        setupRecorder(this);
        // Views and recorder are not built here; setUpAndConfigure does that, so recordView stays
        // null until then, which onResume and onDestroy check for.
        VideoRecordPermissionHelper.requestStoragePermission(this);
    }

    private void setupRecorder(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        rotationObserver = new RotationObserver(context);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        // The no-argument Handler binds to the main thread's looper, so the deferred pause posted
        // by a short tap (message 0x1111) runs pauseRecording on the UI thread.
        handler = new Handler() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0x1111:
                        pauseRecording();
                        break;
                }
            }
        };
        intent = this.getIntent();
        // Both sides default to 640 when the caller passes no size.
        videoWidth = intent.getIntExtra("width", 640);
        videoHeight = intent.getIntExtra("height", 640);
        previewWidth = screenWidth;
        // Keeps the video aspect ratio at full screen width: a 480x640 video on a 1080 px wide
        // screen gives 640 / 480 * 1080 = 1440.
        previewHeight = (int) (((double) videoHeight) / (double) (videoWidth) * previewWidth);
        recordingStarted = rotationObserver.start();
    }

    private void initViews(Context context) {
        setContentView(R.layout.video_activity_video_record);
        recordView = (RecordView) this.findViewById(R.id.record_view);
        recordView.setCallback(this);
        RelativeLayout top = (RelativeLayout) this.findViewById(R.id.top);
        //计算本页面顶部的高度，如果要改变界面顶部的高度可以在这里改
        int topHeight = screenHeight / 9;
        top.setMinimumHeight(topHeight);
        //计算当设置高度之后，转换成分辨率比例，画面占了多高
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.record_view_layout);

        //实际设置端的预览高度
        int showHeight = previewHeight;
        // Negative when the scaled preview is taller than the screen.
        int restHeight = screenHeight - showHeight;
        //当实际的显示区域大于容器的高度，说明需要在容器中留出来n高度位置
        int paddingBottom = 0;
        int paddingTop = 0;
        // Taller preview: the negative rest is split equally into top and bottom padding.
        // Otherwise, with room beyond the top bar, the top padding equals topHeight and the
        // remainder goes below; with less room all of it goes below. Example: screen 1920 gives
        // topHeight 213; a 1080 preview leaves 840, so top 213 and bottom 627.
        if (showHeight > screenHeight) {
            paddingBottom = restHeight / 2;
            paddingTop = restHeight / 2;
        } else if (restHeight > topHeight) {
            paddingBottom = restHeight - topHeight;
            paddingTop = topHeight;
        } else {
            paddingBottom = restHeight;
        }
        layout.setPadding(0, paddingTop, 0, paddingBottom);

        lightSwitchButton = (ImageView) findViewById(R.id.switch_light);
        beautySwitchButton = (ImageView) findViewById(R.id.switch_beauty);
        captureButton = (ImageView) findViewById(R.id.start);
        deleteButton = (ImageView) findViewById(R.id.delete);
        stopButton = (ImageView) findViewById(R.id.stop_record);
        cancelButton = (ImageView) findViewById(R.id.cancle);
        changeCameraButton = (ImageView) findViewById(R.id.change_camera);
        clickListener = new ControlClickListener();
        deleteButton.setOnClickListener(clickListener);
        captureButton.setOnTouchListener(new RecordTouchListener());
        stopButton.setOnClickListener(clickListener);
        lightSwitchButton.setOnClickListener(clickListener);
        beautySwitchButton.setOnClickListener(clickListener);
        // Matches beautyState, which starts OPEN.
        beautySwitchButton.setActivated(true);
        changeCameraButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        // Stay hidden until a part finishes (delete) or progress reaches minDuration (stop).
        deleteButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
        // A long-clickable view consumes touches in its own onTouchEvent, so RecordTouchListener,
        // which always returns false, still receives the ACTION_UP of each press.
        captureButton.setLongClickable(true);
        timelineLayout = (TimelineTimeLayout)this.findViewById(R.id.time_layout);


        timelineLayout.bindViews((TextView) findViewById(R.id.time_text),
                (TimeProgress) findViewById(R.id.time_progress));
        timelineLayout.setDurationRange(minDuration, maxDuration);

        blurSeekBar = (SeekBar)findViewById(R.id.blur);
        whiteSeekBar = (SeekBar)findViewById(R.id.white);
        saturationSeekBar = (SeekBar)findViewById(R.id.sat);
        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
        whiteSeekBar.setOnSeekBarChangeListener(seekBarListener);
        saturationSeekBar.setOnSeekBarChangeListener(seekBarListener);
        beautyParamLayout = (LinearLayout) findViewById(R.id.beauty_param_layout);
        beautyParamLayout.setVisibility(View.GONE);
        findViewById(R.id.tv_record_tip).setVisibility(View.VISIBLE);
    }

    /**
     * Defaults when extras are absent: GOP 125, maxBps 1000000, manual focus and zoom on, back
     * camera unless "cameraFont" is true.
     */
    private void configureRecorder() {
        recordView.setDefaultFoucsImage(R.anim.focus_area_focus_qupai_start,
                R.drawable.qupai_camera_focus_area);
        recordView.setVideoSize(videoWidth, videoHeight);
        recordView.setPngPath(intent.getStringExtra("outPng"));
        recordView.setGop(intent.getIntExtra("gop", 125));
        recordView.setBps(intent.getIntExtra("maxBps", 1000000));
        // Kept because OnCompletion derives the PNG path and the result extras from it.
        outputPath = intent.getStringExtra("outPath");
        recordView.setOutputPath(intent.getStringExtra("outPath"));
        if (intent.getBooleanExtra("mFocus", true)) {
            recordView.setManualFocuse(RecorderInterface.QupaiSwitch.OPEN);
        }
        if (intent.getBooleanExtra("mZoom", true)) {
            recordView.switchZoom(RecorderInterface.QupaiSwitch.OPEN);
        }
        if (intent.getBooleanExtra("cameraFont", false)) {
            recordView.setDefualtCamera(RecorderInterface.CameraId.FRONTCAMERA);
        }
        // cleverRotate needs both the extra and a started observer; otherwise every part uses
        // defaultRotation.
        boolean enableCleverRotation = intent.getBooleanExtra("cleverRotate", true);
        if (enableCleverRotation && recordingStarted) {
            cleverRotate = true;
        }
    }

    /**
     * Computes the opposite state in a local that shadows the field; field and button change only
     * when the recorder accepts, so a failure leaves the UI as it was. The code is returned for
     * ControlClickListener to toast.
     */
    private RecorderInterface.ReturnCode toggleBeauty() {
        RecorderInterface.QupaiSwitch beautyState = RecorderInterface
                .QupaiSwitch.CLOSE;
        if (this.beautyState == RecorderInterface.QupaiSwitch.CLOSE) {
            beautyState = RecorderInterface.QupaiSwitch.OPEN;
        } else {
            beautyState = RecorderInterface.QupaiSwitch.CLOSE;
        }
        lastReturnCode = recordView.switchBeauty(beautyState);
        if (lastReturnCode.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal()) {
            this.beautyState = beautyState;
            if (this.beautyState == RecorderInterface.QupaiSwitch.OPEN) {
                beautySwitchButton.setActivated(true);
            } else {
                beautySwitchButton.setActivated(false);
            }
        }
        return lastReturnCode;
    }

    private void switchCamera() {
        // A recording in START or RESUME is paused here. The light is turned off first so lightState and
        // its button are not left on across the camera change.
        if (recordState == State.START || recordState == State.RESUME) {
            pauseRecording();
        }
        if (this.lightState == RecorderInterface.QupaiSwitch.OPEN) {
            toggleLight();
        }
        // On success beauty is marked OPEN in state and button without calling switchBeauty.
        lastReturnCode = recordView.changeCamera();
        if (lastReturnCode.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal()) {
            this.beautyState = RecorderInterface.QupaiSwitch.OPEN;
            beautySwitchButton.setActivated(true);
        }
    }

    /**
     * Same pattern as toggleBeauty, applied to the flash.
     */
    private RecorderInterface.ReturnCode toggleLight() {
        RecorderInterface.QupaiSwitch lightState = RecorderInterface.QupaiSwitch.CLOSE;
        if (this.lightState == RecorderInterface.QupaiSwitch.CLOSE) {
            lightState = RecorderInterface.QupaiSwitch.OPEN;
        } else {
            lightState = RecorderInterface.QupaiSwitch.CLOSE;
        }

        lastReturnCode = recordView.switchLight(lightState);
        if (lastReturnCode.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal()) {
            this.lightState = lightState;
            if (this.lightState == RecorderInterface.QupaiSwitch.OPEN) {
                lightSwitchButton.setActivated(true);
            } else {
                lightSwitchButton.setActivated(false);
            }
        }

        return lastReturnCode;
    }

    /**
     * Two-tap delete: the first tap highlights the last part in the timeline and arms deleteMode;
     * the second passes the current part count to deletePart. After a successful delete,
     * pausedDuration is resynced from the recorder's remaining duration.
     */
    private void deleteLastPart() {
        if (deleteMode) {
            lastReturnCode = recordView.deletePart(recordView.getPartCount());
            if (lastReturnCode.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal()) {
                timelineLayout.removeLastPart();
                deleteButton.setActivated(false);
                deleteMode = false;
                pausedDuration = recordView.getDuration();
            }
        }else {
            timelineLayout.selectLastPart();
            deleteMode = true;
            deleteButton.setActivated(true);
            // The arming tap reports SUCCESS so the click listener shows no error toast.
            lastReturnCode = RecorderInterface.ReturnCode.SUCCESS;
        }
    }



    private RecorderInterface.ReturnCode startRecording() {
        // Rotation is applied before each start so the new recording uses the orientation current
        // at press time.
        recordView.setRotation(rotation);
        lastReturnCode = recordView.startRecord();

        if (lastReturnCode.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal()) {
            deleteButton.setEnabled(false);
            stopButton.setVisibility(View.GONE);
            recordState = State.START;
        } else {
            captureButton.setImageResource(R.drawable.btn_qupai_camera_capture_normal);
        }
        if (DebugConfig.debug) {
            showToast(lastReturnCode.toString());
        }
        return lastReturnCode;
    }

    private RecorderInterface.ReturnCode pauseRecording() {
        lastReturnCode = recordView.pauseRecord();
        if (lastReturnCode.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal()) {
            // Capture is locked until onPartCompletion reports the part finished.
            canRecord = false;
        } else {
            if (DebugConfig.debug) {
                showToast(lastReturnCode.toString());
            }
        }
        // Cleared whatever the result, so a failed pause does not leave the capture button
        // blocked.
        releasePending = false;
        return lastReturnCode;
    }

    private RecorderInterface.ReturnCode resumeRecording() {
        lastReturnCode = recordView.resumeRecord();
        if (lastReturnCode.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal()) {
            deleteButton.setEnabled(false);
            deleteButton.setActivated(false);
            deleteMode = false;
            recordState = State.RESUME;
            deleteMode = false;
        } else {
            captureButton.setImageResource(R.drawable.btn_qupai_camera_capture_normal);
        }
        if (DebugConfig.debug) {
            showToast(lastReturnCode.toString());
        }
        return lastReturnCode;
    }

    private RecorderInterface.ReturnCode stopRecording() {
        // Drops any deferred pause still queued so it cannot fire after the stop.
        handler.removeMessages(0x1111);
        deleteButton.setActivated(false);
        deleteMode = false;
        deleteButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
        // Set before stopRecord; OnCompletion measures the time since this point.
        lastStopTime = System.currentTimeMillis();


        lastReturnCode = recordView.stopRecord();


        if (lastReturnCode.ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal()) {
            // Reset so the next recording starts from the default angle unless the observer
            // updates it again.
            rotation = defaultRotation;
        } else {
            if (DebugConfig.debug) {
                showToast(lastReturnCode.toString());
            }
        }
        captureButton.setImageResource(R.drawable.btn_qupai_camera_capture_normal);
        return lastReturnCode;
    }

    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (returnFromSettings) {
            returnFromSettings = false;
            VideoRecordPermissionHelper.requestStoragePermission(this);
        }
        if (recordView != null) {
            // recordView is null until setUpAndConfigure has run, so an early resume skips this.
            if (recordView.onResume().ordinal() <= RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal()) {
                recordViewResumed = true;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recordViewResumed) {
            recordView.onPause();
            recordViewResumed = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // handler is created in onCreate, so it exists here; removing the message keeps a deferred
        // pause from reaching a destroyed recorder.
        handler.removeMessages(0x1111);
        if (recordView != null) {
            recordView.onDestroy();
        }
        if (rotationObserver != null) {
            rotationObserver.stop();
        }
        dismissLoading();
    }

    @Override
    public void onProgress(long recordedTime) {
        Log.i("qupai", "onProgress");
        this.recordedTime = recordedTime;
        timelineLayout.setDuration(this.recordedTime);
        // Checked in order: at 30000 ms or more recording stops; from 5000 ms the stop button
        // shows; below that it hides; exactly 0 hides the delete button. Example: 12000 shows the
        // stop button.
        if (recordedTime >= maxDuration) {
            stopRecording();
        } else if (recordedTime >= minDuration) {
            stopButton.setVisibility(View.VISIBLE);
        } else if (recordedTime > 0) {
            stopButton.setVisibility(View.GONE);
        } else if (recordedTime == 0) {
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnCompletion() {
        long useTime = System.currentTimeMillis() - lastStopTime;
        // Returns the screen to its initial state before handing the result back.
        recordState = State.STOP;
        timelineLayout.setDuration(0);
        pausedDuration = 0;
        timelineLayout.reset();
        if (deleteMode){
            deleteButton.setActivated(false);
        }
        deleteButton.setVisibility(View.GONE);
        if (DebugConfig.debug) {
            showToast("success,useTime:" + recordedTime + "ms");
        }
        // Swaps the extension for .png, e.g. "/a/clip.mp4" becomes "/a/clip.png".
        String pngPath = outputPath.substring(0, outputPath.lastIndexOf(".")) + ".png";
        File png = new File(pngPath);
        //删除png文件, 只保留视频文件
        png.delete();

        //通知系统更新媒体库资源
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(outputPath));
        intent.setData(uri);
        context.sendBroadcast(intent);
        Intent data = new Intent();
        // recordedTime is the last onProgress value, not the sum in pausedDuration.
        data.putExtra("com.valsaro.android.Duration", recordedTime);
        data.putExtra("com.valsaro.android.OutputPath", outputPath);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onError(Throwable t) {
        Log.i("qupai", "onError");
        // baobiao recording fail
        EventReporter.report("mVideoRecordFailed", DeviceUtils.getDeviceInfo(context)+ "--" + DeviceUtils.getSystemInfo(context)+ "--" + t.getLocalizedMessage());
    }

    @Override
    public void onPartCompletion(long duration) {
        // Ends a part: unlocks capture, offers delete, and adds the part length to the total;
        // parts of 3000 and 4500 ms show 7500 on the timeline.
        canRecord = true;
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setEnabled(true);
        recordState = State.PAUSE;
        pausedDuration += duration;
        timelineLayout.setDuration(pausedDuration);
        timelineLayout.setPause(pausedDuration);
        Log.e("qupai", "set pause time " + pausedDuration);
    }

    @Override
    public void poorCpu() {
        //这个使用默认就好了
    }

    // capture permission
    public void checkCameraPermission() {
        VideoRecordPermissionHelper.requestCameraPermission(this);
    }

    /**
     * The denied and rationale callbacks for each permission show the same dialog.
     */
    void onCameraPermissionDenied() {
        showPermissionDialog(this, R.string.string_permission_camera);
    }

    void onCameraPermissionRationale() {
        showPermissionDialog(this, R.string.string_permission_camera);
    }

    // audio permission
    public void checkAudioPermission() {
        VideoRecordPermissionHelper.requestAudioPermission(this);
    }

    void onAudioPermissionDenied() {
        showPermissionDialog(this, R.string.string_permission_record_audio);
    }

    void onAudioPermissionRationale() {
        showPermissionDialog(this, R.string.string_permission_record_audio);
    }

    /**
     * Builds the views first, because configureRecorder writes to recordView, which initViews
     * looks up.
     */
    public void setUpAndConfigure() {
        initViews(this);
        configureRecorder();
    }

    // storage permission
    void onStoragePermissionDenied() {
        showPermissionDialog(this, R.string.string_permission_storage);
    }

    void onStoragePermissionRationale() {
        showPermissionDialog(this, R.string.string_permission_storage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        VideoRecordPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void showPermissionDialog(final Activity activity, int resId) {
        if (activity != null) {
            // Not cancelable, so the user must choose: settings opens this app's details page and
            // marks returnFromSettings; cancel closes the activity.
            new AlertDialog.Builder(activity, R.style.PermissionsDialog)
                    .setTitle("权限申请")
                    .setCancelable(false)
                    .setMessage(resId)
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        {
                            if (Boolean.FALSE) {
                                System.out.println(Hack.class);
                            }
                        }

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            returnFromSettings = true;
                            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null)));
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        {
                            if (Boolean.FALSE) {
                                System.out.println(Hack.class);
                            }
                        }

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    }).show();
        }
    }


    private class ControlClickListener implements  View.OnClickListener{
        long lastClickTime = 0;

        private ControlClickListener() {
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public void onClick(View v) {
            // Preset so the closing check reflects only this click; each handled branch overwrites
            // it.
            lastReturnCode = RecorderInterface.ReturnCode.ERROR_UNKNOWN;
            // A click within 50 ms of the previous accepted one is dropped.
            if (System.currentTimeMillis() - lastClickTime < 50) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            int i = v.getId();
            if (i == R.id.cancle) {
                finish();
                lastReturnCode = RecorderInterface.ReturnCode.SUCCESS;

            } else if (i == R.id.change_camera) {
                switchCamera();

            } else if (i == R.id.switch_light) {
                toggleLight();
            } else if (i == R.id.switch_beauty) {
                toggleBeauty();

            } else if (i == R.id.stop_record) {
                // Shows a loading indicator before stopping; onDestroy dismisses it after finish.
                showLoading();
                stopRecording();

            } else if (i == R.id.delete) {
                deleteLastPart();

            }
            // Any result above WARNING_UNKNOWN is shown as a toast with the code's name.
            if (lastReturnCode.ordinal() > RecorderInterface.ReturnCode.WARNING_UNKNOWN.ordinal()) {
                showToast(VideoRecordActivity.this.lastReturnCode.toString());
            }
        }
    }

    private class RecordTouchListener implements  View.OnTouchListener{
        private RecordTouchListener() {
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.e("qupai", "action is " + event.getActionMasked());
            // Ignored while a pause is pending or the recorder has not finished the last part.
            if(releasePending || !canRecord) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                findViewById(R.id.tv_record_tip).setVisibility(View.GONE);
                captureButton.setImageResource(R.drawable.btn_qupai_camera_capture_pressed);
                pressStartTime = System.currentTimeMillis();


                // A press starts a new recording from STOP and resumes from PAUSE; in START or
                // RESUME it only changes the button image.
                if (recordState == State.STOP) {

                    startRecording();
                } else if (recordState == State.PAUSE) {

                    resumeRecording();
                }


            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Release acts only while recording; releasePending then blocks touches until
                // pauseRecording clears it.
                if (recordState != State.STOP && recordState != State.PAUSE) {
                    releasePending = true;
                    captureButton.setImageResource(R.drawable.btn_qupai_camera_capture_normal);

                    // A hold over 500 ms pauses at once; a shorter tap posts message 0x1111, so
                    // recording continues for 500 ms after release, giving a tap at least about
                    // half a second of video.
                    if (System.currentTimeMillis() - pressStartTime > 500) {

                        pauseRecording();
                    } else {

                        Message message = new Message();
                        message.what = 0x1111;
                        handler.sendMessageDelayed(message, 500);
                    }
                }
            }
            return false;
        }
    }
    private class RotationObserver extends DisplayRotationObserver {

        public RotationObserver(Context context) {
            super(context);
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        @Override
        protected void onRotationChange(int rotation) {
            Log.i("ivo", "rotate1 change " + rotation);
            if (cleverRotate) {
                VideoRecordActivity.this.rotation = rotation;
            } else {
                VideoRecordActivity.this.rotation = defaultRotation;
            }
        }
    }
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        {
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int id = seekBar.getId();
            if (id == R.id.blur) {
                // Progress maps to a fraction, e.g. 44 becomes 0.44; all three values are sent on
                // every change, including changes not made by the user.
                blurParam = progress / 100f;
            } else if (id == R.id.white) {
                whiteParam = progress / 100f;
            } else if (id == R.id.sat) {
                saturationParam = progress / 100f;
            }
            recordView.setBeautyParam(blurParam, whiteParam, saturationParam);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * PAUSE is entered only through onPartCompletion, not pauseRecording, so a press between pause
     * and part completion finds START or RESUME and does nothing.
     */
    private enum State {
        START, RESUME, PAUSE, STOP;

        State() {
            if (Boolean.FALSE) {
                System.out.println(Hack.class);
            }
        }
    }
}
