/*
 * Generates a smart sticker image in the background through StickerHelper.createSmartStickerImage
 * and reports it through LoadCallback. Each request is keyed by source path and template name in
 * mTasks, so a second request for a pair that is still running starts no new work. A new task
 * calls onStart, then onResult for a non-empty string or onEmpty otherwise. When a task finishes
 * it removes its own key. cancelAll stops every running task and clears the map.
 */
package com.obterel.yuerbao.time.smartalbum.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obterel.yuerbao.time.smartalbum.model.PicTemplateItem;
import com.valsaro.android.utils.AndroidUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 人脸贴图任务管理器，同一个图片的任务同时只执行一次，且activity销毁之后，不回调
 */
public class SmartAlbumTaskRunner {
    /**
     * Key is sourcePath + "_" + templateName, e.g. "/a.jpg" and "t1" give "/a.jpg_t1"; an entry
     * exists only while that task is running.
     */
    private final Map<String, AsyncTask> mTasks;

    public SmartAlbumTaskRunner() {
        mTasks = new HashMap<>(0);
    }

    public interface LoadCallback {
        void onStart();

        void onResult(String result);

        void onEmpty();
    }

    public void loadAlbumAsync(final Context context, final String templateName, final String sourcePath, final List<PicTemplateItem.FaceInfo> list, final LoadCallback callback) {
        // A duplicate request gets only onStart; its callback never receives onResult or onEmpty,
        // because only the first caller's callback is bound to the task.
        if (mTasks.containsKey(sourcePath + "_" + templateName)) {
            callback.onStart();
            return;
        }

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                callback.onStart();
            }

            @Override
            protected String doInBackground(Void... params) {
                return buildSticker(params);
            }

            protected String buildSticker(Void... params) {
                return StickerHelper.createSmartStickerImage(templateName, sourcePath, list);
            }

            @Override
            protected void onPostExecute(String s) {
                finish(s);
            }

            protected void finish(String s) {
                mTasks.remove(sourcePath + "_" + templateName);
                // When the activity is gone, no callback fires; the key is already removed, so
                // that pair can be loaded again.
                if (AndroidUtils.isActivityDestroyed(context)) {
                    return;
                }
                if (TextUtils.isEmpty(s)) {
                    callback.onEmpty();
                } else {
                    callback.onResult(s);
                }
            }
        };
        // The key is stored before executeOnExecutor, which runs onPreExecute at once, so it is
        // already registered when onStart fires.
        mTasks.put(sourcePath + "_" + templateName, task);
        task.executeOnExecutor(AndroidUtils.getExecutor());
    }

    public void cancelAll() {
        Collection<AsyncTask> tasks = mTasks.values();
        for (AsyncTask task : tasks) {
            if (!task.isCancelled()) {
                task.cancel(true);
            }
        }
        // A cancelled AsyncTask skips onPostExecute, so finish never removes those keys; clearing
        // the map here frees every pair for a new request.
        mTasks.clear();
    }
}
