package com.obterel.yuerbao.time.post.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.duanqu.struct.recorder.CameraType;
import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.time.post.helper.PostMomentHelper;
import com.obterel.yuerbao.tool.R;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.cameraview.utils.CaptureConfig;
import com.valsaro.android.filter.capture.ImageCaptureFragment;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.videosdk.recorder.RecordFragment;

import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.utils.hardware.CameraConfigs;

/**
 * 快速拍照：拍照页和视频页两个 tab。拍好的照片交给 PostMomentHelper 生成动态并打开编辑页；
 * 录好的视频经裁剪后同样交给 PostMomentHelper（短视频编辑，再到动态编辑页）。编辑页发布成功后本页关闭。
 */
@Router(bundleName = "Tool", value = {"yb/time/publish_moment", "yb/tool/capture"})
@PageName("快捷拍摄")
public class TimeCameraActivity extends BaseActivity implements View.OnClickListener {

    private static final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int REQUEST_PERMISSIONS = 11;

    private TextView videoPageTab;
    private TextView photoPageTab;
    private View pageIndicator;
    private View switchTipView;
    private final int maxPhotoCount = 20;
    private final int indicatorSlideRange = ScreenUtils.dpToPx(50);
    /**
     * The indicator's left margin is indicatorBaseMargin on the photo page and
     * indicatorBaseMargin + indicatorSlideRange on the video page.
     */
    private final int indicatorBaseMargin = ScreenUtils.getScreenWidth() / 2 - ScreenUtils.dpToPx(75);
    /**
     * -1 means no page has been shown yet.
     */
    private int currentPage = -1;
    private int startPage;
    private boolean returnFromSettings;
    private CaptureConfig captureConfig;
    private PostMomentHelper postMomentHelper;

    /**
     * 发布动态时打开，默认在拍照页。
     */
    public static void launch(Activity activity, CaptureConfig captureConfig, boolean needHideChooseBaby) {
        Intent intent = new Intent(activity, TimeCameraActivity.class);
        intent.putExtra("capture_config", captureConfig);
        intent.putExtra("need_hide_choose_baby", needHideChooseBaby);
        activity.startActivity(intent);
    }

    /**
     * 拍视频时打开，直接在视频页。
     */
    public static void start(Activity activity, CaptureConfig captureConfig) {
        Intent intent = new Intent(activity, TimeCameraActivity.class);
        intent.putExtra("capture_config", captureConfig);
        intent.putExtra("publish_type", "publish_type_video");
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved fragment state is restored, so the camera fragments are always added fresh.
        super.onCreate(null);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.time_activity_camera);
        captureConfig = getIntent().getParcelableExtra("capture_config");
        if (captureConfig == null) {
            captureConfig = new CaptureConfig();
        }
        postMomentHelper = new PostMomentHelper(this);
        postMomentHelper.setMaxCount(maxPhotoCount);
        postMomentHelper.setNeedHideChooseBaby(getIntent().getBooleanExtra("need_hide_choose_baby", false));
        startPage = "publish_type_video".equals(getIntent().getStringExtra("publish_type")) ? 1 : 0;
        initSwitchTip();
        initPageTabs();
        requestPermissions();
    }

    private void requestPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            switchToPage(startPage);
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                showPermissionDialog();
                return;
            }
        }
        switchToPage(startPage);
    }

    /**
     * "去设置" opens app settings and asks again on return; "取消" closes the screen.
     */
    private void showPermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle("权限申请")
                .setCancelable(false)
                .setMessage("拍摄需要相机、录音和存储权限，请在设置中开启")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        returnFromSettings = true;
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null)));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (returnFromSettings) {
            returnFromSettings = false;
            requestPermissions();
        }
    }

    private RecordFragment addVideoFragment(CameraType cameraType) {
        RecordFragment recordFragment = RecordFragment.newInstance(cameraType, true);
        recordFragment.setMinDuration(captureConfig.minDurationMillis);
        recordFragment.setMaxDuration(captureConfig.maxDurationMillis);
        // The recorded clip comes back trimmed, in the same form as a picked video after trimming.
        recordFragment.setResultListener(new RecordFragment.IntentResultCallback() {
            @Override
            public void onIntentResult(Intent data) {
                postMomentHelper.onActivityResult(303, RESULT_OK, data);
            }
        });
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_time_camera_video_container, recordFragment, "RecordFragment").commit();
        return recordFragment;
    }

    private RecordFragment getVideoFragment() {
        return (RecordFragment) getSupportFragmentManager().findFragmentByTag("RecordFragment");
    }

    private ImageCaptureFragment addPhotoFragment(CameraConfigs.CameraFacing cameraFacing) {
        ImageCaptureFragment captureFragment = ImageCaptureFragment.newInstance(cameraFacing, true);
        captureFragment.setMaxPicCount(maxPhotoCount);
        // With a current baby the photos go on to a moment ("下一步"), otherwise they are only kept.
        captureFragment.setTuDoneButtonText(BabyManager.getInstance().getCurrentBaby() == null ? "保存" : "下一步");
        captureFragment.setOnPicChosenListener(new ImageCaptureFragment.OnPicChosenListener() {
            @Override
            public void onPickChosen(List<String> picPaths) {
                if (BabyManager.getInstance().getCurrentBaby() != null) {
                    postMomentHelper.processSelectedPaths(picPaths);
                } else {
                    finish();
                }
            }
        });
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_time_camera_photo_container, captureFragment, ImageCaptureFragment.TAG).commit();
        return captureFragment;
    }

    private ImageCaptureFragment getPhotoFragment() {
        return (ImageCaptureFragment) getSupportFragmentManager().findFragmentByTag(ImageCaptureFragment.TAG);
    }

    private void initSwitchTip() {
        switchTipView = findViewById(R.id.fl_camera_switch_tip);
        switchTipView.setOnClickListener(this);
        // The tip is shown only once and hides itself after 10 seconds.
        if (PreferenceUtils.getBooleanOrDefault(this, "show_camera_switch_tip", true)) {
            switchTipView.setVisibility(View.VISIBLE);
            switchTipView.postDelayed(hideTipTask, 10 * 1000);
            PreferenceUtils.putBoolean(this, "show_camera_switch_tip", false);
        }
    }

    private void initPageTabs() {
        videoPageTab = (TextView) findViewById(R.id.tv_page_video);
        videoPageTab.setOnClickListener(this);
        photoPageTab = (TextView) findViewById(R.id.tv_page_photo);
        photoPageTab.setOnClickListener(this);
        pageIndicator = findViewById(R.id.ll_yuer_camera_page_indicator);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pageIndicator.getLayoutParams();
        params.leftMargin = indicatorBaseMargin;
        pageIndicator.setLayoutParams(params);
    }

    private final Runnable hideTipTask = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                switchTipView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Leaving a page with shot photos or a recorded clip asks for confirmation first.
     */
    private void requestPage(final int page) {
        if (page == currentPage) {
            return;
        }
        if (page == 1) {
            ImageCaptureFragment captureFragment = getPhotoFragment();
            if (captureFragment != null && captureFragment.getPicPaths().size() > 0) {
                showDiscardDialog(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        switchToPage(page);
                    }
                });
                return;
            }
        } else {
            RecordFragment fragment = getVideoFragment();
            if (fragment != null && (fragment.isRecording() || fragment.hasRecordedContent())) {
                fragment.showDiscardDialog(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        switchToPage(page);
                    }
                }, null);
                return;
            }
        }
        switchToPage(page);
    }

    /**
     * Shows the target page's camera and hides the other one, which keeps its state.
     */
    private void switchToPage(int page) {
        if (currentPage == page) {
            return;
        }
        if (page == 1) {
            ImageCaptureFragment captureFragment = getPhotoFragment();
            CameraType cameraType = CameraType.BACK;
            if (captureFragment != null) {
                captureFragment.stopCameraCapture();
                cameraType = captureFragment.getCameraFacing() == CameraConfigs.CameraFacing.Front ? CameraType.FRONT : CameraType.BACK;
                getSupportFragmentManager().beginTransaction().hide(captureFragment).commit();
            }
            RecordFragment fragment = getVideoFragment();
            if (fragment == null) {
                addVideoFragment(cameraType);
            } else {
                getSupportFragmentManager().beginTransaction().show(fragment).commit();
                fragment.resumePreview();
            }
            videoPageTab.setTextSize(16);
            photoPageTab.setTextSize(13);
        } else {
            RecordFragment fragment = getVideoFragment();
            CameraConfigs.CameraFacing cameraFacing = CameraConfigs.CameraFacing.Back;
            if (fragment != null) {
                fragment.pausePreview();
                cameraFacing = fragment.getCameraType() == CameraType.FRONT ? CameraConfigs.CameraFacing.Front : CameraConfigs.CameraFacing.Back;
                getSupportFragmentManager().beginTransaction().hide(fragment).commit();
            }
            ImageCaptureFragment captureFragment = getPhotoFragment();
            if (captureFragment == null) {
                addPhotoFragment(cameraFacing);
            } else {
                getSupportFragmentManager().beginTransaction().show(captureFragment).commit();
                captureFragment.startCameraCapture();
            }
            videoPageTab.setTextSize(13);
            photoPageTab.setTextSize(16);
        }
        currentPage = page;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pageIndicator.getLayoutParams();
        params.leftMargin = indicatorBaseMargin + (page == 1 ? indicatorSlideRange : 0);
        pageIndicator.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fl_camera_switch_tip) {
            switchTipView.removeCallbacks(hideTipTask);
            switchTipView.setVisibility(View.GONE);
        } else if (id == R.id.tv_page_video) {
            requestPage(1);
        } else if (id == R.id.tv_page_photo) {
            requestPage(0);
        }
    }

    private void showDiscardDialog(final MaterialDialog.SingleButtonCallback confirmCallback) {
        new MaterialDialog.Builder(this)
                .content("是否放弃刚才拍摄的照片？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        ImageCaptureFragment fragment = getPhotoFragment();
                        if (fragment != null) {
                            fragment.clearPics();
                        }
                        confirmCallback.onClick(dialog, which);
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A published moment (request 400) closes this screen as well; other results continue the
        // publish flow (filter, video edit).
        if (RESULT_OK == resultCode && requestCode == 400) {
            finish();
        } else {
            postMomentHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (currentPage == 1) {
            RecordFragment fragment = getVideoFragment();
            if (fragment != null && (fragment.isRecording() || fragment.hasRecordedContent())) {
                fragment.showDiscardDialog(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        TimeCameraActivity.super.onBackPressed();
                    }
                }, null);
                return;
            }
        } else {
            ImageCaptureFragment fragment = getPhotoFragment();
            if (fragment != null && fragment.getPicPaths().size() > 0) {
                showDiscardDialog(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        TimeCameraActivity.super.onBackPressed();
                    }
                });
                return;
            }
        }
        super.onBackPressed();
    }
}
