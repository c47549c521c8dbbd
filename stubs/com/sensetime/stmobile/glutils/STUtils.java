/* Stand-in for the SenseTime STMobile SDK (not served). Replaces com.sensetime.stmobile.glutils.STUtils:
 * turns a bitmap into the packed B,G,R byte buffer the detector takes. */
package com.sensetime.stmobile.glutils;

import android.graphics.Bitmap;

public class STUtils {

    public static byte[] getBGRFromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] bgr = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            bgr[i * 3] = (byte) (p & 0xFF);
            bgr[i * 3 + 1] = (byte) ((p >> 8) & 0xFF);
            bgr[i * 3 + 2] = (byte) ((p >> 16) & 0xFF);
        }
        return bgr;
    }
}
