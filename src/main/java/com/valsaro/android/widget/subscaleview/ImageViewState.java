/*
 * Serializable snapshot of an image view's scale, center and orientation, set once in the
 * constructor and only read afterwards; getCenter alone consults the Robust redirect before
 * running its own body.
 */
package com.valsaro.android.widget.subscaleview;

import android.graphics.PointF;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.Serializable;

/**
 * 图片上一次缩放和滚动状态
 */
public class ImageViewState implements Serializable {

    public static ChangeQuickRedirect changeQuickRedirect;

    private float scale;

    private float centerX;
    private float centerY;
    private int orientation;

    public ImageViewState(float scale, PointF center, int orientation) {
        this.scale = scale;
        // The center must not be null; its x and y are copied out, so later edits to the passed
        // PointF leave this state unchanged.
        this.centerX = center.x;
        this.centerY = center.y;
        this.orientation = orientation;
    }

    public float getScale() {
        return scale;
    }

    public PointF getCenter() {
        // Robust 热修复补丁分发
        if (changeQuickRedirect != null
                && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 5509)) {
            return (PointF) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 5509);
        }
        // A new PointF per call keeps callers from altering the stored center.
        return new PointF(centerX, centerY);
    }

    public int getOrientation() {
        return orientation;
    }
}
