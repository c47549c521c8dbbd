/*
 * Remembers the ids of read posts, newest first and capped at 100, in one shared
 * BoundedRecordList. That list is filled lazily from the "read_post_ids" preference, stored as
 * JSON, and written back in full after each markPostRead.
 */
package com.valsaro.minebex.forum.utils;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.GsonUtils;

import java.util.LinkedList;

public class ReadPostStore {
    private static BoundedRecordList<String> recordStore;

    static {
        recordStore = new BoundedRecordList<>(100);
    }

    public static LinkedList<String> getReadPostIds() {
        // Reloads from preferences whenever the in-memory list is empty, so a stored empty list is
        // read again on each call.
        if (recordStore.isEmpty()) {
            String json = ForumPreferences.getStringWithDefault(AndroidUtils.getAppContext(), "read_post_ids", "");
            if (!TextUtils.isEmpty(json)) {
                LinkedList<String> recordLists = (LinkedList) GsonUtils.fromJsonType(json,
                        new TypeToken<LinkedList<String>>() {}.getType());
                if (recordLists != null) {
                    recordStore.setItems(recordLists);
                }
            }
        }
        return recordStore.getItems();
    }

    /**
     * Throws NullPointerException for both null and empty ids.
     */
    public static LinkedList<String> markPostRead(String id) {
        if (TextUtils.isEmpty(id)) {
            throw new NullPointerException("id can not be null");
        } else {
            // Loads the stored ids first, so the write below does not replace the saved history
            // with a fresh list.
            getReadPostIds();
            recordStore.add(id);
            String json = GsonUtils.toJson(recordStore.getItems());
            ForumPreferences.putString(AndroidUtils.getAppContext(), "read_post_ids", json);
            return recordStore.getItems();
        }
    }
}
