/*
 * Answers whether an image file contains a face, using a lazily created singleton that wraps a
 * native human-action detector. Construction checks the license and loads the model; only when
 * both succeed is the detector marked initialized and a bitmap pool created. containsFace decodes
 * a downsampled copy, converts it to BGR bytes and runs detection, then returns the bitmap to the
 * pool so later decodes in decodeSampled can reuse its memory. release tears down the native
 * instance and clears the singleton so the next getInstance builds a fresh one.
 */
package com.valsaro.android.image.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.valsaro.android.utils.BitmapUtils;
import com.valsaro.android.utils.ExifUtils;
import com.sensetime.stmobile.STMobileHumanActionNative;
import com.sensetime.stmobile.glutils.STUtils;
import com.sensetime.stmobile.model.STHumanAction;
import com.sensetime.stmobile.model.STMobile106;
import com.sensetime.stmobile.utils.FileUtils;
import com.sensetime.stmobile.utils.STLicenseUtils;

public class FaceDetector {

    private volatile static FaceDetector instance;

    private STMobileHumanActionNative humanActionNative;
    private LruBitmapPool bitmapPool;
    /**
     * Stays false unless the license check passes and the model loads with error code 0;
     * containsFace then always answers false.
     */
    private boolean initialized = false;

    private FaceDetector(Context context) {
        humanActionNative = new STMobileHumanActionNative();
        initModel(context);
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static FaceDetector getInstance(Context context) {
        if (instance == null) {
            synchronized (FaceDetector.class) {
                if (instance == null) {
                    instance = new FaceDetector(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void initModel(Context context) {
        if (STLicenseUtils.checkLicense(context)) {
            int errorCode = humanActionNative.createInstanceFromAssetFile(FileUtils.getActionModelName(), 0x00050040, context.getAssets());
            if (errorCode == 0) {
                // Glide pool holding up to 20971520 bytes of recycled bitmaps.
                bitmapPool = new LruBitmapPool(20971520L);
                initialized = true;
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void release() {
        humanActionNative.destroyInstance();
        if (bitmapPool != null) {
            bitmapPool.clearMemory();
        }
        initialized = false;
        // Clearing the singleton lets a later getInstance rebuild and reload the model.
        instance = null;
    }

    public boolean containsFace(String imgPath) {
        Log.e("FaceDetector", imgPath);
        if (initialized) {
            Bitmap bitmap = null;
            try {
                // Limits the decode to about 250000 pixels to keep detection input small.
                bitmap = decodeSampled(imgPath, 500 * 500);
                if (bitmap != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // Decoded pixels ignore EXIF orientation, so the rotation is passed to the
                    // detector instead.
                    int degrees = ExifUtils.getRotationDegrees(imgPath);
                    byte[] data = STUtils.getBGRFromBitmap(bitmap);
                    STHumanAction action = humanActionNative.humanActionDetect(data, 5, 1L, degrees, width, height);
                    if (action != null) {
                        STMobile106[] mobileFaces = action.getMobileFaces();
                        if (mobileFaces != null && mobileFaces.length > 0) {
                            return true;
                        }
                    }
                }
                return false;
            } finally {
                if (bitmap != null) {
                    // Runs on every exit path, handing the bitmap back for reuse rather than
                    // leaving it for the garbage collector.
                    bitmapPool.put(bitmap);
                }
            }
        }
        return false;
    }

    public Bitmap decodeSampled(String imgPath, int maxNumOfPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions; zero or negative sizes mean the file could not be
        // decoded, and null is returned.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        Bitmap bitmap = null;
        if (options.outHeight > 0 && options.outWidth > 0) {
            int inSampleSize = BitmapUtils.computeSampleSize(options.outWidth, options.outHeight, -1, maxNumOfPixels);
            // Clamps to 1 so the decoder never receives a non-positive sample size.
            if (inSampleSize <= 0) {
                inSampleSize = 1;
            }
            options.inSampleSize = inSampleSize;
            // reuse a pooled bitmap of the sampled size when one is available
            Bitmap inBitmap = bitmapPool.getDirty(options.outWidth / inSampleSize, options.outHeight / inSampleSize, Bitmap.Config.ARGB_8888);
            if (inBitmap != null) {
                options.inBitmap = inBitmap;
            }
            options.inJustDecodeBounds = false;
            // An out-of-memory failure leaves bitmap null, so callers see the same result as an
            // unreadable file.
            try {
                bitmap = BitmapFactory.decodeFile(imgPath, options);
            } catch (OutOfMemoryError e) {
            }
        }
        return bitmap;
    }

}
