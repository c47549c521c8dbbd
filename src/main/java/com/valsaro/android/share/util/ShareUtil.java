/*
 * Helpers for share flows: one reused Toast for messages, Bitmap-to-byte-array encoding, and
 * posting a ShareCancelEvent on the default EventBus. compressToLimit builds on compressPng,
 * rescaling until the encoded PNG fits the size cap, while compressJpeg encodes once at quality
 * 90. The only shared state is the static Toast, created on the first non-empty message and then
 * updated in place.
 */
package com.valsaro.android.share.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.share.ShareParams;
import com.valsaro.android.share.event.ShareCancelEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;

/**
 * 分享的工具类
 */
public class ShareUtil {

    /**
     * Holds one Toast built from the application context, so later calls change its text instead
     * of stacking new toasts.
     */
    private static Toast toast;

    public static void showToast(Context context, CharSequence string) {
        if (!TextUtils.isEmpty(string)) {
            if (toast == null) {
                toast = Toast.makeText(context.getApplicationContext(), string, Toast.LENGTH_LONG);
            } else {
                toast.setText(string);
            }
            toast.show();
        }
    }


    /**
     * Resource id 0 is never a valid string resource, so it is treated as having nothing to show.
     */
    public static void showToastRes(Context context, int res) {
        if (res != 0) {
            showToast(context, context.getString(res));
        }
    }

    /**
     * 将图片缩放到最长边不超过 400，再循环缩小直到 PNG 数据不超过 128000 字节
     */
    public static byte[] compressToLimit(Bitmap bitmap) {
        // Example: a 1000x500 source gives ratio 0.4 and a first attempt at 400x200. If that PNG
        // is over 128000 bytes, the next tries are 360x180, then 324x162, and so on, each scaled
        // afresh from the source bitmap.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        final int maxLimitLength = Math.max(width,height);
        if(maxLimitLength>400) {
            float ratio = 400.0f/ maxLimitLength;
            width = (int) (width* ratio);
            height = (int) (height* ratio);
        }

        final int maxWidth = width;
        final int maxHeight = height;
        Bitmap originBitmap = Bitmap.createScaledBitmap(bitmap,maxWidth,maxHeight,true);
        // createScaledBitmap can hand back the source itself when the size is unchanged, so
        // recycling only when the two differ leaves the caller's bitmap usable.
        byte[] rawImage = compressPng(originBitmap, originBitmap != bitmap);
        while (rawImage.length > 128000) {
            width = (int) (width * 0.9);
            height = (int) (height * 0.9);
            Bitmap tempBitmap = Bitmap.createScaledBitmap(bitmap,width,height,true);

            rawImage = compressPng(tempBitmap, true);
        }
        return rawImage;
    }

    public static byte[] compressPng(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        if (recycle){
            bitmap.recycle();
        }
        byte[] rawImage = outputStream.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, and the bytes were already copied by
            // toByteArray.
            outputStream.close();

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return rawImage;
    }

    public static byte[] compressJpeg(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        if (recycle){
            bitmap.recycle();
        }
        byte[] rawImage = outputStream.toByteArray();
        try {
            outputStream.close();

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return rawImage;
    }

    /**
     * 生成分享取消事件并发送到订阅者
     */
    public static void postShareEvent(int shareType, ShareParams params, String message) {
        // The image path goes into the event only when it is present. Otherwise the event carries
        // just the share type and the message.
        if(params != null && !TextUtils.isEmpty(params.imagePath)){
            EventBus.getDefault().post(new ShareCancelEvent(shareType, params.imagePath).setMessage(message));
        }else {
            EventBus.getDefault().post(new ShareCancelEvent(shareType).setMessage(message));
        }
    }
}
