package com.valsaro.android.share.event;

import android.os.Bundle;

/**
 * Posted on the EventBus with a platform's response (e.g. a WeChat sign-in answer as a Bundle).
 */
public class ShareResponseEvent {
    public final int platform;
    public final Bundle data;

    public ShareResponseEvent(int platform, Bundle data) {
        this.platform = platform;
        this.data = data;
    }
}
