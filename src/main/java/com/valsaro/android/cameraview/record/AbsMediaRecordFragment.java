/*
 * Hosts a camera preview and recording controls in a fragment, and a subclass supplies the
 * recorder through createRecorder. onCreateView reads a CaptureConfig from the "capture_config"
 * argument and then builds the views. It passes the same recorder to both the CameraView and the
 * MediaRecordControlView. The config is mutable shared state: the facing switch and the beauty
 * toggle write to it, and back handling reads its capture mode. onResume starts the camera only if
 * the camera, audio and storage permissions are all held, and otherwise hands the request to the
 * permissions dispatcher. onPause stops the camera and any running recording. Leaving with a
 * recording or a finished video goes through a confirmation dialog.
 */
package com.valsaro.android.cameraview.record;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.cameraview.CameraView;
import com.google.android.cameraview.record.base.BaseRecorderWrapper;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.cameraview.R;
import com.valsaro.android.cameraview.record.widget.MediaRecordControlView;
import com.valsaro.android.cameraview.utils.CameraFacing;
import com.valsaro.android.cameraview.utils.CaptureConfig;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.ToastUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

public abstract class AbsMediaRecordFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Log tag built from the simple class name; logging happens only when LogUtils.debugEnabled is
     * set.
     */
    public static final String logTag = AbsMediaRecordFragment.class.getSimpleName();
    private RelativeLayout rootLayout;
    private CameraView cameraView;
    private MediaRecordControlView recordControlView;
    private ImageView switchOrientationButton;
    private ImageView beautyButton;
    private View behindControllerView;
    private View pageVideoView;
    /**
     * Never null after onCreateView: a default CaptureConfig replaces a missing argument.
     */
    private CaptureConfig captureConfig;
    /**
     * One instance, created in initViews and shared by cameraView and recordControlView, so both
     * act on the same recording session.
     */
    private BaseRecorderWrapper recorder;
    /**
     * Applied to pageVideoView in initViews, so a value set before the views are built takes
     * effect when they are.
     */
    private int pageVideoVisibility = View.VISIBLE;

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    AbsMediaRecordFragment() {}

    /**
     * Called once per view creation, from initViews, before the camera or the control view gets a
     * recorder.
     */
    abstract BaseRecorderWrapper createRecorder();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (PatchProxy.isSupport(new Object[]{savedInstanceState}, this, patchRedirect, false, 2083, new Class[]{Bundle.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{savedInstanceState}, this, patchRedirect, false, 2083, new Class[]{Bundle.class}, Void.TYPE);
            return;
        }
        super.onActivityCreated(savedInstanceState);
        // Keeps the display awake for the whole activity window while the recording screen is
        // shown. Nothing in this class clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setupStatusBar();
    }

    private void setupStatusBar() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2084, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2084, new Class[0], Void.TYPE);
            return;
        }
        //Draw an opaque black status bar on Android Lollipop and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            // The translucent flag must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, or
            // setStatusBarColor has no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Zero resets every system UI flag, so no fullscreen or light-status-bar flag from
            // before remains.
            window.getDecorView().setSystemUiVisibility(0);
            window.setStatusBarColor(Color.BLACK);
            ViewGroup mContentView = (ViewGroup) getActivity().findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            // Makes the first content child take padding for the status bar, so the layout starts
            // below the black bar instead of under it. An empty content view is skipped.
            if (null != mChildView)
                ViewCompat.setFitsSystemWindows(mChildView, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (PatchProxy.isSupport(new Object[]{inflater, container, savedInstanceState}, this, patchRedirect, false, 2085, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class)) {
            return (View) PatchProxy.accessDispatch(new Object[]{inflater, container, savedInstanceState}, this, patchRedirect, false, 2085, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class);
        }
        // Inflated with attachToRoot false because the fragment manager attaches the returned
        // view. readCaptureConfig has to run before initViews, which reads captureConfig for the
        // beauty button, the facing and the control view setup.
        this.rootLayout = (RelativeLayout) inflater.inflate(R.layout.mediacodec_frag_video_record, container, false);
        // Read capture configurations
        readCaptureConfig();
        // Init views
        initViews(rootLayout);
        return rootLayout;
    }

    @Override
    public void onResume() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2086, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2086, new Class[0], Void.TYPE);
            return;
        }
        // cameraView.start() is called only when camera, audio and storage are all granted. If any one
        // is missing, the permissions dispatcher requests the whole set instead, and the camera is
        // left untouched on this resume.
        if (PermissionUtils.hasSelfPermissions(getActivity(), Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // onCreateView has already run by this point in the lifecycle, so cameraView is set.
            this.cameraView.start();
        } else {
            AbsMediaRecordFragmentPermissionsDispatcher.requestCameraWithCheck(this);
        }
        super.onResume();
    }

    /**
     * Only writes a debug log; starting the camera is left to onResume.
     */
    public void onCameraPermissionGranted() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2087, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2087, new Class[0], Void.TYPE);
            return;
        }
        if (LogUtils.debugEnabled) {
            Log.d(logTag, "Camera permission granted!");
        }
    }

    @Override
    public void onPause() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2088, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2088, new Class[0], Void.TYPE);
            return;
        }
        // The camera is stopped before recording is stopped, and stopRecording gets a null
        // argument.
        stopCamera();
        if (recordControlView.isRecording()) {
            recordControlView.stopRecording(null);
        }
        super.onPause();
    }

    private void stopCamera() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2089, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2089, new Class[0], Void.TYPE);
            return;
        }
        cameraView.stop();
    }

    private void readCaptureConfig() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2090, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2090, new Class[0], Void.TYPE);
            return;
        }
        // The fragment is expected to have an arguments Bundle; only the parcelable inside it may
        // be missing.
        this.captureConfig = getArguments().getParcelable("capture_config");
        if (this.captureConfig == null) {
            this.captureConfig = new CaptureConfig();
        }
    }

    private void initViews(View rootView) {
        if (PatchProxy.isSupport(new Object[]{rootView}, this, patchRedirect, false, 2091, new Class[]{View.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{rootView}, this, patchRedirect, false, 2091, new Class[]{View.class}, Void.TYPE);
            return;
        }
        // Kept so the music dialog listener below can hide it while the dialog is shown and show
        // it again when the dialog closes.
        this.behindControllerView = rootView.findViewById(R.id.rl_record_controller_behind);

        switchOrientationButton = (ImageView) rootView.findViewById(R.id.iv_switch_camera_orientation);
        switchOrientationButton.setOnClickListener(this);
        beautyButton = (ImageView) rootView.findViewById(R.id.iv_beauty_switch);
        // The beauty button appears only when the config enables beauty at startup. Toggling later
        // changes only its icon, not its visibility.
        beautyButton.setVisibility(captureConfig.beautyEnabled ? View.VISIBLE : View.GONE);
        beautyButton.setOnClickListener(this);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);

        pageVideoView = rootView.findViewById(R.id.tv_page_video);
        pageVideoView.setVisibility(pageVideoVisibility);
        // Init recorder
        recorder = createRecorder();

        // Init camera view
        cameraView = (CameraView) rootView.findViewById(R.id.camera);
        // The recorder has to be set on the camera before setup hands it to the control view, so
        // both hold the same instance.
        cameraView.setRecorder(recorder);
        cameraView.setBeautyEnabled(captureConfig.beautyEnabled);
        // The facing is passed to CameraView as an int: 1 for CameraFacing.FRONT and 0 for
        // anything else.
        cameraView.setFacing(captureConfig.cameraFacing == CameraFacing.FRONT ? 1 : 0);

        // Init record control view
        recordControlView = (MediaRecordControlView) rootView.findViewById(R.id.record_control_view);
        recordControlView.setFragment(this);
        recordControlView.setup(recorder, captureConfig);
        recordControlView.setOnMusicChooseDialogToggleListener(new MediaRecordControlView.MusicDialogToggleListener() {
            public static ChangeQuickRedirect patchRedirect;

            @Override
            public void onMusicDialogShown() {
                if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2075, new Class[0], Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2075, new Class[0], Void.TYPE);
                    return;
                }
                behindControllerView.setVisibility(View.GONE);
            }

            @Override
            public void onMusicDialogDismissed() {
                if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2076, new Class[0], Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2076, new Class[0], Void.TYPE);
                    return;
                }
                behindControllerView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The dialog asks whether to discard the video just recorded. Confirming always cancels the
     * recording first and then runs onConfirm if it is not null. Cancelling runs onCancel
     * directly, and every caller here passes null for it.
     */
    public void showDiscardDialog(MaterialDialog.SingleButtonCallback onConfirm, MaterialDialog.SingleButtonCallback onCancel) {
        if (PatchProxy.isSupport(new Object[]{onConfirm, onCancel}, this, patchRedirect, false, 2093, new Class[]{MaterialDialog.SingleButtonCallback.class, MaterialDialog.SingleButtonCallback.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{onConfirm, onCancel}, this, patchRedirect, false, 2093, new Class[]{MaterialDialog.SingleButtonCallback.class, MaterialDialog.SingleButtonCallback.class}, Void.TYPE);
            return;
        }
        new MaterialDialog.Builder(getActivity()).content("是否放弃刚才录制的视频？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    public static ChangeQuickRedirect patchRedirect;

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (PatchProxy.isSupport(new Object[]{dialog, which}, this, patchRedirect, false, 2077, new Class[]{MaterialDialog.class, DialogAction.class}, Void.TYPE)) {
                            PatchProxy.accessDispatch(new Object[]{dialog, which}, this, patchRedirect, false, 2077, new Class[]{MaterialDialog.class, DialogAction.class}, Void.TYPE);
                            return;
                        }
                        recordControlView.cancelRecording();
                        if (onConfirm != null) {
                            onConfirm.onClick(dialog, which);
                        }
                    }
                }).onNegative(onCancel).build().show();
    }

    public void toggleBeauty() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2094, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2094, new Class[0], Void.TYPE);
            return;
        }
        // The new state comes from captureConfig, not from the camera, so the config must stay the
        // source of truth. It is applied to the camera, stored back, and then shown on the icon,
        // in that order.
        boolean enabled = !captureConfig.beautyEnabled;
        cameraView.setBeautyEnabled(enabled);
        captureConfig.beautyEnabled = enabled;
        updateBeautyIcon(enabled);
    }

    private void updateBeautyIcon(boolean enabled) {
        if (PatchProxy.isSupport(new Object[]{new Byte(enabled ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 2095, new Class[]{Boolean.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Byte(enabled ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 2095, new Class[]{Boolean.TYPE}, Void.TYPE);
            return;
        }
        // Chooses between the open and closed beauty drawables from the state just stored.
        beautyButton.setImageResource(enabled ? R.drawable.ic_funfanlt_beauty_open :
                R.drawable.ic_funfanlt_beauty_close);
    }

    /**
     * Handle the back key pressed event
     *
     * @return True if handled the event, false otherwise
     */
    public boolean handleBackPressed() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2104, new Class[0], Boolean.TYPE)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2104, new Class[0], Boolean.TYPE)).booleanValue();
        }
        // Nothing is handled unless captureConfig.captureMode is 0. In that mode, a running
        // recording or a recorded video takes priority over an open music chooser. Returning false
        // lets the host run its default back behaviour.
        boolean handled = false;
        if (captureConfig.captureMode == 0) {
            if (recordControlView.isRecording() || recordControlView.hasVideo()) {
                // Show confirm dialog
                showDiscardDialog(new MaterialDialog.SingleButtonCallback() {
                    public static ChangeQuickRedirect patchRedirect;

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (PatchProxy.isSupport(new Object[]{dialog, which}, this, patchRedirect, false, 2078, new Class[]{MaterialDialog.class, DialogAction.class}, Void.TYPE)) {
                            PatchProxy.accessDispatch(new Object[]{dialog, which}, this, patchRedirect, false, 2078, new Class[]{MaterialDialog.class, DialogAction.class}, Void.TYPE);
                            return;
                        }
                        // User want to close the view
                        getActivity().finish();
                    }
                }, null);
                handled = true;
            } else if (recordControlView.isMusicChooserShowing()) {
                recordControlView.dismissMusicChooser();
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public void onDestroyView() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2105, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2105, new Class[0], Void.TYPE);
            return;
        }
        super.onDestroyView();
        // Runs after super.onDestroyView, and frees the control view's music player each time the
        // view is torn down.
        recordControlView.releaseMusicPlayer();
    }

    @Override
    public void onClick(View view) {
        if (PatchProxy.isSupport(new Object[]{view}, this, patchRedirect, false, 2106, new Class[]{View.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{view}, this, patchRedirect, false, 2106, new Class[]{View.class}, Void.TYPE);
            return;
        }
        int id = view.getId();
        if (id == R.id.iv_switch_camera_orientation) {
            analyse("拍摄-镜头反转");
            // A facing change is refused only when isRecordingUnsupported returns true. Otherwise
            // the facing flips between BACK and FRONT in captureConfig, and the new value goes to
            // the camera with the same 1/0 mapping as in initViews.
            if (isRecordingUnsupported()) {
                ToastUtils.showToast("录制过程中不能切换摄像头，请先暂停录制！");
            } else {
                if (captureConfig.cameraFacing == CameraFacing.BACK) {
                    captureConfig.cameraFacing = CameraFacing.FRONT;
                } else {
                    captureConfig.cameraFacing = CameraFacing.BACK;
                }
                cameraView.setFacing(captureConfig.cameraFacing == CameraFacing.FRONT ? 1 : 0);
            }
        } else if (id == R.id.iv_back) {
            analyse("拍摄-关闭");
            // Unlike handleBackPressed, the close button asks for confirmation only when the
            // control view also reports isReady. Otherwise the activity finishes at once.
            if (recordControlView.isReady() && (recordControlView.isRecording()
                    || recordControlView.hasVideo())) {
                showDiscardDialog(new MaterialDialog.SingleButtonCallback() {
                    public static ChangeQuickRedirect patchRedirect;

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (PatchProxy.isSupport(new Object[]{dialog, which}, this, patchRedirect, false, 2079, new Class[]{MaterialDialog.class, DialogAction.class}, Void.TYPE)) {
                            PatchProxy.accessDispatch(new Object[]{dialog, which}, this, patchRedirect, false, 2079, new Class[]{MaterialDialog.class, DialogAction.class}, Void.TYPE);
                            return;
                        }
                        //User want to close the view
                        getActivity().finish();
                    }
                }, null);
            } else {
                getActivity().finish();
            }

        } else if (id == R.id.iv_beauty_switch) {
            // The analyse label is sent only when captureType is 1, but the toggle runs for every
            // capture type.
            if (captureConfig.captureType == 1) {
                analyse("小视频录制美颜按钮点击");
            }
            toggleBeauty();
        }
    }

    /**
     * True only below API 19 while the recorder needs API 19; on API 19 and above this is always
     * false.
     */
    private boolean isRecordingUnsupported() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2107, new Class[0], Boolean.TYPE)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2107, new Class[0], Boolean.TYPE)).booleanValue();
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT
                && recorder.requiresApi19()) {
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PatchProxy.isSupport(new Object[]{new Integer(requestCode), permissions, grantResults}, this, patchRedirect, false, 2108, new Class[]{Integer.TYPE, String[].class, int[].class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Integer(requestCode), permissions, grantResults}, this, patchRedirect, false, 2108, new Class[]{Integer.TYPE, String[].class, int[].class}, Void.TYPE);
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code and grant results go to the generated dispatcher after the superclass
        // has seen them.
        AbsMediaRecordFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    void showPermissionRationale(PermissionRequest request) {
        if (PatchProxy.isSupport(new Object[]{request}, this, patchRedirect, false, 2109, new Class[]{PermissionRequest.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{request}, this, patchRedirect, false, 2109, new Class[]{PermissionRequest.class}, Void.TYPE);
            return;
        }
        // The dialog has only a positive button, and it calls request.proceed() to ask for the
        // permissions again.
        new MaterialDialog.Builder(getActivity())
                .content("请允许使用相机、录音、读写权限,以正常使用该功能")
                .positiveText("去设置")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    public static ChangeQuickRedirect patchRedirect;

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (PatchProxy.isSupport(new Object[]{dialog, which}, this, patchRedirect, false, 2080, new Class[]{MaterialDialog.class, DialogAction.class}, Void.TYPE)) {
                            PatchProxy.accessDispatch(new Object[]{dialog, which}, this, patchRedirect, false, 2080, new Class[]{MaterialDialog.class, DialogAction.class}, Void.TYPE);
                            return;
                        }
                        request.proceed();
                    }
                })
                .show();
    }

    void showCameraPermissionDenied() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 2110, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 2110, new Class[0], Void.TYPE);
            return;
        }
        // needClose is true, so declining in the dialog also finishes the activity.
        showPermissionDialog(getActivity(), R.string.string_permission_camera, true);
    }

    /**
     * Does nothing once the activity is finishing, so no dialog is attached to a closing window.
     * The positive button opens this app's details page in settings.
     * With needClose, cancelling also finishes the activity, since the screen cannot work without
     * the camera.
     */
    private void showPermissionDialog(final Activity activity, int permissionMsg, final boolean needClose) {
        if (PatchProxy.isSupport(new Object[]{activity, new Integer(permissionMsg), new Byte(needClose ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 2111, new Class[]{Activity.class, Integer.TYPE, Boolean.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{activity, new Integer(permissionMsg), new Byte(needClose ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 2111, new Class[]{Activity.class, Integer.TYPE, Boolean.TYPE}, Void.TYPE);
            return;
        }
        if (!AndroidUtils.isActivityDestroyed(activity)) {
            new MaterialDialog.Builder(activity).title("权限申请").content(permissionMsg).positiveText("去设置")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        public static ChangeQuickRedirect patchRedirect;

                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (PatchProxy.isSupport(new Object[]{dialog, which}, this, patchRedirect, false, 2082, new Class[]{MaterialDialog.class, DialogAction.class}, Void.TYPE)) {
                                PatchProxy.accessDispatch(new Object[]{dialog, which}, this, patchRedirect, false, 2082, new Class[]{MaterialDialog.class, DialogAction.class}, Void.TYPE);
                                return;
                            }
                            // Builds a "package:" URI from the host activity's package name, which
                            // opens that app's details screen in system settings.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(intent);
                        }
                    }).negativeText("取消").onNegative(new MaterialDialog.SingleButtonCallback() {
                public static ChangeQuickRedirect patchRedirect;

                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    if (PatchProxy.isSupport(new Object[]{dialog, which}, this, patchRedirect, false, 2081, new Class[]{MaterialDialog.class, DialogAction.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{dialog, which}, this, patchRedirect, false, 2081, new Class[]{MaterialDialog.class, DialogAction.class}, Void.TYPE);
                        return;
                    }
                    if (needClose) {
                        activity.finish();
                    }
                }
            }).cancelable(false).show();
        }
    }

    /**
     * Redirect handle passed to every PatchProxy check in this class. Each anonymous class
     * declares its own handle.
     */
    public static ChangeQuickRedirect patchRedirect;
}
