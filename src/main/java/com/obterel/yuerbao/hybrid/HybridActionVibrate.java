/*
 * Vibrates the device once with a short pattern when called from a live BaseActivity.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.os.Vibrator;
import android.webkit.WebView;

import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.utils.AndroidUtils;

import org.json.JSONObject;

/**
 * 发生震动
 *
 */
public class HybridActionVibrate implements HybridAction {

	@Override
	public void doAction(JSONObject pData, WebView webView, Context context, HybridCallback hybridCallback) {
		// Null, non-BaseActivity and destroyed contexts return here without vibrating.
		if (context == null || !(context instanceof BaseActivity)) {
			return;
		}
		BaseActivity activity = (BaseActivity) context;
		if (AndroidUtils.isActivityDestroyed(activity)) {
			return;
		}
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrator patterns alternate off and on durations in milliseconds, so this waits 100 ms
		// and then vibrates for 300 ms.
		long[] virate = { 100, 300 };

		// A repeat index of -1 plays the pattern once.
		vibrator.vibrate(virate, -1);
	}

}
