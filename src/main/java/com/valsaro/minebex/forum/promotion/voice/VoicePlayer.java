/*
 * Plays one local audio file at a time through MediaPlayer and picks the output route from
 * playMode: loudspeaker, earpiece, or in-communication mode. play always calls stop first, so at
 * most one player exists, and each start and stop is posted on the default EventBus as a
 * PlaybackEvent carrying only the file name. While playback runs, progressTask sits posted on
 * handler, and stop removes it. Proximity readings and headset plug broadcasts call the same
 * routing methods at any time, and replay restarts the current file after a route change.
 */
package com.valsaro.minebex.forum.promotion.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class VoicePlayer implements SensorEventListener {

    /**
     * These are the values playMode takes; an int field starts at 0, so a new player is in
     * SPEAKERPHONE_ON mode until a routing method changes it.
     */
    public static final int SPEAKERPHONE_ON = 0;
    public static final int SPEAKERPHONE_OFF = 1;
    public static final int IN_CALL_MODE = 2;

    Runnable progressTask;
    Handler handler;
    private Sensor proximitySensor;
    private AudioManager audioManager;
    private MediaPlayer mediaPlayer;
    /**
     * Set only once playback has started and cleared by every stop, so replay and getCurrentPath
     * see null whenever nothing is playing.
     */
    private String currentPath;

    /**
     * 话筒模式 0 外放 1 听筒 2 打电话模式
     */
    private int playMode;

    /**
     * If the file does not exist, nothing plays; because stop already ran, the previous playback
     * is ended and currentPath stays null.
     */
    public void play(final String path) {
        stop();
        final File file = new File(path);
        if (file.exists()) {//如果已经存在了数据就直接播放
            mediaPlayer = new MediaPlayer();
            // The routing method runs while the new player is still idle, so its
            // setAudioStreamType call takes effect before setDataSource and prepare.
            switch (getPlayMode()) {
                case SPEAKERPHONE_ON://外放
                    useSpeaker();
                    break;
                case SPEAKERPHONE_OFF://听筒
                    useEarpiece();
                    break;
                case IN_CALL_MODE://打电话模式
                    useInCallMode();
                    break;
                default:
                    useSpeaker();
                    break;
            }
            // Any failure while preparing or starting is printed and the player released; no play
            // event is posted and currentPath stays null.
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                // When playback ends naturally, stop posts the stop event and releases the player,
                // just like an explicit stop.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        stop();
                    }
                });
                mediaPlayer.start();
                handler.post(progressTask);
                // currentPath is set only after start succeeds; the event holds just the last path
                // segment, e.g. "/x/y/a.amr" gives "a.amr".
                currentPath = path;
                if (!TextUtils.isEmpty(currentPath)) {
                    EventBus.getDefault().post(PlaybackEvent.ofPlay(new File(currentPath).getName()));
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * The stop event is posted before currentPath is cleared, so it names the file that was
     * playing; with no player, only currentPath is cleared.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            if (!TextUtils.isEmpty(currentPath)) {
                EventBus.getDefault().post(PlaybackEvent.ofStop(new File(currentPath).getName()));
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            handler.removeCallbacks(progressTask);
        }
        currentPath = null;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Only this method resets the audio mode to MODE_NORMAL; useEarpiece leaves whatever mode was
     * set before.
     */
    public void useSpeaker() {
        playMode = VoicePlayer.SPEAKERPHONE_ON;
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
        if (mediaPlayer != null)
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    public void useEarpiece() {
        playMode = VoicePlayer.SPEAKERPHONE_OFF;
        audioManager.setSpeakerphoneOn(false);
        if (mediaPlayer != null)
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * Switches to in-call mode; if something is playing, it restarts that file from the beginning
     * under the new route, otherwise it only sets the route for the next play. The earlier mode is
     * saved so it can be restored when playback has no path.
     */
    public void replay() {
        int tem = getPlayMode();
        playMode = VoicePlayer.IN_CALL_MODE;
        try {
            if (isPlaying()) {// 检测本地音乐是否处于播放状态
                String path = getCurrentPath();
                if (TextUtils.isEmpty(path)) {
                    playMode = tem;
                } else {
                    stop();
                    useInCallMode();
                    // play sees IN_CALL_MODE from getPlayMode and applies useInCallMode again to
                    // the new player.
                    play(path);
                }
            } else {
                useInCallMode();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Speakerphone is turned off before the mode switches to MODE_IN_COMMUNICATION.
     */
    private void useInCallMode() {
        playMode = VoicePlayer.IN_CALL_MODE;
        audioManager.setSpeakerphoneOn(false);
        if (mediaPlayer != null) {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    public int getPlayMode() {
        return playMode;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // In earpiece mode the sensor is ignored, so proximity never overrides a chosen or
        // headset-driven earpiece route.
        if (playMode == VoicePlayer.SPEAKERPHONE_OFF) {// 已经开始播放在听筒上,不需要传感器
            return;
        }
        float tem = event.values[0];//距离感应值
        if (isPlaying()) {// 播放音频中
            // A reading equal to the sensor's maximum range goes to the loudspeaker. Any other
            // reading during playback calls replay, which restarts the file: with a maximum of
            // 5.0, a reading of 0.0 restarts in in-call mode.
            if (tem == proximitySensor.getMaximumRange()) {// 听筒转换成外放播放
                useSpeaker();
            } else {
                replay();
            }
        } else {
            if (tem == proximitySensor.getMaximumRange()) {// 如果不处于播放状态，仅切换外放
                useSpeaker();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }



    private class HeadsetReceiver extends BroadcastReceiver {

        VoicePlayer pu;

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "android.intent.action.HEADSET_PLUG":
                    // A missing "state" extra defaults to 0, which routes to the loudspeaker;
                    // values other than 0 and 1 change nothing.
                    int state = intent.getIntExtra("state", 0);
                    if (state == 1) {
                        pu.useEarpiece();
                    } else if (state == 0) {
                        pu.useSpeaker();
                    }
                    break;
            }
        }
    }
}
