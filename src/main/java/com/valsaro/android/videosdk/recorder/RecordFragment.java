/*
 * Runs a segmented camera recording screen: the user records one or more clips through a shared
 * recorder instance, and the recorder finishes them into a single output file that then goes to a
 * trim screen. The permission helper is started from onCreateView, and initCamera must add the GL
 * preview view before initRecorder, because the recorder draws into that view. While recording,
 * uiHandler sends message 0 every 50 ms, and handleMessage adds recordedMillis to the time since
 * recordStartTime to drive the timeline, the finish and delete controls, and an automatic export
 * at maxDurationMs. Recorder callbacks lead to onRecordingStopped and onOutputReady, which update
 * the shared fields recording, recordedMillis and outputPath and post view changes to the main
 * thread.
 */
package com.valsaro.android.videosdk.recorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.duanqu.crop.struct.CropParam;
import com.duanqu.recorder.QURecorderCreator;
import com.duanqu.recorder.supply.QUIClipManager;
import com.duanqu.recorder.supply.QUIRecorder;
import com.duanqu.recorder.supply.RecordCallback;
import com.duanqu.struct.recorder.CameraType;
import com.duanqu.struct.recorder.FlashType;
import com.duanqu.struct.recorder.MediaInfo;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.DeviceUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.StatUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.videosdk.R;
import com.valsaro.android.videosdk.crop.CropActivity;
import com.valsaro.android.videosdk.utils.MediaUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.qu.preview.callback.OnFrameCallBack;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Implements Handler.Callback so the progress ticks on uiHandler reach handleMessage, and
 * View.OnClickListener so every control wired in bindViews is handled in onClick.
 */
public class RecordFragment extends BaseFragment implements Handler.Callback, View.OnClickListener {

    /**
     * Each method here and in the anonymous classes first checks this redirect: when it is
     * non-null and PatchProxy.isSupport accepts the method's index, PatchProxy.accessDispatch runs
     * in place of the body and its result is returned.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Output frame size. It goes into the MediaInfo built in initRecorder and into each output
     * file name, which ends in _540_960.mp4 with these values.
     */
    private static int videoWidth = 540;
    private static int videoHeight = 960;

    /**
     * Becomes true only after recorder.startPreview returns without throwing, and false only after
     * stopPreview succeeds; focusAt does nothing while it is false.
     */
    private boolean previewing;
    private QUIRecorder recorder;
    private QUIClipManager clipManager;
    /**
     * Created in initArguments with this fragment as its callback. It carries only message 0, the
     * 50 ms progress tick, which stopRecording and onDestroyView remove.
     */
    private Handler uiHandler;

    /**
     * outputListener is replaced on each finishAndExport call and gets the final path in
     * onOutputReady; stopListener is stored by stopRecording and called from onRecordingStopped.
     */
    private OutputCallback outputListener;
    private ProgressListener progressListener;
    private StopCallback stopListener;
    private IntentResultCallback resultListener;

    private RelativeLayout rootLayout;
    private ImageView switchCameraButton;
    private ImageView recordButton;
    private View pageVideoView;
    private GLSurfaceView previewView;
    private View deleteButton;
    private View finishButton;
    private View shortTipView;
    private TimelineTimeLayout timelineLayout;

    private ImageView beautyButton;

    /**
     * Created lazily by getHideShortTipTask and then reused, so onClick can cancel the same
     * instance that showShortTipOnce posted.
     */
    private Runnable hideShortTipTask;

    /**
     * Chosen on the first startRecording after a reset and kept for all later segments;
     * onOutputReady sets it to null so the next recording gets a new time-stamped name.
     */
    private String outputPath;

    /**
     * Defaults of 6 s and 60 s in milliseconds. The setters forward new values to clipManager when
     * it exists, and initRecorder applies the stored values when it creates clipManager.
     */
    private int minDurationMs = 6 * 1000;
    private int maxDurationMs = 60 * 1000;

    /**
     * Sum of the wall-clock lengths of finished segments. Example: segments of 2300 ms and 1800 ms
     * leave 4100. deleteLastPart resyncs it from clipManager, and onOutputReady and
     * discardClipsAndReset set it to zero.
     */
    private int recordedMillis;

    private final int beautyLevel = 80;

    /**
     * Wall-clock start of the current segment, set in onRecordingStarted and read by handleMessage
     * and onRecordingStopped.
     */
    private long recordStartTime;
    private boolean recording = false;
    /**
     * Stored so that bindViews can apply a visibility that setPageVideoVisibility set before the
     * view existed.
     */
    private int pageVideoVisibility = View.VISIBLE;

    /**
     * Starts as BACK, is overwritten from the arguments, and is forced back to BACK in
     * initRecorder when the device reports a single camera.
     */
    private CameraType cameraType = CameraType.BACK;
    private boolean beautyOn = true;
    /**
     * True after the first tap on the delete button selects the last part; the second tap deletes
     * it and clears the flag.
     */
    private boolean deleteArmed = false;
    /**
     * Set when the permission dialog sends the user to system settings, so that onResume runs the
     * permission flow again on return.
     */
    private boolean pendingPermissionReturn = false;

    /**
     * Stores the starting camera and beauty flag in the arguments under camera_type and
     * is_beauty_filter_on, where initArguments reads them back; arguments are kept when the
     * platform re-creates the fragment.
     */
    public static RecordFragment newInstance(CameraType cameraType, boolean beautyFilterOn) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{cameraType, new Boolean(beautyFilterOn)}, null, changeQuickRedirect, true, 1237)) {
            return (RecordFragment) PatchProxy.accessDispatch(new Object[]{cameraType, new Boolean(beautyFilterOn)}, null, changeQuickRedirect, true, 1237);
        }
        RecordFragment recordFragment = new RecordFragment();
        Bundle args = new Bundle();
        args.putSerializable("camera_type", cameraType);
        args.putBoolean("is_beauty_filter_on", beautyFilterOn);
        recordFragment.setArguments(args);
        return recordFragment;
    }

    /**
     * Order matters here: initArguments creates uiHandler and reads the camera before bindViews
     * wires the controls. The recorder is not created here; initCamera builds it later.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{layoutInflater, container, savedInstanceState}, this, changeQuickRedirect, false, 1238)) {
            return (View) PatchProxy.accessDispatch(new Object[]{layoutInflater, container, savedInstanceState}, this, changeQuickRedirect, false, 1238);
        }
        this.rootLayout = (RelativeLayout) layoutInflater.inflate(R.layout.qupai_fragment_record, container, false);

        initArguments();
        bindViews(this.rootLayout);

        // The stale-clip cleanup runs on a background task, so it may still be working after the
        // view is returned.
        deleteStaleClips();

        // Starts the permission flow handled by RecordFragmentPermissions; its results come back
        // through onRequestPermissionsResult and the public dialog and request methods below.
        RecordFragmentPermissions.start(this);

        return this.rootLayout;
    }

    private void initArguments() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1239)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1239);
            return;
        }
        // Handler(Callback) binds to the looper of the calling thread, and onCreateView runs on
        // the main thread, so handleMessage can touch views directly.
        this.uiHandler = new Handler(this);

        // Beauty defaults to on when the key is absent. camera_type has no default, so cameraType
        // is null if newInstance was bypassed.
        this.beautyOn = getArguments().getBoolean("is_beauty_filter_on", true);
        this.cameraType = (CameraType) getArguments().getSerializable("camera_type");
    }

    private void bindViews(View rootView) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{rootView}, this, changeQuickRedirect, false, 1240)) {
            PatchProxy.accessDispatchVoid(new Object[]{rootView}, this, changeQuickRedirect, false, 1240);
            return;
        }
        this.switchCameraButton = (ImageView) rootView.findViewById(R.id.iv_switch_camera_orientation);
        this.switchCameraButton.setOnClickListener(this);
        this.beautyButton = (ImageView) rootView.findViewById(R.id.iv_beauty_switch);
        this.beautyButton.setOnClickListener(this);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);

        this.recordButton = (ImageView) rootView.findViewById(R.id.iv_record_button);
        this.recordButton.setOnClickListener(this);
        this.pageVideoView = rootView.findViewById(R.id.tv_page_video);
        // Applies a visibility that setPageVideoVisibility may have stored before this view
        // existed.
        this.pageVideoView.setVisibility(this.pageVideoVisibility);

        this.finishButton = rootView.findViewById(R.id.fl_finish);
        this.finishButton.setOnClickListener(this);

        this.timelineLayout = (TimelineTimeLayout) rootView.findViewById(R.id.pb_record);
        // The timeline gets its text and progress views here, and the duration limits are copied
        // into it at bind time.
        this.timelineLayout.setViews((TextView) rootView.findViewById(R.id.time_text), (TimeProgress) rootView.findViewById(R.id.time_progress));
        this.timelineLayout.setDurationLimits(this.minDurationMs, this.maxDurationMs);

        this.shortTipView = rootView.findViewById(R.id.fl_video_too_short_tip);
        this.shortTipView.setOnClickListener(this);

        this.deleteButton = rootView.findViewById(R.id.iv_delete);
        this.deleteButton.setOnClickListener(this);
    }

    private void deleteStaleClips() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1241)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1241);
            return;
        }
        // File deletion runs on an AsyncTask so that listing and deleting in the video directory
        // stays off the main thread.
        AndroidUtils.executeAsync(new AsyncTask<Void, Void, Void>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            protected Void doInBackground(Void... params) {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{params}, this, changeQuickRedirect, false, 1217)) {
                    PatchProxy.accessDispatchVoid(new Object[]{params}, this, changeQuickRedirect, false, 1217);
                    return null;
                }
                File cache = new File(MediaUtils.getVideoDir());
                // If the video directory is missing or is not a directory, nothing is deleted.
                if (cache.isDirectory()) {
                    File[] foundClips = cache.listFiles(new FileFilter() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public boolean accept(File pathname) {
                            if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{pathname}, this, changeQuickRedirect, false, 1216)) {
                                return ((Boolean) PatchProxy.accessDispatch(new Object[]{pathname}, this, changeQuickRedirect, false, 1216)).booleanValue();
                            }
                            // Matches names that end in ".mp4_" followed by digits: "a.mp4_3" and
                            // "a.mp4_12" match, while "a.mp4" and "a.mp4_x" do not.
                            return Pattern.compile(".*\\.mp4_\\d+$").matcher(pathname.getName()).find();
                        }
                    });
                    // listFiles returns null when listing fails, and null or empty results are
                    // skipped. The boolean returned by each delete is ignored, so a file that
                    // cannot be deleted is simply left in place.
                    if (!CollectionUtils.isEmpty(foundClips)) {
                        int count = foundClips.length;
                        for (int index = 0; index < count; index++) {
                            foundClips[index].delete();
                        }
                    }
                }
                return null;
            }
        }, new Void[0]);
    }

    private void initRecorder() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1242)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1242);
            return;
        }
        // Gets the shared recorder instance; onDestroyView destroys it and the shared instance
        // together. The display view must be set before startPreview at the end of this method.
        this.recorder = QURecorderCreator.getRecorderInstance(getActivity());
        this.recorder.setDisplayView(this.previewView);
        this.clipManager = this.recorder.getClipManager();

        // The clip manager enforces the same limits that the timeline was given in bindViews,
        // using the values stored at this point.
        this.clipManager.setMinDuration(this.minDurationMs);
        this.clipManager.setMaxDuration(this.maxDurationMs);

        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.setVideoWidth(videoWidth);
        mediaInfo.setVideoHeight(videoHeight);
        this.recorder.setMediaInfo(mediaInfo);
        // On a one-camera device a FRONT argument is overridden, so getCameraType reports BACK.
        this.cameraType = this.recorder.getCameraCount() == 1 ? CameraType.BACK : this.cameraType;
        this.recorder.setCamera(this.cameraType);
        // Beauty is either at level 80 or off (0); toggleBeauty and setBeautyEnabled use the same
        // two levels.
        this.recorder.setBeautyLevel(this.beautyOn ? 80 : 0);
        this.recorder.setLight(FlashType.OFF);
        // onFrameBack unregisters this callback on the first frame, so it runs at most once per
        // registration. openFailed is left empty.
        this.recorder.setOnFrameCallback(new OnFrameCallBack() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void openFailed() {
            }

            @Override
            public void onFrameBack(byte[] bytes, int width, int height, Camera.CameraInfo info) {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{bytes, new Integer(width), new Integer(height), info}, this, changeQuickRedirect, false, 1227)) {
                    PatchProxy.accessDispatchVoid(new Object[]{bytes, new Integer(width), new Integer(height), info}, this, changeQuickRedirect, false, 1227);
                    return;
                }
                RecordFragment.this.recorder.setOnFrameCallback(null);
            }
        });
        // onComplete reports that a segment has stopped, onFinish delivers the finished file after
        // finishRecording, and onError reports a failure code.
        this.recorder.setRecordCallBack(new RecordCallback() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onComplete() {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1228)) {
                    PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1228);
                    return;
                }
                if (LogUtils.debugEnabled) {
                    Log.d("RecordFragment", "Record onComplete");
                }
                RecordFragment.this.onRecordingStopped();
            }

            @Override
            public void onFinish(String outputPath) {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{outputPath}, this, changeQuickRedirect, false, 1229)) {
                    PatchProxy.accessDispatchVoid(new Object[]{outputPath}, this, changeQuickRedirect, false, 1229);
                    return;
                }
                if (LogUtils.debugEnabled) {
                    Log.d("RecordFragment", "Record onFinish outputPath:" + outputPath);
                }
                // The segment parts are deleted once the finished file exists, and only then is
                // the output handed on, so a later hasRecordedContent sees no parts.
                RecordFragment.this.clipManager.deleteAllPart();
                RecordFragment.this.onOutputReady(outputPath);
            }

            @Override
            public void onError(int errorCode) {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(errorCode)}, this, changeQuickRedirect, false, 1230)) {
                    PatchProxy.accessDispatchVoid(new Object[]{new Integer(errorCode)}, this, changeQuickRedirect, false, 1230);
                    return;
                }
                // Only reports a stat event labelled with the code, device model and OS version
                // joined by "--". No fragment state changes here, including the recording flag and
                // the progress tick.
                StatUtils.trackEventWithLabel("mKeyVideoRecordFailed", errorCode + "--" + DeviceUtils.getDeviceModel(AndroidUtils.getAppContext()) + "--" + DeviceUtils.getOsVersion(AndroidUtils.getAppContext()));
            }
        });
        // The preview starts as soon as the recorder is configured; long clicks on the preview
        // view are turned off once it exists.
        startPreview();
        if (this.previewView != null) {
            this.previewView.setLongClickable(false);
        }
    }

    /**
     * Forwards a tap point to the recorder only while a recorder exists and the preview is
     * running. A failure is reported as a camera-error stat event with the device summary and is
     * rethrown only when debug logging is enabled, so release builds continue.
     */
    public void focusAt(Point point) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{point}, this, changeQuickRedirect, false, 1243)) {
            PatchProxy.accessDispatchVoid(new Object[]{point}, this, changeQuickRedirect, false, 1243);
            return;
        }
        if (this.recorder != null && this.previewing) {
            try {
                this.recorder.setFocus(point);
            } catch (Throwable e) {
                StatUtils.trackEventWithLabel("kQupaiCameraError", "setFocus fail!" + getDeviceSummary() + "--" + e.getMessage());
                if (LogUtils.debugEnabled) {
                    throw e;
                }
            }
        }
    }

    /**
     * Adds the GL view at index 0 so it sits beneath every control in rootLayout and fills it.
     * This does nothing before onCreateView sets rootLayout, and each call adds another view.
     */
    private void addPreviewView() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1244)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1244);
            return;
        }
        if (this.rootLayout != null) {
            this.previewView = new GLSurfaceView(getActivity());
            this.rootLayout.addView(this.previewView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Skipped entirely while the fragment is hidden, so the camera is only reacquired for a
     * visible fragment.
     */
    @Override
    public void onResume() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1245)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1245);
            return;
        }
        super.onResume();
        if (!isHidden()) {
            // Returning from the settings screen opened by showPermissionDialog re-runs the
            // permission check once, then clears the flag.
            if (this.pendingPermissionReturn) {
                this.pendingPermissionReturn = false;
                RecordFragmentPermissions.start(this);
            }
            // The preview restarts only if the recorder exists and the preview view is VISIBLE, so
            // a hidePreview call before pause keeps the camera off after resume.
            if (this.recorder != null && isPreviewShown()) {
                startPreview();
                this.previewView.setLongClickable(false);
            }
        }
    }

    /**
     * A recording in progress is stopped with no callback; the recording flag clears later, when
     * the recorder's onComplete reaches onRecordingStopped. The preview is then released only if
     * it is shown.
     */
    @Override
    public void onPause() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1246)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1246);
            return;
        }
        super.onPause();
        if (!isHidden() && this.recorder != null) {
            if (isRecording()) {
                stopRecording((StopCallback) null);
            }
            if (isPreviewShown()) {
                stopPreview();
            }
        }
    }

    /**
     * Removes pending ticks so that handleMessage cannot run against a destroyed view, then
     * destroys the recorder and its shared instance when one was created.
     */
    @Override
    public void onDestroyView() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1247)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1247);
            return;
        }
        super.onDestroyView();
        this.uiHandler.removeMessages(0);
        if (this.recorder != null) {
            this.recorder.destroy();
            QURecorderCreator.destroyRecorderInstance();
        }
    }

    /**
     * Restarts the camera preview and makes the preview view visible, in that order.
     */
    public void resumePreview() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1248)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1248);
            return;
        }
        startPreview();
        showPreview();
    }

    /**
     * Stops the camera preview but leaves the preview view's visibility unchanged; showPreview or
     * hidePreview control that separately.
     */
    public void pausePreview() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1249)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1249);
            return;
        }
        stopPreview();
    }

    /**
     * Does nothing before initRecorder. A failure leaves previewing unchanged, is reported as a
     * camera-error stat event with the device summary, and is rethrown only when debug logging is
     * enabled.
     */
    private void startPreview() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1250)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1250);
            return;
        }
        if (this.recorder != null) {
            try {
                this.recorder.startPreview();
                this.previewing = true;
            } catch (Throwable e) {
                e.printStackTrace();
                StatUtils.trackEventWithLabel("kQupaiCameraError", "startPreview fail!" + getDeviceSummary() + "--" + e.getMessage());
                if (LogUtils.debugEnabled) {
                    throw e;
                }
            }
        }
    }

    /**
     * Mirrors startPreview: previewing turns false only if recorder.stopPreview returns normally,
     * and failures are reported and rethrown only in debug.
     */
    private void stopPreview() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1251)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1251);
            return;
        }
        if (this.recorder != null) {
            try {
                this.recorder.stopPreview();
                this.previewing = false;
            } catch (Throwable e) {
                e.printStackTrace();
                StatUtils.trackEventWithLabel("kQupaiCameraError", "stopPreview fail!" + getDeviceSummary() + "--" + e.getMessage());
                if (LogUtils.debugEnabled) {
                    throw e;
                }
            }
        }
    }

    /**
     * 4 is View.INVISIBLE, so the view keeps its place in the layout; isPreviewShown then returns
     * false, which stops onResume and onPause from touching the preview.
     */
    public void hidePreview() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1252)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1252);
            return;
        }
        setPreviewVisibility(4);
    }

    /**
     * 0 is View.VISIBLE.
     */
    public void showPreview() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1253)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1253);
            return;
        }
        setPreviewVisibility(0);
    }

    /**
     * Ignored while the preview view does not exist and skipped when the visibility already
     * matches.
     */
    private void setPreviewVisibility(int visibility) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(visibility)}, this, changeQuickRedirect, false, 1254)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Integer(visibility)}, this, changeQuickRedirect, false, 1254);
            return;
        }
        if (this.previewView != null && this.previewView.getVisibility() != visibility) {
            this.previewView.setVisibility(visibility);
        }
    }

    /**
     * True only when the preview view exists and its visibility is 0 (VISIBLE); INVISIBLE and GONE
     * both count as not shown.
     */
    private boolean isPreviewShown() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1255)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 1255)).booleanValue();
        }
        if (this.previewView == null || this.previewView.getVisibility() != 0) {
            return false;
        }
        return true;
    }

    /**
     * The value is stored even when the view is missing or already matches, so bindViews can apply
     * it later.
     */
    public void setPageVideoVisibility(int visibility) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(visibility)}, this, changeQuickRedirect, false, 1256)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Integer(visibility)}, this, changeQuickRedirect, false, 1256);
            return;
        }
        if (!(this.pageVideoView == null || this.pageVideoView.getVisibility() == visibility)) {
            this.pageVideoView.setVisibility(visibility);
        }
        this.pageVideoVisibility = visibility;
    }

    /**
     * Stores the minimum in milliseconds and forwards it to clipManager if initRecorder has run;
     * tryFinishRecording compares against clipManager's value, and the toast shows this field
     * divided by 1000.
     */
    public void setMinDuration(int minDurationMs) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(minDurationMs)}, this, changeQuickRedirect, false, 1257)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Integer(minDurationMs)}, this, changeQuickRedirect, false, 1257);
            return;
        }
        this.minDurationMs = minDurationMs;
        if (this.clipManager != null) {
            this.clipManager.setMinDuration(minDurationMs);
        }
    }

    /**
     * Stores the maximum in milliseconds; handleMessage compares elapsed time against this field
     * and triggers the export when it is reached.
     */
    public void setMaxDuration(int maxDurationMs) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(maxDurationMs)}, this, changeQuickRedirect, false, 1258)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Integer(maxDurationMs)}, this, changeQuickRedirect, false, 1258);
            return;
        }
        this.maxDurationMs = maxDurationMs;
        if (this.clipManager != null) {
            this.clipManager.setMaxDuration(maxDurationMs);
        }
    }

    /**
     * Flips the flag only when a recorder exists and returns the resulting state. Without a
     * recorder, it returns the unchanged flag.
     */
    public boolean toggleBeauty() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1259)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 1259)).booleanValue();
        }
        if (this.recorder != null) {
            this.beautyOn = !this.beautyOn;
            this.recorder.setBeautyLevel(this.beautyOn ? 80 : 0);
            updateBeautyIcon(this.beautyOn);
        }
        return this.beautyOn;
    }

    /**
     * Does nothing before initRecorder, so a call made at that point does not change beautyOn.
     */
    public void setBeautyEnabled(boolean enabled) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{new Boolean(enabled)}, this, changeQuickRedirect, false, 1260)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Boolean(enabled)}, this, changeQuickRedirect, false, 1260);
            return;
        }
        if (this.recorder != null) {
            this.recorder.setBeautyLevel(enabled ? 80 : 0);
            this.beautyOn = enabled;
            updateBeautyIcon(this.beautyOn);
        }
    }

    public boolean isBeautyOn() {
        return this.beautyOn;
    }

    public CameraType getCameraType() {
        return this.cameraType;
    }

    /**
     * Ignored while recording. The recorder must already exist, since it is dereferenced without a
     * check. The output path is chosen once per recording, so later segments reuse it until
     * onOutputReady clears it.
     */
    public void startRecording() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1263)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1263);
            return;
        }
        if (!this.recording) {
            if (TextUtils.isEmpty(this.outputPath)) {
                // Example: the video directory, a separator, then the current time in milliseconds
                // followed by _540_960.mp4.
                this.outputPath = MediaUtils.getVideoDir() + File.separator + System.currentTimeMillis() + "_" + videoWidth + "_" + videoHeight + ".mp4";
                this.recorder.setOutputPath(this.outputPath);
            }
            this.recorder.startRecording();
            onRecordingStarted();
        }
    }

    public boolean isRecording() {
        return this.recording;
    }

    /**
     * Marks recording, stamps the segment start and schedules the first progress tick 50 ms later,
     * then notifies the progress listener and shows the pause icon.
     */
    private void onRecordingStarted() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1264)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1264);
            return;
        }
        this.recording = true;
        this.recordStartTime = System.currentTimeMillis();
        this.uiHandler.sendEmptyMessageDelayed(0, 50);

        if (this.progressListener != null) {
            this.progressListener.onRecordStarted();
        }
        this.recordButton.setImageResource(R.drawable.social_ic_funfalt_suspend);
    }

    /**
     * Removing the ticks freezes the progress display at once, but recording stays true until the
     * recorder's onComplete reaches onRecordingStopped. The callback is stored after the stop
     * request and replaces any earlier one; null means none. Nothing happens without a recorder.
     */
    public void stopRecording(StopCallback stopCallback) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{stopCallback}, this, changeQuickRedirect, false, 1265)) {
            PatchProxy.accessDispatchVoid(new Object[]{stopCallback}, this, changeQuickRedirect, false, 1265);
            return;
        }
        if (this.recorder != null) {
            this.uiHandler.removeMessages(0);
            this.recorder.stopRecording();
            this.stopListener = stopCallback;
        }
    }

    /**
     * Runs from the recorder's onComplete. Example: recordedMillis 4100 and a segment started 2000
     * ms ago give 6100, which is passed to onRecordPaused and to the timeline.
     */
    private void onRecordingStopped() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1266)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1266);
            return;
        }
        this.recording = false;
        this.recordedMillis += (int) (System.currentTimeMillis() - this.recordStartTime);

        if (this.progressListener != null) {
            this.progressListener.onRecordPaused((long) this.recordedMillis);
        }
        // View updates are posted through runOnUiThread, so they run on the main thread whichever
        // thread delivers onComplete. The activity is checked again inside because it may finish
        // before the post runs.
        if (!isActivityGone()) {
            getActivity().runOnUiThread(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1231)) {
                        PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1231);
                        return;
                    }
                    if (!RecordFragment.this.isActivityGone()) {
                        RecordFragment.this.deleteButton.setVisibility(View.VISIBLE);
                        RecordFragment.this.timelineLayout.updateProgress((long) RecordFragment.this.recordedMillis);
                        RecordFragment.this.timelineLayout.setPause(RecordFragment.this.recordedMillis);
                        RecordFragment.this.recordButton.setImageResource(R.drawable.social_ic_funfalt_video);
                    }
                }
            });
        }
        // Called on the recorder callback thread, after the view update has been posted but
        // possibly before it runs.
        if (this.stopListener != null) {
            this.stopListener.onStopped();
        }
    }

    /**
     * Saves the output callback before anything else, so that onOutputReady finds it even when the
     * export has to wait for the current segment to stop first.
     */
    public void finishAndExport(OutputCallback outputCallback) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{outputCallback}, this, changeQuickRedirect, false, 1267)) {
            PatchProxy.accessDispatchVoid(new Object[]{outputCallback}, this, changeQuickRedirect, false, 1267);
            return;
        }
        this.outputListener = outputCallback;
        if (this.recording) {
            stopRecording(new StopCallback() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onStopped() {
                    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1232)) {
                        PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1232);
                        return;
                    }
                    RecordFragment.this.tryFinishRecording();
                }
            });
        } else {
            tryFinishRecording();
        }
    }

    /**
     * Below the clip manager's minimum only a toast appears and no export starts. Example: 4100 ms
     * recorded against a 6000 ms minimum shows 6 seconds (6000/1000). Otherwise finishRecording
     * leads to onFinish and onOutputReady.
     */
    private void tryFinishRecording() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1268)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1268);
            return;
        }
        if (this.recorder != null) {
            if (this.recordedMillis < this.clipManager.getMinDuration()) {
                // Toasts must be shown from the main thread
                if (Thread.currentThread().getId() == 1) {
                    ToastUtils.show("至少要录制" + (this.minDurationMs / 1000) + "秒哦~");
                } else if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void run() {
                            if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1233)) {
                                PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1233);
                                return;
                            }
                            ToastUtils.show("至少要录制" + (RecordFragment.this.minDurationMs / 1000) + "秒哦~");
                        }
                    });
                }
            } else {
                this.recorder.finishRecording();
            }
        }
    }

    /**
     * Clears the recording state first, so a new recording can start from zero, then registers the
     * file with the media scanner, notifies both listeners with the path, and resets the controls
     * on the main thread.
     */
    private void onOutputReady(String outputPath) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{outputPath}, this, changeQuickRedirect, false, 1269)) {
            PatchProxy.accessDispatchVoid(new Object[]{outputPath}, this, changeQuickRedirect, false, 1269);
            return;
        }
        this.recordedMillis = 0;
        this.recording = false;
        this.outputPath = null;
        scanMedia(outputPath);

        if (this.progressListener != null) {
            this.progressListener.onRecordFinished(outputPath);
        }
        if (this.outputListener != null) {
            this.outputListener.onVideoOutput(outputPath);
        }
        if (!isActivityGone()) {
            getActivity().runOnUiThread(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1234)) {
                        PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1234);
                        return;
                    }
                    if (!RecordFragment.this.isActivityGone()) {
                        RecordFragment.this.resetRecordUi();
                    }
                }
            });
        }
    }

    /**
     * Returns the screen to its idle state: empty timeline, delete button disarmed and GONE,
     * finish button hidden and record icon shown. It touches views and runs only on the main
     * thread.
     */
    private void resetRecordUi() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1270)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1270);
            return;
        }
        this.timelineLayout.updateProgress(0L);
        this.timelineLayout.reset();
        this.deleteButton.setActivated(false);
        this.deleteArmed = false;
        this.deleteButton.setVisibility(View.GONE);
        setFinishVisible(false);
        this.recordButton.setImageResource(R.drawable.social_ic_funfalt_video);
    }

    /**
     * On the main thread, a null or empty path, or a file that does not exist, shows a
     * damaged-file toast; otherwise the trim screen opens with that path.
     */
    private void verifyAndTrim(String video) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{video}, this, changeQuickRedirect, false, 1271)) {
            PatchProxy.accessDispatchVoid(new Object[]{video}, this, changeQuickRedirect, false, 1271);
            return;
        }
        if (!isActivityGone()) {
            getActivity().runOnUiThread(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1235)) {
                        PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1235);
                        return;
                    }
                    if (!RecordFragment.this.isActivityGone()) {
                        if (TextUtils.isEmpty(video) ? true : !new File(video).exists()) {
                            ToastUtils.show("视频文件损坏，请重新录制~");
                        } else {
                            RecordFragment.this.startTrimActivity(video);
                        }
                    }
                }
            });
        }
    }

    /**
     * Registers the file with the media store as video/mp4 through the application context. It is
     * skipped when the fragment has no activity.
     */
    private void scanMedia(String video) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{video}, this, changeQuickRedirect, false, 1272)) {
            PatchProxy.accessDispatchVoid(new Object[]{video}, this, changeQuickRedirect, false, 1272);
            return;
        }
        if (getActivity() != null) {
            MediaScannerConnection.scanFile(getActivity().getApplicationContext(), new String[]{video}, new String[]{"video/mp4"}, null);
        }
    }

    /**
     * When recording, the discard waits for the stop to complete through the stop callback, so the
     * parts are deleted only after the recorder has stopped writing.
     */
    public void discardRecording() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1273)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1273);
            return;
        }
        if (isRecording() && this.recorder != null) {
            stopRecording(new StopCallback() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onStopped() {
                    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1236)) {
                        PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1236);
                        return;
                    }
                    RecordFragment.this.discardClipsAndReset();
                }
            });
        } else {
            discardClipsAndReset();
        }
    }

    /**
     * recordedMillis is zeroed right away, while part and output-file deletion runs on a
     * background task. The view reset is posted to the main thread, and the posted task does not
     * check the activity again.
     */
    private void discardClipsAndReset() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1274)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1274);
            return;
        }
        this.recordedMillis = 0;
        AndroidUtils.executeAsync(new AsyncTask<Void, Void, Void>() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            protected Void doInBackground(Void... params) {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{params}, this, changeQuickRedirect, false, 1218)) {
                    PatchProxy.accessDispatchVoid(new Object[]{params}, this, changeQuickRedirect, false, 1218);
                    return null;
                }
                if (RecordFragment.this.clipManager != null) {
                    RecordFragment.this.clipManager.deleteAllPart();
                }
                if (!TextUtils.isEmpty(RecordFragment.this.outputPath)) {
                    File output = new File(RecordFragment.this.outputPath);
                    if (output.exists()) {
                        output.delete();
                    }
                }
                return null;
            }
        }, new Void[0]);
        if (!isActivityGone()) {
            getActivity().runOnUiThread(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1219)) {
                        PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1219);
                        return;
                    }
                    RecordFragment.this.resetRecordUi();
                }
            });
        }
    }

    /**
     * True when the clip manager holds at least one part, or when outputPath names an existing
     * file. It needs clipManager, through getPartCount.
     */
    public boolean hasRecordedContent() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1275)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 1275)).booleanValue();
        }
        if (getPartCount() > 0) {
            return true;
        }
        if (!TextUtils.isEmpty(this.outputPath)) {
            return new File(this.outputPath).exists();
        }
        return false;
    }

    /**
     * Needs initRecorder to have run, because clipManager is dereferenced directly.
     */
    public int getPartCount() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1276)) {
            return ((Integer) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 1276)).intValue();
        }
        return this.clipManager.getPartCount();
    }

    /**
     * Duration as reported by the clip manager; it needs clipManager to exist.
     */
    public long getDuration() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1277)) {
            return ((Long) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 1277)).longValue();
        }
        return this.clipManager.getDuration();
    }

    /**
     * Resyncs recordedMillis with the clip manager after the part is removed, so the next
     * handleMessage tick and the minimum check use the shortened total.
     */
    public void deleteLastPart() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1278)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1278);
            return;
        }
        this.clipManager.deletePart();
        this.recordedMillis = this.clipManager.getDuration();
    }

    // First tap selects the last part, second tap deletes it
    private void onDeleteClicked() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1279)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1279);
            return;
        }
        // A tap while recording only stops recording and does not arm the delete. With no parts, a
        // toast appears and nothing is armed.
        if (isRecording()) {
            stopRecording((StopCallback) null);
        } else if (this.deleteArmed) {
            deleteLastPart();
            this.timelineLayout.removeLastPart();
            this.timelineLayout.updateProgress(getDuration());
            this.deleteButton.setActivated(false);
            this.deleteArmed = false;
            // After deletion, the finish button is hidden if the remaining duration is below the
            // minimum; it is never shown again from here.
            if (getDuration() < ((long) this.minDurationMs)) {
                setFinishVisible(false);
            }
        } else if (getPartCount() <= 0) {
            ToastUtils.show("无视频可以删除");
        } else {
            this.timelineLayout.selectLastPart();
            this.deleteArmed = true;
            this.deleteButton.setActivated(true);
        }
    }

    /**
     * Stops any recording before asking. Confirming discards the recording and then runs the
     * caller's positive callback if one is given; the negative callback, which may be null, goes
     * straight to the dialog.
     */
    public void showDiscardDialog(final MaterialDialog.SingleButtonCallback positive, MaterialDialog.SingleButtonCallback negative) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{positive, negative}, this, changeQuickRedirect, false, 1280)) {
            PatchProxy.accessDispatchVoid(new Object[]{positive, negative}, this, changeQuickRedirect, false, 1280);
            return;
        }
        if (isRecording()) {
            stopRecording((StopCallback) null);
        }
        new MaterialDialog.Builder(getActivity()).content("是否放弃刚才录制的视频？").positiveText("确定").negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{materialDialog, dialogAction}, this, changeQuickRedirect, false, 1220)) {
                    PatchProxy.accessDispatchVoid(new Object[]{materialDialog, dialogAction}, this, changeQuickRedirect, false, 1220);
                    return;
                }
                RecordFragment.this.discardRecording();
                if (positive != null) {
                    positive.onClick(materialDialog, dialogAction);
                }
            }
        }).onNegative(negative).build().show();
    }

    /**
     * Dispatches on the id of the tapped control; each branch also logs a tracking event where one
     * is shown.
     */
    @Override
    public void onClick(View v) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{v}, this, changeQuickRedirect, false, 1281)) {
            PatchProxy.accessDispatchVoid(new Object[]{v}, this, changeQuickRedirect, false, 1281);
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_switch_camera_orientation) {
            trackEvent("拍摄-镜头反转");
            // The field is flipped before switchCamera, so getCameraType follows the toggle even
            // when no recorder exists.
            if (this.cameraType == CameraType.BACK) {
                this.cameraType = CameraType.FRONT;
            } else {
                this.cameraType = CameraType.BACK;
            }
            if (this.recorder != null) {
                this.recorder.switchCamera();
            }
        } else if (id == R.id.iv_back) {
            trackEvent("拍摄-关闭");
            // Closing asks for confirmation only when recording or when parts or an output file
            // exist; confirming discards and finishes the activity.
            if (isRecording() || hasRecordedContent()) {
                showDiscardDialog(new MaterialDialog.SingleButtonCallback() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{materialDialog, dialogAction}, this, changeQuickRedirect, false, 1221)) {
                            PatchProxy.accessDispatchVoid(new Object[]{materialDialog, dialogAction}, this, changeQuickRedirect, false, 1221);
                            return;
                        }
                        RecordFragment.this.getActivity().finish();
                    }
                }, null);
            } else {
                getActivity().finish();
            }
        } else if (id == R.id.iv_record_button) {
            trackEvent("拍摄-视频");
            // One button toggles recording. Starting also shows the short-clip tip, but only the
            // first time ever, through showShortTipOnce.
            if (isRecording()) {
                stopRecording((StopCallback) null);
            } else {
                startRecording();
                showShortTipOnce();
            }
        } else if (id == R.id.fl_finish) {
            // The finish button exports and, once the output exists, verifies the file and opens
            // the trim screen.
            finishAndExport(new OutputCallback() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onVideoOutput(String outputPath) {
                    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{outputPath}, this, changeQuickRedirect, false, 1222)) {
                        PatchProxy.accessDispatchVoid(new Object[]{outputPath}, this, changeQuickRedirect, false, 1222);
                        return;
                    }
                    RecordFragment.this.verifyAndTrim(outputPath);
                }
            });
        } else if (id == R.id.fl_video_too_short_tip) {
            // Tapping the tip hides it at once and cancels its pending 10 s auto-hide.
            this.shortTipView.removeCallbacks(this.hideShortTipTask);
            this.shortTipView.setVisibility(View.GONE);
        } else if (id == R.id.iv_beauty_switch) {
            // toggleBeauty already updates the icon when a recorder exists; the result is stored
            // back into beautyOn.
            this.beautyOn = toggleBeauty();
            updateBeautyIcon(this.beautyOn);
        } else if (id == R.id.iv_delete) {
            onDeleteClicked();
        }
    }

    /**
     * Shows the open or closed beauty icon for the given state.
     */
    private void updateBeautyIcon(boolean enabled) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{new Boolean(enabled)}, this, changeQuickRedirect, false, 1282)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Boolean(enabled)}, this, changeQuickRedirect, false, 1282);
            return;
        }
        this.beautyButton.setImageResource(enabled ? R.drawable.ic_funfanlt_beauty_open : R.drawable.ic_funfanlt_beauty_close);
    }

    /**
     * The XOR is true only when the current visibility differs from the request. Example: visible
     * and asked to show gives true^true = false, so nothing changes. Hiding uses INVISIBLE (4),
     * not GONE.
     */
    private void setFinishVisible(boolean visible) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{new Boolean(visible)}, this, changeQuickRedirect, false, 1283)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Boolean(visible)}, this, changeQuickRedirect, false, 1283);
            return;
        }
        if ((this.finishButton.getVisibility() == 0) ^ visible) {
            this.finishButton.setVisibility(visible ? 0 : 4);
        }
    }

    /**
     * The preference defaults to true and is set to false after the first showing, so the tip
     * appears once per install; it hides itself after 10000 ms.
     */
    private void showShortTipOnce() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1284)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1284);
            return;
        }
        if (PreferenceUtils.getBooleanOrDefault(getActivity(), "show_video_too_short_tip", true)) {
            this.shortTipView.setVisibility(View.VISIBLE);
            this.shortTipView.postDelayed(getHideShortTipTask(), 10000);
            PreferenceUtils.putBoolean(getActivity(), "show_video_too_short_tip", false);
        }
    }

    /**
     * Returns the same Runnable each time after the first call, which View.removeCallbacks in
     * onClick needs in order to cancel the posted hide.
     */
    private Runnable getHideShortTipTask() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1285)) {
            return (Runnable) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 1285);
        }
        if (this.hideShortTipTask == null) {
            this.hideShortTipTask = new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1223)) {
                        PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1223);
                        return;
                    }
                    if (!RecordFragment.this.isActivityGone()) {
                        RecordFragment.this.shortTipView.setVisibility(View.GONE);
                    }
                }
            };
        }
        return this.hideShortTipTask;
    }

    /**
     * Device model and OS version joined by "--", appended to camera-error stat labels.
     */
    private String getDeviceSummary() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1286)) {
            return (String) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 1286);
        }
        return DeviceUtils.getDeviceModel(AndroidUtils.getAppContext()) + "--" + DeviceUtils.getOsVersion(AndroidUtils.getAppContext());
    }

    /**
     * True when the fragment is detached or its activity is finishing; posted view updates check
     * it so they do not touch a dying screen.
     */
    private boolean isActivityGone() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1287)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 1287)).booleanValue();
        }
        return getActivity() == null || getActivity().isFinishing();
    }

    /**
     * -1 is Activity.RESULT_OK. Any request code with an OK result and non-null data goes to the
     * result listener, if one is set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, changeQuickRedirect, false, 1288)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, changeQuickRedirect, false, 1288);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (-1 == resultCode && data != null && this.resultListener != null) {
            this.resultListener.onIntentResult(data);
        }
    }

    /**
     * An implicit intent limited to this app's package opens the trim screen for result with
     * request code 303, with the input path and encoding extras, and with the flag that asks it to
     * delete the source file.
     */
    private void startTrimActivity(String input) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{input}, this, changeQuickRedirect, false, 1289)) {
            PatchProxy.accessDispatchVoid(new Object[]{input}, this, changeQuickRedirect, false, 1289);
            return;
        }
        if (!TextUtils.isEmpty(input) && !isActivityGone()) {
            Intent intent = new Intent("com.valsaro.android.video.trim");
            intent.setPackage(getActivity().getPackageName());
            intent.putExtra("com.valsaro.android.InputPath", input);
            intent.putExtra("video_resolution", 2);
            intent.putExtra("video_scale", CropActivity.scaleFillMode);
            intent.putExtra("video_quality", CropParam.CropQuality.HD);
            intent.putExtra("video_gop", 125);
            intent.putExtra("video_framerate", 26);
            intent.putExtra("com.valsaro.android.DeleteOriginFile", true);
            startActivityForResult(intent, 303);
        }
    }

    /**
     * Each tick recomputes the elapsed time from the wall clock instead of counting ticks, so a
     * delayed tick does not lose time; ticks are ignored once recording is false or the activity
     * is gone.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{msg}, this, changeQuickRedirect, false, 1290)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[]{msg}, this, changeQuickRedirect, false, 1290)).booleanValue();
        }
        if (msg.what == 0 && this.recording && !isActivityGone()) {
            // Example: recordedMillis 4100 and a segment started 2000 ms ago give passed = 6100.
            int passed = this.recordedMillis + ((int) (System.currentTimeMillis() - this.recordStartTime));
            // At or above the maximum the export starts and no further tick is scheduled;
            // finishAndExport stops the segment first because recording is still true.
            if (passed >= this.maxDurationMs) {
                finishAndExport(new OutputCallback() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onVideoOutput(String outputPath) {
                        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{outputPath}, this, changeQuickRedirect, false, 1224)) {
                            PatchProxy.accessDispatchVoid(new Object[]{outputPath}, this, changeQuickRedirect, false, 1224);
                            return;
                        }
                        RecordFragment.this.verifyAndTrim(outputPath);
                    }
                });
            } else {
                this.timelineLayout.updateProgress((long) passed);
                // With a 6000 ms minimum, passed 6100 shows the finish button; exactly 6000 does
                // not, because the check is strictly greater.
                setFinishVisible(passed > this.minDurationMs);
                // 8 is View.GONE, so the delete button appears mid-recording once the minimum is
                // passed, unless it is already showing.
                if (this.deleteButton.getVisibility() == 8 && passed > this.minDurationMs) {
                    this.deleteButton.setVisibility(View.VISIBLE);
                }
                if (this.progressListener != null) {
                    this.progressListener.onProgress((long) passed);
                }
                // Reschedules itself 50 ms later; stopRecording and onDestroyView break this loop
                // by removing message 0.
                this.uiHandler.sendEmptyMessageDelayed(0, 50);
            }
        }
        // Returning false lets the Handler also run its own handleMessage, which by default does
        // nothing.
        return false;
    }

    /**
     * onActivityResult sends OK results from the trim screen, or any other started activity, to
     * this listener.
     */
    public void setResultListener(IntentResultCallback resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Delegates the audio permission request to RecordFragmentPermissions; requestCameraPermission
     * below does the same for the camera.
     */
    public void requestAudioPermission() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1291)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1291);
            return;
        }
        RecordFragmentPermissions.requestAudio(this);
    }

    /**
     * The denied and rationale variants for each permission show the same dialog with the same
     * message.
     */
    public void showCameraDeniedDialog() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1292)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1292);
            return;
        }
        showPermissionDialog(getActivity(), R.string.string_permission_camera);
    }

    public void showCameraRationaleDialog() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1293)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1293);
            return;
        }
        showPermissionDialog(getActivity(), R.string.string_permission_camera);
    }

    public void requestCameraPermission() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1294)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1294);
            return;
        }
        RecordFragmentPermissions.requestCamera(this);
    }

    public void showAudioDeniedDialog() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1295)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1295);
            return;
        }
        showPermissionDialog(getActivity(), R.string.string_permission_record_audio);
    }

    public void showAudioRationaleDialog() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1296)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1296);
            return;
        }
        showPermissionDialog(getActivity(), R.string.string_permission_record_audio);
    }

    /**
     * Adds the preview view before initRecorder, because initRecorder passes previewView to the
     * recorder and starts the preview.
     */
    public void initCamera() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1297)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1297);
            return;
        }
        addPreviewView();
        initRecorder();
    }

    public void showStorageDeniedDialog() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1298)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1298);
            return;
        }
        showPermissionDialog(getActivity(), R.string.string_permission_storage);
    }

    public void showStorageRationaleDialog() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1299)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1299);
            return;
        }
        showPermissionDialog(getActivity(), R.string.string_permission_storage);
    }

    /**
     * Passes the grant results to RecordFragmentPermissions, which decides what to call next on
     * this fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(requestCode), permissions, grantResults}, this, changeQuickRedirect, false, 1300)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Integer(requestCode), permissions, grantResults}, this, changeQuickRedirect, false, 1300);
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RecordFragmentPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Shows a dialog that cannot be cancelled and has two exits: open the app management settings,
     * or finish the activity. Nothing is shown without an activity.
     */
    private void showPermissionDialog(final Activity activity, int resourceId) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{activity, new Integer(resourceId)}, this, changeQuickRedirect, false, 1301)) {
            PatchProxy.accessDispatchVoid(new Object[]{activity, new Integer(resourceId)}, this, changeQuickRedirect, false, 1301);
            return;
        }
        if (activity != null) {
            new AlertDialog.Builder(activity, R.style.PermissionsDialog).setTitle("权限申请").setCancelable(false).setMessage(resourceId).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{dialog, new Integer(which)}, this, changeQuickRedirect, false, 1226)) {
                        PatchProxy.accessDispatchVoid(new Object[]{dialog, new Integer(which)}, this, changeQuickRedirect, false, 1226);
                        return;
                    }
                    // The flag is set before leaving, so onResume re-runs the permission flow when
                    // the user comes back from settings.
                    RecordFragment.this.pendingPermissionReturn = true;
                    activity.startActivity(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"));
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{dialog, new Integer(which)}, this, changeQuickRedirect, false, 1225)) {
                        PatchProxy.accessDispatchVoid(new Object[]{dialog, new Integer(which)}, this, changeQuickRedirect, false, 1225);
                        return;
                    }
                    // Refusing closes the whole activity, because recording cannot go on without
                    // the permission.
                    activity.finish();
                }
            }).show();
        }
    }

    /**
     * Receives the final file path from onOutputReady on the thread that delivered the recorder's
     * onFinish.
     */
    public interface OutputCallback {
        void onVideoOutput(String outputPath);
    }

    /**
     * Receives the data Intent of any activity result with RESULT_OK and non-null data.
     */
    public interface IntentResultCallback {
        void onIntentResult(Intent data);
    }

    /**
     * Called from onRecordingStopped once the recorder confirms that a segment has stopped.
     */
    public interface StopCallback {
        void onStopped();
    }

    /**
     * onRecordStarted fires when a segment starts, onProgress on every 50 ms tick with the total
     * elapsed time, onRecordPaused with the accumulated milliseconds when a segment stops, and
     * onRecordFinished with the final path.
     */
    public interface ProgressListener {
        void onProgress(long durationMs);

        void onRecordFinished(String outputPath);

        void onRecordPaused(long durationMs);

        void onRecordStarted();
    }
}
