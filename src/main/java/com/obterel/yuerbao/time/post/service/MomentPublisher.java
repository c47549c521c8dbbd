/*
 * Publishes one moment on the queue thread: it uploads the video or photos with UploadManager,
 * adds or updates the moment on the server, persists state through PostDbProvider and reports
 * changes on EventBus. Upload listeners write progress and status onto the moment and its media,
 * and the code reads those statuses right after each upload call returns. Before each step it asks
 * the queue, through PublishStatus, whether the moment is still current or backlogged, so a drain
 * or a removal stops further work. Toasts go to the main thread through mainHandler.
 */
package com.obterel.yuerbao.time.post.service;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.home.model.Photo;
import com.obterel.yuerbao.time.home.model.Video;
import com.obterel.yuerbao.time.post.db.PostDbProvider;
import com.obterel.yuerbao.time.post.db.ResultCallback;
import com.obterel.yuerbao.time.post.event.CategoryListEvent;
import com.obterel.yuerbao.time.post.event.MomentCollectionEvent;
import com.obterel.yuerbao.time.post.event.MomentEvent;
import com.obterel.yuerbao.time.post.event.MomentIdEvent;
import com.obterel.yuerbao.time.post.event.MomentItemEvent;
import com.obterel.yuerbao.time.post.event.PhotoUploadEvent;
import com.obterel.yuerbao.time.post.event.PublishProgressEvent;
import com.obterel.yuerbao.time.post.event.VideoUploadEvent;
import com.obterel.yuerbao.time.post.model.ActionMomentResult;
import com.obterel.yuerbao.time.post.model.AddMomentResult;
import com.obterel.yuerbao.time.post.model.PublishState;
import com.obterel.yuerbao.time.post.model.RedPackData;
import com.obterel.yuerbao.time.post.request.AddMomentRequest;
import com.obterel.yuerbao.time.post.request.UpdateMomentRequest;
import com.obterel.yuerbao.tool.utils.ToolUtils;
import com.valsaro.android.image.service.SyncConnector;
import com.valsaro.android.image.service.aidl.ISyncImage;
import com.valsaro.android.image.service.aidl.ImageTag;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.upload.UploadManager;
import com.valsaro.android.upload.exception.VideoParamException;
import com.valsaro.android.upload.listener.UploadListener;
import com.valsaro.android.upload.model.UploadResult;
import com.valsaro.android.utils.ActivityHelper;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 帖子的发布
 */
class MomentPublisher {

    /**
     * Must be set before publish runs, because the active checks and the progress events read it.
     */
    private PublishStatus queueStatus;
    private UploadManager uploader;
    /**
     * Bound to the main looper so toasts requested from the queue thread run on the UI thread.
     */
    private Handler mainHandler;
    private Context context;

    public MomentPublisher(Context context) {
        this.context = context;
        uploader = new UploadManager();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setQueueStatus(PublishStatus queueStatus) {
        this.queueStatus = queueStatus;
    }

    /**
     * Publishes one moment on the calling thread and returns a bit for the queue to OR together.
     * It returns 8 when the moment was drained into the backlog queue meanwhile and 4 when the
     * upload or server update failed. Otherwise it returns 1, which also covers a moment removed
     * from the queue or reported deleted by the server.
     */
    public int publish(final Moment moment) {
        // Status 16 marks the moment as publishing; observers and the local store get it before
        // any upload starts.
        moment.setStatus(16);
        postMomentUpdate(moment);
        PostDbProvider.getInstance(context).updateMoment(moment);
        int result = 1;
        boolean uploaded = false;
        // 上传图片,尝试2次
        for (int i = 0; i <= 1; i++) {
            // Render type 2 takes the video path; any other value uploads photos. A successful
            // first attempt skips the second.
            uploaded = moment.getRenderType() == 2 ?
                    uploadVideo(moment) : uploadPhotos(moment);
            if (uploaded) {
                break;
            }
        }
        // The backlog check comes first, so a drained moment returns 8 whatever the upload did.
        // After it, !isNotActive means the moment is still current; a removed moment skips all
        // server work and returns 1.
        if (isBacklogged(moment)) {
            result = 8;
        } else if (!isNotActive(moment)) {
            CategoryListEvent momentReward = null;
            boolean momentUpdated = false;
            boolean momentDeleted = false;
            // 更新到服务器
            if (uploaded) {
                // dbType 1 sends an add request and any other value an update request; a thrown
                // exception leaves the result null, which counts as failure.
                if (moment.getDbType() == 1) {
                    AddMomentRequest addRequest = new AddMomentRequest(moment);
                    AddMomentResult addMomentResult = null;
                    try {
                        addMomentResult = addRequest.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    momentUpdated = addMomentResult != null && addMomentResult.isSuccess();
                    if (momentUpdated) {
                        uploadPhotoTags(moment.getPhotos());
                        moment.setMomentId(addMomentResult.mMomentId);
                        ToolUtils.fillResult(moment, addMomentResult, false);
                        // A red-pack in the reply is tied to the moment and posted after
                        // MomentItemEvent, only on success.
                        if (addMomentResult.mRedPackData != null) {
                            RedPackData redPack = addMomentResult.mRedPackData;
                            redPack.moment = moment;
                            momentReward = new CategoryListEvent(redPack, addMomentResult.mRewardButtons);
                        }
                        if (addMomentResult.needMomentPublishShowUserGuide()) {
                            EventBus.getDefault().post(new AddMomentResult.AddMomentResultHolder(addMomentResult));
                        }
                    }
                    // Called on success too; the posted runnable shows a toast only for a failed
                    // reply that carries a message.
                    showErrorToast(addMomentResult);
                } else {
                    UpdateMomentRequest updateRequest = new UpdateMomentRequest(moment);
                    ActionMomentResult actionMomentResult = null;
                    try {
                        actionMomentResult = updateRequest.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    momentUpdated = actionMomentResult != null && actionMomentResult.isSuccess();
                    // Operation code 6002 deletes the moment locally and returns 1 before any
                    // final status is set.
                    momentDeleted = actionMomentResult != null && actionMomentResult.mOperationCode == 6002;
                    showErrorToast(actionMomentResult);
                    // 动态被删掉啦
                    if (momentDeleted) {
                        deleteMoment(moment);
                        return result;
                    }
                    if (momentUpdated) {
                        uploadPhotoTags(moment.getPhotos());
                        ToolUtils.fillResult(moment, actionMomentResult, false);
                    }
                }
            }
            // Status 0 on success and 2 on failure, including when the upload failed and no
            // request was sent.
            moment.setStatus(momentUpdated ? 0 : 2);
            // 本地更新状态
            if (momentUpdated) {
                // The published moment leaves the local store; dbType is reset to 0, so a later
                // publish of this object takes the update path.
                PostDbProvider.getInstance(context).deleteMoment(moment, null);
                moment.setDbType(0);
                EventBus.getDefault().post(new MomentItemEvent(moment));
                if (null != momentReward) {
                    EventBus.getDefault().post(momentReward);
                }
                // 通知所有观察者
                EventBus.getDefault().post(new MomentEvent(moment));
            } else {
                // On failure the moment stays in the store with status 2, observers get the
                // update, and 4 tells the queue the batch had a failure.
                PostDbProvider.getInstance(context).updateMoment(moment);
                postMomentUpdate(moment);
                result = 4;
            }
        }
        return result;
    }

    /**
     * Needs a live top activity; tags built from path, md5 and 1 are sent only from the
     * connector's onConnected callback.
     */
    private void uploadPhotoTags(final List<Photo> photos) {
        if (CollectionUtils.isEmpty(photos)) {
            return;
        }
        final Activity activity = ActivityHelper.getTopActivity();
        if (AndroidUtils.isActivityDestroyed(activity)) {
            return;
        }
        SyncConnector connector = new SyncConnector(activity);
        connector.setListener(new SyncConnector.ServiceListener() {
            @Override
            public void onConnected(ISyncImage service) {
                try {
                    List<ImageTag> imageTags = new ArrayList<ImageTag>();
                    for (Photo photo : photos) {
                        imageTags.add(new ImageTag(photo.getPath(), photo.getMd5(), 1));
                    }
                    service.updateTags(imageTags);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The queue calls this under its lock right after clearing the current moment, so listeners
     * that check isActive stop posting progress.
     */
    public void cancelUploads() {
        uploader.cancel();
    }

    /**
     * resultFlags is the OR of a batch's publish results. Bit 8 posts a fixed event of 8 and zeros.
     * Otherwise the stored publish state is loaded and posted, and nothing is posted when there
     * are none.
     */
    public void postStateEvents(final int resultFlags) {
        if ((resultFlags & 8) != 0) {
            EventBus.getDefault().post(new PublishProgressEvent(
                    8, 0, 0, 0, 0));
        } else {
            PostDbProvider.getInstance(context)
                    .queryPublishState(new ResultCallback<PublishState>() {
                        @Override
                        public void onResult(PublishState pop) {
                            EventBus.getDefault().post(new PublishProgressEvent(
                                    pop.state, pop.progress,
                                    pop.failCount, pop.finishedCount, pop.totalCount));
                        }

                        @Override
                        public void onEmpty() {
                        }
                    });
        }
    }


    /**
     * Uploads only while the moment is current, and a video at status 0 counts as already
     * uploaded. A missing file or a duration under 1 second shows a toast and deletes the moment;
     * when both apply, the duration message is the one shown.
     */
    private boolean uploadVideo(final Moment moment) {
        boolean isOK = false;
        if (isActive(moment)) {
            final Video video = moment.getVideo();
            if (video.getStatus() == 0) {
                isOK = true;
            } else {
                String errorMessage = null;
                String videoLocalUri = video.getVideoPath();
                File fileInfo = null;
                boolean isExist = false;
                if (!TextUtils.isEmpty(videoLocalUri)) {
                    fileInfo = new File(videoLocalUri);
                    if (fileInfo.exists()) {
                        isExist = true;
                    }
                }
                if (!isExist) {
                    errorMessage = "上传的视频文件不存在！";
                }
                if (video.getDuration() <= 0) {
                    errorMessage = "视频长度至少要1秒哦~";
                }

                if (errorMessage != null) {
                    final String temp = errorMessage;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShortToast(temp);
                        }
                    });
                    deleteMoment(moment);
                } else {
                    // Outside debug mode, a missing size and creation time are filled from the
                    // file and from the current time in seconds; fileInfo is non-null here because
                    // the file was found to exist.
                    if (!LogUtils.debugEnabled) {
                        if (video.getSize() <= 0) {
                            video.setSize(fileInfo.length());
                        }
                        if (video.getCreateTime() <= 0) {
                            video.setCreateTime(System.currentTimeMillis() / 1000);
                        }
                    }
                    // Status 16 is set before the call; only onSuccess with a non-empty URL sets
                    // 0, and that is what isOK reads below.
                    video.setStatus(16);
                    uploader.uploadWithId("bbvideo", video.getVideoPath(),
                            new UploadListener() {

                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(UploadResult result) {
                                    // An empty remote URL is handled as an error, setting status
                                    // 2.
                                    if (TextUtils.isEmpty(result.mRemoteUrl)) {
                                        onError(null);
                                    } else {
                                        video.vid = result.mId;
                                        video.setStatus(0);
                                        video.setOriginRateUrl(result.mRemoteUrl);
                                        video.uploadProgress = 1F;
                                        moment.uploadedProgress = 1F;
                                    }
                                }

                                @Override
                                public void onProgress(float progress) {
                                    video.uploadProgress = progress;
                                    moment.uploadingProgress = progress;
                                    // Events go out only while the moment is current: state 2 with
                                    // the queue's average progress and its counts.
                                    if (isActive(moment)) {
                                        EventBus.getDefault().post(new VideoUploadEvent(moment.getMomentId(), video));
                                        EventBus.getDefault().post(
                                                new PublishProgressEvent(
                                                        2,
                                                        queueStatus.getProgress(), 0,
                                                        queueStatus.getFinishedCount(),
                                                        queueStatus.getTotalCount()
                                                )
                                        );
                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    video.uploadProgress = 0F;
                                    video.setStatus(2);
                                    if (throwable instanceof VideoParamException) {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showToast("视频处理异常，请删除上"
                                                        + "传记录再重新上传"
                                                        + (LogUtils.debugEnabled ? throwable.getMessage() : ""), 1);
                                            }
                                        });

                                    }

                                }

                                @Override
                                public void onCancel() {
                                    video.uploadProgress = 0F;
                                    video.setStatus(4);
                                }
                            });
                    // A thumbnail is uploaded only for an uploaded video without a thumb URL; when
                    // there is no usable local thumb, one is generated from the video. A thumbnail
                    // failure does not change the result.
                    if (video.getStatus() == 0
                            && TextUtils.isEmpty(video.getThumbUrl())) {
                        String thumbPath = video.getThumbPath();
                        boolean forVideo = TextUtils.isEmpty(thumbPath)
                                || !new File(thumbPath).exists();
                        if (forVideo) {
                            thumbPath = ToolUtils.generateVideoThumb(video.getVideoPath());
                        }
                        if (!TextUtils.isEmpty(thumbPath)) {
                            uploader.upload("bbtime", thumbPath, new UploadListener() {

                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(UploadResult result) {
                                    video.imageUrl = result.mShortUrl;
                                    video.setThumbUrl(result.mRemoteUrl);
                                }

                                @Override
                                public void onProgress(float progress) {

                                }

                                @Override
                                public void onError(Throwable throwable) {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            // The thumbnail file is deleted after the upload call, whether it was
                            // generated here or was already there.
                            FileUtils.deleteRecursively(new File(thumbPath));
                        }
                    }
                    // Reset because a finished video is already counted in uploadedProgress.
                    moment.uploadingProgress = 0F;
                    // Persisted only while the moment is still current or backlogged.
                    if (!isNotActive(moment)) {
                        PostDbProvider.getInstance(context).updateVideo(video);
                    }
                    isOK = video.getStatus() == 0;
                }
            }
        }
        return isOK;
    }

    /**
     * Photos with a URL count as uploaded. A photo without a URL whose file is missing is dropped
     * from the moment and the store; one with status 8, 2 or 4 is queued for upload, and other
     * statuses are left alone. If no photos are left, the moment is deleted and false is returned;
     * if none are queued, true is returned.
     */
    private boolean uploadPhotos(final Moment moment) {
        List<Photo> localPhotos = new ArrayList<Photo>(0);
        List<Photo> photos = moment.getPhotos();
        Iterator<Photo> it = photos.iterator();
        while (it.hasNext()) {
            final Photo photo = it.next();
            if (TextUtils.isEmpty(photo.getUrl())) {
                String localUri = photo.getPath();
                File fileInfo = null;
                boolean isExist = false;
                if (!TextUtils.isEmpty(localUri)) {
                    fileInfo = new File(localUri);
                    if (fileInfo.exists()) {
                        isExist = true;
                    }
                }
                if (!isExist) {
                    it.remove();
                    PostDbProvider.getInstance(context).deletePhoto(photo);
                    continue;
                }
                if (!LogUtils.debugEnabled) {
                    if (photo.getSize() <= 0) {
                        photo.setSize((int) fileInfo.length());
                    }
                    if (photo.getCreateTime() <= 0) {
                        photo.setCreateTime(System.currentTimeMillis() / 1000);
                    }
                }
                if (photo.getStatus() != 8
                        && photo.getStatus() != 2
                        && photo.getStatus() != 4) {
                    continue;
                }
                localPhotos.add(photo);
            }
        }
        boolean isCompleted;
        if (CollectionUtils.isEmpty(photos)) {// 一张已上传好的图片都不再，删除该记录，
            isCompleted = false;
            deleteMoment(moment);
        } else {
            int localSize = localPhotos.size();
            // 没有需要上传的图了
            if (localSize == 0) {
                isCompleted = true;
            } else {
                // step is the share of photos still to upload: 4 photos with 2 queued give step
                // 0.5, so uploadedProgress starts at 0.5 and each success adds 0.25, ending at 1.
                final float step = (float) localSize / photos.size();
                moment.uploadedProgress = 1 - step;
                for (final Photo imgInfo : localPhotos) {
                    // Stops as soon as the moment is no longer current, leaving the later photos
                    // untouched.
                    if (!isActive(moment)) {
                        return false;
                    }
                    imgInfo.setStatus(16);
                    final int finalLocalSize = localSize;
                    uploader.upload("bbtime", imgInfo.getPath(),
                            true, new UploadListener() {

                                @Override
                                public void onSuccess(
                                        UploadResult result) {
                                    if (TextUtils.isEmpty(result.mRemoteUrl)) {
                                        onError(null);
                                    } else {
                                        imgInfo.uploadProgress = 1F;
                                        moment.uploadedProgress += step / finalLocalSize;
                                        imgInfo.setUrl(result.mRemoteUrl);
                                        if (result.filesize > 0) {
                                            imgInfo.setSize((int) result.filesize);
                                        }
                                        imgInfo.setStatus(0);
                                        imgInfo.faceInfos = result.faceInfo;
                                    }
                                }

                                @Override
                                public void onProgress(float progress) {
                                    imgInfo.uploadProgress = progress;
                                    // The in-flight photo's share: with step 0.5 and 2 queued,
                                    // progress 0.5 gives 0.125.
                                    moment.uploadingProgress = step * progress / finalLocalSize;
                                    if (isActive(moment)) {
                                        EventBus.getDefault().post(new PhotoUploadEvent(moment.getMomentId(), imgInfo));
                                        EventBus.getDefault().post(new PublishProgressEvent(
                                                2, queueStatus.getProgress(), 0,
                                                queueStatus.getFinishedCount(),
                                                queueStatus.getTotalCount()));
                                    }
                                }

                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onError(
                                        Throwable throwable) {
                                    imgInfo.setStatus(2);
                                    imgInfo.uploadProgress = 0F;
                                }

                                @Override
                                public void onCancel() {
                                    imgInfo.setStatus(4);
                                    imgInfo.uploadProgress = 0F;
                                }
                            });
                    moment.uploadingProgress = 0F;
                    if (!isNotActive(moment)) {
                        PostDbProvider.getInstance(context).updatePhoto(imgInfo);
                    }
                    // The first photo not at status 0 after its upload ends this attempt; publish
                    // may try once more.
                    if (imgInfo.getStatus() != 0) {
                        return false;
                    }
                }
                isCompleted = true;
            }
        }
        return isCompleted;
    }

    // 动态是否正在发布
    private boolean isActive(Moment moment1) {
        return queueStatus.isCurrent(moment1);
    }

    /**
     * True once the moment is neither current nor backlogged, meaning it was removed from the
     * queue.
     */
    private boolean isNotActive(Moment moment) {
        return !(queueStatus.isCurrent(moment)
                || isBacklogged(moment));
    }

    private boolean isBacklogged(Moment moment) {
        return queueStatus.isBacklogged(moment);
    }

    /**
     * Deletes the moment from the local store and, once the provider returns a result, posts its
     * id in a MomentIdEvent. A null moment does nothing.
     */
    private void deleteMoment(final Moment moment) {
        if (moment != null) {
            PostDbProvider.getInstance(context).deleteMoment(moment,
                    new ResultCallback() {
                        public void onEmpty() {
                        }

                        @Override
                        public void onResult(Object result) {
                            EventBus.getDefault().post(new MomentIdEvent(moment.getMomentId()));
                        }
                    }
            );
        }

    }

    /**
     * Observers receive a collection even for a single moment.
     */
    private void postMomentUpdate(final Moment moment) {
        Collection<Moment> momentList = new ArrayList<Moment>(1);
        momentList.add(moment);
        EventBus.getDefault().post(new MomentCollectionEvent(momentList));
    }

    /**
     * Always posts; the check runs on the main thread, so a null or successful reply shows
     * nothing.
     */
    private void showErrorToast(final ApiError response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (response != null && !response.isSuccess() && !TextUtils.isEmpty(response.mMessage)) {
                    ToastUtils.showShortToast(response.mMessage);
                }
            }
        });
    }
}
