/*
 * A ViewPager whose page swiping by touch stays off until setEnableScroll(true) is called. While
 * the flag is off, both touch handlers return false, so the pager neither claims nor handles
 * gestures and other views can receive them. Each handler first offers the call to the Robust
 * patch proxy, whose result then replaces the normal logic.
 */
package org.lasque.tusdk.geev2.impl.components.widget.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class TuViewPager extends ViewPager {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Defaults to false, so a new pager ignores swipes; programmatic page changes do not read this
     * flag.
     */
    private boolean mEnableScroll = false;

    public TuViewPager(Context context) {
        super(context);
    }

    public TuViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hot-patch dispatch
        if (PatchProxy.isSupport(new Object[]{event}, this, changeQuickRedirect, false, 4829,
                new Class[]{MotionEvent.class}, boolean.class)) {
            return (Boolean) PatchProxy.accessDispatch(new Object[]{event}, this, changeQuickRedirect, false, 4829,
                    new Class[]{MotionEvent.class}, boolean.class);
        }
        // Swiping between pages only when scrolling is enabled
        if (mEnableScroll) {
            return super.onTouchEvent(event);
        }else{
            // Returning false leaves the event unconsumed, so no drag or page change begins.
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Hot-patch dispatch
        if (PatchProxy.isSupport(new Object[]{event}, this, changeQuickRedirect, false, 4830,
                new Class[]{MotionEvent.class}, boolean.class)) {
            return (Boolean) PatchProxy.accessDispatch(new Object[]{event}, this, changeQuickRedirect, false, 4830,
                    new Class[]{MotionEvent.class}, boolean.class);
        }
        // Swiping between pages only when scrolling is enabled
        if (mEnableScroll) {
            return super.onInterceptTouchEvent(event);
        }else{
            // Never intercepting lets child views keep receiving the whole gesture.
            return false;
        }
    }

    /**
     * Only reports the flag; it changes nothing.
     */
    public boolean enableScroll() {
        return mEnableScroll;
    }

    /**
     * Takes effect from the next touch event the pager receives.
     */
    public void setEnableScroll(boolean mEnableScroll) {
        this.mEnableScroll = mEnableScroll;
    }
}
