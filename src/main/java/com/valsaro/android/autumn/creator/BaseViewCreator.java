/*
 * Common base for view creators; it supplies the helper that copies an element's identity onto its
 * view.
 */
package com.valsaro.android.autumn.creator;

import com.valsaro.android.base.R;
import android.view.View;

import com.google.gson.JsonObject;

/**
 * Base View Creator
 */

public abstract class BaseViewCreator<T extends View> implements ViewCreator<T> {

    /**
     * Binds keys and tags to the view
     */
    protected static void bindTags(View view, JsonObject item) {
        // The key, class and tag members must all be present as strings. They are stored as view
        // tags so later steps, such as TextCreator's p/span check, can read them.
        String key = item.get("key").getAsString();
        String cssClass = item.get("class").getAsString();
        String tag = item.get("tag").getAsString();
        view.setTag(R.id.autumn_key, key);
        view.setTag(R.id.autumn_css_class, cssClass);
        view.setTag(R.id.autumn_tag, tag);
    }
}
