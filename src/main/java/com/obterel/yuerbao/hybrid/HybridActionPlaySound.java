/*
 * Plays one of two bundled shake sounds unless the "setting_shake_music" preference is on. It
 * finishes the callback at once without waiting for playback.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.yuerbaobase.R;

import org.json.JSONObject;

/**
 * 播放声音，目前只有摇一摇功能
 */
public class HybridActionPlaySound implements HybridAction {

    @Override
    public void doAction(JSONObject data, WebView webView, Context context, HybridCallback cb) {
        // Only the exact name "shake_failed" picks the failure sound. Any other value plays the
        // success sound, including a missing name, which optString turns into an empty string.
        String name = data.optString("name");
        int res = R.raw.shake_success;
        if (TextUtils.equals(name, "shake_failed")) {
            res = R.raw.shake_failed;
        }
        // Each call creates its own player, which is released when playback completes or is skipped.
        final MediaPlayer mediaPlayer = MediaPlayer.create(context, res);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                if (mp != null) {
                    mp.release();
                }
            }

        });
        //普通模式放摇一摇的声音，静音模式不放
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setting_shake_music", false)) {
            mediaPlayer.start();
        } else {
            // Releasing here frees a player that never started, since its completion listener will
            // not fire.
            mediaPlayer.release();
        }
        // The page is told the action finished as soon as playback starts, not when it ends.
        cb.actionDidFinish(null, null);
    }
}
