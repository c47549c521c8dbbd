/*
 * Runs a TuSdk still-camera preview inside a container view, lets the user take photos up to a
 * limit, and saves each one as a timestamped JPEG in a "yuerbao" folder under the public DCIM
 * directory. newInstance stores the camera facing and filter flag as arguments, onCreate reads
 * them together with the max count from the activity intent, loadView wires the buttons, and
 * viewDidLoad creates and starts the camera. The capture button calls takePicture, which calls
 * captureImage. The listener's picture callback resumes the preview and saves the bitmap on a
 * background task, then addPhoto updates the path list, counter, finish button, media scanner and
 * PhotoListener on the main thread. Photos taken here plus extraCount must stay below maxCount,
 * and the finish button hands the path list to the FinishListener.
 */
package com.valsaro.android.filter;

import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valsaro.android.utils.AppUtils;
import com.valsaro.android.utils.BitmapUtils;
import com.valsaro.android.utils.DebugUtils;
import com.valsaro.android.utils.DeviceUtils;
import com.valsaro.android.utils.ReportUtils;
import com.valsaro.android.utils.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.seles.output.SelesSurfaceView;
import org.lasque.tusdk.core.utils.hardware.CameraConfigs;
import org.lasque.tusdk.core.utils.hardware.TuSdkStillCameraAdapter;
import org.lasque.tusdk.core.utils.hardware.TuSdkStillCameraInterface;
import org.lasque.tusdk.impl.activity.TuFragment;

public class ImageCaptureFragment extends TuFragment implements View.OnClickListener {

    private RelativeLayout cameraContainer;
    private SelesSurfaceView surfaceView;
    private TuSdkStillCameraInterface camera;
    /**
     * Starts as Back, is replaced in onCreate by the "facing" argument, and is flipped by the
     * switch-camera button before the camera rotates.
     */
    private CameraConfigs.CameraFacing cameraFacing = CameraConfigs.CameraFacing.Back;


    /**
     * Destination folder for every saved photo; createPhotoFile only builds the path inside it.
     */
    private File photoDir = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "yuerbao");

    private View flashView;//闪光灯效果蒙层
    private ImageView captureButton;//拍照按钮
    private TextView takePicCountText;//拍照数量
    private View finishView;//完成按钮
    private ImageView switchCameraButton; //前后置摄像头切换按钮
    private ImageView beautySwitchView;//美颜相机切换按钮
    /**
     * Used when the activity intent carries no "com.valsaro.android.maxCount" extra.
     */
    private final int defaultMaxCount = 20;
    private int maxCount = 20;
    /**
     * Photos counted against maxCount that are not in photoPaths. With maxCount 20 and extraCount
     * 5, at most 15 photos can be taken here.
     */
    private int extraCount = 0;

    /**
     * Absolute paths in the order the saves finished. getPhotoPaths and FinishListener receive
     * this same list object, so clearPhotos also empties what callers hold.
     */
    private List<String> photoPaths = new ArrayList<>(0);
    private FinishListener finishListener;
    private PhotoListener photoListener;
    private String tag;
    /**
     * Set after captureImage and cleared in the picture callback, so no second capture starts
     * while one is pending.
     */
    private boolean capturing;
    private View pagePhotoView;
    /**
     * 0 is View.VISIBLE. The value is kept so a setPagePhotoVisibility call made before loadView
     * is applied once the view exists.
     */
    private int pagePhotoVisibility = 0;
    private boolean filterOn = true;
    /**
     * When false, showLoading and dismissLoading do nothing.
     */
    private boolean showLoading = false;// 是否显示loading

    private LoadingDialog loadingDialog;

    private TuCustomFocusTouchView focusTouchView;

    /**
     * Kept so a listener set before viewDidLoad can be attached once focusTouchView is found.
     */
    private View.OnTouchListener touchListener;

    /**
     * Packs the facing and the filter flag into the arguments that onCreate reads back.
     */
    public static ImageCaptureFragment newInstance(CameraConfigs.CameraFacing cameraFacing, boolean filterOn){
        ImageCaptureFragment fragment = new ImageCaptureFragment();
        Bundle args = new Bundle();
        args.putSerializable("facing", cameraFacing);
        args.putBoolean("is_filter_on", filterOn);
        fragment.setArguments(args);
        return fragment;
    }

    public ImageCaptureFragment(){
        setRootViewLayoutId(com.valsaro.android.filter.Resources.Layout.tu_custom_filter_camera);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraFacing = (CameraConfigs.CameraFacing) getArguments().getSerializable("facing");
        // If the flag is missing, the filter defaults to on.
        filterOn = getArguments().getBoolean("is_filter_on", true);
        // This runs in onCreate, so it overrides any setMaxCount call made before the fragment is
        // created.
        maxCount = getActivity().getIntent().getIntExtra("com.valsaro.android.maxCount", defaultMaxCount);
    }

    @Override
    protected void loadView(ViewGroup view) {
        cameraContainer = (RelativeLayout) getViewById(com.valsaro.android.filter.Resources.Id.cameraView);
        setFlashMode(CameraConfigs.CameraFlash.Off);
        flashView = getViewById(com.valsaro.android.filter.Resources.Id.iv_capture_flash);
        pagePhotoView = getViewById(com.valsaro.android.filter.Resources.Id.tv_page_photo);
        // Applies visibility that setPagePhotoVisibility may have stored before the view existed.
        pagePhotoView.setVisibility(pagePhotoVisibility);
        switchCameraButton = (ImageView) getViewById(com.valsaro.android.filter.Resources.Id.iv_switch_camera_orientation);
        switchCameraButton.setOnClickListener(this);
        beautySwitchView = (ImageView) getViewById(com.valsaro.android.filter.Resources.Id.iv_beauty_switch);
        beautySwitchView.setOnClickListener(this);
        getViewById(com.valsaro.android.filter.Resources.Id.iv_back).setOnClickListener(this);
        captureButton = (ImageView) getViewById(Resources.Id.iv_capture);
        captureButton.setOnClickListener(this);
        takePicCountText = (TextView) getViewById(Resources.Id.tv_take_pic_count);
        finishView = getViewById(com.valsaro.android.filter.Resources.Id.fl_finish);
        finishView.setOnClickListener(this);
    }

    @Override
    protected void viewDidLoad(ViewGroup view) {
        //开启摄像头
        camera = TuSdk.camera(getActivity(), cameraFacing, cameraContainer);
        camera.setCameraListener(getStillCameraListener());
        camera.setPreviewMaxSize(1080);
        camera.adapter().setFocusTouchView(Resources.Layout.tu_custom_geev2_impl_component_camera_focus_touch_view);
        camera.setEnableFaceDetection(false);
        // The flash is set off here, now that the camera exists, since setFlashMode ignores calls
        // while camera is null.
        setFlashMode(CameraConfigs.CameraFlash.Off);
        startCapture();

        //聚焦
        focusTouchView =  (TuCustomFocusTouchView) getViewById(com.valsaro.android.filter.Resources.Id.lsq_focus_touch_view);
        // Attaches a listener that setFocusTouchListener stored before this point.
        if (touchListener != null) {
            focusTouchView.setOnTouchListener(touchListener);
        }

        //美颜
        camera.switchFilter(filterOn ? "PinkLady" : "Normal");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the preview only when the surface is visible, so a surface hidden by
        // hideSurface stays stopped until showPreview.
        if (!isFragmentPause()) {
            if (isSurfaceVisible()) {
                startCapture();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // If the surface is not found or is hidden, capture is not stopped here.
        if (isSurfaceVisible()) {
            stopCapture();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Because destroyCamera sets camera to null, later capture, filter and flash calls become
        // no-ops.
        destroyCamera();
    }

    /**
     * Starts capture before making the surface visible; hideSurface followed by this pair restores
     * the preview.
     */
    public void showPreview() {
        startCapture();
        showSurface();
    }

    public void pauseCapture() {
        stopCapture();
    }

    /**
     * Failures are reported with device details and rethrown only when DebugUtils.isDebug is set,
     * so in other builds the fragment carries on without a preview.
     */
    private void startCapture() {
        if (camera != null) {
            try {
                camera.startCameraCapture();
            } catch (Throwable throwable) {
                ReportUtils.report("kTuCameraError", "startCameraCapture fail!" + getDeviceInfo() + "--" + throwable.getMessage());
                if (DebugUtils.isDebug) {
                    throw throwable;
                }
            }
        }
    }

    /**
     * Called from the picture callback to restart the preview after a capture.
     */
    private void resumeCapture() {
        if (camera != null) {
            try {
                camera.resumeCameraCapture();
            } catch (Throwable throwable) {
                ReportUtils.report("kTuCameraError", "resumeCameraCapture fail!" + getDeviceInfo() + "--" + throwable.getMessage());
                if (DebugUtils.isDebug) {
                    throw throwable;
                }
            }
        }
    }

    private void stopCapture() {
        if (camera != null) {
            try {
                camera.stopCameraCapture();
            } catch (Throwable throwable) {
                ReportUtils.report("kTuCameraError", "stopCameraCapture fail!" + getDeviceInfo() + "--" + throwable.getMessage());
                if (DebugUtils.isDebug) {
                    throw throwable;
                }
            }
        }
    }

    private void destroyCamera() {
        if (camera != null) {
            try {
                camera.destroy();
            } catch (Throwable throwable) {
                ReportUtils.report("kTuCameraError", "destroyCamera fail!" + getDeviceInfo() + "--" + throwable.getMessage());
                if (DebugUtils.isDebug) {
                    throw throwable;
                }
            }
            // Cleared even when destroy threw in a non-debug build, so no call reaches the failed
            // camera again.
            camera = null;
        }
    }

    public void hideSurface() {
        setSurfaceVisibility(View.INVISIBLE);
    }

    public void showSurface() {
        setSurfaceVisibility(View.VISIBLE);
    }

    /**
     * Does nothing if no SelesSurfaceView is found or it already has the requested visibility.
     */
    private void setSurfaceVisibility(int visibility) {
        SelesSurfaceView surfaceView = findSurfaceView(cameraContainer);
        if (surfaceView != null && surfaceView.getVisibility() != visibility) {
            surfaceView.setVisibility(visibility);
        }
    }

    /**
     * Depth-first search of the container's children for the first SelesSurfaceView, with the
     * result cached in the surfaceView field. Once found, later calls return the cache without
     * searching. While it is still null, each call searches again, which matters before the camera
     * has added its view.
     */
    private SelesSurfaceView findSurfaceView(ViewGroup viewGroup) {
        if (viewGroup != null && surfaceView == null) {
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof SelesSurfaceView) {
                    surfaceView = (SelesSurfaceView) child;
                    break;
                } else if (child instanceof ViewGroup) {
                    surfaceView = findSurfaceView((ViewGroup) child);
                    if (surfaceView != null) {
                        break;
                    }
                }
            }
        }
        return surfaceView;
    }

    /**
     * Returns false when no surface exists yet, which makes onResume and onPause skip starting and
     * stopping.
     */
    private boolean isSurfaceVisible() {
        SelesSurfaceView surfaceView = findSurfaceView(cameraContainer);
        return surfaceView != null && surfaceView.getVisibility() == View.VISIBLE;
    }

    public void setPagePhotoVisibility(int visibility) {
        if (pagePhotoView != null && pagePhotoView.getVisibility() != visibility) {
            pagePhotoView.setVisibility(visibility);
        }
        // Stored even when the view is not loaded yet, so loadView can apply it later.
        pagePhotoVisibility = visibility;
    }

    public List<String> getPhotoPaths() {
        return photoPaths;
    }

    /**
     * Resets the counter to extraCount alone and hides the finish button, matching what addPhoto
     * would show with no photos.
     */
    public void clearPhotos() {
        photoPaths.clear();
        if (finishView != null) {
            finishView.setVisibility(View.INVISIBLE);
        }
        if (takePicCountText != null) {
            takePicCountText.setText(Integer.toString(extraCount));
        }
    }

    private File createPhotoFile() {
        // Names have millisecond resolution in the default time zone, "img_yyyyMMdd_HHmmss_SSS.jpg",
        // so saves within the same second get different paths.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(System.currentTimeMillis());
        String photoName = "img_" + timeStamp + ".jpg";
        // The file is created later by BitmapUtils.saveToFile on the background task.
        return new File(photoDir, photoName);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setExtraCount(int extraCount) {
        this.extraCount = extraCount;
    }

    /**
     * Attaches the listener right away if the view exists; otherwise viewDidLoad attaches it.
     */
    public void setFocusTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
        if (focusTouchView != null) {
            focusTouchView.setOnTouchListener(touchListener);
        }
    }

    /**
     * Leaves the state unchanged when there is no camera, and returns the resulting flag either
     * way.
     */
    public boolean toggleFilter() {
        if (camera != null) {
            filterOn = !filterOn;
            camera.switchFilter(filterOn ? "PinkLady" : "Normal");
            updateBeautyIcon(filterOn);
        }
        return filterOn;
    }

    /**
     * Ignored entirely while camera is null, so the earlier flag is kept.
     */
    public void setFilterOn(boolean filterOn) {
        if (camera != null) {
            this.filterOn = filterOn;
            camera.switchFilter(filterOn ? "PinkLady" : "Normal");
            updateBeautyIcon(filterOn);
        }
    }

    public boolean getFilterOn() {
        return filterOn;
    }

    /**
     * Rotates without touching cameraFacing; only the switch button's click also flips the field.
     */
    public void switchCamera() {
        if (camera != null) {
            camera.rotateCamera();
        }
    }

    public CameraConfigs.CameraFacing getCameraFacing() {
        return cameraFacing;
    }

    /**
     * The analytics event is logged on every call, even when the capture is refused. For example,
     * with maxCount 20, extraCount 5 and 15 photos, 20 < 20 fails and nothing is captured.
     */
    public void takePicture() {
        com.valsaro.android.analyse.AnalyseManager.getInstance().onEvent(getActivity(), "拍摄-照片", null);
        if (!capturing && photoPaths.size() + extraCount < maxCount && camera != null) {
            camera.captureImage();
            showLoading();
            playCaptureAnimation();
            capturing = true;
        }
    }

    /**
     * A white-out flash: the fade from 0 to 1 runs for 100 ms and the fade back from 1 to 0 starts
     * at 100 ms, so the whole effect ends after about 200 ms and the view is hidden.
     * clearAnimation cancels an earlier flash that is still running.
     */
    private void playCaptureAnimation() {
        flashView.setVisibility(View.VISIBLE);
        flashView.clearAnimation();
        AnimationSet animationSet = new AnimationSet(true);
        Animation alpha0to1 = new AlphaAnimation(0, 1);
        alpha0to1.setDuration(100);
        Animation alpha1to0 = new AlphaAnimation(1, 0);
        alpha1to0.setDuration(100);
        alpha1to0.setStartOffset(100);
        animationSet.addAnimation(alpha0to1);
        animationSet.addAnimation(alpha1to0);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                flashView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        flashView.startAnimation(animationSet);
    }

    /**
     * Created once in getStillCameraListener, so the camera always gets the same instance.
     */
    private TuSdkStillCameraInterface.TuSdkStillCameraListener stillCameraListener;

    private TuSdkStillCameraInterface.TuSdkStillCameraListener getStillCameraListener() {
        if (stillCameraListener == null) {
            stillCameraListener = new TuSdkStillCameraInterface.TuSdkStillCameraListener() {
                @Override
                public void onStillCameraStateChanged(TuSdkStillCameraInterface camera, TuSdkStillCameraAdapter.CameraState state) {

                }

                @Override
                public void onStillCameraTakedPicture(TuSdkStillCameraInterface camera, final TuSdkResult result) {
                    // Loading, preview and the capturing flag are reset before the result is
                    // checked. A null or recycled image therefore still re-enables capture, but
                    // nothing is saved and addPhoto is not called.
                    dismissLoading();

                    //恢复采集预览
                    resumeCapture();
                    capturing = false;

                    if (result != null && result.image != null && !result.image.isRecycled()) {
                        // Saving runs off the main thread; onPostExecute returns to the main
                        // thread, where addPhoto touches views.
                        AppUtils.execute(new AsyncTask<Void, Void, String>() {

                            @Override
                            protected String doInBackground(Void... params) {
                                File photoFile = createPhotoFile();
                                BitmapUtils.saveToFile(result.image, photoFile);
                                return photoFile.getAbsolutePath();
                            }

                            @Override
                            protected void onPostExecute(String savedPhotoPath) {
                                addPhoto(savedPhotoPath);
                            }

                        }, new Void[0]);
                    }
                }
            };
        }
        return stillCameraListener;
    }

    /**
     * The path is added only if it is non-empty and the limit still holds, but the counter, the
     * finish button and the PhotoListener are updated in every case. The listener even receives
     * paths that were not added. With extraCount 3 and two photos, the counter shows "5".
     */
    private void addPhoto(String path) {
        if (!TextUtils.isEmpty(path) && photoPaths.size() + extraCount < maxCount) {
            photoPaths.add(path);
            scanMediaFile(path);
        }
        int photoCount = photoPaths.size();
        updateFinishVisibility(photoCount > 0);
        takePicCountText.setText(Integer.toString(extraCount + photoCount));

        if (photoListener != null) {
            photoListener.onPhotoCaptured(path);
        }
    }

    /**
     * The XOR is true only when the current state differs from the requested one, so the
     * visibility is set only on a change.
     */
    private void updateFinishVisibility(boolean show) {
        boolean visible = finishView.getVisibility() == View.VISIBLE;
        if (visible ^ show) {
            finishView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setShowLoading(boolean showLoading){
        this.showLoading = showLoading;
    }

    /**
     * The dialog is created lazily on first use and then reused. Exceptions from show are only
     * printed, so the capture still proceeds.
     */
    private void showLoading(){
        if(!showLoading){
            return;
        }

        if(loadingDialog == null){
            loadingDialog = new LoadingDialog(getActivity());
        }
        if(!loadingDialog.isShowing()){
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dismissLoading(){
        if(showLoading && loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    /**
     * Registers the saved file with the media store so galleries can list it; no completion
     * callback is used.
     */
    private void scanMediaFile(String path) {
        if(getActivity() != null) {
            MediaScannerConnection.scanFile(getActivity().getApplicationContext(), new String[]{path},
                    new String[]{"image/jpeg", "image/png"}, null);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The field flips before rotating, so getCameraFacing reports the side being switched to.
        if (id == com.valsaro.android.filter.Resources.Id.iv_switch_camera_orientation) {
            if (cameraFacing == CameraConfigs.CameraFacing.Back) {
                cameraFacing = CameraConfigs.CameraFacing.Front;
            } else {
                cameraFacing = CameraConfigs.CameraFacing.Back;
            }
            switchCamera();

        } else if (id == Resources.Id.iv_back) {
            // Asks for confirmation before finishing the activity only when photos have been taken
            // here.
            if (photoPaths.size() > 0) {
                new MaterialDialog.Builder(getActivity()).content("确定放弃拍摄的照片吗？").positiveText("确定")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                getActivity().finish();
                            }
                        }).negativeText("取消").build().show();
            } else {
                getActivity().finish();
            }

        } else if (id == Resources.Id.iv_capture) {
            // Taps during a pending capture are ignored. At the limit, a toast shows maxCount
            // instead of capturing.
            if (!capturing) {
                if (photoPaths.size() + extraCount >= maxCount) {
                    ToastUtils.show("最多只能拍" + maxCount + "张哦~");
                } else {
                    takePicture();
                }
            }

        } else if(id == com.valsaro.android.filter.Resources.Id.fl_finish){
            // Only photos taken here count; extraCount alone does not enable finishing.
            if(photoPaths.size() == 0){
                ToastUtils.show("您还没有拍照哦~");
                return;
            }
            if(finishListener != null){
                finishListener.onFinish(photoPaths);
            }
        }else if(id == Resources.Id.iv_beauty_switch){
            // The icon is set from the returned state even when the camera is null and
            // toggleFilter changed nothing.
            filterOn = toggleFilter();
            updateBeautyIcon(filterOn);
        }
    }

    private void updateBeautyIcon(boolean filterOn) {
        beautySwitchView.setImageResource(filterOn ? com.valsaro.android.filter.Resources.Drawable2.ic_funfanlt_beauty_open : com.valsaro.android.filter.Resources.Drawable2.ic_funfanlt_beauty_close);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Receives the fragment's live photoPaths list, not a copy.
     */
    public interface FinishListener {
        void onFinish(List<String> photoPaths);
    }

    /**
     * Called once per completed background save with the saved path.
     */
    public interface PhotoListener {
        void onPhotoCaptured(String filePath);
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public void setPhotoListener(PhotoListener photoListener) {
        this.photoListener = photoListener;
    }

    private void setFlashMode(CameraConfigs.CameraFlash flash) {
        if (camera != null) {
            camera.setFlashMode(flash);
        }
    }

    /**
     * Device name and system info, appended to camera error reports.
     */
    private String getDeviceInfo() {
        return DeviceUtils.getDeviceName(AppUtils.getContext()) + "--" + DeviceUtils.getSystemInfo(AppUtils.getContext());
    }

}
