/*
 * Starts MomentPostService whenever this receiver gets a broadcast while NetworkUtils reports the
 * network available; otherwise the broadcast is ignored and nothing is stopped.
 */
package com.obterel.yuerbao.tool.time.post;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valsaro.android.utils.NetworkUtils;

/**
 * 网络监听.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // 网络可用时，在后台启动上传服务
            Intent startIntent = new Intent(context, MomentPostService.class);
            startIntent.putExtra("IS_START_IN_BACKGROUND", true);
            context.startService(startIntent);
        }
    }
}
