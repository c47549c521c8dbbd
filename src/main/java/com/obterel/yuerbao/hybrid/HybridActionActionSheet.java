/*
 * Shows a single-choice list dialog built from the page's options array and returns the chosen
 * item's text through the callback. The select value preselects a matching option, and cancelling
 * returns a null result. A missing or empty options array fails at once with invalidParam.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 弹出选择弹框
 */
public class HybridActionActionSheet implements HybridAction {
    @Override
    public void doAction(JSONObject jsonObject, WebView webview, Context context, final HybridCallback callback) {
        JSONArray opts = jsonObject.optJSONArray("options");
        String title = jsonObject.optString("title");

        if (opts == null || opts.length() == 0) {
            callback.actionDidFinish(HybridResult.invalidParam("options/null or length = 0"), null);
        } else {
            ArrayList<String> items = generateOptionList(opts);

            // select is matched by exact text, and a missing or unmatched value falls back to the
            // first item. For example, "b" in ["a","b"] gives 1 and "z" gives 0.
            int initSelect = 0;
            String select = jsonObject.optString("select");
            if (!TextUtils.isEmpty(select)) {
                initSelect = items.indexOf(select);
            }

            if (initSelect < 0) {
                initSelect = 0;
            }

            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            if (!TextUtils.isEmpty(title)) {
                builder.title(title);
            }
            builder.items(items);
            builder.itemsCallbackSingleChoice(initSelect, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                            // Returns the item text rather than its index; returning true accepts
                            // the selection.
                            callback.actionDidFinish(null, charSequence);
                            return true;
                        }
                    }
            );
            builder.cancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Dismissing without choosing still finishes the action, with neither an error
                    // nor data.
                    callback.actionDidFinish(null, null);
                }
            });
            builder.show();
        }
    }

    /**
     * Copies the array as strings, so non-string entries become their text through optString.
     */
    private ArrayList<String> generateOptionList(JSONArray opts) {
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < opts.length(); i++) {
            items.add(opts.optString(i));
        }

        return items;
    }
}
