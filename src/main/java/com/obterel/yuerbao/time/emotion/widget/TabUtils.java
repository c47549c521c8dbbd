/*
 * Null-tolerant helpers that read a view's edges by layout direction. Start is the right edge in
 * right-to-left layouts and the left edge otherwise, and a null view yields 0.
 */
package com.obterel.yuerbao.time.emotion.widget;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * 标签位置计算：起止边按布局方向取左或右，可以去掉内边距。
 */
final class TabUtils {

    private TabUtils() {
    }

    static boolean isLayoutRtl(View v) {
        return ViewCompat.getLayoutDirection(v) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    static int getViewWidth(View v) {
        return v == null ? 0 : v.getWidth();
    }

    static int getStartEdge(View v) {
        if (v == null) {
            return 0;
        }
        return isLayoutRtl(v) ? v.getRight() : v.getLeft();
    }

    static int getStart(View v, boolean withoutPadding) {
        if (v == null) {
            return 0;
        }
        if (isLayoutRtl(v)) {
            // Without padding, the start moves inward by the start padding. In right-to-left,
            // right 300 with padding 16 gives 284; otherwise, left 100 gives 116.
            return withoutPadding ? v.getRight() - ViewCompat.getPaddingStart(v) : v.getRight();
        }
        return withoutPadding ? v.getLeft() + ViewCompat.getPaddingStart(v) : v.getLeft();
    }

    static int getEnd(View v, boolean withoutPadding) {
        if (v == null) {
            return 0;
        }
        if (isLayoutRtl(v)) {
            return withoutPadding ? v.getLeft() + ViewCompat.getPaddingEnd(v) : v.getLeft();
        }
        return withoutPadding ? v.getRight() - ViewCompat.getPaddingEnd(v) : v.getRight();
    }
}
