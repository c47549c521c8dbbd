/*
 * Saves and reads the IM uid under one key in the IM preferences file; getIMUid returns null when
 * none was saved.
 */
package com.valsaro.im.xmppsdk.util;

import android.content.Context;

/**
 * The IM user id of the last login.
 */
public class IMSessionHelper {

    static final String KEY_IM_UID = "im_uid";

    public static String getIMUid(Context context) {
        return IMPreferencesUtil.getString(context, KEY_IM_UID);
    }

    public static void saveIMUid(Context context, String uid) {
        IMPreferencesUtil.putString(context, KEY_IM_UID, uid);
    }
}
