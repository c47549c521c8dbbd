/*
 * Shows a single-choice dialog built from the page's options and reports the key of the chosen
 * row. Each option is a JSON object whose first key is the row key and whose value, as a string,
 * is the row label. keys, values and valueMap are filled together, so one index names the same
 * option in both lists. defaultKey chooses the preselected row.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;
import com.valsaro.android.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HybridActionSingleSelect implements HybridAction {

    @Override
    public void doAction(JSONObject args, WebView webView, final Context context, final HybridCallback callback) {
        String title = args.optString("title");
        if (TextUtils.isEmpty(title)) {
            callback.actionDidFinish(HybridResult.invalidParam("title"), null);
            return;
        }

        JSONArray options = args.optJSONArray("options");
        // A missing or empty options array fails before any parsing or dialog work.
        if (options == null || options.length() <= 0) {
            callback.actionDidFinish(HybridResult.invalidParam("options"), null);
            return;
        }

        int optionsSize = options.length();
        final Map<String,String> valueMap = new HashMap<String, String>();
        final List<String> keys = new ArrayList<String>();
        final List<String> values = new ArrayList<String>();
        // Entries that are not objects are skipped, so row indexes can differ from array indexes;
        // for example, [{"a":"A"}, 5, {"b":"B"}] gives keys [a, b]. Only the first key of each
        // object is read.
        for (int i = 0; i < optionsSize; i++ ) {
            JSONObject jsonObject = options.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }
            final Iterator<String> it = jsonObject.keys();
            if (it.hasNext()) {
                String jsonKey = it.next();
                Object object = jsonObject.opt(jsonKey);
                // A repeated key overwrites its map entry but still adds a row to both lists.
                valueMap.put(jsonKey, object.toString());
                keys.add(jsonKey);
                values.add(object.toString());
            }
        }

        // With no matching defaultKey, the first row is preselected.
        int defaultIndex = 0;
        String defaultKey = args.optString("defaultKey");
        for (int i = 0; i < keys.size(); i++) {
            if (TextUtils.equals(defaultKey, keys.get(i))) {
                defaultIndex = i;
                break;
            }
        }

        // Checked after parsing, so a destroyed activity ends with operationFailed instead of a
        // dialog.
        if (AndroidUtils.isActivityDestroyed(context)) {
            callback.actionDidFinish(HybridResult.operationFailed(), null);
            return;
        }

        new MaterialDialog.Builder(context)
                .title(title)
                .items(values)
                .itemsCallbackSingleChoice(defaultIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int which, CharSequence text) {
                        // which indexes the same position in keys and values. The check compares
                        // the map's value for that key with the row label, and they differ when a
                        // later option with the same key overwrote the map entry.
                        if (valueMap.get(keys.get(which)) == null || !valueMap.get(keys.get(which)).toString()
                                .equals(values.get(which).toString())) {
                            callback.actionDidFinish(HybridResult.invalidParam(keys.get(which)), null);
                            // Both branches return true, so the dialog accepts the selection
                            // either way.
                            return true;
                        }
                        callback.actionDidFinish(null, keys.get(which));
                        return true;
                    }
                })
                .show();
    }

}
