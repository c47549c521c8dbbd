package com.obterel.yuerbao.time.post.db;

import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.home.model.Photo;
import com.obterel.yuerbao.time.home.model.Video;
import com.obterel.yuerbao.time.post.model.PublishState;

import java.util.Collection;
import java.util.List;

/**
 * Storage for moments and their photos and videos. A moment has a numeric id and a string moment
 * id. Results arrive through ResultCallback, and the in-memory store accepts a null callback.
 * Statuses used are 2, 4, 8 and 16.
 */
public interface PostDb {
    /**
     * Generate local moment id
     *
     * @return the generated id
     */
    String generateLocalId();

    /**
     * Persist a moment
     *
     * @param moment param
     * @param result   callback
     */
    void addMoment(Moment moment, ResultCallback result);

    /**
     * Persist moments
     *
     * @param moments param
     * @param result  callback
     */
    void addMoments(List<Moment> moments, ResultCallback result);

    /**
     * Query all moments with status 16, 8, 4 or 2
     *
     * @param result callback
     */
    void queryAll(ResultCallback<List<Moment>> result);

    /**
     * Query moments which need show
     *
     * @param babyId    babyId
     * @param startTime lower bound (inclusive) of the record time
     * @param endTime   upper bound (exclusive) of the record time
     * @param result    result
     */
    void queryByFilter(long babyId, long startTime, long endTime, ResultCallback<List<Moment>> result);

    /**
     * Remove moment
     *
     * @param moment   param
     * @param result callback
     */
    void deleteMoment(Moment moment, ResultCallback result);

    /**
     * Delete moments by babyId
     *
     * @param babyId baby id
     */
    void deleteByBabyId(long babyId);

    /**
     * Query publish status
     */
    void queryPublishState(ResultCallback<PublishState> result);

    /**
     * Looks a moment up by its string moment id, such as "local_3". Reports null when none
     * matches.
     */
    void queryByMomentId(String momentId, ResultCallback<Moment> result);

    /**
     * Update existent moment
     *
     * @param moment param
     */
    void updateMoment(Moment moment);

    /**
     * Set the given moments to status 4
     */
    void markAsPending(Collection<Moment> moments);

    /**
     * Set moments with status 2 or 4 to status 8 and return them
     */
    void markAsPublished(ResultCallback<List<Moment>> result);

    /**
     * Update video
     *
     * @param video param
     */
    void updateVideo(Video video);

    /**
     * Update photos
     */
    void updatePhoto(Photo photo);

    /**
     * Delete photo
     *
     * @param photo param
     */
    void deletePhoto(Photo photo);

    /**
     * Set moments with status 8 or 16 back to status 2
     */
    void resetStatus();

    /**
     * Returns the next photo id. The in-memory store seeds it from the highest stored id, so ids
     * only grow.
     */
    long nextPhotoId();
}
