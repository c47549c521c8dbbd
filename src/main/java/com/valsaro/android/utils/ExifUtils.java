/*
 * Reads and copies EXIF metadata through the support library ExifInterface, limited to the fixed
 * tag list EXIF_TAGS. getRotationDegrees maps the orientation tag to clockwise degrees, and
 * loadAttributes puts each listed tag into a Bundle. copyExif carries the listed tags from one
 * file to another, then overwrites the size and optionally the orientation before saving.
 */
package com.valsaro.android.utils;

import android.os.Bundle;
import android.support.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

@Deprecated
public class ExifUtils {

    /**
     * loadAttributes and copyExif both iterate this list, so a tag added here is read and copied
     * by both.
     */
    public static final String[] EXIF_TAGS = new String[] {
            "Orientation", "ImageWidth", "ImageLength", "DateTime", "DateTimeDigitized",
            "ExposureTime", "Flash", "FocalLength", "GPSAltitude", "GPSAltitudeRef",
            "GPSDateStamp", "GPSLatitude", "GPSLatitudeRef", "GPSLongitude", "GPSLongitudeRef",
            "GPSProcessingMethod", "GPSTimeStamp", "Make", "Model", "SubSecTime", "WhiteBalance" };

    /**
     * Returns the degrees in clockwise. Values are 0, 90, 180, or 270.
     */
    public static int getRotationDegrees(String filename) {
        if (filename != null) {
            ExifInterface exif;
            try {
                exif = new ExifInterface(filename);
            }
            catch (Exception ex) {
                // An unreadable file reports 0, the same as an image with no rotation.
                return 0;
            }
            return getRotationDegrees(exif);
        }
        return 0;
    }

    public static int getRotationDegrees(ExifInterface exif) {
        int tagOrientation = -1;
        // A missing tag reads as -1 and gives 0. Only the three rotate values map to degrees
        // (ORIENTATION_ROTATE_90, value 6, gives 90); mirrored and normal orientations fall
        // through to 0.
        if (exif != null && (tagOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)) != -1) {
            switch (tagOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        }

        return 0;
    }

    public static boolean loadAttributes(String path, Bundle attributes) {
        ExifInterface exif;

        try {
            exif = new ExifInterface(path);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // On failure the bundle is left untouched.
            return false;
        }

        for (String tag : EXIF_TAGS) {
            if (LogUtils.debugEnabled) {
                Log.e("loadAttributes", tag+ " : "+exif.getAttribute(tag));
            }
            // A tag absent from the file is stored as a null string, so the key is present with a
            // null value.
            attributes.putString(tag, exif.getAttribute(tag));
        }
        return true;
    }

    /**
     * Copies and modifies exif.
     */
    @Deprecated
    public static final void copyExif(String oldPath, String newPath, int width, int height)
            throws IOException {
        copyExif(oldPath, newPath, width, height, true);
    }

    /**
     * Copies and modifies exif.
     */
    public static final void copyExif(String oldPath, String newPath, int width, int height,
            boolean resetOrientation) throws IOException {
        // Either constructor can throw IOException, which propagates before anything is written.
        ExifInterface oldExif = new ExifInterface(oldPath);
        ExifInterface newExif = new ExifInterface(newPath);
        String value;
        //Copy selected data
        for (String tag : EXIF_TAGS) {
            value = oldExif.getAttribute(tag);
            // Missing or empty values are skipped, so the new file keeps whatever it already had
            // for that tag.
            if (!TextUtils.isEmpty(value)) {
                newExif.setAttribute(tag, value);
            }
        }

        //Add current size
        newExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(width));
        // Width and height are written as decimal strings (1024 becomes "1024") and replace any
        // ImageWidth and ImageLength values copied above.
        newExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(height));

        //Reset orientation if requested
        if (resetOrientation) {
            // Replaces any copied Orientation with normal; when resetOrientation is false the
            // copied value stays.
            newExif.setAttribute(ExifInterface.TAG_ORIENTATION,
                    String.valueOf(ExifInterface.ORIENTATION_NORMAL));
        }

        // Nothing reaches the file until saveAttributes, which rewrites newPath and can throw
        // IOException.
        newExif.saveAttributes();
    }
}
