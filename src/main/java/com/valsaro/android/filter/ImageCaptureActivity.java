/*
 * Reads the already-selected count and the max count from the intent, then hands the activity to
 * PermissionHelper to start the permission flow. When onCameraPermissionGranted runs, the activity
 * finds or adds the capture fragment in its container and gives it the counts and a finish
 * listener, which returns the photo paths and closes the screen. The camera and storage rationale
 * and denied callbacks all show one non-cancelable dialog. Its settings button sets
 * returnFromSettings and opens the app's details page, so the next onResume repeats the permission
 * check once. Its cancel button finishes the activity.
 */
package com.valsaro.android.filter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.minebex.android.hbrouter.annotations.Router;
import com.valsaro.android.analyse.annotations.PageTag;
import com.valsaro.android.base.activity.BaseActivity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.utils.hardware.CameraConfigs;

/**
 * Hosts the capture fragment once camera permission is granted. The taken photo paths are returned
 * under "com.valsaro.android.OutputPaths" with RESULT_OK.
 */
@PageTag(value = "照片拍摄")
@Router(bundleName = "Filter", isPublic = false, value = "yb/base/capture")
public class ImageCaptureActivity extends BaseActivity {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * True only between a tap on the dialog's settings button and the next onResume, which clears
     * it and re-checks permissions.
     */
    private boolean returnFromSettings;
    /**
     * The count of items the caller has already chosen; it is passed to the fragment as its extra
     * count and defaults to 0.
     */
    private int selectedCount;
    /**
     * The upper limit handed to the fragment; it defaults to 20 when the caller passes none.
     */
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When changeQuickRedirect is set and PatchProxy.isSupport accepts this call,
        // PatchProxy.accessDispatchVoid runs in its place and the body is skipped. Every method in
        // this class, including the anonymous listeners, starts with this same check.
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 1957)) {
            PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 1957);
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_activity_image_capture);
        // The extras are read before the permission check, so the counts are already in place by
        // the time any grant path reaches showCaptureFragment.
        readIntentExtras();
        PermissionHelper.checkPermissions(this);
    }

    /**
     * 读取页面传入参数
     */
    private void readIntentExtras() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1958)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1958);
            return;
        }
        selectedCount = getIntent().getIntExtra("com.valsaro.android.hasSelect", 0);
        maxCount = getIntent().getIntExtra("com.valsaro.android.maxCount", 20);
    }

    @Override
    public void onResume() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1959)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1959);
            return;
        }
        super.onResume();
        if (returnFromSettings) {
            // The flag is cleared before the check, so a later resume that did not come from the
            // settings page does not run the check again.
            returnFromSettings = false;
            PermissionHelper.checkPermissions(this);
        }
    }

    /**
     * step1: 请求拍照权限
     */
    public void requestCameraPermission() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1960)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1960);
            return;
        }
        PermissionHelper.requestCameraPermission(this);
    }

    /**
     * step1.1: 拒绝后提示弹窗
     */
    public void showCameraPermissionRationale() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1961)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1961);
            return;
        }
        // The rationale and denied cases show the same camera message, and the user gets the same
        // choice in both.
        showPermissionDialog(this, R.string.string_permission_camera);
    }

    /**
     * step1.2: 拒绝后提示弹窗
     */
    public void showCameraPermissionDenied() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1962)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1962);
            return;
        }
        showPermissionDialog(this, R.string.string_permission_camera);
    }

    /**
     * step2: 拍照权限已授予，初始化拍照
     */
    public void onCameraPermissionGranted() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1963)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1963);
            return;
        }
        showCaptureFragment();
    }

    /**
     * 显示拍摄页面
     */
    private void showCaptureFragment() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1964)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1964);
            return;
        }
        // Looking up the container first reuses a fragment the FragmentManager already holds, such
        // as one restored after recreation, so a second one is not stacked on top.
        ImageCaptureFragment captureFragment = (ImageCaptureFragment) getSupportFragmentManager().findFragmentById(R.id.fl_image_capture_container);
        if (captureFragment == null) {
            // A new fragment starts with the back camera.
            captureFragment = ImageCaptureFragment.newInstance(CameraConfigs.CameraFacing.Back, true);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_image_capture_container, captureFragment)
                    .commit();
        }
        // commit() is asynchronous. These setters therefore reach a newly added fragment instance
        // before it is attached.
        captureFragment.setMaxCount(maxCount);
        captureFragment.setExtraCount(selectedCount);
        // The listener is set on every call, including for a reused fragment, so results always go
        // to the current activity instance.
        captureFragment.setFinishListener(new ImageCaptureFragment.FinishListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onFinish(List<String> paths) {
                if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{paths}, this, changeQuickRedirect, false, 1954)) {
                    PatchProxy.accessDispatchVoid(new Object[]{paths}, this, changeQuickRedirect, false, 1954);
                    return;
                }
                Intent intent = new Intent();
                // The cast requires paths to really be an ArrayList; any other List implementation
                // throws ClassCastException here.
                intent.putExtra("com.valsaro.android.OutputPaths", (ArrayList<String>) paths);
                ImageCaptureActivity.this.setResult(RESULT_OK, intent);
                // setResult must come before finish so the caller receives the list.
                ImageCaptureActivity.this.finish();
            }
        });
    }

    /**
     * step3.1: 权限被拒绝后，提示弹窗
     */
    public void showStoragePermissionRationale() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1965)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1965);
            return;
        }
        // Both storage cases share one message, just as the camera cases do.
        showPermissionDialog(this, R.string.string_permission_storage);
    }

    /**
     * step3.2: 权限被拒绝后，提示弹窗
     */
    public void showStoragePermissionDenied() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1966)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1966);
            return;
        }
        showPermissionDialog(this, R.string.string_permission_storage);
    }

    /**
     * 权限申请必须处理方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{new Integer(requestCode), permissions, grantResults}, this, changeQuickRedirect, false, 1967)) {
            PatchProxy.accessDispatchVoid(new Object[]{new Integer(requestCode), permissions, grantResults}, this, changeQuickRedirect, false, 1967);
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper receives only requestCode and grantResults; the permissions array is
        // not passed on.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void showPermissionDialog(final Activity activity, int message) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{activity, new Integer(message)}, this, changeQuickRedirect, false, 1968)) {
            PatchProxy.accessDispatchVoid(new Object[]{activity, new Integer(message)}, this, changeQuickRedirect, false, 1968);
            return;
        }
        // A null activity means no dialog and no further action.
        if (activity == null) {
            return;
        }
        // setCancelable(false) blocks the back key and taps outside the dialog, so the user has to
        // choose settings or closing the screen.
        new AlertDialog.Builder(activity, R.style.PermissionsDialog).setTitle("权限申请").setCancelable(false)
                .setMessage(message)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {

                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{dialog, new Integer(which)}, this, changeQuickRedirect, false, 1956)) {
                            PatchProxy.accessDispatchVoid(new Object[]{dialog, new Integer(which)}, this, changeQuickRedirect, false, 1956);
                            return;
                        }
                        // Set before leaving, so that onResume knows to re-run the permission
                        // check when the user comes back from settings.
                        returnFromSettings = true;
                        // This opens this app's own details page rather than the system
                        // app-management list.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{dialog, new Integer(which)}, this, changeQuickRedirect, false, 1955)) {
                            PatchProxy.accessDispatchVoid(new Object[]{dialog, new Integer(which)}, this, changeQuickRedirect, false, 1955);
                            return;
                        }
                        // The screen closes without setResult, so the caller gets RESULT_CANCELED
                        // and no paths.
                        activity.finish();
                    }
                })
                .show();
    }
}
