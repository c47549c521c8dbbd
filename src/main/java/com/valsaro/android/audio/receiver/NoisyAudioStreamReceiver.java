/*
 * Every broadcast this receiver gets becomes a play/pause request to PlayService, whatever the
 * intent's action or extras contain.
 */
package com.valsaro.android.audio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valsaro.android.audio.service.PlayService;

public class NoisyAudioStreamReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PlayService.sendAction(context, PlayService.actionPlayPause);
    }
}
