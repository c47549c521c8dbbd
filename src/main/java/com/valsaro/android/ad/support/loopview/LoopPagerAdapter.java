/*
 * Base adapter for a looping ViewPager. With more than one item, getCount reports
 * Integer.MAX_VALUE and every raw position is reduced modulo the item count. instantiateItem
 * builds pages through the subclass's createItemView, or takes one back from viewCache, which
 * destroyItem refills with weak references keyed by item index. A click notifies the AdRequests
 * provider and then the item click listener. destroy recycles cached bitmaps and drops the items
 * and listener.
 */
package com.valsaro.android.ad.support.loopview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.valsaro.android.ad.AdItem;
import com.valsaro.android.ad.AdRequests;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PageAdapter基类
 * 优化点：
 * 1. 增加View缓存机制，缓存滑出屏幕的View，当再次存在时重用View
 * 2. 增加点击回调
 */
public abstract class LoopPagerAdapter extends PagerAdapter {
    protected List<AdItem> items;
    protected ViewPager viewPager;
    protected Context context;
    protected ItemClickListener itemClickListener;
    /**
     * Set only by setPosition; ImagePagerAdapter passes it to the image placeholder.
     */
    protected int position;
    /**
     * Keyed by item index, not raw position, so several raw positions share one slot and a later
     * put overwrites an earlier one. Weak references let cached views be collected.
     */
    Map<Integer, WeakReference<View>> viewCache = new HashMap<>();

    public LoopPagerAdapter(Context context, List<AdItem> items, ViewPager viewPager) {
        this.context = context;
        this.items = items;
        this.viewPager = viewPager;
        init();
    }

    protected void init() {

    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 多于一项时返回 Integer.MAX_VALUE 以实现循环，否则返回实际数量
     */
    @Override
    public int getCount() {
        // An empty list gives 0 and a single item gives 1, so a lone item does not scroll
        // endlessly.
        return (items.size() > 1) ? Integer.MAX_VALUE : items.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return (arg0 == arg1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int rawPosition) {
        // With 4 items, raw position 9 maps to index 1.
        final int position = rawPosition % items.size();
        final AdItem data = items.get(position);
        String imgPath = data.img;
        View view;
        // A cached view is removed from the cache when taken, and if it was already collected a
        // new one is built.
        if (viewCache.containsKey(position)) {
            WeakReference<View> reference = viewCache.remove(position);
            if (reference != null && reference.get() != null) {
                view = reference.get();
            } else {
                view = createItemView(imgPath, position);
            }
        } else {
            view = createItemView(imgPath, position);
        }

        // The listener is read when the page is built, so one set later only affects pages
        // instantiated after that.
        if (itemClickListener != null) {
            final View clickView = view;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AdRequests.getProvider() != null) {
                        // The provider is notified with the clicked item before the click listener
                        // runs.
                        AdRequests.getProvider().onAdsLoaded(data, context);
                    }
                    itemClickListener.onItemClick(LoopPagerAdapter.this, clickView, position, rawPosition);
                }
            });
        }
        // Index 0 inserts the page at the front of the container's children.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int rawPosition, Object object) {
        View view = ((View) object);
        container.removeView(view);
        int position = rawPosition % items.size();
        WeakReference<View> reference = new WeakReference<>(view);
        // Keeping the removed view lets a later instantiateItem for the same index reuse it.
        viewCache.put(position, reference);
    }

    /**
     * Subclass should use this to crate view you want
     */
    public abstract View createItemView(String data, int position);


    public void destroy() {
        items = null;
        itemClickListener = null;
        BitmapRecycler recycler = new BitmapRecycler(true);
        // Only cached views that have not been collected are recycled, both foreground and
        // background bitmaps.
        for (Map.Entry<Integer, WeakReference<View>> entry : viewCache.entrySet()) {
            WeakReference<View> ref = entry.getValue();
            View view = ref.get();
            if (view != null) {
                recycler.recycleView(view);
            }
        }
        viewCache.clear();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(PagerAdapter adapter, View view, int position, int rawPosition);
    }
}
