/*
 * Maps a scroll offset between two tabs, from 0 to 1, to how far the indicator's left and right
 * edges have moved and how thick it is. of picks the variant by id.
 */
package com.obterel.yuerbao.time.emotion.widget;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * 标签指示条在两个标签之间移动时左右边和粗细的变化比例。0 = smart：左边先慢后快、右边先快后慢，指示条拉伸；
 * 1 = linear：两边匀速，粗细不变。
 */
abstract class TabIndicatorInterpolator {

    static final int ID_SMART = 0;
    static final int ID_LINEAR = 1;

    static TabIndicatorInterpolator of(int id) {
        // Any id other than ID_LINEAR, including unknown ones, gives the smart variant.
        return id == ID_LINEAR ? new LinearInterpolator() : new SmartInterpolator();
    }

    abstract float getLeftRatio(float offset);

    abstract float getRightRatio(float offset);

    float getThicknessRatio(float offset) {
        return 1f;
    }

    private static class SmartInterpolator extends TabIndicatorInterpolator {
        /**
         * With factor 3 the left edge follows offset^6 and the right edge 1-(1-offset)^6; at
         * offset 0.5 that is about 0.016 and 0.984.
         */
        private final Interpolator leftInterpolator = new AccelerateInterpolator(3f);
        private final Interpolator rightInterpolator = new DecelerateInterpolator(3f);

        @Override
        float getLeftRatio(float offset) {
            return leftInterpolator.getInterpolation(offset);
        }

        @Override
        float getRightRatio(float offset) {
            return rightInterpolator.getInterpolation(offset);
        }

        /**
         * At offsets 0 and 1 the two ratios are equal, giving thickness 1. At 0.5 the divisor is
         * about 1.97, so the thickness is about 0.51.
         */
        @Override
        float getThicknessRatio(float offset) {
            // The wider the stretched indicator, the thinner it gets.
            return 1f / (1f - getLeftRatio(offset) + getRightRatio(offset));
        }
    }

    private static class LinearInterpolator extends TabIndicatorInterpolator {
        @Override
        float getLeftRatio(float offset) {
            return offset;
        }

        @Override
        float getRightRatio(float offset) {
            return offset;
        }
    }
}
