/*
 * Downloads the first part of videos in the background, only on Wi-Fi, into the directory
 * VideoCacheHelper manages. preload queues a url under its cache name in waitingUrls. processQueue
 * moves the newest waiting entry into activeTasks and starts a PreloadTask while fewer than two
 * run. Each task fetches a byte range into a ".download" file and renames it to the final cache
 * name when the whole video fit. When a task's AsyncTask ends, it frees its slot and calls
 * processQueue again.
 */
package com.valsaro.android.media.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VideoPreloader {

    private boolean released = false;
    private static volatile VideoPreloader instance;
    /**
     * Maps cache name to original url; putting a fifth entry evicts the oldest, so at most four
     * urls wait.
     */
    private LinkedHashMap<String, String> waitingUrls = new LinkedHashMap<String, String>() {

        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > 4;
        }
    };
    /**
     * processQueue already stops at two running tasks; the eviction rule also keeps the map at two
     * if more are put.
     */
    private LinkedHashMap<String, PreloadTask> activeTasks = new LinkedHashMap<String, PreloadTask>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, PreloadTask> eldest) {
            return size() > 2;
        }
    };

    public static VideoPreloader getInstance() {
        if (instance == null) {
            synchronized (VideoPreloader.class) {
                if (instance == null) {
                    instance = new VideoPreloader();
                }
            }
        }
        return instance;
    }

    private VideoPreloader() {
    }

    public synchronized void preload(String url) {
        if (released || !isWifiConnected()) {
            return;
        }

        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return;
        }
        // An already-cached url is not queued, but the queue is still advanced.
        if (VideoCacheHelper.isCached(url)) {
            processQueue();
            return;
        }
        String cacheName = toCacheName(url);
        // Urls that are equal, or that differ only in parts generateCacheName ignores, are queued
        // once.
        boolean inWaiting = waitingUrls.containsKey(cacheName);
        boolean inActive = activeTasks.containsKey(cacheName);
        boolean inQueue = inWaiting || inActive;
        if (!inQueue) {
            waitingUrls.put(cacheName, url);
        }
        processQueue();
    }

    private void processQueue() {
        // While off Wi-Fi, queued urls stay waiting until a later call advances the queue.
        if (!isWifiConnected() || waitingUrls.isEmpty() || activeTasks.size() >= 2) {
            return;
        }
        // Takes the most recently added url, so the latest request is preloaded first.
        Map.Entry<String, String> tail = getLastEntry(waitingUrls);
        waitingUrls.remove(tail.getKey());
        String url = tail.getValue();
        if (VideoCacheHelper.isCached(url)) {
            processQueue();
            return;
        }
        Context context = AndroidUtils.getAppContext();
        File dir = VideoCacheHelper.getCacheDir(context);
        File file = new File(dir, tail.getKey() + ".download");
        // An existing partial file means this video was already fetched or is being fetched, so
        // the entry is dropped and the next one is tried.
        if (file.exists()) {
            processQueue();
            return;
        }
        PreloadTask task = new PreloadTask(url, tail.getKey());
        activeTasks.put(tail.getKey(), task);
        task.start();
    }

    private static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager)
                AndroidUtils.getAppContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null result means the device has no Wi-Fi interface.
        return wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
    }

    private <K, V> Map.Entry<K, V> getLastEntry(LinkedHashMap<K, V> linkedHashMap) {
        Map.Entry<K, V> lastEntry = null;
        try {
            // Reads LinkedHashMap's private "tail" field to reach the newest entry directly; if
            // that field is missing or inaccessible, the loop below walks every entry and keeps
            // the last one.
            Field tail = linkedHashMap.getClass().getDeclaredField("tail");
            tail.setAccessible(true);
            lastEntry = (Map.Entry<K, V>) tail.get(linkedHashMap);
        } catch (Exception e) {
            //下面的方式是最后一个，假如失败了，不崩，就OK
            for (Map.Entry<K, V> entry : linkedHashMap.entrySet()) {
                lastEntry = entry;
            }
        }

        return lastEntry;
    }

    private String toCacheName(String url) {
        return VideoCacheHelper.generateCacheName(url);
    }

    public synchronized void clearAll() {
        waitingUrls.clear();
        // Iterates over a copy because each cancel also removes its task from activeTasks.
        for (PreloadTask task : new ArrayList<>(activeTasks.values())) {
            task.cancel();
        }
        activeTasks.clear();
    }

    public synchronized void cancel(String key) {
        if (!TextUtils.isEmpty(key)) {
            String cacheName = toCacheName(key);
            waitingUrls.remove(cacheName);
            PreloadTask task = activeTasks.remove(cacheName);
            if (task != null) {
                task.cancel();
            }
        }
    }

    public synchronized void removeCache(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Deletes by cache name, so every url that maps to the same name loses its cached
            // files.
            VideoCacheHelper.deleteCache(url);
        }
    }

    class PreloadTask {
        private String url;
        private String cacheKey;
        private boolean cancelled = false;
        private Call call;

        public PreloadTask(String url, String cacheKey) {
            this.url = url;
            this.cacheKey = cacheKey;
        }

        public void start() {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    download();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Runs on the main thread after download returns, whether it succeeded, failed
                    // or was cancelled.
                    finish();
                }

                private void finish() {
                    activeTasks.remove(cacheKey);
                    // Frees the slot, then starts the next waiting url if there is one.
                    processQueue();
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private void download() {
            Context context = AndroidUtils.getAppContext();
            File dir = VideoCacheHelper.getCacheDir(context);
            File file = new File(dir, cacheKey + ".download");
            // Another task or an earlier run already wrote this partial file.
            if (file.exists()) {
                return;
            }
            // Both ends of a byte range are inclusive, so "bytes=0-512000" asks for up to 512001
            // bytes.
            int loadSize = 500 * 1024;//512kb
            Response response = null;
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                OkHttpClient client = new OkHttpClient();
                Request.Builder request = new Request.Builder()
                        .url(url)
                        .header("Range", "bytes=0-" + loadSize);
                call = client.newCall(request.build());

                response = call.execute();
                int code = response.code();
                // A server that ignores Range answers 200 with the full body, and the whole body
                // is then written out.
                if (code == HttpURLConnection.HTTP_PARTIAL || code == HttpURLConnection.HTTP_OK) {
                    is = response.body().byteStream();
                    int length = (int) response.body().contentLength();
                    fos = new FileOutputStream(file);
                    byte[] data = new byte[1024];
                    int len;
                    while ((len = is.read(data)) != -1) {
                        // Checked between 1024-byte chunks, so cancelling keeps whatever part of
                        // the file was written so far.
                        if (cancelled) {
                            break;
                        }
                        fos.write(data, 0, len);
                        fos.flush();
                    }
                    // the whole file fits in the requested range, so it is complete
                    if (loadSize > length && !cancelled) {
                        file.renameTo(new File(dir, cacheKey));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (response != null && response.body() != null) {
                    response.close();
                }
                IoUtils.closeQuietly(is);
                IoUtils.closeQuietly(fos);
            }
        }


        public void cancel() {
            // The flag stops the copy loop, call.cancel aborts a request in flight, and the slot
            // is freed right away instead of waiting for finish.
            cancelled = true;
            if (call != null) {
                call.cancel();
            }
            activeTasks.remove(cacheKey);
        }
    }

}
