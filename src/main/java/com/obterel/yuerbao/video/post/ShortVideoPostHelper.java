/*
 * Runs the short video posting flow for a host activity or fragment. publish refuses while a draft
 * is uploading, then runs a precheck request behind a loading dialog; on success it opens the pick
 * screen with a camera config, otherwise it may show the server's popup. The host must forward its
 * onActivityResult here, which chains the picked video to the trim screen and the trimmed one to
 * the edit screen. The static fields carry the activity id, name and crop limit from publish into
 * those later results, so one flow's values are held at a time.
 */
package com.obterel.yuerbao.video.post;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.obterel.yuerbao.dialog.YBDialog;
import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.video.post.activity.ShortVideoEditActivity;
import com.obterel.yuerbao.video.post.model.ShortVideoPopupResult;
import com.obterel.yuerbao.video.post.request.ShortVideoPrecheckRequest;
import com.obterel.yuerbao.video.service.ShortVideoService;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.cameraview.utils.CaptureConfig;
import com.valsaro.android.net.ResultCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.videosdk.utils.MediaInfo;
import com.valsaro.minebex.forum.R;

import java.util.List;

public class ShortVideoPostHelper {

    /**
     * Set by each publish call and passed to the edit screen after trimming.
     */
    private static long activityId;
    private static String activityName;
    // 最长裁剪时间
    private static int maxCropSec = 20;

    public static void publish(BaseActivity activity, BaseFragment fragment) {
        // Posts with no linked activity: id 0 and an empty name.
        publish(activity, fragment, 0, "");
    }

    public static void publish(BaseActivity activity, BaseFragment fragment, long activityId, String activityName) {
        // A current draft means an upload is in progress; only a toast is shown and no request is
        // sent.
        if (ShortVideoService.getCurrentDraft() != null) {
            ToastUtils.showShortToast(AndroidUtils.getAppContext().getString(R.string.short_video_multi_upload_hint));
            return;
        }
        ShortVideoPostHelper.activityId = activityId;
        ShortVideoPostHelper.activityName = activityName;
        ShortVideoPrecheckRequest request = new ShortVideoPrecheckRequest();
        // The loading dialog shown here is dismissed in onFinish.
        showLoading(activity, fragment);
        request.setCallback(new ResultCallback<ShortVideoPopupResult>() {
            @Override
            public void onSuccess(ShortVideoPopupResult result) {
                // The host may be gone when the response arrives, so nothing is opened then.
                if (isActivityDead(activity, fragment)) {
                    return;
                }

                if (result.isSuccess()) {
                    // The server's duration becomes the trim limit used when the picked video
                    // comes back.
                    maxCropSec = result.duration;
                    Intent intent = new Intent(resolveActivity(activity, fragment), ShortVideoPickVideoActivty.class);
                    CaptureConfig config = new CaptureConfig();
                    config.soundEnabled = true;
                    config.flashOn = true;
                    config.mode = 1;
                    config.format = 2;
                    // Recording is held to 6 to 20 seconds whatever the server's duration, which
                    // only limits trimming.
                    config.minDurationMillis = 6000;
                    config.maxDurationMillis = 20000;
                    config.zoomLevel = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 0 : 1;
                    intent.putExtra("capture_config", config);
                    startForResult(activity, fragment, intent, 402);
                } else {
                    // On refusal a dialog appears only if the server sent a popup; its button
                    // opens the popup link when one is given.
                    if (result.popup != null) {
                        new YBDialog.Builder(resolveActivity(activity, fragment))
                                .setTitle(result.popup.content)
                                .setIconUrl(result.popup.fontFamily)
                                .setMessage(result.popup.message)
                                .setFullWidth()
                                .setPositiveText(result.popup.positiveText)
                                .setPositiveListener((dialog, action) -> {
                                    if (!TextUtils.isEmpty(result.popup.link)) {
                                        UrlRouter.openUrl(result.popup.link, resolveActivity(activity, fragment));
                                    }
                                })
                                .build()
                                .show();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (isActivityDead(activity, fragment)) {
                    return;
                }
                ToastUtils.showShortToast("网络连接错误，无法发布小视频，请检查您的网络");
            }

            @Override
            public void onFinish() {
                dismissLoading(activity, fragment);
            }
        });
        // The request joins the fragment's queue when there is one, else the activity's; with
        // neither it is never sent.
        if (fragment != null) {
            fragment.addRequest(request);
        } else if (activity != null) {
            activity.addRequestToQueue(request);
        }
    }

    public static void onActivityResult(BaseActivity activity, BaseFragment fragment, int requestCode, int resultCode, Intent data) {
        // Non-OK results or missing data are ignored, as is any code other than 402 and 403; 404
        // from the edit screen is left to the caller.
        if (Activity.RESULT_OK != resultCode || data == null) {
            return;
        }
        if (402 == requestCode) {
            // The picker may return one path or a list; the first list entry is used when the
            // single path is empty.
            String videoPath = data.getStringExtra("com.valsaro.android.OutputPath");
            if (TextUtils.isEmpty(videoPath)) {
                List<String> videoList = data.getStringArrayListExtra("com.valsaro.android.OutputPaths");
                if (!CollectionUtils.isEmpty(videoList)) {
                    videoPath = videoList.get(0);
                }
            }

            long videoMomentId = data.getLongExtra("com.valsaro.android.videoMomentId", 0);

            String videoCover = data.getStringExtra("com.valsaro.android.VideoCover");
            if (!TextUtils.isEmpty(videoPath) && !AndroidUtils.isActivityDestroyed(resolveActivity(activity, fragment))) {
                // An implicit trim action pinned to this app's package, so only its own screen
                // receives it.
                Intent trimIntent = new Intent("com.valsaro.android.video.trim");
                trimIntent.setPackage(resolveActivity(activity, fragment).getPackageName());
                MediaInfo mediaInfo = new MediaInfo();
                mediaInfo.path = videoPath;
                trimIntent.putExtra("media_info", mediaInfo);
                trimIntent.putExtra("com.valsaro.android.videoMomentId", videoMomentId);
                // A non-positive limit from the precheck falls back to 20 seconds.
                if (maxCropSec <= 0) {
                    maxCropSec = 20;
                }
                // Origin type defaults to -1 here; the trim result's value is forwarded again at
                // the 403 step, defaulting to 0 there.
                trimIntent.putExtra("com.valsaro.android.origin_type" , data.getIntExtra("com.valsaro.android.origin_type", -1));
                trimIntent.putExtra("com.valsaro.android.max_crop_sec", maxCropSec);
                if (!TextUtils.isEmpty(videoCover)) {
                    trimIntent.putExtra("com.valsaro.android.VideoCover", videoCover);
                }
                Log.e("TAG", "ShortVideoPostHelper onActivityResult - REQUEST_CODE_PICK_VIDEO : videoPath = " + videoPath);
                startForResult(activity, fragment, trimIntent, 403);
            }
        } else if (403 == requestCode) {
            MediaInfo mediaInfo = data.getParcelableExtra("media_info");
            // Opens the edit screen with the trimmed media, the moment id, origin type and md5
            // from the trim result, and the activity id and name saved by publish.
            if (mediaInfo != null && !TextUtils.isEmpty(mediaInfo.path) && !AndroidUtils.isActivityDestroyed(resolveActivity(activity, fragment))) {
                Intent intent = new Intent(resolveActivity(activity, fragment), ShortVideoEditActivity.class);
                intent.putExtra("media_info", mediaInfo);
                intent.putExtra("com.valsaro.android.videoMomentId", data.getLongExtra("com.valsaro.android.videoMomentId", 0));
                intent.putExtra("com.valsaro.android.origin_type" , data.getIntExtra("com.valsaro.android.origin_type", 0));
                intent.putExtra("com.valsaro.android.activityId",activityId);
                intent.putExtra("com.valsaro.android.activityName",activityName);
                intent.putExtra("com.valsaro.android.md5",data.getStringExtra("com.valsaro.android.md5"));
                Log.e("TAG", "ShortVideoPostHelper onActivityResult - REQUEST_CODE_TRIM_VIDEO : videoPath = " + mediaInfo.path);
                startForResult(activity, fragment, intent, 404);
            }
        }
    }

    /**
     * A fragment is preferred so the result returns to its own onActivityResult, which must then
     * call onActivityResult above.
     */
    private static void startForResult(Activity activity, Fragment fragment, Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }


    /**
     * Shows the dialog on each host given, so with both an activity and a fragment both calls
     * happen.
     */
    private static void showLoading(BaseActivity activity, BaseFragment fragment) {
        if (activity != null) {
            activity.showLoadingDialog();
        }
        if (fragment != null && fragment.getActivity() instanceof  BaseActivity) {
            ((BaseActivity)fragment.getActivity()).showLoadingDialog();
        }
    }

    private static void dismissLoading(BaseActivity activity, BaseFragment fragment) {
        if (activity != null) {
            activity.dismissLoadingDialog();
        }
        if (fragment != null && fragment.getActivity() instanceof  BaseActivity) {
            ((BaseActivity)fragment.getActivity()).dismissLoadingDialog();
        }
    }

    /**
     * Takes the fragment's activity whenever a fragment is given, even when that is null because
     * the fragment is detached.
     */
    private static BaseActivity resolveActivity(BaseActivity activity, BaseFragment fragment) {
        if (fragment != null) {
            return (BaseActivity) fragment.getActivity();
        }
        return activity;
    }

    /**
     * Checks the same host that resolveActivity would pick.
     */
    private static boolean isActivityDead(Activity activity, Fragment fragment) {
        if (fragment != null) {
            return AndroidUtils.isActivityDestroyed(fragment.getActivity());
        }
        return AndroidUtils.isActivityDestroyed(activity);
    }

}
