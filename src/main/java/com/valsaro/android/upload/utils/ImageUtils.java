/*
 * Prepares images for upload. compressImage writes a downsampled copy to the external cache when
 * BitmapUtils asks for a sample size above 1, and otherwise returns the original path.
 * getImageSize reports the dimensions as displayed after EXIF rotation. Both start with a
 * bounds-only decode, so no pixel buffer is allocated just to measure.
 */
package com.valsaro.android.upload.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.BitmapUtils;
import com.valsaro.android.utils.ExifUtils;
import com.valsaro.android.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 图片工具
 */
public class ImageUtils {

    /**
     * 压缩图片
     */
    public static String compressImage(String srcPath) throws FileNotFoundException {
        File file = new File(srcPath);
        if (!file.exists()) {
            throw new FileNotFoundException();
        }
        // 指定压缩后的图片最大的大小
        int maxCompressSizeUpload = 2890000;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);

        // 无法解析图片尺寸时直接返回原路径
        if (opts.outWidth == -1 || opts.outHeight == -1) {
            return srcPath;
        }

        opts.inSampleSize = BitmapUtils.calculateInSampleSize(opts, -1, maxCompressSizeUpload);

        // A sample size of 1 or less means no shrinking is needed, so the original path is
        // returned below.
        if (opts.inSampleSize > 1) {
            opts.inJustDecodeBounds = false;
            Bitmap bmp = null;
            try {
                bmp = BitmapFactory.decodeFile(srcPath, opts);
            } catch (OutOfMemoryError e) {
                ThrowableExtension.printStackTrace(e);
                // Running out of memory returns null rather than the original path, so callers
                // must handle null.
                return null;
            }

            // For dir/a.jpg the name is a.jpg, cached as compress_small_a.jpg; a path without a
            // separator is used whole.
            int dec = srcPath.lastIndexOf(File.separator);
            String name;
            if (dec < 0) {
                name = srcPath;
            } else {
                name = srcPath.substring(dec + 1, srcPath.length());
            }
            File tmpFile = new File(AndroidUtils.getAppContext().getExternalCacheDir(), "compress_small_" + name);
            if (bmp != null && BitmapUtils.saveBitmap(bmp, tmpFile)) {
                try {
                    // EXIF is copied using the downsampled size; a failed copy is only logged and
                    // the compressed file is still returned.
                    ExifUtils.copyExif(srcPath, tmpFile.getAbsolutePath(), bmp.getWidth(), bmp.getHeight(), false);
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                if (LogUtils.debugEnabled) {
                    Bundle attrBundle = new Bundle();
                    ExifUtils.loadAttributes(tmpFile.getAbsolutePath(), attrBundle);
                }
                return tmpFile.getAbsolutePath();
            }

        }
        // Also reached when decoding yields null or the copy cannot be saved.
        return srcPath;
    }

    public static int[] getImageSize(String srcPath) {
        int[] size = new int[2];
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        opts.inJustDecodeBounds = false;
        int degree = BitmapUtils.getExifRotation(srcPath);
        // Rotations other than 0 and 180 swap the sides, so a 4000x3000 photo tagged 90 returns
        // [3000, 4000].
        if (degree == 0 || degree == 180) {
            size[0] = opts.outWidth;
            size[1] = opts.outHeight;
        } else {
            size[0] = opts.outHeight;
            size[1] = opts.outWidth;
        }
        return size;
    }
}
