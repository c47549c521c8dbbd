/*
 * Builds a vertical scroll container by inflating a ScrollView layout whose inner LinearLayout
 * receives the children. Each child is made by the creator registered for its tag and shares the
 * caller's view binder. Updating applies the general view style and then the overflow style, both
 * from the element. The structure mirrors the horizontal variant, but here the inner container is
 * a LinearLayout, not a FlexboxLayout.
 */
package com.valsaro.android.autumn.creator;

import com.valsaro.android.base.R;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valsaro.android.autumn.creator.manager.ElementRegistry;
import com.valsaro.android.autumn.styles.OverflowStyles;
import com.valsaro.android.autumn.styles.ViewStyler;
import com.valsaro.android.autumn.viewholder.AutumnViewBinder;

/**
 * autumn-scrollview
 */
public class ScrollCreator extends BaseViewCreator {

    private static final String TAG = ScrollCreator.class.getSimpleName();

    @Override
    public void update(View v, JsonObject item, JsonObject style) {
        updateScrollView((ScrollView) v, item, style);
    }

    @Override
    public View create(ViewGroup parent, JsonObject item, AutumnViewBinder viewBinder) {
        return createScrollView(parent, item, viewBinder);
    }

    public void updateScrollView(ScrollView scrollView, JsonObject item, JsonObject style) {
        ViewStyler.applyStyle(scrollView, item);
        OverflowStyles.applyOverflow(scrollView, item);
    }

    public ScrollView createScrollView(ViewGroup parent, JsonObject item,
            AutumnViewBinder viewBinder) {
        String key = item.get("key").getAsString();
        ScrollView scrollView = (ScrollView) LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.view_autumn_vscrollview, parent, false);
        bindTags(scrollView, item);

        viewBinder.putView(key, scrollView);
        // The layout must contain a LinearLayout with this id; children go there because a
        // ScrollView can host only one direct child.
        LinearLayout linearLayout = (LinearLayout) scrollView
                .findViewById(R.id.template_autumn_vscrollview_flex_container);
        JsonArray childrenArray = item.getAsJsonArray("children");
        if (childrenArray != null) {
            // Each entry in children must be a JSON object with a tag; entries with unregistered
            // tags are logged and skipped, and the rest keep their array order.
            for (int i = 0; i < childrenArray.size(); i++) {
                JsonObject child = (JsonObject) childrenArray.get(i);
                String tag = child.get("tag").getAsString();
                ViewCreator childCreator = ElementRegistry.getInstance().get(tag);
                if (childCreator != null) {
                    View childView = childCreator.create(linearLayout, child, viewBinder);
                    linearLayout.addView(childView);
                } else {
                    Log.e(TAG, "Autumn ViewCreator unregister");
                }
            }
        }
        return scrollView;
    }
}
