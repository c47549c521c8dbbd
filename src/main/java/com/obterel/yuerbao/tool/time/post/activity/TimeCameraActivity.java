/*
 * Runs a full-screen camera screen with two pages, photo capture (page 0) and video recording
 * (page 1). Each page is hosted by its own fragment, created on the first visit and reused after
 * that. Tab taps and horizontal drags of the indicator both go through schedulePageSwitch, which
 * throttles them through a Handler. handlePageSwitch then asks before discarding captured work,
 * and switchToPage and switchFragments pause the old camera, carry its facing and portrait setting
 * over and bring up the new fragment. Finished photos arrive through the TuSdk component delegate
 * and are posted or only saved, depending on whether a current baby exists; finished videos are
 * posted from the record listener.
 */
package com.obterel.yuerbao.tool.time.post.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.dialog.InputDialog;
import com.obterel.yuerbao.dialog.YBDialogAction;
import com.obterel.yuerbao.tool.R;
import com.obterel.yuerbao.tool.time.edit.model.MomentAddFirstEvent;
import com.obterel.yuerbao.tool.time.post.helper.EventPostHelper;
import com.duanqu.struct.recorder.CameraType;
import com.valsaro.android.analyse.annotations.PageName;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.filter.FilterEvent;
import com.valsaro.android.filter.ImageCaptureFragment;
import com.valsaro.android.materialdialogs.DialogAction;
import com.valsaro.android.materialdialogs.MaterialDialog;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.DensityUtils;
import com.valsaro.android.utils.PrefUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.videosdk.recorder.RecordFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.hardware.CameraConfigs;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.modules.components.TuSdkComponent;

/**
 * 快速拍照
 */
@Router(bundleName = "Tool", value = "yb/time/publish_moment")
@PageName("快捷拍摄")
public class TimeCameraActivity extends BaseActivity implements View.OnClickListener, TuSdkComponent.TuSdkComponentDelegate {

    /**
     * Tab labels; applyPageSwitch sets the selected one to size 16 and the other to 13.
     */
    private TextView videoPageTab;
    private TextView photoPageTab;
    /**
     * Sliding marker whose leftMargin encodes the page: indicatorBaseMargin means photo,
     * indicatorBaseMargin + indicatorSlideRange means video, and values in between appear while
     * dragging.
     */
    private View pageIndicator;
    /**
     * Lower and upper recording limits handed to the RecordFragment in addVideoFragment.
     */
    private int minRecordDuration = 6000;
    private int maxRecordDuration = 60000;
    private final int maxPhotoCount = 20;
    /**
     * Width in pixels the indicator may travel. At a density of 3 it is 150, so the snap threshold
     * in snapIndicator is 75.
     */
    private int indicatorSlideRange = DensityUtils.dp2px(50);
    /**
     * Left margin that puts the indicator at the photo position: half the screen width minus 75dp.
     * It is fixed once, when the activity is constructed.
     */
    private final int indicatorBaseMargin = DensityUtils.getScreenWidth() / 2 - DensityUtils.dp2px(75);
    private View switchTipView;
    private Runnable hideTipTask;
    /**
     * Page now shown: -1 until the first switch, then 0 for photo or 1 for video.
     */
    private int currentPage = -1;
    /**
     * Minimum spacing in milliseconds between page switches, enforced by schedulePageSwitch
     * against lastSwitchTime.
     */
    private final long pageSwitchDelay = 1200;
    /**
     * Set by switchToPage and cleared by applyPageSwitch. While it is set, onScroll ignores drags
     * and snapIndicator does not schedule a switch.
     */
    private boolean pageSwitching = false;
    private long lastSwitchTime;
    private GestureDetector gestureDetector;
    /**
     * Set when the user leaves for system settings from the permission dialog, so onResume knows
     * to ask for the camera permission again.
     */
    private boolean returnFromSettings;

    /**
     * Opens the screen on the photo page.
     */
    public static void launch(Context context, MomentAddFirstEvent event) {
        launchWithType(context, "publish_type_photo", event);
    }

    /**
     * Only the exact value "publish_type_video" opens the video page. Any other value, including
     * null, starts on the photo page after the camera permission request.
     */
    public static void launchWithType(Context context, String publishType, MomentAddFirstEvent event) {
        Intent intent = new Intent(context, TimeCameraActivity.class);
        intent.putExtra("first_event", event);
        intent.putExtra("publish_type", publishType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved bundle means fragments from a previous instance are
        // not restored, so the camera fragments are always built through the page-switch path.
        super.onCreate(null);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.time_activity_camera);
        initSwitchTip();
        // The photo page is not opened directly. It appears only when the permission chain reaches
        // proceedWithPhoto, whereas the video page is opened right away.
        boolean openVideo = "publish_type_video".equals(getIntent().getStringExtra("publish_type"));
        if (!openVideo) { // 默认为拍照tab，需要做相机权限校验
            TimeCameraPermissionHelper.requestCamera(this);
        } else { // 打开视频tab
            int pageToGo = openVideo ? 1 : 0;
            switchToPage(pageToGo);
        }
        // Registration here is paired with unregistering in onDestroy; it delivers FilterEvent to
        // onEventMainThread.
        EventBus.getDefault().register(this);
    }

    /**
     * Creates the video fragment, configured with the recording limits, preview style 4 and a
     * finish listener. A finished recording posts its result intent and closes this screen. The
     * fragment is tagged so getVideoFragment can find it later.
     */
    private RecordFragment addVideoFragment(CameraType openCameraType, boolean keepPortrait) {
        RecordFragment recordFragment = RecordFragment.newInstance(openCameraType, keepPortrait);
        recordFragment.setMinRecordDuration(minRecordDuration);
        recordFragment.setMaxRecordDuration(maxRecordDuration);
        recordFragment.setPreviewStyle(4);
        recordFragment.setOnRecordFinishListener(new RecordFragment.OnRecordFinishListener() {
            @Override
            public void onRecordFinish(Intent data) {
                EventPostHelper.postVideo(data, null, null, TimeCameraActivity.this);
                finish();
            }
        });
        // The tag "RecordFragment" must match the lookup in getVideoFragment, or each visit to the
        // video page would add a new fragment.
        getSupportFragmentManager().beginTransaction().a(
                R.id.fl_time_camera_video_container, recordFragment, "RecordFragment").c();
        return recordFragment;
    }

    private RecordFragment getVideoFragment() {
        return (RecordFragment) getSupportFragmentManager().findFragmentByTag("RecordFragment");
    }

    /**
     * Creates the multi-shot photo fragment, limited to maxPhotoCount pictures. Its results come
     * back to onComponentFinished because this activity is the component delegate.
     */
    private ImageCaptureFragment addPhotoFragment(CameraConfigs.CameraFacing openCameraType, boolean keepPortrait) {
        final ImageCaptureFragment captureFragment = ImageCaptureFragment.newInstance(openCameraType, keepPortrait);
        captureFragment.setMultiCapture(true);
        captureFragment.setMaxCaptureCount(maxPhotoCount);
        captureFragment.setPreviewStyle(4);
        // The button label follows the same test as onComponentFinished: with a current baby the
        // photos are posted, without one they are only saved.
        captureFragment.setNextText(BabyManager.getInstance().getCurrentBaby() == null ? "保存" : "下一步");
        captureFragment.setComponentDelegate(this);
        // Touches on the photo preview also drive the page drag. Returning false lets the preview
        // keep handling the same events itself.
        captureFragment.setPreviewTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                getGestureDetector(TimeCameraActivity.this).onTouchEvent(motionEvent);
                snapIndicator(motionEvent);
                return false;
            }
        });
        getSupportFragmentManager().beginTransaction().a(
                R.id.fl_time_camera_photo_container, captureFragment, "ImageCaptureFragment").c();
        return captureFragment;
    }

    private ImageCaptureFragment getPhotoFragment() {
        return (ImageCaptureFragment)getSupportFragmentManager().findFragmentByTag("ImageCaptureFragment");
    }

    /**
     * Shows the switch tip only on the first launch. The preference is cleared immediately, so
     * later launches skip it even if the tip is never tapped. The tip hides itself after ten
     * seconds.
     */
    private void initSwitchTip() {
        switchTipView = findViewById(R.id.fl_camera_switch_tip);
        switchTipView.setOnClickListener(this);
        if (PrefUtils.getBoolean(this, "show_camera_switch_tip", true)) {
            switchTipView.setVisibility(View.VISIBLE);
            switchTipView.postDelayed(getHideTipTask(), 10 * 1000);
            PrefUtils.putBoolean(this, "show_camera_switch_tip", false);
        }

        initPageTabs();
    }

    /**
     * Places the indicator at the photo position and makes the whole root layout a drag surface
     * for switching pages.
     */
    private void initPageTabs() {
        videoPageTab = (TextView)findViewById(R.id.tv_page_video);
        videoPageTab.setOnClickListener(this);
        photoPageTab = (TextView)findViewById(R.id.tv_page_photo);
        photoPageTab.setOnClickListener(this);
        pageIndicator = findViewById(R.id.ll_yuer_camera_page_indicator);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)pageIndicator.getLayoutParams();
        // If the layout supplied no params, fresh ones are built with a 4dp top margin so the cast
        // and margin writes below still work.
        if (null == params) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = DensityUtils.dp2px(4);
        }
        params.leftMargin = indicatorBaseMargin;
        pageIndicator.setLayoutParams(params);
        pageIndicator.setVisibility(View.VISIBLE);
        RelativeLayout rootlayout = (RelativeLayout)findViewById(R.id.rl_yuer_camera_root);
        // Returning true claims ACTION_DOWN, which Android requires before it delivers the move
        // and up events of the gesture to this listener.
        rootlayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                getGestureDetector(TimeCameraActivity.this).onTouchEvent(motionEvent);
                snapIndicator(motionEvent);
                return true;
            }
        });
    }

    /**
     * Created lazily and shared by the root layout and the photo preview, so both surfaces feed
     * one gesture state.
     */
    private GestureDetector getGestureDetector(Context context) {
        if (null == gestureDetector) {
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return super.onFling(e1, e2, velocityX, velocityY);
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (pageSwitching) {
                        return true;
                    }

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)pageIndicator.getLayoutParams();
                    if (null != params) {
                        int toReduce = params.leftMargin - indicatorBaseMargin;
                        int newMargin = (int)(toReduce - distanceX);
                        newMargin = Math.max(newMargin, 0);
                        newMargin = Math.min(newMargin, indicatorSlideRange);
                        if (toReduce != newMargin) {
                            params.leftMargin = indicatorBaseMargin + newMargin;
                            pageIndicator.setLayoutParams(params);
                        }
                    }

                    return true;
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    if (currentPage == 1) {
                        RecordFragment fragment = getVideoFragment();
                        if (null != fragment) {
                            fragment.setFocusPoint((Point)null);
                        }
                    }
                    return super.onDown(e);
                }
            });
        }
        return gestureDetector;
    }

    /**
     * When a drag is lifted or cancelled, the indicator snaps to whichever page is nearer. With
     * range 150, an offset of 40 is below 75 and selects photo, while 75 or more selects video.
     * This runs on every up event, including taps, and switchToPage ignores a request for the page
     * already shown.
     */
    private void snapIndicator(MotionEvent motionEvent) {
        if ((MotionEvent.ACTION_UP == motionEvent.getAction() || MotionEvent.ACTION_CANCEL == motionEvent.getAction())
                && !pageSwitching) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)pageIndicator.getLayoutParams();
            if (null != params) {
                if (params.leftMargin - indicatorBaseMargin < indicatorSlideRange / 2) {
                    schedulePageSwitch(0);
                } else {
                    schedulePageSwitch(1);
                }
            }
        }
    }

    /**
     * Runs from the Handler. Before leaving a page that holds captured photos or a running or
     * recorded video, it asks for confirmation. Confirming switches pages, and cancelling puts the
     * indicator back on the current page.
     */
    private void handlePageSwitch(final int page) {
        if (page == 1) {
            final ImageCaptureFragment captureFragment = getPhotoFragment();
            if (null != captureFragment && captureFragment.getCapturedPhotos().size() > 0) { // 已经拍摄了照片
                showDiscardDialog(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        switchToPage(page);
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        updateIndicatorPosition();
                    }
                });
            } else {
                switchToPage(page);
            }
        } else if (page == 0) {
            RecordFragment fragment = getVideoFragment();
            if (null != fragment && (fragment.isRecording() || fragment.hasRecordedVideo())) {
                fragment.showDiscardDialog(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        switchToPage(page);
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        updateIndicatorPosition();
                    }
                });
            } else {
                switchToPage(page);
            }
        }
    }

    /**
     * Moves the indicator to match currentPage. At -1 the margin is left as it is, and the params
     * are written back anyway.
     */
    private void updateIndicatorPosition() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)pageIndicator.getLayoutParams();
        if (null != params) {
            if (currentPage == 1) {
                params.leftMargin = indicatorBaseMargin + indicatorSlideRange;
            } else if (currentPage == 0){
                params.leftMargin = indicatorBaseMargin;
            }
            pageIndicator.setLayoutParams(params);
        }
    }

    /**
     * Delivers throttled switch requests. Every message uses what = 100 so schedulePageSwitch can
     * cancel a pending one.
     */
    private Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handlePageSwitch(msg.arg1);
        }
    };

    /**
     * The first request after a quiet period of 1200ms or more goes out at once, since
     * lastSwitchTime starts at 0. A request that comes sooner replaces any pending one and waits
     * out the remainder: 500ms after a switch, it fires 700ms later. Repeated taps therefore
     * collapse into the last target.
     */
    private void schedulePageSwitch(int targetPage) {
        long delta = System.currentTimeMillis() - lastSwitchTime;
        Message message = Message.obtain();
        message.what = 100;
        message.arg1 = targetPage;
        if (delta >= pageSwitchDelay) {
            pageHandler.sendMessage(message);
        } else {
            pageHandler.removeMessages(100);
            pageHandler.sendMessageDelayed(message, pageSwitchDelay - delta);
        }
    }

    /**
     * Requesting the page already shown does nothing, so repeated snaps and taps are harmless.
     * lastSwitchTime is stamped here, and that stamp is what schedulePageSwitch throttles against.
     */
    private void switchToPage(final int page) {
        if (currentPage == page) {
            return;
        }

        lastSwitchTime = System.currentTimeMillis();
        pageSwitching = true;

        if (page == 1) { // 切换到视频拍摄部分
            applyPageSwitch(page);
        } else { // 切换到拍照部分
            RecordFragment fragment = getVideoFragment();
            if (null != fragment) {
                // A recording in progress is stopped without a callback before the recorder page
                // is left.
                if (fragment.isRecording()) { // 正在录视频
                    fragment.stopRecording((RecordFragment.StopRecordCallback)null);
                }
                applyPageSwitch(page);
            } else {
                applyPageSwitch(page);
            }
        }
    }

    /**
     * The delay is 400ms when a fragment for the old page exists and 0 on the first open. After
     * it, the target fragment is created or restarted with the old camera's facing and portrait
     * setting. Then the old fragment goes through its own transaction, and 200ms later it gets its
     * resume call. Each delayed step returns early if the activity is finishing.
     */
    private void switchFragments(final int page) {
        // 先暂停当前页的相机，再延迟显示目标页并隐藏当前页
        if (page == 1) { // 切换到视频拍摄部分
            final ImageCaptureFragment captureFragment = getPhotoFragment();
            long pauseCaptureDuration = 0;
            if (null != captureFragment) {
                pauseCaptureDuration = 400;
                captureFragment.pauseCapture();
            }
            pageIndicator.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }

                    boolean keepPortrait = true;
                    CameraType openCameraType = CameraType.BACK;
                    if (null != captureFragment) {
                        keepPortrait = captureFragment.isKeepPortrait();
                        // Facing is mapped between the two SDKs' enums; anything other than Front
                        // becomes BACK.
                        openCameraType = captureFragment.getCameraFacing() == CameraConfigs.CameraFacing.Front ? CameraType.FRONT : CameraType.BACK;
                    }

                    RecordFragment fragment = getVideoFragment();
                    if (null == fragment) {
                        addVideoFragment(openCameraType, keepPortrait);
                    } else {
                        fragment.setKeepPortrait(keepPortrait);
                        getSupportFragmentManager().beginTransaction().c(fragment).c();
                        fragment.startRecorder();
                    }

                    if (null != captureFragment) {
                        getSupportFragmentManager().beginTransaction().b(captureFragment).c();
                    }

                    pageIndicator.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }

                            if (null != captureFragment) {
                                captureFragment.resumeCapture();
                            }
                        }
                    }, 200);
                }
            }, pauseCaptureDuration);
        } else if (page == 0) { // 切换到拍照部分
            final RecordFragment fragment = getVideoFragment();
            long pauseUnitDuration = 0;
            if (null != fragment) {
                pauseUnitDuration = 400;
                fragment.pauseRecorder();
            }
            pageIndicator.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }

                    boolean keepPortrait = true;
                    CameraConfigs.CameraFacing openCameraType = CameraConfigs.CameraFacing.Back;
                    if (null != fragment) {
                        keepPortrait = fragment.isKeepPortrait();
                        // Facing mapping back to the photo SDK; anything other than FRONT becomes
                        // Back.
                        openCameraType = fragment.getCameraType() == CameraType.FRONT ? CameraConfigs.CameraFacing.Front : CameraConfigs.CameraFacing.Back;
                    }

                    ImageCaptureFragment captureFragment = getPhotoFragment();
                    if (null == captureFragment) {
                        addPhotoFragment(openCameraType, keepPortrait);
                    } else {
                        captureFragment.setKeepPortrait(keepPortrait);
                        getSupportFragmentManager().beginTransaction().c(captureFragment).c();
                        captureFragment.startCapture();
                    }

                    if (null != fragment) {
                        getSupportFragmentManager().beginTransaction().b(fragment).c();
                    }

                    pageIndicator.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }

                            if (null != fragment) {
                                fragment.resumeRecorder();
                            }
                        }
                    }, 200);
                }
            }, pauseUnitDuration);
        }
    }

    /**
     * switchFragments only posts delayed work, so currentPage, the tab sizes and the indicator
     * update here right away, before the fragments finish changing. currentPage must be set before
     * updateIndicatorPosition, which reads it.
     */
    private void applyPageSwitch(int page) {
        switchFragments(page);
        if (page == 1) {
            videoPageTab.setTextSize(16);
            photoPageTab.setTextSize(13);
        } else {
            videoPageTab.setTextSize(13);
            photoPageTab.setTextSize(16);
        }
        currentPage = page;
        updateIndicatorPosition();
        pageSwitching = false;
    }

    /**
     * Built once so onClick can remove the same Runnable that initSwitchTip posted.
     */
    private Runnable getHideTipTask() {
        if (null == hideTipTask) {
            hideTipTask = new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    switchTipView.setVisibility(View.GONE);
                }
            };
        }
        return hideTipTask;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fl_camera_switch_tip) {
            // Cancels the pending auto-hide, because the tip is being hidden now.
            switchTipView.removeCallbacks(hideTipTask);
            switchTipView.setVisibility(View.GONE);
        } else if (id == R.id.tv_page_video) {
            schedulePageSwitch(1);
        } else if (id == R.id.tv_page_photo) {
            schedulePageSwitch(0);
        }
    }

    /**
     * Photo-page discard prompt. Confirming first clears the captured photos, so the checks in
     * handlePageSwitch and onBackPressed then see an empty list, and only then runs
     * confirmCallback. cancelCallback is handed to the builder unchanged and may be null.
     */
    private void showDiscardDialog(MaterialDialog.SingleButtonCallback confirmCallback, final MaterialDialog.SingleButtonCallback cancelCallback) {
        final MaterialDialog.SingleButtonCallback discardAction = confirmCallback;
        new MaterialDialog.Builder(this)
                .b("是否放弃刚才拍摄的照片？")
                .c("确定")
                .d("取消")
                .a(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        ImageCaptureFragment fragment = getPhotoFragment();
                        if (null != fragment) {
                            fragment.clearCapturedPhotos();
                        }
                        if (null != discardAction) {
                            discardAction.onClick(dialog, which);
                        }
                    }
                })
                .b(cancelCallback)
                .b().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. When request 400 comes back successful, this screen closes as
        // well.
        if (-1 == resultCode && requestCode == 400) {
            finish();
        }
    }

    @Override
    public void onComponentFinished(TuSdkResult result, Error error, TuFragment tuFragment) {
        if (null == result || CollectionUtils.isEmpty(result.images)) {
            return;
        }

        List<String> pngPaths = new ArrayList<String>(result.images.size());
        for (ImageSqlInfo imageSqlInfo : result.images) {
            if (!TextUtils.isEmpty(imageSqlInfo.path)) {
                pngPaths.add(imageSqlInfo.path);
            }
        }

        if (null != BabyManager.getInstance().getCurrentBaby()) { // 下一步
            EventPostHelper.postPhotos(pngPaths, null, this, null, true);
        } else {
            showSaveMessage("照片保存成功");
        }
    }

    /**
     * Whichever branch runs, the screen ends with the toast and finish. The first time, the
     * one-time tip dialog is shown first and its dismissal triggers them. The preference is
     * cleared before the dialog opens, so the tip is never shown again.
     */
    private void showSaveMessage(final String message) {
        if (PrefUtils.getBoolean(this, "show_no_permission_dialog", true)) { // 显示保存提示
            PrefUtils.putBoolean(this, "show_no_permission_dialog", false);
            InputDialog inputDialog = new InputDialog.InputDialogBuilder(this)
                    .title((CharSequence)"小提示")
                    .content("由于你对关注的宝宝都没有发布权限，所以我们提供了保存功能让你正常使用育儿宝相机哦~")
                    .positiveText("知道了").callback(new InputDialog.YBDialogCallback() {
                        @Override
                        public void onClick(InputDialog inputDialog, YBDialogAction yBDialogAction) {
                            inputDialog.dismiss();
                        }
                    }).build();
            inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    ToastUtils.showToast(message);
                    TimeCameraActivity.this.finish();
                }
            });
            inputDialog.show();
        } else {
            ToastUtils.showToast(message);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (currentPage == 1) {
            RecordFragment fragment = getVideoFragment();
            if (null != fragment && (fragment.isRecording() || fragment.hasRecordedVideo())) {
                fragment.showDiscardDialog(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        TimeCameraActivity.super.onBackPressed();
                    }
                }, null);
            } else {
                super.onBackPressed();
            }
        } else {
            ImageCaptureFragment fragment = getPhotoFragment();
            if (null != fragment && fragment.getCapturedPhotos().size() > 0) {
                showDiscardDialog(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        TimeCameraActivity.super.onBackPressed();
                    }
                }, null);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FilterEvent filterEvent) {
        if (currentPage == 0) {
            ImageCaptureFragment fragment = getPhotoFragment();
            if (fragment != null) {
                fragment.clearCapturedPhotos();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering matches the registration made in onCreate.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before re-requesting, so returning from settings triggers only one
        // new camera request.
        if (returnFromSettings) {
            returnFromSettings = false;
            TimeCameraPermissionHelper.requestCamera(this);
        }
    }

    /**
     * Rationale hook for the camera permission; it moves on to asking for the record-audio
     * permission.
     */
    public void showCameraRationale() {
        TimeCameraPermissionHelper.requestRecordAudio(this);
    }

    /**
     * A denied or permanently refused camera permission shows the settings dialog. The same
     * applies to the audio and storage callbacks below, each with its own message.
     */
    public void onCameraDenied() {
        showPermissionDialog(this, com.valsaro.android.videosdk.R.string.string_permission_camera);
    }

    public void onCameraNeverAskAgain() {
        showPermissionDialog(this, com.valsaro.android.videosdk.R.string.string_permission_camera);
    }

    /**
     * After the camera permission is granted, storage is requested next.
     */
    public void proceedWithCamera() {
        TimeCameraPermissionHelper.requestStorage(this);
    }

    public void onRecordAudioDenied() {
        showPermissionDialog(this, com.valsaro.android.videosdk.R.string.string_permission_record_audio);
    }

    public void onRecordAudioNeverAskAgain() {
        showPermissionDialog(this, com.valsaro.android.videosdk.R.string.string_permission_record_audio);
    }

    // 用于拍照
    public void proceedWithPhoto() {
        // switchToPage(0) builds the photo fragment on its first call, because none exists yet.
        switchToPage(0);
    }

    public void onStorageDenied() {
        showPermissionDialog(this, com.valsaro.android.videosdk.R.string.string_permission_storage);
    }

    public void onStorageNeverAskAgain() {
        showPermissionDialog(this, com.valsaro.android.videosdk.R.string.string_permission_storage);
    }

    /**
     * Offers two choices. Going to settings marks returnFromSettings so onResume repeats the
     * camera request, and cancelling closes the given activity.
     */
    private void showPermissionDialog(final Activity activity, int stringId) {
        if (activity == null) return;
        new android.support.v7.app.AlertDialog.Builder(activity, com.valsaro.android.videosdk.R.style.PermissionsDialog)
                .a("权限申请").a(false).b(stringId).a("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                returnFromSettings = true;
                activity.startActivity(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"));
            }
        }).b("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        }).c();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results to TimeCameraPermissionHelper after the framework's own
        // handling.
        TimeCameraPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
