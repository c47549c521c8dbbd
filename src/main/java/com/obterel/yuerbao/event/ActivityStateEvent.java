/*
 * Event pairing an enabled flag with an activity. isSameActivity matches by hash code, not
 * reference identity, and throws if the argument is null.
 */
package com.obterel.yuerbao.event;

import android.app.Activity;

public class ActivityStateEvent {
    private boolean enabled;
    private Activity activity;

    public ActivityStateEvent(boolean enabled, Activity activity) {
        this.enabled = enabled;
        this.activity = activity;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSameActivity(Activity ac) {
        if(ac.hashCode() == activity.hashCode()){
            return true;
        }
        return false;
    }
}
