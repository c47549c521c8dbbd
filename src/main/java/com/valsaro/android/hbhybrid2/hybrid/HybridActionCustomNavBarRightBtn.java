/*
 * Changes the right button of the web activity's navigation bar in one of two modes. A non-empty
 * "title" sets the button text and installs a click listener. Otherwise, a present "hidden" key
 * toggles the button's visibility. With neither, the page gets an error naming both fields.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.base.LoadingHost;
import com.valsaro.android.hbhybrid2.BaseWebActivity;
import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;
import com.valsaro.android.hbhybrid2.HybridResponse;

import org.json.JSONObject;

/**
 * 修改导航条右键
 */
public class HybridActionCustomNavBarRightBtn implements HybridAction {
    @Override
    public void doAction(JSONObject params, WebView webView, final Context context, final HybridCallback callback) {
        String title = params.optString("title");
        //需要修改文字
        if (!TextUtils.isEmpty(title)){
            if (context instanceof BaseWebActivity) {
                ((BaseWebActivity) context).setRightButton(title, new RightButtonListener() {
                    @Override
                    public void onClick() {
                        // Runs on every tap, so the same callback may respond many times.
                        callback.respond(null, null);
                    }
                });
            } else {
                // Outside a BaseWebActivity the title is ignored, but success is still reported.
                callback.respond(null, true);
            }
        }else {
            //否则,是修改右键是否显示
            if (params.opt("hidden") != null){
                boolean hidden = params.optBoolean("hidden");
                if (context instanceof BaseWebActivity){
                    ((BaseWebActivity) context).setRightButtonVisible(!hidden);
                }
                // Success is reported even when the context could not apply the visibility.
                callback.respond(null, true);
            }else {
                callback.respond(HybridResponse.error("title/hidden"), null);
            }
        }
    }
}
