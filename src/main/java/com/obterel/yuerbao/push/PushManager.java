package com.obterel.yuerbao.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obterel.yuerbao.main.activity.SplashActivity;
import com.obterel.yuerbao.utils.NotificationHelper;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The app's push messages: a message (JSON: title, desc, target, push_id, type, silent, push_img,
 * res_url) becomes a notification that opens yuerbaoapp://push?target=... (the splash screen routes
 * it, source "push"). A message with res_url shows that image, with push_img as its icon when given.
 */
public class PushManager {

    public static void receivePushMessage(String json) {
        final Context context = AndroidUtils.getAppContext();
        final JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            Log.w("PushManager", "bad push message: " + json, e);
            return;
        }
        final int pushId = message.optInt("push_id");
        final String title = message.optString("title");
        final String desc = message.optString("desc");
        final boolean silent = message.optInt("silent") == 1;
        final String image = message.optString("res_url");
        final String icon = message.optString("push_img");
        final boolean isImage = !TextUtils.isEmpty(image);

        Intent intent = new Intent(context, SplashActivity.class);
        try {
            intent.setData(Uri.parse("yuerbaoapp://push?target=" + URLEncoder.encode(message.optString("target"), "utf-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        intent.putExtra("source", "push");
        intent.putExtra("push_id", pushId);
        intent.putExtra("type", message.optString("type"));
        intent.putExtra("push_is_image", isImage);
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, pushId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (!isImage) {
            NotificationHelper.showNotification(context, pushId, title, desc, pendingIntent, silent);
            return;
        }
        // The images are fetched off the main thread; a failed fetch leaves a text notification.
        AndroidUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap picture = ImageLoader.with(context).load(image).loadBitmap();
                Bitmap iconBitmap = TextUtils.isEmpty(icon) ? null : ImageLoader.with(context).load(icon).loadBitmap();
                if (picture != null && iconBitmap != null) {
                    NotificationHelper.showStyledImageNotification(context, pushId, iconBitmap, picture, title, desc,
                            true, pendingIntent, !silent, !silent, !silent, 0, null);
                } else {
                    NotificationHelper.showImageNotification(context, pushId, picture, title, desc, pendingIntent, silent, 0);
                }
            }
        });
    }

    /**
     * Called at logout. The push service of this build (Getui) is not present, so no push token was
     * bound to the account and none is left to unbind.
     */
    public static void clearPushToken() {
    }
}
