/*
 * Runs a still-camera screen: it builds a TuSdk camera inside cameraView, lets the user take
 * photos with a beauty filter toggle and a front/back switch, saves each shot as a JPEG under
 * mPicDir, and hands the collected paths to a listener when finish is tapped. Control runs from a
 * tap on the capture button into takePicture, which calls captureImage and sets isTakingPicture.
 * The camera listener then clears that flag, resumes the preview and saves the bitmap on a
 * background task whose onPostExecute records the path through onPictureTaken. mPicPaths plus
 * mHasSelectCount is checked against mMaxPicCount before each capture and again before a path is
 * added. The camera is created in viewDidLoad after loadView has bound the views, and it is
 * started, stopped and destroyed with the fragment lifecycle through wrappers that log failures
 * and rethrow them only in debuggable builds.
 */
package com.valsaro.android.filter.capture;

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
import com.valsaro.android.analyse.AnalyseAgent;
import com.valsaro.android.filter.FilterProgressDialog;
import com.valsaro.android.filter.R;
import com.valsaro.android.filter.TuCustomFocusTouchView;
import com.valsaro.android.filter.edit.ImageEditHelper;
import com.valsaro.android.utils.BitmapUtils;
import com.valsaro.android.utils.DeviceUtils;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.LogUtils;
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
import org.lasque.tusdk.modules.components.TuSdkComponent;

/**
 * 美图拍摄器
 */
public class ImageCaptureFragment extends TuFragment implements View.OnClickListener
{
    public static final String TAG = "ImageCaptureFragment";

    /**
     * 创建CaptureFragment
     *
     * @param cameraFacing 前后置摄像头
     * @param isBeautySkinOpen 美肤是否开启
     */
    public static ImageCaptureFragment newInstance(CameraConfigs.CameraFacing cameraFacing, boolean isBeautySkinOpen)
    {
        ImageCaptureFragment fragment = new ImageCaptureFragment(); // 初始化

        // The facing and beauty flag go into the arguments bundle under "facing" and
        // "is_filter_on", which onCreate reads back; arguments are kept by the framework when it
        // recreates the fragment.
        Bundle bundle = new Bundle();
        bundle.putSerializable("facing", cameraFacing);
        bundle.putBoolean("is_filter_on", isBeautySkinOpen);
        fragment.setArguments(bundle);

        return fragment;
    }

    private RelativeLayout cameraView;
    private TuSdkStillCameraInterface mCamera;

    /**
     * 拍照闪光提示视图
     */
    private View mCaptureFlashView;
    /**
     * Default output folder inside the public DCIM directory; setPicDir can replace it, and
     * createPicFile joins each new file name to it.
     */
    private File mPicDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "yuerbao");
    private final int DEFAULT_MAX_PHOTO_COUNT = 20;
    /**
     * Upper bound on photos, counting both shots taken here and mHasSelectCount; onCreate
     * overwrites it from the activity intent, falling back to 20.
     */
    private int mMaxPicCount = DEFAULT_MAX_PHOTO_COUNT;

    /**
     * 打开时就已经选中的照片数
     */
    private int mHasSelectCount = 0;
    /**
     * Absolute paths of pictures saved in this session, in capture order; emptied by clearPics
     * after the finish button hands them over.
     */
    private List<String> mPicPaths = new ArrayList<>(0);

    /**
     * 当前有没有正在执行takePicture
     */
    private boolean isTakingPicture;

    /**
     * Cached result of findSurfaceView; once set, the view tree is not searched again.
     */
    private SelesSurfaceView mGlSurfaceView;

    private View mTvLabel;
    /**
     * 上一次设置的mTvLabel的Visibility值
     */
    private int mLabelVisibility = View.VISIBLE;

    /**
     * 当前摄像头前后置
     */
    private CameraConfigs.CameraFacing mCameraFacing = CameraConfigs.CameraFacing.Back;
    private ImageView mIvCapture;
    private ImageView mIvSwitchCameraOrientation;
    private View mFlFinish;
    private TextView mTvTakePicCount;
    /**
     * 当前美肤是否开启
     */
    private boolean isBeautySkinOpen = true;
    private ImageView mIvBeautySwitch;
    /**
     * When false, showProgressDialog and dismissProgressDialog return at once, so no dialog is
     * created or shown around a capture.
     */
    private boolean mShowTakePictureProgress = false;
    private FilterProgressDialog mCaptureProgressDialog;
    private String mDoneButtonText;
    private OnPictureTakenListener mOnPictureTakeListener;
    private OnPicChosenListener mOnPicChosenListener;

    /**
     * Registers the root layout with the TuFragment base class; loadView and the later getViewById
     * calls look up ids inside this layout.
     */
    public ImageCaptureFragment()
    {
        setRootViewLayoutId(R.layout.tu_custom_filter_camera);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment needs the bundle built by
        // newInstance; without it this line throws a NullPointerException.
        mCameraFacing = (CameraConfigs.CameraFacing) getArguments().getSerializable("facing");
        isBeautySkinOpen = getArguments().getBoolean("is_filter_on", true);
        // The intent extra overwrites any value given to setMaxPicCount before onCreate; with no
        // extra the default of 20 is used.
        mMaxPicCount = getActivity().getIntent().getIntExtra("com.valsaro.android.maxCount", DEFAULT_MAX_PHOTO_COUNT);
    }

    /**
     * 装载视图
     */
    @Override
    public void loadView(ViewGroup viewGroup)
    {
        cameraView = (RelativeLayout) getViewById(R.id.cameraView);
        // mCamera is still null here, so this call does nothing; createCamera sets the flash again
        // once the camera exists.
        setFlashModel(CameraConfigs.CameraFlash.Off);
        mCaptureFlashView = getViewById(R.id.iv_capture_flash);
        mTvLabel = getViewById(R.id.tv_page_photo);
        // Applies a visibility that setLabelVisibility stored before the label view existed.
        mTvLabel.setVisibility(mLabelVisibility);
        mIvSwitchCameraOrientation = (ImageView) getViewById(R.id.iv_switch_camera_orientation);
        mIvSwitchCameraOrientation.setOnClickListener(this);
        mIvBeautySwitch = (ImageView) getViewById(R.id.iv_beauty_switch);
        mIvBeautySwitch.setOnClickListener(this);
        getViewById(R.id.iv_back).setOnClickListener(this);
        mIvCapture = (ImageView) getViewById(R.id.iv_capture);
        mIvCapture.setOnClickListener(this);
        mTvTakePicCount = (TextView) getViewById(R.id.tv_take_pic_count);
        mFlFinish = getViewById(R.id.fl_finish);
        mFlFinish.setOnClickListener(this);
    }

    @Override
    public void viewDidLoad(ViewGroup view)
    {
        // Camera creation waits until loadView has bound cameraView, because TuSdk.camera places
        // its preview in that container.
        createCamera();
    }

    /**
     * 创建美图相机
     */
    private void createCamera()
    {
        // The preview goes into cameraView; findSurfaceView later searches that container for a
        // SelesSurfaceView.
        mCamera = TuSdk.camera(getActivity(), mCameraFacing, cameraView);
        // 设置拍取监听
        mCamera.setCameraListener(getTakePictureListener());
        // 预览最大尺寸
        mCamera.setPreviewMaxSize(1080);

        mCamera.adapter().setFocusTouchView(R.layout.tu_custom_geev2_impl_component_camera_focus_touch_view);

        // 关闭自动人脸识别
        mCamera.setEnableFaceDetection(false);
        setFlashModel(CameraConfigs.CameraFlash.Off);
        // 开启相机采集
        startCameraCaptureSafely();
        // The focus view is looked up after the camera is configured and started, and a touch
        // listener passed earlier through setOnTouchListener is attached now.
        mTuCustomFocusTouchView = (TuCustomFocusTouchView) getViewById(R.id.lsq_focus_touch_view);
        if (mOnTouchListener != null)
        {
            mTuCustomFocusTouchView.setOnTouchListener(mOnTouchListener);
        }

        // Beauty on selects the "PinkLady" filter and off selects "Normal"; switchBeautySkin and
        // turnBeautySkin use the same mapping.
        mCamera.switchFilter(isBeautySkinOpen ? "PinkLady" : "Normal");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Capture restarts only when the fragment is not paused and the preview surface is
        // visible; if no surface is found, nothing is started.
        if (!isFragmentPause() && isSurfaceViewVisible())
        {
            startCameraCaptureSafely();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Capture is stopped here while the surface view is visible, as onResume restarts it then.
        if (isSurfaceViewVisible())
        {
            stopCameraCaptureSafely();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // destroyCameraSafely sets mCamera to null, so a later startCameraCapture builds a new
        // camera.
        destroyCameraSafely();
    }

    /**
     * 启动或重启相机采集
     */
    public void startCameraCapture()
    {
        // 如果camera被释放, 对象会被置为null
        if (this.mCamera == null)
        {
            // 初始化美图相机
            this.createCamera();
        }

        // When createCamera has just run it has already started capture, so this starts it again;
        // with an existing camera it restarts capture.
        startCameraCaptureSafely();

        showSurfaceView();
    }

    public void setOnTouchListener(View.OnTouchListener onTouchListener)
    {
        // Stored so createCamera can attach it if the focus view does not exist yet; if it already
        // exists it is attached right away.
        this.mOnTouchListener = onTouchListener;
        if (mTuCustomFocusTouchView != null)
        {
            mTuCustomFocusTouchView.setOnTouchListener(onTouchListener);
        }
    }

    /**
     * 停止相机采集
     */
    public void stopCameraCapture()
    {
        stopCameraCaptureSafely();
    }

    public void hideSurfaceView()
    {
    }

    public void showSurfaceView()
    {
    }

    /**
     * 设置 SurfaceView 可见性
     */
    private void setSurfaceViewVisibility(int visible)
    {
        // Returns early when no surface is found or it already has the requested visibility.
        SelesSurfaceView surfaceView = findSurfaceView(this.cameraView);
        if (surfaceView == null || surfaceView.getVisibility() == visible) return;
        surfaceView.setVisibility(visible);
    }

    /**
     * All four Safely wrappers share one shape: do nothing when mCamera is null, log the failure
     * with device model and OS version under the kTuCameraError tag, and rethrow only when the app
     * is debuggable, so release builds keep running.
     */
    private void startCameraCaptureSafely()
    {
        if (mCamera == null)
        {
            return;
        }
        try
        {
            mCamera.startCameraCapture();
        } catch (Throwable e)
        {
            LogUtils.logError("kTuCameraError", "startCameraCapture fail!" + getDeviceInfo() + "--" + e.getMessage());
            if (AndroidUtils.isDebuggable())
            {
                // Rethrowing a caught Throwable compiles without a throws clause because the catch
                // variable is effectively final and Java's precise rethrow limits it to the
                // unchecked exceptions the try body can throw.
                throw e;
            }
        }
    }

    private void resumeCameraCaptureSafely()
    {
        if (mCamera == null)
        {
            return;
        }
        try
        {
            mCamera.resumeCameraCapture();
        } catch (Throwable e)
        {
            LogUtils.logError("kTuCameraError", "resumeCameraCapture fail!" + getDeviceInfo() + "--" + e.getMessage());
            if (AndroidUtils.isDebuggable())
            {
                throw e;
            }
        }
    }

    private void stopCameraCaptureSafely()
    {
        if (mCamera == null)
        {
            return;
        }
        try
        {
            mCamera.stopCameraCapture();
        } catch (Throwable e)
        {
            LogUtils.logError("kTuCameraError", "stopCameraCapture fail!" + getDeviceInfo() + "--" + e.getMessage());
            if (AndroidUtils.isDebuggable())
            {
                throw e;
            }
        }
    }

    private void destroyCameraSafely()
    {
        if (mCamera == null)
        {
            return;
        }
        try
        {
            mCamera.destroy();
        } catch (Throwable e)
        {
            LogUtils.logError("kTuCameraError", "destroyCamera fail!" + getDeviceInfo() + "--" + e.getMessage());
            if (AndroidUtils.isDebuggable())
            {
                throw e;
            }
        }
        // Set to null even when destroy failed in a release build, so later calls see no camera
        // and startCameraCapture can build a fresh one.
        mCamera = null;
    }

    /**
     * 获取 SurfaceView
     */
    private SelesSurfaceView findSurfaceView(ViewGroup group)
    {
        // A cached surface is returned without searching; with a null group the cached value,
        // possibly null, is returned.
        if (group == null || mGlSurfaceView != null) return mGlSurfaceView;

        View child;
        ViewGroup childGroup;
        int count = group.getChildCount();
        // Depth-first search in child order: the first SelesSurfaceView found, directly or inside
        // a nested ViewGroup, is cached and returned.
        for (int i = 0; i < count; i++)
        {
            child = group.getChildAt(i);
            if (child instanceof SelesSurfaceView)
            {
                mGlSurfaceView = (SelesSurfaceView) child;
                return mGlSurfaceView;
            } else if (child instanceof ViewGroup)
            {
                childGroup = (ViewGroup) child;
                SelesSurfaceView subview = findSurfaceView(childGroup);
                if (subview != null)
                {
                    mGlSurfaceView = subview;
                    return mGlSurfaceView;
                }
            }
        }

        // Reached only when this subtree holds no surface; mGlSurfaceView was null on entry and
        // was not set, so the result is null.
        return mGlSurfaceView;
    }

    /**
     * 视频源视图显示状态
     */
    private boolean isSurfaceViewVisible()
    {
        // False while no surface exists, so onResume and onPause skip starting and stopping
        // capture before a preview is attached.
        boolean result = false;

        SelesSurfaceView surfaceView = findSurfaceView(this.cameraView);
        if (surfaceView != null)
            result = surfaceView.getVisibility() == View.VISIBLE;

        return result;
    }

    public void setLabelVisibility(int visibility)
    {
        if (mTvLabel != null && mTvLabel.getVisibility() != visibility)
        {
            mTvLabel.setVisibility(visibility);
        }
        // The value is kept even while the label is unbound, and loadView applies it later.
        this.mLabelVisibility = visibility;
    }

    public void setPicDir(File picDir)
    {
        // A null directory is ignored and the current folder kept.
        if (picDir != null)
        {
            this.mPicDir = picDir;
        }
    }

    public List<String> getPicPaths()
    {
        // Returns the live list, so changes made by the caller affect the limit checks in
        // takePicture and onPictureTaken.
        return mPicPaths;
    }

    public void clearPics()
    {
        mPicPaths.clear();
        // The finish button is hidden and the counter shows only the preselected count.
        if (mFlFinish != null)
        {
            mFlFinish.setVisibility(View.INVISIBLE);
        }
        if (mTvTakePicCount != null)
        {
            mTvTakePicCount.setText(Integer.toString(mHasSelectCount));
        }
    }

    private File createPicFile()
    {
        // Names follow img_yyyyMMdd_HHmmss_SSS.jpg with millisecond resolution. This method runs on a
        // background thread, and a new formatter is built on each call, so no formatter is shared
        // between threads.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(System.currentTimeMillis());
        String fileName = "img_" + timestamp + ".jpg";
        // The folder is not created here; the name is only joined to mPicDir.
        return new File(mPicDir, fileName);
    }

    public void setMaxPicCount(int maxPicCount)
    {
        // onCreate overwrites this value from the intent, so a call made before onCreate does not
        // last.
        this.mMaxPicCount = maxPicCount;
    }

    public void setHasSelectCount(int hasSelectCount)
    {
        // Count of photos chosen before this screen opened; every limit check adds it to
        // mPicPaths.size() and the counter shows it. With a limit of 20 and 18 preselected, two
        // shots can be taken.
        this.mHasSelectCount = hasSelectCount;
    }

    /**
     * 切换美肤, 返回美肤是否打开
     */
    public boolean switchBeautySkin()
    {
        // With no camera the state is not toggled and the current value is returned unchanged.
        if (mCamera != null)
        {
            isBeautySkinOpen = !isBeautySkinOpen;
            mCamera.switchFilter(isBeautySkinOpen ? "PinkLady" : "Normal");
            setBeautyIcon(isBeautySkinOpen);
        }
        return isBeautySkinOpen;
    }

    public void turnBeautySkin(boolean on)
    {
        if (mCamera != null)
        {
            // Sets a given state rather than toggling; the call is dropped while no camera exists,
            // so isBeautySkinOpen keeps its old value.
            isBeautySkinOpen = on;
            mCamera.switchFilter(isBeautySkinOpen ? "PinkLady" : "Normal");
            setBeautyIcon(isBeautySkinOpen);
        }
    }

    /**
     * 获取 当前美肤的状态
     */
    public boolean isBeautySkinOpen()
    {
        return isBeautySkinOpen;
    }

    public void switchCamera()
    {
        if (mCamera != null)
        {
            // mCameraFacing is not changed here; setCameraFacing and the switch button update it
            // before calling this.
            mCamera.rotateCamera();
        }
    }

    public CameraConfigs.CameraFacing getCameraFacing()
    {
        return mCameraFacing;
    }

    public void setCameraFacing(CameraConfigs.CameraFacing cameraFacing)
    {
        // Only a change of facing triggers a rotation, so repeating the current facing does
        // nothing.
        if (mCameraFacing != cameraFacing)
        {
            mCameraFacing = cameraFacing;
            switchCamera();
        }
    }

    /**
     * Built once by getTakePictureListener and reused for every capture.
     */
    private TuSdkStillCameraInterface.TuSdkStillCameraListener mTuSdkStillCameraListener;
    private TuCustomFocusTouchView mTuCustomFocusTouchView;

    public void takePicture()
    {
        // The analytics event is sent before the guards, so it is recorded even when the capture
        // is refused.
        AnalyseAgent.getInstance().onEvent(getActivity(), "拍摄-照片", null);
        // Refuses a capture while one is running, at the limit, or with no camera. With
        // mMaxPicCount 20, mHasSelectCount 5 and 15 saved paths, 15 + 5 >= 20, so nothing happens.
        if (isTakingPicture || mPicPaths.size() + mHasSelectCount >= mMaxPicCount || mCamera == null)
        {
            return;
        }

        mCamera.captureImage();
        showProgressDialog();

        showTakePictureFlash();
        // The flag stays true until onStillCameraTakedPicture clears it, which blocks further
        // captures from both takePicture and the capture button.
        isTakingPicture = true;
    }

    private void showTakePictureFlash()
    {
        // The overlay is made visible and any running animation cleared, so a repeated capture
        // restarts the pulse from the start.
        mCaptureFlashView.setVisibility(View.VISIBLE);
        mCaptureFlashView.clearAnimation();

        // true shares one interpolator across the set; opacity goes 0 to 1 over the first 100 ms,
        // then 1 to 0 from 100 ms to 200 ms because of the start offset.
        AnimationSet animationSet = new AnimationSet(true);

        AlphaAnimation alphaAnimationFadeIn = new AlphaAnimation(0f, 1f);
        alphaAnimationFadeIn.setDuration(100);
        AlphaAnimation alphaAnimationFadeOut = new AlphaAnimation(1f, 0f);
        alphaAnimationFadeOut.setDuration(100);
        alphaAnimationFadeOut.setStartOffset(100);

        animationSet.addAnimation(alphaAnimationFadeIn);
        animationSet.addAnimation(alphaAnimationFadeOut);
        animationSet.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Returns the overlay to its hidden state once the pulse ends.
                mCaptureFlashView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        mCaptureFlashView.startAnimation(animationSet);
    }

    private TuSdkStillCameraInterface.TuSdkStillCameraListener getTakePictureListener()
    {
        if (mTuSdkStillCameraListener == null)
        {
            mTuSdkStillCameraListener = new TuSdkStillCameraInterface.TuSdkStillCameraListener()
            {
                @Override
                public void onStillCameraStateChanged(TuSdkStillCameraInterface tuSdkStillCameraInterface, TuSdkStillCameraAdapter.CameraState cameraState)
                {

                }

                @Override
                public void onStillCameraTakedPicture(TuSdkStillCameraInterface tuSdkStillCameraInterface, final TuSdkResult tuSdkResult)
                {
                    // The dialog is dismissed, preview resumed and the flag cleared before the
                    // result is checked, so a failed capture still leaves the camera ready for
                    // another shot.
                    dismissProgressDialog();
                    resumeCameraCaptureSafely();

                    isTakingPicture = false;
                    // A null result, a missing bitmap or a recycled bitmap ends the capture
                    // without saving or notifying listeners.
                    if (tuSdkResult == null || tuSdkResult.image == null || tuSdkResult.image.isRecycled())
                    {
                        return;
                    }

                    // Writing the file runs off the main thread; onPostExecute runs back on the
                    // main thread, where onPictureTaken updates the list and views.
                    AndroidUtils.executeAsync(new AsyncTask<Void, Void, String>()
                    {
                        @Override
                        public String doInBackground(Void... voids)
                        {
                            File file = createPicFile();
                            BitmapUtils.saveBitmap(tuSdkResult.image, file);
                            return file.getAbsolutePath();
                        }

                        @Override
                        public void onPostExecute(String filePath)
                        {
                            onPictureTaken(filePath);
                        }
                    }, new Void[0]);
                }
            };
        }
        return mTuSdkStillCameraListener;
    }

    private void onPictureTaken(String filePath)
    {
        // The limit is checked again here; an empty path or one that would exceed the limit is not
        // added, though the counter refresh and listener call below still run.
        if (!TextUtils.isEmpty(filePath) && mPicPaths.size() + mHasSelectCount < mMaxPicCount)
        {
            mPicPaths.add(filePath);
            // Registering the JPEG with the media scanner lets other apps' media queries find it.
            scanMediaFile(filePath);
        }

        int size = mPicPaths.size();
        // Finish shows once this session has at least one shot; the counter shows session shots
        // plus preselected ones, so 3 taken with 2 preselected displays 5.
        setFinishButtonVisible(size > 0);
        mTvTakePicCount.setText(Integer.toString(size + mHasSelectCount));

        if (mOnPictureTakeListener != null)
        {
            // The listener receives the path even when it was not added to the list.
            mOnPictureTakeListener.onPictureTaken(filePath);
        }
    }

    private void setFinishButtonVisible(boolean visible)
    {
        // Visibility changes only when the current VISIBLE state differs from the requested one.
        if ((mFlFinish.getVisibility() == View.VISIBLE) != visible)
        {
            mFlFinish.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }


    public void setShowTakePictureProgress(boolean showTakePictureProgress)
    {
        this.mShowTakePictureProgress = showTakePictureProgress;
    }

    private void showProgressDialog()
    {
        // With progress turned off no dialog is ever created.
        if (!mShowTakePictureProgress) return;

        if (mCaptureProgressDialog == null)
        {
            mCaptureProgressDialog = new FilterProgressDialog(getActivity());
        }
        if (!mCaptureProgressDialog.isShowing())
        {
            // A failure to show the dialog is printed and ignored so the capture continues.
            try
            {
                mCaptureProgressDialog.show();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void dismissProgressDialog()
    {
        if (!mShowTakePictureProgress) return;

        if (mCaptureProgressDialog != null && mCaptureProgressDialog.isShowing())
        {
            mCaptureProgressDialog.dismiss();
        }
    }

    /**
     * Update File to Media Library
     */
    private void scanMediaFile(String filePath)
    {
        // A detached fragment has no activity, so the scan is skipped; the application context
        // keeps the scan independent of the activity.
        if (getActivity() == null) return;
        // The null callback means no completion is reported.
        MediaScannerConnection.scanFile(getActivity().getApplicationContext(), new String[]{filePath}, new String[]{
                "image/jpeg", "image/png"}, null);
    }

    /**
     * 当前摄像头是否正在拍照
     */
    public boolean isTakingPicture()
    {
        return isTakingPicture;
    }

    @Override
    public void onClick(View view)
    {
        int viewId = view.getId();
        if (viewId == R.id.iv_switch_camera_orientation)
        {
            // The stored facing is toggled first, then switchCamera rotates the camera to match.
            if (mCameraFacing == CameraConfigs.CameraFacing.Back)
            {
                mCameraFacing = CameraConfigs.CameraFacing.Front;
            } else
            {
                mCameraFacing = CameraConfigs.CameraFacing.Back;
            }
            switchCamera();

        } else if (viewId == R.id.iv_back)
        {
            // With unsaved shots a confirmation dialog appears; the positive button finishes the
            // activity and the negative button has no callback.
            if (mPicPaths.size() > 0)
            {
                new MaterialDialog.Builder(getActivity())
                        .content("确定放弃拍摄的照片吗？").positiveText("确定")
                        .onPositive(new MaterialDialog.SingleButtonCallback()
                        {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which)
                            {
                                getActivity().finish();
                            }
                        })
                        .negativeText("取消").build().show();
            } else
            {
                getActivity().finish();
            }

        } else if (viewId == R.id.iv_capture)
        {
            // Taps are ignored while a capture runs; at the limit a toast shows the maximum
            // instead of capturing.
            if (!isTakingPicture)
            {
                if (mPicPaths.size() + mHasSelectCount >= mMaxPicCount)
                {
                    ToastUtils.show("最多只能拍" + mMaxPicCount + "张哦~");
                } else
                {
                    takePicture();
                }
            }

        } else if (viewId == R.id.fl_finish)
        {
            if (mPicPaths.size() == 0)
            {
                ToastUtils.show("您还没有拍照哦~");
            } else
            {
                if (mOnPicChosenListener != null)
                {
                    // The listener gets a copy, so clearPics can empty mPicPaths without changing
                    // the list it received.
                    List<String> takePictures = new ArrayList<>(mPicPaths.size());
                    takePictures.addAll(mPicPaths);
                    mOnPicChosenListener.onPickChosen(takePictures);
                }
                clearPics();
            }

        } else if (viewId == R.id.iv_beauty_switch)
        {
            isBeautySkinOpen = switchBeautySkin();
            setBeautyIcon(isBeautySkinOpen);
        }
    }

    private void setBeautyIcon(boolean on)
    {
        // Chooses the open or closed drawable from the given state.
        mIvBeautySwitch.setImageResource(on ? R.drawable.ic_funfanlt_beauty_open : R.drawable.ic_funfanlt_beauty_close);
    }

    public void setTuDoneButtonText(String doneButtonText)
    {
        this.mDoneButtonText = doneButtonText;
    }

    private void showTuPhotoEditComponent(List<String> filePaths)
    {
        if (mTuSdkComponentDelegate != null)
        {
            ImageEditHelper.startEditImageActivity(this, (ArrayList<String>) filePaths, mDoneButtonText, REQUEST_TU_EDIT_PIC);
        }
    }

    private TuSdkComponent.TuSdkComponentDelegate mTuSdkComponentDelegate;

    public void setTuSdkComponentDelegate(TuSdkComponent.TuSdkComponentDelegate tuSdkComponentDelegate)
    {
        this.mTuSdkComponentDelegate = tuSdkComponentDelegate;
    }

    public void setOnPictureTakenListener(OnPictureTakenListener onPictureTakenListener)
    {
        this.mOnPictureTakeListener = onPictureTakenListener;
    }

    public void setOnPicChosenListener(OnPicChosenListener onPicChosenListener)
    {
        this.mOnPicChosenListener = onPicChosenListener;
    }

    private void setFlashModel(CameraConfigs.CameraFlash flash)
    {
        // The flash mode is applied only once a camera exists.
        if (mCamera != null)
        {
            mCamera.setFlashMode(flash);
        }
    }


    private static final int REQUEST_TU_EDIT_PIC = 401;

    /**
     * Called on the main thread after each save, with the saved path.
     */
    public interface OnPictureTakenListener
    {
        void onPictureTaken(String picPath);
    }

    /**
     * Receives a copy of the session's paths when finish is tapped, just before the list is
     * cleared.
     */
    public interface OnPicChosenListener
    {
        void onPickChosen(List<String> picPaths);
    }

    private View.OnTouchListener mOnTouchListener;

    /**
     * Builds the model--version text appended to camera error logs.
     */
    private String getDeviceInfo()
    {
        return DeviceUtils.getDeviceModel(AndroidUtils.getAppContext()) + "--" + DeviceUtils.getOsVersion(AndroidUtils
                .getAppContext());
    }
}
