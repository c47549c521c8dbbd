/*
 * Keeps an access token in a static field and offers two static helpers. One removes two stored
 * preference keys before replacing the in-memory token. The other sends a stop command to
 * MusicService and then releases the playback utility.
 */
package com.valsaro.android.audio;

import android.content.Context;
import android.content.Intent;

import com.valsaro.android.player.MusicService;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.PreferenceUtils;

public class AudioSessionHelper {

	/**
	 * Held only in memory. updateAccessToken replaces it but never writes it to preferences.
	 */
	public static String accessToken;

	/**
	 * 清除已缓存的蜻蜓令牌和域名，并保存新的值
	 */
	public static final void updateAccessToken(Context context, String accessToken) {
		PreferenceUtils.getPrefs(AndroidUtils.getAppContext())
				.edit().remove("qingting_access_token").apply();
		PreferenceUtils.getPrefs(AndroidUtils.getAppContext())
				.edit().remove("qingting_domain").apply();
		AudioSessionHelper.accessToken = accessToken;
	}

	/**
	 * 停止音频播放
	 */
	public static final void stopPlayback() {
		//通知后台播放服务停止
		Intent i = new Intent(AndroidUtils.getAppContext(), MusicService.class);
		i.setAction("com.example.android.uamp.ACTION_CMD");
		i.putExtra("CMD_NAME", "CMD_STOP");
		AndroidUtils.getAppContext().startService(i);
		com.valsaro.android.audio.util.PlaybackUtil.release();
	}

}
