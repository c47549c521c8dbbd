/*
 * Plays one of two bundled shake sounds: "shake_failed" picks the failure sound, and any other or
 * missing name picks the success sound. Playback depends on the "setting_shake_music" flag in the
 * default shared preferences. The sound plays only when that flag is false or unset; when it is
 * true, the player is released without playing. The page gets an empty success right away, before
 * playback ends.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;
import com.valsaro.android.hbhybrid2.SoundRes;

import org.json.JSONObject;

/**
 * 播放音频文件，当前支持系统音频资源，摇一摇成功，失败音效。
 */
public class HybridActionPlaySound implements HybridAction {
    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridCallback callback) {
        String name = params.optString("name");
        int resId = SoundRes.Shake.shake_success;
        if (TextUtils.equals(name, "shake_failed")) {
            resId = SoundRes.Shake.shake_failed;
        }

        MediaPlayer player = MediaPlayer.create(context, resId);
        // The player is released once playback completes or is skipped.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != null) {
                    mp.release();
                }
            }
        });


        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The false default means the sound plays when the preference has never been written.
        boolean isSoundOpen = preferences.getBoolean("setting_shake_music", false);
        if (!isSoundOpen) {
            player.start();
        } else {
            player.release();
        }

        callback.respond(null, null);
    }
}
