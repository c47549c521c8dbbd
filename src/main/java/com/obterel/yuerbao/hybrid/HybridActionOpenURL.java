/*
 * Opens a URL through UrlRouter and tells the page when it comes back. doAction stores the
 * callback and registers as a resume listener only when routing succeeds; onResume then finishes
 * that callback once the hosting activity resumes.
 */
package com.obterel.yuerbao.hybrid;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.BridgeListener;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;
import com.obterel.yuerbao.hybrid.HybridViewCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来监听其他页面通过UrlRouter打开的页面的关闭事件
 */
public class HybridActionOpenURL implements HybridAction, BridgeListener.ResumeListener {
    private HybridCallback callback;

    @Override
    public void doAction(JSONObject data, WebView webView, Context context, HybridCallback callback) {
        try {
            if (context instanceof HybridViewCallback) {
                // getString throws JSONException when "url" is absent, which lands in the catch
                // and reports operationFailed. A URL that UrlRouter declines is reported as
                // invalidParam("url") instead.
                if (UrlRouter.openUrl(data.getString("url"), context)) {
                    this.callback = callback;
                    ((HybridViewCallback) context).addListener(this);
                } else {
                    callback.actionDidFinish(HybridResult.invalidParam("url"), null);
                }
            } else {
                callback.actionDidFinish(HybridResult.operationFailed(), null);
            }
        } catch (JSONException e) {
            callback.actionDidFinish(HybridResult.operationFailed(), null);
        }
    }

    @Override
    public void onResume(Activity activity) {
        // The callback is null when routing never succeeded, so resumes then report nothing.
        if (callback != null) {
            callback.actionDidFinish(null, null);
            if (activity instanceof WebActivity) {
                ((WebActivity) activity).removeListener(this);
            }
        }
    }

}
