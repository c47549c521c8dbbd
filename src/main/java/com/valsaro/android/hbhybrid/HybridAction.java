/*
 * A native operation that a page asks for. The bridge creates it by reflection through a
 * no-argument constructor, and it answers through the callback.
 */
package com.valsaro.android.hbhybrid;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;

public interface HybridAction {
    void doAction(JSONObject data, WebView webView, Context activity, HybridCallback callback);
}
