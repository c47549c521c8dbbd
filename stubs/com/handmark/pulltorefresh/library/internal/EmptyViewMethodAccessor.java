/* Stand-in for Chris Banes' Android-PullToRefresh library (not served): lets the pull-to-refresh
   wrapper reach the AdapterView's own setEmptyView. */
package com.handmark.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
    void setEmptyView(View emptyView);

    void setEmptyViewInternal(View emptyView);
}
