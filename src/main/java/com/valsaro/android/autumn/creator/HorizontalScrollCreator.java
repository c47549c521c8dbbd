/*
 * Builds a horizontal scroll container by inflating a layout that holds a FlexboxLayout, and
 * places the element's children in that inner flexbox rather than in the scroll view itself.
 * Children come from the creators registered for their tags and share the caller's view binder.
 * Updating applies the general view style and then the overflow style, both read from the element.
 */
package com.valsaro.android.autumn.creator;

import com.valsaro.android.base.R;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valsaro.android.autumn.creator.manager.ElementRegistry;
import com.valsaro.android.autumn.styles.OverflowStyles;
import com.valsaro.android.autumn.styles.ViewStyler;
import com.valsaro.android.autumn.viewholder.AutumnViewBinder;

/**
 * autumn-horizontalscrollview
 */

public class HorizontalScrollCreator extends BaseViewCreator {
    private static final String TAG = HorizontalScrollCreator.class.getSimpleName();

    @Override
    public void update(View v, JsonObject item, JsonObject style) {
        updateHorizontalScroll((HorizontalScrollView) v, item, style);
    }

    @Override
    public View create(ViewGroup parent, JsonObject item, AutumnViewBinder viewBinder) {
        return createHorizontalScroll(parent, item, viewBinder);
    }

    public HorizontalScrollView createHorizontalScroll(ViewGroup parent, JsonObject item,
                                                    AutumnViewBinder viewBinder) {
        String key = item.get("key").getAsString();
        // Inflating without attaching leaves it to the caller to add the returned view to its
        // parent.
        HorizontalScrollView horizontalScrollView = (HorizontalScrollView) LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.view_autumn_hscrollview, parent, false);
        bindTags(horizontalScrollView, item);

        viewBinder.putView(key, horizontalScrollView);
        // The inflated layout must contain a FlexboxLayout with this id, since all children go
        // into it; a HorizontalScrollView can host only one direct child.
        FlexboxLayout flexboxLayout = (FlexboxLayout) horizontalScrollView.findViewById(
                R.id.template_autumn_hscrollview_flex_container);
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
                    // Children with unregistered tags are logged and skipped.
                    Log.e(TAG, "Autumn ViewCreator unregister");
                }
            }
        }
        return horizontalScrollView;
    }

    public void updateHorizontalScroll(HorizontalScrollView horizontalScrollView, JsonObject item,
                                    JsonObject style) {
        ViewStyler.applyStyle(horizontalScrollView, item);
        // Overflow is applied after the general style, both taken from the element; the style
        // argument is unused.
        OverflowStyles.applyOverflow(horizontalScrollView, item);
    }
}
