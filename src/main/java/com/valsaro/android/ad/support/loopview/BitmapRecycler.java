/*
 * Walks a view tree and recycles the bitmaps behind its ImageViews. recycleView recurses through
 * recycleChildren into every ViewGroup. For each ImageView it recycles the foreground drawable's
 * bitmap, and also the background's when the constructor flag is set.
 */
package com.valsaro.android.ad.support.loopview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class BitmapRecycler {
    private boolean recycleBackground = false;

    public BitmapRecycler(boolean recycleBackground) {
        this.recycleBackground = recycleBackground;
    }

    /**
     * 递归一个view
     */
    public void recycleView(View view) {
        // Views that are neither ViewGroups nor ImageViews are ignored.
        if (view instanceof ViewGroup) {
            recycleChildren((ViewGroup) view);
        } else if (view instanceof ImageView) {
            recycleImageView(((ImageView) view));
        }
    }

    /**
     * 递归某一个viewGroup下面的所有children
     */
    public void recycleChildren(final ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            recycleView(parent.getChildAt(i));
        }
    }

    /**
     * 回收一个ImageView的前景，按需回收背景
     */
    public void recycleImageView(ImageView imageView) {
        recycleForegroundView(imageView);

        if (recycleBackground) {
            recycleBackgroundView(imageView);
        }
    }

    /**
     * 回收一个imageView的背景
     */
    private void recycleBackgroundView(ImageView view) {
        // The background must be a BitmapDrawable or null, since any other drawable type makes
        // this cast throw ClassCastException.
        if (view != null)
            recycleDrawable((BitmapDrawable) view.getBackground());
    }

    /**
     * 回收一个imageView的前景
     */
    private void recycleForegroundView(ImageView view) {
        // The same cast rule applies to the foreground drawable.
        if (view != null)
            recycleDrawable((BitmapDrawable) view.getDrawable());
    }

    /**
     * 回收一个Bitmap Drawable
     */
    private void recycleDrawable(BitmapDrawable drawable) {
        if (drawable != null)
            recycleBitmap(drawable.getBitmap());
    }

    private void recycleBitmap(Bitmap bitmap) {
        // Skipping bitmaps that are already recycled lets the same bitmap be reached twice, for
        // example as both foreground and background, without recycling it again.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
