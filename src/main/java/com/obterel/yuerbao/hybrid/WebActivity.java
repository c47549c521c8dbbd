/*
 * Hosts a WebViewFragment in a routed activity, taking its layout, status bar, orientation,
 * swipe-back and title from the intent extras. The activity serves the page's HybridViewCallback
 * requests. It can swap the toolbar share item for a custom item. It turns file-chooser requests
 * into an image-picker intent and returns the chosen file through the stored ValueCallback. It
 * also shows and dismisses a loading dialog. Share results arrive as EventBus events, and on
 * success it calls back into the page's JavaScript bridge with the stored share callback id and
 * notifies share listeners.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;

import com.minebex.android.hbrouter.annotations.Router;
import com.obterel.yuerbao.utils.StatusBarHelper;
import com.valsaro.android.analyse.annotations.AnalyseField;
import com.valsaro.android.analyse.annotations.AnalysePage;
import com.valsaro.android.autumn.share.ShareImageBuilder;
import com.valsaro.android.base.activity.SwipeBackActivity;
import com.valsaro.android.hbhybrid.BridgeListener;
import com.valsaro.android.share.event.ShareCancelEvent;
import com.valsaro.android.yuerbaobase.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@Router(bundleName = "YbBase", value = "bb/base/webview")
@AnalysePage(enabled = true, name = "WebActivity")
public class WebActivity extends SwipeBackActivity implements WebViewFragment.FirstPageListener, HybridViewCallback {
    /**
     * The share and custom items never appear together, because showCustomMenuItem removes the
     * share item before adding its own.
     */
    protected final int shareMenuItemId = 1;
    protected final int customMenuItemId = 2;

    /**
     * Captured in onCreateOptionsMenu; until then showCustomMenuItem and setMenuGroupVisible do
     * nothing.
     */
    protected Menu menu;
    /**
     * When non-null, onCreateOptionsMenu shows the custom item instead of the share item, and
     * selecting that item calls onClick with a null view.
     */
    protected View.OnClickListener customMenuClickListener;
    /**
     * Id of a pending share request from the page; it is set only while empty and cleared after a
     * successful share is reported.
     */
    public String shareCallbackId;
    @AnalyseField(name = "url")
    private String url;
    private WebViewFragment webViewFragment;
    private boolean hideShare;



    private String customMenuTitle;
    private ShareImageBuilder shareHelper;

    /**
     * Pending WebView file-chooser callback; it receives a Uri or null and is then cleared when a
     * result with request code 100 arrives.
     */
    protected ValueCallback<Uri> fileChooserCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle params = getIntent().getExtras();
        // Default layout has a toolbar; "true" or "1" in navigationBarHidden selects the layout
        // without one.
        int contentViewLayoutRes = R.layout.activity_fragment_attach;
        String navigationBarHidden = params.getString("navigationBarHidden");
        if ("true".equals(navigationBarHidden) || "1".equals(navigationBarHidden)) {
            contentViewLayoutRes = R.layout.activity_fragment_attach_no_toolbar;
        }

        applyStatusBarOptions(params);

        String forceLandscape = params.getString("forceLandscape");
        // Landscape is requested only when the extra is "true" or "1" and the activity is not
        // already landscape.
        if (("true".equals(forceLandscape) || "1".equals(forceLandscape)) && getRequestedOrientation() != ActivityInfo
                .SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(contentViewLayoutRes);
        if (params.getBoolean("disable_swipe_back")) {
            setSwipeBackEnable(false);
        }
        hideShare = params.getBoolean("hide_share", false);
        url = params.getString("url");
        String title = params.getString("title");
        if (!TextUtils.isEmpty(title)) {
            setCenterTitle(title);
        } else {
            setCenterTitle("");
        }
        // A fragment found under this tag is reused; otherwise a new one gets the intent extras
        // plus forced pull, progress and error-page flags, which are written into the same bundle.
        webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag("WebViewFragment");
        if (webViewFragment == null) {
            webViewFragment = new WebViewFragment();
            params.putBoolean("enablePull", true);
            params.putBoolean("show_progress", true);
            params.putBoolean("show_error_page", true);
            webViewFragment.setArguments(params);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, webViewFragment).commit();
        }
        // Needed for the ShareCancelEvent subscriber and paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        shareHelper = new ShareImageBuilder(this);
    }

    /**
     * The fragment gets the first chance to consume back; the activity finishes only when there is
     * no fragment or it returns false.
     */
    public void handleBack() {
        if (webViewFragment == null || !webViewFragment.handleBackPressed()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        // The share item is shown only when share is not hidden and no custom listener is set;
        // otherwise a stored custom title and listener are re-applied to the new menu.
        if (!hideShare && customMenuClickListener == null) {
            MenuItem menuItem = menu.add(Menu.NONE, shareMenuItemId, Menu.NONE, "\u5206\u4eab");
            menuItem.setIcon(R.drawable.ic_web_share);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            if (customMenuClickListener != null) {
                showCustomMenuItem(customMenuTitle, customMenuClickListener);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share asks the fragment for share content, custom calls the stored listener, and any
        // other id goes to the superclass.
        boolean result = true;
        if (item.getItemId() == shareMenuItemId) {
            if (webViewFragment != null) {
                webViewFragment.requestShareContent();
            }
        } else if (item.getItemId() == customMenuItemId) {
            if (customMenuClickListener != null) {
                customMenuClickListener.onClick(null);
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void showLoading(String title) {
        showLoadingDialog(title);
    }

    @Override
    public void dismissLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void showCustomMenuItem(String text, View.OnClickListener listener) {
        // Calls made before the menu exists are dropped and the listener is not stored, so
        // onCreateOptionsMenu will not show it later.
        if (menu != null) {
            menu.removeItem(shareMenuItemId);
            customMenuTitle = text;
            // Repeated calls only retitle the existing custom item, so at most one custom item
            // exists.
            MenuItem menuItem = menu.findItem(customMenuItemId);
            if (menuItem != null) {
                menuItem.setTitle(text);
            } else {
                menuItem = menu.add(Menu.NONE, customMenuItemId, Menu.NONE, text);
            }
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setVisible(true);
            customMenuClickListener = listener;
        }
    }

    @Override
    public void setMenuGroupVisible(boolean isVisible) {
        if (menu != null) {
            // Menu.NONE is group 0, the group both items are added with, so this shows or hides
            // both.
            menu.setGroupVisible(Menu.NONE, isVisible);
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }


    /**
     * First id wins: later calls are ignored until the id is cleared after a successful share.
     */
    public void setShareCallbackId(String shareCallbackId) {
        if (TextUtils.isEmpty(this.shareCallbackId)) {
            this.shareCallbackId = shareCallbackId;
        }
    }

    /**
     * 处理分享回调
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 3)
    public void onEventMainThread(ShareCancelEvent event) {
        // With priority 3 and cancelEventDelivery, lower-priority subscribers never receive the
        // event; EventBus allows cancelling only in POSTING mode, which this subscriber uses.
        EventBus.getDefault().cancelEventDelivery(event);
        // Status 0 counts as success. The page callback is skipped when no id is pending or the
        // platform is the excluded string, and clearing the id lets the next setShareCallbackId
        // take effect.
        if (!TextUtils.isEmpty(shareCallbackId) && event.status == 0 && !TextUtils.equals("Sina", event.platform)) {
            notifyShareFinished(shareCallbackId);
            shareCallbackId = null;
        }

        // 成功后通知分享回调
        if (event.status == 0 && lifeCycleListeners != null) {
            // Iterating from the end keeps the remaining indexes valid if a listener removes
            // itself from the list during shareSuccess.
            for (int i = lifeCycleListeners.size() - 1; i >= 0; i--) {
                BridgeListener listener = lifeCycleListeners.get(i);
                if (listener instanceof BridgeListener.ShareListener) {
                    ((BridgeListener.ShareListener) listener).shareSuccess(true);
                }
            }
        }
    }


    @Override
    public void disablePullToRefresh() {
        if (webViewFragment != null) {
            webViewFragment.setPullToRefreshEnabled(false);
        }
    }

    //开启下拉刷新
    public void enablePullToRefresh() {
        if (webViewFragment != null) {
            webViewFragment.setPullToRefreshEnabled(true);
        }
    }



    //上传图片
    public void startImagePicker() {
        // The pick action is limited to this app's package with single selection, and request code
        // 100 is matched in onActivityResult.
        Intent iImages = new Intent("com.valsaro.android.action.pick");
        iImages.setPackage(getPackageName());
        iImages.putExtra("com.valsaro.android.multiSelect", false);
        startActivityForResult(iImages, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each code-100 result resolves the pending callback. It gets a Uri from the output path
        // on success, or null when the picker is cancelled or reading the path throws.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                try {
                    String filePath = data.getStringExtra("com.valsaro.android.OutputPath");
                    Uri uri = Uri.fromFile(new File(filePath));
                    if (fileChooserCallback != null) {
                        fileChooserCallback.onReceiveValue(uri);
                        fileChooserCallback = null;
                    }
                } catch (Exception e) {
                    if (fileChooserCallback != null) {
                        fileChooserCallback.onReceiveValue(null);
                        fileChooserCallback = null;
                    }
                }
            }
        } else {
            if (requestCode == 100) {
                if (fileChooserCallback != null) {
                    fileChooserCallback.onReceiveValue(null);
                    fileChooserCallback = null;
                }
            }
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> filePathCallback) {
        // Any earlier pending callback is overwritten without being invoked.
        fileChooserCallback = filePathCallback;
        startImagePicker();
    }

    @Override
    public void onFirstPageLoaded() {
        // Once the first page loads, its document title replaces the intent title; the intent
        // title stays if the page has none.
        String title = webViewFragment.getWebView().getTitle();
        if (!TextUtils.isEmpty(title)) {
            setCenterTitle(title);
        }
    }


    public void notifyShareFinished(String uuid) {
        // TODO native 调用 h5的方法 没有问题吗？
        final String javaScriptNotifyFinishStatement = "javascript:WebViewJavascriptBridge.actionDidFinish" + String.format("(%s, null, '%s')", 0, uuid);
        if (webViewFragment != null && webViewFragment.getWebView() != null) {
            // Posted to the WebView's message queue so loadUrl runs on the thread that owns the
            // view; any throwable is printed rather than rethrown.
            webViewFragment.getWebView().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webViewFragment.getWebView().loadUrl(javaScriptNotifyFinishStatement);
                    } catch (Throwable ce) {
                        ce.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 隐藏或显示MENU 分享按钮
     *
     * @param hide true 隐藏; false 显示.
     */
    public void setHideShare(boolean hide) {
        // Only onCreateOptionsMenu reads this flag, so the change takes effect the next time the
        // options menu is created.
        hideShare = hide;
    }

    public void share(JSONObject share, JSONObject shareInfo, String shareUuid, int shareType) {
        // Rendering is delegated to the ShareImageBuilder created in onCreate, and getShareBitmap
        // reads its bitmap.
        shareHelper.renderTemplate(share, shareInfo, shareUuid, shareType);
    }


    public Bitmap getShareBitmap() {
        return shareHelper.getBitmap();
    }

    /**
     * The status bar is hidden when statusBarHidden is "true" or "1"; the style flag is true only
     * when statusBarStyle is exactly "0".
     */
    protected void applyStatusBarOptions(Bundle params) {
        StatusBarHelper.setStatusBarStyle(this,
                "true".equals(params.getString("statusBarHidden")) || "1".equals(params.getString("statusBarHidden")),
                "0".equals(params.getString("statusBarStyle")));
    }
}
