/*
 * Resolves a URL to an in-app destination in three steps. The router library is tried first. If it
 * misses, an http or https link on one of five listed domains, or a subdomain of one, opens
 * WebActivity. Finally, any registered action handler receives the URL. The result is true if any
 * step took the URL and false for an empty one.
 */
package com.obterel.yuerbao.hybrid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.android.action.ActionSender;

public class UrlRouter {

    public static boolean openUrl(String url, Context context) {
        boolean success;
        if (TextUtils.isEmpty(url)) {
            success = false;
        } else {
            // A router hit returns at once, so neither WebActivity nor the action handler sees
            // that URL.
            success = HBRouter.open(context, url);
            if (success) {
                Log.i("HBRouter", "Hit Directly Open url = " + url);
            } else {
                try {
                    Uri uri = Uri.parse(url);

                    if ((TextUtils.equals(uri.getScheme(), "http") || TextUtils.equals(uri.getScheme(), "https"))
                            && (isHostInDomain(uri.getHost(), "shop.example") || isHostInDomain(uri.getHost(), "deals.example") || isHostInDomain(uri.getHost(), "market.example")
                            || isHostInDomain(uri.getHost(), "parenting.example") || isHostInDomain(uri.getHost(), "finance.example"))) {

                        //其他的都用H5页面实现
                        Intent intent = new Intent(context, WebActivity.class);
                        // Each query parameter becomes a string extra. For a repeated name,
                        // getQueryParameter yields its first value. The "url" extra is put
                        // afterwards, so a query parameter named url is overwritten by the full
                        // URL.
                        for (String name : uri.getQueryParameterNames()) {
                            intent.putExtra(name, uri.getQueryParameter(name));
                        }
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This check also runs after WebActivity was started, so one URL can both open a
                // page and send an action.
                if (ActionSender.hasHandler(url)) {
                    ActionSender.send(url);
                    success = true;
                }
            }
        }

        return success;
    }

    /**
     * Matching ignores case and needs a dot boundary, so a host that only ends in the same letters
     * without a preceding dot does not match. A null host throws, which openUrl's catch absorbs.
     */
    private static boolean isHostInDomain(String host, String domain) {
        String lowerHost = host.toLowerCase(java.util.Locale.US);
        return lowerHost.equals(domain) || lowerHost.endsWith("." + domain);
    }

}
