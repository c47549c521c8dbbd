/*
 * Asks the hosting view to show its loading indicator with the page's title text, or an empty
 * message when none is given, and always reports success.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.utils.AndroidUtils;

import org.json.JSONObject;

/**显示加载中对话框
 */
public class HybridActionShowLoading implements HybridAction {

    @Override
    public void doAction(JSONObject args, WebView webView, final Context context, HybridCallback callback) {
        // Skipped when the activity is destroyed or the context is not a HybridViewCallback, yet
        // the callback below still reports success.
        if (!AndroidUtils.isActivityDestroyed(context) && context instanceof HybridViewCallback) {
            String message = args.optString("title");
            if (TextUtils.isEmpty(message)) {
                ((HybridViewCallback) context).showLoading("");
            } else {
                ((HybridViewCallback) context).showLoading(message);
            }
        }
        callback.actionDidFinish(null, null);
    }
}
