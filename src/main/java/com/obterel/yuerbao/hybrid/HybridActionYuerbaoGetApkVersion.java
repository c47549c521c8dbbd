/*
 * Returns the installed app's version code, as AppInfoUtils reports it for the calling context, as
 * the success value of the page's request.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.utils.AppInfoUtils;

import org.json.JSONObject;

public class HybridActionYuerbaoGetApkVersion implements HybridAction {
    @Override
    public void doAction(JSONObject args, WebView webView, Context context, HybridCallback callback) {
        callback.actionDidFinish(null, AppInfoUtils.getAppVersionCode(context));
    }
}
