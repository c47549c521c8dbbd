/*
 * Reports whether an element's tag value is p or span; the element must have a tag member.
 */
package com.valsaro.android.autumn.constant;

import com.google.gson.JsonObject;

/**
 * Utilities for tags.
 */

public class TagUtils {
    public static boolean isInlineTag(JsonObject item) {
        String tag = item.get("tag").getAsString();
        return "p".equals(tag) || "span".equals(tag);
    }
}
