/*
 * Reads border width, corner radius, border color and content mode from a JSON style and applies
 * them to a RoundedImageView, translating the content mode into an ImageView scale type. Keys that
 * are missing fall back to a zero border width, a zero radius, a black border color and fit-center
 * scaling, and all four properties are set together in one step at the end.
 */
package com.valsaro.android.autumn.styles;

import android.graphics.Color;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.valsaro.android.autumn.utils.DimensionParser;
import com.makeramen.roundedimageview.RoundedImageView;

public class RoundedImageStyles {

    public static void applyRoundedImage(RoundedImageView imageView, JsonObject style) {
        float border_width = 0;
        float border_radius = 0;
        String border_color = "#000000";
        String content_mode = "fitCenter";

        // A null or empty style returns early, so the view keeps whatever border, radius and scale
        // type it already had instead of being reset to the defaults.
        if (style == null || style.size() == 0) {
            return;
        }
        if (style.has("border-width")) {
            // The width is read as a raw float, while the radius below is passed through
            // DimensionParser.toPixels with the view's context, so only the radius is treated as a
            // dimension string.
            border_width = style.get("border-width").getAsFloat();
        }
        if (style.has("border-radius")) {
            border_radius = DimensionParser.toPixels(imageView.getContext(), style.get("border-radius").getAsString());
        }
        if (style.has("border-color")) {
            border_color = style.get("border-color").getAsString();
        }
        if (style.has("content-mode")) {
            content_mode = style.get("content-mode").getAsString();
        }

        setScaleType(imageView, content_mode, border_width, border_radius, border_color);
    }

    private static void setScaleType(RoundedImageView imageView, String content_mode, float border_width, float corner_radii, String border_color) {
        ImageView.ScaleType type;
        switch (content_mode) {
            case "scale-aspect-fill":
                type = ImageView.ScaleType.CENTER_CROP;
                break;
            case "scale-aspect-fit":
                type = ImageView.ScaleType.CENTER_INSIDE;
                break;
            case "scale-fill":
                type = ImageView.ScaleType.FIT_XY;
                break;
            case "redraw":
                type = ImageView.ScaleType.MATRIX;
                break;
            case "center":
                type = ImageView.ScaleType.CENTER;
                break;
            case "top-left":
                type = ImageView.ScaleType.FIT_START;
                break;
            case "bottom-right":
                type = ImageView.ScaleType.FIT_END;
                break;
            // Unrecognised modes, including the default fitCenter string, end up here as
            // FIT_CENTER; for example content-mode top-left gives FIT_START and scale-aspect-fill
            // gives CENTER_CROP.
            default:
                // fitCenter
                type = ImageView.ScaleType.FIT_CENTER;
                break;
        }
        imageView.setBorderWidth(border_width);
        // Color.parseColor throws IllegalArgumentException on a color string it cannot parse, and
        // that exception is not caught in this method.
        imageView.setBorderColor(Color.parseColor(border_color));
        imageView.setCornerRadius(corner_radii);
        imageView.setScaleType(type);
    }
}
