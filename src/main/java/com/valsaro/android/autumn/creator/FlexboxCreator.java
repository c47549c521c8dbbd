/*
 * Builds a FlexboxLayout for a container element and, recursively, views for its children through
 * the creators registered for their tags, added in array order. Every child is created with the
 * same view binder, so every key in the subtree goes to one binder. Updating applies only the
 * general view style taken from the element; the style argument is unused.
 */
package com.valsaro.android.autumn.creator;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valsaro.android.autumn.creator.manager.ElementRegistry;
import com.valsaro.android.autumn.styles.ViewStyler;
import com.valsaro.android.autumn.viewholder.AutumnViewBinder;

/**
 * autumn-flexbox.
 */

public class FlexboxCreator extends BaseViewCreator {

    private static final String TAG = FlexboxCreator.class.getSimpleName();

    @Override
    public void update(View v, JsonObject item, JsonObject style) {
        updateFlexbox((FlexboxLayout) v, item, style);
    }

    @Override
    public View create(ViewGroup parent, JsonObject item, AutumnViewBinder viewBinder) {
        return createFlexbox(parent, item, viewBinder);
    }

    public void updateFlexbox(FlexboxLayout flexboxLayout, JsonObject item, JsonObject style) {
        ViewStyler.applyStyle(flexboxLayout, item);
    }

    public FlexboxLayout createFlexbox(ViewGroup parent, JsonObject item,
            AutumnViewBinder viewBinder) {
        String key = item.get("key").getAsString();
        FlexboxLayout flexboxLayout = new FlexboxLayout(parent.getContext());
        bindTags(flexboxLayout, item);

        viewBinder.putView(key, flexboxLayout);
        // An element without a children array yields an empty container; each child entry must be
        // a JSON object with a tag.
        JsonArray childrenArray = item.getAsJsonArray("children");
        if (childrenArray != null) {
            for (int i = 0; i < childrenArray.size(); i++) {
                JsonObject child = (JsonObject) childrenArray.get(i);
                String tag = child.get("tag").getAsString();
                ViewCreator childCreator = ElementRegistry.getInstance().get(tag);
                if (childCreator != null) {
                    View childView = childCreator.create(flexboxLayout, child, viewBinder);
                    flexboxLayout.addView(childView);
                } else {
                    // A child with an unregistered tag is logged and skipped, so the remaining
                    // children are still built.
                    Log.e(TAG, "Autumn ViewCreator unregister");
                }
            }
        }
        return flexboxLayout;
    }
}
