/*
 * Keeps a history of recently used stickers, held in an LruCache keyed by sticker id and mirrored
 * as a JSON list in SharedPreferences. The single instance loads the stored list when created;
 * addSticker updates the cache and rewrites the whole list, getStickerHistory returns it newest
 * first, and clearStickerHistory empties both copies. The cache keeps entries in recency order,
 * least recent first, and that is the order the stored JSON list records.
 */
package com.valsaro.android.filter.sticker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valsaro.android.filter.sticker.model.Sticker;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class StickerPreference {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static StickerPreference sStickerPreference;

    /**
     * Cache capacity in entries; each sticker counts as one since sizeOf is not overridden, so a
     * 21st distinct id evicts the least recently used one.
     */
    private static final int MAX_STICKER_HISTORY_COUNT = 20;
    private static final String KEY_STICKER_HISTORY = "sticker_history";

    private SharedPreferences mPreferences;
    private LruCache<Integer, Sticker> mLruStickerHistory = new LruCache<>(MAX_STICKER_HISTORY_COUNT);

    private StickerPreference(Context context) {
        mPreferences = context.getSharedPreferences("sticker_preference", Context.MODE_PRIVATE);
        // Runs once per instance, before any add or read, so the cache starts from the saved
        // order.
        loadStickerHistory();
    }

    private void loadStickerHistory() {
        if (PatchProxy.isSupport(new Object[]{}, this, changeQuickRedirect, false, 247, new Class[]{}, void.class)) {
            PatchProxy.accessDispatch(new Object[]{}, this, changeQuickRedirect, false, 247, new Class[]{}, void.class);
        } else {
            String json = mPreferences.getString(KEY_STICKER_HISTORY, "");
            // Nothing saved, or the history was cleared, so the cache stays empty.
            if (TextUtils.isEmpty(json)) {
                return;
            }

            List<Sticker> stickerHistory = (List<Sticker>) new Gson().fromJson(json, new TypeToken<ArrayList<Sticker>>() {
            }.getType());

            // Putting in stored order, oldest first, rebuilds the same recency order; if more than
            // 20 were stored, only the last 20 remain.
            for (Sticker historyStickerModel : stickerHistory) {
                mLruStickerHistory.put(historyStickerModel.mStickerId, historyStickerModel);
            }
        }
    }

    public static StickerPreference getInstance(Context context) {
        if (PatchProxy.isSupport(new Object[]{context}, null, changeQuickRedirect, true, 248, new Class[]{Context.class}, StickerPreference.class)) {
            return (StickerPreference) PatchProxy.accessDispatch(new Object[]{context}, null, changeQuickRedirect, true, 248, new Class[]{Context.class}, StickerPreference.class);
        } else {
            // The first caller's context creates the instance; contexts passed later are ignored.
            if (sStickerPreference == null) {
                sStickerPreference = new StickerPreference(context);
            }
            return sStickerPreference;
        }
    }

    public void addSticker(Sticker sticker) {
        if (PatchProxy.isSupport(new Object[]{sticker}, this, changeQuickRedirect, false, 249, new Class[]{Sticker.class}, void.class)) {
            PatchProxy.accessDispatch(new Object[]{sticker}, this, changeQuickRedirect, false, 249, new Class[]{Sticker.class}, void.class);
        } else {
            if (sticker == null) {
                return;
            }

            // 若存在则删除重新插入
            mLruStickerHistory.put(sticker.mStickerId, sticker);

            // 转换成json存储
            Map<Integer, Sticker> stickerMap = mLruStickerHistory.snapshot();
            // The snapshot lists entries least recent first, so the saved JSON begins with the
            // oldest; adding A, B, then A again saves [B, A].
            List<Sticker> stickers = new LinkedList<>();
            stickers.addAll(stickerMap.values());
            String json = new Gson().toJson(stickers);
            // Every add rewrites the full list; apply commits it in the background.
            mPreferences.edit().putString(KEY_STICKER_HISTORY, json).apply();
        }
    }

    public List<Sticker> getStickerHistory() {
        if (PatchProxy.isSupport(new Object[]{}, this, changeQuickRedirect, false, 250, new Class[]{}, List.class)) {
            return (List) PatchProxy.accessDispatch(new Object[]{}, this, changeQuickRedirect, false, 250, new Class[]{}, List.class);
        } else {
            Map<Integer, Sticker> stickerMap = mLruStickerHistory.snapshot();
            // Callers get null, not an empty list, when there is no history.
            if (stickerMap.size() == 0) {
                return null;
            }

            // Copied least recent first; the reverse below turns [B, A] into [A, B], newest first.
            List<Sticker> stickers = new ArrayList<>(stickerMap.size());
            stickers.addAll(stickerMap.values());
            // 把最新的放到最前面
            Collections.reverse(stickers);
            return stickers;
        }
    }

    public void clearStickerHistory() {
        if (PatchProxy.isSupport(new Object[]{}, this, changeQuickRedirect, false, 251, new Class[]{}, void.class)) {
            PatchProxy.accessDispatch(new Object[]{}, this, changeQuickRedirect, false, 251, new Class[]{}, void.class);
        } else {
            // Empties memory and the stored key, so a later load finds nothing.
            mLruStickerHistory.evictAll();
            mPreferences.edit().remove(KEY_STICKER_HISTORY).apply();
        }
    }
}
