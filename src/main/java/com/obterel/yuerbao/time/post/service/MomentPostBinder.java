/*
 * Implements MomentPostManager on top of a lazily created MomentPublishQueue, the PostDbProvider
 * database, API requests and EventBus events. Publishing first stores the moments in the database,
 * then feeds them to the queue and posts a MomentListEvent. Resuming reloads stored moments into
 * the queue, and cancelling drains the queue back to the database. Progress comes from the queue
 * while it has a current moment and from the database otherwise. Deleting, saving and fetching
 * choose between local-only handling and server requests, with results returned through
 * ResultCallback and EventBus.
 */
package com.obterel.yuerbao.time.post.service;

import android.app.Activity;
import android.content.Context;
import android.os.Binder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.babymanager.BabyManager;
import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.home.model.MomentDetail;
import com.obterel.yuerbao.time.home.model.Photo;
import com.obterel.yuerbao.time.home.request.DeleteMomentRequest;
import com.obterel.yuerbao.time.home.request.MomentDetailRequest;
import com.obterel.yuerbao.time.post.db.PostDbProvider;
import com.obterel.yuerbao.time.post.db.ResultCallback;
import com.obterel.yuerbao.time.post.event.MomentCollectionEvent;
import com.obterel.yuerbao.time.post.event.MomentIdEvent;
import com.obterel.yuerbao.time.post.event.MomentListEvent;
import com.obterel.yuerbao.time.post.event.PublishProgressEvent;
import com.obterel.yuerbao.time.post.model.ActionMomentResult;
import com.obterel.yuerbao.time.post.model.AddMomentResult;
import com.obterel.yuerbao.time.post.model.PublishState;
import com.obterel.yuerbao.time.post.request.AddMomentRequest;
import com.obterel.yuerbao.time.post.request.UpdateMomentRequest;
import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.tool.utils.ToolUtils;
import com.valsaro.android.image.service.SyncConnector;
import com.valsaro.android.image.service.aidl.ISyncImage;
import com.valsaro.android.image.service.aidl.ImageTag;
import com.valsaro.android.net.ApiRequestListener;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.ActivityHelper;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.NetworkUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class MomentPostBinder extends Binder implements MomentPostManager {

    private Context context;
    /**
     * Null until startPublishQueue first runs and never reassigned afterwards. Each use is behind
     * a null check, an isPublishing check or a prior startPublishQueue call.
     */
    private MomentPublishQueue publishQueue;

    public MomentPostBinder(Context context) {
        this.context = context;
    }

    @Override
    public boolean isPublishing() {
        return publishQueue != null && publishQueue.hasCurrent();
    }

    @Override
    public boolean isCurrent(Moment moment) {
        return publishQueue != null && publishQueue.isCurrent(moment);
    }

    /**
     * 获取发布状态，正在发布时取发布队列的进度，否则从数据库读取
     * @param stateCallback
     */
    @Override
    public void getPublishStatus(final ResultCallback<PublishState> stateCallback) {
        // While the queue has a current moment, the state is built from the queue with a fail
        // count of 0 and no database read.
        if (isPublishing()) {
            //先取出发布进度
            float progress = publishQueue.getProgress();
            //返回一个PublishState对象
            PublishState publishState=new PublishState(2,progress,0,publishQueue.getFinishedCount(),publishQueue.getTotalCount());
            //返回该对象给调用方
            stateCallback.onResult(publishState);
        } else {
            //当前没有在发布,那么就在数据库中读取发布状态
            PostDbProvider.getInstance(context).queryPublishState(new ResultCallback<PublishState>() {
                @Override
                public void onResult(PublishState result) {
                    //如果有发布队列,用队列中的完成数量和总数量覆盖
                    if (publishQueue != null) {
                        // The database supplies state and progress, but the counts come from the
                        // queue whenever one exists, even when it is idle.
                        result.finishedCount = publishQueue.getFinishedCount();
                        result.totalCount = publishQueue.getTotalCount();
                    }
                    stateCallback.onResult(result);
                }

                @Override
                public void onEmpty() {
                    //如果为空,就会回调这个
                    stateCallback.onEmpty();
                }
            });
        }
    }

    @Override
    public void publishMoment(Moment moment) {
        // The single moment is wrapped in a one-element list so it takes the same store-then-queue
        // path as publishMoments.
        List<Moment> queue = new ArrayList<>(1);
        queue.add(moment);
        publishMoments(queue);
    }

    @Override
    public void addMoment(final Moment moment) {
        // Sends the add request directly, bypassing the publish queue and the database. On success
        // the returned id is set on the moment before applyResult runs and before the
        // MomentListEvent is posted.
        new AddMomentRequest(moment).setCallback(new ApiRequestListener<AddMomentResult>() {
            @Override
            public void onSuccess(AddMomentResult result) {
                if (result != null && result.isSuccess()){
                    moment.setMomentId(result.mMomentId);//从返回值里面,拿到的momentId,放到这里来
                    ToolUtils.applyResult(moment, result, true);//然后应用返回结果
                    List<Moment> momentAry = new ArrayList<>();
                    momentAry.add(moment);
                    EventBus.getDefault().post(new MomentListEvent(momentAry));
                    if (result.needMomentPublishShowUserGuide()){
                        //需要展示发布引导
                        EventBus.getDefault().post(new AddMomentResult.AddMomentResultHolder(result));
                    }
                }
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onFinish() {

            }
        }).enqueue();
    }

    @Override
    public void updateMoment(final Moment moment) {
        new UpdateMomentRequest(moment).setCallback(new ApiRequestListener<ActionMomentResult>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(ActionMomentResult result) {
                if (result != null) {
                    // Operation code 6002 is handled separately from success: it posts a
                    // MomentIdEvent for the moment instead of applying the result.
                    if (result.mOperationCode == 6002) {
                        EventBus.getDefault().post(new MomentIdEvent(moment.getMomentId()));
                    } else if (result.isSuccess()) {
                        ToolUtils.applyResult(moment, result, true);
                    }
                }
            }

            @Override
            public void onError(Exception e) {

            }
        }).enqueue();
    }

    @Override
    public void publishMoments(final List<Moment> moments) {
        //判空
        if (!CollectionUtils.isEmpty(moments)) {
            //如果没有网和信号
            if (!NetworkUtils.isNetworkAvailable(context)) {
                // The toast only informs the user; the moments are still stored and queued when
                // there is no network.
                ToastUtils.showToastById(ToolResources.StringRes.time_upload_failed_with_net_err);
            }
            //把要发布的动态,全部放入数据库进行存储
            PostDbProvider.getInstance(context).addMoments(moments, new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    //开始发布
                    enqueueAndPublish(moments);
                    //移除不属于当前宝贝的动态
                    filterByBaby(moments, BabyManager.getInstance().getCurrentBaby().id);
                    if (moments.size() == 1 && moments.get(0).getRenderType() == 2) {
                        //短视频功能
                        saveVideoPaths(moments);
                    }
                    EventBus.getDefault().post(new MomentListEvent(moments));
                }

                @Override
                public void onEmpty() {

                }
            });
        }
    }


    /**
     * SharePref缓存用户发布短视频的封面和视频在本地路径的映射
     *
     * @param moments
     */
    private void saveVideoPaths(List<Moment> moments) {
        // The cover path comes from the moment's origin file path and the video path from its
        // video. Both must be non-empty, or nothing is stored.
        String videoCoverPath = moments.get(0).getOriginFilePath();
        String videoPath = moments.get(0).getVideo().getVideoPath();
        if (!TextUtils.isEmpty(videoCoverPath) && !TextUtils.isEmpty(videoPath)) {
            Context context = AndroidUtils.getAppContext();
            StringBuilder videoLocalUrlStrBuilder = new StringBuilder(
                    PreferenceUtils.getStringOrDefault(context, "time_moment_video_local_paths", ""));
            // Entries accumulate as "&cover&video" pairs in one preference string. Once it exceeds
            // 2000 characters the first half is deleted before the new pair is appended. A
            // 2100-character string, for example, keeps its last 1050 characters.
            if (videoLocalUrlStrBuilder.length() > 2000) {
                //缓存限制（取后半部分）
                videoLocalUrlStrBuilder.delete(0, videoLocalUrlStrBuilder.length() / 2);
            }
            videoLocalUrlStrBuilder.append("&").append(videoCoverPath).append("&").append(videoPath);
            PreferenceUtils.putString(context, "time_moment_video_local_paths", videoLocalUrlStrBuilder.toString());
        }
    }

    @Override
    public void resumeBacklog() {
        // The callback receives the moments to publish. With no queue, one is started and the
        // moments are enqueued; otherwise restoreQueue hands them to the existing queue. In both
        // cases a collection event and a progress event follow.
        PostDbProvider.getInstance(context).markAsPublished(new ResultCallback<List<Moment>>() {
            @Override
            public void onResult(List<Moment> moments) {
                if (!CollectionUtils.isEmpty(moments)) {
                    //如果没网,提示一哈
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        ToastUtils.showToastById(ToolResources.StringRes.time_upload_failed_with_net_err);
                    }
                    //队列未创建,就开启发布队列
                    if (publishQueue == null) {
                        // startPublishQueue must run first, because it creates the queue the next
                        // line uses.
                        startPublishQueue();
                        publishQueue.enqueue(moments);
                    } else {
                        publishQueue.restoreQueue(moments);
                    }
                    EventBus.getDefault().post(new MomentCollectionEvent(moments));
                    EventBus.getDefault().post(new PublishProgressEvent(2,
                            publishQueue.getProgress(),
                            0,
                            publishQueue.getFinishedCount(),
                            publishQueue.getTotalCount()));
                }
            }

            @Override
            public void onEmpty() {

            }
        });
    }

    @Override
    public void cancelUploads() {
        if (publishQueue != null) {
            // Drained moments are stored as waiting (status 4), so a later resumeBacklog reloads
            // them.
            Collection<Moment> missedQueue = publishQueue.drainQueue();
            if (!CollectionUtils.isEmpty(missedQueue)) {
                PostDbProvider.getInstance(context).markAsPending(missedQueue);
                EventBus.getDefault().post(new MomentCollectionEvent(missedQueue));
            }
            // This progress event, with state 8 and progress 0, is posted whenever a queue exists,
            // even if nothing was drained.
            EventBus.getDefault().post(new PublishProgressEvent(8, .0f,
                    0,
                    publishQueue.getFinishedCount(), publishQueue.getTotalCount()));
        }
    }

    @Override
    public void queryMoments(long babyId, long startTime, long endTime, ResultCallback<List<Moment>> callback) {
        PostDbProvider.getInstance(context).queryByFilter(babyId, startTime, endTime, callback);
    }

    @Override
    public void loadAllMoments(ResultCallback<List<Moment>> callback) {
        PostDbProvider.getInstance(context).queryAll(callback);
    }

    public List<Moment> getPendingMoments() {
        // Returns a new empty list, never null, when no queue has been created yet.
        return publishQueue != null ? publishQueue.getPendingMoments() : new ArrayList<Moment>(0);
    }

    @Override
    public void deleteMoment(final Moment moment, long babyId, final ResultCallback callback) {
        // Only while publishing is the moment removed from the queue, before the database or
        // server deletion.
        if (isPublishing()) {//判断目前是否处于发布状态
            publishQueue.removeMoment(moment);
        }
        // Moments with dbType 1 skip the server and are only removed from the database. Other
        // moments are deleted on the server first, and the local row is removed only on success.
        if (moment.getDbType() == 1) {//dbType为1时直接在本地处理
            updateLocal(moment, callback);
        } else {
            new DeleteMomentRequest(babyId, moment.getMomentId()).setCallback(new ApiRequestListener<ApiError>() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(final ApiError result) {
                    if (result.isSuccess()) {
                        updateLocal(moment, callback);
                        // 删除时一并删除图片标识
                        syncPhotoTags(moment.getPhotos());
                    } else {
                        // When the server refuses or the request fails, the callback gets onEmpty
                        // and the local row is kept; a refusal also toasts the server message.
                        if (callback != null) {
                            callback.onEmpty();
                        }
                        ToastUtils.showShortToast(result.mMessage);
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (callback != null) {
                        callback.onEmpty();
                    }
                }
            }).enqueue();
        }
    }

    private void updateLocal(final Moment moment, final ResultCallback callback) {
        // After the row is deleted, the caller's callback gets the moment and a MomentIdEvent is
        // posted. The publish state is then re-read so a PublishProgressEvent reflects the
        // removal. An onEmpty from the database is passed on to the callback.
        PostDbProvider.getInstance(context).deleteMoment(moment, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (callback != null) {
                    callback.onResult(moment);
                }
                EventBus.getDefault().post(new MomentIdEvent(moment.getMomentId()));
                //获取发布的进度并通知
                getPublishStatus(new ResultCallback<PublishState>() {
                    @Override
                    public void onResult(PublishState params) {
                        EventBus.getDefault().post(new PublishProgressEvent(params.state, params.progress, params.failCount, params.finishedCount, params.totalCount));
                    }

                    @Override
                    public void onEmpty() {

                    }
                });
            }

            @Override
            public void onEmpty() {
                if (callback != null) {
                    callback.onEmpty();
                }
            }
        });
    }

    private void syncPhotoTags(final List<Photo> photos) {
        if (CollectionUtils.isEmpty(photos)) {
            return;
        }
        // The image sync service is bound through the top activity, and with no live activity the
        // tag update is silently skipped. Each photo is sent as a tag with its path, its md5 and
        // the constant 2.
        Activity activity = ActivityHelper.getTopActivity();
        if (AndroidUtils.isActivityDestroyed(activity)) {
            return;
        }
        SyncConnector syncConnector = new SyncConnector(activity);
        syncConnector.connect(new SyncConnector.ServiceListener() {
            @Override
            public void onConnected(ISyncImage service) {
                try {
                    List<ImageTag> imageTags = new ArrayList<ImageTag>();
                    for (Photo photo : photos) {
                        ImageTag imageTag = new ImageTag(photo.getPath(), photo.getMd5(), 2);
                        imageTags.add(imageTag);
                    }
                    service.updateTags(imageTags);
                } catch (RemoteException e) {
                    // A RemoteException is only logged, because the server deletion has already
                    // succeeded by this point.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void saveMoment(final Moment moment) {
        // Only type 1 moments are scanned. A single photo without a URL is enough to send the
        // moment through the database and publish queue instead of a direct update.
        boolean hasUnUploadedPhotos = false;
        if (moment.getRenderType() == 1) {
            for (Photo photo : moment.getPhotos()) {
                if (TextUtils.isEmpty(photo.getUrl())) {
                    // getUrl()为空说明是未上传的图片
                    hasUnUploadedPhotos = true;
                    break;
                }
            }
        }
        if (hasUnUploadedPhotos) {
            final List<Moment> queue = new ArrayList<>(1);
            queue.add(moment);
            // dbType 2 is set before storing, so a later deleteMoment takes the server path rather
            // than the dbType 1 local-only path.
            moment.setDbType(2);
            PostDbProvider.getInstance(context).addMoment(moment, new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    EventBus.getDefault().post(new MomentListEvent(queue));
                    enqueueAndPublish(queue);
                }

                @Override
                public void onEmpty() {

                }
            });
        } else {
            new UpdateMomentRequest(moment).setCallback(new ApiRequestListener<ActionMomentResult>() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(ActionMomentResult result) {
                    if (result.isSuccess()) {
                        ToolUtils.applyResult(moment, result, true);
                    } else {
                        ToastUtils.showShortToast(result.mMessage);
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            }).enqueue();
        }
    }

    @Override
    public void removeLocalMoment(Moment moment) {
        // Passing null as the callback means the deletion result is not reported to anyone.
        PostDbProvider.getInstance(context).deleteMoment(moment, null);
    }

    @Override
    public void getMoment(String momentId, final ResultCallback<Moment> callback) {
        // Both a null moment and onEmpty fall back to fetching the moment from the server.
        PostDbProvider.getInstance(context).queryByMomentId(momentId, new ResultCallback<Moment>() {
            @Override
            public void onResult(Moment moment) {
                if (moment == null) {
                    fetchMoment(momentId, callback);
                } else {
                    callback.onResult(moment);
                }
            }

            @Override
            public void onEmpty() {
                fetchMoment(momentId, callback);
            }
        });
    }

    //从服务端拿到moment,补上用户id和喜欢的内容,然后回调
    private void fetchMoment(final String momentId, final ResultCallback<Moment> callback) {
        //通过账户的单例 拿到用户的id
        final int currentUserId = AccountManager.getInstance().getUserInfo().mUId;
        //根据用户id, 获取该动态的信息
        new MomentDetailRequest(currentUserId, momentId).setCallback(new ApiRequestListener<MomentDetail>() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(MomentDetail result) {
                // A failed result toasts the server message and, like a request error, ends in
                // onEmpty on the callback.
                if (result.isSuccess()) {
                    //拿到动态条目的信息
                    Moment moment = result.mRecordItem.getMomentInfo();
                    //设置用户id
                    moment.setLocalUserId(currentUserId);
                    //设置喜欢的内容
                    moment.mLikeContent = result.mLikeContent;
                    callback.onResult(moment);
                } else {
                    ToastUtils.showShortToast(result.mMessage);
                    callback.onEmpty();
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onEmpty();
            }
        }).enqueue();
    }

    /**
     * Removes in place every moment whose baby id differs and returns the same list; a null or
     * empty input returns a new empty list. With baby 5 and moments for babies 5, 7 and 5, two
     * moments remain.
     */
    private List<Moment> filterByBaby(List<Moment> moments, long babyId) {
        List<Moment> strayMoments;
        if (!CollectionUtils.isEmpty(moments)) {
            Iterator iterator = moments.iterator();
            while (iterator.hasNext()) {
                long momentBabyId = ((Moment) iterator.next()).getBabyId();
                if (babyId != momentBabyId) {
                    iterator.remove();
                }
            }
            strayMoments = moments;
        } else {
            strayMoments = new ArrayList<>(0);
        }
        return strayMoments;
    }

    /**
     * 加入发布队列并开始发布
     * @param moments
     */
    private void enqueueAndPublish(List<Moment> moments) {
        startPublishQueue();//确保发布队列已建立
        publishQueue.enqueue(moments);
    }

    /**
     * 新建队列
     */
    private void startPublishQueue() {
        // The queue is created once. The publisher and queue get references to each other, the
        // queue gets priority 10 and is started, and an initial progress event is posted. Later
        // calls do nothing.
        if (publishQueue == null) {
            //新建一个队列
            MomentPublisher publisher = new MomentPublisher(context);
            publishQueue = new MomentPublishQueue(publisher);
            publishQueue.setPriority(10);
            publisher.setQueueStatus(publishQueue);
            publishQueue.start();
            EventBus.getDefault().post(new PublishProgressEvent(2,
                    publishQueue.getProgress(),
                    0,
                    publishQueue.getFinishedCount(),
                    publishQueue.getTotalCount()));
        }
    }
}
