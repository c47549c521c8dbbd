/*
 * Returns the app's common request parameters to the page as a JSON object, with the network
 * operator name added under "carrier". The parameter string is parsed into a string map, extended
 * and serialized again. If any step of that throws, the unmodified string is sent instead, and
 * only a string that is not a JSON object produces an operation-failed result.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.reflect.TypeToken;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.hbhybrid.HybridResult;
import com.valsaro.android.utils.AppInfoUtils;
import com.valsaro.android.utils.GsonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridActionClientInfo implements HybridAction {
    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context, HybridCallback hybridCallback) {
        String info = AppInfoUtils.getCommonParams();
        try {
            HashMap<String, String> obj = (HashMap<String, String>) GsonUtils.fromJsonType(info, new TypeToken<HashMap<String, String>>() {
            }.getType());
            String carrier = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
            // An empty or null operator name is stored as "", so the key is present whenever this
            // step succeeds.
            obj.put("carrier", TextUtils.isEmpty(carrier) ? "" : carrier);
            info = GsonUtils.toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            hybridCallback.actionDidFinish(null, new JSONObject(info));
        } catch (JSONException e) {
            hybridCallback.actionDidFinish(HybridResult.operationFailed(), null);
        }
    }
}
