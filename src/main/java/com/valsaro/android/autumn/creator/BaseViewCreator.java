package com.valsaro.android.autumn.creator;

import android.view.View;

import com.google.gson.JsonObject;
import com.valsaro.android.base.res.ResourceIds;

/**
 * Base View Creator
 */

public abstract class BaseViewCreator<T extends View> implements ViewCreator<T> {

    /**
     * Binds keys and tags to the view
     */
    protected static void bindTags(View view, JsonObject item) {
        // The item must carry string "key", "class" and "tag". If any is missing, this throws.
        String key = item.get("key").getAsString();
        String cssClass = item.get("class").getAsString();
        String tag = item.get("tag").getAsString();
        view.setTag(ResourceIds.autumn_key, key);
        view.setTag(ResourceIds.autumn_css_class, cssClass);
        // TextCreator reads this tag later to tell block text from inline text.
        view.setTag(ResourceIds.autumn_tag, tag);
    }
}
