/*
 * Keeps moments, photos and videos in three in-memory lists and serves every PostDb operation from
 * them, handing results to the callback on the calling thread. Ids come from static counters that
 * seed themselves once, on first use, from the largest id already stored (or from the newest local
 * id string) and then only increment. Adding a moment stamps its ids and links its photos or video
 * back to it, while queries filter by status, sort, and re-attach media through fillMedia before
 * returning. Status codes 2, 4, 8 and 16 are moved between by markAsPending, markAsPublished and
 * resetStatus.
 */
package com.obterel.yuerbao.time.post.db;

import android.text.TextUtils;

import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.home.model.Photo;
import com.obterel.yuerbao.time.home.model.Video;
import com.obterel.yuerbao.time.post.model.PublishState;
import com.valsaro.android.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class InMemoryPostDb implements PostDb {
    /**
     * The value -1 means the counter has not been seeded yet; because the counters are static,
     * every instance of this class shares them.
     */
    private static long momentIdSeq = -1l;
    private static long localIdSeq = -1l;
    private static long photoIdSeq = -1;
    private static long videoIdSeq = -1;

    /**
     * Photos and videos live in their own lists and are joined to moments by id, so a moment's
     * media fields are only current after fillMedia runs.
     */
    private List<Moment> moments = new ArrayList<>(0);
    private List<Photo> photos = new ArrayList<>(0);
    private List<Video> videos = new ArrayList<>(0);

    @Override
    public synchronized String generateLocalId() {
        // Seeds the counter once from the newest local id. For example, "local_7" gives 7, so this
        // call returns "local_8". A null id or a non-numeric suffix falls into the catch, which
        // sets 0, so the first id is "local_1".
        if (localIdSeq == -1) {
            String latestId = findLatestLocalId();
            try {
                localIdSeq = Integer.valueOf(latestId.substring("local_".length(), latestId.length()));
            } catch (Exception ignored) {
                localIdSeq = 0l;
            }
        }
        ++localIdSeq;
        return "local_" + localIdSeq;
    }

    /**
     * Walks the moment list from the end and returns the id of the first moment of type 1. This
     * list order can be changed by the sort in maxMomentId.
     */
    private synchronized String findLatestLocalId() {
        for (int i = moments.size() - 1; i >= 0; --i) {
            Moment moment = moments.get(i);
            if (moment.getMomentType() == 1) {
                return moment.getMomentId();
            }
        }
        return "local_0";
    }

    public synchronized long nextMomentId() {
        if (momentIdSeq == -1) {
            momentIdSeq = maxMomentId();
        }
        return ++momentIdSeq;
    }

    /**
     * Sorts the shared moment list in place by ascending id, with null ids counted as 0, so the
     * last element holds the largest id. For example, ids 3, null and 9 sort to null, 3, 9, which
     * returns 9, so the next moment id is 10.
     */
    private synchronized long maxMomentId() {
        Collections.sort(moments, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareMoments((Moment) lhs, (Moment) rhs);
            }

            public int compareMoments(Moment lhs, Moment rhs) {
                return (int) (unboxId(lhs.getId()) - unboxId(rhs.getId()));
            }
        });
        return moments.size() > 0 ? unboxId(moments.get(moments.size() - 1).getId()) : 0L;
    }

    /**
     * Treats a null id as 0, so it can be compared or subtracted without unboxing a null.
     */
    private long unboxId(Long id) {
        return id != null ? id.longValue() : 0L;
    }

    @Override
    public synchronized long nextPhotoId() {
        // Works like nextMomentId: it is seeded once from the largest stored photo id, then each
        // call returns the next value.
        if (photoIdSeq == -1) {
            photoIdSeq = maxPhotoId();
        }
        return ++photoIdSeq;
    }

    private synchronized long maxPhotoId() {
        Collections.sort(photos, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return comparePhotos((Photo) lhs, (Photo) rhs);
            }

            public int comparePhotos(Photo lhs, Photo rhs) {
                return (int) (unboxId(lhs.getId()) - unboxId(rhs.getId()));
            }
        });
        return photos.size() > 0 ? unboxId(photos.get(photos.size() - 1).getId()) : 0L;
    }

    public synchronized long nextVideoId() {
        // Works like nextMomentId, but for videos.
        if (videoIdSeq == -1) {
            videoIdSeq = maxVideoId();
        }
        return ++videoIdSeq;
    }

    private synchronized long maxVideoId() {
        Collections.sort(videos, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareVideos((Video) lhs, (Video) rhs);
            }

            public int compareVideos(Video lhs, Video rhs) {
                return (int) (unboxId(lhs.getId()) - unboxId(rhs.getId()));
            }
        });
        return videos.size() > 0 ? unboxId(videos.get(videos.size() - 1).getId()) : 0L;
    }

    @Override
    public void addMoment(Moment moment, ResultCallback callback) {
        List<Moment> momentList = new ArrayList<>(1);
        momentList.add(moment);
        addMoments(momentList, callback);
    }

    @Override
    public void addMoments(List<Moment> moments, ResultCallback result) {
        // A null or empty list only triggers onEmpty. onResult is not called in that case.
        if (CollectionUtils.isEmpty(moments)) {
            if (result != null) {
                result.onEmpty();
            }
            return;
        }
        for (Moment moment : moments) {
            // Moments of db type 1 get a fresh "local_" id, and any previous id is overwritten.
            if (moment.getDbType() == 1) {
                moment.setMomentId(generateLocalId());
            }
            if (moment.getRenderType() == 1) {
                // The upsert runs before the photo loop so that moment.getId() is already set when
                // each photo is linked to it.
                upsertMoment(moment);
                List<Photo> photos = moment.getPhotos();
                if (!CollectionUtils.isEmpty(photos)) {
                    for (Photo photo : photos) {
                        photo.setId(nextPhotoId());
                        photo.setMomentId(moment.getId());
                        this.photos.add(photo);
                    }
                }
                continue;
            }
            //for type video
            if (moment.getRenderType() == 2) {
                Video video = moment.getVideo();
                if (video != null) {
                    video.setId(nextVideoId());
                    videos.add(video);
                    moment.setVideoId(video.getId());
                }
                upsertMoment(moment);
            }
        }
        // onResult is called once with null after the whole batch, whatever happened to each
        // moment.
        if (result != null) {
            result.onResult(null);
        }
    }


    /**
     * indexOf relies on Moment.equals. If a match is found, it is replaced at the same position
     * and keeps whatever id it has. Otherwise the moment gets a new id and is appended.
     */
    private void upsertMoment(Moment moment) {
        int index = moments.indexOf(moment);
        if (index != -1) {
            moments.remove(index);
            moments.add(index, moment);
        } else {
            moment.setId(nextMomentId());
            moments.add(moment);
        }
    }

    @Override
    public void queryAll(ResultCallback<List<Moment>> result) {
        // The order of the status arguments has no effect on the result, because the list is
        // re-sorted on the next line.
        List<Moment> moments = queryByStatus(16, 8, 4, 2);
        sortByStatusAndTime(moments);
        fillMedia(moments);
        if (result != null) {
            result.onResult(moments);
        }
    }

    /**
     * Keeps the stored order. A moment is added once for each argument that equals its status, so
     * repeating a status in the arguments would repeat the moment.
     */
    private List<Moment> queryByStatus(int... status) {
        List<Moment> matches = new ArrayList<>(0);
        for (Moment moment : moments) {
            for (int state : status) {
                if (moment.getStatus() == state) {
                    matches.add(moment);
                }
            }
        }
        return matches;
    }

    /**
     * Fill photo and video for moments
     *
     * @param moments moments
     */
    private void fillMedia(List<Moment> moments) {
        // Render type 1 gets its photos. Any other render type gets the video found by its
        // videoId, or null when none matches.
        if (!CollectionUtils.isEmpty(moments)) {
            for (Moment moment : moments) {
                if (moment.getRenderType() == 1) {
                    moment.setPhotos(findPhotosByMomentId(moment.getId()));
                } else {
                    moment.setVideo(findVideoById(moment.getVideoId()));
                }
            }
        }
    }

    /**
     * Higher status comes first. Within one status, the newer recordTime comes first. For example,
     * status 16 sorts before 8, and at equal status a recordTime of 200 comes before 100.
     */
    private void sortByStatusAndTime(List<Moment> moments) {
        Collections.sort(moments, new Comparator<Moment>() {
            @Override
            public int compare(Moment lhs, Moment rhs) {
                return compareByStatusAndTime(lhs, rhs);
            }

            public int compareByStatusAndTime(Moment lhs, Moment rhs) {
                if (lhs.getStatus() != rhs.getStatus()) {
                    return rhs.getStatus() - lhs.getStatus();
                } else {
                    return rhs.getRecordTime() > lhs.getRecordTime() ? 1 : (rhs.getRecordTime() < lhs.getRecordTime() ? -1 : 0);
                }
            }
        });
    }

    @Override
    public void deleteMoment(Moment moment, ResultCallback result) {
        // A moment that was never stored has no id, so onResult(null) is called and nothing is
        // removed.
        if (moment.getId() == null) {
            if (result != null) {
                result.onResult(null);
            }
            return;
        }
        if (moment.getRenderType() == 1) {
            deletePhotosByMomentId(moment.getId());
        } else {
            // This passes the moment's videoId, and the helper removes every video whose own id
            // equals that value.
            deleteVideosByMomentId(moment.getVideoId());
        }
        deleteMomentById(moment.getId());
        if (result != null) {
            result.onResult(null);
        }
    }

    private void deletePhotosByMomentId(long momentId) {
        // Removal goes through the iterator so that the list can shrink while it is being
        // traversed without a ConcurrentModificationException.
        Iterator<Photo> photoIt = photos.iterator();
        while (photoIt.hasNext()) {
            Photo photo = photoIt.next();
            if (photo.getMomentId() == momentId) {
                photoIt.remove();
            }
        }
    }

    private void deleteVideosByMomentId(Long momentId) {
        if (momentId != null) {
            Iterator<Video> videoIt = videos.iterator();
            while (videoIt.hasNext()) {
                Video video = videoIt.next();
                if (unboxId(momentId) == unboxId(video.getId())) {
                    videoIt.remove();
                }
            }
        }
    }

    private void deleteMomentById(Long momentId) {
        if (momentId != null) {
            Iterator<Moment> momentIt = moments.iterator();
            while (momentIt.hasNext()) {
                Moment moment = momentIt.next();
                if (unboxId(momentId) == unboxId(moment.getId())) {
                    momentIt.remove();
                }
            }
        }
    }

    @Override
    public void deleteByBabyId(long babyId) {
        // Only moments are removed here, and a moment with a null baby id is treated as baby 0.
        Iterator<Moment> momentIt = moments.iterator();
        while (momentIt.hasNext()) {
            Moment moment = momentIt.next();
            if (babyId == unboxId(moment.getBabyId())) {
                momentIt.remove();
            }
        }
    }

    @Override
    public void queryPublishState(ResultCallback<PublishState> result) {
        // Checks run in priority order. Any status 4 gives PublishState(8,0,0), else any status 2
        // gives (4,0,count), else any status 16 gives (2,0,0), else (1,0,0). Example: three
        // moments at status 2 and none at 4 give PublishState(4, 0, 3).
        List<Moment> waitingMoments = queryByStatus(4);
        long waitingNum = waitingMoments.size();
        if (waitingNum > 0) {
            if (result != null) {
                result.onResult(new PublishState(8, 0, 0));
            }
            return;
        }

        List<Moment> failedMoments = queryByStatus(2);
        long failedNum = failedMoments.size();
        if (failedNum > 0) {
            if (result != null) {
                result.onResult(new PublishState(4, 0, (int) failedNum));
            }
            return;
        }

        List<Moment> uploadingMoments = queryByStatus(16);
        long uploadingNum = uploadingMoments.size();
        if (uploadingNum > 0) {
            if (result != null) {
                result.onResult(new PublishState(2, 0, 0));
            }
            return;
        }
        if (result != null) {
            result.onResult(new PublishState(1, 0, 0));
        }
    }


    @Override
    public void queryByMomentId(String momentId, ResultCallback<Moment> result) {
        // Returns the first moment whose string id matches. TextUtils.equals also treats two nulls
        // as equal. If there is no match, onResult(null) is called.
        for (Moment moment : moments) {
            if (TextUtils.equals(momentId, moment.getMomentId())) {
                if (result != null) {
                    result.onResult(moment);
                }
                return;
            }
        }
        if (result != null) {
            result.onResult(null);
        }
    }

    @Override
    public void queryByFilter(long babyId, long startTime, long endTime, ResultCallback<List<Moment>> callback) {
        // The time range is half-open. For example, with startTime 100 and endTime 200, a
        // recordTime of 100 is kept and 200 is skipped.
        List<Moment> results = new ArrayList<>();
        for (Moment moment : moments) {
            // a moment is skipped when any of these conditions fails, as in MomentDatabase
            if (moment.getLocalUserId() != AccountManager.getInstance().getUserInfo().mUId
                    || (moment.getStatus() != 8
                    && moment.getStatus() != 2
                    && moment.getStatus() != 4
                    && moment.getStatus() != 16)
                    || moment.getBabyId() != babyId
                    || moment.getRecordTime() < startTime
                    || moment.getRecordTime() >= endTime) {
                continue;
            }
            results.add(moment);
        }
        sortByStatusAndTime(results);
        fillMedia(results);
        if (callback != null) {
            callback.onResult(results);
        }
    }

    @Override
    public void updateMoment(Moment moment) {
        // Only an entry already in the list, as found by equals, is replaced. A moment without an
        // id, or one that is not stored, is ignored and never appended.
        if (moment.getId() != null) {
            int index = moments.indexOf(moment);
            if (index != -1) {
                moments.set(index, moment);
            }
        }
    }

    @Override
    public void markAsPending(Collection<Moment> collection) {
        if (!CollectionUtils.isEmpty(collection)) {
            for (Moment moment : collection) {
                // The status is set on the passed object before the lookup, so that object changes
                // even when no stored moment matches it.
                moment.setStatus(4);
                updateMoment(moment);
            }
        }
    }

    @Override
    public void markAsPublished(ResultCallback<List<Moment>> result) {
        // Both failed (2) and pending (4) moments become 8. When none match, the callback receives
        // an empty list, not onEmpty.
        int[] status = new int[]{2, 4};
        List<Moment> results = queryByStatus(status);
        if (!CollectionUtils.isEmpty(results)) {
            for (Moment moment : results) {
                moment.setStatus(8);
                updateMoment(moment);
            }
        }
        fillMedia(results);
        if (result != null) {
            result.onResult(results);
        }
    }

    @Override
    public void updateVideo(Video video) {
        // Replaces a stored video found by equals, and only if the given video has an id.
        if (video.getId() != null) {
            int index = videos.indexOf(video);
            if (index != -1) {
                videos.set(index, video);
            }
        }
    }


    @Override
    public void updatePhoto(Photo photo) {
        // Same rule as updateVideo, applied to the photo list.
        if (photo.getId() != null) {
            int index = photos.indexOf(photo);
            if (index != -1) {
                photos.set(index, photo);
            }
        }
    }


    @Override
    public void deletePhoto(Photo photo) {
        // Matching is by id value rather than by equals, so every stored photo with the same id is
        // removed.
        if (photo.getId() != null) {
            Iterator<Photo> photoIt = photos.iterator();
            while (photoIt.hasNext()) {
                Photo p = photoIt.next();
                if (photo.getId() == unboxId(p.getId())) {
                    photoIt.remove();
                }
            }
        }
    }

    @Override
    public void resetStatus() {
        // moments with status 8 or 16 go back to status 2
        List<Moment> allPublism = queryByStatus(new int[]{8, 16});
        if (!CollectionUtils.isEmpty(allPublism)) {
            for (Moment moment : allPublism) {
                moment.setStatus(2);
                updateMoment(moment);
            }
        }
    }

    /**
     * Always returns a new list, which is empty for a null id or when no photo matches.
     */
    private List<Photo> findPhotosByMomentId(Long momentId) {
        List<Photo> results = new ArrayList<>(0);
        if (momentId != null) {
            for (Photo photo : photos) {
                if (photo.getMomentId() == momentId) {
                    results.add(photo);
                }
            }
        }
        return results;
    }

    /**
     * Returns the first video with an equal id, treating null ids as 0, and returns null when the
     * given id is null.
     */
    private Video findVideoById(Long videoId) {
        if (videoId != null) {
            for (Video video : videos) {
                if (unboxId(video.getId()) == unboxId(videoId)) {
                    return video;
                }
            }
        }
        return null;
    }
}
