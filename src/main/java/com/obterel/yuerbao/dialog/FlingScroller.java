/*
 * Computes scroll and fling positions over time from the animation clock. startScroll or fling
 * records a start point, a target and a duration, and the caller then polls computeScrollOffset
 * each frame and reads getCurrY. Scrolls are eased by an interpolator or by the built-in
 * viscous-fluid curve. Flings follow a distance curve that is sampled once into splineValues, and
 * their duration and distance come from the start speed. In flywheel mode, a new fling that points
 * the same way as a running one adds the running one's remaining velocity.
 */
package com.obterel.yuerbao.dialog;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class FlingScroller {
    private int mode;

    private int startX;
    private int startY;
    private int finalX;
    private int finalY;

    private int minX;
    private int maxX;
    private int minY;
    private int maxY;

    private int currX;
    private int currY;
    private long startTime;
    private int duration;
    private float durationReciprocal;
    private float deltaX;
    private float deltaY;
    private boolean finished;
    private Interpolator interpolator;
    /**
     * When true, fling adds the current velocity of an unfinished motion to a new fling that
     * points the same way on both axes.
     */
    private boolean flywheel;

    private float velocity;

    private static final int SCROLL_MODE = 0;
    private static final int FLING_MODE = 1;

    /**
     * ln(0.75) / ln(0.9), about 2.7304; it sets how fling duration and distance grow with speed.
     */
    private static float decelExponent = (float) (Math.log(0.75d) / Math.log(0.9d));
    private static float inflectionVelocity = 800.0f;
    private final float physicalCoeff;

    private static float tension = 0.4f;

    private static float complementTension = 1.0f - tension;

    private float deceleration;
    private static final float VISCOUS_FLUID_START = 0.36787945f;
    private static final float VISCOUS_FLUID_END = 1.0f;

    private static final float[] splineValues = new float[101];
    private static float viscousFluidScale = 8.0f;
    private static float viscousFluidNormalize = 1.0f;

    public FlingScroller(Context context, Interpolator interpolator) {
        this(context, interpolator, true);
    }

    public FlingScroller(Context context, Interpolator interpolator, boolean flywheel) {
        finished = true;
        this.interpolator = interpolator;
        physicalCoeff = context.getResources().getDisplayMetrics().density * 160.0f;
        // Deceleration grows with screen density and the platform scroll friction, and only
        // getCurrVelocity uses it.
        deceleration = computeDeceleration(ViewConfiguration.getScrollFriction());
        this.flywheel = flywheel;
    }

    private float computeDeceleration(float friction) {
        return 386.0878f * physicalCoeff * friction;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final int getCurrY() {
        return currY;
    }

    public float getCurrVelocity() {
        // Speed falls linearly with elapsed time from the start speed. startScroll does not reset
        // velocity, so after a scroll this still reflects the last fling.
        return velocity - deceleration * timePassed() / 2000.0f;
    }

    public final int getStartY() {
        return startY;
    }

    public final int getFinalY() {
        return finalY;
    }


    public boolean computeScrollOffset() {
        // Returns false only when the motion had already finished before this call. The call that
        // reaches the end still returns true, so the caller draws the final position.
        if (finished) {
            return false;
        }

        int systemClock = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);

        // Once elapsed time reaches duration, the position jumps to the target. A duration of 0,
        // as from a zero-speed fling, therefore ends on the first call.
        if (systemClock < duration) {
            switch (mode) {
                case SCROLL_MODE: {
                    float sc = (float) systemClock * durationReciprocal;
                    float timeCoef = interpolator == null ?
                            viscousFluid(sc) : interpolator.getInterpolation(sc);

                    currX = startX + Math.round(deltaX * timeCoef);
                    currY = startY + Math.round(deltaY * timeCoef);
                    break;
                }

                case FLING_MODE: {
                    float timePassedRatio = (float) systemClock / duration;
                    // Elapsed time is below duration here, so the ratio is below 1, index is at
                    // most 99, and index + 1 stays within the 101 samples.
                    final int index = (int) (100.0f * timePassedRatio);
                    final float tInf = index / 100.0f;
                    final float tSup = (index + 1) / 100.0f;
                    final float dInf = splineValues[index];
                    final float dSup = splineValues[index + 1];
                    // Linear interpolation between the two nearest samples: for a time ratio of
                    // 0.255, index is 25 and the result lies halfway between splineValues[25] and
                    // splineValues[26].
                    float distanceCoef = (timePassedRatio - tInf) / (tSup - tInf) * (dSup - dInf) + dInf;

                    currX = startX + Math.round(distanceCoef * (finalX - startX));
                    // clamp to [minX, maxX]
                    currX = Math.min(currX, maxX);
                    currX = Math.max(currX, minX);

                    currY = startY + Math.round(distanceCoef * (finalY - startY));
                    // clamp to [minY, maxY]
                    currY = Math.min(currY, maxY);
                    currY = Math.max(currY, minY);

                    // The fling ends as soon as both coordinates sit on their targets, even before
                    // the duration has passed.
                    if (currX == finalX && currY == finalY) {
                        finished = true;
                    }

                    break;
                }
            }
        } else {
            currX = finalX;
            currY = finalY;
            finished = true;
        }

        return true;
    }

    /**
     * Starts a timed move by dx, dy over duration milliseconds from the current animation time;
     * computeScrollOffset eases the path.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mode = SCROLL_MODE;
        finished = false;
        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        finalX = startX + dx;
        finalY = startY + dy;
        deltaX = dx;
        deltaY = dy;
        durationReciprocal = 1.0f / this.duration;
    }

    public void fling(int startX, int startY, int velocityX, int velocityY,
                      int minX, int maxX, int minY, int maxY) {
        // Continue a scroll or fling in progress
        if (flywheel && !finished) {
            // Velocity is only carried over when the running motion's speed, split along its
            // start-to-target direction, has the same sign as the new velocity on both axes. A
            // zero-length previous motion gives a NaN direction, so the sign checks fail and
            // nothing is added.
            float oldVel = getCurrVelocity();

            float dx = (finalX - this.startX);
            float dy = (finalY - this.startY);
            float hyp = (float) Math.sqrt(dx * dx + dy * dy);

            float ndx = dx / hyp;
            float ndy = dy / hyp;

            float oldVelocityX = ndx * oldVel;
            float oldVelocityY = ndy * oldVel;
            if (Math.signum(velocityX) == Math.signum(oldVelocityX) &&
                    Math.signum(velocityY) == Math.signum(oldVelocityY)) {
                velocityX += oldVelocityX;
                velocityY += oldVelocityY;
            }
        }

        mode = FLING_MODE;
        finished = false;

        float velocity = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);

        this.velocity = velocity;
        // For a speed of 4000, tension * speed / inflectionVelocity is 2, l is about 0.693, and
        // duration is about 1000 * exp(0.693 / 1.730), or 1492 ms. A speed of 0 makes l negative
        // infinity, so both duration and distance become 0.
        final double l = Math.log(tension * velocity / inflectionVelocity);
        duration = (int) (1000.0 * Math.exp(l / (decelExponent - 1.0)));
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;

        float coeffX = velocity == 0 ? 1.0f : velocityX / velocity;
        float coeffY = velocity == 0 ? 1.0f : velocityY / velocity;

        // With l about 0.693, the exponent is about 1.578 * 0.693 = 1.094, which gives 800 *
        // 2.985, a distance of about 2388.
        int totalDistance =
                (int) (inflectionVelocity * Math.exp(decelExponent / (decelExponent - 1.0) * l));

        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;

        finalX = startX + Math.round(totalDistance * coeffX);
        // clamp to [minX, maxX]
        finalX = Math.min(finalX, this.maxX);
        finalX = Math.max(finalX, this.minX);

        finalY = startY + Math.round(totalDistance * coeffY);
        // clamp to [minY, maxY]
        finalY = Math.min(finalY, this.maxY);
        finalY = Math.max(finalY, this.minY);
    }

    /**
     * Eases an input from 0 to 1. Below 1/8 of the range it follows x - 1 + e^-x on the value
     * scaled by 8; above that it rises from VISCOUS_FLUID_START toward 1, and the two pieces meet
     * where the scaled value is 1.
     */
    static float viscousFluid(float x) {
        x *= viscousFluidScale;
        float f;
        if (x < 1.0f) {
            f = x - (1.0f - (float) Math.exp(-x));
        } else {
            float start = VISCOUS_FLUID_START;
            float end = VISCOUS_FLUID_END;
            float t = 1.f - (float) Math.exp(1.f - x);
            f = start + t * (end - start);
        }
        // viscousFluidNormalize makes an input of 1 map to exactly 1; the raw value there is about
        // 0.99943.
        return f * viscousFluidNormalize;
    }

    public int timePassed() {
        return (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
    }

    // precompute the fling distance spline by bisection
    static {
        // This block runs after the static fields declared above it, so tension, complementTension
        // and splineValues are already set. x_min is not reset between samples, so each bisection
        // starts from the previous sample's lower bound.
        float x_min = 0.0f;
        for (int i = 0; i <= 100; i++) {
            float x = i / 100.0f;
            float y;
            float x_max = 1.0f;
            float coef;
            float tx;
            while (true) {
                coef = (x_max - x_min) / 2.0f + x_min;
                tx = coef * 3.0f * (1.0f - coef);
                y = ((1.0f - coef) * tension + coef * complementTension) * tx + coef * coef * coef;
                if (Math.abs(y - x) < 1e-05) {
                    break;
                }
                if (y > x) {
                    x_max = coef;
                } else {
                    x_min = coef;
                }
            }
            // The stored distance uses the same coef in coef^3 + 3 coef (1 - coef), the curve
            // without the tension weights.
            splineValues[i] = coef * coef * coef + tx;
        }
        splineValues[100] = 1.0f;

        // Reset to 1 first, so that viscousFluid(1) returns the raw value whose reciprocal is
        // taken.
        viscousFluidNormalize = 1.0f;
        viscousFluidNormalize = 1.0f / viscousFluid(1.0f);
    }
}
