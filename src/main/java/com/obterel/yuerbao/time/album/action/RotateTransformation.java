/*
 * Glide bitmap transformation that rotates each image by the fixed angle given at construction,
 * producing a new bitmap through a rotation matrix.
 */
package com.obterel.yuerbao.time.album.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RotateTransformation extends BitmapTransformation {

    private float degrees = 0f;

    public RotateTransformation(Context context, float degrees) {
        super();
        this.degrees = degrees;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Rotates the whole source with filtering and ignores outWidth and outHeight, so a 400x300
        // bitmap rotated by 90 degrees comes back as 300x400.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}
