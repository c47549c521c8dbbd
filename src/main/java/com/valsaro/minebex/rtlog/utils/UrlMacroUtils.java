/*
 * Fills placeholder macros in report URLs: each name in macroNames is replaced by a fixed value or
 * an entry from the caller's map, then any remaining __word__ token is removed. It also provides
 * UTF-8 URL encoding and Base64 decoding helpers, which signal failure by returning null or the
 * unchanged input.
 */
package com.valsaro.minebex.rtlog.utils;

import android.util.Base64;

import java.net.URLEncoder;
import java.util.Map;

public class UrlMacroUtils {

    /**
     * Delays in milliseconds: 5000, 30000 and 60000.
     */
    public static final long[] retryIntervals = {5 * 1000, 30 * 1000, 60 * 1000};

    private static final String appName;

    public static final String[] macroNames = {"__OS__", "__IMEI__", "__ANDROIDID__", "__ANDROIDID1__", "__MAC__", "__MAC1__", "__APP__", "__REQUESTID__"};

    static {
        // Encoded once when the class loads and inserted as-is for __APP__.
        appName = urlEncode("示例");
    }

    /**
     * 替换url中的宏，未识别的宏被移除
     *
     * @param url 含宏的url
     * @param macroMap 宏对应的取值
     * @return 替换后的url
     */
    public static String replaceMacros(String url, Map<String, String> macroMap) {
        // Macros are processed in array order. "__ANDROIDID__" is not a substring of
        // "__ANDROIDID1__", and the same holds for the MAC pair, so each replace touches only its
        // own token.
        for (String macro : macroNames) {
            if (url.contains(macro)) {
                if ("__OS__".equals(macro)) {
                    // __OS__ always becomes "0", whatever macroMap holds.
                    url = url.replace(macro, "0");
                } else if ("__APP__".equals(macro)) {
                    url = url.replace(macro, appName);
                } else if ("__IMEI__".equals(macro)) {
                    // A null map or a missing key replaces the macro with an empty string instead
                    // of leaving it; map values are inserted without URL encoding.
                    if(macroMap != null && macroMap.get("imei") != null) {
                        url = url.replace(macro, macroMap.get("imei"));
                    }else{
                        url = url.replace(macro, "");
                    }
                } else if ("__ANDROIDID__".equals(macro)) {
                    if(macroMap != null && macroMap.get("android_id") != null) {
                        url = url.replace(macro, macroMap.get("android_id"));
                    }else{
                        url = url.replace(macro, "");
                    }
                } else if ("__ANDROIDID1__".equals(macro)) {
                    if(macroMap != null && macroMap.get("android_id1") != null) {
                        url = url.replace(macro, macroMap.get("android_id1"));
                    }else{
                        url = url.replace(macro, "");
                    }
                } else if ("__MAC__".equals(macro)) {
                    if(macroMap != null && macroMap.get("mac") != null) {
                        url = url.replace(macro, macroMap.get("mac"));
                    }else{
                        url = url.replace(macro, "");
                    }
                } else if ("__MAC1__".equals(macro)) {
                    if(macroMap != null && macroMap.get("mac1") != null) {
                        url = url.replace(macro, macroMap.get("mac1"));
                    }else{
                        url = url.replace(macro, "");
                    }
                } else if ("__REQUESTID__".equals(macro)) {
                    if(macroMap != null && macroMap.get("android_id1") != null) {
                        url = url.replace(macro, macroMap.get("android_id1"));
                    }else{
                        url = url.replace(macro, "");
                    }
                }
            }
        }
        // Removes any leftover token of word characters between double underscores; for example,
        // "os=__OS__&imei=__IMEI__&t=__TS__" with map {imei=123} becomes "os=0&imei=123&t=".
        url = url.replaceAll("__\\w+__", "");
        return url;
    }

    public static String urlEncode(String str) {
        String result = null;
        if (str != null) {
            try {
                // Uses form encoding, so a space becomes "+"; the method returns null for null
                // input or on failure.
                result = URLEncoder.encode(str, "UTF-8");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    public static String base64Decode(String str) {
        // Starts as the input, so a failed decode returns the string unchanged.
        String result = str;
        try {
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            result = new String(bytes, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
