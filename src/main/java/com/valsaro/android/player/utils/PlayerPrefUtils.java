package com.valsaro.android.player.utils;

import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.PreferenceUtils;

/**
 * The play mode the user picked on the player page: 0 repeat all, 1 shuffle, 2 repeat one.
 */
public class PlayerPrefUtils {
    private static final String KEY_PLAY_MODE = "player_play_mode";

    public static int getPlayMode() {
        return PreferenceUtils.getIntOrDefault(AndroidUtils.getAppContext(), KEY_PLAY_MODE, 0);
    }

    /** Moves to the next mode: repeat all, then shuffle, then repeat one, then repeat all again. */
    public static void switchPlayMode() {
        PreferenceUtils.putInt(AndroidUtils.getAppContext(), KEY_PLAY_MODE, (getPlayMode() + 1) % 3);
    }
}
