/*
 * Fragment hosting a WebView wired to native routing, JavaScript bridges and sharing. b reads url,
 * content and enablePull from the Bundle j() returns; onCreateView then builds either a
 * pull-to-refresh HBWebView or a plain WebView, attaches bridges and a client, and loads url in
 * preference to content. Share data lives in shared fields: onReceivedTitle resets them, and
 * requestShareConfig asks the page for its data and starts a 200 ms message on handler. The page's
 * setShareContent reply or that message, whichever comes first, opens the share panel, and the
 * other then finds no pending message and does nothing.
 */
package com.valsaro.android.hbhybrid2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minebex.android.hbrouter.HBRouter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valsaro.android.activity.LoadingHost;
import com.valsaro.android.fragment.BaseFragment;
import com.valsaro.android.hbhybrid2.cache.CacheManager;
import com.valsaro.android.nuwa.Hack;
import com.valsaro.android.social.share.ShareDispatcher;
import com.valsaro.android.social.share.ShareHelper;
import com.valsaro.android.utils.FileUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.WebViewBinder;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview容器fragment
 */
public class BaseWebFragment extends BaseFragment {

  private String url;
  private String content;
  private boolean enablePull;
  private WebView webView;
  private HBWebView pullWebView;
  private WebViewBinder javascriptBridge;
  /**
   * Its pending state doubles as the flag for waiting on share data from the page.
   */
  private static final int MSG_GET_SHARE_CONTENT = 1000;

  protected Handler handler = new Handler() {
    {
      if (Boolean.FALSE) {
        System.out.println(Hack.class);
      }
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      // The page did not answer in time, so the panel opens with whatever share fields are already
      // set; it is skipped if l() is null or finishing.
      if (msg.what == MSG_GET_SHARE_CONTENT && l() != null && !l().isFinishing()) {
        int dialog = showSharePanel(l(), sharePlatform);
        if (dialog != 0) {
          doShare(dialog);
        }
      }
    }
  };

  public BaseWebFragment() {
    if (Boolean.FALSE) {
      System.out.println(Hack.class);
    }
  }

  @Override
  public void b(Bundle savedInstanceState) {
    super.b(savedInstanceState);
    // For missing keys getString gives null and getBoolean gives false, so an absent enablePull
    // selects the plain WebView.
    if (j() != null) {
      url = j().getString("url");
      content = j().getString("content");
      enablePull = j().getBoolean("enablePull");
    }
  }

  public WebView getWebView() {
    return webView;
  }

  @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (enablePull) {
      // HBWebView applies the settings and JsBridge itself, so only the refresh listener and
      // clients are set here.
      pullWebView = new HBWebView(l());
      webView = pullWebView.getRefreshableView();
      pullWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
        {
          if (Boolean.FALSE) {
            System.out.println(Hack.class);
          }
        }

        @Override
        public void onRefresh(PullToRefreshBase<WebView> refreshView) {
          try {
            // Copies the title to l(), which must be a LoadingHost, then reloads the current URL
            // with a fixed If-Modified-Since header; any exception, a failed cast included, is
            // only logged.
            String title = webView.getTitle();
            if (!TextUtils.isEmpty(title)) {
              ((LoadingHost) l()).setTitleText(title);
            }
            HashMap<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("If-Modified-Since", "Sat, 29 Oct 1994 19:43:31 GMT");
            webView.loadUrl(webView.getUrl(), extraHeaders);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
      WebViewActivityClient wc = new WebViewActivityClient(l());
      webView.setWebViewClient(wc);
      // Only this branch gets HBWebChromeClient, so title pushes and share-field resets happen
      // only when pull is enabled.
      webView.setWebChromeClient(new HBWebChromeClient());
    } else {
      // This mirrors HBWebView.init with the same settings, user agent suffix and bridge, but uses
      // k() as context and WebViewFragmentClient for routing.
      webView = new WebView(l());
      WebSettings ws = webView.getSettings();
      ws.setBuiltInZoomControls(false);
      ws.setSupportZoom(false);
      ws.setAllowFileAccess(true);
      ws.setJavaScriptCanOpenWindowsAutomatically(true);
      ws.setJavaScriptEnabled(true);
      ws.setTextSize(WebSettings.TextSize.NORMAL);
      ws.setDatabaseEnabled(true);
      ws.setDomStorageEnabled(true);
      ws.setUserAgentString(ws.getUserAgentString() + " " + HybridConfig.getInstance().userAgentSuffix);

      JsBridge bridge = new JsBridge(webView, k());
      webView.addJavascriptInterface(bridge, "WebViewJavascriptBridge");

      WebViewClient wc = new WebViewFragmentClient(l());
      webView.setWebViewClient(wc);
    }

    javascriptBridge = new WebViewBinder();
    javascriptBridge.bind(webView);

    /** 添加分享回调的js接口 */
    webView.addJavascriptInterface(new ShareJsBridge(), "minebex");

    // url wins over content; content is loaded as HTML with an about:blank base, and with neither
    // the view stays empty.
    if (!TextUtils.isEmpty(url)) {
      webView.loadUrl(url);
    } else if (!TextUtils.isEmpty(content)) {
      webView.loadDataWithBaseURL("about:blank", content, "text/html", "UTF-8", null);
    }

    return enablePull ? pullWebView : webView;
  }

  @Override
  public void h() {
    // The pending message is cancelled first because it leads to doShare, which may read webView
    // after it is nulled below.
    handler.removeMessages(MSG_GET_SHARE_CONTENT);
    javascriptBridge.unbind();
    javascriptBridge = null;
    webView = null;
    pullWebView = null;
    super.h();
  }

  public void requestShareConfig() {
    // A second call while one is still waiting does nothing.
    if (!handler.hasMessages(MSG_GET_SHARE_CONTENT)) {
      /**
       * 读取页面中 app_share_conf 的分享文案，并回调 setShareContent
       */
      String js = "javascript:var a = document.getElementById('app_share_conf'); if(a != null) minebex.setShareContent(a.value)";
      webView.loadUrl(js);
      // Example: if the page replies at 50 ms, setShareContent removes this message and shares
      // page data; with no app_share_conf element, the message fires at 200 ms instead.
      handler.sendMessageDelayed(handler.obtainMessage(MSG_GET_SHARE_CONTENT), 200);
    }
  }

  /**
   * 显示分享窗口，返回非0时由调用方直接按该值分享
   */
  private int showSharePanel(final Context context, String platform) {
    int dialog = new ShareDispatcher().showShareDialog(context, platform, new ShareHelper.ShareListener() {
      {
        if (Boolean.FALSE) {
          System.out.println(Hack.class);
        }
      }

      @Override
      public void onDismiss() {
      }

      @Override
      public void onPlatformSelected(int mask) {
        doShare(mask);
      }
    });

    return dialog;
  }

  private void doShare(int result) {
    // An empty url or title falls back to the WebView's current values; nothing is sent when
    // HybridConfig has no shareHandler.
    if (TextUtils.isEmpty(shareUrl))
      shareUrl = webView.getUrl();
    if (TextUtils.isEmpty(shareTitle))
      shareTitle = webView.getTitle();
    if (HybridConfig.getInstance().shareHandler != null) {
      HybridConfig.getInstance().shareHandler.share(result, shareDesc, shareUrl, shareImage, shareTitle);
    }
  }

  public void setPullEnabled(boolean isEnabled) {
    if (pullWebView != null)
      pullWebView.setMode(isEnabled ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED);
  }

  public void loadContent(String content) {
    // Ignored for empty input, or while webView is null (before onCreateView or after h).
    if (TextUtils.isEmpty(content) || webView == null) {
      return;
    }
    // The http prefix also matches https, and anything else is treated as HTML; an unchanged
    // string, such as the current url again, does not reload.
    if (content.startsWith("http")) {
      if (!TextUtils.equals(content, url)) {
        url = content;
        webView.loadUrl(url);
      }
    } else {
      if (!TextUtils.equals(content, this.content)) {
        this.content = content;
        webView.loadDataWithBaseURL("about:blank", this.content, "text/html", "UTF-8", null);
      }
    }
  }

  private class HBWebChromeClient extends WebChromeClient {
    private HBWebChromeClient() {
      if (Boolean.FALSE) {
        System.out.println(Hack.class);
      }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
      // The title goes only to a BaseWebActivity host. The share fields are reset so a new page
      // does not reuse the previous page's data, with shareUrl taken from the view when known.
      if (l() instanceof BaseWebActivity) {
        ((LoadingHost) l()).setTitleText(title);
      }
      // update share content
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
  }

  private class WebViewActivityClient extends WebViewClient {

    /**
     * Cleared by the first onPageFinished, so the ready callback fires once per client.
     */
    protected boolean firstPage = true;
    protected WeakReference<Context> mContext;

    private WebViewActivityClient(Context context) {
      mContext = new WeakReference<Context>(context);
      if (Boolean.FALSE) {
        System.out.println(Hack.class);
      }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Every branch returns true, so the WebView never follows a link itself: HBRouter tries
      // first, otherwise loadUrl loads it into the same view; once the weak context is cleared,
      // links are dropped.
      if (mContext.get() == null) {
        return true;
      }
      if (HBRouter.open(mContext.get(), url)) {
        return true;
      }
      view.loadUrl(url);
      return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      if (pullWebView != null)
        pullWebView.onRefreshComplete();
      if (firstPage) { // 首页加载完成
        Context c = mContext.get();
        if (c instanceof PageReadyListener) {
          ((PageReadyListener) c).B();
        }
        firstPage = false;
      }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
      LogUtils.debug("shouldInterceptRequest", url);
      // A cached file for the URL is served with the URL's MIME type. Otherwise a URL ending in
      // app_custom.ttf is answered from the configured font asset, and an IOException there falls
      // through to the default response.
      String mimeType = CacheManager.getMimeType(url);
      String cacheFilePath = CacheManager.getCacheFilePath(url, null);
      WebResourceResponse response;
      if (!TextUtils.isEmpty(cacheFilePath)) {
        // 避免网络请求
        FileInputStream f = FileUtils.openInputStream(cacheFilePath.replace("file://", ""));
        response = new WebResourceResponse(mimeType, "UTF-8", f);
      } else {
        // 替换本地自定义font
        if (!TextUtils.isEmpty(url) && url.endsWith("app_custom.ttf") && !TextUtils.isEmpty(HybridConfig.getInstance().customFontAsset)) {
          try {
            return new WebResourceResponse("application/x-font-ttf", "UTF8", l().getAssets().open(HybridConfig.getInstance().customFontAsset));
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        response = super.shouldInterceptRequest(webView, url);
      }
      return response;
    }
  }

  private class WebViewFragmentClient extends WebViewActivityClient {

    private WebViewFragmentClient(Context context) {
      super(context);
      if (Boolean.FALSE) {
        System.out.println(Hack.class);
      }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // It also reports every URL as handled, but routes only through FragmentRouter and never
      // loads the URL in place.
      if (mContext.get() == null) {
        return true;
      }
      if (FragmentRouter.open(url, mContext.get())) {
        return true;
      }
      return true;
    }
  }

  protected class ShareJsBridge {
    protected ShareJsBridge() {
      if (Boolean.FALSE) {
        System.out.println(Hack.class);
      }
    }

    @JavascriptInterface
    public void setShareContent(final String param) {
      // JavaScript interface calls arrive off the main thread, so the work is posted through
      // runOnUiThread on l().
      l().runOnUiThread(new Runnable() {
        {
          if (Boolean.FALSE) {
            System.out.println(Hack.class);
          }
        }

        @Override
        public void run() {
          // This acts only while the message is pending, so a reply after the timeout is dropped.
          // title, desc, image and url are required; a missing one throws before removeMessages,
          // so the timer still opens the panel later.
          if (handler.hasMessages(MSG_GET_SHARE_CONTENT) && !l().isFinishing()) {
            try {
              JSONObject object = NBSJSONObjectInstrumentation.init(param);
              String title = object.getString("title");
              String desc = object.getString("desc");
              String img = object.getString("image");
              String url = object.getString("url");
              String platform = object.optString("platform");
              String callback = object.optString("callback");
              handler.removeMessages(MSG_GET_SHARE_CONTENT);
              shareTitle = title;
              shareUrl = url;
              shareImage = img;
              shareDesc = desc;
              sharePlatform = platform;
              shareCallback = callback;
              int dialog = showSharePanel(l(), sharePlatform);
              if (dialog != 0) {
                doShare(dialog);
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
   * Empty defaults let doShare's isEmpty fallbacks apply; setShareContent fills these fields and
   * onReceivedTitle resets them.
   */
  protected String shareTitle = "";
  protected String shareImage = "";
  protected String shareUrl = "";
  protected String shareDesc = "";
  protected String shareCallback = "";
  protected String sharePlatform = "";

  /**
   * Implemented by the context given to WebViewActivityClient; B() is called once after that
   * client's first page finishes.
   */
  public interface PageReadyListener {
    void B();
  }
}
