/*
 * Media-button broadcasts are turned into PlayService actions by key code: close stops, next and
 * previous skip, and four keys share one play/pause action. Only key releases produce an action.
 */
package com.valsaro.android.audio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.valsaro.android.audio.service.PlayService;

public class RemoteControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        // An intent without a key event is ignored, and so is every non-ACTION_UP event, so a key
        // press and its release never send two actions.
        if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_UP) {
            return;
        }
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_CLOSE:
                PlayService.sendAction(context, PlayService.actionStop);
                break;

            // Pause and play do not send separate actions; they and the headset hook send the same
            // actionPlayPause.
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                PlayService.sendAction(context, PlayService.actionPlayPause);
                break;

            case KeyEvent.KEYCODE_MEDIA_NEXT:
                PlayService.sendAction(context, PlayService.actionNext);
                break;

            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                PlayService.sendAction(context, PlayService.actionPrevious);
                break;
            // Any other key code is dropped and sends nothing.
            default:
                break;

        }
    }
}
