/*
 * Triggers a reload of the baby list held by the BabyManager singleton whenever the page calls
 * this action.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.obterel.yuerbao.babymanager.BabyManager;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;

import org.json.JSONObject;

public class HybridActionUpdateBabylist implements HybridAction {
    @Override
    public void doAction(JSONObject args, WebView webView, Context context, HybridCallback callback) {
        BabyManager.getInstance().reloadBabies();
    }
}
