/*
 * Receives a broadcast that carries an HBPushModel and turns it into a status-bar notification.
 * When the model has no image, onReceive shows the notification at once. Otherwise it asks
 * ImageLoader for a 64 dp square image and shows the notification from the load callback, passing
 * null if the load fails. showNotification drops messages with no target, wraps the URL-encoded
 * target in a URI whose prefix comes from the configured scheme, and posts the notification under
 * the model's hash code.
 */
package com.valsaro.android.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.valsaro.android.imageloader.ImageLoadListener;
import com.valsaro.android.imageloader.ImageLoader;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 推送消息(将要显示的消息) 将被该 Receiver 接收 并显示通知栏
 */
public class HBNotificationBuildReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(final Context context, Intent intent) {
        // The model arrives as a Parcelable extra under this key and is rebuilt through
        // HBPushModel.CREATOR.
        final HBPushModel model = intent.getParcelableExtra("hb_push_sdk_data");

        // With no image URL there is nothing to wait for, so the notification goes out immediately
        // and uses the icon resource as its large icon.
        if (TextUtils.isEmpty(model.img)) {
            showNotification(context, model, null);
            return;
        }
        // 图片加载完成后 回调显示通知栏
        ImageLoader.with(context).load(model.img).resize(dpToPx(context, 64), dpToPx(context, 64)).setListener(new ImageLoadListener() {
            @Override
            public void onLoadCompleted(View view, String url, Object result) {
                // The loader's result is cast straight to Bitmap and becomes the large icon.
                showNotification(context, model, (Bitmap) result);
            }

            // A failed load still shows the notification, passing a null bitmap so the icon
            // resource is used instead.
            @Override
            public void onLoadFailed(View view, String url, String message) {
                // 首次 show notification 加载 img 失败了 就没有机会再显示了..
                showNotification(context, model, null);
            }

            @Override
            public void onLoadStarted(View view) {

            }
        }).start();
    }
    private void showNotification(Context context, HBPushModel model, Bitmap bitmap) {
        // 空消息 不展示。用户无法点击，没有意义
        if (TextUtils.isEmpty(model.target)) {
            if (PushConfig.getInstance().debug)
                Log.d("HBPushSdk", "model.target is  null : " + model.toString());
            return;
        }

        Intent targetIntent = new Intent(Intent.ACTION_VIEW);
        // The URI prefix depends on the configured scheme, and any other scheme value leaves the
        // intent with no data.
        switch (PushConfig.getInstance().scheme) {
            case "minebex":
                try {
                    targetIntent.setData(Uri.parse("beibeiapp://push?target=" + URLEncoder.encode(model.target, "utf-8")));
                } catch (UnsupportedEncodingException ignore) {
                }
                break;
            case "yuerbao":
                try {
                    targetIntent.setData(Uri.parse("yuerbaoapp://push?target=" + URLEncoder.encode(model.target, "utf-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means intents with equal data share one
        // PendingIntent, whose extras get updated. Different targets produce different data and
        // therefore separate PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Priority 1 is high priority, and defaults 0 turns off the default sound, vibration and
        // lights. Auto-cancel removes the notification once it is tapped.
        builder.setSmallIcon(PushConfig.getInstance().icon)
                .setContentTitle((CharSequence) model.title)
                .setContentText(model.desc)
                .setGroup("hb_push_sdk")
                .setAutoCancel(true)
                .setPriority(1)
                .setDefaults(0)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setContentIntent(pendingIntent)
        ;

        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        } else {
            // Without a bitmap, the large icon is decoded from the same drawable resource that
            // serves as the small icon.
            builder.setLargeIcon(NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), PushConfig.getInstance().icon));
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // HBPushModel defines no hashCode, so the id is the object's identity hash, and pushes
        // with equal content still get separate notifications unless two hashes collide.
        notificationManager.notify(model.hashCode(), builder.build());
    }

    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 64 dp at density 1.33 gives
        // 85.12 + 0.5 = 85.62, which becomes 85.
        return (int) (dp * density + 0.5f);
    }
}
