/*
 * Adds common parameters and signatures to requests that carry an api_type header. Requests with a
 * mock header, or without api_type, pass through unchanged; the rest get a fixed-format
 * User-Agent. An api_type of rest keeps its URL. Any other value has its URL rebuilt by
 * buildSignedUrl, which adds session, server timestamp, client info, an HMAC-SHA1 based _abr_ and
 * a salted MD5 sign. The server time is synced through TimeStampFetcher when none is set and a
 * network is available.
 */
package com.valsaro.android.net.interceptor;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.valsaro.android.net.HttpClientManager;
import com.valsaro.android.net.time.TimeStamp;
import com.valsaro.android.net.time.TimeStampFetcher;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.AppInfoUtils;
import com.valsaro.android.utils.DeviceUtils;
import com.valsaro.android.utils.LogUtils;
import com.valsaro.android.utils.Md5Utils;
import com.valsaro.android.utils.NativeUtils;
import com.valsaro.android.utils.NetworkUtils;
import com.valsaro.android.utils.TimeUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 添加公参和签名的Interceptor
 */
public class SignInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!TextUtils.isEmpty(request.header("mock"))) {
            return chain.proceed(chain.request());
        }
        String apiType = request.header("api_type");
        String originUrl = request.url().toString();
        if (TextUtils.isEmpty(apiType)) {
            return chain.proceed(request);
        }
        Request.Builder newRequestBuilder = request.newBuilder();
        // The format yields "<name>/<version>(<model>;Android<os>)", built from values read from
        // the app and device.
        newRequestBuilder.header("User-Agent", String.format("YuerBao/%s(%s;Android%s)",
                AppInfoUtils.getAppVersionName(AndroidUtils.getAppContext()),
                DeviceUtils.getDeviceModel(AndroidUtils.getAppContext()),
                DeviceUtils.getOsVersion(AndroidUtils.getAppContext())));
        if (TextUtils.equals("rest", apiType)) {
            String newUrl = passThrough(originUrl);

            newRequestBuilder.url(newUrl);
        } else {
            String newUrl = buildSignedUrl(request);
            newRequestBuilder.url(newUrl);
        }
        Request newRequest = newRequestBuilder.build();
        return chain.proceed(newRequest);
    }

    private String passThrough(String originUrl) {
        return originUrl;
    }

    private String buildSignedUrl(Request request) {
        HttpUrl httpUrl = request.url();
        String baseUrl = httpUrl.toString();
        SignParams params = new SignParams();
        // Saved so these original names can be removed again before appending, because they are
        // already in the URL.
        Set<String> paramNames = httpUrl.queryParameterNames();
        for (String paramName : paramNames) {
            // For a repeated name, queryParameter returns only the first value, so only that value
            // is signed.
            String value = httpUrl.queryParameter(paramName);
            params.putParam(paramName, value);
        }

        String sessionId = HttpClientManager.getSessionId();
        if (!TextUtils.isEmpty(sessionId)) {
            params.putParam("session", sessionId);
        }
        // timestamp is seconds string
        if (!TimeUtils.isServerTimeSet() && NetworkUtils.isNetworkAvailable(AndroidUtils.getAppContext())) {
            TimeStamp stamp = null;
            try {
                TimeStampFetcher stampFetcher = new TimeStampFetcher();
                stamp = stampFetcher.fetch();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            if (stamp != null) {
                TimeUtils.setServerTime(stamp.mTimeStamp);
            }
        }

        // Milliseconds become whole seconds, e.g. 12345678 ms gives "12345".
        long serverTimeSeconds = TimeUtils.getServerTimeMillis() / 1000;
        String timestamp = String.valueOf(serverTimeSeconds);
        params.putParam("timestamp", timestamp);
        String clientInfo = AppInfoUtils.getCommonParams();
        params.putParam("client_info", clientInfo);

        // Do sign
        if (TextUtils.isEmpty(params.getParam("_abr_"))) {
            Uri uri = null;
            try {
                uri = Uri.parse(baseUrl);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            if (uri != null) {
                StringBuilder sbPath = new StringBuilder();
                List<String> paths = uri.getPathSegments();
                // getPathSegments gives decoded segments, so the rebuilt path uses decoded text
                // and drops a trailing slash: "/a/b/" becomes "/a/b".
                for (int i = 0; i < paths.size(); i++) {
                    sbPath.append("/").append(paths.get(i));
                }
                // The path is rebuilt from its segments, and the query is sorted and not
                // URL-encoded, e.g. "/a/b?k=v&timestamp=12345".
                String pathAndQuery = sbPath.toString() + params.toQueryString();
                String postBody = request.header("sign_post_body");
                // 源串规则：'01\n' . method . "\n" . post body . "\n" . url path + query . "\n". timestamp
                String signStr = "01" + "\n" + request.method() + "\n"
                        + (TextUtils.isEmpty(postBody) ? "" : postBody)
                        + "\n"
                        + pathAndQuery
                        + "\n"
                        + timestamp;
                if (LogUtils.debugEnabled) {
                    Log.e("BaseApiRequest", signStr);
                }
                String abr = null;
                try {
                    // The value is "01", then the 40 hex digits of the HMAC-SHA1, then the seconds
                    // in hex, all lower-cased. For example, 12345 seconds ends in "3039".
                    abr = "01" + hmacSha1(signStr, NativeUtils.getKey(4)) + Long.toHexString(serverTimeSeconds);
                    abr = abr.toLowerCase();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                // If hashing threw, no _abr_ is added and the sign below is computed without it.
                if (!TextUtils.isEmpty(abr)) {
                    params.putParam("_abr_", abr);
                }
            }

        }

        // 公参参与签名
        String strSignPrefix = new StringBuilder(params.toSignString(true)).toString();

        // 生成sign
        try {
            // The sign covers every parameter, including _abr_, as sorted key-then-value pairs
            // with no separators; {b=2, a=1} gives "a1b2" before salting. If hashing throws, no
            // sign parameter is added.
            String sign = Md5Utils.md5WithSalt(strSignPrefix, true);

            params.putParam("sign", sign.toUpperCase());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // The original query parameters were signed but are dropped here, so appendQuery adds only
        // the new parameters and none are duplicated.
        for (String paramName : paramNames) {
            params.removeParam(paramName);
        }

        baseUrl = appendQuery(baseUrl, params);

        return baseUrl;
    }

    private String appendQuery(String connectUrl, SignParams queryParams) {
        if (queryParams != null) {
            // Uses the URL-encoded, unsorted form, not the unencoded form that was signed.
            String baseQueryString = queryParams.toSignString(false);
            // For example, "/p" becomes "/p?a=1", while "/p?k=v" becomes "/p?k=v&a=1".
            if (!connectUrl.contains("?")) {
                connectUrl = connectUrl + "?" + baseQueryString;
            } else {
                connectUrl = connectUrl + "&" + baseQueryString;
            }
        }
        return connectUrl;
    }

    private static final String ENCODE = "UTF-8";
    private static final String HMAC_SHA1 = "HmacSHA1";
    /**
     * 加密算法，生成数字签名
     */
    public static String hmacSha1(String encryptString, String key)
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException {
        // Both the key and the message are converted to UTF-8 bytes.
        byte[] data = key.getBytes(ENCODE);
        // 根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
        SecretKeySpec secretKey = new SecretKeySpec(data, HMAC_SHA1);
        // 生成一个指定 Mac 算法 的 Mac 对象
        Mac mac = Mac.getInstance(HMAC_SHA1);
        // 用给定密钥初始化 Mac 对象
        mac.init(secretKey);
        byte[] text = encryptString.getBytes(ENCODE);
        // 完成 Mac 操作
        byte[] digest = mac.doFinal(text);
        return toHex(digest);
    }

    /**
     * Each byte becomes two upper-case hex digits, negatives included: (byte) -1 gives "FF" and 10
     * gives "0A".
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder ret = new StringBuilder();
        for (byte b : bytes) {
            ret.append(String.format("%02X", b));
        }
        return ret.toString();
    }
}
