/*
 * Keeps the offline-package state in two places: archive files under hybrid_package in the app
 * cache directory, and a private preferences file holding the config version plus one JSON map
 * from download url to the package entry last saved. isPackageCached reads that map, while
 * savePackage and deleteUnusedPackages each load the whole map, change it and write all of it
 * back. Because the map is keyed by url, saving an entry whose url is already present replaces the
 * older entry.
 */
package com.obterel.yuerbao.hybrid.cache.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.obterel.yuerbao.hybrid.cache.model.DownLoadDataModel;
import com.obterel.yuerbao.hybrid.cache.model.WebCacheModel;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.GsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What LoadCacheTask keeps: the package archives and their unpacked files in one cache directory;
 * the config version and each unpacked package (by its download url) in preferences.
 */
public class CacheStore {

    public static String getCacheDir() {
        return new File(AndroidUtils.getAppContext().getCacheDir(), "hybrid_package").getAbsolutePath();
    }

    public static void saveVersion(WebCacheModel model) {
        getPrefs().edit().putString("version", model.mVersion).apply();
    }

    public static boolean isPackageCached(DownLoadDataModel item) {
        DownLoadDataModel saved = loadPackages().get(item.mDownloadUrl);
        // Cached means an entry with the same url exists and its version string matches, so a url
        // stored with an older version gives false and is fetched again.
        return saved != null && TextUtils.equals(saved.mVersion, item.mVersion);
    }

    public static void savePackage(DownLoadDataModel item) {
        Map<String, DownLoadDataModel> packages = loadPackages();
        packages.put(item.mDownloadUrl, item);
        savePackages(packages);
    }

    /**
     * Forgets the packages the config no longer lists and deletes their archives.
     */
    public static void deleteUnusedPackages(WebCacheModel model) {
        Set<String> used = new HashSet<>();
        for (DownLoadDataModel item : model.mDownloadPackList) {
            used.add(item.mDownloadUrl);
        }
        Map<String, DownLoadDataModel> packages = loadPackages();
        Iterator<String> urls = packages.keySet().iterator();
        while (urls.hasNext()) {
            String url = urls.next();
            if (!used.contains(url)) {
                // The archive name is the url's last path segment, e.g. ".../pkg/a.zip" gives
                // "a.zip"; with no slash, lastIndexOf gives -1 and the whole url is used.
                new File(getCacheDir(), url.substring(url.lastIndexOf("/") + 1)).delete();
                // Removing through the iterator is what lets entries go mid-loop; calling
                // packages.remove here would throw ConcurrentModificationException.
                urls.remove();
            }
        }
        savePackages(packages);
    }

    /**
     * The package description: one entry a non-empty line.
     */
    public static List<String> parseDescription(String description) {
        List<String> entries = new ArrayList<>();
        // description must not be null; each line is trimmed and blank ones dropped, so "a\n  \n b
        // " gives [a, b].
        for (String line : description.split("\n")) {
            if (!TextUtils.isEmpty(line.trim())) {
                entries.add(line.trim());
            }
        }
        return entries;
    }

    private static Map<String, DownLoadDataModel> loadPackages() {
        Map<String, DownLoadDataModel> packages = GsonUtils.fromJsonType(getPrefs().getString("packages", ""),
                new TypeToken<HashMap<String, DownLoadDataModel>>() {
                }.getType());
        // When nothing usable is stored and parsing yields null, an empty HashMap is returned so
        // callers can still put into it.
        return packages == null ? new HashMap<String, DownLoadDataModel>() : packages;
    }

    private static void savePackages(Map<String, DownLoadDataModel> packages) {
        getPrefs().edit().putString("packages", GsonUtils.toJson(packages)).apply();
    }

    private static SharedPreferences getPrefs() {
        Context context = AndroidUtils.getAppContext();
        // The file name is the app's package name plus ".hybrid_package", so it is separate from
        // the app's other preferences.
        return context.getSharedPreferences(context.getPackageName() + ".hybrid_package", Context.MODE_PRIVATE);
    }
}
