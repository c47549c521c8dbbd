/*
 * Hosts the routed photo-capture screen. onCreate builds a CaptureConfig from the router extras
 * and passes it to ImageCapturePermissions. That helper either calls startCaptureFragment at once
 * or asks for permissions first and calls it later from its grant path. startCaptureFragment
 * reuses or adds the capture fragment and attaches a listener that ends the activity with the
 * picked paths. Permission results reach the helper through onRequestPermissionsResult.
 * showRationaleDialog, onPermissionDenied and showCameraPermissionDenied are the callbacks the
 * helper uses when permissions are missing or refused.
 */
package com.valsaro.android.cameraview.capture.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.StringRes;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.HBRouter;
import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.cameraview.R;
import com.valsaro.android.cameraview.capture.CameraCaptureFragment;
import com.valsaro.android.cameraview.utils.CaptureConfig;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.PermissionRequest;

/**
 * Routed photo-capture screen. It reads counts and a sticker from the router extras, starts
 * capture only once permissions are granted, and returns the chosen paths as RESULT_OK under
 * "com.valsaro.android.OutputPaths".
 */
@AnalysePage(pageName = "拍照")
@Router(bundleName = "CameraView", value = {"yb/base/image_capture"})
public class ImageCaptureActivity extends BaseActivity {

    // Stays null until startCaptureFragment runs, and that happens only after permissions are
    // held; onBackPressed checks for null because the back key can arrive before then.
    private CameraCaptureFragment captureFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_activity_image_capture);

        // The value read from the selected_pic_count extra is stored in captureConfig.exposure,
        // not in a count field.
        int frontCameraExposure = HBRouter.getInt(getIntent().getExtras(), "selected_pic_count", 0);
        int maxCount = HBRouter.getInt(getIntent().getExtras(), "max_pic_count", 1);
        String sticker = HBRouter.getString(getIntent().getExtras(), "sticker");

        // mode and format get fixed codes here, and soundEnabled and flashOn are set to true for
        // every launch of this screen.
        CaptureConfig captureConfig = new CaptureConfig();
        captureConfig.mode = 2;
        captureConfig.stickerUrl = sticker;
        captureConfig.exposure = frontCameraExposure;
        captureConfig.format = 1;
        captureConfig.maxPicCount = maxCount;
        captureConfig.soundEnabled = true;
        captureConfig.flashOn = true;
        // When every permission is already granted, the fragment is created inside this call;
        // otherwise it is created later from a permission callback or not at all.
        ImageCapturePermissions.startCaptureWithPermission(this, captureConfig);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void startCaptureFragment(CaptureConfig captureConfig) {
        // Looking the fragment up by tag first means a fragment the FragmentManager restored after
        // recreation is reused rather than added a second time.
        captureFragment = (CameraCaptureFragment) getSupportFragmentManager().findFragmentByTag(CameraCaptureFragment.class.getSimpleName());
        if (captureFragment == null) {
            captureFragment = CameraCaptureFragment.newInstance(captureConfig, false);
            // commitAllowingStateLoss does not throw when state has already been saved, which
            // matters because this method can be reached from a permission result callback.
            getSupportFragmentManager().beginTransaction().add(R.id.fl_capture_container, captureFragment, CameraCaptureFragment.class.getSimpleName()).commitAllowingStateLoss();
        }
        // The listener is set on every call, so a restored fragment gets a listener that points at
        // the current activity instance.
        captureFragment.setPictureTakenListener(new ImageCaptureControlView.PicturesSelectedListener() {
            @Override
            public void onPicturesSelected(List<String> paths) {
                // A null or empty list leaves the activity open with no result set.
                if (!CollectionUtils.isEmpty(paths)) {
                    Intent intent = new Intent();
                    // The cast requires paths to be an ArrayList at run time.
                    intent.putExtra("com.valsaro.android.OutputPaths", (ArrayList) paths);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When the fragment handles the back press, the activity stays open.
        if (captureFragment == null || !captureFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is forwarded; the helper acts only on request code 0 and ignores other
        // codes.
        ImageCapturePermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    // The dialog's action calls request.proceed(). For the CapturePermissionRequest built in
    // ImageCapturePermissions, that asks for the permissions again.
    void showRationaleDialog(final PermissionRequest request) {
        new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                .cancelable(false)
                .content("请允许使用相机权限,以正常使用该功能")
                .positiveText("去设置")
                .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, DialogAction which) {
                        request.proceed();
                    }
                })
                .build()
                .show();
    }

    // Used when the user refuses without choosing never-ask-again; no result has been set, so the
    // caller receives the default cancelled result.
    void onPermissionDenied() {
        finish();
    }

    void showCameraPermissionDenied() {
        // This path uses the two-argument overload, so pressing cancel in the dialog leaves the
        // activity open with the camera not started.
        showPermissionDialog(this, R.string.string_permission_camera);
    }

    public static void showPermissionDialog(final Activity activity, @StringRes int messageResId) {
        showPermissionDialog(activity, messageResId, false);
    }

    // Does nothing for a destroyed activity, so no dialog is attached to a dead window. The
    // settings action opens this app's details page. Cancel finishes the activity only when
    // finishOnCancel is true.
    public static void showPermissionDialog(final Activity activity, @StringRes int messageResId, boolean finishOnCancel) {
        if (AndroidUtils.isActivityDestroyed(activity)) {
            return;
        }
        new com.afollestad.materialdialogs.MaterialDialog.Builder(activity)
                .title("权限申请")
                .content(messageResId)
                .positiveText("去设置")
                .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, DialogAction which) {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .negativeText("取消")
                .onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, DialogAction which) {
                        if (finishOnCancel) {
                            activity.finish();
                        }
                    }
                })
                .cancelable(false)
                .show();
    }
}
