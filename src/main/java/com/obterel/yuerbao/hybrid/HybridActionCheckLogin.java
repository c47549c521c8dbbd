/*
 * Returns AccountManager's logged-in flag to the page as a boolean, ignores the request's
 * parameters and always passes a null error.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.obterel.yuerbao.account.AccountManager;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;

import org.json.JSONObject;

/**
 * 判断是否已登录
 */
public class HybridActionCheckLogin implements HybridAction {
    @Override
    public void doAction(JSONObject jsonObject, WebView webview, Context context, HybridCallback callback) {
        boolean loggedIn = AccountManager.getInstance().isLoggedIn();

        callback.actionDidFinish(null, loggedIn);
    }
}
