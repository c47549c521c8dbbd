/*
 * Draws the decorations of a tab row: an indicator under the selected tab, an optional overline
 * and underline across the full width, and a vertical divider between each pair of tabs. All
 * styling is read once in the constructor from the stl_SmartTabLayout attributes. onPageScrolled
 * stores a position and an offset and requests a redraw. drawTabStrip then slides the indicator,
 * its color and its thickness from the current tab toward the next one. Colors come from a custom
 * TabColorizer when one is set, otherwise from an ArrayColorizer that cycles through fixed color
 * arrays.
 */
package com.obterel.yuerbao.time.emotion.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.obterel.yuerbao.tool.ToolResources;

/**
 * The children are the tab views, and a child's index is the position used by onPageScrolled and
 * by the colorizer.
 */
class TabStripView extends LinearLayout {

    private final int indicatorThickness;

    /**
     * -1 (the default) spans the whole tab, 0 turns the indicator off, and any other value is a
     * pixel width centered in the tab's span.
     */
    private final int indicatorWidth;

    private final float indicatorCornerRadius;

    /**
     * 1 puts the indicator at the top, 2 centers it vertically, and any other value puts it at the
     * bottom; see drawIndicator.
     */
    private final int indicatorGravity;

    /**
     * When true, the overline and underline are painted before the indicator, so the indicator
     * covers them; otherwise they are painted over it.
     */
    private final boolean indicatorInFront;

    private final int overlineThickness;

    private final int underlineThickness;

    /**
     * The fraction of the strip height that a divider covers. It is fixed at 0.5 and clamped to
     * 0..1 when drawn.
     */
    private final float dividerHeightRatio;

    private final int dividerThickness;

    private final Paint indicatorPaint;

    private final Paint dividerPaint;

    /**
     * Shared by the overline and the underline; each draw sets its color first.
     */
    private final Paint edgePaint;

    private final boolean indicatorAlwaysInCenter;

    /**
     * Passed to TabUtils.getStart and getEnd when a tab's span is measured for the indicator.
     */
    private final boolean indicatorWithoutPadding;

    private final int overlineColor;

    private final int underlineColor;

    private final ArrayColorizer defaultColorizer;

    /**
     * Chooses where decorations are drawn: in onDraw, beneath the tab children, or in dispatchDraw
     * after the children, on top of them.
     */
    private final boolean drawDecorationAfterTab;

    /**
     * Reused by every drawIndicator call, so drawing allocates no new rectangle.
     */
    private final RectF indicatorRect = new RectF();

    /**
     * The position where scrolling last came to rest; it changes only when onPageScrolled reports
     * an offset of exactly 0.
     */
    private int lastPosition;

    /**
     * The index of the child the indicator starts from.
     */
    private int selectedPosition;

    /**
     * How far the indicator has moved toward the child after selectedPosition; only values above 0
     * make it move.
     */
    private float selectionOffset;

    /**
     * Maps selectionOffset to how far each indicator edge has moved and to how thick the indicator
     * is.
     */
    private TabIndicatorInterpolator interpolator;

    /**
     * When set, getTabColorizer uses it instead of defaultColorizer; setIndicatorColors and
     * setDividerColors each reset it to null.
     */
    private YBSmartTabLayout.TabColorizer customTabColorizer;

    TabStripView(Context context, AttributeSet attrs) {
        // The attribute set is read only through obtainStyledAttributes below; it is not passed to
        // LinearLayout.
        super(context);
        // A ViewGroup skips onDraw by default, so without this the decorations drawn in onDraw
        // would never appear.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        // The theme's foreground color is the base for the default edge and divider colors, which
        // keep its RGB and take a low alpha.
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;

        final int DEFAULT_SELECTED_INDICATOR_THICKNESS_DIPS = 8;
        final float DEFAULT_SELECTED_INDICATOR_CORNER_RADIUS_DIPS = 0;
        final int DEFAULT_DIVIDER_THICKNESS_DIPS = 1;
        final float DEFAULT_DIVIDER_HEIGHT = 0.5f;
        final int DEFAULT_OVERLINE_THICKNESS_DIPS = 0;
        final int DEFAULT_UNDERLINE_THICKNESS_DIPS = 2;

        final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33b5e5;
        final int DEFAULT_EDGE_COLOR = withAlpha(themeForegroundColor, (byte) 0x26);
        final int DEFAULT_DIVIDER_COLOR = withAlpha(themeForegroundColor, (byte) 0x20);

        // Dip defaults become pixels by multiplying by density and truncating; for example, 8 dips
        // at density 2.5 give 20 px.
        final int selectedIndicatorThickness = (int) (DEFAULT_SELECTED_INDICATOR_THICKNESS_DIPS * density);
        final float selectedIndicatorCornerRadius = DEFAULT_SELECTED_INDICATOR_CORNER_RADIUS_DIPS * density;
        final int defaultOverlineColor = withAlpha(DEFAULT_EDGE_COLOR, (byte) 0x26);
        final int defaultOverlineThickness = (int) (DEFAULT_OVERLINE_THICKNESS_DIPS * density);
        final int defaultUnderlineColor = withAlpha(DEFAULT_EDGE_COLOR, (byte) 0x26);
        final int defaultUnderlineThickness = (int) (DEFAULT_UNDERLINE_THICKNESS_DIPS * density);
        final int defaultDividerColor = withAlpha(DEFAULT_DIVIDER_COLOR, (byte) 0x20);
        final int defaultDividerThickness = (int) (DEFAULT_DIVIDER_THICKNESS_DIPS * density);

        // Obtain the styled attributes and extract what we care about
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, ToolResources.styleable.stl_SmartTabLayout);

        final boolean indicatorAlwaysInCenter = typedArray.getBoolean(
                ToolResources.styleable.stl_SmartTabLayout_stl_indicatorAlwaysInCenter, false);
        final boolean indicatorWithoutPadding = typedArray.getBoolean(
                ToolResources.styleable.stl_SmartTabLayout_stl_indicatorWithoutPadding, false);
        final boolean indicatorInFront = typedArray.getBoolean(ToolResources.styleable.stl_SmartTabLayout_stl_indicatorInFront, false);
        final int indicatorInterpolation = typedArray.getInt(ToolResources.styleable.stl_SmartTabLayout_stl_indicatorInterpolation,
                0);
        final int indicatorGravity = typedArray
                .getInt(ToolResources.styleable.stl_SmartTabLayout_stl_indicatorGravity, 0);
        final int indicatorColor = typedArray.getColor(ToolResources.styleable.stl_SmartTabLayout_stl_indicatorColor,
                DEFAULT_SELECTED_INDICATOR_COLOR);
        final int indicatorColorsId = typedArray.getResourceId(ToolResources.styleable.stl_SmartTabLayout_stl_indicatorColors,
                -1);
        final int indicatorThickness = typedArray.getDimensionPixelSize(
                ToolResources.styleable.stl_SmartTabLayout_stl_indicatorThickness, selectedIndicatorThickness);
        // With no value set, the default is -1, the same value as match_parent, and it makes the
        // indicator span the whole tab.
        final int indicatorWidth = typedArray.getLayoutDimension(ToolResources.styleable.stl_SmartTabLayout_stl_indicatorWidth,
                -1);
        final float indicatorCornerRadius = typedArray.getDimension(
                ToolResources.styleable.stl_SmartTabLayout_stl_indicatorCornerRadius, selectedIndicatorCornerRadius);
        final int overlineColor = typedArray.getColor(ToolResources.styleable.stl_SmartTabLayout_stl_overlineColor,
                defaultOverlineColor);
        final int overlineThickness = typedArray.getDimensionPixelSize(
                ToolResources.styleable.stl_SmartTabLayout_stl_overlineThickness, defaultOverlineThickness);
        final int underlineColor = typedArray.getColor(ToolResources.styleable.stl_SmartTabLayout_stl_underlineColor,
                defaultUnderlineColor);
        final int underlineThickness = typedArray.getDimensionPixelSize(
                ToolResources.styleable.stl_SmartTabLayout_stl_underlineThickness, defaultUnderlineThickness);
        final int dividerColor = typedArray.getColor(ToolResources.styleable.stl_SmartTabLayout_stl_dividerColor,
                defaultDividerColor);
        final int dividerColorsId = typedArray.getResourceId(ToolResources.styleable.stl_SmartTabLayout_stl_dividerColors, -1);
        final int dividerThickness = typedArray.getDimensionPixelSize(
                ToolResources.styleable.stl_SmartTabLayout_stl_dividerThickness, defaultDividerThickness);
        final boolean drawDecorationAfterTab = typedArray.getBoolean(
                ToolResources.styleable.stl_SmartTabLayout_stl_drawDecorationAfterTab, false);
        // Recycled only after every attribute has been read, because the array must not be used
        // once recycled.
        typedArray.recycle();

        // noinspection ResourceType
        int[] indicatorColors = (indicatorColorsId == -1) ? new int[] { indicatorColor }
                : getResources().getIntArray(indicatorColorsId);

        // noinspection ResourceType
        int[] dividerColors = (dividerColorsId == -1) ? new int[] { dividerColor } : getResources()
                .getIntArray(dividerColorsId);

        // A colors resource id of -1 means no array was given. In that case the single color is
        // wrapped in a one-element array, so every tab uses the same color.
        defaultColorizer = new ArrayColorizer();
        defaultColorizer.setIndicatorColors(indicatorColors);
        defaultColorizer.setDividerColors(dividerColors);

        this.overlineThickness = overlineThickness;
        this.overlineColor = overlineColor;
        this.underlineThickness = underlineThickness;
        this.underlineColor = underlineColor;
        this.edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.indicatorAlwaysInCenter = indicatorAlwaysInCenter;
        this.indicatorWithoutPadding = indicatorWithoutPadding;
        this.indicatorInFront = indicatorInFront;
        this.indicatorThickness = indicatorThickness;
        this.indicatorWidth = indicatorWidth;
        this.indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.indicatorCornerRadius = indicatorCornerRadius;
        this.indicatorGravity = indicatorGravity;
        this.dividerHeightRatio = DEFAULT_DIVIDER_HEIGHT;
        this.dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The stroke width is the width of the lines that drawDividers draws.
        this.dividerPaint.setStrokeWidth(dividerThickness);
        this.dividerThickness = dividerThickness;
        this.drawDecorationAfterTab = drawDecorationAfterTab;
        // The integer interpolation attribute, which defaults to 0, picks the interpolator through
        // TabIndicatorInterpolator.of.
        this.interpolator = TabIndicatorInterpolator.of(indicatorInterpolation);
    }

    /**
     * @param interpolator the type of interpolation used to interpolate indicator
     */
    void setInterpolator(TabIndicatorInterpolator interpolator) {
        this.interpolator = interpolator;
        invalidate();
    }

    /**
     * Set the custom {@link YBSmartTabLayout.TabColorizer} to be used.
     */
    void setTabColorizer(YBSmartTabLayout.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    /**
     * Sets the colors to be used for indicating the selected tab. These colors are treated as a
     * circular array. Providing one color will mean that all tabs are indicated with the same color.
     */
    void setIndicatorColors(int... colors) {
        // getTabColorizer prefers a custom colorizer, so it is cleared here; otherwise the new
        // colors would never be shown.
        customTabColorizer = null;
        defaultColorizer.setIndicatorColors(colors);
        invalidate();
    }

    /**
     * Sets the colors to be used for tab dividers. These colors are treated as a circular array.
     * Providing one color will mean that all tabs are indicated with the same color.
     */
    void setDividerColors(int... colors) {
        customTabColorizer = null;
        defaultColorizer.setDividerColors(colors);
        invalidate();
    }

    /**
     * drawTabStrip reads both stored values on the next draw. For example, position 2 with offset
     * 0.4 makes it move the indicator from tab 2 toward tab 3.
     */
    void onPageScrolled(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;

        // lastPosition changes only when scrolling has settled exactly on a tab that differs from
        // the last one recorded.
        if (positionOffset == 0f && lastPosition != selectedPosition) {
            lastPosition = selectedPosition;
        }

        invalidate();
    }

    boolean isIndicatorAlwaysInCenter() {
        return indicatorAlwaysInCenter;
    }

    YBSmartTabLayout.TabColorizer getTabColorizer() {
        return customTabColorizer != null ? customTabColorizer : defaultColorizer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw runs before the children are drawn, so decorations painted here sit beneath the
        // tabs.
        if (!drawDecorationAfterTab) {
            drawTabStrip(canvas);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first and the decorations after them, so the decorations sit on
        // top.
        super.dispatchDraw(canvas);
        if (drawDecorationAfterTab) {
            drawTabStrip(canvas);
        }
    }

    /**
     * Paints in a fixed order: the edges first when indicatorInFront is set, then the indicator,
     * then the edges otherwise, and the dividers last. The dividers therefore always sit above the
     * indicator and the lines.
     */
    private void drawTabStrip(Canvas canvas) {
        final int height = getHeight();
        final int width = getWidth();
        final int tabCount = getChildCount();
        final YBSmartTabLayout.TabColorizer tabColorizer = getTabColorizer();
        final boolean isRtl = TabUtils.isLayoutRtl(this);

        if (indicatorInFront) {
            drawOverline(canvas, 0, width);
            drawUnderline(canvas, 0, width, height);
        }

        if (tabCount > 0) {
            // The span comes from TabUtils.getStart and getEnd on the selected child; nothing is
            // drawn here when there are no children.
            View selectedTitle = getChildAt(selectedPosition);
            int left = TabUtils.getStart(selectedTitle, indicatorWithoutPadding);
            int right = TabUtils.getEnd(selectedTitle, indicatorWithoutPadding);
            // In left-to-right layout the two values are swapped, so right holds the start value
            // and left holds the end value. The drawIndicator call passes them back in the
            // opposite order.
            if (!isRtl) {
                final int temp = left;
                left = right;
                right = temp;
            }

            int color = tabColorizer.getIndicatorColor(selectedPosition);
            float thickness = indicatorThickness;
            // Interpolation needs a following tab, so it is skipped on the last tab and whenever
            // the offset is 0.
            if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // blendColors weights its first argument by the ratio, so an offset of 0.25
                    // gives 25 percent of the next color. For example, red channels of 200 in the
                    // next color and 0 in the current one give 50.
                    color = blendColors(nextColor, color, selectionOffset);
                }

                float left2Ratio = interpolator.getLeftRatio(selectionOffset);
                float right2Ratio = interpolator.getRightRatio(selectionOffset);
                float thicknessRatio = interpolator.getThicknessRatio(selectionOffset);
                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                int left2 = TabUtils.getStart(nextTitle, indicatorWithoutPadding);
                int right2 = TabUtils.getEnd(nextTitle, indicatorWithoutPadding);

                // In both branches the start edge moves toward the next tab's start by
                // getLeftRatio, and the end edge moves toward the next tab's end by getRightRatio.
                // For example, an edge at 100 heading to 300 with a ratio of 0.25 lands at 150,
                // truncated to int.
                if (isRtl) {
                    right = (int) ((1.0f - right2Ratio) * right + right2Ratio * right2);
                    left = (int) ((1.0f - left2Ratio) * left + left2Ratio * left2);
                } else {
                    right = (int) ((1.0f - left2Ratio) * right + left2Ratio * left2);
                    left = (int) ((1.0f - right2Ratio) * left + right2Ratio * right2);
                }

                // The thickness scales by the interpolator's ratio; for example, 8 px at a ratio
                // of 0.5 draws 4 px.
                thickness = thickness * thicknessRatio;
            }

            drawIndicator(canvas, right, left, height, thickness, color);
        }

        if (!indicatorInFront) {
            drawOverline(canvas, 0, width);
            drawUnderline(canvas, 0, getWidth(), height);
        }

        drawDividers(canvas, height, tabCount);
    }

    /**
     * Draws tabCount - 1 vertical lines, none for zero or one tab, centered vertically. For
     * example, a height of 48 with a ratio of 0.5 gives a 24 px line from 12 to 36.
     */
    private void drawDividers(Canvas canvas, int height, int tabCount) {
        if (dividerThickness > 0) {
            // The ratio is clamped to 0..1 before scaling, so a divider never reaches past the
            // strip's height.
            final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeightRatio), 1f) * height);
            final YBSmartTabLayout.TabColorizer tabColorizer = getTabColorizer();
            final int dividerTop = (height - dividerHeightPx) / 2;
            final int dividerBottom = dividerTop + dividerHeightPx;
            final boolean isRtl = TabUtils.isLayoutRtl(this);
            // Vertical dividers
            for (int i = 0; i < tabCount - 1; i++) {
                View tab = getChildAt(i);
                int start = TabUtils.getStartEdge(tab);
                int width = TabUtils.getViewWidth(tab);
                // Each line sits one tab width past the tab's start edge: to the right in
                // left-to-right layout, to the left in right-to-left.
                int x = isRtl ? start - width : start + width;
                // Each divider takes its color from its own index, so a color array cycles across
                // the dividers.
                dividerPaint.setColor(tabColorizer.getDividerColor(i));
                canvas.drawLine(x, dividerTop, x, dividerBottom, dividerPaint);
            }
        }
    }

    /**
     * Nothing is drawn when indicatorThickness is 0 or less or when indicatorWidth is 0. The band
     * is centered on a fixed line and shrinks around it when thickness is below
     * indicatorThickness.
     */
    private void drawIndicator(Canvas canvas, int left, int right, int height, float thickness, int color) {
        if (indicatorThickness > 0 && indicatorWidth != 0) {
            float top;
            float bottom;
            // With indicatorThickness 8 and thickness 4: top gravity gives 2..6, center gravity on
            // a 48 px strip gives 22..26, and bottom gravity gives 42..46.
            switch (indicatorGravity) {
                case 1: // top
                    top = indicatorThickness / 2.0f - thickness / 2.0f;
                    bottom = indicatorThickness / 2.0f + thickness / 2.0f;
                    break;
                case 2: // center
                    top = height / 2.0f - thickness / 2.0f;
                    bottom = height / 2.0f + thickness / 2.0f;
                    break;
                default: // bottom
                    top = height - indicatorThickness / 2.0f - thickness / 2.0f;
                    bottom = height - indicatorThickness / 2.0f + thickness / 2.0f;
                    break;
            }

            indicatorPaint.setColor(color);

            if (indicatorWidth == -1) {
                // Draw the default indicator
                indicatorRect.set(left, top, right, bottom);
            } else {
                // A custom width is centered in the span; a 120 px span with width 40 gives an
                // inset of 40 on each side. A width larger than the span makes the inset negative
                // and the rectangle wider than the tab.
                final float width = Math.abs(left - right);
                final float inset = (width - indicatorWidth) / 2.0f;
                // Draw just the custom width
                indicatorRect.set(left + inset, top, right - inset, bottom);
            }

            // A rounded rectangle is used only when the corner radius is positive; the default
            // radius of 0 draws square corners.
            if (indicatorCornerRadius > 0) {
                canvas.drawRoundRect(indicatorRect, indicatorCornerRadius, indicatorCornerRadius, indicatorPaint);
            } else {
                canvas.drawRect(indicatorRect, indicatorPaint);
            }
        }
    }

    private void drawOverline(Canvas canvas, int left, int right) {
        // The default thickness of 0 dips means no overline is drawn unless the attribute sets
        // one.
        if (overlineThickness > 0) {
            edgePaint.setColor(overlineColor);
            canvas.drawRect(left, 0, right, overlineThickness, edgePaint);
        }
    }

    private void drawUnderline(Canvas canvas, int left, int right, int height) {
        // The underline is a band along the bottom edge, underlineThickness pixels tall, across
        // the given horizontal range.
        if (underlineThickness > 0) {
            edgePaint.setColor(underlineColor);
            canvas.drawRect(left, height - underlineThickness, right, height, edgePaint);
        }
    }

    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha} value.
     */
    private static int withAlpha(int color, byte alpha) {
        // Keeps the RGB channels and replaces the alpha. The alpha arrives as a byte and widens to
        // int, so only 0..0x7F keeps its value; the callers here pass 0x26 and 0x20.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend, 0.0 will
     * return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        // Each RGB channel is blended linearly and truncated. Color.rgb returns a fully opaque
        // color, so the alpha of both inputs is dropped.
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * The default colorizer cycles through fixed arrays by position modulo length; for example, 3
     * colors and position 4 give index 1.
     */
    private static class ArrayColorizer implements YBSmartTabLayout.TabColorizer {

        private int[] indicatorColors;

        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // An empty array makes the modulo throw ArithmeticException, so each array needs at
            // least one color.
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        /**
         * The array passed in is stored itself, not copied, so later changes to it appear on the
         * next draw.
         */
        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }

        void setDividerColors(int... colors) {
            dividerColors = colors;
        }
    }
}
