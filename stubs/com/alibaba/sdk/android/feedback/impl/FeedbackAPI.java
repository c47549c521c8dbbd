/* Stand-in for the Aliyun feedback SDK (com.alibaba.sdk.android.feedback, not served): the feedback service is
   not reachable, so there is never unread feedback and no feedback screen opens. */
package com.alibaba.sdk.android.feedback.impl;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

public class FeedbackAPI {

    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        if (callback != null) {
            callback.onSuccess(0);
        }
    }

    public static void openFeedbackActivity() {
    }
}
