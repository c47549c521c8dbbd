/*
 * A ViewPager adapter that reuses page views: destroyed pages are pooled as weak references and
 * the oldest is handed back to the subclass's getView when a new page is created. Positions are
 * reduced modulo the item list size before reaching getView, so a count larger than the list wraps
 * around it. Optionally, the first page created is measured and its size copied onto the pager
 * container.
 */
package com.valsaro.android.base.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 类说明:
 *        循环默认的PagerAdapter写法
 */

public abstract class LoopPagerAdapter<T> extends PagerAdapter {
    /**
     * While false, the next instantiateItem measures its page, sizes the container from it and
     * sets this to true.
     */
    private boolean sizeMeasured = false;
    protected Activity activity;
    protected List<T> items;
    /**
     * Weak references let the garbage collector reclaim pooled pages nothing else holds.
     */
    private List<WeakReference<View>> recycledViews;

    public LoopPagerAdapter(Activity activity, List<T> items) {
        this(activity, items, false);
    }

    public LoopPagerAdapter(Activity activity, List<T> items, boolean loadedSizeMeasured) {
        this.activity = activity;
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<T>();
        }
        this.recycledViews = new ArrayList<WeakReference<View>>();
        // Passing true requests the one-time measurement; false marks it as already done.
        this.sizeMeasured = !loadedSizeMeasured;
    }

    @Override
    public int getCount() {
        // Returns the subclass's count unchanged; the wrap-around in instantiateItem only matters
        // when that count exceeds items.size().
        return getRealCount();
    }

    public abstract int getRealCount();

    public abstract View getView(int position, View view, ViewGroup container);

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object ? true : false;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //当item消失的时候，保存其View
        View view = (View) object;
        container.removeView(view);
        recycledViews.add(new WeakReference<View>(view));

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        // E.g. with 3 items, pager position 7 maps to item 1.
        position = position % items.size();
        // The oldest pooled view is reused; if its weak reference was cleared, getView receives
        // null just as it does when the pool is empty.
        if (recycledViews.size() > 0) {
            if (recycledViews.get(0) != null) {
                //判断是否有已经存在的，有则取出一个
                view = getView(position, recycledViews.get(0).get(), container);
                recycledViews.remove(0);
            }
        } else {
            view = getView(position, null, container);
        }
        if (!sizeMeasured) {
            //如果没有初始化过改ViewGroup，进行初始化
            sizeMeasured = true;
            //必须手动measure
            view.measure(0, 0);
            int measuredWidth = view.getMeasuredWidth();
            int measuredHeight = view.getMeasuredHeight();
            // The container's existing layout params object is changed in place to the measured
            // page size.
            container.getLayoutParams().width = measuredWidth;
            container.getLayoutParams().height = measuredHeight;
        }
        container.addView(view);
        return view;
    }
}
