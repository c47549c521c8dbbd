/*
 * Keeps a per-baby record in preferences of which reads were opened today, keyed by read id with
 * the read time in seconds as the value. Every method reads the preference stored under the
 * current baby's id plus "_daily_read_history" and parses it with Gson into a map. recordRead and
 * clearExpired write the map's string form back under that same key. recordRead adds entries and
 * clearExpired drops entries from earlier days, so isReadToday and getHistoryCount reflect only
 * today once clearExpired has run.
 */
package com.valsaro.minebex.forum.yuer.utils;

import android.content.Context;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.google.gson.reflect.TypeToken;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.DateUtils;
import com.valsaro.android.utils.GsonUtils;
import com.valsaro.android.utils.PreferenceUtils;
import com.valsaro.minebex.forum.yuer.model.ReadItem;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DailyReadHistory {

    // zero-padded so that the formatted dates compare correctly as strings
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Only getHistoryCount applies this cap, and the stored map is never trimmed; with seven
     * entries and the default 5, the count is 5.
     */
    private static int maxHistory = 5;

    public static Map<String, Long> getHistory(Context context) {
        return (Map<String, Long>) GsonUtils.fromJsonType(PreferenceUtils.getStringOrDefault(context, BabyManager.getInstance().getCurrentBaby().babyId + "_daily_read_history", ""),
                new TypeToken<Map<String, Long>>() {
                }.getType());
    }

    public static int getHistoryCount(Context context) {
        Map<String, Long> historyMap = getHistory(context);
        return CollectionUtils.isEmpty(historyMap) ? 0 : Math.min(historyMap.size(), maxHistory);
    }

    public static void recordRead(Context context, ReadItem item) {
        // Only reads whose lastReadTime falls on the current day are stored. A null map from
        // getHistory is replaced by an empty one, and a repeated read id overwrites its earlier
        // time.
        if (DateUtils.isSameDay(item.lastReadTime, System.currentTimeMillis() / 1000)) {
            Map<String, Long> historyMap = getHistory(context);
            if (historyMap == null) {
                historyMap = new HashMap<>(5);
            }
            historyMap.put(item.readId, item.lastReadTime);
            PreferenceUtils.putString(context, BabyManager.getInstance().getCurrentBaby().babyId + "_daily_read_history", historyMap.toString());
        }

    }

    public static boolean isReadToday(Context context, String readId) {
        Map<String, Long> historyMap = getHistory(context);
        return !CollectionUtils.isEmpty(historyMap) && historyMap.containsKey(readId);
    }

    public static void clearExpired(Context context) {
        Map<String, Long> map = (Map<String, Long>) GsonUtils.fromJsonType(PreferenceUtils.getStringOrDefault(context, BabyManager.getInstance().getCurrentBaby().babyId + "_daily_read_history", ""),
                new TypeToken<Map<String, Long>>() {
                }.getType());
        if (!CollectionUtils.isEmpty(map)) {
            Iterator<Map.Entry<String, Long>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Long> entry = iter.next();
                Long value = entry.getValue();
                if (value == null || isExpired(value)) {
                    iter.remove();
                }
            }
            PreferenceUtils.putString(context, BabyManager.getInstance().getCurrentBaby().babyId + "_daily_read_history", map.toString());
        }
    }

    /**
     * Converts seconds to milliseconds and compares zero-padded day strings, so a time on any
     * earlier day is expired and a time from today or later is kept.
     */
    private static boolean isExpired(long time) {
        String curDate = dateFormat.format(System.currentTimeMillis());
        String timeDate = dateFormat.format(time * 1000);
        return timeDate.compareTo(curDate) < 0;
    }

    public static void setMaxHistory(int max) {
        maxHistory = max;
    }
}
