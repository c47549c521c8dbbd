package com.valsaro.android.uranus;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.valsaro.android.push.HBNotificationBuildReceiver;
import com.valsaro.android.push.HBPushModel;
import com.valsaro.android.utils.AndroidUtils;

/**
 * What the Getui receiver hands on: a payload (push message JSON) goes to HBNotificationBuildReceiver, which
 * shows it as a notification; the client id is kept.
 */
public class GtCallbacks {
    static String clientId;

    /**
     * @param source 0 for Getui
     */
    public static void onPayload(int source, String data) {
        HBPushModel model;
        try {
            model = new Gson().fromJson(data, HBPushModel.class);
        } catch (RuntimeException e) {
            Log.w("GtCallbacks", "bad push payload: " + data, e);
            return;
        }
        if (model == null) {
            return;
        }
        Context context = AndroidUtils.getAppContext();
        Intent intent = new Intent(context, HBNotificationBuildReceiver.class);
        intent.putExtra("hb_push_sdk_data", model);
        context.sendBroadcast(intent);
    }

    public static void onClientId(int source, String id) {
        clientId = id;
    }
}
