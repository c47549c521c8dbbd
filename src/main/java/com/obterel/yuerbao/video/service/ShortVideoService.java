/*
 * Uploads the one current draft on an IntentService worker thread in three steps. First the cover
 * image, if it has no short URL yet. Then the video, if it has no video URL. Then the publish API
 * call. Progress and outcome go out as ShortVideoEvent messages, and each step saves the draft to
 * the upload cache. The draft lives in a static field that the drafts screen also reads and
 * clears, and a local cancel broadcast sets it to deleting, so each later step re-checks the draft
 * and its uploadState before going on.
 */
package com.obterel.yuerbao.video.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.babymanager.event.BabyChangeEvent;
import com.obterel.yuerbao.video.utils.ShortVideoHelper;
import com.valsaro.android.upload.UploadManager;
import com.valsaro.android.upload.exception.VideoParamException;
import com.valsaro.android.upload.listener.UploadListener;
import com.valsaro.android.upload.model.UploadResult;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.ToastUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class ShortVideoService extends IntentService {

    /**
     * Static and shared with the drafts screen, which may set it to null during a run; the
     * callbacks below re-check getCurrentDraft() for that reason.
     */
    private static ShortVideoDraft currentDraft;
    public static ShortVideoDraft getCurrentDraft() {
        return currentDraft;
    }
    public static void setCurrentDraft(ShortVideoDraft draft) {
        currentDraft = draft;
    }

    /**
     * Replaced for the video step; cancelUpload reaches whichever manager is current.
     */
    private UploadManager uploader;
    public static final String UPLOAD_CANCEL_ACTION = "com.obterel.yuerbao.action.short_video";

    BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cancelUpload();
        }
    };

    public ShortVideoService() {
        super("short_video_service");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver lives only as long as the service, so a cancel sent while no run is active
        // has no effect.
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, new IntentFilter(UPLOAD_CANCEL_ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without a draft there is nothing to upload and no event is posted.
        if (getCurrentDraft() == null) {
            return;
        }

        // 开始
        EventBus.getDefault().post(new ShortVideoEvent(ShortVideoEvent.TYPE_UPLOAD_START, 0));

        // The state is set before the first save so that the cached draft reads as uploading.
        // Every later check compares against this state.
        currentDraft.uploadState = ShortVideoDraft.TYPE_UPLOADING;
        ShortVideoHelper.saveUploadCache(currentDraft);

        // Progress 0 also makes the drafts screen reset its action label.
        EventBus.getDefault().post(new ShortVideoEvent(ShortVideoEvent.TYPE_UPLOADING, 0));
        uploader = new UploadManager();
        // A cover already uploaded by an earlier run has coverImg set and is not sent again.
        final boolean uploadingCover = TextUtils.isEmpty(currentDraft.coverImg);
        if (uploadingCover) {
            final String localCoverImg = currentDraft.localCoverImg;
            uploader.upload("bbtime", localCoverImg, new UploadListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(float v) {
                    // The cover takes the first 10 percent: v = 0.5 gives 5.
                    EventBus.getDefault().post(new ShortVideoEvent(ShortVideoEvent.TYPE_UPLOADING, (int) (10 * v)));
                }

                @Override
                public void onSuccess(UploadResult result) {
                    // 删除封面
                    FileUtils.deleteRecursively(new File(localCoverImg));
                    // The local cover file is deleted first. The draft then keeps the short URL
                    // for publishing and the remote URL for display.
                    if (getCurrentDraft() != null) {
                        currentDraft.coverImg = result.mShortUrl;
                        currentDraft.localCoverImg = result.mRemoteUrl;
                    }

                    ShortVideoHelper.saveUploadCache(currentDraft);
                }

                @Override
                public void onError(Throwable throwable) {
                    // Leaving the uploading state makes the video and publish steps skip.
                    setUploadState(ShortVideoDraft.TYPE_UPLOAD_FAILED);
                    EventBus.getDefault().post(new ShortVideoEvent(ShortVideoEvent.TYPE_UPLOAD_FAILED));
                }

                @Override
                public void onCancel() {

                }
            });
        }

        // Skipped when an earlier run already uploaded the video, so a retry only publishes again.
        // Also skipped when the cover upload failed or was cancelled.
        if (currentDraft != null && currentDraft.uploadState == ShortVideoDraft.TYPE_UPLOADING && TextUtils.isEmpty(currentDraft.videoUrl)) {
            uploader.release();
            uploader = new UploadManager();
            uploader.uploadWithId("bbvideo", currentDraft.localVideoUrl, new UploadListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(float v) {
                    if (uploadingCover) {
                        // When there is a cover step, video progress maps to 15 plus 90 times v
                        // and is capped: v = 0.5 gives 60, and v = 1 gives 105, capped to 100.
                        int vProgress = (int) (15 + 90 * v);
                        if (vProgress > 100) vProgress = 100;
                        EventBus.getDefault().post(new ShortVideoEvent(ShortVideoEvent.TYPE_UPLOADING, vProgress));
                    } else {
                        EventBus.getDefault().post(new ShortVideoEvent(ShortVideoEvent.TYPE_UPLOADING, (int) (100 * v)));
                    }
                }

                @Override
                public void onSuccess(UploadResult result) {
                    // A result without a short URL or a positive id counts as a failure;
                    // onError(null) marks the draft failed without the toast.
                    if (TextUtils.isEmpty(result.mShortUrl) || result.mId <= 0) {
                        onError(null);
                        return;
                    }

                    if (getCurrentDraft() != null) {
                        currentDraft.videoUrl = result.mShortUrl;
                        currentDraft.vid = result.mId;
                    }

                    ShortVideoHelper.saveUploadCache(currentDraft);

                    // 删除原始文件
                    if (getCurrentDraft() != null && !currentDraft.keepSource) {
                        FileUtils.deleteRecursively(new File(currentDraft.localVideoUrl));
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    // 可以重试
                    setUploadState(ShortVideoDraft.TYPE_UPLOAD_FAILED);

                    EventBus.getDefault().post(new ShortVideoEvent(ShortVideoEvent.TYPE_UPLOAD_FAILED));

                    // Only a VideoParamException shows the toast, and its message is appended only
                    // when debug logging is on.
                    if (throwable instanceof VideoParamException) {
                        ToastUtils.showToast("视频处理异常，请删除上传记录再重新上传" + (LogUtils.debugEnabled ? throwable.getMessage() : ""), Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
        uploader.release();

        // still in the uploading state: neither failed nor cancelled
        if (getCurrentDraft() != null && getCurrentDraft().uploadState == ShortVideoDraft.TYPE_UPLOADING) {
            publishVideo();
        }
    }

    private void setUploadState(int state) {
        if (getCurrentDraft() != null) {
            getCurrentDraft().uploadState = state;
        }
    }

    private void cancelUpload() {
        // Setting deleting keeps the publish step from running once the upload returns.
        setUploadState(ShortVideoDraft.TYPE_DELETING);
        if (uploader != null) {
            uploader.cancel();
        }
    }

    private void publishVideo() {
        ShortVideoUploadRequest postRequest = new ShortVideoUploadRequest(currentDraft);
        // shotTime, width and height are copied before the request because the drafts screen may
        // clear the draft while it runs. shotTime is parsed from activityId.
        long shotTime = AndroidUtils.parseLong(currentDraft.activityId);
        int width = currentDraft.width;
        int height = currentDraft.height;

        UploadVideoResult data = null;
        try {
            data = postRequest.execute();
        } catch (Exception e) {
            // Any exception leaves data null, which takes the failure path without a server
            // message.
            e.printStackTrace();
        }

        if (data != null && data.mSuccess) {
            if (data.mFeedData != null) {
                data.mFeedData.shotTime = shotTime;
                data.mFeedData.width = width;
                data.mFeedData.height = height;
            }

            setUploadState(ShortVideoDraft.TYPE_UPLOADED);

            // Only with a bid and syncToMoment 1. If that baby is already current, a
            // BabyChangeEvent is posted; otherwise the baby is selected.
            if (getCurrentDraft() != null && getCurrentDraft().bid > 0 && getCurrentDraft().syncToMoment == 1) {
                if (BabyManager.getInstance().getCurrentBaby().mBabyId == getCurrentDraft().bid) {
                    EventBus.getDefault().post(new BabyChangeEvent(5, getCurrentDraft().bid));
                } else {
                    BabyManager.getInstance().selectBaby(getCurrentDraft().bid);
                }
            }


            // 100%
            EventBus.getDefault().post(new ShortVideoEvent(ShortVideoEvent.TYPE_UPLOADING, 100));

            if (data.mFeedData != null) {
                data.mFeedData.shareDescription = data.desc;
            }
            EventBus.getDefault().post(new ShortVideoEvent(ShortVideoEvent.TYPE_UPLOAD_SUCCESS, data.mFeedData));
            // The cache and the draft are cleared last, after listeners have received the feed
            // data.
            ShortVideoHelper.clearUploadCache();
            ShortVideoService.setCurrentDraft(null);
        } else {
            if (data != null) {
                final UploadVideoResult finalData = data;
                // The server message is shown through a handler on the main looper, not from the
                // worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast(finalData.mMessage);
                    }
                });
            }

            setUploadState(ShortVideoDraft.TYPE_UPLOAD_FAILED);
            EventBus.getDefault().post(new ShortVideoEvent(ShortVideoEvent.TYPE_UPLOAD_FAILED));
        }
    }

}
