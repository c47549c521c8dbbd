/*
 * Hosts a camera screen that takes photos, records video segments and applies beauty and sticker
 * effects to the preview. The fragment reads a CaptureConfig from its arguments, binds the layout
 * and shows the photo or video control panel. Each panel is inflated from its ViewStub the first
 * time that page is shown. In mode 0 a horizontal drag on the touch layer slides a page indicator,
 * and releasing it snaps to a page through the same discard-confirmation path as tapping a tab.
 * Camera, accelerometer, music, sound and sticker download follow the lifecycle from onResume to
 * onDestroyView. onBackPressed lets the host activity send the back key through the open panel and
 * discard dialogs first.
 */
package com.valsaro.android.cameraview.capture;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.minebex.android.hbrouter.HBRouter;
import com.google.android.cameraview.CameraView;
import com.google.android.cameraview.record.base.BaseRecorderWrapper;
import com.google.android.cameraview.record.base.RecordListener;
import com.google.android.cameraview.record.mediacodec.MediaCodecRecorderWrapper;
import com.google.android.cameraview.record.mediarecorder.MediaRecorderWrapper;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.cameraview.R;
import com.valsaro.android.cameraview.capture.image.ImageCaptureControlView;
import com.valsaro.android.cameraview.capture.video.VideoCaptureControlView;
import com.valsaro.android.cameraview.sticker.StickerAdapter;
import com.valsaro.android.cameraview.sticker.StickerDialog;
import com.valsaro.android.cameraview.sticker.StickerItem;
import com.valsaro.android.cameraview.sticker.StickerListRequest;
import com.valsaro.android.cameraview.sticker.StickerListResult;
import com.valsaro.android.cameraview.utils.CaptureConfig;
import com.valsaro.android.cameraview.utils.MediaPaths;
import com.valsaro.android.cameraview.music.utils.MusicCacheUtils;
import com.valsaro.android.net.downlaod.Downloader;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.android.utils.ToastUtils;
import com.sensetime.stmobile.utils.Accelerometer;
import com.sensetime.stmobile.utils.STLicenseUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 摄像头录制界面
 */

public class CameraCaptureFragment extends BaseFragment {
    // captureConfig.pageMode: 0 拍照和录像都可切换, 1 仅拍照, 2 仅录像
    private static final int PAGE_VIDEO = 0;
    /**
     * Page ids double as the currentPage value and are compared against the ints passed to
     * requestPageSwitch and showPage.
     */
    private static final int PAGE_PHOTO = 1;

    /**
     * Distance in pixels the indicator slides between the photo position (offset 0) and the video
     * position (offset equal to this range).
     */
    private int indicatorScrollRange = ScreenUtils.dpToPx(50);
    /**
     * Left margin of the indicator on the photo page: half the screen width minus 75dp, so the
     * video position is this plus 50dp.
     */
    private final int indicatorBaseMargin = ScreenUtils.getScreenWidth() / 2 - ScreenUtils.dpToPx(75);
    /**
     * Starts at -1 so that the first showPage call never hits the same-page early return.
     */
    private int currentPage = -1;

    private View controlContainer;
    private LinearLayout mixMusicLayout;
    private ImageView beautySwitch;
    private CameraView cameraView;
    private View stickerView;
    private TextView stickerNewTag;
    private View flashView;
    private Accelerometer accelerometer = null;
    private ViewStub imageCaptureStub, recordStub;
    private ImageCaptureControlView imageCaptureView;
    private VideoCaptureControlView videoCaptureView;
    private View timeBottomView;
    private View captureBottomBg;
    private View indicatorView;
    private TextView videoPageTab, photoPageTab;

    private GestureDetector gestureDetector;
    /**
     * Set in onCreate from the license check and used afterwards to gate beauty, stickers and the
     * MediaCodec recorder.
     */
    private boolean hasLicense = false;
    private CaptureConfig captureConfig;
    /**
     * Kept so a photo panel inflated after setPictureTakenListener still receives the listener.
     */
    private ImageCaptureControlView.PicturesSelectedListener pictureTakenListener;

    /**
     * Sticker chosen in the dialog or preset from a URL; handed to the dialog when it is first
     * created so it can show the current choice.
     */
    private StickerItem currentSticker;
    private Downloader stickerDownloader;
    private StickerDialog stickerDialog;

    /**
     * Reads a parcelled CaptureConfig under "capture_config" or, if none, builds one with beauty
     * and stickers on and the scene from "scene_id" (default 0); scene 1 gives pageMode 2 (video
     * only), any other scene pageMode 0. stickerUrl is always overwritten from the "sticker" key,
     * even on a parcelled config.
     */
    public static CameraCaptureFragment createFromBundle(Bundle bundle, boolean hasBabyPublishPermission) {
        CaptureConfig config = null;
        if (bundle != null) {
            config = bundle.getParcelable("capture_config");
        }
        if (config == null) {
            config = new CaptureConfig();
            config.scene = HBRouter.getInt(bundle, "scene_id", 0);
            config.pageMode = config.scene == 1 ? 2 : 0;
            config.beautyEnabled = true;
            config.stickerEnabled = true;
        }
        config.stickerUrl = HBRouter.getString(bundle, "sticker");
        return newInstance(config, hasBabyPublishPermission);
    }

    /**
     * Stores the config and the permission flag in the arguments bundle, where onCreate reads the
     * config back.
     */
    public static CameraCaptureFragment newInstance(CaptureConfig config, boolean hasBabyPublishPermission) {
        CameraCaptureFragment fragment = new CameraCaptureFragment();
        Bundle args = new Bundle();
        args.putParcelable("capture_config", config);
        args.putBoolean("has_baby_publish_permission", hasBabyPublishPermission);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config must be present here; a fragment not built through newInstance would have no
        // arguments to read.
        captureConfig = getArguments().getParcelable("capture_config");
        // Scene 2 forces photo-only mode regardless of what the caller set.
        if (captureConfig.scene == 2) {
            captureConfig.pageMode = 1;
        }
        hasLicense = STLicenseUtils.checkLicense(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.camera_frag_camera_capture, container, false);
        bindViews(rootView);
        // Modes 1 and 2 pin a single page; only mode 0 uses defaultPage and installs the swipe
        // handler, so swiping and snapping exist only in mode 0.
        if (captureConfig.pageMode == 1) {
            showPage(PAGE_PHOTO);
        } else if (captureConfig.pageMode == 2) {
            showPage(PAGE_VIDEO);
        } else {
            // Any defaultPage other than PAGE_PHOTO takes the video branch inside showPage.
            showPage(captureConfig.defaultPage);
            rootView.findViewById(R.id.fl_touch_handle).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The listener returns false so the view's own touch handling still runs; the
                    // detector moves the indicator during the drag and snapIndicator settles it on
                    // release.
                    getGestureDetector(getActivity()).onTouchEvent(event);
                    snapIndicator(event);
                    return false;
                }
            });
        }
        // Runs after bindViews so cameraView exists; with a URL it also opens the sticker panel.
        applySticker(captureConfig.stickerUrl);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // accelerometer and cameraView are created in bindViews, so this depends on onCreateView
        // having run.
        accelerometer.start();
        cameraView.start();
        if (videoCaptureView != null) {
            videoCaptureView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoCaptureView != null) {
            // A running recording is paused rather than stopped so its segments survive; otherwise
            // only the background music is paused.
            if (videoCaptureView.isRecording()) {
                videoCaptureView.pauseRecord((RecordListener) null);
            } else {
                videoCaptureView.pauseMusic();
            }
        }
        accelerometer.stop();
        cameraView.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases every resource started for this view and cancels a pending sticker download so
        // its callbacks do not touch released views.
        cameraView.release();
        if (videoCaptureView != null) {
            videoCaptureView.releaseMusic();
        }
        if (imageCaptureView != null) {
            imageCaptureView.releaseSound();
        }
        if (stickerDownloader != null) {
            stickerDownloader.cancel();
        }
        MusicCacheUtils.uploadAndClearClicks();
    }

    /**
     * Looks up views and applies config gating: sticker and beauty buttons, and the camera's
     * effects, are on only when the license check passed and the matching flag is set.
     */
    private void bindViews(View rootView) {
        rootView.findViewById(R.id.iv_back).setOnClickListener(clickListener);
        flashView = rootView.findViewById(R.id.iv_capture_flash);
        controlContainer = rootView.findViewById(R.id.fl_capture_control_container);
        mixMusicLayout = rootView.findViewById(R.id.ll_mix_music);
        stickerView = rootView.findViewById(R.id.rl_sticker);
        stickerView.setVisibility(hasLicense && captureConfig.stickerEnabled ? View.VISIBLE : View.GONE);
        stickerView.setOnClickListener(clickListener);
        // Scene 1 lifts the sticker button to 43dp from the bottom.
        if (captureConfig.scene == 1) {
            ((ViewGroup.MarginLayoutParams) stickerView.getLayoutParams()).bottomMargin = ScreenUtils.dpToPx(43);
        }
        if (hasLicense && captureConfig.stickerEnabled) {
            loadStickers();
            // The new-tag label is looked up only in this branch, so it is only used from the
            // loadStickers callback, which exists under the same condition.
            stickerNewTag = rootView.findViewById(R.id.tv_sticker_new_tag);
        }
        beautySwitch = rootView.findViewById(R.id.iv_beauty_switch);
        beautySwitch.setVisibility(hasLicense && captureConfig.beautyEnabled ? View.VISIBLE : View.GONE);
        beautySwitch.setOnClickListener(clickListener);
        cameraView = rootView.findViewById(R.id.camera_view);
        cameraView.setBeautyEnabled(hasLicense && captureConfig.beautyEnabled);
        cameraView.setStickerEnabled(hasLicense && captureConfig.stickerEnabled);
        accelerometer = new Accelerometer(getActivity().getApplicationContext());
        rootView.findViewById(R.id.iv_switch_camera_facing).setOnClickListener(clickListener);
        imageCaptureStub = rootView.findViewById(R.id.vs_image_capture);
        recordStub = rootView.findViewById(R.id.vs_record);
        videoPageTab = rootView.findViewById(R.id.tv_page_video);
        videoPageTab.setOnClickListener(clickListener);
        photoPageTab = rootView.findViewById(R.id.tv_page_photo);
        photoPageTab.setOnClickListener(clickListener);
        timeBottomView = rootView.findViewById(R.id.ll_time_camera_bottom);
        captureBottomBg = rootView.findViewById(R.id.v_capture_bottom_bg);
        indicatorView = rootView.findViewById(R.id.ll_yuer_camera_page_indicator);
        // If the layout gives no params, a wrap-content one with a 4dp top margin is created;
        // either way the indicator starts at the photo position.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = ScreenUtils.dpToPx(4);
        }
        params.leftMargin = indicatorBaseMargin;
        indicatorView.setLayoutParams(params);
        // The page tab row is shown only when both pages are switchable.
        timeBottomView.setVisibility(captureConfig.pageMode == 0 ? View.VISIBLE : View.GONE);
    }

    private void loadStickers() {
        StickerListRequest request = new StickerListRequest();
        // 缓存一天（秒）
        request.setCacheTime(86400);
        // Errors are ignored, so the new-tag label and the dialog just keep their current state.
        request.setCallback(new ResultCallback<StickerListResult>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(StickerListResult result) {
                // Skips UI updates when the activity is already gone, since the result can arrive
                // after the screen closes.
                if (!AndroidUtils.isActivityDestroyed(getActivity())) {
                    // An empty or null new-tag text hides the label; otherwise the label shows
                    // that text.
                    if (TextUtils.isEmpty(result.mNewTag)) {
                        stickerNewTag.setVisibility(View.GONE);
                    } else {
                        stickerNewTag.setVisibility(View.VISIBLE);
                        stickerNewTag.setText(result.mNewTag);
                    }
                    // Forwards the list only if the panel was already opened; the dialog is
                    // created lazily in toggleStickerPanel.
                    if (stickerDialog != null) {
                        stickerDialog.onStickersLoaded(result);
                    }
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });

        addRequest(request);
    }

    /**
     * Can be called before or after the photo panel exists: the value is stored for later
     * inflation and applied at once if the panel is already there.
     */
    public void setPictureTakenListener(ImageCaptureControlView.PicturesSelectedListener pictureTakenListener) {
        this.pictureTakenListener = pictureTakenListener;
        if (imageCaptureView != null) {
            imageCaptureView.setOnPictureTakenListener(pictureTakenListener);
        }
    }

    /**
     * Switches the visible control panel, inflating it on first use; the null checks make sure
     * each ViewStub is inflated once, as ViewStub allows only one inflate.
     */
    private void showPage(int page) {
        if (currentPage == page) {
            return;
        }

        if (page == PAGE_PHOTO) {
            // The music mixing entry belongs only to the video page.
            mixMusicLayout.setVisibility(View.GONE);
            if (videoCaptureView != null) {
                videoCaptureView.setVisibility(View.GONE);
            }
            if (imageCaptureView == null) {
                imageCaptureView = (ImageCaptureControlView) imageCaptureStub.inflate();
                imageCaptureView.bindCameraView(cameraView);
                // The panel's own label is visible only in photo-only mode, where the tab row is
                // hidden.
                imageCaptureView.setLabelVisibility(captureConfig.pageMode == 1
                        ? View.VISIBLE : View.INVISIBLE);
                imageCaptureView.setScene(captureConfig.scene);
                imageCaptureView.setCaptureFlashView(flashView);
                imageCaptureView.setCameraControllerView(controlContainer);
                imageCaptureView.setMaxPicCount(captureConfig.maxPicCount);
                imageCaptureView.setOnPictureTakenListener(pictureTakenListener);
            }
            imageCaptureView.setVisibility(View.VISIBLE);
        } else {
            mixMusicLayout.setVisibility(View.VISIBLE);
            if (imageCaptureView != null) {
                imageCaptureView.setVisibility(View.GONE);
            }
            if (videoCaptureView == null) {
                videoCaptureView = (VideoCaptureControlView) recordStub.inflate();
                BaseRecorderWrapper recordHandler;
                // recorderType 1 selects the MediaRecorder wrapper; any other value selects the
                // MediaCodec wrapper, which receives the license flag. The same instance is given
                // to the camera view and to the control panel so both drive one recorder.
                if (captureConfig.recorderType == 1) {
                    recordHandler = new MediaRecorderWrapper();
                } else {
                    recordHandler = new MediaCodecRecorderWrapper(hasLicense);
                }
                cameraView.setRecorder(recordHandler);
                videoCaptureView.init(recordHandler, captureConfig);
                videoCaptureView.setMixMusicIcon(mixMusicLayout);
                videoCaptureView.setFragment(this);
                // The top control bar is hidden while a dialog from the video panel is open and
                // shown again when it closes.
                videoCaptureView.setOnDialogToggleListener(new VideoCaptureControlView.DialogToggleListener() {
                    @Override
                    public void onOpen() {
                        controlContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onClose() {
                        controlContainer.setVisibility(View.VISIBLE);
                    }
                });
                videoCaptureView.setLabelVisibility(captureConfig.pageMode == 2
                        ? View.VISIBLE : View.INVISIBLE);
            }
            videoCaptureView.setVisibility(View.VISIBLE);
        }
        // Runs for both branches so currentPage and the tabs always match the panel just shown.
        updatePageTabs(page);
    }

    /**
     * Leaving a page with unsaved work asks for confirmation first: pictures already taken block a
     * switch to video, and a running recording or saved segments block a switch to photo.
     */
    private void requestPageSwitch(final int page) {
        if (page == PAGE_VIDEO) {
            if (imageCaptureView != null && imageCaptureView.getPicPaths().size() > 0) {
                showDiscardPhotoDialog(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        showPage(page);
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // On cancel the indicator is moved back to the current page's position,
                        // undoing where the drag left it.
                        updateIndicatorMargin();
                    }
                });
            } else {
                showPage(page);
            }
        } else if (page == PAGE_PHOTO) {
            if (videoCaptureView != null && (videoCaptureView.isRecording() || videoCaptureView.hasVideoParts())) {
                showDiscardVideoDialog(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        showPage(page);
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        updateIndicatorMargin();
                    }
                });
            } else {
                showPage(page);
            }
        }
    }

    /**
     * The positive button clears the pictures before running confirmClick. The dismiss listener
     * also runs cancelClick with null arguments whenever the dialog closes, including after the
     * positive button; in the page-switch case that only recomputes the indicator for the page
     * then current.
     */
    private void showDiscardPhotoDialog(final MaterialDialog.SingleButtonCallback confirmClick, final MaterialDialog.SingleButtonCallback cancelClick) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .content("是否放弃刚才拍摄的照片？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (imageCaptureView != null) {
                            imageCaptureView.clearPictures();
                        }
                        if (confirmClick != null) {
                            confirmClick.onClick(dialog, which);
                        }
                    }
                })
                .onNegative(cancelClick)
                .build();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cancelClick != null) {
                    cancelClick.onClick(null, null);
                }
            }
        });
        dialog.show();
    }

    /**
     * Same shape as the photo dialog, but confirming discards the recorded video through
     * discardRecord before confirmClick runs; public so other callers can reuse it.
     */
    public void showDiscardVideoDialog(final MaterialDialog.SingleButtonCallback confirmClick, final MaterialDialog.SingleButtonCallback cancelClick) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .content("是否放弃刚才录制的视频？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (videoCaptureView != null) {
                            videoCaptureView.discardRecord();
                        }
                        if (confirmClick != null) {
                            confirmClick.onClick(dialog, which);
                        }
                    }
                })
                .onNegative(cancelClick)
                .build();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cancelClick != null) {
                    cancelClick.onClick(null, null);
                }
            }
        });
        dialog.show();
    }

    /**
     * Records the page, then in mode 0 enlarges the active tab (16 versus 13, in sp for
     * setTextSize) and moves the indicator; in single-page modes the indicator is hidden.
     */
    private void updatePageTabs(int page) {
        currentPage = page;
        if (captureConfig.pageMode == 0) {
            if (page == PAGE_VIDEO) {
                videoPageTab.setTextSize(16f);
                photoPageTab.setTextSize(13f);
            } else {
                videoPageTab.setTextSize(13f);
                photoPageTab.setTextSize(16f);
            }
            updateIndicatorMargin();
        } else {
            hideIndicator();
        }
    }

    private void hideIndicator() {
        indicatorView.setVisibility(View.GONE);
    }

    /**
     * Puts the indicator at the exact position for currentPage: base plus the scroll range for
     * video, base alone for photo; any other value leaves the margin unchanged.
     */
    private void updateIndicatorMargin() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
        if (params != null) {
            if (currentPage == PAGE_VIDEO) {
                params.leftMargin = indicatorBaseMargin + indicatorScrollRange;
            } else if (currentPage == PAGE_PHOTO) {
                params.leftMargin = indicatorBaseMargin;
            }
            indicatorView.setLayoutParams(params);
        }
    }

    /**
     * Created on first touch and reused; the context is taken from the first caller.
     */
    private GestureDetector getGestureDetector(Context context) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return super.onFling(e1, e2, velocityX, velocityY);
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // Multi-finger scrolls are consumed without moving the indicator.
                    if (e2 != null && e2.getPointerCount() > 1) {
                        return true;
                    }
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
                    if (params != null) {
                        // Drags the indicator by the scroll delta and clamps its offset to
                        // 0..indicatorScrollRange. distanceX is the previous minus the current x,
                        // so a finger moving right gives a negative value and a larger offset.
                        // Example with a range of 100px: offset 100, distanceX 30 gives 70; offset
                        // 90, distanceX -30 gives 120, clipped to 100.
                        int scrollOffset = params.leftMargin - indicatorBaseMargin;
                        float movedLength = scrollOffset - distanceX;
                        int clippedOffset = Math.min(Math.max((int) movedLength, 0), indicatorScrollRange);
                        // Layout params are reapplied only when the clamped offset actually
                        // changed.
                        if (scrollOffset != clippedOffset) {
                            params.leftMargin = indicatorBaseMargin + clippedOffset;
                            indicatorView.setLayoutParams(params);
                        }
                    }
                    return true;
                }
            });
        }

        return gestureDetector;
    }

    /**
     * On finger release or cancel, picks the nearer page: an offset below half the range asks for
     * photo, otherwise video. With a 100px range, offset 49 snaps to photo and 50 to video. A
     * rejected or pending request leaves the indicator to the dialog callbacks.
     */
    private void snapIndicator(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
            if (params != null) {
                int scrollOffset = params.leftMargin - indicatorBaseMargin;
                if (scrollOffset < indicatorScrollRange / 2) {
                    requestPageSwitch(PAGE_PHOTO);
                } else {
                    requestPageSwitch(PAGE_VIDEO);
                }
            }
        }
    }

    /**
     * True only on the video page with recorderType 1 and a panel that is not idle; with the
     * MediaCodec recorder the camera facing can change mid-recording.
     */
    private boolean isRecordingInProgress() {
        // 使用 MediaRecorder 录制过程中不能切换摄像头
        return currentPage == PAGE_VIDEO && captureConfig.recorderType == 1
                && videoCaptureView != null && !videoCaptureView.isIdle();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_back) {
                getActivity().finish();
            } else if (id == R.id.rl_sticker) {
                trackEvent("拍摄-魔法表情按钮点击按钮点击");
                toggleStickerPanel();
            } else if (id == R.id.tv_page_video) {
                // 0 and 1 here are PAGE_VIDEO and PAGE_PHOTO.
                requestPageSwitch(0);
            } else if (id == R.id.tv_page_photo) {
                requestPageSwitch(1);
            } else if (id == R.id.iv_switch_camera_facing) {
                if (isRecordingInProgress()) {
                    ToastUtils.showShortToast("抱歉，录制过程中不能切换摄像头！");
                    return;
                }
                // Toggles facing: a current value of 1 becomes 0, any other value becomes 1.
                cameraView.setFacing(cameraView.getFacing() != 1 ? 1 : 0);
            } else if (id == R.id.iv_beauty_switch) {
                // Beauty state is read back from the camera view, so the icon follows the camera's
                // real state rather than a separate flag.
                boolean isBeautyOpen = !cameraView.isBeautyEnabled();
                cameraView.setBeautyEnabled(isBeautyOpen);
                beautySwitch.setImageResource(isBeautyOpen ? R.drawable.ic_funfanlt_beauty_open
                        : R.drawable.ic_funfanlt_beauty_close);
            }
        }
    };

    /**
     * Opens or closes the sticker dialog, creating it on first use. Showing it hides the bottom
     * controls, the tab row and the sticker button; the dismiss listener restores them for
     * whichever page is current, so closing by any route brings the controls back.
     */
    private void toggleStickerPanel() {
        if (stickerDialog == null) {
            stickerDialog = new StickerDialog(getActivity(), currentSticker);
            stickerDialog.setStickerListener(new StickerAdapter.OnStickerSelectedListener() {
                @Override
                public void onStickerSelected(StickerItem sticker) {
                    currentSticker = sticker;
                    // A null selection means no sticker: the camera receives a null path;
                    // otherwise the path is the pack directory derived from the download URL, the
                    // same one applySticker uses.
                    String groupPath = null;
                    if (sticker != null) {
                        groupPath = MediaPaths.getStickerPackDir(sticker.downloadUrl);
                    }

                    cameraView.setSticker(groupPath);
                    if (null == sticker) {
                        trackEvent("魔法表情-无表情按钮点击");
                    } else {
                        Map<String, String> eventMaps = new HashMap<>();
                        eventMaps.put("id", sticker.stickerId + "");
                        analyse("魔法表情-表情选择点击", eventMaps);
                    }                }
            });
            stickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    captureBottomBg.setVisibility(View.VISIBLE);
                    // The tab row is restored only in mode 0, matching where it was hidden.
                    if (captureConfig.pageMode == 0) {
                        timeBottomView.setVisibility(View.VISIBLE);
                    }
                    if (imageCaptureView != null && currentPage == PAGE_PHOTO) {
                        imageCaptureView.show();
                    }
                    if (videoCaptureView != null && currentPage == PAGE_VIDEO) {
                        videoCaptureView.showControls();
                    }
                    // The sticker button is restored by the config flag alone.
                    if (captureConfig.stickerEnabled) {
                        stickerView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        if (isStickerPanelShowing()) {
            stickerDialog.dismiss();
        } else {
            stickerDialog.show();
            if (captureConfig.pageMode == 0) {
                timeBottomView.setVisibility(View.GONE);
            }
            stickerView.setVisibility(View.GONE);
            if (imageCaptureView != null) {
                imageCaptureView.hide();
            }
            if (videoCaptureView != null) {
                videoCaptureView.hideControls();
            }
            captureBottomBg.setVisibility(View.INVISIBLE);
        }
    }

    private void hideStickerPanel() {
        if (isStickerPanelShowing()) {
            stickerDialog.dismiss();
        }
    }

    private boolean isStickerPanelShowing() {
        return stickerDialog != null && stickerDialog.isShowing();
    }

    /**
     * 处理返回键事件，返回值表示是否处理了。
     */
    public boolean onBackPressed() {
        boolean handled = true;
        if (isStickerPanelShowing()) {
            hideStickerPanel();
        } else if (currentPage == PAGE_VIDEO && videoCaptureView != null && (videoCaptureView.isRecording() || videoCaptureView.hasVideoParts())) {
            // Passing null as cancelClick makes cancel and dismiss simply keep the screen open.
            showDiscardVideoDialog(
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            getActivity().finish();
                        }
                    }, null);
        } else if (currentPage != PAGE_VIDEO && imageCaptureView != null && imageCaptureView.isConfirmShowing()) {
            imageCaptureView.discardPicture();
        } else if (currentPage != PAGE_VIDEO && imageCaptureView != null && imageCaptureView.getPicPaths().size() > 0) {
            showDiscardPhotoDialog(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    getActivity().finish();
                }
            }, null);
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Presets a sticker from a URL when stickers are enabled and licensed. An existing pack
     * directory is applied at once; otherwise the pack downloads to a ".temp" path and is renamed
     * into place only on success, so an unfinished download never appears at the cache path and is
     * not taken as cached next time.
     */
    private void applySticker(final String stickerUrl) {
        if (stickerUrl != null && captureConfig.stickerEnabled && hasLicense) {
            currentSticker = new StickerItem();
            currentSticker.downloadUrl = stickerUrl;
            final String cachePath = MediaPaths.getStickerPackDir(stickerUrl);
            final File cacheFile = new File(cachePath);
            if (cacheFile.exists()) {
                cameraView.setSticker(cachePath);
            } else {
                final String tempPath = cachePath + ".temp";
                stickerDownloader = new Downloader();
                stickerDownloader.download(stickerUrl, tempPath, new Downloader.DownloadListener() {
                    @Override
                    public void onProgress(float progress) {
                        // Each callback checks that the activity is alive and forwards to the
                        // dialog only if it exists.
                        if (!AndroidUtils.isActivityDestroyed(getActivity()) && stickerDialog != null) {
                            stickerDialog.onDownloadProgress(stickerUrl, progress);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (!AndroidUtils.isActivityDestroyed(getActivity())) {
                            File tempFile = new File(tempPath);
                            // The sticker is applied only if the rename succeeds; the dialog is
                            // told the download finished either way.
                            if (tempFile.exists() && tempFile.renameTo(cacheFile)) {
                                cameraView.setSticker(cachePath);
                            }
                            if (stickerDialog != null) {
                                stickerDialog.onDownloadFinished(stickerUrl);
                            }
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (!AndroidUtils.isActivityDestroyed(getActivity())) {
                            File tempFile = new File(tempPath);
                            // A failed download leaves no partial temp file behind.
                            if (tempFile.exists()) {
                                tempFile.delete();
                            }
                            if (stickerDialog != null) {
                                stickerDialog.onDownloadFailed(stickerUrl);
                            }
                        }
                    }
                });
            }
            // Opens the sticker panel with the preset sticker as its current choice, during
            // onCreateView.
            toggleStickerPanel();
        }
    }
}
