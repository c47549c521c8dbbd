/*
 * Opens the album screen in multi-select mode and returns the chosen file paths to the page as a
 * JSON array. doAction stores the callback, registers this object as an activity-result listener
 * on the WebActivity and starts the picker with request code PICK. onActivityResult later matches
 * that code and reports the paths. Contexts other than WebActivity get an empty array at once.
 */
package com.obterel.yuerbao.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.obterel.yuerbao.time.album.activity.TimeAlbumDetailsActivity;
import com.valsaro.android.hbhybrid.BridgeListener;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 打开相册多选界面
 */
public class HybridActionGetPhotos implements HybridAction, BridgeListener.ActivityResultListener {
    /**
     * Request code that ties the picker's result back to this action; results with other request
     * codes that reach onActivityResult are ignored.
     */
    public static final int PICK = 10099;
    private HybridCallback mCallback;

    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context, HybridCallback hybridCallback) {
        mCallback = hybridCallback;
        int length = AndroidUtils.parseInt(hybridParam.optString("length"));
        boolean allowLessChoose = hybridParam.optBoolean("allowLessChoose");
        String title = hybridParam.optString("title");
        // Any length not above zero is reported as an invalid parameter before the picker is
        // opened.
        if (length <= 0) {
            mCallback.actionDidFinish(HybridResult.invalidParam("length"), null);
            return;
        }
        if (context instanceof WebActivity) {
            ((WebActivity) context).addListener(this);
            Intent it = new Intent(context, TimeAlbumDetailsActivity.class);
            // The extras set the picker's multi-select mode, the selection limit taken from
            // length, the title, a fixed type value of 1, and whether fewer than length items may
            // be chosen.
            it.putExtra("com.valsaro.android.multiSelect", true);
            it.putExtra("com.valsaro.android.maxCount", length);
            it.putExtra("com.valsaro.android.title", title);
            it.putExtra("type", 1);
            it.putExtra("allowLessChoose", allowLessChoose);
            ((WebActivity) context).startActivityForResult(it, PICK);
        } else {
            mCallback.actionDidFinish(null, new JSONArray());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallback != null) {
            if (requestCode == PICK && resultCode == Activity.RESULT_OK) {
                // A missing or empty path list is reported as an empty array, which is the same
                // answer a cancelled pick gets; result codes other than OK and CANCELED produce no
                // answer.
                ArrayList<String> outputPaths = data.getStringArrayListExtra("com.valsaro.android.OutputPaths");
                if (CollectionUtils.isEmpty(outputPaths))
                    mCallback.actionDidFinish(null, new JSONArray());
                else
                    mCallback.actionDidFinish(null, new JSONArray(outputPaths));
            } else if (requestCode == PICK && resultCode == Activity.RESULT_CANCELED) {
                mCallback.actionDidFinish(null, new JSONArray());
            }
        }
    }
}
