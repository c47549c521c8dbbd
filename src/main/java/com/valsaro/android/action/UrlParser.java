/*
 * Splits an action URL into its text before '?' and a map of query params typed as Boolean,
 * Double, Long or String; any parse error yields null.
 */
package com.valsaro.android.action;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class UrlParser {
    public static Pair<String, Map<String, Object>> parse(String actionUrl) {
        try {
            if (TextUtils.isEmpty(actionUrl))
                return null;

            actionUrl = actionUrl.replace("+", "%2b");// 未转码的+会被Uri丢失
            Uri uri = Uri.parse(actionUrl);
            if (uri == null) {
                return null;
            }

            Map<String, Object> params = new HashMap<>();
            // A '?' at position 0 is not treated as a query, so the whole text stays as the key
            // with no params.
            int index = actionUrl.indexOf("?");
            if (index > 0) {
                Set<String> names = uri.getQueryParameterNames();
                for (String name : names) {
                    String value = uri.getQueryParameter(name);

                    if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
                        params.put(name, Boolean.valueOf(value));
                    } else if (value.matches("(\\-|\\+){0,1}\\d*\\.\\d+")) {
                        params.put(name, Double.valueOf(value));
                    } else if (value.matches("\\-{0,1}\\d+")) {
                        params.put(name, Long.valueOf(value));
                    } else {
                        params.put(name, value);
                    }
                }

                actionUrl = actionUrl.substring(0, index);
            }

            return new Pair<>(actionUrl, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
