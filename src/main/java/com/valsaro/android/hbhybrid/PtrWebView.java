/*
 * A pull-to-refresh view whose inner WebView is configured from either constructor. It turns
 * JavaScript and DOM storage on, turns zoom off and uses a wide viewport. It also appends to the
 * user agent and exposes a HybridBridge to page script.
 */
package com.valsaro.android.hbhybrid;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valsaro.android.utils.AppInfoUtils;

public class PtrWebView extends com.handmark.pulltorefresh.library.PullToRefreshWebView {
    private WebView webView;

    public PtrWebView(Context context) {
        super(context);
        initWebView();
    }

    public PtrWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initWebView();
    }

    public void initWebView() {
        webView = getRefreshableView();

        // 开始初始化webview配置
        WebSettings settings = webView.getSettings();
        // webview的权限配置
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        // h5的缓存
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        // 适配100%屏幕
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // 在UA中注明Hybrid及App版本
        String defaultUA = settings.getUserAgentString();
        // The suffix is joined to the default agent unchanged. For version name 2.3.1 it ends in
        // "/2.3.1(Android)", with no space before the parenthesis.
        settings.setUserAgentString(defaultUA + " Hybrid/1.0 Yuerbao/" + AppInfoUtils.getAppVersionName(getContext()) + "(Android)");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 仅允许https页面加载http的图片等被动资源，不加载http脚本
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Page script reaches sendMessage as WebViewJavascriptBridge.sendMessage, the same global
        // name the bridge's reply URLs call actionDidFinish on.
        HybridBridge hybridBridge = new HybridBridge(webView, getContext());
        webView.addJavascriptInterface(hybridBridge, "WebViewJavascriptBridge");
    }
}
