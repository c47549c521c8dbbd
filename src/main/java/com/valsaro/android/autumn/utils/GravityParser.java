/*
 * Converts a gravity style string into an Android Gravity bit mask, handling single keywords and a
 * fixed set of two-part corner combinations.
 */
package com.valsaro.android.autumn.utils;

import android.view.Gravity;

import com.google.gson.JsonObject;

public class GravityParser {
    public static int gravity(JsonObject styles) {
        String value = "";
        if (styles.has("gravity")) {
            value = styles.get("gravity").getAsString();
        }
        // Absent or unrecognized values, including the empty string, keep this START | TOP
        // default.
        int gravity = Gravity.START | Gravity.TOP;
        switch (value) {
            case "left":
                gravity =  Gravity.LEFT;
                break;
            case "right":
                gravity =  Gravity.RIGHT;
                break;
            case "top":
                gravity =  Gravity.TOP;
                break;
            case "bottom":
                gravity = Gravity.BOTTOM;
                break;
            case "center":
                gravity = Gravity.CENTER;
                break;
            case "center_vertical":
                gravity = Gravity.CENTER_VERTICAL;
                break;
            case "center_horizontal":
                gravity = Gravity.CENTER_HORIZONTAL;
                break;
            // Combined values must match exactly, in either order and with no spaces around the
            // bar, so left | bottom or center|bottom fall through to the default; these cases set
            // one horizontal and one vertical bit, while a single keyword sets only one axis.
            case "left|bottom":
            case "bottom|left":
                gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case "right|bottom":
            case "bottom|right":
                gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case "left|top":
            case "top|left":
                gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case "right|top":
            case "top|right":
                gravity = Gravity.RIGHT | Gravity.TOP;
                break;

        }
        return gravity;
    }
}
