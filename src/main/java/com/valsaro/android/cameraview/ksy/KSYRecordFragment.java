/*
 * Runs a camera recording screen on top of KSYRecordKit. onCreateView inflates the layout, reads
 * the CaptureConfig argument, wires the buttons and starts the permission flow through
 * RecordFragmentPermissions. The kit and its GL preview are built only in
 * onStoragePermissionGranted, so code that can run earlier checks recordKit for null. After that,
 * the lifecycle callbacks resume, pause and release the kit, while captureConfig holds the live
 * beauty and camera-facing state that the buttons and the filter methods read and change. If a
 * permission dialog sends the user to app settings, returnedFromSettings makes the next onResume
 * run the permission check again.
 */
package com.valsaro.android.cameraview.ksy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.cameraview.R;
import com.valsaro.android.cameraview.ksy.auth.AuthChecker;
import com.valsaro.android.cameraview.ksy.widget.CameraHintView;
import com.valsaro.android.cameraview.ksy.widget.CameraTouchListener;
import com.valsaro.android.cameraview.ksy.widget.KSYRecordControlView;
import com.valsaro.android.cameraview.utils.CameraFacing;
import com.valsaro.android.cameraview.utils.CaptureConfig;
import com.valsaro.android.utils.ToastUtils;
import com.ksyun.media.shortvideo.kit.KSYRecordKit;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterBase;

public class KSYRecordFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = KSYRecordFragment.class.getSimpleName();

    private CameraHintView cameraHintView;
    private CaptureConfig captureConfig;
    private View pageVideoView;
    /**
     * Cached so that a visibility set before the view exists is applied when initViews inflates
     * pageVideoView.
     */
    private int pageVideoVisibility = View.VISIBLE;
    /**
     * Stays null until storage permission is granted and initRecordKit runs.
     */
    private KSYRecordKit recordKit;
    private KSYRecordControlView recordControlView;
    private RelativeLayout rootLayout;
    private View recordControllerBehind;
    private GLSurfaceView previewView;
    private ImageView switchCameraButton;
    private ImageView beautySwitchButton;
    /**
     * Set by the settings button of the permission dialog and consumed by onResume, so the check
     * reruns once on return.
     */
    private boolean returnedFromSettings;
    /**
     * Passed to CameraTouchListener only inside initRecordKit, so it must be set before the kit is
     * created to reach the preview.
     */
    private View.OnTouchListener touchListener;

    /**
     * The config is stored under "capture_config", the same key initConfig reads back.
     */
    public static KSYRecordFragment newInstance(CaptureConfig config) {
        KSYRecordFragment fragment = new KSYRecordFragment();
        Bundle args = new Bundle();
        args.putParcelable("capture_config", config);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Adds keep-screen-on to the host window; nothing here clears it again.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTranslucentStatusBar();
    }

    /**
     * On Lollipop and above, drops the translucent status flag, resets system UI flags to 0 and
     * paints the status bar black. On older versions it does nothing.
     */
    private void setTranslucentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getActivity().getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.getDecorView().setSystemUiVisibility(0);
            w.setStatusBarColor(Color.BLACK);
            ViewGroup mContentView = (ViewGroup) getActivity().findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                ViewCompat.b(mChildView, true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.ksy_fragment_record, container, false);
        // The permission check must come after initViews, because a grant leads to initRecordKit,
        // which adds the preview to rootLayout and uses recordControlView and cameraHintView.
        initConfig();
        initViews(rootLayout);
        RecordFragmentPermissions.startWithCheck(this);
        return rootLayout;
    }

    private void initConfig() {
        AuthChecker.check();
        // If no config parcel was stored, a default CaptureConfig is used.
        captureConfig = getArguments().getParcelable("capture_config");
        if (captureConfig == null) {
            captureConfig = new CaptureConfig();
        }
    }

    private void initViews(final View rootView) {
        recordControllerBehind = rootView.findViewById(R.id.rl_record_controller_behind);

        switchCameraButton = (ImageView) rootView.findViewById(R.id.iv_switch_camera_orientation);
        switchCameraButton.setOnClickListener(this);
        beautySwitchButton = (ImageView) rootView.findViewById(R.id.iv_beauty_switch);
        beautySwitchButton.setOnClickListener(this);

        rootView.findViewById(R.id.iv_back).setOnClickListener(this);

        pageVideoView = rootView.findViewById(R.id.tv_page_video);
        pageVideoView.setVisibility(pageVideoVisibility);

        cameraHintView = (CameraHintView) rootView.findViewById(R.id.camera_hint);

        recordControlView = (KSYRecordControlView) rootView.findViewById(R.id.record_control_view);
        recordControlView.setFragment(this);

        // Hides the controls behind the recorder while the music chooser is open and restores them
        // when it closes.
        recordControlView.setOnMusicChooseDialogToggleListener(new KSYRecordControlView.OnMusicChooseDialogToggleListener() {
            @Override
            public void onMusicChooseOpened() {
                recordControllerBehind.setVisibility(View.GONE);
            }

            @Override
            public void onMusicChooseClosed() {
                recordControllerBehind.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initRecordKit() {
        previewView = new GLSurfaceView(getActivity());
        // Inserted at index 0 so the full-screen preview sits beneath every inflated control.
        rootLayout.addView(previewView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        recordKit = new KSYRecordKit(getContext());
        // Encoder and preview settings come from the shared RecordConfig instance, not from
        // captureConfig.
        RecordConfig recordConfig = RecordConfig.getInstance();

        recordKit.setPreviewFps(recordConfig.previewFps);
        recordKit.setTargetFps(recordConfig.targetFps);
        recordKit.setVideoKBitrate(recordConfig.videoKBitrate);
        recordKit.setAudioKBitrate(recordConfig.audioKBitrate);
        recordKit.setPreviewResolution(recordConfig.previewResolution);
        recordKit.setTargetResolution(recordConfig.targetResolution);
        recordKit.setVideoCodecId(recordConfig.videoCodecId);
        recordKit.setEncodeMethod(recordConfig.encodeMethod);
        recordKit.setVideoEncodeProfile(recordConfig.videoEncodeProfile);

        recordKit.setRotateDegrees(0);
        recordKit.setDisplayPreview(previewView);

        recordKit.setEnableRepeatLastFrame(false);

        // FRONT maps to 1 and any other facing maps to 0.
        recordKit.setCameraFacing(captureConfig.cameraFacing == CameraFacing.FRONT ? 1 : 0);
        recordKit.setFrontCameraMirror(true);

        // Only the beauty case sets a filter here; otherwise no filter call is made during setup.
        if (captureConfig.beautyEnabled) {
            enableBeauty();
        }

        // Combines the external touch listener, the camera capture and the hint view on one
        // listener attached to the preview.
        CameraTouchListener cameraTouchListener = new CameraTouchListener();
        cameraTouchListener.setTouchListener(touchListener);
        cameraTouchListener.setCameraCapture(recordKit.getCameraCapture());
        previewView.setOnTouchListener(cameraTouchListener);
        cameraTouchListener.setCameraHintView(cameraHintView);

        // Runs last, after the kit is fully configured.
        recordControlView.init(recordKit, captureConfig);
    }

    /**
     * The positive button first asks recordControlView to discard the recording and then calls the
     * caller's callback if it has one. The negative callback is passed straight to the dialog and
     * may be null.
     */
    public void showAbandonDialog(final MaterialDialog.SingleButtonCallback positive, final MaterialDialog.SingleButtonCallback negative) {
        new MaterialDialog.Builder(getActivity())
                .content("是否放弃刚才录制的视频？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        recordControlView.requestDiscard();

                        if (positive != null) {
                            positive.onClick(dialog, which);
                        }
                    }
                }).onNegative(negative).build().show();
    }

    /**
     * Flips the stored flag and the icon before applying the filter. For example, false becomes
     * true, the icon shows open and enableBeauty runs. True becomes false and updateFilter
     * replaces the beauty filter.
     */
    public void toggleBeauty() {
        boolean enable = !captureConfig.beautyEnabled;
        captureConfig.beautyEnabled = enable;
        updateBeautyIcon(enable);
        if (enable) {
            enableBeauty();
        } else {
            updateFilter();
        }
    }

    /**
     * Replaces whatever filter is active, the beauty filter included, with one of two built-in ids
     * chosen by RecordConfig.isFilterDisabled. It requires recordKit to exist.
     */
    public void updateFilter() {
        int filterType;

        // KSY built-in filter ids
        if (RecordConfig.isFilterDisabled()) {
            filterType = 0;
        } else {
            filterType = 19;
        }

        recordKit.getImgTexFilterMgt().setFilter(recordKit.getGLRender(), filterType);
    }

    private void updateBeautyIcon(boolean enable) {
        beautySwitchButton.setImageResource(enable ? R.drawable.ic_funfanlt_beauty_open : R.drawable.ic_funfanlt_beauty_close);
    }

    public boolean isBeautyEnabled() {
        return captureConfig.beautyEnabled;
    }

    public void enableBeauty() {
        try {
            // The error listener is registered before the filter is set, so a failure reported
            // later still rolls back. Both this path and the catch block show the toast, reset the
            // filter, show the closed icon and clear beautyEnabled.
            recordKit.getImgTexFilterMgt().setOnErrorListener(new ImgFilterBase.OnErrorListener() {
                @Override
                public void onError(ImgTexFilterBase filter, int what) {
                    ToastUtils.showToast("该设备不支持美颜功能");
                    updateFilter();
                    updateBeautyIcon(false);
                    captureConfig.beautyEnabled = false;
                }
            });

            recordKit.getImgTexFilterMgt().setFilter(recordKit.getGLRender(), 22);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast("该设备不支持美颜功能");
            updateFilter();
            updateBeautyIcon(false);
            captureConfig.beautyEnabled = false;
        }
    }

    public CameraFacing getCameraFacing() {
        return captureConfig.cameraFacing;
    }

    /**
     * Reports false while the kit has not been created.
     */
    public boolean isRecording() {
        return recordKit != null && recordKit.isRecording();
    }

    public int getRecordedFilesCount() {
        // Reports 0 while the kit has not been created.
        return recordKit != null ? recordKit.getRecordedFilesCount() : 0;
    }

    public void startPreview() {
        if (recordKit != null) {
            // Undoes the INVISIBLE set by stopPreview and reattaches the view before starting the
            // camera.
            if (previewView.getVisibility() != View.VISIBLE) {
                previewView.setVisibility(View.VISIBLE);
            }
            recordKit.setDisplayPreview(previewView);
            recordKit.startCameraPreview();
        }
    }

    public void stopPreview() {
        if (recordKit != null) {
            // Any active recording is stopped before the camera preview is stopped.
            if (recordKit.isRecording()) {
                recordKit.stopRecord();
            }
            recordKit.stopCameraPreview();
            previewView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (returnedFromSettings) {
            // The flag is cleared first, so later resumes do not repeat the check.
            returnedFromSettings = false;
            RecordFragmentPermissions.startWithCheck(this);
        }

        if (recordKit != null) {
            // Reattaches the preview, resumes the kit and restarts the camera each time the
            // fragment resumes.
            recordKit.setDisplayPreview(previewView);
            recordKit.onResume();
            recordKit.startCameraPreview();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (recordKit != null) {
            recordKit.onPause();
            // The camera stays on while a recording or file recording is running; otherwise the
            // preview stops.
            if (!recordKit.isRecording() && !recordKit.isFileRecording()) {
                recordKit.stopCameraPreview();
            }
        }
    }

    /**
     * Returns true when the back press is consumed, and only in mode 0. With a recording running
     * or a recorded video, it shows the abandon dialog: confirming finishes the activity and
     * cancelling does nothing. Otherwise an open music chooser is closed.
     */
    public boolean handleBackPressed() {
        if (captureConfig.mode == 0 && recordControlView != null) {
            if (recordControlView.isRecording() || recordControlView.hasRecordedVideo()) {
                showAbandonDialog(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        getActivity().finish();
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                });
                return true;
            } else if (recordControlView.isMusicChooserShowing()) {
                recordControlView.hideMusicChooser();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recordKit != null) {
            // Background music and the log listener are detached before the kit is released.
            recordKit.stopBgm();
            recordKit.setOnLogEventListener(null);
            recordKit.release();
        }
        if (recordControlView != null) {
            // The music player is released whether or not a kit was ever created.
            recordControlView.releaseMusicPlayer();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_switch_camera_orientation) {
            analyse("拍摄-镜头反转");
            // captureConfig tracks the current camera, so getCameraFacing stays in step with each
            // switch.
            if (captureConfig.cameraFacing == CameraFacing.BACK) {
                captureConfig.cameraFacing = CameraFacing.FRONT;
            } else {
                captureConfig.cameraFacing = CameraFacing.BACK;
            }
            recordKit.switchCamera();
        } else if (id == R.id.iv_back) {
            analyse("拍摄-关闭");
            // A control view that was never initialised, because no kit was created, lets the
            // activity finish directly.
            if (recordControlView.isInitialized()
                    && (recordControlView.isRecording() || recordControlView.hasRecordedVideo())) {
                showAbandonDialog(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        getActivity().finish();
                    }
                }, null);
            } else {
                getActivity().finish();
            }
        } else if (id == R.id.iv_beauty_switch) {
            // Source 1 logs an extra analyse event before the toggle.
            if (captureConfig.source == 1) {
                analyse("小视频录制美颜按钮点击");
            }
            toggleBeauty();
        }
    }

    /**
     * The request and its checks are delegated to RecordFragmentPermissions.
     */
    public void requestCameraPermission() {
        RecordFragmentPermissions.requestCameraWithCheck(this);
    }

    /**
     * The rationale and the denial for each permission open the same settings dialog.
     */
    void showCameraRationale() {
        // 拍摄权限
        showPermissionDialog(getActivity(), R.string.string_permission_camera);
    }

    void onCameraPermissionDenied() {
        // 拍摄权限
        showPermissionDialog(getActivity(), R.string.string_permission_camera);
    }

    public void requestAudioPermission() {
        RecordFragmentPermissions.requestAudioWithCheck(this);
    }

    void showAudioRationale() {
        // 录音权限
        showPermissionDialog(getActivity(), R.string.string_permission_record_audio);
    }

    void onAudioPermissionDenied() {
        // 录音权限
        showPermissionDialog(getActivity(), R.string.string_permission_record_audio);
    }

    /**
     * Builds the kit only once, so repeated grants do not create a second preview view.
     */
    public void onStoragePermissionGranted() {
        if (recordKit == null) {
            initRecordKit();
        }
    }

    void showStorageRationale() {
        // 存储权限
        showPermissionDialog(getActivity(), R.string.string_permission_storage);
    }

    void onStoragePermissionDenied() {
        // 存储权限
        showPermissionDialog(getActivity(), R.string.string_permission_storage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results so RecordFragmentPermissions can resolve its pending request.
        RecordFragmentPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Does nothing if the activity is gone or finishing. The positive button sets
     * returnedFromSettings and opens this package's app details settings. The negative button
     * finishes the activity. The dialog cannot be cancelled, so the user must choose one.
     */
    private void showPermissionDialog(final Activity activity, int msgId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        new MaterialDialog.Builder(activity).title("权限申请").content(msgId)
                .positiveText("去设置")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        returnedFromSettings = true;
                        activity.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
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

    /**
     * The value is stored even when the view is not yet inflated, so initViews can apply it later.
     */
    public void setPageVideoVisibility(int visibility) {
        if (pageVideoView != null) {
            pageVideoView.setVisibility(visibility);
        }

        pageVideoVisibility = visibility;
    }

    /**
     * Takes effect only if called before initRecordKit.
     */
    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }
}
