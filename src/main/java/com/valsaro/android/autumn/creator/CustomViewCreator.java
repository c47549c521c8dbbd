/*
 * Creates an AutumnBannerView for an element, with no content at creation time. All styling
 * happens in update, which applies the general view style from the element and then the banner's
 * indicator style, taken from both the element and the style object.
 */
package com.valsaro.android.autumn.creator;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.valsaro.android.autumn.styles.ViewStyler;
import com.valsaro.android.autumn.view.AutumnBannerView;
import com.valsaro.android.autumn.viewholder.AutumnViewBinder;

/**
 * Creator for custom views
 */

public class CustomViewCreator extends BaseViewCreator {
    @Override
    public void update(View v, JsonObject item, JsonObject style) {
        // The view must be an AutumnBannerView, as made by create; any other view fails the cast.
        updateCustomView((AutumnBannerView) v, item, style);
    }

    @Override
    public View create(ViewGroup parent, JsonObject item, AutumnViewBinder viewBinder) {
        return createCustomView(parent, item, viewBinder);
    }

    public void updateCustomView(AutumnBannerView bannerView, JsonObject item, JsonObject style) {
        ViewStyler.applyStyle(bannerView, item);
        bannerView.applyIndicatorStyle(item, style);
    }

    public AutumnBannerView createCustomView(ViewGroup parent, JsonObject item,
            AutumnViewBinder viewBinder) {
        String key = item.get("key").getAsString();
        AutumnBannerView bannerView = new AutumnBannerView(parent.getContext());
        bindTags(bannerView, item);
        viewBinder.putView(key, bannerView);
        // do nothing, wait for update
        return bannerView;
    }
}
