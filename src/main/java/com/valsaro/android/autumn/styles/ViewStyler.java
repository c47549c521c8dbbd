/*
 * Applies background color, border and background image from a template style object to a view.
 * Color and border share one GradientDrawable, which is set synchronously. The background image
 * loads asynchronously and, once a bitmap arrives, replaces whatever background the view has,
 * including that drawable.
 */
package com.valsaro.android.autumn.styles;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonObject;
import com.valsaro.minebex.imageloader.ImageLoadListener;
import com.valsaro.minebex.imageloader.ImageLoader;

/**
 * 用于应用模板中的style
 */
public class ViewStyler {
    private static final String STYLE_BACKGROUND_COLOR = "background-color";
    private static final String STYLE_BACKGROUND_IMAGE = "background-image";
    private static final String STYLE_BORDER_COLOR = "border-color";
    private static final String STYLE_BORDER_WIDTH = "border-width";

    /**
     * 目前只支持 background/border 属性
     */
    public static void applyStyle(final View view, // 要设置的view
                                  JsonObject styleJson) {
        // Null or empty styles leave the view untouched.
        if (styleJson == null || styleJson.size() == 0) return;

        String bgColor = null;
        if (styleJson.has(STYLE_BACKGROUND_COLOR)) {
            bgColor = styleJson.get(STYLE_BACKGROUND_COLOR).getAsString();
        }

        String borderColor = null;
        if (styleJson.has(STYLE_BORDER_COLOR)) {
            borderColor = styleJson.get(STYLE_BORDER_COLOR).getAsString();
        }

        float borderWidth = 0;
        if (styleJson.has(STYLE_BORDER_WIDTH)) {
            // The width is read as a float but truncated to whole pixels for the stroke, so 2.7
            // becomes 2.
            borderWidth = styleJson.get(STYLE_BORDER_WIDTH).getAsFloat();
        }

        // The empty-string default means no load starts unless background-image is set.
        String backgroundImage = "";
        if (styleJson.has(STYLE_BACKGROUND_IMAGE)) {
            backgroundImage = styleJson.get(STYLE_BACKGROUND_IMAGE).getAsString();
        }

        // A drawable is built only for a color, or for a positive width together with a border
        // color; a border color alone, with width 0, changes nothing.
        if (!TextUtils.isEmpty(bgColor) || (borderWidth > 0 && !TextUtils.isEmpty(borderColor))) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            if (!TextUtils.isEmpty(bgColor)) {
                // Color.parseColor throws IllegalArgumentException on strings it cannot parse.
                // Catching it separately for each property lets a bad background color still leave
                // a valid border applied, and vice versa.
                try {
                    gradientDrawable.setColor(Color.parseColor(bgColor));
                } catch (IllegalArgumentException e) {

                }
            }

            if (borderWidth > 0 && !TextUtils.isEmpty(borderColor)) {
                try {
                    gradientDrawable.setStroke((int) borderWidth, Color.parseColor(borderColor));
                } catch (IllegalArgumentException e) {

                }
            }

            // On releases below JELLY_BEAN the built drawable is discarded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(gradientDrawable);
            }
        }

        if (!TextUtils.isEmpty(backgroundImage)) {
            ImageLoader.with(view.getContext()).load(backgroundImage)
                    .listener(new ImageLoadListener() {
                        @Override
                        public void onLoadStarted() {
                        }

                        @Override
                        public void onLoadFailed() {
                        }

                        @Override
                        public void onLoadSuccessed(Bitmap result, Object imageRequestParams) {
                            // Only a non-null bitmap is applied; start and failure events are
                            // ignored, which leaves the earlier background in place.
                            if (result != null && result instanceof Bitmap) {
                                try {
                                    BitmapDrawable drawable = new BitmapDrawable(result);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        view.setBackground(drawable);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }).request();
        }
    }
}
