package com.obterel.yuerbao.message.utils;

import android.content.Context;

import com.obterel.yuerbao.message.model.GeneralNotices;
import com.valsaro.android.utils.PreferenceUtils;

/**
 * Remembers which notice tabs the user has seen.
 */
public class NoticeUtils {

    private static String key(int type) {
        return "notice_tab_shown_" + type;
    }

    /** Whether the tabs of the type have been shown, now or before. */
    public static boolean checkTabShown(Context context, int type, boolean shown) {
        return shown || PreferenceUtils.getBooleanOrDefault(context, key(type), false);
    }

    /** Records that the tabs of a loaded notice list have been shown. */
    public static void recordNotices(Context context, GeneralNotices notices, int type) {
        if (notices != null && notices.mTabs != null && !notices.mTabs.isEmpty()) {
            PreferenceUtils.putBoolean(context, key(type), true);
        }
    }

    public static void handleNotices(Context context, GeneralNotices notices, int type) {
        recordNotices(context, notices, type);
    }
}
