/* Stand-in for the TuSDK image SDK (not served). Replaces TuSdkSize: a width and a height. */
package org.lasque.tusdk.core.struct;

import android.graphics.Bitmap;

public class TuSdkSize {
    public int width;
    public int height;

    public static TuSdkSize create(int width, int height) {
        TuSdkSize size = new TuSdkSize();
        size.width = width;
        size.height = height;
        return size;
    }

    public static TuSdkSize create(Bitmap bitmap) {
        return bitmap == null ? null : create(bitmap.getWidth(), bitmap.getHeight());
    }

    /** width / height. */
    public float getRatioFloat() {
        return height == 0 ? 0 : (float) width / height;
    }
}
