/*
 * Starts video playback for the page's "videoId" by trying two intents in turn, and shows a toast
 * when both fail. The first uses an implicit action with the id under one extra. If starting it
 * throws, the second targets an action limited to this app's package, passing the id as "vuid" and
 * a play state of true.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;
import com.valsaro.android.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 播放视频
 */
public class HybridActionPlayVideo implements HybridAction {
    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridCallback callback) {
        // A missing id becomes "" and is still sent.
        String videoId = params.optString("videoId");
        try {
            Intent intent = new Intent("com.valsaro.android.video.play");
            intent.putExtra("com.valsaro.android.video.vuid", videoId);
            context.startActivity(intent);
        } catch (Exception ex) {
            try {
                Intent intent = new Intent("com.valsaro.videosdk.action.play");
                intent.setPackage(context.getPackageName());
                intent.putExtra("vuid", videoId);
                intent.putExtra("play_state", true);
                context.startActivity(intent);
            } catch (Exception e) {
                ToastUtils.show("暂不支持视频播放");
            }
        }

        // Responds with an empty success whatever happened above, including after the toast.
        callback.respond(null, null);
    }
}
