/*
 * Runs batched face detection over newly added device photos and relays progress and results to
 * remote listeners. A sync request (what 1) or a tag update (what 2) arrives on the looper given
 * to the constructor. syncImages queries MediaStore for JPEG/PNG images newer than the latest date
 * taken known to ImageDbHelper, runs FaceDetector on each one, and stores a scan record. It then
 * sends the new record ids plus the stored face-photo total. Every listener message (start,
 * throttled progress, completion, register, unregister, kill) is posted to a second handler, so
 * the RemoteCallbackList is touched from one thread only.
 */
package com.valsaro.android.image.service;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.image.face.FaceDetector;
import com.valsaro.android.image.service.aidl.ImageId;
import com.valsaro.android.image.service.aidl.ImageTag;
import com.valsaro.android.image.service.aidl.ISyncImageCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.android.utils.ToastUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import permissions.dispatcher.PermissionUtils;

class ImageSyncHandler extends Handler {

    /**
     * Delay before a queued progress update is delivered; while one is still pending, newer
     * updates are dropped, so listeners get at most one progress update per pending window.
     */
    private final long retryDelayMs = 100L;
    // 两次同步之间的最短间隔（30分钟）
    private long syncIntervalMs = 1000L * 60 * 30;
    /**
     * what codes for workHandler messages; MSG_START also equals the literal 1 this handler uses
     * for a sync request, which is what isSyncing relies on when it checks for a queued start.
     */
    private static final int MSG_START = 1;
    private static final int MSG_PROGRESS = 2;
    private static final int MSG_COMPLETE = 3;
    private static final int MSG_REGISTER = 4;
    private static final int MSG_UNREGISTER = 5;
    private static final int MSG_KILL = 6;
    // 一次最多识别的图片个数
    private int batchLimit = 200;
    // 是否正在同步，置为false可中断同步
    private AtomicBoolean syncing = new AtomicBoolean(false);
    /**
     * Listener list shared with the owner; may be null, and every access below checks for that
     * before posting or broadcasting.
     */
    private RemoteCallbackList<ISyncImageCallback> callbacks;
    /**
     * Second handler that owns all listener traffic; created once in the constructor and used by
     * every notify and register method.
     */
    private Handler workHandler;

    /**
     * Must run on a thread that has a Looper, because initCallbackHandler binds workHandler to
     * Looper.myLooper() rather than to the looper argument.
     */
    public ImageSyncHandler(Looper looper, RemoteCallbackList<ISyncImageCallback> callback) {
        super(looper);
        this.callbacks = callback;
        initCallbackHandler();
    }

    @Override
    public void handleMessage(Message msg) {
        // Only what 1 (start a sync) and 2 (update tags, obj is the list) are handled here; codes
        // 3 to 6 belong to workHandler and are ignored on this handler.
        switch (msg.what) {
            case 2: {
                updateTags((List<ImageTag>) msg.obj);
                break;
            }
            case 1: {
                // Set here so isSyncing reports true for the whole run; a cancelSync that lands
                // before this message is handled is overwritten and does not stop the run.
                syncing.set(true);
                syncImages();
                // Cleared after syncImages returns, including each of its early returns.
                syncing.set(false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 更新标记
     */
    private void updateTags(List<ImageTag> imageTags) {
        // An empty tag list or missing storage read permission drops the update silently; nothing
        // is reported back to the caller.
        if (!CollectionUtils.isEmpty(imageTags)) {
            if (PermissionUtils.hasSelfPermissions(AndroidUtils.getAppContext(), new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
                ImageDbHelper.getInstance(AndroidUtils.getAppContext())
                        .updateImageTags(imageTags);
            }
        }
    }

    private void syncImages() {
        // The whole run is skipped, with no onStart or onComplete sent, when the detector is not
        // ready or the "image_face_detect_on" preference is off; the preference defaults to on.
        if (!FaceDetector.getInstance(AndroidUtils.getAppContext()).isInitialized()
                || !PreferenceUtils.getBooleanOrDefault(AndroidUtils.getAppContext(),
                "image_face_detect_on", true)) {
            return;
        }
        // 两次同步时间间隔不够，就取消
        long lastTime = PreferenceUtils.getLong(AndroidUtils.getAppContext(), "last_sync_time");
        long diff = System.currentTimeMillis() - lastTime;
        // With the default 30-minute interval (1,800,000 ms), a request 10 minutes after the last
        // run gives diff 600,000 and returns without touching the database or notifying listeners.
        if (diff < syncIntervalMs) {
            return;
        }
        // 先从数据库中删除已删除文件的照片记录
        ImageDbHelper.getInstance(AndroidUtils.getAppContext()).clearDeletedFiles();
        // 查询当前最新的照片时间，查询比该时间更新的照片
        long lastDateTakenTime = ImageDbHelper.getInstance(AndroidUtils.getAppContext()).getLastDateTakenTime();
        // A latest date of 0 means the date filter excludes nothing already recorded, so on such
        // runs each path is checked with isScanned instead.
        boolean first = lastDateTakenTime == 0;
        // Null when the storage permission is missing or the query throws; the run then still
        // reports completion with an empty id list and stamps the sync time.
        Cursor cursor = queryNewImages(lastDateTakenTime);
        List<ImageId> validImages = new ArrayList<>();
        int facePhoto = 0;
        if (cursor != null) {
            int count = cursor.getCount();
            // Listeners hear onStart only when at least one candidate row exists.
            if (count > 0) {
                notifyStart();
                long beginTime = System.currentTimeMillis();
                // 人脸识别总耗时
                long detectSum = 0;
                // imageIndex counts every row visited, skipped ones included, and drives the
                // progress percentage; detected counts only images actually passed to the detector
                // and is what batchLimit caps.
                int imageIndex = 0;
                // 实际监测数
                int detected = 0;
                // Checking syncing on every row lets cancelSync stop the run between images;
                // records already inserted stay in the database and are still reported.
                while (cursor.moveToNext() && syncing.get()) {
                    // 照片数量限制
                    if (detected >= batchLimit) {
                        break;
                    }
                    try {
                        // Fixed 128 ms pause before every row, skipped rows included; an interrupt
                        // is only logged and the loop carries on.
                        Thread.sleep(128);
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    // Reported before the index is incremented, so the first update is 0%; with 8
                    // rows the fifth row reports 4*100/8 = 50.
                    notifyProgress(imageIndex, count);
                    imageIndex++;
                    String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    if (TextUtils.isEmpty(imagePath)) {
                        continue;
                    }
                    final File imageFile = new File(imagePath);
                    // 文件不存在就算了
                    if (!imageFile.exists()) {
                        continue;
                    }
                    // 第一次识别由于时间原因有可能无法查询到最后一张照片，就通过文件路径来判断
                    if (first) {
                        // 查询该文件的记录，如果已经有了记录就不再重复判断
                        boolean scanned = ImageDbHelper.getInstance(AndroidUtils.getAppContext()).isScanned(imagePath);
                        if (scanned) {
                            continue;
                        }
                    }
                    // 查询这张照片的多个参数，主要用于存取使用
                    long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                    String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                    String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    double latitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE));
                    double longitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE));
                    String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
                    long detectBegin = System.currentTimeMillis();
                    // Per-image detection time is measured only for the debug log and toast below.
                    boolean facePhotoThis = FaceDetector.getInstance(AndroidUtils.getAppContext())
                            .containsFace(imagePath);
                    long detectCost = System.currentTimeMillis() - detectBegin;
                    detectSum += detectCost;
                    if (LogUtils.debugEnabled) {
                        Log.d("xh", "人脸检测结果：" + facePhotoThis + "，耗时:" + detectCost + "ms!路径:" + imagePath);
                    }
                    if (facePhotoThis) {
                        facePhoto++;
                    }
                    // The insert result is narrowed to int and reported as the media id; only
                    // values above -1 count as stored. Each id goes to the front of the list, so
                    // with the cursor in ascending date order the list ends newest first.
                    int scanResult = (int) ImageDbHelper.getInstance(AndroidUtils.getAppContext()).insertScanRecord(imagePath, dateTaken, bucketId, bucketName, latitude, longitude, mimeType, facePhotoThis);
                    if (scanResult > -1) {
                        validImages.add(0, new ImageId(scanResult, facePhotoThis));
                    }
                    detected++;
                }
                // Released once after each run that had candidate rows; runs with an empty or null
                // cursor never reach this.
                FaceDetector.getInstance(AndroidUtils.getAppContext()).release();
                long endTime = System.currentTimeMillis();
                // Integer average: 3 detections totalling 1000 ms give 333 ms; with no detections
                // it reports 0 instead of dividing by zero.
                if (LogUtils.debugEnabled) {
                    // 平均每一张照片的识别耗时
                    long eachPhoto = detected > 0 ? detectSum / detected : 0;
                    Log.d("xh", "发现了" + count + "张新照片！其中有"
                            + detected + "张需要检测人脸！"
                            + "发现了" + facePhoto + "张新的人脸！\n" +
                            "总耗时：" + (endTime - beginTime) + "ms!"
                            + "人脸检测总耗时:" + detectSum + "！"
                            + "平均每张照片耗时：" + eachPhoto + "ms!");
                    ToastUtils.showShortToast("识别每张照片平均耗时：" + eachPhoto + "ms!");
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Sent on every run that passes the gates, even with no new images; the count is the
        // database's total face-photo count, not the number found in this run.
        broadcastResult(validImages, ImageDbHelper.getInstance(AndroidUtils.getAppContext()).getFacePhotoCount());
        // Stamped after every run that passed the gates, whether or not any image was processed or
        // the run was cancelled, so the next run waits a full interval.
        PreferenceUtils.putLong(AndroidUtils.getAppContext(), "last_sync_time", System.currentTimeMillis());
    }

    /**
     * 获取未识别的照片数量
     *
     * @return
     */
    public int getPendingCount() {
        // Runs the same query as a sync on the caller's thread and returns its raw row count. The
        // count therefore includes rows a sync would skip (missing files, already scanned paths)
        // and ignores batchLimit; it is 0 when no cursor comes back.
        long dateTakenTime = ImageDbHelper.getInstance(AndroidUtils.getAppContext())
                .getLastDateTakenTime();
        Cursor cursor = queryNewImages(dateTakenTime);
        if (cursor != null) {
            int pendingCount = cursor.getCount();
            cursor.close();
            return pendingCount;
        }
        return 0;
    }


    public boolean isSyncing() {
        // True while a run is in progress and also while a start request (what 1, equal to
        // MSG_START) is still queued on this handler.
        return syncing.get() || hasMessages(MSG_START);
    }

    /**
     * 查询比指定时间更新的照片
     *
     * @param dateTaken
     * @return
     */
    private Cursor queryNewImages(long dateTaken) {
        // Without storage read permission no query is made and null is returned.
        if (PermissionUtils.hasSelfPermissions(AndroidUtils.getAppContext(), new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
            String[] projection = new String[]{
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.LATITUDE,
                    MediaStore.Images.Media.LONGITUDE,
                    MediaStore.Images.Media.MIME_TYPE
            };
            // Selects only JPEG or PNG images taken strictly after the cutoff and at least 400 px
            // in both width and height. Sorting by date taken ascending makes the loop handle the
            // oldest new images first.
            String selection = "(mime_type=? OR mime_type=? )AND datetaken>? AND width>=? AND height>=?";
            String[] selectionArgs = new String[]{"image/jpeg", "image/png", String.valueOf(dateTaken), Integer.toString(400), Integer.toString(400)};
            try {
                Cursor cursor = AndroidUtils.getAppContext()
                        .getContentResolver()
                        .query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                projection,
                                selection,
                                selectionArgs,
                                MediaStore.Images.Media.DATE_TAKEN + " ASC");
                return cursor;
            } catch (Exception e) {
                // Any query failure is logged and turned into a null result, which callers treat
                // as no images.
                ThrowableExtension.printStackTrace(e);
            }

        }
        return null;
    }

    /**
     * 初始化handler，用于回调
     */
    private void initCallbackHandler() {
        // Every RemoteCallbackList access in this class runs in this callback, so
        // beginBroadcast/finishBroadcast pairs never nest and registration changes never
        // interleave with a broadcast.
        workHandler = new Handler(Looper.myLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case MSG_START: {
                        if (callbacks != null) {
                            int N = callbacks.beginBroadcast();
                            for (int i = 0; i < N; i++) {
                                // Each listener call has its own catch, so one failing client does
                                // not stop delivery to the rest.
                                try {
                                    ISyncImageCallback callback = callbacks.getBroadcastItem(i);
                                    if (callback != null) {
                                        callback.onStart();
                                    }
                                } catch (RemoteException e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                            callbacks.finishBroadcast();
                        }
                        break;
                    }
                    case MSG_PROGRESS: {
                        if (callbacks != null) {
                            int N = callbacks.beginBroadcast();
                            for (int i = 0; i < N; i++) {
                                try {
                                    ISyncImageCallback callback = callbacks.getBroadcastItem(i);
                                    if (callback != null) {
                                        callback.onProgress(message.arg1);
                                    }
                                } catch (RemoteException e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                            callbacks.finishBroadcast();
                        }
                        break;
                    }
                    case MSG_COMPLETE: {
                        if (callbacks != null) {
                            int N = callbacks.beginBroadcast();
                            // arg1 carries the database's total face-photo count and obj the list
                            // of new ids, as packed by broadcastResult.
                            int count = message.arg1;
                            List<ImageId> ids = (List<ImageId>) message.obj;
                            for (int i = 0; i < N; i++) {
                                try {
                                    ISyncImageCallback callback = callbacks.getBroadcastItem(i);
                                    if (callback != null) {
                                        callback.onComplete(ids, count);
                                    }
                                } catch (RemoteException e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                            callbacks.finishBroadcast();
                        }
                        break;
                    }
                    case MSG_REGISTER: {
                        if (callbacks != null) {
                            // The soft reference is resolved only when this message runs; if it
                            // has been cleared by then, the registration is silently dropped.
                            SoftReference<ISyncImageCallback> ref = (SoftReference<ISyncImageCallback>) message.obj;
                            if (ref != null) {
                                ISyncImageCallback callback = ref.get();
                                if (callback != null) {
                                    callbacks.register(callback);
                                }
                            }
                        }
                        break;
                    }
                    case MSG_UNREGISTER: {
                        if (callbacks != null) {
                            ISyncImageCallback callback = (ISyncImageCallback) message.obj;
                            if (callback != null) {
                                callbacks.unregister(callback);
                            }
                        }
                        break;
                    }
                    case MSG_KILL: {
                        if (callbacks != null) {
                            // kill unregisters every callback and disables the list, so register
                            // messages handled afterwards have no effect.
                            callbacks.kill();
                        }
                        break;
                    }
                }
                // Returning false hands the message on to Handler.handleMessage, which this
                // Handler does not override, so nothing more happens.
                return false;
            }
        });
    }

    private void notifyStart() {
        workHandler.sendEmptyMessage(MSG_START);
    }

    private void notifyProgress(int currentImage, int totalImage) {
        // Drops the update when there are no listeners or no rows, or when a progress message is
        // still queued, which throttles updates to the retryDelayMs window.
        if (callbacks == null || totalImage <= 0 || workHandler.hasMessages(MSG_PROGRESS)) {
            return;
        }
        // Taken from this handler's pool but sent through workHandler, which retargets it there.
        Message message = this.obtainMessage();
        message.what = MSG_PROGRESS;
        // Row 3 of 8 gives 3*100/8 = 37.5, truncated to 37.
        message.arg1 = (int) (currentImage * 100f / totalImage);
        workHandler.sendMessageDelayed(message, retryDelayMs);
    }

    private void broadcastResult(List<ImageId> imageIdList, int facePhotoCount) {
        // Removing a queued progress update keeps it from arriving after onComplete.
        workHandler.removeMessages(MSG_PROGRESS);
        Message message = Message.obtain();
        message.what = MSG_COMPLETE;
        message.arg1 = facePhotoCount;
        message.obj = imageIdList;
        workHandler.sendMessage(message);
    }

    /**
     * Only affects a run already in progress; the loop sees the flag before its next row.
     */
    public void cancelSync() {
        syncing.set(false);
    }

    public void registerCallback(SoftReference<ISyncImageCallback> stub) {
        // Ignored when either the reference or the list is null; the actual registration happens
        // later on workHandler's thread.
        if (stub != null && callbacks != null) {
            Message message = Message.obtain();
            message.what = MSG_REGISTER;
            message.obj = stub;
            workHandler.sendMessage(message);
        }
    }

    public void unregisterCallback(ISyncImageCallback callback) {
        if (callback != null && callbacks != null) {
            Message message = Message.obtain();
            message.what = MSG_UNREGISTER;
            message.obj = callback;
            workHandler.sendMessage(message);
        }
    }

    public void killCallbacks() {
        if (callbacks != null) {
            workHandler.sendEmptyMessage(MSG_KILL);
        }
    }

    /**
     * Caps images actually run through detection per sync. Zero or a negative limit stops the loop
     * before the first detection, yet onStart and onComplete are still sent when rows exist.
     */
    public void setBatchLimit(int limit) {
        this.batchLimit = limit;
    }

    /**
     * Minimum gap in milliseconds between runs, compared with the stored last_sync_time; 0 lets
     * every request through unless the clock has moved back.
     */
    public void setSyncInterval(long time) {
        syncIntervalMs = time;
    }
}
