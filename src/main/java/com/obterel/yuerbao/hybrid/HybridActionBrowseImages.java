/*
 * Opens the in-app image viewer with the page's images array and starting index. It reports
 * operationFailed if the viewer activity cannot be started.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查看大图
 */
public class HybridActionBrowseImages implements HybridAction {

    @Override
    public void doAction(JSONObject jsonObject, WebView webview, Context context, HybridCallback callback) {
        JSONArray images = jsonObject.optJSONArray("images");
        // Defaults to 0 when missing, and is not checked against the list size.
        int currentIndex = jsonObject.optInt("currentIndex");
        if (images == null || images.length() <= 0) {
            callback.actionDidFinish(HybridResult.invalidParam("images/null or length = 0"), null);
        } else {
            ArrayList<String> imageList = generateImageList(images);

            if (startDisplayImageActivity(context, imageList, currentIndex)) {
                callback.actionDidFinish(null, null);
            } else {
                callback.actionDidFinish(HybridResult.operationFailed(), null);
            }
        }
    }

    /**
     * Sends a display intent limited to this app's package, so only an activity in this app can
     * handle it. Any exception, for example when no activity matches, returns false instead of
     * crashing.
     */
    public boolean startDisplayImageActivity(Context context, ArrayList<String> paths, int index) {
        try {
            Intent intent = new Intent("com.valsaro.android.action.display");
            intent.setPackage(context.getPackageName());

            intent.putExtra("com.valsaro.android.InputIndex", index);
            intent.putExtra("image_display_show_save", true); // 显示保存按钮
            intent.putStringArrayListExtra("com.valsaro.android.InputPaths", paths);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Non-string entries become their text through optString.
     */
    private ArrayList<String> generateImageList(JSONArray images) {
        ArrayList<String> imageList = new ArrayList<>();
        for (int i = 0; i < images.length(); i++) {
            imageList.add(images.optString(i));
        }

        return imageList;
    }
}
