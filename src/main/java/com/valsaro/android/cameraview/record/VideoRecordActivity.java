/*
 * Hosts video recording. onCreate reads a CaptureConfig from the launching intent and closes the
 * page when the config is missing, or when MediaCodec mode runs below KitKat. Otherwise it
 * attaches one record fragment chosen by recordMode. The fragment reference is kept so
 * onBackPressed can let the fragment consume back presses first. finish is overridden so every
 * close, including the early ones in onCreate, also empties the video directory on a background
 * thread. Every method defers to PatchProxy when it reports a handler for that method.
 */
package com.valsaro.android.cameraview.record;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.annotations.PageTitle;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.cameraview.R;
import com.valsaro.android.cameraview.utils.CaptureConfig;
import com.valsaro.android.cameraview.utils.MediaPaths;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.File;

/**
 * description:
 * 视频录制页面
 */

@Router(bundleName = "CameraView", value = "yb/base/video_record")
@PageTitle(value = "视频录制")
public class VideoRecordActivity extends BaseActivity {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Stays null when onCreate returns before attaching a fragment, which is why onBackPressed
     * checks it.
     */
    private AbsMediaRecordFragment recordFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.isSupport(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 2120, new Class[]{Bundle.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 2120, new Class[]{Bundle.class}, Void.TYPE);
            return;
        }
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        CaptureConfig config = intent.getParcelableExtra("capture_config");

        // Returning here skips setContentView and the fragment, and the page is closed.
        if (config == null) {
            ToastUtils.showToast("获取录制参数失败，请尝试重新打开页面");
            finish();
            return;
        }

        // MediaCodec 录制方式需要 API 19 及以上
        if (config.recordMode == 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ToastUtils.showToast("您的系统版本不支持录制功能");
            finish();
            return;
        }
        setContentView(R.layout.mediacodec_activity_video_record);
        recordFragment = attachFragment(config);
    }

    private AbsMediaRecordFragment attachFragment(CaptureConfig config) {
        AbsMediaRecordFragment recordFragment;
        if (PatchProxy.isSupport(new Object[]{config}, this, changeQuickRedirect, false, 2121, new Class[]{CaptureConfig.class}, AbsMediaRecordFragment.class)) {
            recordFragment = (AbsMediaRecordFragment) PatchProxy.accessDispatch(new Object[]{config}, this, changeQuickRedirect, false, 2121, new Class[]{CaptureConfig.class}, AbsMediaRecordFragment.class);
        } else {

            // After recreation the fragment manager restores the fragment added earlier under this
            // tag. Reusing it here keeps a second recorder fragment from being stacked on top.
            recordFragment = (AbsMediaRecordFragment) getSupportFragmentManager()
                    .findFragmentByTag(AbsMediaRecordFragment.logTag);

            if (recordFragment == null) {

                // Only recordMode 1 selects MediaRecorder. Mode 0 and any other value fall through
                // to MediaCodec; for example, recordMode 2 still gets MediaCodecRecordFragment.
                if (config.recordMode == 1) {
                    recordFragment = MediaRecorderFragment.newInstance(config);
                } else {
                    recordFragment = MediaCodecRecordFragment.newInstance(config);
                }

                // commitAllowingStateLoss lets the add go through even after the activity state
                // has been saved, where a plain commit would throw. In that case the add may be
                // missing after a restore.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_video_record, recordFragment, AbsMediaRecordFragment.logTag)
                        .commitAllowingStateLoss();
            }
        }
        return recordFragment;
    }

    @Override
    public void onBackPressed() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2122, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2122, new Class[0], Void.TYPE);
            return;
        }
        // The fragment gets the first chance. Default back handling runs only when there is no
        // fragment or handleBackPressed returns false.
        if (recordFragment == null || !recordFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2123, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2123, new Class[0], Void.TYPE);
            return;
        }
        // super.finish runs before the cleanup starts. Because the deletion is asynchronous, files
        // can still exist briefly while the page is closing.
        super.finish();
        clearCache();
    }

    private void clearCache() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 2124, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 2124, new Class[0], Void.TYPE);
        } else {
            AndroidUtils.executeAsync(new AsyncTask<Void, Void, Void>() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                protected Void doInBackground(Void... params) {
                    Void result;
                    if (PatchProxy.isSupport(new Object[]{params}, this, changeQuickRedirect, false, 2119, new Class[]{Void[].class}, Void.class)) {
                        result = (Void) PatchProxy.accessDispatch(new Object[]{params}, this, changeQuickRedirect, false, 2119, new Class[]{Void[].class}, Void.class);
                    } else {
                        // Only the direct entries of the video directory are deleted. File.delete
                        // returns false for a non-empty subdirectory and the result is ignored, so
                        // such folders, and any file that fails to delete, stay in place.
                        File inputPath = new File(MediaPaths.getVideoDir());
                        if (inputPath.exists()) {
                            File[] files = inputPath.listFiles();
                            if (!CollectionUtils.isEmpty(files)) {
                                for (File file : files) {
                                    file.delete();
                                }
                            }
                        }
                        result = null;
                    }
                    return result;
                }
            }, new Void[0]);
        }
    }
}
