/*
 * Plays a like bounce on a view. It hops up 30 pixels while scaling from nothing to 1.2 and
 * swinging its rotation, arcs 15 pixels to the right, then drops back to its start while shrinking
 * to normal size. Three ValueAnimators of PointF drive the position through BezierEvaluator and
 * one shared update listener; scale and rotation are animated on the view directly.
 */
package com.valsaro.minebex.forum.post;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.View;

/**
 * @description：点赞动画实现
 */

public class LikeAnimationHelper {
    /**
     * The start is the view's layout left and top, so setX and setY override any existing
     * translation until the view lands back at the start.
     */
    public static void playBounceAnimation(final View view){
        int sx = view.getLeft();//初始x坐标
        int sy = view.getTop();//初始y坐标
        //贝塞尔曲线方法
        ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF)animation.getAnimatedValue();//获得当前贝塞尔曲线上的点
                view.setX(point.x);//设置位置，值为点的位置的x值
                view.setY(point.y);//值为点的位置的y值
            }
        };

        ValueAnimator animatorUp = ValueAnimator.ofObject(new BezierEvaluator(), new PointF(sx, sy), new PointF(sx, sy - 30)).setDuration(180);
        animatorUp.addUpdateListener(updateListener);//设置动画对应监听器
        ObjectAnimator rotationUp = ObjectAnimator.ofFloat(view, "rotation", 0, -14, 12).setDuration(450);
        ObjectAnimator scaleXUp = ObjectAnimator.ofFloat(view, "scaleX", 0, 1.2f).setDuration(180);
        ObjectAnimator scaleYUp = ObjectAnimator.ofFloat(view, "scaleY", 0, 1.2f).setDuration(180);
        // The curve runs from (sx, sy-30) to (sx+15, sy-30) and bends toward (sx+7.5, sy-40). At
        // its middle the view is at (sx+7.5, sy-35), 5 pixels above both ends.
        ValueAnimator majorAnimator = ValueAnimator.ofObject(new BezierEvaluator(new PointF(sx + 7.5f, sy - 40)), new PointF(sx, sy - 30), new PointF(sx + 15, sy - 30)).setDuration(270);
        majorAnimator.addUpdateListener(updateListener);//设置动画对应监听器
        ValueAnimator animatorDown = ValueAnimator.ofObject(new BezierEvaluator(), new PointF(sx + 15, sy - 30), new PointF(sx, sy)).setDuration(180);
        animatorDown.addUpdateListener(updateListener);//设置动画对应监听器
        ObjectAnimator scaleXDown = ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 1).setDuration(180);
        ObjectAnimator scaleYDown = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1).setDuration(180);
        ObjectAnimator rotationDown = ObjectAnimator.ofFloat(view, "rotation", 12, 0).setDuration(180);
        AnimatorSet bouncerAnimator = new AnimatorSet();
        // Timeline: the hop and the scale-up run from 0 to 180ms, rotationUp from 0 to 450ms, and
        // the arc, started after the hop, from 180 to 450ms.
        bouncerAnimator.play(animatorUp).with(rotationUp).with(scaleXUp).with(scaleYUp);
        bouncerAnimator.play(majorAnimator).after(animatorUp);
        // after(majorAnimator) holds this group until 450ms, which is later than the 150ms delay
        // it also waits for. The drop therefore runs from 450 to 630ms, and its rotation starts at
        // 12, where rotationUp ended.
        bouncerAnimator.play(animatorDown).with(scaleXDown).with(scaleYDown).with(rotationDown).after(majorAnimator).after(150);
        bouncerAnimator.start();
    }
}
