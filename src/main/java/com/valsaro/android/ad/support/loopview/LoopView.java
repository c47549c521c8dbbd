package com.valsaro.android.ad.support.loopview;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsaro.android.ad.AdItem;
import com.valsaro.android.adloader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the advert carousel: a ViewPager over the items that pages on by itself every few seconds (LoopHandler),
 * with an indicator. Subclasses build the views (initView), the adapter (createAdapter), the indicator
 * (updateDots) and react to page changes (addPageChangeListener).
 */
public abstract class LoopView extends RelativeLayout {
    protected ViewPager viewPager;
    protected LinearLayout dotsLayout;
    protected TextView titleView;
    protected List<AdItem> items = new ArrayList<>();
    protected int loopLayout;
    /** 1: one dot per item; 2: the layout indicatorLayoutRes, updated by indicatorListener. */
    protected int mode = 1;
    protected int dotBackgroundRes;
    protected float dotMargin;
    protected int indicatorLayoutRes;
    protected int currentDot = -1;
    protected IndicatorListener indicatorListener;
    protected PageListener pageListener;

    private LoopPagerAdapter adapter;
    private LoopPagerAdapter.ItemClickListener itemClickListener;
    private int placeHolder;
    private final LoopHandler handler;
    private final long interval = 4000;
    private final int direction = 1;

    /**
     * @param loopIndicator background of an indicator dot (enabled = current item); -1 for the default
     */
    public LoopView(Context context, AttributeSet attrs, int loopIndicator) {
        super(context, attrs);
        dotBackgroundRes = loopIndicator > 0 ? loopIndicator : R.drawable.loop_view_dot;
        dotMargin = 4 * context.getResources().getDisplayMetrics().density;
        handler = new LoopHandler(this, context instanceof Activity ? (Activity) context : null);
        initView();
        addPageChangeListener();
    }

    protected abstract void initView();

    protected abstract LoopPagerAdapter createAdapter();

    protected abstract void updateDots(int count);

    protected abstract void addPageChangeListener();

    public void setOnClickListener(LoopPagerAdapter.ItemClickListener listener) {
        itemClickListener = listener;
        if (adapter != null) {
            adapter.setItemClickListener(listener);
        }
    }

    /** Image shown while an item's image loads. */
    public void setPlaceHolder(int placeHolder) {
        this.placeHolder = placeHolder;
    }

    public void setData(List<AdItem> data) {
        stopLoop();
        if (adapter != null) {
            adapter.destroy();
        }
        items = new ArrayList<>(data);
        currentDot = -1;
        adapter = createAdapter();
        adapter.setPosition(placeHolder);
        adapter.setItemClickListener(itemClickListener);
        viewPager.setAdapter(adapter);
        updateDots(items.size());
        if (items.size() > 1) {
            // Start in the middle of the endless range, on the first item.
            int middle = Integer.MAX_VALUE / 2;
            viewPager.setCurrentItem(middle - middle % items.size(), false);
            currentDot = 0;
            scheduleLoop(interval);
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public boolean isAutoLoop() {
        return items.size() > 1;
    }

    /** 0 pages backwards, anything else forwards. */
    public int getDirection() {
        return direction;
    }

    public long getInterval() {
        return interval;
    }

    public void scheduleLoop(long delay) {
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delay);
    }

    public void stopLoop() {
        handler.removeMessages(0);
        handler.removeMessages(1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isAutoLoop()) {
            scheduleLoop(interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }

    /** Mode 2: updates the indicator view for the item shown. */
    public interface IndicatorListener {
        void onIndicatorSelected(int position, int count, View indicator);
    }

    public interface PageListener {
        void onFirstPage(int rawPosition);

        void onLastPage(int rawPosition);
    }
}
