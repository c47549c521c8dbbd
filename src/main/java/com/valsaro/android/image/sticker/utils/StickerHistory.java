/*
 * Keeps the last 20 stickers the user picked, in memory in an LruCache and on disk as a JSON list
 * in SharedPreferences. The single instance reads the saved list once, when it is created. Each
 * addSticker then rewrites the whole list, and getHistory reads only the cache. Order survives the
 * round trip because snapshot lists entries from least to most recently used, and loading puts
 * them back in that same order.
 */
package com.valsaro.android.image.sticker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.valsaro.android.image.sticker.model.Sticker;
import com.valsaro.android.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class StickerHistory {
    /**
     * Keyed by stickerId and capped at 20 entries. A 21st distinct sticker evicts the least
     * recently used one, and re-adding an existing id replaces its value and moves it to most
     * recent.
     */
    private LruCache<Integer, Sticker> cache = new LruCache<>(20);
    private static StickerHistory sInstance;
    private SharedPreferences preferences;

    private StickerHistory(Context context) {
        preferences = context.getSharedPreferences("sticker_preference", Context.MODE_PRIVATE);
        loadHistory();
    }

    private void loadHistory() {
        String value = preferences.getString("sticker_history", "");
        if (!TextUtils.isEmpty(value)) {
            // The TypeToken keeps the element type, so Gson builds Sticker objects rather than
            // generic maps.
            Type type = new TypeToken<ArrayList<Sticker>>() {
            }.getType();
            List<Sticker> stickers = (List<Sticker>) GsonUtils.fromJsonType(value, type);
            Log.d("xh", "P8P8!!!");
            if (stickers != null) {
                for (Sticker sticker : stickers) {
                    cache.put(sticker.stickerId, sticker);
                }
            }
        }
    }

    /**
     * Created on the first call; later calls return the same instance and ignore the context they
     * pass.
     */
    public static StickerHistory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StickerHistory(context);
        }
        return sInstance;
    }

    public void addSticker(Sticker sticker) {
        if (sticker != null) {
            cache.put(sticker.stickerId, sticker);
            Map<Integer, Sticker> map = cache.snapshot();
            List<Sticker> stickerList = new LinkedList<>();
            stickerList.addAll(map.values());
            String value = GsonUtils.toJson(stickerList);
            // apply writes asynchronously, so addSticker does not wait for the disk.
            preferences.edit().putString("sticker_history", value).apply();
        }
    }

    public List<Sticker> getHistory() {
        Map<Integer, Sticker> map = cache.snapshot();
        // Stays null, not an empty list, when nothing is cached, so callers must check for null.
        List<Sticker> stickerList = null;
        if (map.size() != 0) {
            stickerList = new ArrayList<>(map.size());
            stickerList.addAll(map.values());
            // most recently used first
            Collections.reverse(stickerList);
        }
        return stickerList;
    }
}
