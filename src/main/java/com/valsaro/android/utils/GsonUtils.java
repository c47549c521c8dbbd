/*
 * Lazily builds one shared Gson and wraps JSON conversion so that any Throwable is printed and
 * turned into a null result instead of propagating.
 */
package com.valsaro.android.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public final class GsonUtils {
    private static Gson gson;

    /**
     * Double-checked creation under the class lock gives the callers one Gson. serializeNulls
     * writes null fields as JSON null instead of omitting them. disableHtmlEscaping leaves
     * characters such as <, > and & unescaped in output.
     */
    public static Gson getGson() {
        if (gson == null) {
            synchronized (GsonUtils.class) {
                if (gson == null) {
                    gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
                }
            }
        }
        return gson;
    }

    /**
     * Returns null if serialization throws.
     */
    public static String toJson(Object target) {
        String ret = null;
        try {
            ret = getGson().toJson(target);
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
        return ret;
    }

    /**
     * Returns null for unparsable JSON or a type mismatch. Gson also returns null for empty input.
     */
    public static <T> T fromJson(String json, Class<T> target) {
        T ret = null;
        try {
            ret = getGson().fromJson(json, target);
        } catch (Throwable t) {
            ThrowableExtension.printStackTrace(t);
        }
        return ret;
    }

    /**
     * Takes a reflective Type, such as a generic list type, for targets that a Class object cannot
     * describe.
     */
    public static <T> T fromJsonType(String json, Type target) {
        T ret = null;
        try {
            ret = getGson().fromJson(json, target);
        } catch (Throwable t) {
            ThrowableExtension.printStackTrace(t);
        }
        return ret;
    }
}
