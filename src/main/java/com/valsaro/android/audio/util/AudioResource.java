package com.valsaro.android.audio.util;

import android.content.Context;

public class AudioResource {

    /** The player notification shows the app's icon. */
    public static int getNotificationIcon(Context context) {
        return context.getApplicationInfo().icon;
    }
}
