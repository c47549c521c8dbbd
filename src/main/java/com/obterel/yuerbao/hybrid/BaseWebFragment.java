/*
 * Hosts a web page in a fragment and bridges it to native title, routing, sharing and file-picking
 * features. Arguments read in onCreate pick a URL or inline HTML, and whether the page sits in a
 * pull-to-refresh container; onCreateView then builds one of two WebView setups with a different
 * client for each. Sharing is a two-step exchange: requestShareContent injects script that calls
 * back into ShareBridge, and the delayed message 1000 on uiHandler acts as a 200 ms timeout. The
 * share fields are shared by the bridge, the chrome client and shareToPlatform, and
 * onReceivedTitle resets them on each new title. File choosers store a pending callback that
 * onActivityResult later answers.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minebex.android.hbrouter.HBRouter;
import com.minebex.common.share.view.ShareDialog;
import com.minebex.common.share.view.SharePlatformHelper;
import com.obterel.yuerbao.hybrid.cache.utils.HybridCacheUtils;
import com.valsaro.android.base.activity.BaseTitleActivity;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.hbhybrid.HBWebView;
import com.valsaro.android.hbhybrid.HybridBridge;
import com.valsaro.android.net.NetConfig;
import com.valsaro.android.share.ShareUtils;
import com.valsaro.android.utils.AppUtils;
import com.valsaro.android.utils.ContextUtils;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.WebViewHelper;
import com.valsaro.android.yuerbaobase.R;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.FileInputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers configure it through arguments: "url" (preferred) or "content" for inline HTML, and the
 * boolean "enablePull" that selects the refreshable layout.
 */
public class BaseWebFragment extends BaseFragment {

    /**
     * Each guarded method first asks PatchProxy.isSupport whether to dispatch; if it agrees,
     * PatchProxy's result is returned and the method body below is skipped. While this stays null
     * every body runs normally.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * The host activity may implement this to hear once, per WebView client, when the first page
     * has finished loading.
     */
    public interface FirstPageListener{
        public void onFirstPageFinished();
    }

    /**
     * Static, so setting it affects every instance's request interception at once; while true,
     * shouldInterceptRequest never serves files from the local hybrid cache.
     */
    public static boolean disableLocalCache = false;

    /**
     * Only one of these is loaded: pageUrl wins when both are non-empty. loadContent also updates
     * them to skip reloading identical input.
     */
    private String pageUrl;
    private String pageContent;

    /**
     * pullWebView is only set in the refreshable layout; webView always points at the WebView
     * actually in use, which is the inner refreshable view when pull is enabled. Both are nulled
     * in onDestroyView.
     */
    private HBWebView pullWebView;
    private WebView webView;
    private WebViewHelper webHelper;
    /**
     * Read once in onCreate and fixed for the fragment's life; it decides the layout, the WebView
     * settings and which WebViewClient is installed.
     */
    private boolean pullEnabled;

    /**
     * Pending chooser callbacks, one per request code: the single Uri form goes with 101 and the
     * array form with 102. Each is cleared after it is answered, so a stale callback is never
     * invoked twice.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathsCallback;

    /**
     * Serves as the share timeout: message 1000 is posted 200 ms after the share script is
     * injected, and ShareBridge removes it when the page replies first.
     */
    protected Handler uiHandler = new Handler(){
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void handleMessage(Message msg) {
            if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{msg}, this, changeQuickRedirect, false, 1865)){
                PatchProxy.accessDispatchVoid(new Object[]{msg}, this, changeQuickRedirect, false, 1865);
                return;
            }
            super.handleMessage(msg);
            // Reached only when the page never replied, so the share uses whatever the fields
            // hold; shareToPlatform then fills an empty URL and title from the WebView. The
            // finishing check skips sharing for a closing activity.
            if(msg.what == 1000 && getActivity() != null && !getActivity().isFinishing()){
                int shareType = resolveShareType(getActivity(), sharePlatform);
                if(shareType != 0) {
                    shareToPlatform(shareType);
                }
            }
        }
    };

    /**
     * Share payload, filled by ShareBridge from the page's JSON and reset by onReceivedTitle
     * whenever a new title arrives, so a page's configuration lasts only until its next title
     * change.
     */
    protected String shareTitle = "";
    protected String shareImageUrl = "";
    protected String shareUrl = "";
    protected String shareDesc = "";
    protected String shareCallback = "";
    protected String sharePlatform = "";

    /**
     * Arguments are read here rather than in onCreateView, so pullEnabled is already known when
     * the layout is chosen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 1878)){
            PatchProxy.accessDispatchVoid(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 1878);
            return;
        }
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            pageUrl = getArguments().getString("url");
            if(pageUrl != null && NetConfig.useHttps()) {
                pageUrl = pageUrl.replace("http://","https://");
            }
            pageContent = getArguments().getString("content");
            pullEnabled = getArguments().getBoolean("enablePull");
        }
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Builds the view, configures the WebView for the chosen mode, attaches the bridges and starts
     * loading. The pull branch only swaps a brand token in the stock user agent, while the plain
     * branch sets every listed WebSettings value itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{inflater, container, savedInstanceState}, this, changeQuickRedirect, false, 1879)){
            return (View) PatchProxy.accessDispatch(new Object[]{inflater, container, savedInstanceState}, this, changeQuickRedirect, false, 1879);
        }
        View view;
        // Both layouts must provide R.id.webview: a refreshable HBWebView in the first, a plain
        // WebView in the second.
        if(pullEnabled) {
            view = inflater.inflate(R.layout.layout_webview, container, false);
        } else {
            view = inflater.inflate(R.layout.layout_webview2, container, false);
        }
        if(pullEnabled) {
            pullWebView = (HBWebView) view.findViewById(R.id.webview);
            webView = pullWebView.getRefreshableView();

            //处理UA
            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString().replace("Minebex","Yuerbao"));
            // The handler is consulted on each pull gesture and triggers the reload when one
            // completes.
            pullWebView.setPtrHandler(new PtrHandler() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{frame, content, header}, this, changeQuickRedirect, false, 1863)) {
                        return (Boolean) PatchProxy.accessDispatch(new Object[]{frame, content, header}, this, changeQuickRedirect, false, 1863);
                    }
                    // Refresh is allowed only while canRefresh is true and the content is scrolled
                    // to its top, so a pull in mid-page scrolls instead of refreshing.
                    boolean canDo = canRefresh && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                    return canDo;
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{frame}, this, changeQuickRedirect, false, 1864)) {
                        PatchProxy.accessDispatchVoid(new Object[]{frame}, this, changeQuickRedirect, false, 1864);
                        return;
                    }
                    // Copies the current page title into the title bar, then reloads the current
                    // URL with an If-Modified-Since header. Any exception, including a failed cast
                    // when the activity is not a BaseTitleActivity, is caught and printed so the
                    // gesture cannot crash the app.
                    try {
                        String title = webView.getTitle();
                        if (!TextUtils.isEmpty(title)) {
                            ((BaseTitleActivity) getActivity()).setTitleText(title);
                        }
                        // The header map is passed to loadUrl for this request only; other loads
                        // send no such header.
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("If-Modified-Since", "Sat, 29 Oct 1994 19:43:31 GMT");
                        webView.loadUrl(webView.getUrl(), headers);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The refreshable mode uses WebViewActivityClient, which falls back to normal WebView
            // navigation; the plain mode below uses its subclass, which consumes every navigation.
            WebViewClient webViewClient = new WebViewActivityClient();
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(new HBWebChromeClient());
        } else {
            // The plain mode turns on JavaScript, DOM storage and the database itself, and exposes
            // a HybridBridge to the page.
            webView = (WebView) view.findViewById(R.id.webview);
            WebSettings settings = webView.getSettings();
            settings.setBuiltInZoomControls(false);
            settings.setSupportZoom(false);
            settings.setAllowFileAccess(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setJavaScriptEnabled(true);
            settings.setTextSize(WebSettings.TextSize.NORMAL);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            // Appends a "Hybrid/1.0" token and the app version name to the stock user agent, so
            // servers and scripts can detect that the page is running inside this app.
            settings.setUserAgentString(settings.getUserAgentString() + " Hybrid/1.0" + " Yuerbao/" + AppUtils.getVersionName(getActivity()) + "(Android)");
            // setMixedContentMode exists only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= 21) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            // HybridBridge gets the WebView and context and is reachable from page script as
            // WebViewJavascriptBridge.
            HybridBridge bridge = new HybridBridge(webView, getContext());
            webView.addJavascriptInterface(bridge, "WebViewJavascriptBridge");
            WebViewClient webViewClient = new WebViewFragmentClient();
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(new HBWebChromeClient());
        }

        // The helper is attached in both modes and released in onDestroyView, so every
        // onCreateView must be matched by exactly one onDestroyView.
        webHelper = new WebViewHelper();
        webHelper.attach(webView);
        // Registered under the name that the script injected by requestShareContent calls, in both
        // modes.
        webView.addJavascriptInterface(new ShareBridge(), "minebex");
        // An empty or null URL falls through to the inline content; when both are empty nothing
        // loads.
        if(!TextUtils.isEmpty(pageUrl)) {
            webView.loadUrl(pageUrl);
        } else if(!TextUtils.isEmpty(pageContent)){
            // Inline HTML gets "about:blank" as its base URL, so relative links in it have no real
            // origin to resolve against.
            webView.loadDataWithBaseURL("about:blank", pageContent, "text/html", "UTF-8", null);
        }
        return view;
    }

    /**
     * Releases the helper and drops view references so the destroyed WebView is not kept alive by
     * this fragment.
     */
    @Override
    public void onDestroyView() {
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1880)){
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1880);
            return;
        }
        // webHelper is dereferenced without a check, so this relies on onCreateView having run
        // first.
        webHelper.release();
        webHelper = null;
        webView = null;
        pullWebView = null;
        super.onDestroyView();
        // Pending message 1000 is dropped; otherwise a late timeout could reach shareToPlatform
        // after webView was set to null.
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Skips when a request is already waiting, so repeated taps within 200 ms inject the script
     * once and post one timeout.
     */
    public void requestShareContent() {
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1881)){
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1881);
            return;
        }
        //从页面读取分享配置，200ms 内未返回则按默认内容分享
        if(!uiHandler.hasMessages(1000)) {
            // The script reads the value of the element with id app_share_conf and passes it to
            // ShareBridge.setShareContent; if that element is missing, the timeout message alone
            // drives the share.
            webView.loadUrl("javascript:var a = document.getElementById('app_share_conf');" +
                    " if(a != null) minebex.setShareContent(a.value)");
            // Posted after the script is queued; ShareBridge only accepts a reply while this
            // message is still pending.
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(1000), 200);
        }
    }

    /**
     * Returns 0 when the activity is gone or finishing. Otherwise SharePlatformHelper resolves the
     * channel, and the listener routes a later share click to shareToPlatform. Callers share at
     * once only for a non-zero result.
     */
    @Override
    protected int resolveShareType(Context context, String channel) {
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{context, channel}, this, changeQuickRedirect, false, 1882)){
            return (Integer) PatchProxy.accessDispatch(new Object[]{context, channel}, this, changeQuickRedirect, false, 1882);
        }
        int shareChannel = 0;
        if(getActivity() != null && !getActivity().isFinishing()) {
            shareChannel = new SharePlatformHelper()
                    .resolveShareType(context, channel, new ShareDialog.OnShareClickListener() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void onDismiss() {

                        }

                        @Override
                        public void onShareClick(int type) {
                            if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{type}, this, changeQuickRedirect, false, 1866)){
                                PatchProxy.accessDispatchVoid(new Object[]{type}, this, changeQuickRedirect, false, 1866);
                                return;
                            }
                            shareToPlatform(type);
                        }

                    });
        }
        return shareChannel;
    }

    /**
     * Fills any missing URL or title from the current page before sharing; description and image
     * may stay empty.
     */
    private void shareToPlatform(int type){
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{type}, this, changeQuickRedirect, false, 1883)){
            PatchProxy.accessDispatchVoid(new Object[]{type}, this, changeQuickRedirect, false, 1883);
            return;
        }
        if(TextUtils.isEmpty(shareUrl)){
            shareUrl = webView.getUrl();
        }
        if(TextUtils.isEmpty(shareTitle)){
            shareTitle = webView.getTitle();
        }
        // For type 4 the activity's callbackJs runs with the page-supplied callback name before
        // the share is sent, and only when the host is a BaseWebActivity.
        if(type == 4){
            if(getActivity() != null && getActivity() instanceof BaseWebActivity){
                ((BaseWebActivity)getActivity()).callbackJs(shareCallback);
            }
        }
        // Uses the application-level context from ContextUtils rather than the activity.
        ShareUtils.share(ContextUtils.getContext(), type, shareDesc, shareUrl, shareImageUrl, shareTitle, null,false);
    }

    /**
     * JavaScript interface exposed to the page for handing back its share configuration.
     */
    protected class ShareBridge {
        public static ChangeQuickRedirect changeQuickRedirect;

        /**
         * Runs on the WebView's JavaScript thread, so the work is posted to the UI thread where
         * the fields, the handler and the WebView are touched. getActivity() is called unchecked
         * here.
         */
        @JavascriptInterface
        public void setShareContent(final String json){
            if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{json}, this, changeQuickRedirect, false, 1872)){
                PatchProxy.accessDispatchVoid(new Object[]{json}, this, changeQuickRedirect, false, 1872);
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 1871)){
                        PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 1871);
                        return;
                    }
                    // A reply that arrives after the 200 ms timeout has fired finds no message
                    // 1000 and is ignored, so the share is never sent twice.
                    if(uiHandler.hasMessages(1000) && !getActivity().isFinishing()) {
                        try {
                            // getString throws when title, desc, image or url is absent, e.g.
                            // {"title":"t","desc":"d","url":"u"} lacks image; the whole reply is
                            // then dropped, message 1000 stays queued and the timeout path shares
                            // instead.
                            JSONObject jsonObject = new JSONObject(json);
                            String title = jsonObject.getString("title");
                            String desc = jsonObject.getString("desc");
                            String image = jsonObject.getString("image");
                            String url = jsonObject.getString("url");
                            // optString yields "" for an absent key, so platform and callback are
                            // optional.
                            String platform = jsonObject.optString("platform");
                            String callback = jsonObject.optString("callback");
                            // Removing the timeout first keeps the handler from sharing a second
                            // time once this reply has been handled.
                            uiHandler.removeMessages(1000);
                            shareTitle = title;
                            shareUrl = url;
                            shareImageUrl = image;
                            shareDesc = desc;
                            sharePlatform = platform;
                            shareCallback = callback;
                            if(getActivity() != null && getActivity() instanceof BaseWebActivity){
                                ((BaseWebActivity)getActivity()).setCallbackId(shareCallback);
                            }

                            // Same resolution as the timeout path, but with the page-chosen
                            // platform.
                            int type = resolveShareType(getActivity(),sharePlatform);
                            if(type != 0) {
                                shareToPlatform(type);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }
    }

    /**
     * Takes effect only in the refreshable layout; in the plain layout the flag is left unchanged.
     */
    public void setRefreshEnabled(boolean enabled) {
        if(pullWebView != null) {
            canRefresh = enabled;
        }
    }

    /**
     * A string starting with "http" is treated as a URL and anything else as HTML; input equal to
     * what is already stored is not reloaded. Empty input or a destroyed view does nothing.
     */
    public void loadContent(String content) {
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{content}, this, changeQuickRedirect, false, 1884)){
            PatchProxy.accessDispatchVoid(new Object[]{content}, this, changeQuickRedirect, false, 1884);
            return;
        }
        if(!TextUtils.isEmpty(content) && webView != null) {
            if(content.startsWith("http")) {
                if(!TextUtils.equals(content, pageUrl)) {
                    if(NetConfig.useHttps()) {
                        content = content.replace("http://","https://");
                    }
                    pageUrl = content;
                    webView.loadUrl(pageUrl);
                }
            } else {
                if(!TextUtils.equals(content, pageContent)) {
                    pageContent = content;
                    webView.loadDataWithBaseURL("about:blank", pageContent, "text/html", "UTF-8", null);
                }
            }

        }
    }

    /**
     * Read by the pull handler on each gesture; true by default.
     */
    boolean canRefresh = true;

    /**
     * Returns true for any URL with the action prefix, even when parsing fails or no parameter
     * matches, so such URLs never reach the router or the WebView. Example:
     * "...action?target=changeTitle&title=Hi&hideBottomBar=yes" sets the title to "Hi" and also
     * hides sharing.
     */
    private boolean handleActionUrl(String target) {
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{target}, this, changeQuickRedirect, false, 1885)){
            return (Boolean) PatchProxy.accessDispatch(new Object[]{target}, this, changeQuickRedirect, false, 1885);
        }
        if(!TextUtils.isEmpty(target) && target.startsWith("minebex://action")) {
            Uri uri = null;
            try {
                uri = Uri.parse(target);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both parameters are read independently, so hideBottomBar applies whatever the target
            // is.
            if(uri != null) {
                String name = uri.getQueryParameter("target");
                if(TextUtils.equals("changeTitle", name)) {
                    String title = uri.getQueryParameter("title");
                    if(!TextUtils.isEmpty(title) && getActivity() != null && getActivity() instanceof BaseWebActivity) {
                        ((BaseWebActivity)getActivity()).setTitleText(title);
                    }
                }
                // invalidateOptionsMenu makes the activity rebuild its menu so the changed share
                // flag shows.
                if(TextUtils.equals("yes", uri.getQueryParameter("hideBottomBar"))
                        && getActivity() != null && getActivity() instanceof BaseWebActivity) {
                    ((BaseWebActivity)getActivity()).setHideShare(true);
                    getActivity().invalidateOptionsMenu();
                }
            }
            // The URL is consumed whether or not it was parsed.
            return true;
        }
        return false;
    }

    /**
     * Client for the refreshable mode; it is also the base of the plain mode's client, which
     * inherits page-finished handling, cache interception and SSL handling from it.
     */
    private class WebViewActivityClient extends WebViewClient {
        public static ChangeQuickRedirect changeQuickRedirect;

        /**
         * Per client instance, and each onCreateView makes a new client, so the listener fires
         * again after the view is recreated.
         */
        protected boolean firstPage = true;

        /**
         * Tries action URLs first, then HBRouter; only when neither claims the URL does the
         * default WebViewClient result let the WebView load it. While the activity is missing or
         * finishing every navigation is blocked.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{view, url}, this, changeQuickRedirect, false, 1873)){
                return (Boolean) PatchProxy.accessDispatch(new Object[]{view, url}, this, changeQuickRedirect, false, 1873);
            }
            if(getActivity() != null && !getActivity().isFinishing()) {
                if(handleActionUrl(url)) {
                    return true;
                } else  if(HBRouter.open(getActivity(), url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }

        /**
         * Ends the pull-to-refresh animation on every finished page, then notifies the first-page
         * listener once.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{view, url}, this, changeQuickRedirect, false, 1874)){
                PatchProxy.accessDispatchVoid(new Object[]{view, url}, this, changeQuickRedirect, false, 1874);
                return;
            }
            super.onPageFinished(view, url);
            if(pullWebView != null) {
                pullWebView.refreshComplete();
            }

            if(firstPage){
                if(getActivity() instanceof FirstPageListener){
                    ((FirstPageListener) getActivity()).onFirstPageFinished();
                }
                firstPage = false;
            }

        }

        /**
         * Called off the UI thread for each resource request. When local caching is on and
         * HybridCacheUtils has a cached path, the file is streamed back with the MIME type derived
         * from the URL; otherwise the network request proceeds.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{view, url}, this, changeQuickRedirect, false, 1875)){
                return (WebResourceResponse) PatchProxy.accessDispatch(new Object[]{view, url}, this, changeQuickRedirect, false, 1875);
            }
            LogUtils.debug("shouldInterceptRequest", url);
            String mimeType = HybridCacheUtils.getMimeType(url);
            if(disableLocalCache) {
                return super.shouldInterceptRequest(view, url);
            } else {
                String path = HybridCacheUtils.getCachedPath(url, null);
                if(!TextUtils.isEmpty(path)) {
                    String filePath = path.replace("file://", "");
                    FileInputStream fileInputStream = FileUtils.openInputStream(filePath);
                    WebResourceResponse resourceResponse = new WebResourceResponse(mimeType, "UTF-8", fileInputStream);
                    return resourceResponse;
                }
                return super.shouldInterceptRequest(view, url);
            }
        }

        /**
         * Cancelling means any page or resource with a certificate error fails to load; there is
         * no prompt or proceed path.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{view, handler, error}, this, changeQuickRedirect, false, 1876)){
                PatchProxy.accessDispatchVoid(new Object[]{view, handler, error}, this, changeQuickRedirect, false, 1876);
                return;
            }
            handler.cancel();
        }
    }

    /**
     * Plain mode client: every link navigation is handed to HybridRouter and true is returned in
     * every case, so the WebView itself never follows a clicked link.
     */
    private class WebViewFragmentClient extends WebViewActivityClient {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{view, url}, this, changeQuickRedirect, false, 1877)){
                return (Boolean) PatchProxy.accessDispatch(new Object[]{view, url}, this, changeQuickRedirect, false, 1877);
            }
            if(getActivity() != null && !getActivity().isFinishing()) {
                if (HybridRouter.route(url, getActivity())) return true;
            }
            return true;
        }
    }

    /**
     * Updates the title bar, resets the share fields on each title, and turns file chooser
     * requests into picker activities.
     */
    private class HBWebChromeClient extends WebChromeClient {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{view, title}, this, changeQuickRedirect, false, 1867)){
                PatchProxy.accessDispatchVoid(new Object[]{view, title}, this, changeQuickRedirect, false, 1867);
                return;
            }
            if(getActivity() instanceof BaseWebActivity) {
                ((BaseTitleActivity) getActivity()).setTitleText(title);
            }
            // A new title means a new page, so earlier share data is cleared and only the URL is
            // reset, to the page's current address; with no URL every field becomes "".
            if(view.getUrl() != null) {
                shareUrl = view.getUrl();
                shareDesc = shareTitle = shareImageUrl = "";
            } else {
                shareUrl = shareDesc = shareImageUrl = shareTitle = "";
            }
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{view, newProgress}, this, changeQuickRedirect, false, 1868)){
                PatchProxy.accessDispatchVoid(new Object[]{view, newProgress}, this, changeQuickRedirect, false, 1868);
                return;
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Stores the single-Uri callback and starts the picker with request code 101.
         */
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{uploadFile, acceptType, capture}, this, changeQuickRedirect, false, 1869)){
                PatchProxy.accessDispatchVoid(new Object[]{uploadFile, acceptType, capture}, this, changeQuickRedirect, false, 1869);
                return;
            }
            filePathCallback = uploadFile;
            openFilePicker(101);
        }

        /**
         * The parameter shadows the field of a similar name; the field assigned is
         * filePathsCallback. Returning true tells the WebView this fragment will answer the
         * callback.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{webView, filePathCallback, fileChooserParams}, this, changeQuickRedirect, false, 1870)){
                return (Boolean) PatchProxy.accessDispatch(new Object[]{webView, filePathCallback, fileChooserParams}, this, changeQuickRedirect, false, 1870);
            }
            filePathsCallback = filePathCallback;
            openFilePicker(102);
            return true;
        }
    }

    /**
     * Starts an activity for the custom pick action; its result is expected to carry the chosen
     * file path in the OutputPath extra.
     */
    private void openFilePicker(int requestCode) {
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{requestCode}, this, changeQuickRedirect, false, 1886)){
            PatchProxy.accessDispatchVoid(new Object[]{requestCode}, this, changeQuickRedirect, false, 1886);
            return;
        }
        startActivityForResult(new Intent("com.valsaro.android.action.pick"), requestCode);
    }

    /**
     * Answers the pending chooser matching the request code with a file URI built from OutputPath
     * when one came back. The block after it then answers with null when nothing was delivered, as
     * on cancel, so the page's chooser request is never left pending.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{requestCode, resultCode, data}, this, changeQuickRedirect, false, 1887)){
            PatchProxy.accessDispatchVoid(new Object[]{requestCode, resultCode, data}, this, changeQuickRedirect, false, 1887);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String outputPath = data.getStringExtra("com.valsaro.android.OutputPath");
            if (!TextUtils.isEmpty(outputPath)) {
                if (requestCode == 101 && filePathCallback != null) {
                    filePathCallback.onReceiveValue(Uri.parse("file://" + outputPath));
                    filePathCallback = null;
                } else if (requestCode == 102 && filePathsCallback != null) {
                    filePathsCallback.onReceiveValue(new Uri[]{Uri.parse("file://" + outputPath)});
                    filePathsCallback = null;
                }
            }
        }
        // Runs only when the callback is still set, i.e. the first block did not deliver a path.
        if (requestCode == 101 && filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        } else if (requestCode == 102 && filePathsCallback != null) {
            filePathsCallback.onReceiveValue(null);
            filePathsCallback = null;
        }
    }

}
