/*
 * Pull-to-refresh WebView wrapper; every constructor calls init once the superclass has built the
 * inner WebView. init turns on JavaScript, DOM storage, database and file access, disables zoom,
 * appends HybridConfig's userAgentSuffix and registers a JsBridge as WebViewJavascriptBridge.
 */
package com.valsaro.android.hbhybrid2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.valsaro.android.nuwa.Hack;

public class HBWebView extends PullToRefreshWebView {
    public HBWebView(Context context) {
        super(context);
        init();
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public HBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public HBWebView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
        init();
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    public void init() {
        WebView webView = getRefreshableView();

        WebSettings ws = webView.getSettings();
        ws.setBuiltInZoomControls(false);
        ws.setSupportZoom(false);
        ws.setAllowFileAccess(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setJavaScriptEnabled(true);
        ws.setTextSize(WebSettings.TextSize.NORMAL);
        ws.setDatabaseEnabled(true);
        ws.setDomStorageEnabled(true);
        // The suffix is appended to the current string, so each further init call adds it again.
        ws.setUserAgentString(ws.getUserAgentString() + " " + HybridConfig.getInstance().userAgentSuffix);

        // The bridge uses this view's own context; BaseWebFragment repeats the same setup for its
        // plain, non-pull WebView.
        JsBridge bridge = new JsBridge(webView, getContext());
        webView.addJavascriptInterface(bridge, "WebViewJavascriptBridge");
    }
}
