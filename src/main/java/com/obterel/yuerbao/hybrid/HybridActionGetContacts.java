/*
 * Declares the action with a no-argument constructor, but doAction has an empty body, so a call
 * does nothing and never invokes the callback.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;

import org.json.JSONObject;

/**
 * 选择通讯录
 */
public class HybridActionGetContacts implements HybridAction {

    public HybridActionGetContacts() {
    }

    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context, HybridCallback hybridCallback) {

    }
}
