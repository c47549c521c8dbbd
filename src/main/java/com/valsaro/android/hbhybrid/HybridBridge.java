/*
 * Takes JSON messages from page script and maps each message's target to an action class by
 * reflection. It runs that action on the WebView's thread, then replies by loading a javascript:
 * URL that calls WebViewJavascriptBridge.actionDidFinish with the message id. The context and
 * WebView are held weakly. A static set of package prefixes, shared by every bridge, decides where
 * action classes are looked for.
 */
package com.valsaro.android.hbhybrid;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridBridge {

    /**
     * Held weakly so the bridge does not keep the page or its context alive. Each use reads them
     * again and stops if either is gone.
     */
    private WeakReference<Context> contextRef;
    private WeakReference<WebView> webViewRef;

    /**
     * Static, so any prefix registered through any bridge applies to all of them. Each entry
     * already ends in ".HybridAction", and the set keeps a prefix registered twice only once.
     */
    private static Set<String> actionPackages = new HashSet<>();

    public HybridBridge(WebView webView, Context context) {
        contextRef = new WeakReference<>(context);
        webViewRef = new WeakReference<>(webView);
        registerPackage(context.getPackageName() + ".hybrid");
        registerPackage("com.valsaro.minebex.hybrid");
    }

    public static void registerPackage(String actionPackage) {
        actionPackages.add(actionPackage + ".HybridAction");
    }

    /**
     * Capitalises the first letter of the target and appends it to each prefix. For example,
     * target "share" with prefix "<package>.hybrid.HybridAction" gives
     * "<package>.hybrid.HybridActionShare". The first class that loads is returned, or null when
     * none does. HashSet order is unspecified, so if two packages hold the same name, which one
     * wins is not fixed. An empty target throws from substring.
     */
    public static Class findActionClass(String targetAction) {
        Class actionClass;
        for (String actionPackage : actionPackages) {
            try {
                actionClass = Class.forName(actionPackage + targetAction.substring(0, 1).toUpperCase() + targetAction.substring(1));
            } catch (ClassNotFoundException e) {
                continue;
            }
            return actionClass;
        }
        return null;
    }

    /**
     * Page script calls this on a thread other than the UI thread, which is why the work is posted
     * below.
     */
    @JavascriptInterface
    public void sendMessage(final String msg) {
        try {
            final WebView webView = webViewRef.get();
            if (webView == null) {
                Log.d("Hybrid", "webview is recycled....");
                return;
            }

            Log.d("Hybrid", msg);
            // Expects a message such as {"id":3,"target":"share","data":{...}}. A missing id or
            // target throws, and the outer catch only prints it, so the page gets no reply.
            JSONObject jsonMessage = new JSONObject(msg);
            final int id = jsonMessage.getInt("id");
            String targetAction = jsonMessage.getString("target");
            JSONObject data;
            // A missing or non-object data field gives the action an empty object instead of null.
            if (jsonMessage.optJSONObject("data") != null) {
                data = jsonMessage.optJSONObject("data");
            } else {
                data = new JSONObject();
            }
            Log.d("Hybrid", "target: " + targetAction + ", data: " + data.toString());
            // An unknown target makes findActionClass return null. The call below then throws and
            // is caught like any other failure.
            final HybridAction action = (HybridAction)findActionClass(targetAction).newInstance();

            final JSONObject ldata = data;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Read again because the WebView or context may have been collected between
                    // posting and running.
                    final WebView webView = webViewRef.get();
                    final Context context = contextRef.get();
                    if (webView != null && context != null) {
                        action.doAction(ldata, webView, context, new HybridCallback() {
                            @Override
                            public void actionDidFinish(HybridResult result, Object resultData) {
                                String actionMsg;
                                // A non-null result replies as (id, {"code":..,"message":..}).
                                // Otherwise the reply is (id, null, data).
                                if (result != null) {
                                    JSONObject resultJson = new JSONObject();
                                    try {
                                        resultJson.put("code", result.code);
                                        resultJson.put("message", result.message);
                                    } catch (JSONException e) {
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                    actionMsg = "javascript:WebViewJavascriptBridge.actionDidFinish" + String.format("(%s, %s)", id, resultJson);
                                } else {
                                    if (resultData instanceof String) {
                                        // Escaped for the single-quoted JS string the page receives.
                                        String text = ((String) resultData).replace("\\", "\\\\").replace("'", "\\'")
                                                .replace("\n", "\\n").replace("\r", "\\r");
                                        actionMsg = "javascript:WebViewJavascriptBridge.actionDidFinish" + String.format("(%s, null, '%s')", id, text);
                                    } else {
                                        // Non-string data is inserted through toString, so a
                                        // JSONObject or a number arrives as a script literal and
                                        // null arrives as null.
                                        actionMsg = "javascript:WebViewJavascriptBridge.actionDidFinish" + String.format("(%s, null, %s)", id, resultData);
                                    }
                                }
                                if (webView != null) {
                                    final String aMsg = actionMsg;
                                    // Posted again so the reply loads on the WebView's thread even
                                    // when the action calls back from another thread.
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                webView.loadUrl(aMsg);
                                            } catch (Throwable t) {
                                                ThrowableExtension.printStackTrace(t);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static class HybridException extends Exception {
        public HybridException(String message) {
            super(message);
        }
    }

}
