/*
 * Stores moments with their photos and videos in a greenDAO SQLite database named "moments.db",
 * opened once through the lazily built singleton. Public writes and most queries are queued on one
 * single-thread executor, so they run one at a time in submission order. dispatchResult hands
 * results to a callback, posting to the main looper when it is called from another thread. Photo
 * rows link to a moment through the moment's row id, while a video-type moment stores the video
 * row id in videoId, and attachMedia follows those links to fill media back in after a query.
 * Local moment ids and photo ids come from static counters seeded once from the stored rows.
 */
package com.obterel.yuerbao.time.post.db;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obterel.yuerbao.account.AccountManager;
import com.obterel.yuerbao.time.home.model.Moment;
import com.obterel.yuerbao.time.home.model.MomentDao;
import com.obterel.yuerbao.time.home.model.Photo;
import com.obterel.yuerbao.time.home.model.PhotoDao;
import com.obterel.yuerbao.time.home.model.TimeHomeDaoMaster;
import com.obterel.yuerbao.time.home.model.TimeHomeDaoSession;
import com.obterel.yuerbao.time.home.model.Video;
import com.obterel.yuerbao.time.home.model.VideoDao;
import com.obterel.yuerbao.time.post.model.PublishState;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.image.pick.Md5Utils;
import com.valsaro.android.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.Query;

/**
 * 本地动态数据库：保存动态及其照片、视频，读写操作都在单独的后台线程执行，结果通过回调在主线程返回。
 */
public class MomentDatabase implements PostDb {

    private static final String TAG = PostDbProvider.class.getSimpleName();

    private TimeHomeDaoSession daoSession;

    /**
     * Set once in getInstance; it stays null if opening the database threw, so callers can receive
     * null.
     */
    private static MomentDatabase instance;

    /**
     * One worker thread, so tasks run in submission order; for example, an addMoments queued
     * before queryAll is already written when that query runs.
     */
    private ExecutorService executor;

    /**
     * Last local moment number handed out; -1 means it has not yet been seeded from the database.
     * Changed only inside the synchronized generateLocalId.
     */
    private static long lastLocalId = -1L;

    /**
     * Last photo id handed out; -1 means it has not yet been seeded from the highest stored photo
     * id.
     */
    private static long lastPhotoId = -1L;

    /**
     * Bound to the main looper so that worker-thread results can be posted back to the UI thread.
     */
    private Handler mainHandler;

    /**
     * Double-checked lazy creation that uses the application context, so the caller's context is
     * not kept by the singleton.
     */
    public static MomentDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (MomentDatabase.class) {
                if (instance == null) {
                    try {
                        TimeHomeDaoMaster.DevOpenHelper helper = new TimeHomeDaoMaster.DevOpenHelper(context.getApplicationContext(),
                                "moments.db");
                        Database db = helper.getWritableDb();
                        instance = new MomentDatabase(db);
                    } catch (Exception e) {
                        // The failure is only logged; instance stays null, so the next call tries
                        // to open the database again.
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }
        return instance;
    }

    private MomentDatabase(Database db) {
        TimeHomeDaoMaster daoMaster = new TimeHomeDaoMaster(db);
        daoSession = daoMaster.newDaoSession();
        executor = Executors.newSingleThreadExecutor(new NamedThreadFactory());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private MomentDao getMomentDao() {
        return daoSession.getMomentDao();
    }

    private PhotoDao getPhotoDao() {
        return daoSession.getPhotoDao();
    }

    private VideoDao getVideoDao() {
        return daoSession.getVideoDao();
    }

    /**
     * Picks the highest numbered matching moment; with none it returns "local_0", so numbering starts at 1.
     */
    private synchronized String queryLastLocalMomentId() {
        // Loads every moment of type 1 and scans their ids in memory.
        List<Moment> moments = getMomentDao().queryBuilder().where(MomentDao.Properties.MomentType.eq(1)).build().list();
        long max = 0;
        for (Moment moment : moments) {
            try {
                // Strips the "local_" prefix; for example, "local_12" parses to 12, so max becomes
                // at least 12.
                max = Math.max(max, Long.parseLong(moment.getMomentId().substring("local_".length())));
            } catch (Exception e) {
                // ids without a numeric suffix are skipped
            }
        }
        return "local_" + max;
    }

    @Override
    public synchronized String generateLocalId() {
        // Seeded once per process; if the stored maximum is local_7, lastLocalId becomes 7, the
        // first call returns local_8 and the next returns local_9.
        if (lastLocalId == -1) {
            String localId = queryLastLocalMomentId();
            try {
                lastLocalId = Integer.valueOf(localId.substring("local_".length(), localId.length()));
            } catch (Exception e) {
                // If the number cannot be parsed, counting restarts at 0, so the next id is
                // local_1.
                lastLocalId = 0;
            }
        }
        lastLocalId += 1;
        return "local_" + lastLocalId;
    }

    private synchronized long queryLastPhotoId() {
        // Takes the highest photo id by ordering descending with limit 1; an empty table gives 0,
        // so the first id handed out is 1.
        Photo photo = getPhotoDao().queryBuilder().limit(1).orderDesc(PhotoDao.Properties.id).build().unique();
        if (photo == null) {
            return 0;
        }
        return photo.getId();
    }

    @Override
    public synchronized long nextPhotoId() {
        // Seeded only on the first call; later calls just increment the in-memory counter.
        if (lastPhotoId == -1) {
            lastPhotoId = queryLastPhotoId();
        }
        lastPhotoId += 1;
        return lastPhotoId;
    }

    @Override
    public void addMoment(Moment moment, final ResultCallback callback) {
        // Wraps the single moment in a one-element mutable list and reuses the batch path.
        addMoments(new ArrayList<>(Collections.nCopies(1, moment)), callback);
    }

    @Override
    public void addMoments(final List<Moment> moments, final ResultCallback callback) {
        // An empty batch calls onEmpty at once on the caller's thread, and nothing is queued.
        if (CollectionUtils.isEmpty(moments)) {
            if (callback != null) {
                callback.onEmpty();
            }
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                MomentDao momentDao = getMomentDao();
                for (Moment moment : moments) {
                    // Moments with dbType 1 get a fresh local id, which replaces whatever momentId
                    // they carried.
                    if (moment.getDbType() == 1) {
                        moment.setMomentId(generateLocalId());
                    }
                    // Only render types 1 (photos) and 2 (video) are written; a moment of any
                    // other type is skipped, but the batch still reports success.
                    if (moment.getRenderType() == 1) {
                        // The moment is written first so that its row id exists before the photos
                        // reference it.
                        momentDao.insertOrReplace(moment);

                        List<Photo> photos = moment.getPhotos();
                        if (!CollectionUtils.isEmpty(photos)) {
                            PhotoDao photoDao = getPhotoDao();
                            for (Photo photo : photos) {
                                // Clearing the id makes the database assign a new row id, so each
                                // photo is inserted as a new row linked to the moment's id.
                                photo.setId(null);
                                photo.setMomentId(moment.getId());
                                // The MD5 is computed from the file only when it is missing; this
                                // reads the file on the worker thread.
                                if (TextUtils.isEmpty(photo.getMd5())) {
                                    photo.setMd5(Md5Utils.computeFileMd5(photo.getPath()));
                                }
                                photoDao.insert(photo);
                            }
                        }
                    } else if (moment.getRenderType() == 2) {
                        Video video = moment.getVideo();
                        if (video != null) {
                            VideoDao videoDao = getVideoDao();
                            // The video is inserted before the moment so that its generated id can
                            // be stored in the moment's videoId.
                            video.setId(null);
                            videoDao.insert(video);
                            moment.setVideoId(video.getId());
                        }
                        momentDao.insertOrReplace(moment);
                    }
                }
                // Reported once, after all moments in the batch are written, with a null result.
                dispatchResult(callback, true);
            }
        });
    }

    @Override
    public void queryAll(final ResultCallback<List<Moment>> callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Returns only moments with status 16, 8, 4 or 2, highest status first and newest
                // record time first within the same status.
                List<Moment> moments = getMomentDao().queryBuilder().where(MomentDao.Properties.Status.in(16,
                        8,
                        4,
                        2)).
                        orderDesc(MomentDao.Properties.Status, MomentDao.Properties.RecordTime).build().list();

                // Photos or video are attached on the worker thread before the list is handed to
                // the callback.
                attachMedia(moments);
                dispatchResult(callback, true, moments);
            }
        });
    }

    @Override
    public void deleteMoment(final Moment moment, final ResultCallback callback) {
        // A moment with no row id was never stored. It is returned straight to the callback on the
        // caller's thread, without going through dispatchResult.
        if (moment.getId() == null) {
            if (callback != null) {
                callback.onResult(moment);
            }
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {

                // Media rows are removed before the moment: all photos that point at its row id,
                // or the single video named by videoId. Because the delete runs without detaching,
                // cached entity objects in the session stay in place.
                if (moment.getRenderType() == 1) {
                    getPhotoDao().queryBuilder().where(PhotoDao.Properties.momentId.eq(moment.getId())).buildDelete().executeDeleteWithoutDetachingEntities();
                } else {
                    getVideoDao().queryBuilder().where(VideoDao.Properties.id.eq(moment.getVideoId())).buildDelete().executeDeleteWithoutDetachingEntities();
                }

                getMomentDao().delete(moment);
                dispatchResult(callback, true, moment);
            }
        });
    }

    @Override
    public void deleteByBabyId(final long babyId) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // A bulk delete of moment rows for this baby, with no callback; it runs after any
                // task queued earlier.
                getMomentDao().queryBuilder().where(MomentDao.Properties.BabyId.eq(babyId)).buildDelete().executeDeleteWithoutDetachingEntities();
            }
        });
    }

    @Override
    public void queryPublishState(final ResultCallback<PublishState> callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                MomentDao momentDao = getMomentDao();
                // The checks run in a fixed order: any status 4 moment wins, then the number of
                // status 2 moments, then any status 16 moment, otherwise PublishState(1, 0, 0).
                // For example, three status 2 moments and one status 16 moment give
                // PublishState(4, 0, 3).
                if (momentDao.queryBuilder().where(MomentDao.Properties.Status.eq(4)).buildCount().count() > 0) {
                    dispatchResult(callback, true, new PublishState(8, 0, 0));
                    return;
                }
                long failed = momentDao.queryBuilder().where(MomentDao.Properties.Status.eq(2)).buildCount().count();
                if (failed > 0) {
                    dispatchResult(callback, true, new PublishState(4, 0, (int) failed));
                    return;
                }
                long uploading = momentDao.queryBuilder().where(MomentDao.Properties.Status.eq(16)).buildCount().count();
                if (uploading > 0) {
                    dispatchResult(callback, true, new PublishState(2, 0, 0));
                    return;
                }
                dispatchResult(callback, true, new PublishState(1, 0, 0));
            }
        });
    }

    @Override
    public void queryByMomentId(final String momentId, final ResultCallback<Moment> callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // unique() gives null when no moment has this id. The result goes to the callback
                // directly on the worker thread, not through dispatchResult.
                Query<Moment> query = getMomentDao().queryBuilder().where(MomentDao.Properties.MomentId.eq(momentId)).build();
                if (callback != null) {
                    callback.onResult(query.unique());
                }
            }
        });
    }

    @Override
    public void queryByFilter(final long babyId, final long startTime, final long endTime, final ResultCallback<List<Moment>> callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Limited to the signed-in user's moments for this baby, with record time in the
                // half-open range from startTime up to but not including endTime; for example, 0
                // to 100 includes 0 but excludes 100.
                List<Moment> moments = getMomentDao().queryBuilder().where(
                        MomentDao.Properties.UserId.eq(AccountManager.getInstance().getUserInfo().mUId),
                        MomentDao.Properties.Status.in(8,
                                2,
                                4,
                                16),
                        MomentDao.Properties.BabyId.eq(babyId),
                        MomentDao.Properties.RecordTime.ge(startTime),
                        MomentDao.Properties.RecordTime.lt(endTime)
                ).orderDesc(MomentDao.Properties.Status).build().list();
                attachMedia(moments);
                dispatchResult(callback, true, moments);
            }
        });
    }

    @Override
    public void updateMoment(final Moment moment) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // A moment without a row id was never stored, so no update is attempted.
                if (moment.getId() != null) {
                    getMomentDao().update(moment);
                }
            }
        });
    }

    @Override
    public void markAsPending(final Collection<Moment> moments) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // The emptiness check happens on the worker thread, after any earlier queued
                // tasks.
                if (CollectionUtils.isEmpty(moments)) {
                    return;
                }
                for (Moment newPub : moments) {
                    // The status is set on the caller's own objects, so the caller sees status 4
                    // even before the update is written.
                    newPub.setStatus(4);
                    getMomentDao().update(newPub);
                }
            }
        });
    }

    @Override
    public void markAsPublished(final ResultCallback<List<Moment>> callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Every moment with status 2 or 4 moves to status 8 and is returned with its media
                // attached; if none match, the callback gets an empty list.
                List<Moment> moments = getMomentDao().queryBuilder().where(MomentDao.Properties.Status.in(2, 4)).build().list();
                if (!CollectionUtils.isEmpty(moments)) {
                    for (Moment newPub : moments) {
                        newPub.setStatus(8);
                        getMomentDao().update(newPub);
                    }
                }
                attachMedia(moments);
                dispatchResult(callback, true, moments);
            }
        });
    }

    @Override
    public void updateVideo(final Video video) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                getVideoDao().update(video);
            }
        });
    }

    @Override
    public void updatePhoto(final Photo photo) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                getPhotoDao().update(photo);
            }
        });
    }

    @Override
    public void resetStatus() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // 将状态为 8 和 16 的动态改为状态 2
                List<Moment> moments = getMomentDao().queryBuilder().where(MomentDao.Properties.Status.in(8, 16)).build().list();
                if (!CollectionUtils.isEmpty(moments)) {
                    for (Moment newPub : moments) {
                        newPub.setStatus(2);
                        getMomentDao().update(newPub);
                    }
                }
            }
        });
    }

    @Override
    public void deletePhoto(final Photo photo) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                getPhotoDao().delete(photo);
            }
        });
    }

    /**
     * Runs on the calling thread, not on the executor; a null id gives null rather than an empty
     * list.
     */
    public List<Photo> queryPhotosByMomentId(Long momentId) {
        if (momentId == null) {
            return null;
        }
        return getPhotoDao().queryBuilder().where(PhotoDao.Properties.momentId.eq(momentId)).build().list();
    }

    private Video queryVideoById(Long videoId) {
        if (videoId != null) {
            // Uses the first match; a null id or no matching row gives null.
            List<Video> videos = getVideoDao().queryBuilder().where(VideoDao.Properties.id.eq(videoId)).build().list();
            if (!CollectionUtils.isEmpty(videos)) {
                return videos.get(0);
            }
        }
        return null;
    }

    /**
     * Fills media in place on each moment: render type 1 gets its photo list, and any other type
     * gets the video found through videoId. It is called only from executor tasks, so these
     * queries run off the main thread.
     */
    private void attachMedia(List<Moment> data) {
        if (!CollectionUtils.isEmpty(data)) {
            for (Moment moment : data) {
                if (moment.getRenderType() == 1) {
                    moment.setPhotos(queryPhotosByMomentId(moment.getId()));
                } else {
                    moment.setVideo(queryVideoById(moment.getVideoId()));
                }
            }
        }
    }

    // 结果回调方法
    private <T> void dispatchResult(final ResultCallback<T> callback, final boolean success) {
        dispatchResult(callback, success, null);
    }

    /**
     * On the main thread the callback runs immediately; on any other thread it is posted to the
     * main looper and runs later.
     */
    private <T> void dispatchResult(final ResultCallback<T> callback, final boolean success, final T result) {
        if (callback != null) {
            if (isMainThread()) {
                invokeCallback(callback, success, result);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        invokeCallback(callback, success, result);
                    }
                });
            }
        }
    }

    private <T> void invokeCallback(ResultCallback<T> callback, boolean success, T result) {
        // A false success maps to onEmpty, but every call in this class passes true.
        if (success) {
            callback.onResult(result);
        } else {
            callback.onEmpty();
        }
    }

    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // 线程工厂：创建非守护、最高优先级的线程
    private static class NamedThreadFactory implements ThreadFactory {
        /**
         * Shared by all factories, so each factory gets a distinct pool-N thread name prefix.
         */
        private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        NamedThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            // Uses the security manager's thread group when one is installed, otherwise the
            // creating thread's group.
            group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            namePrefix = "pool-" +
                    POOL_NUMBER.getAndIncrement() +
                    "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 requests no specific stack size.
            Thread t = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.MAX_PRIORITY)
                t.setPriority(Thread.MAX_PRIORITY);
            return t;
        }
    }

}
