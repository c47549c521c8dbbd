/*
 * Maps the overflow-x and overflow-y entries of a JSON style onto a view's horizontal and vertical
 * scrollbar flags, and only the values scroll and hidden change anything.
 */
package com.valsaro.android.autumn.styles;

import android.view.View;

import com.google.gson.JsonObject;

public class OverflowStyles {

    public static void applyOverflow(View view, JsonObject style) {
        if (style.has("overflow-x")) {
            String overflow_x = style.get("overflow-x").getAsString();
            // Any other value, such as auto, leaves the current horizontal scrollbar setting as it
            // was; the vertical branch below follows the same rule.
            if (overflow_x.equals("scroll")) {
                view.setHorizontalScrollBarEnabled(true);
            } else if (overflow_x.equals("hidden")) {
                view.setHorizontalScrollBarEnabled(false);
            }
        }
        if (style.has("overflow-y")) {
            String overflow_y = style.get("overflow-y").getAsString();
            if (overflow_y.equals("scroll")) {
                view.setVerticalScrollBarEnabled(true);
            } else if (overflow_y.equals("hidden")) {
                view.setVerticalScrollBarEnabled(false);
            }
        }
    }
}
