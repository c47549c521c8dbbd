/*
 * Defines the operations callers use to publish moments through a queue, read publishing progress,
 * and query, save, update or delete moments held locally or on the server. Operations that need
 * the database or the network deliver their results through ResultCallback rather than return
 * values.
 */
package com.obterel.yuerbao.time.post.service;

import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.post.db.ResultCallback;
import com.obterel.yuerbao.time.post.model.PublishState;

import java.util.List;

/**
 * Publish Manager
 */
public interface MomentPostManager {
    boolean isPublishing();

    /**
     * Tells whether the given moment is the one the queue is publishing at the moment.
     */
    boolean isCurrent(Moment moment);

    void getPublishStatus(ResultCallback<PublishState> callback);

    /**
     * 提交一个Moment对象
     */
    void publishMoment(Moment moment);

    /**
     * 提交一组Moment对象
     */
    void publishMoments(List<Moment> moments);

    /**
     * 恢复待发布队列
     */
    void resumeBacklog();

    /**
     * 取消上传
     */
    void cancelUploads();

    /**
     * 查询某段时间内的动态数据
     */
    void queryMoments(long babyId, long startTime, long endTime, ResultCallback<List<Moment>> callback);

    /**
     * 查询全部动态数据
     */
    void loadAllMoments(ResultCallback<List<Moment>> callback);

    /**
     * 删除一条动态
     */
    void deleteMoment(Moment moment, long babyId, ResultCallback<Moment> callback);

    /**
     * 保存Moment
     */
    void saveMoment(Moment moment);

    /**
     * Removes the moment from local storage only, without a server request.
     */
    void removeLocalMoment(Moment moment);

    /**
     * 向服务端添加一条动态
     */
    void addMoment(Moment moment);

    /**
     * 更新动态信息
     */
    void updateMoment(Moment moment);

    void getMoment(String momentId, ResultCallback<Moment> callback);
}
