/*
 * Keeps the recently played albums as one Gson JSON list under a single preference key. save reads
 * that list, edits it and writes it back whole; both methods lock on the class.
 */
package com.valsaro.android.audio.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valsaro.android.audio.model.RecentPlayItem;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The recently played albums, newest first, one entry per album, kept in preferences.
 */
public class RecentPlayStore {
    private static final String KEY = "audio_recent_play_items";

    public static synchronized void save(RecentPlayItem item) {
        List<RecentPlayItem> items = getItems();
        // Walks backwards so removing index i shifts no unchecked entry, and drops every older
        // entry of this album.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).albumId == item.albumId) {
                items.remove(i);
            }
        }
        // Index 0 is newest: saving album 7 over [5, 7] gives [7, 5].
        items.add(0, item);
        PreferenceUtils.putString(AndroidUtils.getAppContext(), KEY, new Gson().toJson(items));
    }

    public static synchronized List<RecentPlayItem> getItems() {
        String json = PreferenceUtils.getStringOrDefault(AndroidUtils.getAppContext(), KEY, null);
        List<RecentPlayItem> items = json == null ? null
                : new Gson().<List<RecentPlayItem>>fromJson(json, new TypeToken<List<RecentPlayItem>>() {
                }.getType());
        // A missing key or null parse yields a new empty list, so save can still add.
        return items == null ? new ArrayList<RecentPlayItem>() : items;
    }
}
