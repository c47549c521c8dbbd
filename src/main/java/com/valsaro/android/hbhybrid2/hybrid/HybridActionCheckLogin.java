/*
 * Answers the page with whatever UserAccountManager currently returns from getUser, with no error;
 * the request parameters are not read.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.account.UserAccountManager;
import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;

import org.json.JSONObject;

/**
 * 检查是否登陆
 */
public class HybridActionCheckLogin implements HybridAction {
    @Override
    public void doAction(JSONObject param, WebView webView, final Context context, final HybridCallback callback) {
        callback.respond(null, UserAccountManager.getInstance().getUser());
    }
}
