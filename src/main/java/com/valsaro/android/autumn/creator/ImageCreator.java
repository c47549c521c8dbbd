/*
 * Creates an empty ImageView for an element and hands it to the view binder under the element's
 * key. Updating sets only the scale type taken from the element and leaves the binding argument
 * unused.
 */
package com.valsaro.android.autumn.creator;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.valsaro.android.autumn.styles.ImageStyler;
import com.valsaro.android.autumn.viewholder.AutumnViewBinder;

/**
 * autum-img
 */

public class ImageCreator extends BaseViewCreator {
    @Override
    public void update(View v, JsonObject item, JsonObject binding) {
        updateImageView((ImageView) v, item, binding);
    }

    @Override
    public View create(ViewGroup parent, JsonObject item, AutumnViewBinder viewBinder) {
        return createImageView(parent, item, viewBinder);
    }

    public void updateImageView(ImageView imageView, JsonObject item, JsonObject binding) {
        ImageStyler.applyScaleType(imageView, item);
    }

    public ImageView createImageView(ViewGroup parent, JsonObject item, AutumnViewBinder viewBinder) {
        String key = item.get("key").getAsString();
        // The view is created with no drawable and no style; neither creation nor update sets
        // image content.
        ImageView imageView = new ImageView(parent.getContext());
        bindTags(imageView, item);
        viewBinder.putView(key, imageView);
        return imageView;
    }
}
