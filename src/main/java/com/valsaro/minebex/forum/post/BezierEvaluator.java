/*
 * Computes points on a straight line or on a quadratic Bézier curve for a ValueAnimator of PointF
 * values, so a view can follow a curved path between two points. Without a control point it
 * interpolates linearly; with one, the path bends toward that point.
 */
package com.valsaro.minebex.forum.post;

import static java.lang.Math.pow;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator {
    private PointF controlPoint;

    @Override
    public Object evaluate(float t, Object startValue, Object endValue) {
        // The start and end values must be PointF, or the cast throws ClassCastException.
        return interpolate(t, (PointF)startValue, (PointF)endValue);
    }

    public BezierEvaluator(){
        super();
    }

    public BezierEvaluator(PointF controlPoint){
        this();
        this.controlPoint=controlPoint;
    }


    /**
     * Example with start (0,0), end (10,0), control (5,-10) and time 0.5: the weights are 0.25,
     * 0.5 and 0.25, so x = 5 and y = -5. The curve gets only halfway to the control point. Each
     * call returns a new PointF.
     */
    public PointF interpolate(float time, PointF startValue, PointF endValue) {
        PointF point;
        if (controlPoint == null) {
            float x = startValue.x + (endValue.x - startValue.x) * time;
            float y = startValue.y + (endValue.y - startValue.y) * time;
            point = new PointF(x, y);
        } else {
            float x = (float) (1 * pow(1 - time, 2) * startValue.x + 2 * time * (1 - time) * controlPoint.x + pow(time, 2) * endValue.x);
            float y = (float) (1 * pow(1 - time, 2) * startValue.y + 2 * time * (1 - time) * controlPoint.y + pow(time, 2) * endValue.y);
            point = new PointF(x, y);
        }
        return point;
    }
}
