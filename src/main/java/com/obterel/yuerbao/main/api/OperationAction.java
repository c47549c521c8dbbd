/*
 * Acts on an API error that carries an operation: a positive operation code and JSON data parsed
 * into OperationData. onResult parses the data, applies the optional version bounds and posts
 * handleOperation to the top activity's UI thread. handleOperation looks up the top activity again
 * and maps codes 5000, 5002, 5005, 5006 and 5007 to opening a URL, a long toast, an ads dialog, a
 * grow-star action or a floating action; any other code does nothing. onResult returns null on
 * every path.
 */
package com.obterel.yuerbao.main.api;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.obterel.yuerbao.hybrid.UrlRouter;
import com.obterel.yuerbao.utils.AdActionHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.android.action.ActionSender;
import com.valsaro.android.action.BaseAction;
import com.valsaro.android.net.model.ApiError;
import com.valsaro.android.utils.ActivityHelper;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.AppInfoUtils;
import com.valsaro.android.utils.GsonUtils;
import com.valsaro.android.utils.ToastUtils;

public class OperationAction extends BaseAction<ApiError> {
    /**
     * Gson fills these fields from the operation JSON by the serialized names; keys that are
     * absent leave null strings and an activity id of 0.
     */
    public static class OperationData {
        // 要打开的链接
        @SerializedName("url")
        public String url;

        // toast
        @SerializedName("message")
        public String message;

        // ads
        @SerializedName("img_url")
        public String imgUrl;
        @SerializedName("target_url")
        public String targetUrl;

        // floating
        @SerializedName("activity_id")
        public int activityId;

        @Expose
        @SerializedName("min_version")
        public String minVersion;
        @Expose
        @SerializedName("max_version")
        public String maxVersion;
    }

    @Override
    public Object onResult(final ApiError error) {
        // A code of 0 or below means no operation, and the error is passed over.
        if (error.mOperationCode > 0) {
            OperationData data = null;
            try {
                data = GsonUtils.fromJson(error.mOperationData, OperationData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed or null parse becomes an empty OperationData, so handleOperation needs no
            // null check: codes 5000, 5002 and 5005 then skip on their empty fields, 5006 still
            // sends, and 5007 sends activity_id=0.
            if (data == null) {
                data = new OperationData();
            }
            final OperationData operation = data;

            Activity context = ActivityHelper.getTopActivity();
            if (!AndroidUtils.isActivityDestroyed(context)) {
                AppInfoUtils.getAppVersionName(AndroidUtils.getAppContext());

                // With a minimum version given, the operation is dropped when the version check
                // against it fails.
                if (!TextUtils.isEmpty(operation.minVersion) &&
                        !AdActionHelper.isAppVersionSupported(AndroidUtils.getAppContext(), operation.minVersion)) {
                    return null;
                }
                // With a maximum version given, the operation is dropped when the same check
                // against it passes.
                if (!TextUtils.isEmpty(operation.maxVersion) &&
                        AdActionHelper.isAppVersionSupported(AndroidUtils.getAppContext(), operation.maxVersion)) {
                    return null;
                }

                // Toasts and navigation need the UI thread, so the work is posted to the live top
                // activity found above.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleOperation(error.mOperationCode, operation);
                    }
                });
            }
        }
        return null;
    }

    public void handleOperation(int code, OperationData data) {
        Activity c = ActivityHelper.getTopActivity();
        // The top activity is checked again here, because it can change or be destroyed before the
        // posted runnable runs.
        if (!AndroidUtils.isActivityDestroyed(c)) {
            // open url
            if (code == 5000) {
                if (!TextUtils.isEmpty(data.url)) {
                    UrlRouter.openUrl(data.url, c);
                }
            // toast
            } else if (code == 5002) {
                if (!TextUtils.isEmpty(data.message)) {
                    ToastUtils.showToast(data.message, Toast.LENGTH_LONG);
                }
            // ads dialog
            } else if (code == 5005) {
                if (!TextUtils.isEmpty(data.imgUrl) && !TextUtils.isEmpty(data.targetUrl)) {
                    // Both URLs are encoded so that any ? or & inside them cannot break this
                    // action's query string.
                    ActionSender.send("action://time_show_ads_dialog?img=" + Uri.encode(data.imgUrl)
                            + "&target=" + Uri.encode(data.targetUrl));
                }
            // grow star
            } else if (code == 5006) {
                ActionSender.send("action://time_show_grow_star");
            // floating
            } else if (code == 5007) {
                // The activity id is an int, so it is appended unencoded, 0 when the JSON had
                // none.
                ActionSender.send("action://yuerbao_tool_show_floating?activity_id=" + data.activityId);
            }
        }
    }
}
