/*
 * The constructor loads the accent color and the selected-item format string, then sets up the
 * circle paint from that color. setHighlightColor later replaces both the circle color and the
 * text color list together. On every draw pass, indicatorShown decides whether the circle is
 * painted and sets the view's selected state, and getContentDescription reads the same flag to
 * choose the spoken text.
 */
package com.valsaro.android.datetimepicker.date;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valsaro.android.dialog.R;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * A text view which, when its indicator is shown, draws a circle in the highlight color behind
 * the text, indicating that the text is selected.
 */
public class TextViewWithCircularIndicator extends TextView {
    public static ChangeQuickRedirect changeQuickRedirect;
    private final String selectedDescription;
    /**
     * initPaint sets its style once, and setHighlightColor only updates its color afterwards.
     */
    Paint circlePaint = new Paint();
    private int highlightColor;
    private boolean indicatorShown;

    public TextViewWithCircularIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // highlightColor must be set before initPaint runs, because initPaint copies it into
        // circlePaint.
        highlightColor = ContextCompat.getColor(context, R.color.mdtp_accent_color);

        Resources res = context.getResources();
        selectedDescription = res.getString(R.string.mdtp_item_is_selected);
        initPaint();
    }

    private void initPaint() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 121)) {
            PatchProxy.accessDispatchVoid(new Object[0], this, changeQuickRedirect, false, 121);
            return;
        }

        circlePaint.setFakeBoldText(true);
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(highlightColor);
        circlePaint.setTextAlign(Align.CENTER);
        circlePaint.setStyle(Style.FILL);
        // setColor above also sets alpha from the color value, and this call then forces it to
        // fully opaque.
        circlePaint.setAlpha(255);
    }

    public void setHighlightColor(int color, boolean isDark) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{color, isDark}, this, changeQuickRedirect, false, 122)) {
            PatchProxy.accessDispatchVoid(new Object[]{color, isDark}, this, changeQuickRedirect, false, 122);
            return;
        }

        highlightColor = color;
        circlePaint.setColor(highlightColor);
        // The circle and the text colors change together, so the pressed text color matches the
        // circle.
        setTextColor(createTextColors(color, isDark));
    }

    private ColorStateList createTextColors(int color, boolean isDark) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{color, isDark}, this, changeQuickRedirect, false, 123)) {
            return (ColorStateList) PatchProxy.accessDispatch(new Object[]{color, isDark}, this, changeQuickRedirect, false, 123);
        }

        // ColorStateList uses the first entry whose states match: pressed gives color, selected
        // gives white, and the empty set matches anything else, giving white on dark or black on
        // light; a view both pressed and selected therefore shows color.
        int[][] states = {{android.R.attr.state_pressed}, {android.R.attr.state_selected}, {}};
        int[] colors = {color, Color.WHITE, (isDark ? Color.WHITE : Color.BLACK)};
        return new ColorStateList(states, colors);
    }

    public void setIndicatorShown(boolean indicatorShown) {
        this.indicatorShown = indicatorShown;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[]{canvas}, this, changeQuickRedirect, false, 124)) {
            PatchProxy.accessDispatchVoid(new Object[]{canvas}, this, changeQuickRedirect, false, 124);
            return;
        }

        if (indicatorShown) {
            int width = getWidth();
            int height = getHeight();
            // The radius is half the shorter side so the circle fits, e.g. a 40x30 view gets
            // radius 15 centered at (20, 15).
            int radius = Math.min(width, height) / 2;
            canvas.drawCircle(width / 2, height / 2, radius, circlePaint);
        }
        // Selected state is set before super.onDraw so the text draws with the selected entry of
        // its color list, white once setHighlightColor has supplied that list.
        setSelected(indicatorShown);
        super.onDraw(canvas);
    }

    @Override
    public CharSequence getContentDescription() {
        if (changeQuickRedirect != null && PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 125)) {
            return (CharSequence) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 125);
        }

        CharSequence itemText = getText();
        if (indicatorShown) {
            // selectedDescription is a format string from resources with the item text as its
            // argument; without the indicator the plain text is the description.
            return String.format(selectedDescription, itemText);
        } else {
            return itemText;
        }
    }
}
