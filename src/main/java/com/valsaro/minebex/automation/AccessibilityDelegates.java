/*
 * Supplies one shared accessibility delegate that keeps normal event dispatch and, for click
 * events on its host view, also calls ViewBindHelper.click to report tracking data.
 */
package com.valsaro.minebex.automation;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/**
 * 代理点击事件
 *
 */
public class AccessibilityDelegates {

    private static View.AccessibilityDelegate delegate = new ClickAccessibilityDelegate();

    static class ClickAccessibilityDelegate extends View.AccessibilityDelegate {
        @Override
        public void sendAccessibilityEvent(View host, int eventType) {
            super.sendAccessibilityEvent(host, eventType);
            // Only TYPE_VIEW_CLICKED triggers tracking; other event types get default handling
            // only.
            switch (eventType) {
                case AccessibilityEvent.TYPE_VIEW_CLICKED:
                    ViewBindHelper.click(host);
                    break;
            }
        }
    }

    public static View.AccessibilityDelegate getDelegate() {
        return delegate;
    }

}
