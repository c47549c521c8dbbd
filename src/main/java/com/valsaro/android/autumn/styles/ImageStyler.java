/*
 * Maps the content-mode value in a style object onto an ImageView scale type.
 */
package com.valsaro.android.autumn.styles;

import android.widget.ImageView;

import com.google.gson.JsonObject;

public class ImageStyler {
    private static final String STYLE_CONTENT_MODE = "content-mode";

    public static void applyScaleType(ImageView image, JsonObject styleJson) {
        // A null or empty style leaves the image's current scale type unchanged; a missing
        // content-mode falls back to fitCenter.
        if (styleJson == null || styleJson.size() == 0) return;
        String contentMode = "fitCenter";
        if (styleJson.has(STYLE_CONTENT_MODE)) {
            contentMode = styleJson.get(STYLE_CONTENT_MODE).getAsString();
        }


        ImageView.ScaleType scaleType;
        // Example: scale-aspect-fill becomes CENTER_CROP, while fitCenter itself and any
        // unrecognised value, such as a misspelt mode, reach the default FIT_CENTER.
        switch (contentMode) {
            case "center":
                scaleType = ImageView.ScaleType.CENTER;
                break;
            case "scale-fill":
                scaleType = ImageView.ScaleType.FIT_XY;
                break;
            case "scale-aspect-fill":
                scaleType = ImageView.ScaleType.CENTER_CROP;
                break;
            case "scale-aspect-fit":
                scaleType = ImageView.ScaleType.CENTER_INSIDE;
                break;
            case "redraw":
                scaleType = ImageView.ScaleType.MATRIX;
                break;
            case "bottom-right":
                scaleType = ImageView.ScaleType.FIT_END;
                break;
            case "top-left":
                scaleType = ImageView.ScaleType.FIT_START;
                break;
            default:
                scaleType = ImageView.ScaleType.FIT_CENTER;
                break;
        }

        image.setScaleType(scaleType);
    }
}
