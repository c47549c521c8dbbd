/*
 * Loads sticker templates for a style and theme on a background executor and reports them to
 * callbacks. Calls share two collections keyed by style, "_" and theme: a map of running tasks, so
 * repeat requests for a key join one task, and a small LRU cache of non-empty results. A task
 * leaves the map when it delivers; cancelAll drops every callback, cancels the tasks and empties
 * both collections.
 */
package com.obterel.yuerbao.time.smartalbum.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;

import com.obterel.yuerbao.time.emotion.model.EmotionItem;
import com.obterel.yuerbao.time.smartalbum.model.PicTemplateItem;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SmartAlbumTemplateLoader {

    /**
     * LruCache counts entries here, so at most six keys are kept and the least recently used one
     * is dropped first.
     */
    private LruCache<String, ConcurrentLinkedQueue<EmotionItem>> sourceCache = new LruCache<>(6);
    private final Map<String, TemplateLoadTask> loadingTasks = new HashMap(0);

    public void loadTemplates(Context context, String themeName, String style, List<PicTemplateItem.FaceInfo> faceInfos, TemplateLoadCallback callback) {
        // Style "cute" and theme "baby" give the key "cute_baby".
        String cacheName = style + "_" + themeName;
        ConcurrentLinkedQueue<EmotionItem> items = sourceCache.get(cacheName);
        // A cache hit is delivered but does not return, so a load below still runs and the
        // callback can hear back twice.
        if(!CollectionUtils.isEmpty(items)) {
            callback.onLoaded(items);
        }
        if(loadingTasks.containsKey(cacheName)) {
            // The running task already sent onStart in onPreExecute before this callback joined,
            // so it is sent here directly.
            callback.onStart();
            TemplateLoadTask task = loadingTasks.get(cacheName);
            task.addCallback(callback);
        } else {
            TemplateLoadTask task = new TemplateLoadTask(context, themeName, style, faceInfos);
            // The callback is added and the task registered before executeOnExecutor because
            // onPreExecute runs during that call and must see the callback, and a repeat request
            // must find the task.
            task.addCallback(callback);
            loadingTasks.put(cacheName, task);
            task.executeOnExecutor(AndroidUtils.getExecutor());
        }
    }

    public void cancelAll() {
        Iterator<TemplateLoadTask> iterator = loadingTasks.values().iterator();
        while (iterator.hasNext()) {
            TemplateLoadTask task = iterator.next();
            // Callbacks are cleared first so a task that still finishes reaches no one.
            task.clearCallbacks();
            if (!task.isCancelled()) {
                task.cancel(true);
            }
        }
        loadingTasks.clear();
        sourceCache.evictAll();
    }

    public static interface TemplateLoadCallback {
        void onStart();

        void onLoaded(ConcurrentLinkedQueue<EmotionItem> items);

        void onEmpty();
    }

    class TemplateLoadTask extends AsyncTask<Void, Void, ConcurrentLinkedQueue<EmotionItem>> {

        SoftReference<Context> contextRef;
        String style, theme;
        List<PicTemplateItem.FaceInfo> faceInfos;

        List<TemplateLoadCallback> callbacks = new ArrayList<TemplateLoadCallback>(0);

        TemplateLoadTask(Context context, String theme, String style, List<PicTemplateItem.FaceInfo> faceInfos) {
            this.style = style;
            this.theme = theme;
            this.faceInfos = faceInfos;
            contextRef = new SoftReference<>(context);
        }

        public void addCallback(TemplateLoadCallback callback) {
            if (callback == null)
                return;
            callbacks.add(callback);
        }

        public void clearCallbacks() {
            callbacks.clear();
        }

        @Override
        protected void onPreExecute() {
            for (TemplateLoadCallback callback : callbacks) {
                callback.onStart();
            }
        }

        @Override
        protected ConcurrentLinkedQueue<EmotionItem> doInBackground(Void... params) {
            return queryTemplates(params);
        }

        @Override
        protected void onPostExecute(ConcurrentLinkedQueue<EmotionItem> emotionItems) {
            deliverResult(emotionItems);
        }

        protected ConcurrentLinkedQueue<EmotionItem> queryTemplates(Void... params) {
            return StickerHelper.createSmartStickerEmojis(theme, style, faceInfos);
        }

        protected void deliverResult(ConcurrentLinkedQueue<EmotionItem> items) {
            String cacheName = style + "_" + theme;
            // The task is removed before the context check, so the key is free again even when
            // nothing is delivered or cached.
            loadingTasks.remove(cacheName);
            if(AndroidUtils.isActivityDestroyed(contextRef.get()))
                return;

            // An empty result is not cached, so the next request for the key loads again.
            if (CollectionUtils.isEmpty(items)) {
                for (TemplateLoadCallback callback : callbacks) {
                    callback.onEmpty();
                }
                return;
            }

            for (TemplateLoadCallback callback : callbacks) {
                callback.onLoaded(items);
            }
            sourceCache.put(cacheName, items);
        }


    }
}
