/*
 * Checks a list of package names and returns a JSONArray of booleans in the same order, with true
 * where the app is installed. The lookups run on the hosting Activity's UI thread, so the context
 * must be an Activity.
 */
package com.obterel.yuerbao.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询app是否安装
 <p>
 web端传递packages数组
 返回boolean数组
 */
public class HybridActionCheckAppsInstall implements HybridAction {
    @Override
    public void doAction(JSONObject jsonObject, WebView webview, final Context context, final HybridCallback callback) {
        final JSONArray packages = jsonObject.optJSONArray("packages");
        // Only a missing packages array is rejected; an empty array returns an empty result.
        if (packages == null) {
            callback.actionDidFinish(HybridResult.invalidParam("packages"), null);
        } else {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: ["a", "b"] with only a installed gives [true, false].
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
                            // If reading an entry throws, the whole check stops with code 1 and no
                            // partial result.
                            callback.actionDidFinish(new HybridResult(1, "invalid param packages"), null);
                            return ;
                        }
                    }

                    callback.actionDidFinish(null, result);
                }
            });
        }
    }
}
