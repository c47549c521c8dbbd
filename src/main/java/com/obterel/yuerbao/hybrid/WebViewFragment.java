/*
 * Hosts a WebView in a fragment that loads either a URL or an inline HTML string from its
 * arguments. At view creation it picks one of two setups: a pull-to-refresh layout driven by
 * WebViewActivityClient, or a plain layout whose WebViewFragmentClient hands every navigation to
 * UrlRouter. Page requests are served first from the local web cache, then from
 * WebRequestInterceptor, and failed http loads raise a lazily inflated error view with retry and
 * diagnosis buttons. Sharing is a handshake: requestShareContent injects script that calls back
 * into MinebexBridge, and a delayed message on handler opens the share dialog anyway if the page
 * does not answer first. File choosers from the page start an image-pick activity whose result
 * goes back through the stored ValueCallback, and the home-key receiver registered in onCreateView
 * is unregistered in onDestroyView.
 */
package com.obterel.yuerbao.hybrid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.minebex.android.hbrouter.HBRouter;
import com.obterel.yuerbao.config.ConfigManager;
import com.obterel.yuerbao.hybrid.cache2.WebCacheManager;
import com.obterel.yuerbao.share.ShareHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.android.action.ActionSender;
import com.valsaro.android.analyse.monitor.FrameSkipCollector;
import com.valsaro.android.base.activity.BaseActivity;
import com.valsaro.android.base.fragment.BaseFragment;
import com.valsaro.android.hbhybrid.HybridBridge;
import com.valsaro.android.hbhybrid.PtrWebView;
import com.valsaro.android.net.HttpClientManager;
import com.valsaro.android.share.ShareInfo;
import com.valsaro.android.share.view.ShareDialog;
import com.valsaro.android.share.view.ShareMenuAdapter;
import com.valsaro.android.utils.ActivityHelper;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.AppInfoUtils;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.utils.NetworkUtils;
import com.valsaro.android.utils.StatUtils;
import com.valsaro.android.utils.WebViewReleaser;
import com.valsaro.android.yuerbaobase.R;

import java.io.FileInputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewFragment extends BaseFragment {

    /**
     * Page address read from the "url" argument, moved to https in onCreate when HttpClientManager
     * has https enabled, and replaced by loadUrlOrContent.
     */
    private String url;
    /**
     * Inline HTML, loaded against about:blank only when url is empty.
     */
    private String content;
    /**
     * When true, the progress bar appears on the next page start and the flag is then cleared, so
     * it shows for the first load only.
     */
    private boolean showProgress;
    /**
     * Selects the pull-to-refresh layout with WebViewActivityClient instead of the plain layout
     * with WebViewFragmentClient.
     */
    private boolean enablePull;

    private WebView webView;
    private PtrWebView ptrWebView;
    private View progressBar;
    /**
     * Holds the WebView so that onDestroyView can release it through WebViewReleaser.
     */
    private WebViewReleaser webViewHelper;

    /**
     * Main-thread handler shared by the share timeout (message 1000), the delayed loading-dialog
     * hide and the error-view hide runnable; onDestroyView clears all of them.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1000 is the share timeout from requestShareContent: if the page has not
                // answered through MinebexBridge within 200 ms, the dialog opens with the current
                // share fields.
                case 1000:
                    if (AndroidUtils.isActivityDestroyed(getActivity())) {
                        return;
                    }
                    int shareType = showShareDialog(getActivity(), sharePlatform);
                    // A zero type means the dialog waits for a click, which shares through its
                    // listener; a non-zero type shares at once.
                    if (shareType != 0) {
                        shareTo(shareType);
                    }
                    break;
            }
        }
    };
    /**
     * Share fields: onReceivedTitle resets them for each page, MinebexBridge fills them from the
     * page, and shareTo falls back to the WebView's URL and title when those are empty.
     */
    protected String shareTitle = "";
    protected String shareImage = "";
    protected String shareUrl = "";
    protected String shareDesc = "";
    /**
     * Callback id from the page, handed to WebActivity when that is the host.
     */
    protected String shareCallback = "";
    protected String sharePlatform = "";

    /**
     * Static switch shared by every instance; when true, shouldInterceptRequestByCache returns
     * null and nothing is served from the web cache.
     */
    public static boolean cacheDisabled = false;
    /**
     * The error layout stays uninflated until the first error reaches showErrorView.
     */
    private ViewStub errorStub;
    private View errorView;

    /**
     * Pending file-chooser callbacks kept until onActivityResult answers them; the single form
     * belongs to request code 101 and the array form to 102.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathsCallback;

    /**
     * Posted with a 100 ms delay when retry is tapped and cancelled by the next showErrorView, so
     * a retry that fails quickly keeps the error view shown.
     */
    private Runnable hideErrorRunnable = new Runnable() {
        @Override
        public void run() {
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("url");
            if (HttpClientManager.getHttpsEnabled() && !TextUtils.isEmpty(url)) {
                url = url.replace("http://", "https://");
            }
            content = bundle.getString("content");
            enablePull = bundle.getBoolean("enablePull");
            showProgress = bundle.getBoolean("show_progress");
        }
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Both branches end with a WebView that has the minebex bridge, a releaser and an initial
     * load; the home-key receiver is registered last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        if (enablePull) {
            rootView = inflater.inflate(R.layout.layout_webview, container, false);
        } else {
            rootView = inflater.inflate(R.layout.layout_webview2, container, false);
        }
        errorStub = (ViewStub) rootView.findViewById(R.id.load_error);
        progressBar = rootView.findViewById(R.id.progressbar);
        if (enablePull) {
            ptrWebView = (PtrWebView) rootView.findViewById(R.id.webview);
            webView = ptrWebView.getRefreshableView();
            // Pull-to-refresh refreshes the title, then reloads the current URL with an
            // If-Modified-Since header set far in the past, so a server that honours it sends the
            // full page rather than a not-modified reply.
            ptrWebView.setOnRefreshListener(refreshView -> {
                try {
                    String title = webView.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        ((BaseActivity) getActivity()).setCenterTitle(title);
                    }
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("If-Modified-Since", "Sat, 29 Oct 1994 19:43:31 GMT");
                    webView.loadUrl(webView.getUrl(), headers);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            });
            // Pull mode sets only the password option here; the other settings and HybridBridge
            // belong to the plain branch alone.
            webView.getSettings().setSavePassword(false);
            webView.setWebViewClient(new WebViewActivityClient());
            webView.setWebChromeClient(new HBWebChromeClient());
        } else {
            webView = (WebView) rootView.findViewById(R.id.webview);
            WebSettings webSettings = webView.getSettings();
            webSettings.setBuiltInZoomControls(false);
            webSettings.setSupportZoom(false);
            webSettings.setAllowFileAccess(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setTextSize(WebSettings.TextSize.NORMAL);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setSavePassword(false);
            // Appends a Hybrid/1.0 tag and the app version to the default user agent, which pages
            // can read.
            webSettings.setUserAgentString(webSettings.getUserAgentString()
                    + " Hybrid/1.0 Yuerbao/" + AppInfoUtils.getAppVersionName(getContext()) + "(Android)");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode lets an https page load some http subresources on Lollipop
                // and later, where mixed content is otherwise blocked by default.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            // HybridBridge is exposed to page script as WebViewJavascriptBridge; the three removed
            // names are interfaces some older system WebViews add on their own.
            webView.addJavascriptInterface(new HybridBridge(webView, getContext()), "WebViewJavascriptBridge");
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            // Every navigation in plain mode passes through WebViewFragmentClient, which routes it
            // to UrlRouter.
            webView.setWebViewClient(new WebViewFragmentClient());
            webView.setWebChromeClient(new HBWebChromeClient());
        }
        webViewHelper = new WebViewReleaser();
        webViewHelper.setWebView(webView);
        // The minebex interface is added in both modes; setShareContent is its only method.
        webView.addJavascriptInterface(new MinebexBridge(), "minebex");

        // url takes precedence over content; with both empty, nothing is loaded.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else if (!TextUtils.isEmpty(content)) {
            webView.loadDataWithBaseURL("about:blank", content, "text/html", "UTF-8", null);
        }
        // 增加Home键广播
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered on the activity, so it stays registered until the matching unregisterReceiver
        // in onDestroyView.
        getActivity().registerReceiver(homeKeyReceiver, homeFilter);
        return rootView;
    }

    /**
     * Does nothing when webView is null, that is before the view exists or after onDestroyView.
     */
    public void setTouchFocusable(boolean touchFocusable) {
        if (webView != null) {
            webView.setFocusableInTouchMode(touchFocusable);
        }
    }

    @Override
    public void onDestroyView() {
        // Removing every pending message first keeps the share timeout and delayed hides from
        // running against views that are about to be cleared.
        handler.removeCallbacksAndMessages(null);
        getActivity().unregisterReceiver(homeKeyReceiver);
        // After this webView is null, so loadUrlOrContent, handleBackPressed and setTouchFocusable
        // do nothing until a new view is created.
        webViewHelper.release();
        webViewHelper = null;
        webView = null;
        ptrWebView = null;
        errorView = null;
        super.onDestroyView();
    }

    /**
     * Object exposed to page script as minebex; its calls arrive off the UI thread, so the work is
     * moved onto it.
     */
    @SuppressWarnings("unused")
    protected class MinebexBridge {
        /**
         * Expects JSON with required title, desc, image and url plus optional platform and
         * callback; a missing required key raises JSONException, which is printed and leaves the
         * share fields unchanged.
         */
        @JavascriptInterface
        public void setShareContent(String shareContent) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Acts only while the share timeout is still pending, so a call with no
                    // request, or after the timeout already opened the dialog, is ignored.
                    if (handler.hasMessages(1000)) {
                        if (AndroidUtils.isActivityDestroyed(getActivity())) {
                            return;
                        }

                        try {
                            JSONObject object = new JSONObject(shareContent);
                            String title = object.getString("title");
                            String desc = object.getString("desc");
                            String image = object.getString("image");
                            String url = object.getString("url");
                            String platform = object.optString("platform");
                            String callback = object.optString("callback");

                            // Cancelling the timeout before the dialog opens keeps it from opening
                            // a second time.
                            handler.removeMessages(1000);
                            shareTitle = title;
                            shareUrl = url;
                            shareImage = image;
                            shareDesc = desc;
                            sharePlatform = platform;
                            shareCallback = callback;

                            FragmentActivity activity = getActivity();
                            if (activity != null && activity instanceof WebActivity) {
                                ((WebActivity) activity).setShareCallbackId(shareCallback);
                            }
                            int shareType = showShareDialog(activity, sharePlatform);
                            if (shareType != 0) {
                                shareTo(shareType);
                            }
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts the share handshake unless one is pending; the injected script calls
     * minebex.setShareContent with the value of the page's app_share_conf element, if that element
     * exists.
     */
    public void requestShareContent() {
        if (!handler.hasMessages(1000)) {
            webView.loadUrl("javascript:var a = document.getElementById('app_share_conf'); if(a != null) minebex.setShareContent(a.value)");
            // If the page lacks the element or answers too slowly, message 1000 opens the dialog
            // after 200 ms with the fields reset by onReceivedTitle.
            handler.sendMessageDelayed(handler.obtainMessage(1000), 200);
        }
    }

    /**
     * Returns 0 when the activity is gone; otherwise returns what ShareDialog.showAndGetType
     * yields for the platform, and a later click shares through the listener.
     */
    @Override
    protected int showShareDialog(Context activity, String platform) {
        if (AndroidUtils.isActivityDestroyed(getActivity()))
            return 0;

        ShareDialog shareDialog = new ShareDialog();
        return shareDialog.showAndGetType(activity, platform, new ShareMenuAdapter.ShareDialogListener() {
            @Override
            public void onShareDialogDismiss() {
            }

            @Override
            public void onShareDialogClick(int shareType) {
                shareTo(shareType);
            }
        });
    }

    /**
     * Fills an empty URL or title from the WebView, then sends the ShareInfo through ShareHelper
     * on the top activity rather than this fragment's activity.
     */
    private void shareTo(int shareType) { // 分享
        if (TextUtils.isEmpty(shareUrl)) {
            shareUrl = webView.getUrl();
        }
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = webView.getTitle();
        }
        ShareInfo share = new ShareInfo();
        share.title = shareTitle;
        share.desc = shareDesc;
        share.image = shareImage;
        share.url = shareUrl;
        ShareHelper.share(ActivityHelper.getTopActivity(), share, shareType);
    }

    /**
     * Only has an effect in pull mode, where ptrWebView exists.
     */
    public void setPullToRefreshEnabled(boolean enabled) {
        if (ptrWebView != null) {
            ptrWebView.setMode(enabled ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED);
        }
    }

    /**
     * Strings starting with "http" (https included) are treated as URLs, anything else as HTML; a
     * value equal to the last one loaded is skipped, so repeated calls do not reload.
     */
    public void loadUrlOrContent(String urlOrContent) {
        if (TextUtils.isEmpty(urlOrContent) || webView == null)
            return;

        if (urlOrContent.startsWith("http")) {
            if (!TextUtils.equals(urlOrContent, url)) {
                url = HttpClientManager.getHttpsEnabled() ? urlOrContent.replace("http://", "https://") : urlOrContent;
                webView.loadUrl(url);
            }
        } else {
            if (!TextUtils.equals(urlOrContent, content)) {
                content = urlOrContent;
                webView.loadDataWithBaseURL("about:blank", content, "text/html", "UTF-8", null);
            }
        }
    }

    /**
     * Returns true when the WebView took the back press by going back in its history, also hiding
     * any error view left by the failed page.
     */
    public boolean handleBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            if (errorView != null)
                errorView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Called by both onReceivedError variants, only for http(s) failures.
     */
    private void showErrorView(int code, String failingUrl) {
        // No error view for the diagnosis page itself, which the error view's check button opens.
        if (TextUtils.equals("https://m.parenting.example/environment_check.html", url)) {
            return;
        }
        handler.removeCallbacks(hideErrorRunnable);
        // Errors are tracked only while a network is available; image failures are tracked too,
        // before the filter below drops them.
        if (NetworkUtils.isNetworkAvailable(AndroidUtils.getAppContext())) {
            StatUtils.trackEventWithLabel("kOnReceivedError", "code : " + code + "_ url : " + failingUrl);
        }
        // A failed image would otherwise cover a working page with the error view.
        if (failingUrl.endsWith(".jpg") || failingUrl.endsWith(".png")
                || failingUrl.endsWith(".webp") || failingUrl.endsWith(".ico")) //过滤掉图片的错误显示
        {
            return;
        }
        // Inflated once, so the click listeners are set on that first inflation only.
        if (errorView == null) {
            errorView = errorStub.inflate();
            View tvRefresh = errorView.findViewById(R.id.tv_refresh);
            View tvCheck = errorView.findViewById(R.id.tv_check);
            // Retry hides the error view after 100 ms unless another error cancels that, shows the
            // loading dialog that onPageFinished hides, and reloads with the same past
            // If-Modified-Since header as pull-to-refresh.
            tvRefresh.setOnClickListener(v -> {
                handler.postDelayed(hideErrorRunnable, 100);
                showLoading("正在加载");
                try {
                    String title = webView.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        ((BaseActivity) getActivity()).setCenterTitle(title);
                    }
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("If-Modified-Since", "Sat, 29 Oct 1994 19:43:31 GMT");
                    webView.loadUrl(webView.getUrl(), headers); // 重试
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            });
            // Check opens the diagnosis page in a new WebActivity with sharing hidden.
            tvCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url", "https://m.parenting.example/environment_check.html");
                    intent.putExtra("title", "环境诊断");
                    intent.putExtra("hide_share", true);
                    startActivity(intent);
                }
            });
        }
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * @param url eg. minebex://action?target=changeTitle&title=新浪微博
     * @return true if match
     */
    private boolean handleMinebexAction(String url) {
        if (TextUtils.isEmpty(url) || !url.startsWith("minebex://action")) {
            return false;
        }

        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        if (uri == null) {
            return true;
        }

        String target = uri.getQueryParameter("target");
        Activity activity = getActivity();
        if (activity == null || !(activity instanceof WebActivity))
            return true;

        if (TextUtils.equals("changeTitle", target)) {
            String title = uri.getQueryParameter("title");
            if (!TextUtils.isEmpty(title)) {
                ((WebActivity) activity).setCenterTitle(title);
            }
        }
        // Checked independently of target, so one URL can change the title and hide sharing; "yes"
        // also rebuilds the options menu.
        String hideBottomBar = uri.getQueryParameter("hideBottomBar");
        if (TextUtils.equals("yes", hideBottomBar)) {
            ((WebActivity) activity).setHideShare(true);
            activity.invalidateOptionsMenu();
        }
        return true;
    }

    /**
     * Used in both modes; each received title updates the WebActivity title and resets the share
     * fields for the new page.
     */
    private class HBWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (getActivity() instanceof WebActivity) {
                ((BaseActivity) getActivity()).setCenterTitle(title);
            }
            // Share data falls back to the page URL, so content set earlier by the page through
            // MinebexBridge is dropped.
            if (view.getUrl() != null) {
                shareUrl = view.getUrl();
                shareDesc = "";
                shareTitle = "";
                shareImage = "";
            } else {
                shareUrl = "";
                shareDesc = "";
                shareTitle = "";
                shareImage = "";
            }
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Not an override: older WebViews call openFileChooser by name for file inputs, and it is
         * answered through the single-Uri callback with request code 101.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            filePathCallback = uploadMsg;
            startImagePick(101);
        }

        /**
         * Returning true tells the WebView the callback will be answered later, in
         * onActivityResult with request code 102.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            filePathsCallback = filePathCallback;
            startImagePick(102);
            return true;
        }
    }

    /**
     * The pick intent is limited to this app's package, so only an activity inside the app can
     * answer it.
     */
    private void startImagePick(int requestCode) {
        Intent intent = new Intent("com.valsaro.android.action.pick");
        intent.setPackage(getActivity().getPackageName());
        startActivityForResult(intent, requestCode);
    }

    /**
     * A cancelled pick or missing path yields null, which is still delivered so the page's chooser
     * is released; each callback is cleared after one use.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String selectPath = data == null ? null : data.getStringExtra("com.valsaro.android.OutputPath");
        Uri result = TextUtils.isEmpty(selectPath) ? null : Uri.parse("file://" + selectPath);

        if (requestCode == 101 && filePathCallback != null) {
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        } else if (requestCode == 102 && filePathsCallback != null) {
            filePathsCallback.onReceiveValue(result == null ? null : new Uri[]{result});
            filePathsCallback = null;
        }
    }

    /**
     * Client for pull mode and base of WebViewFragmentClient, covering payment interception,
     * minebex actions, routing, progress, caching and error reporting.
     */
    private class WebViewActivityClient extends WebViewClient {

        /**
         * Kept per client instance, so onFirstPageLoaded fires once, for the first page that
         * finishes.
         */
        protected boolean firstPage = true;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Order matters: a destroyed activity, a URL taken by the PayTask interceptor (when
            // config flag use_alipay_sdk is 1, its default), or a minebex action all stop the load
            // before any routing is tried.
            if (AndroidUtils.isActivityDestroyed(getActivity())
                    || (ConfigManager.getInt("use_alipay_sdk", 1) == 1
                    && new PayTask(getActivity()).payInterceptorWithUrl(url, true, new H5PayCallback() {
                @Override
                public void onPayResult(final H5PayResultModel result) {
                    // The payment result's return URL is loaded through runOnUiThread, and only
                    // while an activity is attached.
                    final String url = result.getReturnUrl();
                    if (!TextUtils.isEmpty(url) && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.loadUrl(url);
                            }
                        });
                    }
                }
            })) || handleMinebexAction(url)) {
                return true;
            }

            // Non-http schemes are tracked together with the page URL before routing is tried.
            if (!url.startsWith("http")) {
                StatUtils.trackEventWithLabel("kOverrideUrl", "target : " + url + " url : " + WebViewFragment.this.url);
            }
            // HBRouter, then any ActionSender handler, may take the URL; otherwise the default
            // behaviour lets the WebView load it.
            if (HBRouter.open(getActivity(), url)) {
                return true;
            }
            if (ActionSender.hasHandler(url)) {
                ActionSender.send(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if (showProgress) {
                progressBar.setVisibility(View.VISIBLE);
                showProgress = false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Ends the pull-to-refresh spinner in pull mode.
            if (ptrWebView != null) {
                ptrWebView.onRefreshComplete();
            }
            if (firstPage) {
                if (getActivity() instanceof FirstPageListener) {
                    ((FirstPageListener) getActivity()).onFirstPageLoaded();
                }
                firstPage = false;
            }
            // The loading dialog from the retry button hides 100 ms after any page finishes.
            progressBar.setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoadingDialog();
                }
            }, 100);
        }

        /**
         * Lookup order: local cache, then WebRequestInterceptor, then the default loading.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse response = shouldInterceptRequestByCache(request.getUrl().toString());
            if (response == null) {
                response = WebRequestInterceptor.interceptRequest(request);
                if (response == null) {
                    // 否则用系统默认的加载方式
                    response = super.shouldInterceptRequest(view, request);
                }
            }
            return response;
        }

        /**
         * Legacy variant for older WebViews; it skips WebRequestInterceptor, which needs a
         * WebResourceRequest.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse response = shouldInterceptRequestByCache(url);
            if (response == null) {
                response = super.shouldInterceptRequest(view, url);
            }
            return response;
        }

        /**
         * 拦截请求并从缓存中读取响应，注意此方法不负责将响应写入缓存系统
         */
        private WebResourceResponse shouldInterceptRequestByCache(final String url) {
            // Returns null when caching is off or no file is cached, so the caller falls through
            // to the next source.
            if (!cacheDisabled) {
                String cachedFile = WebCacheManager.getCachedFilePath(url);
                if (!TextUtils.isEmpty(cachedFile)) {
                    String type = WebCacheManager.getMimeType(url);
                    FileInputStream fileStream = FileUtils.openFileStream(cachedFile.replace("file://", ""));
                    return new WebResourceResponse(type, "UTF-8", fileStream);
                }
            }
            return null;
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Reports only on M and later; any error from the collector is swallowed so reporting
            // cannot interrupt page loading.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                try {
                    FrameSkipCollector.getInstance().updatePageInfo(view.getUrl(), errorResponse.getStatusCode(), "https error " + errorResponse.getReasonPhrase());
                } catch (Throwable throwable) {
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes the load fail rather than continue past the certificate problem;
            // the error is then tracked and reported.
            handler.cancel();
            StatUtils.trackEventWithLabel("kOnReceivedSslError", "code : " + error.getPrimaryError() + "_ url : " + error.getUrl());
            try {
                FrameSkipCollector.getInstance().updatePageInfo(view.getUrl(), error.getPrimaryError(), "https error " + error.getUrl());
            } catch (Throwable throwable) {
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The deprecated variant acts only below M and the request variant only from M, so
            // each failure is handled once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (failingUrl.startsWith("http")) {
                    showErrorView(errorCode, failingUrl);
                }
                FrameSkipCollector.getInstance().updatePageInfo(failingUrl, errorCode, description);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This variant also fires for subresources, which is why showErrorView filters
                // images; non-http failures are still reported below.
                if (request.getUrl().toString().startsWith("http")) {
                    showErrorView(error.getErrorCode(), request.getUrl().toString());
                }
                try {
                    FrameSkipCollector.getInstance().updatePageInfo(request.getUrl().toString(), error.getErrorCode(), error.getDescription().toString());
                } catch (Throwable throwable) {
                }
            }
        }
    }

    /**
     * Plain-mode client: keeps caching, progress and error handling from the base, but every
     * navigation goes to UrlRouter and the WebView never loads it itself, so the base's payment
     * and minebex checks do not run.
     */
    private class WebViewFragmentClient extends WebViewActivityClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (AndroidUtils.isActivityDestroyed(getActivity())) {
                // Also returns true when the activity is gone, which drops the navigation.
                return true;
            }

            UrlRouter.openUrl(url, getActivity());
            return true;
        }
    }

    /**
     * Listens for system dialogs closing; when the reason is homekey, the Home button, an auth in
     * progress in WxLoginHelper is reset.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)
                        && WxLoginHelper.isAuthInProgress()) {
                    WxLoginHelper.reset();
                }
            }
        }
    };

    /**
     * Optional callback for a host activity, called once per client when its first page finishes.
     */
    public interface FirstPageListener {
        void onFirstPageLoaded();
    }
}
