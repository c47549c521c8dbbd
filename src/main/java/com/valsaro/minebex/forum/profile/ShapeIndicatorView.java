/*
 * Draws a custom tab indicator behind a TabLayout. It paints a translucent fill over the tab strip
 * with a triangular notch rising from its bottom edge under the selected tab, a solid triangle
 * filling that notch, and two vertical divider lines at one and two thirds of the strip's width.
 * setupWithTabLayout must run first, because every path calculation reads the tab strip;
 * setupWithViewPager is optional. Tab selection or pager scrolling calls updatePath, which
 * rebuilds the paths and divider coordinates that drawIndicator reads, then invalidates so onDraw
 * paints them.
 */
package com.valsaro.minebex.forum.profile;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.valsaro.minebex.forum.R.ShapeIndicatorAttrs;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class ShapeIndicatorView extends View implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {
    /**
     * Static, so one redirect is shared by every instance.
     */
    public static ChangeQuickRedirect quickRedirect;
    private int fullColor;// 覆盖颜色
    private int indicatorColor;// 指示条颜色
    private int horizontalSpace;// 指示区域到标签左右边缘的距离
    private int dividerColor;// 中央分界线的颜色
    /**
     * applyAttributes replaces this initial value and falls back to 30 when the attribute is
     * absent.
     */
    private int dividerHeight = 50;// 中央分界线的高度
    private int dividerWidth = 5;// 中央分界线的宽度

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Half of the base, so 20 gives a triangle 40 pixels wide.
     */
    private int triangleWidth = 20;// 三角形底边长的一半
    private int triangleHeight = 30;// 三角形的高

    private Paint fillPaint;
    private Paint indicatorPaint;
    private Paint dividerPaint;

    private Path indicatorPath;
    private Path fillPath;

    /**
     * Computed in updatePath and read in drawIndicator, which only draws once fillPath exists, so
     * the unset zeros are never painted.
     */
    private float dividerLeftX, dividerRightX, dividerCenterY;

    /**
     * Created by setupWithTabLayout and registered with the tree observer only while this view is
     * attached.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    public ShapeIndicatorView(Context context) {
        this(context, null);
    }

    public ShapeIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public ShapeIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // When a patch redirect is set and claims this method id, the patched body runs instead.
        // The same guard opens every patchable method here.
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{context, attrs, defStyleAttr, defStyleRes}, this, quickRedirect, false, 7037)) {
            PatchProxy.accessDispatchVoid(new Object[]{context, attrs, defStyleAttr, defStyleRes}, this, quickRedirect, false, 7037);
            return;
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, ShapeIndicatorAttrs.ShapeIndicatorView, defStyleAttr, defStyleRes);
        // getInteger reads plain integers, so every size here is used as raw pixels with no
        // dimension conversion.
        horizontalSpace = ta.getInteger(ShapeIndicatorAttrs.ShapeIndicatorView_horizontalSpace, 15);
        triangleWidth = ta.getInteger(ShapeIndicatorAttrs.ShapeIndicatorView_triangleWidth, 20);
        triangleHeight = ta.getInteger(ShapeIndicatorAttrs.ShapeIndicatorView_triangleHeight, 30);
        fullColor = ta.getColor(ShapeIndicatorAttrs.ShapeIndicatorView_fullColor, Color.parseColor("#cdffffff"));
        indicatorColor = ta.getColor(ShapeIndicatorAttrs.ShapeIndicatorView_indicatorColor, 0xffffffff);
        dividerColor = ta.getColor(ShapeIndicatorAttrs.ShapeIndicatorView_dividerColor, Color.GRAY);
        dividerHeight = ta.getInteger(ShapeIndicatorAttrs.ShapeIndicatorView_dividerHeight, 30);
        dividerWidth = ta.getInteger(ShapeIndicatorAttrs.ShapeIndicatorView_dividerWidth, 5);

        ta.recycle();

        // 画背景色
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setColor(fullColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);

        // 画三角形
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setDither(true);
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);

        // 中间分界线
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStrokeWidth(dividerWidth);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    public void setupWithTabLayout(TabLayout tabLayout) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{tabLayout}, this, quickRedirect, false, 7038)) {
            PatchProxy.accessDispatchVoid(new Object[]{tabLayout}, this, quickRedirect, false, 7038);
            return;
        }
        this.tabLayout = tabLayout;
        // Colour 0 is fully transparent, which hides the TabLayout's own indicator so only the
        // shapes drawn here show.
        tabLayout.setSelectedTabIndicatorColor(0);
        tabLayout.setOnTabSelectedListener(this);
        // Removes a listener left by an earlier setup call so that repeated setup doesn't register
        // duplicates.
        if (scrollChangedListener != null) {
            getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        }
        scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            public static ChangeQuickRedirect quickRedirect;

            public void onScrollChanged() {
                if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 7035)) {
                    PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 7035);
                    return;
                }
                // The paths are built in tab-strip coordinates, so scrolling this view to match
                // the tab layout keeps the shapes under the visible tabs.
                if (ShapeIndicatorView.this.tabLayout.getScrollX() != getScrollX()) {
                    scrollTo(ShapeIndicatorView.this.tabLayout.getScrollX(), ShapeIndicatorView.this.tabLayout.getScrollY());
                }
            }
        };
        // Registers now only when already attached; otherwise onAttachedToWindow registers the
        // listener later.
        if (getWindowToken() != null) {
            getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        }
        ViewCompat.i(this, ViewCompat.t(tabLayout));
        // Deferred with post rather than run immediately, because updatePath needs tab bounds that
        // an unlaid-out strip does not yet have.
        tabLayout.post(new Runnable() {
            public static ChangeQuickRedirect quickRedirect;

            public void run() {
                if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 7036)) {
                    PatchProxy.accessDispatchVoid(new Object[0], this, quickRedirect, false, 7036);
                    return;
                }
                // 初始化
                if (ShapeIndicatorView.this.tabLayout.getTabCount() > 0) {
                    // Starts on the first tab: without a pager it draws the indicator there; with
                    // a pager it moves the pager to page 0 if it isn't there already.
                    a(ShapeIndicatorView.this.tabLayout.getTabAt(0));
                }
            }
        });

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final View tabView = getTabView(i);
            // Clears each tab's background so no default background draws over the fill and
            // triangle.
            tabView.setBackgroundResource(0);
        }
    }

    public void setupWithViewPager(ViewPager viewPager) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{viewPager}, this, quickRedirect, false, 7039)) {
            PatchProxy.accessDispatchVoid(new Object[]{viewPager}, this, quickRedirect, false, 7039);
            return;
        }
        this.viewPager = viewPager;
        // Pager scrolling now reaches onPageScrolled, which moves the indicator smoothly between
        // tabs.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrollChangedListener != null) {
            getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops the tree observer from holding and calling this view after
        // it leaves the window.
        if (scrollChangedListener != null) {
            getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{canvas}, this, quickRedirect, false, 7040)) {
            PatchProxy.accessDispatchVoid(new Object[]{canvas}, this, quickRedirect, false, 7040);
            return;
        }
        super.onDraw(canvas);
        drawIndicator(canvas);
    }

    private void drawIndicator(Canvas canvas) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{canvas}, this, quickRedirect, false, 7041)) {
            PatchProxy.accessDispatchVoid(new Object[]{canvas}, this, quickRedirect, false, 7041);
            return;
        }
        // Before the first successful updatePath there is no path, so nothing is drawn.
        if (fillPath == null || fillPath.isEmpty()) {
            return;
        }
        final int c = canvas.save();
        // draw fillPath
        canvas.drawPath(fillPath, fillPaint);
        // draw indicatorPath
        canvas.drawPath(indicatorPath, indicatorPaint);
        // 中间的线
        canvas.drawLine(dividerLeftX, (float) (dividerCenterY - dividerHeight / 2.0), dividerLeftX, (float) (dividerCenterY + dividerHeight / 2.0), dividerPaint);
        // Each divider is a vertical segment of length dividerHeight centred on dividerCenterY;
        // for example, a centre of 40 and a height of 30 span 25 to 55.
        canvas.drawLine(dividerRightX, (float) (dividerCenterY - dividerHeight / 2.0), dividerRightX, (float) (dividerCenterY + dividerHeight / 2.0), dividerPaint);
        // 恢复画布之前的保存点
        canvas.restoreToCount(c);
    }

    /**
     * Returns null when there is no view for the position. Otherwise it rebuilds fillPath and
     * indicatorPath in place and returns fillPath. While scrolling, the indicator's edges are
     * blended between the current and next tab by positionOffset. For example, with the current
     * tab at 0–200, the next at 200–400, an offset of 0.25 and horizontalSpace 15, the edges
     * become 50–250 and then 65–235. That puts the triangle's apex at 150 and, with triangleWidth
     * 20, its base at 130–170.
     */
    private Path updatePath(int position, float positionOffset) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{position, positionOffset}, this, quickRedirect, false, 7042)) {
            return (Path) PatchProxy.accessDispatch(new Object[]{position, positionOffset}, this, quickRedirect, false, 7042);
        }
        RectF indicatorRect = new RectF();
        final View currentView = getTabView(position);
        if (currentView == null) {
            return null;
        }
        // Blends only while moving toward an existing next tab; at offset 0, or on the last tab,
        // the current tab's own bounds are used.
        if (positionOffset > 0f && position < tabLayout.getTabCount() - 1) {
            final View nextTab = getTabView(position + 1);
            // 设置指示器区域的左右坐标
            int left = (int) ((positionOffset * nextTab.getLeft() + (1.0f - positionOffset) * currentView.getLeft()) + 0);
            int right = (int) ((positionOffset * nextTab.getRight() + (1.0f - positionOffset) * currentView.getRight()) + 0);
            left += horizontalSpace;
            right -= horizontalSpace;
            indicatorRect.set(left, currentView.getTop() + getPaddingTop(), right, currentView.getBottom() - getPaddingBottom());
        } else {
            // 设置指示器区域的左右坐标
            int left = currentView.getLeft() + horizontalSpace;
            int right = currentView.getRight() - horizontalSpace;
            indicatorRect.set(left, currentView.getTop() + getPaddingTop(), right, currentView.getBottom() - getPaddingBottom());
            // A rectangle with no width or height, for example when twice horizontalSpace is at
            // least the tab width, keeps the previous paths unchanged.
            if (indicatorRect.isEmpty()) {
                return fillPath;
            }
        }

        if (fillPath == null) {
            fillPath = new Path();
        }

        // Non-null here, because getTabView only returns a view when tabLayout is set.
        Rect rect = getTabArea();
        dividerCenterY = (float) (rect.top + rect.height() / 2.0);
        // The dividers fall at one and two thirds of the strip; a strip from 0 to 600 puts them at
        // 200 and 400.
        dividerLeftX = (float) (rect.left + rect.width() / 3.0);
        dividerRightX = (float) (rect.right - rect.width() / 3.0);

        // Widens the fill by the indicator's width on both sides. It comes after the divider
        // positions so that they still use the strip's real bounds.
        rect.right += indicatorRect.width();
        rect.left -= indicatorRect.width();

        fillPath.reset();
        fillPath.moveTo(rect.left, rect.bottom);
        // The outline runs from the triangle's left base corner up to the apex and back down, then
        // along the bottom to the right edge, over the top, and down the left edge. close() then
        // joins it back to the left base corner, leaving the triangle out of the fill.
        fillPath.moveTo(indicatorRect.left + indicatorRect.width() / 2 - triangleWidth, indicatorRect.bottom);
        fillPath.lineTo(indicatorRect.left + indicatorRect.width() / 2, indicatorRect.bottom - triangleHeight);
        fillPath.lineTo(indicatorRect.left + indicatorRect.width() / 2 + triangleWidth, indicatorRect.bottom);
        fillPath.lineTo(rect.right, rect.bottom);
        fillPath.lineTo(rect.right, rect.top);
        fillPath.lineTo(rect.left, rect.top);
        fillPath.lineTo(rect.left, rect.bottom);
        fillPath.close();

        if (indicatorPath == null) {
            indicatorPath = new Path();
        }

        // The same three points as the notch, so the solid triangle fills exactly the gap left in
        // the fill.
        indicatorPath.reset();
        indicatorPath.moveTo(indicatorRect.left + indicatorRect.width() / 2 - triangleWidth, indicatorRect.bottom);
        indicatorPath.lineTo(indicatorRect.left + indicatorRect.width() / 2, indicatorRect.bottom - triangleHeight);
        indicatorPath.lineTo(indicatorRect.left + indicatorRect.width() / 2 + triangleWidth, indicatorRect.bottom);
        indicatorPath.close();

        return fillPath;
    }

    /**
     * Returns the first child of the tab layout (the strip that holds the tab views), as a hit
     * rectangle in the tab layout's coordinates, or null when no tab layout is set.
     */
    private Rect getTabArea() {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 7043)) {
            return (Rect) PatchProxy.accessDispatch(new Object[0], this, quickRedirect, false, 7043);
        }
        Rect rect = null;
        if (tabLayout != null) {
            View tabLayoutChild = tabLayout.getChildAt(0);
            rect = new Rect();
            tabLayoutChild.getHitRect(rect);
        }
        return rect;
    }

    /**
     * Returns null when no tab layout is set, when it has no tabs, or when position is outside the
     * strip's children.
     */
    private View getTabView(int position) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{position}, this, quickRedirect, false, 7044)) {
            return (View) PatchProxy.accessDispatch(new Object[]{position}, this, quickRedirect, false, 7044);
        }
        View tabStrip = null;
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            ViewGroup tabStrip0 = (ViewGroup) tabLayout.getChildAt(0);
            tabStrip = tabStrip0 != null ? tabStrip0.getChildAt(position) : null;
        }
        return tabStrip;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{position, positionOffset, positionOffsetPixels}, this, quickRedirect, false, 7045)) {
            PatchProxy.accessDispatchVoid(new Object[]{position, positionOffset, positionOffsetPixels}, this, quickRedirect, false, 7045);
            return;
        }
        // Every scroll frame rebuilds the paths and requests a redraw, so the indicator follows
        // the finger.
        updatePath(position, positionOffset);
        invalidate();
    }

    public void onPageSelected(int position) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{position}, this, quickRedirect, false, 7046)) {
            PatchProxy.accessDispatchVoid(new Object[]{position}, this, quickRedirect, false, 7046);
            return;
        }
        // Selects the tab only when it differs. Together with the same check in a, this stops the
        // pager and the tabs from triggering each other endlessly.
        if (tabLayout.getSelectedTabPosition() != position) {
            tabLayout.getTabAt(position).select();
        }
    }

    public void onPageScrollStateChanged(int state) {
    }

    /**
     * With a pager attached, a tab choice becomes a page change and the indicator moves through
     * onPageScrolled. Without one, the indicator jumps straight to the tab with offset 0.
     */
    public void a(TabLayout.Tab tab) {
        if (quickRedirect != null && PatchProxy.isSupport(new Object[]{tab}, this, quickRedirect, false, 7047)) {
            PatchProxy.accessDispatchVoid(new Object[]{tab}, this, quickRedirect, false, 7047);
            return;
        }
        if (viewPager != null) {
            if (tab.getPosition() != viewPager.getCurrentItem()) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        } else {
            updatePath(tab.getPosition(), 0f);
            invalidate();
        }
    }

    public void b(TabLayout.Tab tab) {
    }

    public void c(TabLayout.Tab tab) {
    }
}
