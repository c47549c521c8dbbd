/*
 * Answers every request with an empty JSON object and reads none of the parameters, so the page
 * always receives success with no fields.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;

import org.json.JSONObject;

/**
 * 获取通讯录
 */
public class HybridActionGetContact implements HybridAction {

    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context, HybridCallback hybridCallback) {
        hybridCallback.actionDidFinish(null, new JSONObject());
    }
}
