/* Stand-in for Chris Banes' Android-PullToRefresh library (not served): the obfuscated name under
   which callers extend PullToRefreshWebView. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class d extends PullToRefreshWebView {
    public d(Context context) {
        super(context);
    }

    public d(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
