/*
 * Reads string values out of org.json objects, or out of JSON text, with fallbacks, and flattens
 * an object into a map of non-empty strings. Parse and lookup errors are swallowed, printed only
 * while logErrors is true, and turned into the fallback or null.
 */
package com.valsaro.android.utils;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * Switches stack-trace printing for every JSON failure in this class; it has no effect on
     * return values.
     */
    public static boolean logErrors = true;

    public static String optString(JSONObject jsonObject, String key,
                                   String fallback) {
        // A null object or an empty key returns the fallback without a lookup.
        if (jsonObject == null || TextUtils.isEmpty(key)) {
            return fallback;
        }

        try {
            // getString throws for a missing key, which yields the fallback. Non-string values,
            // such as numbers, are returned as their text.
            return jsonObject.getString(key);
        } catch (JSONException e) {
            if (logErrors) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return fallback;
    }

    public static String optStringFromText(String jsonText, String key,
                                           String fallback) {
        // Empty or null text returns the fallback. Text that is not a JSON object also ends at the
        // fallback.
        if (TextUtils.isEmpty(jsonText)) {
            return fallback;
        }

        try {
            JSONObject jsObj = new JSONObject(jsonText);
            return optString(jsObj, key, fallback);
        } catch (JSONException e) {
            if (logErrors) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return fallback;
    }

    /**
     * Only top-level keys are copied, and entries whose value is empty are dropped. For example,
     * {"a":"x","b":"","c":3} becomes {a=x, c=3}. A null object returns null, while an empty object
     * returns an empty map.
     */
    public static Map<String, String> toStringMap(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        Map<String, String> ret = new HashMap<String, String>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = optString(jsonObject, key, "");
            if (!TextUtils.isEmpty(value)) {
                ret.put(key, value);
            }
        }
        return ret;
    }

    /**
     * Returns null both for empty text and for text that fails to parse, so callers cannot tell
     * the two cases apart.
     */
    public static Map<String, String> parseStringMap(String jsonText) {
        if (TextUtils.isEmpty(jsonText)) {
            return null;
        }

        try {
            JSONObject jsObj = new JSONObject(jsonText);
            return toStringMap(jsObj);
        } catch (JSONException e) {
            if (logErrors) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return null;
    }
}
