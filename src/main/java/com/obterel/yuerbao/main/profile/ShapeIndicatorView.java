/*
 * Draws a custom indicator over a TabLayout: a band covering the tab strip with a triangular notch
 * under the selected tab, plus two vertical dividers. The notch is filled in the indicator color.
 * setupWithTabLayout must run first, because the page and tab callbacks read tabLayout without
 * null checks; setupWithViewPager is optional. Page scrolls recompute the paths by interpolating
 * between neighbouring tab views and then invalidate. A tab selection either moves the pager or,
 * without one, recomputes directly. A scroll listener keeps this view's scroll equal to the tab
 * layout's.
 */
package com.obterel.yuerbao.main.profile;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ai;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.obterel.yuerbao.main.AppResources;
import com.valsaro.android.nuwa.Hack;

public class ShapeIndicatorView extends View implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    /**
     * Half the notch's base width: the triangle spans from the tab centre minus this to the centre
     * plus this. These field defaults are overwritten by initAttributes.
     */
    private int triangleWidth = 20;
    /**
     * How far the notch's apex rises above the bottom of the selected tab's rect.
     */
    private int triangleHeight = 30;
    private int dividerHeight = 50;
    private int dividerWidth = 5;
    /**
     * Inset taken off both sides of the tab bounds. It leaves the notch centre unchanged and
     * shrinks only rect.width(), which sets how far the band is widened.
     */
    private int horizontalSpace;
    private int fullColor;
    private int indicatorColor;
    private int dividerColor;

    private Paint fullPaint;
    private Paint indicatorPaint;
    private Paint dividerPaint;
    /**
     * Null until the first successful computeIndicatorPath; drawIndicator skips drawing while it
     * is null or empty.
     */
    private Path shapePath;
    private Path trianglePath;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Divider x positions and their shared vertical centre, refreshed on every path computation.
     */
    private float leftDividerX;
    private float rightDividerX;
    private float dividerCenterY;
    /**
     * Held so the same listener can be removed on detach or on a repeated setup and added again on
     * attach.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    /**
     * The one- and two-argument constructors chain down to the three-argument one, which loads the
     * attributes.
     */
    public ShapeIndicatorView(Context context) {
        this(context, null);
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public ShapeIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public ShapeIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Usable only on API 21 and later, where View has this four-argument constructor.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShapeIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Reads the styleable values, falling back to the defaults in each call, then builds the three
     * paints. Sizes are read with getInteger as plain pixel counts, with no density scaling. This
     * must run before any drawing, because the paints are used unguarded.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                AppResources.ShapeIndicatorStyleable.ShapeIndicatorView, defStyleAttr, defStyleRes);
        horizontalSpace = a.getInteger(
                AppResources.ShapeIndicatorStyleable.ShapeIndicatorView_horizontalSpace, 15);
        triangleWidth = a.getInteger(
                AppResources.ShapeIndicatorStyleable.ShapeIndicatorView_triangleWidth, 20);
        triangleHeight = a.getInteger(
                AppResources.ShapeIndicatorStyleable.ShapeIndicatorView_triangleHeight, 30);
        fullColor = a.getColor(
                AppResources.ShapeIndicatorStyleable.ShapeIndicatorView_fullColor,
                Color.parseColor("#cdffffff"));
        indicatorColor = a.getColor(
                AppResources.ShapeIndicatorStyleable.ShapeIndicatorView_indicatorColor,
                Color.WHITE);
        dividerColor = a.getColor(
                AppResources.ShapeIndicatorStyleable.ShapeIndicatorView_dividerColor, Color.GRAY);
        dividerHeight = a.getInteger(
                AppResources.ShapeIndicatorStyleable.ShapeIndicatorView_dividerHeight, 30);
        dividerWidth = a.getInteger(
                AppResources.ShapeIndicatorStyleable.ShapeIndicatorView_dividerWidth, 5);
        // Recycled after the last read; the TypedArray must not be touched after this.
        a.recycle();

        fullPaint = new Paint();
        fullPaint.setAntiAlias(true);
        fullPaint.setDither(true);
        fullPaint.setColor(fullColor);
        fullPaint.setStyle(Paint.Style.FILL);
        fullPaint.setStrokeCap(Paint.Cap.ROUND);

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setDither(true);
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setStrokeCap(Paint.Cap.ROUND);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(dividerColor);
        // The stroke width alone sets the divider thickness, because the dividers are drawn as
        // lines.
        dividerPaint.setStrokeWidth(dividerWidth);
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    public void setupWithTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
        // Hides TabLayout's own indicator so only this view's shape is visible.
        this.tabLayout.setSelectedTabIndicatorColor(Color.TRANSPARENT);
        this.tabLayout.setOnTabSelectedListener(this);
        // Removes a listener left by an earlier setup so listeners do not pile up.
        if (this.scrollChangedListener != null) {
            getViewTreeObserver().removeOnScrollChangedListener(this.scrollChangedListener);
        }
        this.scrollChangedListener =
                new ViewTreeObserver.OnScrollChangedListener() {
                    {
                        if (Boolean.FALSE) {
                            System.out.println(Hack.class);
                        }
                    }

                    @Override
                    public void onScrollChanged() {
                        // Tab view coordinates are local to the tab layout's scrolled content.
                        // Copying its scroll here lines the drawn shape up with the tabs whenever
                        // the x scroll differs.
                        if (ShapeIndicatorView.this.tabLayout.getScrollX() != getScrollX()) {
                            scrollTo(ShapeIndicatorView.this.tabLayout.getScrollX(),
                                    ShapeIndicatorView.this.tabLayout.getScrollY());
                        }
                    }
                };
        getViewTreeObserver().addOnScrollChangedListener(this.scrollChangedListener);
        ai.d(this, ai.t(this.tabLayout));
        // Posted so it runs after the pending layout, when tab views have bounds. The result of
        // tabLayout.a(0) goes to this view's a(Tab), and nothing happens if there are no tabs by
        // then.
        this.tabLayout.post(new Runnable() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void run() {
                if (ShapeIndicatorView.this.tabLayout.getTabCount() > 0) {
                    a(ShapeIndicatorView.this.tabLayout.a(0));
                }
            }
        });
        // Clears each tab view's background resource.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            getTabView(i).setBackgroundResource(0);
        }
    }

    /**
     * Once a pager is set, a(Tab) changes the pager's page instead of recomputing the path itself.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removed and re-added so that exactly one copy is registered on the observer of the
        // window just attached.
        if (scrollChangedListener != null) {
            getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
            getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before super so the observer no longer holds this view once it is detached.
        if (scrollChangedListener != null) {
            getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator(canvas);
    }

    private void drawIndicator(Canvas canvas) {
        // Whenever shapePath is non-empty, trianglePath was built in the same computation, so both
        // are drawn together.
        if (shapePath == null || shapePath.isEmpty()) {
            return;
        }
        final int saveCount = canvas.save();
        canvas.drawPath(shapePath, fullPaint);
        canvas.drawPath(trianglePath, indicatorPaint);
        // Each divider is centred on dividerCenterY; with dividerHeight 30 the line runs from
        // centre minus 15 to centre plus 15.
        canvas.drawLine(leftDividerX, (float) (dividerCenterY - dividerHeight / 2.0), leftDividerX,
                (float) (dividerCenterY + dividerHeight / 2.0), dividerPaint);
        canvas.drawLine(rightDividerX, (float) (dividerCenterY - dividerHeight / 2.0), rightDividerX,
                (float) (dividerCenterY + dividerHeight / 2.0), dividerPaint);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Interpolates the selected tab's bounds toward the next tab. For example, with position 0,
     * offset 0.25, tab 0 at 0..100 and tab 1 at 100..200, the bounds are 25..125, and a
     * horizontalSpace of 15 makes them 40..110 with the notch centre at 75.
     */
    private Path computeIndicatorPath(int position, float positionOffset) {
        final RectF rect = new RectF();
        final View selectedTitle = getTabView(position);
        // Null when there is no tab view at this position; onPageScrolled ignores the return
        // value.
        if (selectedTitle == null) {
            return null;
        }

        int left = 0, right = 0;
        // Only a non-zero offset with a next tab interpolates; the last tab or a settled page uses
        // the current tab's bounds alone.
        if (positionOffset > 0f && position < tabLayout.getTabCount() - 1) {
            // Use the View 'math' to update the indicator to animate from the
            // current selected tab to the destination tab.
            final View nextTitle = getTabView(position + 1);
            left += (int) (positionOffset * nextTitle.getLeft() + (1.0f - positionOffset) * selectedTitle
                    .getLeft());
            right += (int) (positionOffset * nextTitle.getRight()
                    + (1.0f - positionOffset) * selectedTitle.getRight());
            left += horizontalSpace;
            right -= horizontalSpace;
            // Top and bottom come from the selected tab, inset by this view's own padding.
            rect.set(left, selectedTitle.getTop() + getPaddingTop(), right,
                    selectedTitle.getBottom() - getPaddingBottom());
        } else {
            left += selectedTitle.getLeft();
            right += selectedTitle.getRight();
            left += horizontalSpace;
            right -= horizontalSpace;
            rect.set(left, selectedTitle.getTop() + getPaddingTop(), right,
                    selectedTitle.getBottom() - getPaddingBottom());
            // In the settled case an empty rect, for example before the tabs are laid out, leaves
            // the existing paths unchanged.
            if (rect.isEmpty()) {
                return shapePath;
            }
        }

        if (shapePath == null) {
            shapePath = new Path();
        }

        // The hit rect of the tab layout's first child, the tab strip, in the tab layout's
        // coordinates. For a strip spanning 0..900, the dividers land at 300 and 600.
        final Rect tabRect = getTabArea();
        dividerCenterY = (float) (tabRect.top + tabRect.height() / 2.0);
        leftDividerX = (float) (tabRect.left + tabRect.width() / 3.0);
        rightDividerX = (float) (tabRect.right - tabRect.width() / 3.0);

        // Widens the band by the rect's width on each side; a strip of 0..900 with a rect 70 wide
        // becomes -70..970.
        tabRect.right = (int) (tabRect.right + rect.width());
        tabRect.left = (int) (tabRect.left - rect.width());

        shapePath.reset();
        // Only the second moveTo starts the contour, so the outline begins at the notch's left
        // foot and close() returns there, cutting the notch out of the band.
        shapePath.moveTo(tabRect.left, tabRect.bottom);
        shapePath.moveTo(rect.left + rect.width() / 2 - triangleWidth, rect.bottom);
        shapePath.lineTo(rect.left + rect.width() / 2, rect.bottom - triangleHeight);
        shapePath.lineTo(rect.left + rect.width() / 2 + triangleWidth, rect.bottom);
        shapePath.lineTo(tabRect.right, tabRect.bottom);
        shapePath.lineTo(tabRect.right, tabRect.top);
        shapePath.lineTo(tabRect.left, tabRect.top);
        shapePath.lineTo(tabRect.left, tabRect.bottom);
        shapePath.close();

        if (trianglePath == null) {
            trianglePath = new Path();
        }
        trianglePath.reset();
        // Uses the same three points as the notch, so the indicator paint fills the notch exactly.
        trianglePath.moveTo(rect.left + rect.width() / 2 - triangleWidth, rect.bottom);
        trianglePath.lineTo(rect.left + rect.width() / 2, rect.bottom - triangleHeight);
        trianglePath.lineTo(rect.left + rect.width() / 2 + triangleWidth, rect.bottom);
        trianglePath.close();
        return shapePath;
    }

    /**
     * Returns null without a tab layout; computeIndicatorPath reaches this only after getTabView
     * has found a view, which requires one.
     */
    private Rect getTabArea() {
        Rect tabRect = null;
        if (tabLayout != null) {
            View firstView = tabLayout.getChildAt(0);
            tabRect = new Rect();
            firstView.getHitRect(tabRect);
        }

        return tabRect;
    }

    /**
     * Returns null when there is no tab layout, no tabs, no strip, or no child at position.
     */
    private View getTabView(int position) {
        View tabView = null;
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
            if (tabStrip != null) {
                tabView = tabStrip.getChildAt(position);
            }
        }
        return tabView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The paths are updated in fields, so the return value is not needed; invalidate schedules
        // onDraw to show them.
        computeIndicatorPath(position, positionOffset);
        invalidate();
    }

    @Override
    public void b(int position) {
        // Calls tabLayout.a(position).e() only when the tab layout's selected position differs,
        // leaving an already selected tab alone.
        if (tabLayout.getSelectedTabPosition() != position) {
            tabLayout.a(position).e();
        }
    }

    /**
     * Empty: this callback's state value is ignored.
     */
    @Override
    public void a(int state) {
    }

    @Override
    public void a(TabLayout.Tab tab) {
        // With a pager, tab.c() goes to setCurrentItem only when it differs from the current item,
        // and redrawing is left to onPageScrolled. Without a pager, the path is recomputed in the
        // settled branch with offset 0.
        if (viewPager != null) {
            if (tab.c() != viewPager.getCurrentItem()) {
                viewPager.setCurrentItem(tab.c());
            }
        } else {
            computeIndicatorPath(tab.c(), 0);
            invalidate();
        }
    }

    /**
     * Empty: this view takes no action for this tab callback or the next one.
     */
    @Override
    public void b(TabLayout.Tab tab) {

    }

    @Override
    public void c(TabLayout.Tab tab) {

    }
}
