/*
 * Builds the drawables that the theme models use.
 */
package com.obterel.yuerbao.theme;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

public class ThemeDrawableUtils {
    public static StateListDrawable createStateDrawable(Drawable normal, Drawable highlighted) {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so the pressed and selected
        // entries must come before the empty set, which matches every state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, highlighted);
        drawable.addState(new int[]{android.R.attr.state_selected}, highlighted);
        drawable.addState(new int[0], normal);
        return drawable;
    }

    public static Drawable loadDrawable(String url) {
        Object drawable = null;
        if(!TextUtils.isEmpty(url)){
            // Tries the cache first and falls back to a full synchronous load; any result that is
            // not a BitmapDrawable, or an empty url, yields null.
            drawable = ImageLoader.with(AndroidUtils.getAppContext()).load(url).fromCache().getSync();
            if(drawable == null){
                drawable = ImageLoader.with(AndroidUtils.getAppContext()).load(url).getSync();
            }
            if (drawable instanceof BitmapDrawable) {
                return (BitmapDrawable) drawable;
            }
        }
        return null;
    }

    public ThemeDrawableUtils(){}
}
