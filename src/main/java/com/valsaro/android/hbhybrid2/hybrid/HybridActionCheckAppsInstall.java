/*
 * Checks a whole list of packages: for a packages array it returns an array of booleans of the
 * same length, in input order, computed on the UI thread of the Activity context. Example:
 * ["a.b","c.d"] with only "a.b" installed returns [true,false], and an empty array returns []. A
 * missing array answers with an error.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;
import com.valsaro.android.hbhybrid2.HybridResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HybridActionCheckAppsInstall implements HybridAction {
    @Override
    public void doAction(JSONObject param, WebView webView, final Context context, final HybridCallback callback) {
        final JSONArray packages = param.optJSONArray("packages");
        if (packages == null) {
            callback.respond(HybridResponse.error("packages"), null);
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONArray result = new JSONArray();
                for (int i = 0; i < packages.length(); i++) {
                    try {
                        String packageName = packages.getString(i);
                        try {
                            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                            result.put(true);
                        } catch (PackageManager.NameNotFoundException e) {
                            result.put(false);
                        }
                    } catch (JSONException e) {
                        // A JSONException while reading an element ends the loop and reports error
                        // code 1; no partial result is sent.
                        callback.respond(new HybridResponse(1, "invalid param packages"), null);
                        return;
                    }
                }
                callback.respond(null, result);
            }
        });
    }
}
