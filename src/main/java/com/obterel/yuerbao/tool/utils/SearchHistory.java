/*
 * Keeps recent search words in an LruCache keyed by each word's hashCode and mirrors them to
 * SharedPreferences as a JSON list. The constructor reloads the stored list, addKeyword saves the
 * whole cache after each add, and getHistory returns the words newest first.
 */
package com.obterel.yuerbao.tool.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.valsaro.android.utils.GsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 本地纪录最近 10 个搜索词
 */
public class SearchHistory {

    private static SearchHistory instance;
    private SharedPreferences prefs;
    /**
     * Holds at most 10 entries; adding an 11th word evicts the least recently used one.
     */
    private LruCache<Integer, String> cache = new LruCache<Integer, String>(10);

    private SearchHistory(Context context) {
        prefs = context.getSharedPreferences("tool_preference", Context.MODE_PRIVATE);
        loadHistory();
    }

    private void loadHistory() {
        String json = prefs.getString("search_history", "");
        if (!TextUtils.isEmpty(json)) {
            List<String> list = (List<String>) GsonUtils.fromJsonType(json, new TypeToken<ArrayList<String>>() {
            }.getType());
            for (String word : list) {
                // Words are put back in stored order, oldest first, which restores the LRU order;
                // a repeated word only refreshes its entry.
                cache.put(word.hashCode(), word);
            }
        }
    }

    public static SearchHistory getInstance(Context context) {
        if (instance == null) {
            instance = new SearchHistory(context);
        }
        return instance;
    }

    public void addKeyword(String keyword) {
        cache.put(keyword.hashCode(), keyword);
        Map<Integer, String> snapshot = cache.snapshot();
        List<String> list = new LinkedList<String>();
        // Snapshot values run from least to most recently used, so the saved JSON list is oldest
        // first.
        list.addAll(snapshot.values());
        String json = GsonUtils.toJson(list);
        prefs.edit()
                .putString("search_history", json)
                .apply();
    }

    public List<String> getHistory() {
        Map<Integer, String> snapshot = cache.snapshot();
        if (snapshot.size() == 0) {
            // Returns null rather than an empty list when there is no history.
            return null;
        } else {
            List<String> content = new ArrayList<String>(snapshot.size());
            content.addAll(snapshot.values());
            Collections.reverse(content);
            return content;
        }
    }

    public void clearHistory() {
        cache.evictAll();
        prefs.edit().remove("search_history").apply();
    }
}
