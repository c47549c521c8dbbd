/*
 * Blurs a bitmap in place using native code from the filter-jni library, which the static block
 * loads once when the class is initialised, and returns the same bitmap object.
 */
package com.valsaro.android.image.filtershow.filter;

import android.graphics.Bitmap;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class ImageFilterStackBlur {
    public static ChangeQuickRedirect quickRedirect;
    public native void nativeApplyFilter(Bitmap bitmap, int width, int height, int radius);

    static {
        System.loadLibrary("filter-jni");
    }

    public Bitmap applyBlur(Bitmap bitmap, int radius) {
        // If PatchProxy reports a replacement for this method, its result is returned and the
        // native blur is skipped.
        if (PatchProxy.isSupport(new Object[]{bitmap, new Integer(radius)}, this, quickRedirect, false, 869, new Class[]{Bitmap.class, Integer.TYPE}, Bitmap.class)) {
            return (Bitmap) PatchProxy.accessDispatch(new Object[]{bitmap, new Integer(radius)}, this, quickRedirect, false, 869, new Class[]{Bitmap.class, Integer.TYPE}, Bitmap.class);
        }
        // The bitmap's own width and height are passed along with the radius, so the whole image
        // is blurred.
        nativeApplyFilter(bitmap, bitmap.getWidth(), bitmap.getHeight(), radius);
        return bitmap;
    }
}
