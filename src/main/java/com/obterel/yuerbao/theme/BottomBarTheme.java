/*
 * Gson model of the bottom bar theme: a background color or image plus normal/pressed icons for
 * four tabs. load fetches every drawable synchronously and marks the theme valid only if the
 * background and all four tabs load, stopping at the first failure.
 */
package com.obterel.yuerbao.theme;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BottomBarTheme {
    @Expose
    @SerializedName("background_color_new")
    public String backgroundColor;
    @Expose
    @SerializedName("background_image_new")
    public String backgroundImage;

    @Expose
    @SerializedName("moment_tab")
    public TabTheme momentTab;

    @Expose
    @SerializedName("forum_tab")
    public TabTheme forumTab;

    @Expose
    @SerializedName("mine_tab")
    public TabTheme mineTab;

    @Expose
    @SerializedName("message_tab")
    public TabTheme messageTab;

    /**
     * Transient so Gson ignores it; only load fills it.
     */
    public transient Drawable backgroundDrawable;
    /**
     * Stays false until a load in which every part succeeds.
     */
    private boolean valid;



    public void load() {
        // The image takes precedence over the color; a malformed color string makes
        // Color.parseColor throw out of load.
        if (!TextUtils.isEmpty(backgroundImage)) {
            backgroundDrawable = ThemeDrawableUtils.loadDrawable(backgroundImage);
        } else if (!TextUtils.isEmpty(backgroundColor)) {
            backgroundDrawable = new ColorDrawable(Color.parseColor(backgroundColor));
        }

        if (backgroundDrawable == null) {
            valid = false;
            return;
        }

        // The order is moment, forum, message, mine; an early return leaves later tabs without a
        // stateDrawable.
        if (momentTab == null || !momentTab.loadStateDrawable()) {
            valid = false;
            return;
        }

        if (forumTab == null || !forumTab.loadStateDrawable()) {
            valid = false;
            return;
        }

        if (messageTab == null || !messageTab.loadStateDrawable()) {
            valid = false;
            return;
        }

        if (mineTab == null || !mineTab.loadStateDrawable()) {
            valid = false;
            return;
        }

        valid = true;
    }

    public boolean isValid() {
        return valid;
    }



    public class TabTheme {
        @Expose
        @SerializedName("normal_icon_url_big")
        public String normalIconUrl;
        @Expose
        @SerializedName("pressed_icon_url_big")
        public String pressedIconUrl;

        public transient StateListDrawable stateDrawable;


        public boolean loadStateDrawable() {
            Drawable normal = ThemeDrawableUtils.loadDrawable(normalIconUrl);
            Drawable pressed = ThemeDrawableUtils.loadDrawable(pressedIconUrl);
            stateDrawable = ThemeDrawableUtils.createStateDrawable(normal, pressed);
            // stateDrawable is built even when one icon is missing; the return value tells whether
            // both loaded.
            return normal != null && pressed != null;
        }
    }
}
