/*
 * Builds a FrameLayout for a container element and fills it with child views from the creators
 * registered for each child's tag, so nested containers recurse through the registry. All children
 * share the caller's view binder. Update applies only the general view style from the element and
 * leaves the style argument unused.
 */
package com.valsaro.android.autumn.creator;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valsaro.android.autumn.creator.manager.ElementRegistry;
import com.valsaro.android.autumn.styles.ViewStyler;
import com.valsaro.android.autumn.viewholder.AutumnViewBinder;

public class FrameLayoutCreator extends BaseViewCreator {

    private static final String TAG = FrameLayoutCreator.class.getSimpleName();

    @Override
    public void update(View v, JsonObject item, JsonObject style) {
        updateFrameLayout((FrameLayout) v, item, style);
    }

    @Override
    public View create(ViewGroup parent, JsonObject item, AutumnViewBinder viewBinder) {
        return createFrameLayout(parent, item, viewBinder);
    }

    public void updateFrameLayout(FrameLayout frameLayout, JsonObject item, JsonObject style) {
        ViewStyler.applyStyle(frameLayout, item);
    }

    public FrameLayout createFrameLayout(ViewGroup parent, JsonObject item,
                                         AutumnViewBinder viewBinder) {
        // The key is required; the container is handed to the binder before its children, so the
        // binder receives the parent first.
        String key = item.get("key").getAsString();
        FrameLayout frameLayout = new FrameLayout(parent.getContext());
        bindTags(frameLayout, item);

        viewBinder.putView(key, frameLayout);
        JsonArray childrenArray = item.getAsJsonArray("children");
        if (childrenArray != null) {
            for (int i = 0; i < childrenArray.size(); i++) {
                JsonObject child = (JsonObject) childrenArray.get(i);
                String tag = child.get("tag").getAsString();
                ViewCreator childCreator = ElementRegistry.getInstance().get(tag);
                if (childCreator != null) {
                    // Each child is created with this frame as its parent and then added, in the
                    // order of the children array; unknown tags are logged and left out.
                    View childView = childCreator.create(frameLayout, child, viewBinder);
                    frameLayout.addView(childView);
                } else {
                    Log.e(TAG, "Autumn ViewCreator unregister");
                }
            }
        }
        return frameLayout;
    }
}
