/*
 * Answers a web page's question about which Android permissions the app holds. doAction validates
 * the "permissions" array, then checkPermissions tests each entry and reports a matching array of
 * 1 (granted) or 0 (not granted) under "status". Invalid input instead ends with result code 0 and
 * a fixed error message.
 */
package com.obterel.yuerbao.hybrid;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.PermissionUtils;

public class HybridActionCheckPermission implements HybridAction {
    /**
     * Set at the start of each doAction so checkPermissions can report through the same callback;
     * a later call on the same instance replaces it.
     */
    private HybridCallback mCallback;

    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context, HybridCallback hybridCallback) {
        mCallback = hybridCallback;
        if (hybridParam == null) {
            mCallback.actionDidFinish(new HybridResult(0, "参数错误"), null);
            return;
        }
        try {
            // getJSONArray throws JSONException when the key is missing or is not an array, and
            // the catch below turns that into the same parameter error as an empty array.
            JSONArray permissions = hybridParam.getJSONArray("permissions");
            if (permissions == null || permissions.length() == 0) {
                mCallback.actionDidFinish(new HybridResult(0, "参数错误"), null);
                return;
            }
            checkPermissions(context, permissions);
        } catch (JSONException e) {
            e.printStackTrace();
            mCallback.actionDidFinish(new HybridResult(0, "参数错误"), null);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions(Context context, JSONArray permissions) {
        JSONArray status = new JSONArray();
        for (int i = 0; i < permissions.length(); i++) {
            String permission = permissions.optString(i);
            // Short names gain the platform prefix, so "CAMERA" becomes
            // "android.permission.CAMERA"; names that already contain the prefix, and empty
            // entries, pass through unchanged.
            if (!TextUtils.isEmpty(permission) && !permission.contains("android.permission.")) {
                permission = "android.permission." + permission;
            }
            // Each permission is checked on its own, so the status array keeps one entry per input
            // index, in input order.
            if (PermissionUtils.hasSelfPermissions(context, new String[]{permission})) {
                status.put(1);
            } else {
                status.put(0);
            }
        }
        JSONObject result = new JSONObject();
        try {
            result.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mCallback.actionDidFinish(null, result);
    }
}
