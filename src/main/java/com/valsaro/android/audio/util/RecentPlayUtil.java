/*
 * Passes straight through to RecentPlayStore, so the list is newest first and never null.
 */
package com.valsaro.android.audio.util;

import com.valsaro.android.audio.model.RecentPlayItem;

import java.util.List;

public class RecentPlayUtil {

    public static List<RecentPlayItem> getRecentItems() {
        return RecentPlayStore.getItems();
    }
}
