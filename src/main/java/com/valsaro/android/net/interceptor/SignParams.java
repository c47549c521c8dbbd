/*
 * Collects request parameters by name and renders them three ways. For signing, it gives sorted
 * key-value pairs joined with no separators. For appending, it gives URL-encoded pairs joined with
 * "&" in map order. It also gives a sorted, unencoded query string starting with "?". A null key
 * or value is ignored on insert, and a repeated key keeps its latest value.
 */
package com.valsaro.android.net.interceptor;

import android.support.v4.util.ArrayMap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;

/**
 * 用来表示当前的参数表
 */
public class SignParams {


    /**
     * ArrayMap iteration order is not insertion order, so only the two sorted renderings have a
     * fixed order.
     */
    private Map<String, String> params = new ArrayMap<>();

    public void putParam(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    public String getParam(String key) {
        return params.get(key);
    }

    public void removeParam(String key) {
        params.remove(key);
    }

    private String toSortedConcat() {
        StringBuilder sb = new StringBuilder();

        Object[] objs = params.keySet().toArray();

        // The keys are Strings, so this sorts by UTF-16 code unit: "_abr_" sorts after "Z" but
        // before "a".
        Arrays.sort(objs);

        for (Object obj : objs) {
            sb.append(obj).append(params.get(obj));
        }

        return sb.toString();
    }

    private String toUrlEncoded() throws UnsupportedEncodingException {
        StringBuilder stringBuilder = new StringBuilder();
        for (Object o : params.keySet()) {
            String key = URLEncoder.encode((String) o, "UTF-8");
            // URLEncoder form-encodes, so "a b&c" becomes "a+b%26c".
            String value = URLEncoder.encode(params.get(o), "UTF-8");
            // XXX 是否需要排序
            if (stringBuilder.length() > 0) {
                stringBuilder.append("&");
            }
            stringBuilder.append(key).append("=").append(value);
        }
        return stringBuilder.toString();
    }


    /**
     * If encoding fails, the unsorted branch returns an empty string.
     */
    public String toSignString(boolean isSort) {
        String signString = "";
        if (isSort) {
            signString = toSortedConcat();
        } else {
            try {
                signString = toUrlEncoded();
            } catch (UnsupportedEncodingException e) {
            }
        }
        return signString;
    }


    public String toQueryString() {
        StringBuilder sb = new StringBuilder();

        // An empty map gives an empty string, not "?".
        String[] keysArray = new String[params.size()];
        keysArray = params.keySet().toArray(keysArray);

        Arrays.sort(keysArray);

        for (String key : keysArray) {
            String value = params.get(key);
            if (sb.length() > 0) {
                sb.append("&");
            } else {
                sb.append("?");
            }
            // Neither keys nor values are encoded here, e.g. {k=v, a=1} gives "?a=1&k=v".
            sb.append(key).append("=").append(value);
        }

        return sb.toString();
    }
}
