/*
 * Tears down a WebView. release clears its clients and stops loading, then, at the front of the
 * view's handler queue, hides the view, loads about:blank, destroys it and drops the reference.
 * setWebView must come first; below API 19 it also builds a WebViewHandler that reaches the view's
 * private handler by reflection, and teardown then disables that wrapper and clears two message
 * types from the private handler. Once teardown has run, the releaser holds no WebView, so a
 * second release does nothing.
 */
package com.valsaro.android.utils;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Field;

public class WebViewReleaser {
    private WebView webView;
    private WebViewHandler compatHandler; // Handler 代理，仅在 SDK_INT < 19 时创建

    public void setWebView(WebView webView) {
        this.webView = webView;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            compatHandler = new WebViewHandler(webView);
        }
    }

    /**
     * 释放 WebView
     */
    public void release() {
        if (webView != null) {
            // Clients are cleared first, so page events during teardown find no client to call.
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.stopLoading();
            // When getHandler() returns null, the teardown below runs directly on the calling
            // thread.
            Runnable teardown = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            webView.setVisibility(View.GONE);
                            webView.loadUrl("about:blank");
                            webView.destroy();
                            if (compatHandler != null) {
                                compatHandler.disabled = true;
                                compatHandler.removePendingMessages();
                                compatHandler = null;
                            }
                            webView = null;
                        } catch (Exception e) {
                        }
                    }
                };
            if (webView.getHandler() != null) {
                // postAtFrontOfQueue runs teardown before any message already queued on that
                // thread.
                webView.getHandler().postAtFrontOfQueue(teardown);
            } else {
                teardown.run();
            }
        }
    }

    private static class WebViewHandler extends Handler {
        private Handler target;
        private boolean disabled = false;

        /**
         * Follows mProvider, then mPrivateHandler, by reflection; a missing field or any failure
         * is swallowed and leaves target null.
         */
        private WebViewHandler(WebView webView) {
            try {
                Field providerField = webView.getClass().getDeclaredField("mProvider");
                if (providerField != null) {
                    providerField.setAccessible(true);
                    Object provider = providerField.get(webView);
                    if (provider != null) {
                        Field privateHandlerField = provider.getClass().getDeclaredField("mPrivateHandler");
                        if (privateHandlerField != null) {
                            privateHandlerField.setAccessible(true);
                            target = (Handler) privateHandlerField.get(provider);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Once disabled, messages are dropped; while enabled they go to target, and any
            // exception, a null target included, is swallowed.
            if (!disabled) {
                try {
                    target.dispatchMessage(msg);
                } catch (Exception e) {
                }
            }
        }

        private void removePendingMessages() {
            if (target != null) {
                // Remove messages still queued on the WebView provider's private handler
                target.removeMessages(105);
                target.removeMessages(107);
            }
        }
    }

}
