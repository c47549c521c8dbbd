/* Stand-in for Google's flexbox-layout (com.google.android:flexbox, not served in a support-library
   version): a ViewGroup that lays its children out in rows or columns, wrapping them onto further
   lines, with the CSS flexbox settings the callers use (direction, wrap, justify-content,
   align-items, align-content, and per child order, flex-grow, flex-shrink, align-self,
   flex-basis percent). */
package com.google.android.flexbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Unlike Google's FlexboxLayout, this stub reads none of the flexbox XML attributes
 * (flexDirection, flexWrap, justifyContent, alignItems, alignContent) in its constructors, so they
 * keep the defaults below until a setter is called. Its layout also ignores the view's layout
 * direction and places rows from the left even in right-to-left, where the library mirrors them.
 */
public class FlexboxLayout extends ViewGroup {
    public static final int FLEX_DIRECTION_ROW = 0;
    public static final int FLEX_DIRECTION_ROW_REVERSE = 1;
    public static final int FLEX_DIRECTION_COLUMN = 2;
    public static final int FLEX_DIRECTION_COLUMN_REVERSE = 3;

    public static final int FLEX_WRAP_NOWRAP = 0;
    public static final int FLEX_WRAP_WRAP = 1;
    public static final int FLEX_WRAP_WRAP_REVERSE = 2;

    public static final int JUSTIFY_CONTENT_FLEX_START = 0;
    public static final int JUSTIFY_CONTENT_FLEX_END = 1;
    public static final int JUSTIFY_CONTENT_CENTER = 2;
    public static final int JUSTIFY_CONTENT_SPACE_BETWEEN = 3;
    public static final int JUSTIFY_CONTENT_SPACE_AROUND = 4;

    public static final int ALIGN_ITEMS_FLEX_START = 0;
    public static final int ALIGN_ITEMS_FLEX_END = 1;
    public static final int ALIGN_ITEMS_CENTER = 2;
    public static final int ALIGN_ITEMS_BASELINE = 3;
    public static final int ALIGN_ITEMS_STRETCH = 4;

    public static final int ALIGN_CONTENT_FLEX_START = 0;
    public static final int ALIGN_CONTENT_FLEX_END = 1;
    public static final int ALIGN_CONTENT_CENTER = 2;
    public static final int ALIGN_CONTENT_SPACE_BETWEEN = 3;
    public static final int ALIGN_CONTENT_SPACE_AROUND = 4;
    public static final int ALIGN_CONTENT_STRETCH = 5;

    private int flexDirection = FLEX_DIRECTION_ROW;
    private int flexWrap = FLEX_WRAP_NOWRAP;
    private int justifyContent = JUSTIFY_CONTENT_FLEX_START;
    private int alignItems = ALIGN_ITEMS_STRETCH;
    private int alignContent = ALIGN_CONTENT_STRETCH;

    /** One line of items: the children in order and the line's cross size. */
    private static class Line {
        final List<View> items = new ArrayList<>();
        int mainSize;
        int crossSize;
    }

    private final List<Line> lines = new ArrayList<>();

    public FlexboxLayout(Context context) {
        super(context);
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlexboxLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFlexDirection(int flexDirection) {
        this.flexDirection = flexDirection;
        requestLayout();
    }

    public void setFlexWrap(int flexWrap) {
        this.flexWrap = flexWrap;
        requestLayout();
    }

    public void setJustifyContent(int justifyContent) {
        this.justifyContent = justifyContent;
        requestLayout();
    }

    public void setAlignItems(int alignItems) {
        this.alignItems = alignItems;
        requestLayout();
    }

    public void setAlignContent(int alignContent) {
        this.alignContent = alignContent;
        requestLayout();
    }

    public int getFlexDirection() {
        return flexDirection;
    }

    public int getFlexWrap() {
        return flexWrap;
    }

    private boolean isRow() {
        return flexDirection == FLEX_DIRECTION_ROW || flexDirection == FLEX_DIRECTION_ROW_REVERSE;
    }

    private List<View> orderedChildren() {
        List<View> children = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                children.add(child);
            }
        }
        Collections.sort(children, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                return Integer.compare(((LayoutParams) a.getLayoutParams()).order, ((LayoutParams) b.getLayoutParams()).order);
            }
        });
        return children;
    }

    private int mainOf(View v) {
        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        return isRow() ? v.getMeasuredWidth() + lp.leftMargin + lp.rightMargin
                : v.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    private int crossOf(View v) {
        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        return isRow() ? v.getMeasuredHeight() + lp.topMargin + lp.bottomMargin
                : v.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    private void measureMain(View child, int mainSize, int widthSpec, int heightSpec) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int w = isRow() ? MeasureSpec.makeMeasureSpec(Math.max(mainSize - lp.leftMargin - lp.rightMargin, 0), MeasureSpec.EXACTLY)
                : getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
        int h = isRow() ? getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height)
                : MeasureSpec.makeMeasureSpec(Math.max(mainSize - lp.topMargin - lp.bottomMargin, 0), MeasureSpec.EXACTLY);
        child.measure(w, h);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        lines.clear();
        int mainSpec = isRow() ? widthMeasureSpec : heightMeasureSpec;
        int mainPadding = isRow() ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int crossPadding = isRow() ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int mainMode = MeasureSpec.getMode(mainSpec);
        int available = mainMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(mainSpec) - mainPadding;

        Line line = new Line();
        for (View child : orderedChildren()) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            // A flex-basis percent is applied here under an AT_MOST spec as well as under EXACTLY,
            // whereas the library applies it only when the container's main size is EXACTLY.
            if (lp.flexBasisPercent >= 0 && available != Integer.MAX_VALUE) {
                measureMain(child, Math.round(available * lp.flexBasisPercent), widthMeasureSpec, heightMeasureSpec);
            }
            int size = mainOf(child);
            if (flexWrap != FLEX_WRAP_NOWRAP && !line.items.isEmpty() && line.mainSize + size > available) {
                lines.add(line);
                line = new Line();
            }
            line.items.add(child);
            line.mainSize += size;
            line.crossSize = Math.max(line.crossSize, crossOf(child));
        }
        if (!line.items.isEmpty()) {
            lines.add(line);
        }

        // flex-grow / flex-shrink within each line when the main size is known
        if (available != Integer.MAX_VALUE) {
            for (Line l : lines) {
                int free = available - l.mainSize;
                float total = 0;
                for (View v : l.items) {
                    LayoutParams lp = (LayoutParams) v.getLayoutParams();
                    total += free > 0 ? lp.flexGrow : lp.flexShrink;
                }
                if (free == 0 || total <= 0) {
                    continue;
                }
                int used = 0;
                for (View v : l.items) {
                    LayoutParams lp = (LayoutParams) v.getLayoutParams();
                    float weight = free > 0 ? lp.flexGrow : lp.flexShrink;
                    int size = mainOf(v);
                    if (weight > 0) {
                        size = Math.max(0, size + Math.round(free * weight / total));
                        measureMain(v, size, widthMeasureSpec, heightMeasureSpec);
                    }
                    used += mainOf(v);
                }
                l.mainSize = used;
                l.crossSize = 0;
                for (View v : l.items) {
                    l.crossSize = Math.max(l.crossSize, crossOf(v));
                }
            }
        }

        int maxMain = 0;
        int sumCross = 0;
        for (Line l : lines) {
            maxMain = Math.max(maxMain, l.mainSize);
            sumCross += l.crossSize;
        }
        int width = isRow() ? maxMain + mainPadding : sumCross + crossPadding;
        int height = isRow() ? sumCross + crossPadding : maxMain + mainPadding;
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int mainStart = isRow() ? getPaddingLeft() : getPaddingTop();
        int mainLength = isRow() ? width - getPaddingLeft() - getPaddingRight() : height - getPaddingTop() - getPaddingBottom();
        int crossLength = isRow() ? height - getPaddingTop() - getPaddingBottom() : width - getPaddingLeft() - getPaddingRight();

        int totalCross = 0;
        for (Line line : lines) {
            totalCross += line.crossSize;
        }
        int crossFree = Math.max(crossLength - totalCross, 0);
        float crossPos = isRow() ? getPaddingTop() : getPaddingLeft();
        float crossGap = 0;
        float crossExtra = 0;
        switch (alignContent) {
            case ALIGN_CONTENT_FLEX_END:
                crossPos += crossFree;
                break;
            case ALIGN_CONTENT_CENTER:
                crossPos += crossFree / 2f;
                break;
            case ALIGN_CONTENT_SPACE_BETWEEN:
                crossGap = lines.size() > 1 ? crossFree / (float) (lines.size() - 1) : 0;
                break;
            case ALIGN_CONTENT_SPACE_AROUND:
                crossGap = lines.isEmpty() ? 0 : crossFree / (float) lines.size();
                crossPos += crossGap / 2f;
                break;
            case ALIGN_CONTENT_STRETCH:
                crossExtra = lines.isEmpty() || flexWrap == FLEX_WRAP_NOWRAP ? crossFree : crossFree / (float) lines.size();
                break;
            default:
                break;
        }

        List<Line> ordered = new ArrayList<>(lines);
        if (flexWrap == FLEX_WRAP_WRAP_REVERSE) {
            Collections.reverse(ordered);
        }
        boolean reverse = flexDirection == FLEX_DIRECTION_ROW_REVERSE || flexDirection == FLEX_DIRECTION_COLUMN_REVERSE;
        for (Line line : ordered) {
            int lineCross = Math.round(line.crossSize + crossExtra);
            int free = mainLength - line.mainSize;
            float pos = mainStart;
            float gap = 0;
            switch (justifyContent) {
                case JUSTIFY_CONTENT_FLEX_END:
                    pos += free;
                    break;
                case JUSTIFY_CONTENT_CENTER:
                    pos += free / 2f;
                    break;
                case JUSTIFY_CONTENT_SPACE_BETWEEN:
                    gap = line.items.size() > 1 ? Math.max(free, 0) / (float) (line.items.size() - 1) : 0;
                    break;
                case JUSTIFY_CONTENT_SPACE_AROUND:
                    gap = Math.max(free, 0) / (float) line.items.size();
                    pos += gap / 2f;
                    break;
                default:
                    break;
            }
            List<View> items = new ArrayList<>(line.items);
            if (reverse) {
                Collections.reverse(items);
                if (justifyContent == JUSTIFY_CONTENT_FLEX_START) {
                    pos = mainStart + free;
                } else if (justifyContent == JUSTIFY_CONTENT_FLEX_END) {
                    pos = mainStart;
                }
            }
            for (View child : items) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int align = lp.alignSelf == LayoutParams.ALIGN_SELF_AUTO ? alignItems : lp.alignSelf;
                int childCross = isRow() ? child.getMeasuredHeight() : child.getMeasuredWidth();
                int marginCrossStart = isRow() ? lp.topMargin : lp.leftMargin;
                int marginCrossEnd = isRow() ? lp.bottomMargin : lp.rightMargin;
                if (align == ALIGN_ITEMS_STRETCH) {
                    int stretched = Math.max(lineCross - marginCrossStart - marginCrossEnd, 0);
                    boolean fixed = isRow() ? lp.height >= 0 : lp.width >= 0;
                    if (!fixed && stretched != childCross) {
                        int main = isRow() ? child.getMeasuredWidth() : child.getMeasuredHeight();
                        if (isRow()) {
                            child.measure(MeasureSpec.makeMeasureSpec(main, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(stretched, MeasureSpec.EXACTLY));
                        } else {
                            child.measure(MeasureSpec.makeMeasureSpec(stretched, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(main, MeasureSpec.EXACTLY));
                        }
                        childCross = stretched;
                    }
                }
                int crossOffset;
                switch (align) {
                    case ALIGN_ITEMS_FLEX_END:
                        crossOffset = lineCross - childCross - marginCrossEnd;
                        break;
                    case ALIGN_ITEMS_CENTER:
                        crossOffset = (lineCross - childCross) / 2;
                        break;
                    // ALIGN_ITEMS_BASELINE falls through to here and is placed like flex-start,
                    // whereas the library lines such items up on their text baselines.
                    default:
                        crossOffset = marginCrossStart;
                        break;
                }
                int marginMainStart = isRow() ? lp.leftMargin : lp.topMargin;
                int childMain = isRow() ? child.getMeasuredWidth() : child.getMeasuredHeight();
                int mainPos = Math.round(pos) + marginMainStart;
                int cross = Math.round(crossPos) + crossOffset;
                if (isRow()) {
                    child.layout(mainPos, cross, mainPos + childMain, cross + child.getMeasuredHeight());
                } else {
                    child.layout(cross, mainPos, cross + child.getMeasuredWidth(), mainPos + childMain);
                }
                pos += mainOf(child) + gap;
            }
            crossPos += lineCross + crossGap;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public static final int ALIGN_SELF_AUTO = -1;

        public int order = 1;
        public float flexGrow = 0f;
        public float flexShrink = 1f;
        public int alignSelf = ALIGN_SELF_AUTO;
        /** Main size as a fraction of the container's (-1 when unset). */
        public float flexBasisPercent = -1f;

        /**
         * These params read only width, height and margins from XML. The library's LayoutParams
         * also read layout_order, layout_flexGrow, layout_flexShrink, layout_alignSelf and
         * layout_flexBasisPercent, which here stay at their defaults unless set in code.
         */
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }
}
