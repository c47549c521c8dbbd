/*
 * Feeds a ViewPager from a JSON array of page items. Each page gets a fresh view tree, built by
 * the creator registered for the item's tag and styled with the one shared page object. With two
 * or more items, the page count is made huge and positions wrap around the items, so the pager can
 * be swiped on and on. Pages are removed from the container when destroyed, not recycled.
 */
package com.valsaro.android.autumn.adapter;

import com.valsaro.android.base.R;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valsaro.android.autumn.creator.ViewCreator;
import com.valsaro.android.autumn.creator.manager.ElementRegistry;
import com.valsaro.android.autumn.styles.StyleSheetApplier;
import com.valsaro.android.autumn.viewholder.AutumnViewBinder;

/**
 * The Viewpager Adapter
 */

public class AutumnPagerAdapter extends PagerAdapter {
    private Context mContext;
    private JsonArray mItems;
    private JsonObject mPageObject;

    public AutumnPagerAdapter(Context context, JsonArray items, JsonObject pageObject) {
        this.mContext = context;
        this.mItems = items;
        this.mPageObject = pageObject;
    }

    @Override
    public int getCount() {
        if (mItems == null || mItems.size() == 0) {
            return 0;
        } else if (mItems.size() == 1) {
            return 1;
        }
        // instantiateItem wraps positions by modulo: with 3 items, position 7 shows item 1.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the added FrameLayout itself as the page key, so an identity
        // comparison is enough.
        return view == o;
    }

    // to support infinite scrolling
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        JsonObject item = mItems.get(position % mItems.size()).getAsJsonObject();
        FrameLayout layout = (FrameLayout) LayoutInflater.from(container.getContext())
                .inflate(R.layout.view_autumn_lv_item, container, false);
        String tag = item.get("tag").getAsString();
        ViewCreator creator = ElementRegistry.getInstance().get(tag);
        AutumnViewBinder viewBinder = new AutumnViewBinder(mContext, mPageObject);
        View view = creator.create((ViewGroup) layout, item, viewBinder);
        StyleSheetApplier.applyToView(view, mPageObject);
        layout.addView(view);
        container.addView(layout);
        viewBinder.bindChildren(item);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
