/*
 * Keeps an offline copy of hybrid web resources, keyed by URL, under the app cache directory.
 * schedulePreload decides on a background thread whether a refresh is due and then starts
 * WebCacheService from the main thread. The service downloads the packs and calls updateCache,
 * which rebuilds the URL-to-file and URL-to-pack-version maps, deletes files no longer referenced
 * and persists both maps. getCachedFilePath serves lookups from the lazily loaded maps and reports
 * hits and misses to analytics. State is held in static fields and a ".hybrid" preferences file.
 */
package com.obterel.yuerbao.hybrid.cache2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.minebex.common.analyse.AnalyseAgent;
import com.obterel.yuerbao.config.ConfigManager;
import com.obterel.yuerbao.utils.BackgroundExecutor;
import com.google.gson.reflect.TypeToken;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.utils.GsonUtils;
import com.valsaro.android.utils.NetworkUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class WebCacheManager {

    private static SharedPreferences prefs;
    /**
     * Maps a URL, with https rewritten to http, to a file name relative to the cache directory;
     * null until loadMaps or updateCache sets it.
     */
    private static Map<String, String> fileNameMap;
    /**
     * Maps a URL to the version of the pack that supplied it; read only for hit analytics.
     */
    private static Map<String, String> packVersionMap;

    public static void schedulePreload(){
        BackgroundExecutor.post(() -> {
            // Disabling the cache through config wipes the whole cache directory.
            boolean enable = ConfigManager.getBoolean("yeb_hybrid_cache_enable", true);
            if (!enable) {
                FileUtils.deleteRecursively(new File(getCacheDirPath()));
                return;
            }
            int interval = ConfigManager.getInt("yeb_hybrid_cache_repeat_interval", 720);
            long last = getPrefs().getLong("hybrid_cache_last_load", 0);
            // interval is in seconds: the default 720 means 720,000 ms, so a refresh is considered
            // at most every 12 minutes.
            boolean overTime = System.currentTimeMillis() - last >= interval * 1000;
            if (overTime) {
                long version = ConfigManager.getLong("yeb_hybrid_cache_version", 0);
                // A config version of 0 always refreshes. Otherwise a refresh happens only when
                // the version differs from the one saved by the last fully successful updateCache.
                if (version == 0 || version != getPrefs().getLong("hybrid_cache_version", 0)) {
                    Context context = AndroidUtils.getAppContext();
                    boolean wifi = NetworkUtils.isWifi(context);
                    // Loads only on Wi-Fi. The load time is recorded before the sync starts, so a
                    // failed sync still waits a full interval.
                    if (wifi) {
                        getPrefs().edit().putLong("hybrid_cache_last_load", System.currentTimeMillis()).apply();
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> startSync());
                    }
                }
            }
        });
    }

    private static void startSync() {
        String apiUrl = ConfigManager.getString2("yeb_hybrid_api_url_v2", "");
        if (!TextUtils.isEmpty(apiUrl)) {
            Context context = AndroidUtils.getAppContext();
            Intent intent = new Intent(context, WebCacheService.class);
            intent.setPackage(context.getPackageName());
            intent.putExtra("hybrid_api_url", apiUrl);
            // startService can throw when the platform refuses the start; the error is only logged
            // and the sync is skipped until the next due preload.
            try {
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks only that each mapped file exists, not its content; an empty filesMap counts as
     * complete.
     */
    public static boolean isPackComplete(WebCachePack pack) {
        for (String fileName : pack.filesMap.values()) {
            File file = new File(getCacheDirPath(), fileName);
            if (!file.exists()) {
                return false;
            }
        }
        return true;
    }

    // 删除下载失败的pack
    public static void deletePackFiles(WebCachePack pack) {
        // A null pack is ignored; each mapped file or folder is removed recursively.
        if (pack == null) {
            return;
        }
        for (String fileName : pack.filesMap.values()) {
            File file = new File(getCacheDirPath(), fileName);
            FileUtils.deleteRecursively(file);
        }
    }

    public static void updateCache(WebCachePackList packList) {
        // loadMaps makes sure the old map is in memory. Its values view stays valid because the
        // new map is a separate object assigned below, not a mutation of the old one.
        Collection<String> oldValues = loadMaps().values();
        Map<String,String> newFileNameMap = new ArrayMap<>();
        Map<String,String> newPackVersionMap = new ArrayMap<>();
        boolean allOk = true;
        // Only downloaded packs contribute entries, with keys normalised to http to match
        // getCachedFilePath. If two packs list the same URL, the later pack wins. Any failed pack
        // keeps the config version unsaved, so the next preload retries.
        for (WebCachePack pack : packList.mDownloadPackList) {
            if (pack.downloaded) {
                for (String key : pack.filesMap.keySet()) {
                    String url = key.replace("https://", "http://");
                    newPackVersionMap.put(url, pack.version);
                    newFileNameMap.put(url, pack.filesMap.get(key));
                }
            } else {
                allOk = false;
            }
        }
        Collection<String> values = newFileNameMap.values();
        // Files named by the old map but not by the new one are deleted.
        for (String oldFileName : oldValues) {
            if (values.contains(oldFileName)) {
                continue;
            }
            FileUtils.deleteRecursively(new File(getCacheDirPath(), oldFileName));
        }
        fileNameMap = newFileNameMap;
        packVersionMap = newPackVersionMap;
        // Any top-level entry in the cache directory whose bare name is not a mapped value is also
        // deleted, which clears leftover zip files.
        File[] fileArray = new File(getCacheDirPath()).listFiles();
        if (!CollectionUtils.isEmpty(fileArray)) {
            for (File file : fileArray) {
                String filePath = file.getAbsolutePath();
                String fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
                if (!values.contains(fileName)) {
                    FileUtils.deleteRecursively(file);
                }
            }
        }
        if (allOk) {
            getPrefs().edit().putLong("hybrid_cache_version", ConfigManager.getLong("yeb_hybrid_cache_version", 0)).apply();
        }
        // The maps and the list version are persisted on every call, including after partial
        // failures.
        getPrefs().edit().putString("web_cache_desc2", GsonUtils.toJson(fileNameMap)).apply();
        getPrefs().edit().putString("web_cache_pack_version_map", GsonUtils.toJson(packVersionMap)).apply();
        getPrefs().edit().putLong("web_cache_real_version", packList.mVersion).apply();
    }

    public static String getMimeType(String url) {
        String ext = "";
        if (!TextUtils.isEmpty(url)) {
            int lastWell = url.lastIndexOf('#');
            if (lastWell > 0) {
                url = url.substring(0, lastWell);
            }
            int lastQuestion = url.lastIndexOf('?');
            if (lastQuestion > 0) {
                url = url.substring(0, lastQuestion);
            }
            int fileIndex = url.lastIndexOf('/');
            if (fileIndex >= 0) {
                url = url.substring(fileIndex + 1);
            }
            if (!url.isEmpty() && Pattern.matches("[a-zA-Z_0-9!\\.\\-\\(\\)\\%]+", url)) {
                int dotIndex = url.lastIndexOf('.');
                if (dotIndex >= 0) {
                    ext = url.substring(dotIndex + 1);
                }
            }
        }
        String mimeType = "";
        if (!TextUtils.isEmpty(ext)) {
            MimeTypeMap mimeTypes = MimeTypeMap.getSingleton();
            mimeType = mimeTypes.getMimeTypeFromExtension(ext);
        }
        return mimeType;
    }

    /**
     * Returns null when caching is disabled or the URL is not mapped; either way one analytics
     * event records the hit or miss.
     */
    public static String getCachedFilePath(String url) {
        boolean cacheEnable = ConfigManager.getBoolean("yeb_hybrid_cache_enable", true);
        if (!cacheEnable) {
            return null;
        }
        // The lookup uses the http form that updateCache stored, while the analytics events keep
        // the original URL.
        String realUrl = url.startsWith("https://") ? url.replace("https://", "http://") : url;
        String fileName = loadMaps().get(realUrl);
        if (TextUtils.isEmpty(fileName)) {
            Map<String, Object> params = new HashMap<>();
            params.put("cache", 0);
            params.put("url", url);
            if (AnalyseAgent.peekInstance() != null) {
                AnalyseAgent.peekInstance().trackEvent("perf_apd_performance", params);
            }
            return null;
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("cache", 1);
            params.put("version", getPrefs().getLong("web_cache_real_version", 0));
            // packVersionMap is non-null here because loadMaps and updateCache each set it
            // whenever they set fileNameMap.
            params.put("package_version", packVersionMap.get(realUrl));
            params.put("url", url);
            if (AnalyseAgent.peekInstance() != null) {
                AnalyseAgent.peekInstance().trackEvent("perf_apd_performance", params);
            }
            return getCacheDirPath() + File.separator + fileName;
        }
    }

    /**
     * Loads both maps from preferences once, under the class lock, and then returns the cached
     * fileNameMap. A missing or null-parsing JSON falls back to an empty ArrayMap, so callers
     * never get null.
     */
    private static synchronized Map<String, String> loadMaps() {
        if (fileNameMap != null) {
            return fileNameMap;
        }
        SharedPreferences prefs = getPrefs();
        String json = prefs.getString("web_cache_desc2", "");
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<ArrayMap<String, String>>(){}.getType();
            fileNameMap = GsonUtils.fromJsonType(json, type);
        }
        if (fileNameMap == null) {
            fileNameMap = new ArrayMap<>();
        }
        String versionJson = prefs.getString("web_cache_pack_version_map", "");
        if (!TextUtils.isEmpty(versionJson)) {
            Type versionType = new TypeToken<ArrayMap<String, String>>(){}.getType();
            packVersionMap = GsonUtils.fromJsonType(versionJson, versionType);
        }
        if (packVersionMap == null) {
            packVersionMap = new ArrayMap<>();
        }
        return fileNameMap;
    }

    /**
     * Opened on first use without locking; WebCacheService also reads and edits this same file.
     */
    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            Context context = AndroidUtils.getAppContext();
            prefs = context.getSharedPreferences(context.getPackageName() + ".hybrid", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Creates "<cacheDir>/hybrid" if needed and returns an empty string when that fails.
     */
    public static String getCacheDirPath() {
        File storageDir = new File(AndroidUtils.getAppContext().getCacheDir(), "hybrid");
        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                return "";
            }
        }
        return storageDir.getAbsolutePath();
    }
}
