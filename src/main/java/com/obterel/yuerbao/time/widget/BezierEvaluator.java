/*
 * Computes points on a quadratic Bezier curve that runs from a start Point to an end Point and
 * bends toward a fixed control point. A property animator calls evaluate, which casts its values
 * and delegates to interpolate.
 */
package com.obterel.yuerbao.time.widget;

import android.animation.TypeEvaluator;
import android.graphics.Point;

public class BezierEvaluator implements TypeEvaluator {
    private Point controlPoint;

    @Override
    public Object evaluate(float t, Object startValue, Object endValue) {
        return interpolate(t, (Point) startValue, (Point) endValue);
    }

    public BezierEvaluator(Point controlPoint) {
        this.controlPoint = controlPoint;
    }

    public Point interpolate(float t, Point p0, Point p1) {
        Point point = new Point();
        float oneMinusT = 1 - t;
        // Example with t=0.5, p0.x=0, control.x=100 and p1.x=200: 0.25*0 + 0.5*100 + 0.25*200 =
        // 100. The float sum is truncated to an int.
        point.x = (int) (oneMinusT * oneMinusT * p0.x + 2 * t * oneMinusT * controlPoint.x + t * t * p1.x);
        point.y = (int) (oneMinusT * oneMinusT * p0.y + 2 * t * oneMinusT * controlPoint.y + t * t * p1.y);
        return point;
    }
}
