/* Stand-in for Chris Banes' Android-PullToRefresh library (not served): a WebView that pulls
   when the page is scrolled to its top (or bottom). */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    /**
     * The library's web view also reloads the page when a refresh starts and ends the refresh once
     * loading reaches 100; this stub does neither.
     */
    public PullToRefreshWebView(Context context) {
        super(context);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshWebView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        WebView webView = new WebView(context, attrs);
        webView.setId(android.R.id.content);
        return webView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        WebView view = getRefreshableView();
        float exactContentHeight = (float) Math.floor(view.getContentHeight() * view.getScale());
        return view.getScrollY() >= (exactContentHeight - view.getHeight());
    }
}
