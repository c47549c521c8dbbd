/*
 * Receives the player's use-time-ready callback. Only when LogUtils.DEBUG is set, it writes the
 * text from UseTimeResult.print() to the debug log under the LetvPlayActivity tag.
 */
package com.valsaro.android.letvsdk;

import android.util.Log;

import com.valsaro.android.nuwa.Hack;
import com.valsaro.android.utils.LogUtils;
import com.lecloud.test.usetime.UseTimeResult;

class UseTimeLogListener implements LetvPlayer.UseTimeListener {
    final LetvPlayActivity activity;
    UseTimeLogListener(LetvPlayActivity activity) {
        this.activity = activity;
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public void onUseTimeReady() {
        if(LogUtils.DEBUG) {
            Log.d("LetvPlayActivity", UseTimeResult.print());
        }

    }
}
