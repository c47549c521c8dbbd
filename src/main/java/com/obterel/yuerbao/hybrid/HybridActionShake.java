/*
 * Waits for one shake of the device and then finishes the page's callback. doAction registers an
 * accelerometer listener that keeps its own state and unregisters itself after the first detected
 * shake, or once the host activity is destroyed. On a shake it vibrates and, unless the
 * shake-music preference is set, plays a ringtone. When there is no sensor service, no
 * accelerometer, or registration fails, only a toast is shown and the callback is not finished.
 */
package com.obterel.yuerbao.hybrid;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridCallback;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.android.yuerbaobase.R;

import org.json.JSONObject;

/**
 * 摇一摇
 */
public class HybridActionShake implements HybridAction {
    /**
     * When true, a shake is still reported but without vibration.
     */
    protected boolean isPaused = false;

    @Override
    public void doAction(final JSONObject data, WebView webView, final Context context, final HybridCallback cb) {
        // 获取传感器管理器
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            final Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                SensorEventListener listener = new SensorEventListener() {
                    // Per-listener state: the last sample's time and values, and the time of the
                    // last shake, all starting at zero.
                    long lastUpdateTime;
                    float lastX;
                    float lastY;
                    float lastZ;
                    long lastShakeTime;

                    @Override
                    public void onSensorChanged(SensorEvent event) {
                        // The page was left without a shake: listening ends so the page is let go.
                        if (context instanceof Activity && AndroidUtils.isActivityDestroyed(context)) {
                            sensorManager.unregisterListener(this);
                            return;
                        }
                        float[] values = event.values;
                        int sensorType = event.sensor.getType();
                        if (sensorType == Sensor.TYPE_ACCELEROMETER) {// 检测到加速度感应器的值发生了改变
                            long currentUpdateTime = System.currentTimeMillis();
                            long timeInterval = currentUpdateTime - lastUpdateTime;
                            // Samples are thinned to one per more than 100 ms, which also keeps
                            // timeInterval above zero for the division below.
                            if (timeInterval <= 100) {
                                // 时间间隔太短
                                return;
                            }
                            lastUpdateTime = currentUpdateTime;

                            float x = event.values[0];
                            float y = event.values[1];
                            // Only z is taken as an absolute value; x and y keep their sign.
                            float z = Math.abs(values[2]);

                            float speed = 0.0f;
                            // lastX is zero before the first accepted sample, so that sample only
                            // sets the baseline, with speed 0.
                            if (lastX != 0) {
                                // Speed is the change in x+y+z per millisecond, scaled by 10000. A
                                // change of 20 over 200 ms gives 20/200*10000 = 1000, above the
                                // 950 threshold; a change of 10 over 200 ms gives 500 and is
                                // ignored.
                                speed = Math.abs(x + y + z - lastX - lastY - lastZ) / timeInterval * 10000;
                            }
                            if (speed > 950) {
                                // lastShakeTime starts at 0, so the first shake always clears this
                                // one-second gap.
                                if ((currentUpdateTime - lastShakeTime) > 1000) {// 符合摇一摇的规则
                                    lastShakeTime = currentUpdateTime;
                                    // 未暂停时振动
                                    if (!isPaused) {
                                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                        vibrator.vibrate(200);
                                    }
                                    try {
                                        playShakeSound();
                                    } catch (Exception exception) {
                                        // 放摇一摇声音时可能出现异常
                                    }
                                    // Unregistering ends the listener after one shake, so each
                                    // doAction call reports at most one shake.
                                    sensorManager.unregisterListener(this);
                                    cb.actionDidFinish(null, null);
                                }
                            }
                            lastX = x;
                            lastY = y;
                            lastZ = z;
                        }
                    }

                    // Each sound gets its own player, released when playback completes.
                    // MediaPlayer.create may return null, in which case nothing plays.
                    public void playShakeSound() {
                        // 只要当前不是静音模式，就开始放摇一摇的声音
                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setting_shake_music", false)) {
                            MediaPlayer player = MediaPlayer.create(context, R.raw.hangout_ringtone);
                            if (player != null) {
                                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mp.release();
                                    }
                                });
                                player.start();
                            }
                        }
                    }

                    @Override
                    public void onAccuracyChanged(Sensor sensor, int i) {

                    }

                };
                // A successful registration returns here; the callback is finished later from
                // onSensorChanged.
                if (sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL)) {
                    return;
                }
            }
        }
        ToastUtils.showShortToast("暂未获取到你手机的摇动传感器信息");
    }

}
