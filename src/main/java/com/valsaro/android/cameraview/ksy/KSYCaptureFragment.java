/*
 * Hosts a video-recording child fragment (page 0, KSYRecordFragment) and a photo-capture child
 * fragment (page 1, ImageCaptureFragment), and switches between them through tab clicks or a
 * horizontal swipe on a sliding indicator. Taps and finished swipes go through scheduleSwitch,
 * which posts a message to uiHandler. handlePageSwitch may first ask the user to discard taken
 * photos or recorded clips; requestSwitch and applyPageSelection then record the new page, and
 * performSwitch stops the outgoing preview and, after a short delay, creates or restarts the
 * incoming one. Opening on the photo page first chains camera, audio and storage permission
 * checks, each granted callback starting the next, and only the last one switches pages. The
 * shared state is currentPage, isSwitching, lastSwitchTime and the indicator's left margin, which
 * doubles as the swipe position.
 */
package com.valsaro.android.cameraview.ksy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.cameraview.R;
import com.valsaro.android.cameraview.utils.CameraFacing;
import com.valsaro.android.cameraview.utils.CaptureConfig;
import com.valsaro.android.filter.capture.ImageCaptureFragment;
import com.valsaro.android.utils.DisplayUtils;

import java.util.List;

import org.lasque.tusdk.core.utils.hardware.CameraConfigs;

public class KSYCaptureFragment extends BaseFragment implements View.OnClickListener {

  /**
   * Read from the arguments in onCreate. Its captureType decides the layout: 0 shows the tab bar
   * and enables swipe switching, 1 shows the photo label, and 2 makes the video page visible.
   * addPhotoFragment writes facing and beauty into it before handing it to a new record fragment.
   */
  private CaptureConfig captureConfig;
  private boolean hasBabyPublishPermission;
  /**
   * Set when the user leaves for the app settings screen from the permission dialog, so that
   * onResume reruns the permission chain once on return.
   */
  private boolean returnedFromSettings;

  /**
   * Kept so that photo fragments created later in addImageFragment forward picked paths to it.
   */
  private PickChosenListener pickListener;

  //视频录制
  private int minDurationMs = 6000;
  private int maxDurationMs = 60000;

  //切换视频拍照文字
  private TextView videoTab;
  private TextView photoTab;

  /**
   * Its left margin encodes the page: baseLeftMargin for photo (page 1) and baseLeftMargin plus
   * slideDistance for video (page 0). Swipes can leave it anywhere in between.
   */
  private View pageIndicator;

  //图片相关的View
  private final int maxPicCount = 20;

  private View bottomLayout;

  //触摸事件
  private GestureDetector gestureDetector;
  //滑块滑动距离
  private int slideDistance = DisplayUtils.dp2px(50);
  //左边初始margin
  private final int baseLeftMargin =
      DisplayUtils.getScreenWidth() / 2 - DisplayUtils.dp2px(75);

  /**
   * -1 means no page has been shown yet, so the first requestSwitch call always goes through,
   * whatever its target.
   */
  private int currentPage = -1;
  /**
   * Minimum gap between a real switch and the next one; requests that arrive sooner are delayed in
   * scheduleSwitch.
   */
  private final long switchDelayMs = 1200;
  /**
   * Updated only in requestSwitch when a switch really happens, not when one is merely scheduled.
   */
  private long lastSwitchTime;
  /**
   * While set, onScroll and handleTouchUp ignore gestures, so the indicator cannot be dragged
   * during a switch.
   */
  private boolean isSwitching = false;

  /**
   * Carries out the switch requests posted by scheduleSwitch. Messages that arrive after the
   * activity is gone or the fragment is detached are dropped.
   */
  private Handler uiHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (!isActivityGone() && isAdded()) {
        int target = msg.arg1;
        handlePageSwitch(target);
      }
    }
  };

  /**
   * Both values travel in the arguments bundle so they survive fragment recreation; the keys must
   * match the ones read in onCreate.
   */
  public static KSYCaptureFragment newInstance(CaptureConfig config,
      boolean hasBabyPublishPermission) {
    KSYCaptureFragment fragment = new KSYCaptureFragment();
    Bundle args = new Bundle();
    args.putParcelable("capture_config", config);
    args.putBoolean("has_baby_publish_permission",
        hasBabyPublishPermission);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Requires creation through newInstance, because the arguments bundle is read without a null
    // check.
    captureConfig = getArguments().getParcelable("capture_config");
    hasBabyPublishPermission =
        getArguments().getBoolean("has_baby_publish_permission", false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    View view = inflater.inflate(R.layout.ksy_fragment_capture, container, false);
    bindViews(view);

    // Starting on the photo page (captureType 1, or 0 with defaultCaptureType 1) runs the
    // permission chain, whose last step calls requestSwitch(1). The video page opens right away,
    // with no check here.
    if (captureConfig.captureType == 1 ||
        (captureConfig.captureType == 0 &&
            captureConfig.defaultCaptureType == 1)) {
      //照片拍摄需先检查权限
      KSYCaptureFragmentPermissionsDispatcher.onCameraPermissionGrantedWithPermissionCheck(this);
    } else {
      requestSwitch(0);
    }
    return view;
  }

  /**
   * If a photo fragment already exists, its listener is replaced with one that forwards to the new
   * listener. Fragments created later read the field in addImageFragment.
   */
  public void setPickListener(PickChosenListener listener) {
    pickListener = listener;
    if (isAdded()) {
      ImageCaptureFragment photoFragment = getPhotoFragment();
      if (photoFragment != null) {
        photoFragment.setOnPicChosenListener(new ImageCaptureFragment.OnPicChosenListener() {
          @Override
          public void onPickChosen(List<String> paths) {
            if (listener != null) {
              listener.onPickChosen(paths);
            }
          }
        });
      }
    }
  }

  /**
   * Returns true when the back press was consumed. On the video page the record fragment decides.
   * On the photo page with pending photos, a discard dialog appears; confirming clears them and
   * calls the activity's onBackPressed again, and this time no photos remain.
   */
  public boolean handleBackPressed() {
    if (currentPage == 0) {//record模式，页面可见
      KSYRecordFragment recordFragment = getRecordFragment();
      return recordFragment != null && recordFragment.handleBackPressed();
    } else {
      ImageCaptureFragment photoFragment = getPhotoFragment();
      if (photoFragment != null && photoFragment.getPicPaths().size() > 0) {
        showDiscardDialog(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog dialog, DialogAction which) {
            getActivity().onBackPressed();
          }
        }, null);
        return true;
      }
    }
    return false;
  }

  /**
   * Builds the video page's KSYRecordFragment. Facing and beauty are copied into captureConfig
   * first, so the new recorder starts with the photo page's settings.
   */
  private KSYRecordFragment addPhotoFragment(CameraFacing facing, boolean enableBeautySkin) {
    captureConfig.cameraFacing = facing;
    captureConfig.beautySkinEnabled = enableBeautySkin;
    KSYRecordFragment videoFragment = KSYRecordFragment.newInstance(captureConfig);
    videoFragment.setPageVideoVisibility(
        captureConfig.captureType == 2 ? View.VISIBLE : View.INVISIBLE);

    // Only in the two-page mode does a touch on the preview feed the swipe detector. Returning
    // false lets the record fragment still handle the event.
    if (captureConfig.captureType == 0) {
      videoFragment.setTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
          getGestureDetector(getActivity()).onTouchEvent(event);
          handleTouchUp(event);
          return false;
        }
      });
    }
    getChildFragmentManager().a()
        .a(R.id.fl_time_camera_video_container, videoFragment, KSYRecordFragment.TAG).d();
    return videoFragment;
  }

  /**
   * Looks up the fragment by the tag used when adding it, so this returns null until the video
   * page has been opened once.
   */
  private KSYRecordFragment getRecordFragment() {
    return
        (KSYRecordFragment) getChildFragmentManager().a(KSYRecordFragment.TAG);
  }

  /**
   * The denied and never-ask-again results for each permission show the same settings dialog, with
   * a message for that permission.
   */
  void onCameraPermissionDenied() {
    showPermissionDialog(getActivity(), R.string.string_permission_camera);
  }

  void onCameraNeverAskAgain() {
    showPermissionDialog(getActivity(), R.string.string_permission_camera);
  }

  private ImageCaptureFragment addImageFragment(CameraConfigs.CameraFacing facing, boolean enableBeautySkin) {
    ImageCaptureFragment imageCaptureFragment =
        ImageCaptureFragment.newInstance(facing, enableBeautySkin);
    imageCaptureFragment.setShowTakePictureProgress(true);
    imageCaptureFragment.setMaxPicCount(maxPicCount);
    imageCaptureFragment.setLabelVisibility(
        captureConfig.captureType == 1 ? View.VISIBLE : View.INVISIBLE);

    imageCaptureFragment.setTuDoneButtonText(hasBabyPublishPermission ? "下一步" : "保存");

    if (captureConfig.captureType == 0) {
      imageCaptureFragment.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
          getGestureDetector(getActivity()).onTouchEvent(event);
          handleTouchUp(event);
          return false;
        }
      });
    }

    // Reads the pickListener field when the callback fires, so a listener set later through
    // setPickListener is still used.
    imageCaptureFragment.setOnPicChosenListener(new ImageCaptureFragment.OnPicChosenListener() {
      @Override
      public void onPickChosen(List<String> paths) {
        if (pickListener != null) {
          pickListener.onPickChosen(paths);
        }
      }
    });
    getChildFragmentManager().a()
        .a(R.id.fl_time_camera_photo_container, imageCaptureFragment, "ImageCaptureFragment").d();
    return imageCaptureFragment;
  }

  /**
   * The tag string must match the one used in addImageFragment.
   */
  private ImageCaptureFragment getPhotoFragment() {
    return (ImageCaptureFragment) getChildFragmentManager().a("ImageCaptureFragment");
  }

  /**
   * 当前功能：录制状态取消时活拍摄的图片 清空后才允许滑至另一页面
   */
  private void handlePageSwitch(final int target) {
    // Going to video with photos pending asks whether to discard them; confirming clears the
    // photos in showDiscardDialog before switching. Cancelling snaps the indicator back, since a
    // swipe may have left it midway.
    if (target == 0) {
      ImageCaptureFragment photoFragment = getPhotoFragment();
      if ((photoFragment != null) && photoFragment.getPicPaths().size() > 0) {
        showDiscardDialog(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog dialog, DialogAction which) {
            requestSwitch(target);
          }
        }, new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog dialog, DialogAction which) {
            updateIndicatorPosition();
          }
        });
      } else {
        requestSwitch(target);
      }
    } else if (target == 1) {
      // Going to photo while a recording is running or clips exist asks through the record
      // fragment's abandon dialog, with the same choice to switch or snap back.
      KSYRecordFragment fragment = getRecordFragment();
      if ((fragment != null) && (fragment.isRecording() || fragment.getRecordedFilesCount() > 0)) {
        fragment.showAbandonDialog(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog dialog, DialogAction which) {
            requestSwitch(target);
          }
        }, new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog dialog, DialogAction which) {
            updateIndicatorPosition();
          }
        });
      } else {
        requestSwitch(target);
      }
    }
  }

  /**
   * Snaps the indicator to the current page. For example, with baseLeftMargin 315 px and
   * slideDistance 150 px, page 0 gives 465 and page 1 gives 315. While currentPage is still -1 the
   * margin is left unchanged.
   */
  private void updateIndicatorPosition() {
    LinearLayout.LayoutParams params =
        (LinearLayout.LayoutParams) pageIndicator.getLayoutParams();
    if (params != null) {
      if (currentPage == 0) {
        params.leftMargin = baseLeftMargin + slideDistance;
      } else if (currentPage == 1) {
        params.leftMargin = baseLeftMargin;
      }
      pageIndicator.setLayoutParams(params);
    }
  }

  private void bindViews(View view) {
    videoTab = (TextView) view.findViewById(R.id.tv_page_video);
    videoTab.setOnClickListener(this);
    photoTab = (TextView) view.findViewById(R.id.tv_page_photo);
    photoTab.setOnClickListener(this);

    bottomLayout = view.findViewById(R.id.ll_time_camera_bottom);
    pageIndicator = view.findViewById(R.id.ll_yuer_camera_page_indicator);

    LinearLayout.LayoutParams params =
        (LinearLayout.LayoutParams) pageIndicator.getLayoutParams();
    // If the layout supplied no params, new ones get a 4dp top margin. Either way the left margin
    // starts at baseLeftMargin, the photo-page position.
    if (params == null) {
      params = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);
      params.topMargin = DisplayUtils.dp2px(4);
    }
    //根据屏幕宽度动态计算宽度
    params.leftMargin = baseLeftMargin;
    pageIndicator.setLayoutParams(params);

    // The tab bar appears only in captureType 0; the other types show a single page.
    bottomLayout.setVisibility(
        captureConfig.captureType == 0 ? View.VISIBLE : View.GONE);
  }

  private GestureDetector getGestureDetector(Context context) {
    if (gestureDetector == null) {
      gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

        @Override public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent,
            float velocityX,
            float velocityY) {
          return super.onFling(downEvent, moveEvent, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
          // Drags are ignored during a switch. Multi-pointer gestures are ignored too, so pinching
          // on the preview does not move the indicator.
          if (isSwitching) {
            return true;
          }
          if (e2 != null && e2.getPointerCount() > 1) {
            return true;
          }

          LinearLayout.LayoutParams params =
              (LinearLayout.LayoutParams) pageIndicator.getLayoutParams();
          if (params != null) {
            //滑块偏移限制在 0 到 slideDistance 之间
            int move = params.leftMargin - baseLeftMargin;
            // distanceX is the previous x minus the new x, so a rightward drag is negative and
            // raises the offset. With slideDistance 150 px, an offset of 100 and a distanceX of
            // -80 give 180, clamped to 150; a distanceX of 120 gives -20, clamped to 0.
            int update = Math.min(Math.max((int) (move - distanceX), 0), slideDistance);
            if (move != update) {
              params.leftMargin = baseLeftMargin + update;
              pageIndicator.setLayoutParams(params);
            }
            return true;
          }

          return true;
        }
      });
    }
    return gestureDetector;
  }

  /**
   * Runs after the detector for every touch event, and only a lift or cancel ends the drag. The
   * half of the track the indicator sits in picks the page: with slideDistance 150 px, an offset
   * of 60 is below 75 and goes to photo (1), while 75 or more goes to video (0).
   */
  private void handleTouchUp(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP
        || event.getAction() == MotionEvent.ACTION_CANCEL) {
      if (isSwitching) return;
      LinearLayout.LayoutParams params =
          (LinearLayout.LayoutParams) pageIndicator.getLayoutParams();
      if (params != null) {
        if (params.leftMargin - baseLeftMargin < (slideDistance / 2)) {
          //去往照片拍摄
          scheduleSwitch(1);
        } else {
          scheduleSwitch(0);
        }
      }
    }
  }

  /**
   * All requests use message code 100, so a newer request replaces any pending delayed one. If the
   * last real switch was 500 ms ago, the request waits 700 ms. Because lastSwitchTime starts at 0,
   * the first request is sent at once.
   */
  private void scheduleSwitch(int target) {
    long curTime = System.currentTimeMillis();
    long delta = curTime - lastSwitchTime;

    Message message = Message.obtain();
    message.what = 100;
    message.arg1 = target;

    if (delta < switchDelayMs) {
      uiHandler.removeMessages(100);
      uiHandler.sendMessageDelayed(message, switchDelayMs - delta);
      return;
    }

    uiHandler.sendMessage(message);
  }

  /**
   * Acts only when the target differs from currentPage, so a repeated request for the page already
   * shown does nothing.
   */
  private void requestSwitch(int target) {
    if (currentPage != target) {
      lastSwitchTime = System.currentTimeMillis();
      isSwitching = true;
      applyPageSelection(target);
    }
  }

  /**
   * 先停止当前页面的预览, 延迟后显示目标页面并隐藏当前页面
   */
  private void performSwitch(final int target) {
    // When the outgoing fragment does not exist yet there is no preview to stop, and the incoming
    // page is set up with no delay.
    long viewDelay;
    if (target == 0) {
      final ImageCaptureFragment imageFragment = getPhotoFragment();
      if (imageFragment != null) {
        imageFragment.stopCameraCapture();
        viewDelay = 400;
      } else {
        viewDelay = 0;
      }
      pageIndicator.postDelayed(new Runnable() {
        @Override public void run() {
          // Checked again inside the runnable, because the activity may start finishing during the
          // delay.
          if (!isActivityGone()) {
            // Without a photo page, the video page defaults to the back camera with beauty on.
            // Otherwise the photo page's beauty state and facing carry over, mapped between the
            // two facing enums.
            boolean isBeautySkinOpen = true;
            CameraFacing targetFacing = CameraFacing.BACK;
            if (imageFragment != null) {
              isBeautySkinOpen = imageFragment.isBeautySkinOpen();
              targetFacing = imageFragment.getCameraFacing() == CameraConfigs.CameraFacing.Front ?
                  CameraFacing.FRONT : CameraFacing.BACK;
            }

            KSYRecordFragment videoFragment = getRecordFragment();
            // The first visit creates the record fragment. Later visits reapply the beauty choice
            // and restart its preview.
            if (videoFragment == null) {
              addPhotoFragment(targetFacing, isBeautySkinOpen);
            } else {
              if (isBeautySkinOpen) {
                videoFragment.enableBeauty();
              } else {
                videoFragment.updateFilter();
              }

              getChildFragmentManager().a().c(videoFragment).d();
              videoFragment.startPreview();
            }

            if (imageFragment != null) {
              getChildFragmentManager().a().b(imageFragment).d();
            }
          }
        }
      }, viewDelay);
    } else if (target == 1) {
      final KSYRecordFragment recordFragment = getRecordFragment();
      if (recordFragment != null) {
        recordFragment.stopPreview();
        viewDelay = 400;
      } else {
        viewDelay = 0;
      }
      pageIndicator.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (!isActivityGone()) {
            // The same carry-over in the other direction: the record fragment's beauty and facing
            // seed the photo page, defaulting to the back camera with beauty on.
            boolean useBeautySkin = true;
            CameraConfigs.CameraFacing targetFacing = CameraConfigs.CameraFacing.Back;
            if (recordFragment != null) {
              useBeautySkin = recordFragment.isBeautyEnabled();
              targetFacing = recordFragment.getCameraFacing() == CameraFacing.FRONT ?
                  CameraConfigs.CameraFacing.Front : CameraConfigs.CameraFacing.Back;
            }

            ImageCaptureFragment photoFragment = getPhotoFragment();
            if (photoFragment == null) {
              addImageFragment(targetFacing, useBeautySkin);
            } else {
              photoFragment.turnBeautySkin(useBeautySkin);
              getChildFragmentManager().a().c(photoFragment).d();
              photoFragment.startCameraCapture();
            }

            if (recordFragment != null) {
              getChildFragmentManager().a().b(recordFragment).d();
            }
          }
        }
      }, viewDelay);
    }
  }

  /**
   * currentPage changes as soon as performSwitch has posted its work, before the new page actually
   * appears. Only captureType 0 has tabs, so other types return before resizing the tab text (16
   * for the active tab, 13 for the other) and moving the indicator.
   */
  private void applyPageSelection(int target) {
    performSwitch(target);
    currentPage = target;

    if (captureConfig.captureType != 0) return;
    if (target == 0) {
      videoTab.setTextSize(16);
      photoTab.setTextSize(13);
    } else {
      videoTab.setTextSize(13);
      photoTab.setTextSize(16);
    }

    updateIndicatorPosition();
    isSwitching = false;
  }

  /**
   * Tab clicks go through the same throttled path as swipes.
   */
  @Override public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.tv_page_video) {
      //去往视频录制
      scheduleSwitch(0);
    } else if (id == R.id.tv_page_photo) {
      //去往照片拍摄
      scheduleSwitch(1);
    }
  }

  /**
   * Confirming always clears the photo fragment's pictures before the optional confirm callback
   * runs. When the cancel callback is null, nothing extra runs on cancel.
   */
  private void showDiscardDialog(MaterialDialog.SingleButtonCallback confirmCallback,
      MaterialDialog.SingleButtonCallback cancelCallback) {

    new MaterialDialog.Builder(getActivity()).content("是否放弃刚才拍摄的照片？")
        .positiveText("确定")
        .negativeText("取消")
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog dialog, DialogAction which) {
            ImageCaptureFragment photoFragment = getPhotoFragment();
            if (photoFragment != null) {
              photoFragment.clearPics();
            }
            if (confirmCallback != null) {
              confirmCallback.onClick(dialog, which);
            }
          }
        })
        .onNegative(cancelCallback)
        .build()
        .show();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The flag is cleared first, so the check reruns only once per trip to the settings screen.
    if (returnedFromSettings) {
      returnedFromSettings = false;
      KSYCaptureFragmentPermissionsDispatcher.onCameraPermissionGrantedWithPermissionCheck(this);
    }
  }

  /**
   * Also true while the activity is finishing, so delayed work is skipped then.
   */
  private boolean isActivityGone() {
    return getActivity() == null || getActivity().isFinishing();
  }

  /**
   * Camera granted starts the audio check, audio granted starts the storage check, and storage
   * granted opens the photo page.
   */
  public void onCameraPermissionGranted() {
    KSYCaptureFragmentPermissionsDispatcher.onRecordAudioPermissionGrantedWithPermissionCheck(this);
  }

  public void onRecordAudioPermissionGranted() {
    KSYCaptureFragmentPermissionsDispatcher.onStoragePermissionGrantedWithPermissionCheck(this);
  }

  public void onStoragePermissionGranted() {
    requestSwitch(1);
  }

  void onRecordAudioPermissionDenied() {
    showPermissionDialog(getActivity(), R.string.string_permission_record_audio);
  }

  void onRecordAudioNeverAskAgain() {
    showPermissionDialog(getActivity(), R.string.string_permission_record_audio);
  }

  void onStoragePermissionDenied() {
    showPermissionDialog(getActivity(), R.string.string_permission_storage);
  }

  void onStorageNeverAskAgain() {
    showPermissionDialog(getActivity(), R.string.string_permission_storage);
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    KSYCaptureFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode,
        grantResults);
  }

  /**
   * Does nothing without an activity. "去设置" marks returnedFromSettings and opens this app's system
   * details page; "取消" finishes the host activity, which ends capture.
   */
  private void showPermissionDialog(final Activity activity, int messageRes) {
    if (activity != null) {
      AlertDialog.Builder builder =
          new AlertDialog.Builder(activity, R.style.PermissionsDialog).a("权限申请").a(false)
              .b(messageRes)
              .a("去设置", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // go to this app's details page directly
                  returnedFromSettings = true;
                  activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                      Uri.fromParts("package", activity.getPackageName(), null)));
                }
              });

      builder.b("取消", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          activity.finish();
        }
      }).c();
    }
  }
}
