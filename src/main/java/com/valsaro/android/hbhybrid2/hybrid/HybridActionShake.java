/*
 * Registers an accelerometer listener when the page asks, and reports back once the device is
 * shaken hard enough. Each reading that comes more than 100 ms after the last processed one is
 * compared with the previous reading, and a large enough jump in the summed axes counts as a
 * shake. On a shake the listener vibrates unless paused, plays a sound unless a preference turns
 * it off, unregisters itself and answers the page. The listener's own fields carry the previous
 * reading and the timestamps from one event to the next.
 */
package com.valsaro.android.hbhybrid2.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid2.HybridAction;
import com.valsaro.android.hbhybrid2.HybridCallback;
import com.valsaro.android.hbhybrid2.R;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 监听摇一摇
 */
public class HybridActionShake implements HybridAction {

    /**
     * When true, a detected shake still plays the sound and answers the page, but skips the
     * vibration.
     */
    protected boolean isPaused;

    /**
     * Listens for one shake, then stops listening and responds; a page left without a shake stops
     * it at the next reading. If no accelerometer exists or registration fails, only a toast is
     * shown.
     */
    @Override
    public void doAction(JSONObject params, final WebView webView, final Context context, final HybridCallback callback) {
        final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // The anonymous listener keeps its own previous-reading state, so every doAction call
            // starts a fresh detector.
            if (sensor != null && sensorManager.registerListener(new SensorEventListener() {
                private float lastX;
                private float lastY;
                private float lastZ;
                private long lastShakeTime;
                private long lastTriggerTime;

                @Override
                public void onSensorChanged(final SensorEvent sensorEvent) {
                    // The page was left without a shake: listening ends so the page is let go.
                    if (context instanceof Activity && AndroidUtils.isActivityDestroyed(context)) {
                        sensorManager.unregisterListener(this);
                        return;
                    }
                    float[] values = sensorEvent.values;
                    int sensorType = sensorEvent.sensor.getType();
                    long nowTime = System.currentTimeMillis();
                    if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                        // Readings that come within 100 ms of the last processed one are dropped;
                        // because lastShakeTime starts at 0, the first reading always passes.
                        if ((nowTime - lastShakeTime) > 100) {
                            long timeInterval = nowTime - lastShakeTime;
                            lastShakeTime = nowTime;
                            float x = sensorEvent.values[0];
                            float y = sensorEvent.values[1];
                            // Only z is taken as an absolute value, while x and y keep their sign
                            // in the sum.
                            float z = Math.abs(values[2]);
                            float velocity = 0.f;
                            // lastX stays 0 until a reading has been stored, so the first sample
                            // only sets the baseline.
                            if (lastX != 0.0f) {
                                // Example: the sum x+y+|z| moves from 9.8 to 21.8 over 120 ms,
                                // which gives 12 / 120 * 10000 = 1000, above the 950 threshold.
                                velocity = Math.abs(x + y + z - lastX - lastY - lastZ) / timeInterval * 10000;
                            }
                            if (velocity > 950 && (nowTime - lastTriggerTime) > 1000) {
                                lastTriggerTime = nowTime;
                                if (!isPaused) {
                                    //震动
                                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                    vibrator.vibrate(200);
                                }
                                // Sound failures are swallowed so that the unregister and the
                                // response below still run.
                                try {
                                    playShakeSound();
                                } catch (Exception e) {
                                }
                                //只在首次启用成功时监听一次
                                sensorManager.unregisterListener(this);
                                callback.respond(null, null);
                            }
                            lastX = x;
                            lastY = y;
                            lastZ = z;
                        }
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int i) {

                }

                public void playShakeSound() {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    // Sound plays when the preference is false or missing, so only setting it to
                    // true mutes it.
                    if (!sharedPreferences.getBoolean("setting_shake_music", false)) {
                        MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.hangout_ringtone);
                        if (mediaPlayer != null) {
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // Each player releases itself when playback ends.
                                    mp.release();
                                }
                            });
                            mediaPlayer.start();
                        }
                    }
                }
            }, sensor, SensorManager.SENSOR_DELAY_NORMAL)) {
                return;
            }
        }
        // Also reached when the sensor service is null, and in each of these cases the callback is
        // never answered.
        ToastUtils.show("暂未获取到你手机的摇动传感器信息");
    }
}
