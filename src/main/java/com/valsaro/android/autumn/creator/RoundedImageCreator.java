/*
 * Creates a RoundedImageView for an element and registers it with the view binder under the
 * element's key. Update applies the rounded-image style read from the element and ignores its
 * third argument.
 */
package com.valsaro.android.autumn.creator;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.valsaro.android.autumn.styles.RoundedImageStyles;
import com.valsaro.android.autumn.viewholder.AutumnViewBinder;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * round image
 */

public class RoundedImageCreator extends BaseViewCreator {
    @Override
    public void update(View v, JsonObject item, JsonObject binding) {
        updateRoundedImageView((RoundedImageView) v, item, binding);
    }

    @Override
    public View create(ViewGroup parent, JsonObject item, AutumnViewBinder viewBinder) {
        return createRoundedImageView(parent, item, viewBinder);
    }

    public void updateRoundedImageView(RoundedImageView img, JsonObject item, JsonObject styleStringMap) {
        RoundedImageStyles.applyRoundedImage(img, item);
    }

    public RoundedImageView createRoundedImageView(ViewGroup parent, JsonObject item, AutumnViewBinder viewBinder) {
        String key = item.get("key").getAsString();
        // The view starts with no image and no rounding; corner styling is applied only on update.
        RoundedImageView img = new RoundedImageView(parent.getContext());
        bindTags(img, item);
        viewBinder.putView(key, img);
        return img;
    }
}
