/*
 * Builds a client-info JSON object for the page. Device fields arrive as a JSON string from
 * DeviceUtils, are parsed into a string map, gain a "carrier" entry holding the network operator
 * name, and are serialized back. If any step of that enrichment throws, the unmodified device
 * string is sent instead. The result is parsed into a JSONObject and returned as the success
 * payload.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.reflect.TypeToken;
import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;
import com.valsaro.android.hbhybrid2.HybridResponse;
import com.valsaro.android.utils.DeviceUtils;
import com.valsaro.android.utils.JsonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取客户端信息
 */
public class HybridActionClientInfo implements HybridAction {
    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridCallback callback) {
        String jsonStr = DeviceUtils.getClientInfo();

        HashMap<String, String> map = null;
        try {
            //增加 carrier 运营商
            map = JsonUtils.fromJson(jsonStr, new TypeToken<HashMap<String, String>>() {}.getType());
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operatorStr = telephonyManager.getNetworkOperatorName();
            // An empty or null operator name is stored as "", so the key is present whenever this
            // line runs.
            map.put("carrier", TextUtils.isEmpty(operatorStr) ? "" : operatorStr);

            jsonStr = JsonUtils.toJson(map);
        } catch (Exception e) {
            // jsonStr still holds the device string here, so the page still gets the device
            // fields, only without carrier.
            e.printStackTrace();
        }

        try{
            callback.respond(null, new JSONObject(jsonStr));
        }catch (JSONException e){
            // Reached when the string, enriched or not, does not parse as a JSON object.
            callback.respond(HybridResponse.error(), null);
        }

    }
}
