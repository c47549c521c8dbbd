/*
 * Opens an image viewer for the page. The images array is copied into a string list and sent with
 * currentIndex in an intent for the "com.valsaro.android.action.display" action. The callback gets
 * success when startActivity returns, and an error when the array is missing or empty or the
 * activity cannot be started.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;
import com.valsaro.android.hbhybrid2.HybridResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HybridActionBrowseImages implements HybridAction {
    @Override
    public void doAction(JSONObject param, WebView webView, final Context context, final HybridCallback callback) {
        JSONArray imagesArray = param.optJSONArray("images");
        // optInt gives 0 when currentIndex is absent, and the value is passed on without a range
        // check.
        int currentIndex = param.optInt("currentIndex");
        if (imagesArray != null && imagesArray.length() > 0) {
            ArrayList<String> imageList = generateImageList(imagesArray);
            if (startDisplayImageActivity(context, imageList, currentIndex)) {
                callback.respond(null, null);
            } else {
                callback.respond(HybridResponse.error("unable to display images"), null);
            }
        } else {
            callback.respond(HybridResponse.error("images/null or length = 0"), null);
        }
    }

    /**
     * Any exception from startActivity, such as no activity matching the action, becomes false
     * instead of a crash.
     */
    public boolean startDisplayImageActivity(Context context, ArrayList<String> displayList, int inPos) {
        try {
            Intent intent = new Intent("com.valsaro.android.action.display");
            intent.putExtra("com.valsaro.android.InputIndex", inPos);
            intent.putStringArrayListExtra("com.valsaro.android.InputPaths", displayList);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private ArrayList<String> generateImageList(JSONArray jsonArray) {
        ArrayList<String> imageList = new ArrayList<>();
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            // optString turns each element into text, so non-string items are still included.
            imageList.add(jsonArray.optString(i));
        }
        return imageList;
    }

}
