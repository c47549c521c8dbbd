/*
 * Decodes the file at the uri's path for the subsampling view's ImageDecoder in two passes. A
 * bounds-only read checks and sizes the image, then a real decode is sampled to the
 * DecodeSizeLimits pixel budget. If either pass fails, it throws RuntimeException.
 */
package com.valsaro.android.image.display.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.davemorrissey.labs.subscaleview.decoder.ImageDecoder;
import com.valsaro.android.utils.BitmapUtils;

/**
 * Decodes a local image for the zoomable views, sampled down to DecodeSizeLimits.
 */
public class LocalImageDecoder implements ImageDecoder {

    @Override
    public Bitmap decode(Context context, Uri uri) throws Exception {
        String path = uri.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new RuntimeException("Image can't be decoded: " + uri);
        }
        options.inSampleSize = BitmapUtils.computeSampleSize(options.outWidth, options.outHeight, -1,
                DecodeSizeLimits.getMaxWidth() * DecodeSizeLimits.getMaxHeight());
        options.inJustDecodeBounds = false;
        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4 and drops alpha, so a 2000×1500
        // result takes 6 MB, not 12.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new RuntimeException("Image can't be decoded: " + uri);
        }
        return bitmap;
    }
}
