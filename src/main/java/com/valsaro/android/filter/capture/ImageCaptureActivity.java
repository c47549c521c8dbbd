/*
 * Runs the photo-capture screen. It reads the already-selected and maximum picture counts from the
 * launching intent, then asks for camera and then storage permission through the dispatcher. Only
 * once both are granted does it attach the capture fragment. The paths the fragment reports are
 * returned to the caller as an OK result, and the activity finishes. A refused permission shows a
 * dialog that either opens the app's system settings or closes the screen, and returning from
 * settings restarts the permission chain in onResume.
 */
package com.valsaro.android.filter.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.annotations.PageTitle;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.filter.R;

import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.utils.hardware.CameraConfigs;

/**
 * 图片录制activity
 */
@Router(value = {"yb/base/capture"}, isPublic = false, bundleName = "Filter")
@PageTitle(value = "照片拍摄")
public class ImageCaptureActivity extends BaseActivity {


    private int hasSelectCount; //已选择的图片数

    // Upper bound on pictures, passed to the fragment; it defaults to 20 when the intent carries
    // no value.
    private int maxSelectCount;

    // Set when the user leaves for the settings screen, so the next onResume re-runs the camera
    // check once and then clears it.
    private boolean gotoSetting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_activity_image_capture);
        initData();
        // Starts the permission chain. The fragment is attached only at its end, so the container
        // stays empty until both permissions are held.
        ImageCaptureActivityPermissionsDispatcher.requestPermissonCameraWithCheck(this);
    }

    private void initData() {
        // Missing extras default to 0 already selected and 20 in total.
        hasSelectCount = getIntent().getIntExtra("com.valsaro.android.hasSelect", 0);
        maxSelectCount = getIntent().getIntExtra("com.valsaro.android.maxCount", 20);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, but the flag is false then, so the check is not
        // requested twice on first launch.
        if (gotoSetting) {
            gotoSetting = false;
            ImageCaptureActivityPermissionsDispatcher.requestPermissonCameraWithCheck(ImageCaptureActivity.this);
        }
    }

    // Reached once camera permission is held; it chains straight into the storage check rather
    // than opening the camera itself.
    public void requestPermissonCamera() {
        ImageCaptureActivityPermissionsDispatcher.reqeustPermissionStorageWithCheck(this);

    }

    // A plain denial and the never-ask-again case both show the same settings dialog.
    void onCameraDenied() {
        showSettingPermissionsDialog(this, R.string.string_permission_camera);
    }

    void onCameraNeverAskAgain() {
        showSettingPermissionsDialog(this, R.string.string_permission_camera);
    }

    // Last step of the chain, called only when storage permission is granted.
    public void reqeustPermissionStorage() {
        attachCaptureFragment();
    }

    private void attachCaptureFragment() {
        // Looking the fragment up first stops a second one being added when the chain runs again,
        // for example after returning from settings or after recreation. The counts and listener
        // are re-applied to whichever instance is found.
        ImageCaptureFragment imageCaptureFragment = (ImageCaptureFragment) getSupportFragmentManager().findFragmentById(R.id.fl_image_capture_container);
        if (imageCaptureFragment == null) {
            imageCaptureFragment = ImageCaptureFragment.newInstance(CameraConfigs.CameraFacing.Back, true);
            // commitAllowingStateLoss lets the add go through even if it runs after state was
            // saved, as can happen from a permission callback.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_image_capture_container, imageCaptureFragment)
                    .commitAllowingStateLoss();
        }
        imageCaptureFragment.setMaxPicCount(maxSelectCount);
        imageCaptureFragment.setHasSelectCount(hasSelectCount);
        imageCaptureFragment.setOnPicChosenListener(new ImageCaptureFragment.OnPicChosenListener() {
            @Override
            public void onPickChosen(List<String> outputPaths) {
                Intent intent = new Intent();
                // The list is cast to ArrayList so it can be stored as an extra, and the caller
                // reads it under this key.
                intent.putExtra("com.valsaro.android.OutputPaths", (ArrayList<String>) outputPaths);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    void onStorageDenied() {
        showSettingPermissionsDialog(this, R.string.string_permission_storage);
    }

    void onStorageNeverAskAgain() {
        showSettingPermissionsDialog(this, R.string.string_permission_storage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the dispatcher, which picks the camera or storage branch by request
        // code.
        ImageCaptureActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void showSettingPermissionsDialog(final Activity context, int messageResId) {
        // The dialog cannot be cancelled, so the user must choose. Cancelling finishes without
        // setting a result, so the caller receives a cancelled result.
        if (context != null) {
            new AlertDialog.Builder(context, R.style.PermissionsDialog)
                    .setTitle("权限申请")
                    .setCancelable(false)
                    .setMessage(messageResId)
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Set before leaving so that onResume re-checks on return.
                            gotoSetting = true;
                            context.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", context.getPackageName(), null)));
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            context.finish();
                        }
                    })
                    .show();
        }
    }


}
