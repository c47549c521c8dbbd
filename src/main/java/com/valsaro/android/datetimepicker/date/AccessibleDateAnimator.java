/*
 * A ViewAnimator that, for accessibility window-state events, replaces the event text with the
 * stored date instead of its children's text. setDateMillis must be called beforehand for the
 * event to carry the intended day, and every other event type goes to the default handling.
 */
package com.valsaro.android.datetimepicker.date;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ViewAnimator;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class AccessibleDateAnimator extends ViewAnimator {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Passed to DateUtils.formatDateTime and stays 0 until setDateMillis is called.
     */
    private long dateMillis;

    public AccessibleDateAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDateMillis(long dateMillis) {
        this.dateMillis = dateMillis;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{event}, this, changeQuickRedirect, false, 5)) {
            return (boolean) PatchProxy.accessDispatch(new Object[]{event}, this, changeQuickRedirect, false, 5);
        }
        if(event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            // Clearing first drops any text already on the event, so it carries only the one
            // formatted date with weekday, date and year; returning true ends population here
            // without consulting the children.
            event.getText().clear();
            String selectedDayStr = DateUtils.formatDateTime(getContext(),
                    dateMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
            event.getText().add(selectedDayStr);
            return true;
        } else {
            return super.dispatchPopulateAccessibilityEvent(event);
        }
    }
}
