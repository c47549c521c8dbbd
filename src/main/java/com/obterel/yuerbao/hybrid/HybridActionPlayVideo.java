/*
 * Starts this app's own video player for the "videoId" value, treated as a URI. It shows a toast
 * when the id is empty, cannot be parsed, or no player handles it.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.utils.ToastUtils;

import org.json.JSONObject;

/**
 * @说明 播放视频
 */
public class HybridActionPlayVideo implements HybridAction {

    @Override
    public void doAction(JSONObject data, WebView webView, Context context, HybridCallback callback) {
        String videoId = data.optString("videoId", "");
        // An empty or missing id still finishes the callback with no error, so the page sees
        // success.
        if (TextUtils.isEmpty(videoId)) {
            ToastUtils.showShortToast("无法解析的视频地址");
            callback.actionDidFinish(null, null);
        } else {
            Uri uri = null;
            try {
                uri = Uri.parse(videoId);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            if (uri == null) {
                ToastUtils.showShortToast("无法解析的视频地址");
            } else {
                try {
                    context.startActivity(new Intent("com.valsaro.android.video.play").setPackage(
                            context.getPackageName()).setDataAndType(uri, "video/*"));
                } catch (Exception e) {
                    ToastUtils.showShortToast("暂不支持视频播放");
                }
                callback.actionDidFinish(null, null);
            }
        }
    }

}
