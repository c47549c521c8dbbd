/* Stand-in for the app's fork of the PagerSlidingTabStrip library (com.astuetz): the served
 * com.astuetz:pagerslidingtabstrip:1.0.1 keeps pager, tabCount, currentPosition and the tab builders
 * private, while the app's subclasses (PictureTextTabLayout, PagerSlidingPictureTabStrip) rebuild the
 * tabs themselves. A scrolling row of tabs bound to a ViewPager, with an indicator under the current
 * tab and selected/normal text colours. */
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    protected LinearLayout tabsContainer;
    protected ViewPager pager;
    protected int tabCount;
    /** Page the indicator is drawn under (follows scrolling). */
    protected int currentPosition;
    /** Page selected last. */
    protected int selectedPosition;

    private float currentPositionOffset;
    private boolean clicked;
    private boolean indicatorSmooth;
    private boolean colorGradual;
    private int tabNumInScreen;
    private int textColor = Color.parseColor("#666666");
    private int selectedTextColor = Color.parseColor("#ff4965");
    private int textSize;
    private int tabPadding;
    private int indicatorHeight;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager.OnPageChangeListener delegatePageListener;
    private final PageListener pageListener = new PageListener();

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        float density = getResources().getDisplayMetrics().density;
        tabPadding = (int) (12 * density);
        indicatorHeight = (int) (2 * density);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * Rebuilds one text tab per page of the adapter.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        tabCount = pager.getAdapter().getCount();
        selectedPosition = pager.getCurrentItem();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = pager.getAdapter().getPageTitle(i);
            addTextTab(i, title == null ? "" : title.toString());
        }
        updateTabStyles();
        currentPosition = pager.getCurrentItem();
        scrollToChild(currentPosition, 0);
    }

    protected void addTextTab(int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        addTab(position, tab);
    }

    protected void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked = true;
                pager.setCurrentItem(position);
            }
        });
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tabsContainer.addView(tab, position, tabLayoutParams());
    }

    private LinearLayout.LayoutParams tabLayoutParams() {
        if (tabNumInScreen > 0) {
            int width = getResources().getDisplayMetrics().widthPixels / tabNumInScreen;
            return new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Applies the text size and the selected/normal colours to every text tab.
     */
    protected void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View child = tabsContainer.getChildAt(i);
            if (child instanceof TextView) {
                TextView tab = (TextView) child;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
            }
        }
    }

    /**
     * Scrolls the strip so that the tab at position (moved on by offset pixels) stays in view.
     */
    protected void scrollToChild(int position, int offset) {
        if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            // The public astuetz strip takes off a fixed scroll offset here. This stub instead
            // takes off half the space left beside the tab, which centres the tab in the strip.
            // For example, a 100 px tab in a 400 px strip scrolls to its left edge minus 150.
            newScrollX -= (getWidth() - tabsContainer.getChildAt(position).getWidth()) / 2;
        }
        scrollTo(newScrollX, 0);
    }

    public void setIsClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public int getTabPaddingLeftRight() {
        return tabPadding;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    public void setTabTextColorSelected(int color) {
        this.selectedTextColor = color;
        indicatorPaint.setColor(color);
        updateTabStyles();
    }

    /**
     * With smooth on, the indicator slides with the page scroll instead of jumping on selection.
     */
    public void setIndicatorSmoothOpen(boolean smooth) {
        this.indicatorSmooth = smooth;
    }

    /**
     * With gradual on, the colours of the two tabs being scrolled between blend with the scroll.
     */
    public void setColorGradualOpen(boolean gradual) {
        this.colorGradual = gradual;
    }

    /**
     * Shows this many tabs across the screen, each one an equal share of the width.
     */
    public void setTabNumInScreen(int num) {
        this.tabNumInScreen = num;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setLayoutParams(tabLayoutParams());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        if (indicatorSmooth && currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
        }
        indicatorPaint.setColor(selectedTextColor);
        int height = getHeight();
        // The indicator is inset by the tab padding on both sides and drawn alone. The public
        // astuetz strip draws it across the full tab width, and also paints a full-width underline
        // and dividers between tabs, neither of which this stub draws.
        canvas.drawRect(left + tabPadding, height - indicatorHeight, right - tabPadding, height, indicatorPaint);
    }

    private static int blend(int from, int to, float ratio) {
        float inverse = 1f - ratio;
        int a = (int) (Color.alpha(from) * inverse + Color.alpha(to) * ratio);
        int r = (int) (Color.red(from) * inverse + Color.red(to) * ratio);
        int g = (int) (Color.green(from) * inverse + Color.green(to) * ratio);
        int b = (int) (Color.blue(from) * inverse + Color.blue(to) * ratio);
        return Color.argb(a, r, g, b);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (position < tabsContainer.getChildCount()) {
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            if (colorGradual && !clicked && positionOffset > 0f && position + 1 < tabsContainer.getChildCount()) {
                View from = tabsContainer.getChildAt(position);
                View to = tabsContainer.getChildAt(position + 1);
                if (from instanceof TextView && to instanceof TextView) {
                    ((TextView) from).setTextColor(blend(selectedTextColor, textColor, positionOffset));
                    ((TextView) to).setTextColor(blend(textColor, selectedTextColor, positionOffset));
                }
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                clicked = false;
                scrollToChild(pager.getCurrentItem(), 0);
                updateTabStyles();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            if (!indicatorSmooth) {
                currentPosition = position;
                currentPositionOffset = 0f;
            }
            updateTabStyles();
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }
}
