/*
 * When a remote config flag equals 1, this code fetches a WebView's GET http/https requests
 * itself. It resolves the host through an HTTP DNS cache, sends the request to the resolved IP
 * with the original Host header, follows redirects by hand and wraps the body as a
 * WebResourceResponse. A null return lets the WebView load the request itself. That happens when
 * the flag is off, the host is skipped, DNS yields no IP, a redirect is not followed, or a
 * non-media response lacks a charset. One OkHttpClient is created lazily and shared.
 */
package com.obterel.yuerbao.hybrid;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.obterel.yuerbao.config.ConfigManager;
import com.valsaro.android.net.HttpClientManager;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.dns.dnscache.HttpDnsManager;
import com.valsaro.dns.dnscache.Dated;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WebRequestInterceptor {

    /**
     * Built once in recursiveRequest with automatic redirects off, so every 3xx response comes
     * back to that method to be handled by hand.
     */
    private static OkHttpClient httpClient;

    public static WebResourceResponse interceptRequest(WebResourceRequest request) {
        WebResourceResponse webResourceResponse = null;
        // A missing key reads as 0, so interception is off unless the config sets the flag to 1.
        if (ConfigManager.getInt("hook_webview_souce_url", 0) == 1) {
            String schme = request.getUrl().getScheme().trim();
            String method = request.getMethod();
            Map<String, String> headerFields = request.getRequestHeaders();
            String url = request.getUrl().toString();
            // URLs containing "duiba" are never intercepted.
            if (!url.contains("duiba")) {
                LogUtils.logError("WebViewFragment", "url:" + url);
                if (!url.contains("duiba")) {
                    if ((schme.equalsIgnoreCase("http") || schme.equalsIgnoreCase("https")) && method.equalsIgnoreCase("get")) {
                        Uri uri = Uri.parse(url);
                        // API hosts are not intercepted
                        if (uri == null || !(uri.getHost().startsWith("api.") || uri.getHost().startsWith("sapi.") || uri.getHost().startsWith("dsapi."))) {
                            // A null result here covers every failure in recursiveRequest,
                            // including DNS misses, refused redirects and exceptions.
                            Response connection = recursiveRequest(url, headerFields, null);
                            if (connection == null) {
                                LogUtils.logError("WebViewFragment", "connection null");
                            } else {
                                // A response without a content type yields a null MIME type and is
                                // closed below.
                                String contentType = connection.body().contentType() == null ? null : connection.body().contentType().toString();
                                String mineType = extractMimeType(contentType);
                                String encoding = extractCharset(contentType);
                                LogUtils.logError("WebViewFragment", "code:" + connection.code());
                                LogUtils.logError("WebViewFragment", "mime:" + mineType + "; charset:" + encoding);
                                if (TextUtils.isEmpty(mineType)) {
                                    LogUtils.logError("WebViewFragment", "no MIME");
                                    // The body is closed because returning null means the WebView
                                    // never reads it.
                                    connection.close();
                                } else {
                                    // With a charset the body is handed over as is. For example,
                                    // "text/html; charset=utf-8" gives MIME "text/html" and
                                    // encoding "utf-8". From here the WebView owns the open
                                    // stream.
                                    if (!TextUtils.isEmpty(encoding)) {
                                        webResourceResponse = new WebResourceResponse(mineType, encoding, connection.body().byteStream());
                                    } else if (isBinaryMime(mineType)) {
                                        LogUtils.logError("WebViewFragment", "binary resource for " + mineType);
                                        webResourceResponse = new WebResourceResponse(mineType, encoding, connection.body().byteStream());
                                    } else {
                                        LogUtils.logError("WebViewFragment", "non binary resource for " + mineType);
                                        connection.close();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return webResourceResponse;
    }

    /**
     * Returns the text before the first ';', untrimmed, so "text/html; charset=UTF-8" gives
     * "text/html" and a value with no ';' comes back whole.
     */
    private static String extractMimeType(String contentType) {
        if (contentType == null) {
            return null;
        }
        String[] fields = contentType.split(";");
        String mimeType = fields[0];
        return mimeType;
    }

    /**
     * Reads only the second ';' field and returns what follows its first '='. For example, "
     * charset=utf-8" gives "utf-8". It returns null when there is no second field or no '='.
     */
    private static String extractCharset(String contentType) {
        if (contentType == null) {
            return null;
        }
        String[] fields = contentType.split(";");
        if (fields.length <= 1) {
            return null;
        }
        String charset = fields[1];
        if (charset.contains("=")) {
            charset = charset.substring(charset.indexOf("=") + 1);
            return charset;
        }
        return null;
    }

    /**
     * Prefix test on the MIME type, so "image/png" and "video/mp4" are binary and "text/css" is
     * not.
     */
    private static boolean isBinaryMime(String mineType) {
        if (mineType.startsWith("image") || mineType.startsWith("audio") || mineType.startsWith("video")) {
            return true;
        }
        return false;
    }

    /**
     * The key test is case-sensitive: "Cookie" matches, but a lowercase "cookie" key does not.
     */
    private static boolean hasCookieHeader(Map<String, String> requestHeaders) {
        for (Map.Entry<String, String> kv : requestHeaders.entrySet()) {
            if (kv.getKey().contains("Cookie")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the redirect count at 0 for a fresh request.
     */
    public static Response recursiveRequest(String path, Map<String, String> requestHeaders, String oldPath) {
        return recursiveRequest(path, requestHeaders, oldPath, 0);
    }

    private static Response recursiveRequest(String path, Map<String, String> requestHeaders, String oldPath, int redirects) {
        try {
            URL url = new URL(path);
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            // Only the first resolved record is used. With no IP, the method returns null without
            // sending anything.
            Dated[] records = HttpDnsManager.getInstance().resolve(url.getHost());
            String hostIp = null;
            if (records != null && records.length > 0) {
                hostIp = records[0].ip;
            }
            if (hostIp != null) {
                Log.d("WebViewFragment", "Get IP: " + hostIp + " for host: " + url.getHost() + " from HTTPDNS successfully!");
                //替换URL里的HOST部分为IP
                String newUrl = path.replaceFirst(url.getHost(), hostIp);
                builder.url(newUrl);
                //设置原有的请求头
                if (requestHeaders != null) {
                    for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                        builder.header(entry.getKey(), entry.getValue());
                    }
                }
                //设置Host请求头
                builder.header("Host", url.getHost());

                if (httpClient == null) {
                    httpClient = HttpClientManager.getPlainClient()
                            .newBuilder()
                            .followRedirects(false)
                            .build();
                }
                Response connection = httpClient.newCall(builder.build()).execute();
                int responseCode = connection.code();
                // The redirect response is closed before following it. When the request carries
                // cookies, redirects are not followed at all and null is returned.
                if (isRedirect(responseCode)) {
                    connection.close();
                    if (hasCookieHeader(requestHeaders)) {
                        return null;
                    }
                    String location = connection.header("Location");
                    if (location == null) {
                        location = connection.header("location");
                    }
                    if (location != null) {
                        if (!location.startsWith("http://") && !location.startsWith("https://")) {
                            URL prevUrl = new URL(path);
                            location = new URL(prevUrl, location).toString();
                        }
                        // A redirect cycle of any length ends after 20 hops, as OkHttp's own limit.
                        if (redirects >= 20) {
                            return null;
                        }
                        LogUtils.logError("WebViewFragment", "code:" + responseCode + "; location:" + location + "; path" + path);
                        // The current path becomes oldPath and the hop count rises by one, so the
                        // check above stops the chain after 20 hops.
                        return recursiveRequest(location, requestHeaders, path, redirects + 1);
                    } else {
                        return null;
                    }
                } else {
                    LogUtils.logError("WebViewFragment", "redirect finish");
                    // A non-redirect response is returned still open, and the caller must consume
                    // or close it.
                    return connection;
                }
            } else {
                return null;
            }
        } catch (IOException e2) {
            Log.w("WebViewFragment", "recursiveRequest IOException");
        } catch (Exception e) {
            Log.w("WebViewFragment", "unknow exception");
        }
        return null;
    }

    /**
     * Covers 300 to 399 inclusive. So a 304 counts as a redirect and, lacking a Location, returns
     * null.
     */
    private static boolean isRedirect(int urlConnRespCode) {
        return (urlConnRespCode >= 300 && urlConnRespCode < 400);
    }


}
