/*
 * Handles broadcasts whose extras carry an integer "action". Action 10001 decodes the "payload"
 * byte array into a string and hands it to GtCallbacks.onPayload. Action 10002 passes the
 * "clientid" string to GtCallbacks.onClientId. A null intent, missing extras or any other action
 * code is ignored.
 */
package com.valsaro.android.uranus.gt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.valsaro.android.nuwa.Hack;
import com.valsaro.android.uranus.GtCallbacks;
import com.valsaro.android.uranus.GtConfig;

public class MsgReceiver extends BroadcastReceiver {
    public MsgReceiver() {
        // Boolean.FALSE unboxes to false, so the print never runs; the block's only effect is that
        // the constructor references Hack.
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] payload;
        String clientid;
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传（payload）数据
                payload = bundle.getByteArray("payload");

                if (payload != null) {
                    // Decodes with the platform default charset; a missing payload skips the
                    // callback, while a missing clientid below is still passed on.
                    String data = new String(payload);
                    if (GtConfig.debug) {
                        Log.d("lena", "[GETUI] GET_MSG_DATA msg: " + data);
                    }
                    GtCallbacks.onPayload(0, data);
                }
                break;
            case 10002:
                // 获取clientid
                clientid = bundle.getString("clientid");
                Log.d("lena", "[GETUI] receiver GET_CLIENTID : " + clientid);
                GtCallbacks.onClientId(0, clientid);
                break;
        }
    }
}
