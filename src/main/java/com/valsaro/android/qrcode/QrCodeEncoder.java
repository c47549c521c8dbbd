package com.valsaro.android.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.WriterException;

/**
 * Another name of the QR code generator.
 */
public class QrCodeEncoder {

    public static Bitmap encode(String content, int size, int margin, int color) throws WriterException {
        return QrCodeGenerator.createBitmap(content, size, margin, color);
    }
}
