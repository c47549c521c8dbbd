/*
 * Controls a custom right-hand menu item on screens that implement HybridViewCallback. With a
 * "hidden" key it shows or hides the menu group and reports true at once. Otherwise it installs an
 * item labelled with "title", and each tap on it reports to the callback. Other contexts get no
 * answer.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;

import org.json.JSONObject;

public class HybridActionCustomNavBarRightBtn implements HybridAction {
    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context, final HybridCallback hybridCallback) {
        String title = hybridParam.optString("title");
        if (context instanceof HybridViewCallback)
            if (hybridParam.opt("hidden") != null) {
                boolean hidden = hybridParam.optBoolean("hidden");
                ((HybridViewCallback) context).setMenuGroupVisible(!hidden);
                hybridCallback.actionDidFinish((HybridResult) null, true);
            } else {
                ((HybridViewCallback) context).showCustomMenuItem(title, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hybridCallback.actionDidFinish((HybridResult) null, null);
                    }
                });
            }
    }
}
