/*
 * Pull-to-refresh wrapper whose inner WebView is set up by both constructors: zoom off,
 * JavaScript, DOM storage and database on, file access allowed, mixed content in compatibility
 * mode from Lollipop, and a HybridBridge object exposed to page scripts. It also appends a hybrid
 * tag and the app's version name to the default user agent.
 */
package com.valsaro.android.hbhybrid;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.valsaro.android.utils.AppInfoUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class HBWebView extends PullToRefreshWebView {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * The parent's refreshable WebView, assigned in initWebView.
     */
    WebView webView;

    public HBWebView(Context context) {
        super(context);
        initWebView();
    }

    public HBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public void initWebView(){
        if (PatchProxy.isSupport(new Object[]{}, this, changeQuickRedirect, false, 3265, new Class[]{}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{}, this, changeQuickRedirect, false, 3265, new Class[]{}, Void.TYPE);
        } else {
            webView = getRefreshableView();
            WebSettings settings = webView.getSettings();
            settings.setBuiltInZoomControls(false);
            settings.setSupportZoom(false);
            settings.setAllowFileAccess(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setJavaScriptEnabled(true);
            settings.setTextSize(WebSettings.TextSize.NORMAL);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            // setMixedContentMode exists only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            HybridBridge hybridBridge = new HybridBridge(webView, getContext());
            // Page scripts reach the bridge under the global name WebViewJavascriptBridge, so that
            // name must match what the pages call.
            webView.addJavascriptInterface(hybridBridge, "WebViewJavascriptBridge");
            // If reading the version name or the user agent throws, the stack trace is printed and
            // the default user agent stays as it was, since setUserAgentString runs last.
            try {
                String userAgent = settings.getUserAgentString();
                String version = AppInfoUtils.getAppVersionName(getContext());
                String newUA = String.format(" Hybrid/1.0.1 ExampleApp/%s (Android)", version);
                settings.setUserAgentString(userAgent + newUA);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
