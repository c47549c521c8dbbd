/*
 * Shows a swipeable banner of pages, built from a JSON array, with a circle indicator and an
 * optional timed auto-advance. The host should call applyIndicatorStyle first, because it sets the
 * style object, the loop flag and the interval that setData reads; setData then builds the adapter
 * and, in loop mode, starts a Handler timer. The attach and detach callbacks and the indicator's
 * page listener all share that Handler and Runnable to restart or stop the countdown.
 */
package com.valsaro.android.autumn.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valsaro.android.autumn.adapter.AutumnPagerAdapter;
import com.valsaro.android.base.R;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.widget.viewpagerindicator.CirclePageIndicator;

/**
 * 轮播图, 有循环滚动模式
 */
public class AutumnBannerView extends FrameLayout {
    private ViewPager viewPager;
    private AutumnPagerAdapter adapter;
    private CirclePageIndicator indicator;
    /**
     * Stroke width and radius defaults used when the style JSON omits them; the radius is in dp
     * and is converted to pixels before use.
     */
    private static float defaultStrokeWidth =0;
    private static float defaultRadius = 3.5f;
    private boolean loopMode;
    /**
     * Auto-advance delay in milliseconds; it keeps its previous value unless a later style object
     * supplies "interval".
     */
    private int interval;
    /**
     * Stays null until setData runs in loop mode, so every null check on it means that no timer
     * was ever started.
     */
    private Handler handler;
    private Runnable autoScrollRunnable;
    private JsonObject styleJson;

    public AutumnBannerView(Context context) {
        this(context, null);
    }

    public AutumnBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutumnBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_autumn_viewpager, this);
        viewPager = (ViewPager) findViewById(R.id.template_autumn_viewpager);
        indicator = (CirclePageIndicator) findViewById(R.id.template_autumn_viewpager_indicator);
        loopMode = false;
        interval = 5000;
    }

    public void setData(JsonArray children) {
        // The adapter reads styleJson at construction, so it takes the style from the most recent
        // applyIndicatorStyle call, or null if that was never called.
        adapter = new AutumnPagerAdapter(getContext(), children, styleJson);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        if(loopMode) {
            // The no-argument Handler binds to the calling thread's Looper, so setData must run on
            // a thread that has one, normally the main thread.
            handler = new Handler();
            autoScrollRunnable = new Runnable() {
                @Override
                public void run() {
                    // Advances one page from the current item, for example from page 2 to page 3,
                    // and then reschedules itself to form a repeating timer.
                    int nextIndex = viewPager.getCurrentItem() + 1;
                    viewPager.setCurrentItem(nextIndex);
                    try {
                        // Removing before posting keeps at most one pending copy of the runnable,
                        // so ticks do not stack up.
                        handler.removeCallbacks(autoScrollRunnable);
                        handler.postDelayed(autoScrollRunnable, interval);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            handler.postDelayed(autoScrollRunnable, interval);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts a full interval when the view returns to the screen, which pairs with the
        // removal on detach.
        if (handler != null) {
            handler.removeCallbacks(autoScrollRunnable);
            handler.postDelayed(autoScrollRunnable, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            // Stops the timer while the banner is off screen, so it does not keep paging or keep
            // holding the view through a pending callback.
            handler.removeCallbacks(autoScrollRunnable);
        }
    }

    public void applyIndicatorStyle(JsonObject data, JsonObject styleJson) {
        this.styleJson = styleJson;
        // Loop mode is reset on each call and turned on only by "indicator_mode" equal to "loop",
        // so a later style object without that key turns looping off.
        loopMode = false;
        // Fallback ARGB colour strings in Color.parseColor format; a value from the JSON in any
        // other format makes parseColor throw.
        String fillColor = "#FF4965";
        String pageColor = "#55ffffff";
        String strokeColor = "#55ffffff";
        float radius=defaultRadius;
        float strokeWidth =defaultStrokeWidth;
        if (data.has("indicator_fill_color")) {
            fillColor = data.get("indicator_fill_color").getAsString();
        }
        if (data.has("indicator_page_color")) {
            pageColor = data.get("indicator_page_color").getAsString();
        }
        if (data.has("indicator_stroke_color")) {
            strokeColor = data.get("indicator_stroke_color").getAsString();
        }

        if (data.has("indicator_radius")) {
            radius = data.get("indicator_radius").getAsFloat();
        }

        if (data.has("indicator_stroke_width")) {
            strokeWidth = data.get("indicator_stroke_width").getAsFloat();
        }

        if(data.has("indicator_mode") && "loop".equals(data.get("indicator_mode").getAsString())) {
            loopMode = true;
        }

        if(data.has("interval")){
            interval = data.get("interval").getAsInt();
        }

        // Only the radius goes through dp2px; the stroke width is passed on unconverted.
        indicator.setRadius(AndroidUtils.dp2px(getContext(), radius));
        indicator.setFillColor(Color.parseColor(fillColor));
        indicator.setPageColor(Color.parseColor(pageColor));
        indicator.setStrokeColor(Color.parseColor(strokeColor));
        indicator.setStrokeWidth(strokeWidth);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // A page change from a swipe or from the timer resets the countdown, so the next
                // auto-advance always comes one full interval after the latest change.
                if(loopMode && handler != null) {
                    handler.removeCallbacks(autoScrollRunnable);
                    handler.postDelayed(autoScrollRunnable, interval);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
}
