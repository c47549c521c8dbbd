/* Stand-in for the Aliyun feedback SDK (com.alibaba.sdk.android.feedback, not served): the callback of the
   unread-feedback count. */
package com.alibaba.sdk.android.feedback.util;

public interface IUnreadCountCallback {

    void onSuccess(int count);

    void onError(int code, String message);
}
