/*
 * Drives automatic paging for a LoopView from messages. Message 0 moves one page in the view's
 * direction, and message 1 settles back on the current page; each then asks the view to schedule
 * the next tick after its interval. Weak references mean the handler does not keep the view or its
 * activity alive.
 */
package com.valsaro.android.ad.support.loopview;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message Handler for automatic loop view.
 */
public class LoopHandler extends Handler {
    private final WeakReference<LoopView> loopViewRef;
    private final WeakReference<Activity> activityRef;

    public LoopHandler(LoopView loopView, Activity activity) {
        loopViewRef = new WeakReference<LoopView>(loopView);
        activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Activity activity = activityRef.get();
        final LoopView loopView = loopViewRef.get();
        // Once either referent has been collected, pending messages of both kinds are dropped and
        // the loop is stopped, which ends the cycle.
        if (activity == null || loopView == null) {
            removeMessages(0);
            removeMessages(1);
            if (loopView != null) {
                loopView.stopLoop();
            }
            return;
        }

        // With auto-loop off, the message is dropped without rescheduling, so ticks stop until
        // something schedules them again.
        if (!loopView.isAutoLoop()) {
            return;
        }

        switch (msg.what) {
            case 0:
                // Direction 0 steps back one page and any other value steps forward; from item 10
                // the next item is 9 or 11.
                int nextPosition = loopView.getDirection() == 0 ? loopView.getViewPager().getCurrentItem() - 1 : loopView.getViewPager().getCurrentItem() + 1;
                loopView.getViewPager().setCurrentItem(nextPosition, true);
                loopView.scheduleLoop(loopView.getInterval());    //继续巡航
                break;

            case 1:
                //先后退一页再前进一页，回到当前页
                loopView.getViewPager().setCurrentItem(loopView.getViewPager().getCurrentItem() - 1, false);
                // Moving back and then forward without animation lands on the same item, for
                // example 10 to 9 to 10.
                loopView.getViewPager().setCurrentItem(loopView.getViewPager().getCurrentItem() + 1, false);

                loopView.scheduleLoop(loopView.getInterval());    //继续巡航
                break;
        }
    }
}
