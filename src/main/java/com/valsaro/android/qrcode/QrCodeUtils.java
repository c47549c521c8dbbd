/*
 * Draws the transparent QR image from QrCodeGenerator, with a one-module quiet zone, onto an
 * opaque bitmap of the same size.
 */
package com.valsaro.android.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.WriterException;

/**
 * QR code of the given size: black on white.
 */
public class QrCodeUtils {

    public static Bitmap createQrCode(String content, int size) throws WriterException {
        Bitmap qr = QrCodeGenerator.createBitmap(content, size, 1, Color.BLACK);
        Bitmap bitmap = Bitmap.createBitmap(qr.getWidth(), qr.getHeight(), Bitmap.Config.ARGB_8888);
        // White goes down first because the generator leaves light modules transparent.
        bitmap.eraseColor(Color.WHITE);
        new android.graphics.Canvas(bitmap).drawBitmap(qr, 0, 0, null);
        return bitmap;
    }
}
