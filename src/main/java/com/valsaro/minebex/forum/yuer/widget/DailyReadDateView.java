/*
 * Draws a calendar-style date tile. The top three sevenths is a filled red block with rounded top
 * corners that holds the month text. The rest is a white block with rounded bottom corners and a
 * 1-pixel red outline that holds the day text. onMeasure sizes the two rectangles, onDraw rebuilds
 * their outlines through buildPath on every draw, and the setters only store text for the next
 * draw.
 */
package com.valsaro.minebex.forum.yuer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.minebex.forum.R;

public class DailyReadDateView extends View {

    private String monthText;
    private String dayText;
    private RectF topRect;
    private RectF bottomRect;
    private float radius;
    private float monthTextSize;
    private float dayTextSize;
    private Paint paint;

    public DailyReadDateView(Context context) {
        this(context, null);
    }

    public DailyReadDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DailyReadDateView, 0, 0);
        // A missing radius attribute defaults to 0, which gives square corners because the corner
        // curves collapse to points.
        radius = array.getDimensionPixelSize(R.styleable.DailyReadDateView_radius, 0);
        monthTextSize = array.getDimensionPixelSize(R.styleable.DailyReadDateView_monthTextSize, ScreenUtils.dpToPx(11));
        dayTextSize = array.getDimensionPixelSize(R.styleable.DailyReadDateView_dayTextSize, ScreenUtils.dpToPx(15));
        array.recycle();
        topRect = new RectF();
        bottomRect = new RectF();
        paint = new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Only right and bottom are set here, and left and top keep RectF's default of 0.
        // bottomRect.top is the split line, so a height of 70 gives a top block from 0 to 30 and a
        // bottom block from 30 to 70.
        topRect.right = width;
        topRect.bottom = height * 3f / 7;
        bottomRect.top = height * 3f / 7;
        bottomRect.right = width;
        bottomRect.bottom = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int width = getWidth();

        paint.setColor(getResources().getColor(R.color.color_ff4965));
        paint.setStyle(Paint.Style.FILL);
        Path topPath = buildPath(topRect, radius, radius, true, true, false, false);
        paint.setAntiAlias(true);
        canvas.drawPath(topPath, paint);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // The bottom path is filled white and then stroked red along the same outline, so the
        // border follows its rounded corners.
        Path bottomPath = buildPath(bottomRect, radius, radius, false, false, true, true);
        canvas.drawPath(bottomPath, paint);
        paint.setColor(getResources().getColor(R.color.color_ff4965));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        canvas.drawPath(bottomPath, paint);

        if (!TextUtils.isEmpty(monthText)) {
            paint.setTextSize(monthTextSize);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            float textWidth = paint.measureText(monthText);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // The font's top is negative, so subtracting top and bottom and halving places the
            // middle of the text at the middle of the block.
            float baseline = (topRect.height() - fm.bottom - fm.top) / 2;
            paint.setAntiAlias(true);
            canvas.drawText(monthText, (width - textWidth) / 2, baseline, paint);
        }
        if (!TextUtils.isEmpty(dayText)) {
            paint.setTextSize(dayTextSize);
            paint.setColor(getResources().getColor(R.color.color_ff4965));
            paint.setStyle(Paint.Style.FILL);
            float textWidth = paint.measureText(dayText);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Uses the same centring inside the bottom block, offset by the top block's height.
            float baseline = topRect.height() + (bottomRect.height() - fm.bottom - fm.top) / 2;
            paint.setAntiAlias(true);
            canvas.drawText(dayText, (width - textWidth) / 2, baseline, paint);
        }
    }

    public void setMonthText(String monthText) {
        this.monthText = monthText;
    }

    public void setDayText(String dayText) {
        this.dayText = dayText;
    }

    private Path buildPath(RectF rect, float rx, float ry
            , boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        return buildRoundedPath(rect.left, rect.top, rect.right, rect.bottom, rx, ry, topLeft, topRight, bottomRight, bottomLeft);
    }

    private Path buildRoundedPath(float left, float top, float right, float bottom,
                                  float rx, float ry, boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        Path path = new Path();
        // Radii are clamped between 0 and half the side so opposite corners never overlap; a rect
        // 60 wide with rx 40 uses 30 and leaves no straight top edge.
        if (rx < 0) rx = 0;
        if (ry < 0) ry = 0;
        float width = right - left;
        float height = bottom - top;
        if (rx > width / 2) rx = width / 2;
        if (ry > height / 2) ry = height / 2;
        float widthMinusCorners = (width - (2 * rx));
        float heightMinusCorners = (height - (2 * ry));

        // Traces the outline with relative moves from the right edge just below the top. The order
        // is top-right corner, top edge leftward, top-left corner, left side down, bottom-left
        // corner, bottom edge rightward, bottom-right corner, then right side up. On each side,
        // the two corner offsets plus the straight part add up to the full width or height, so the
        // path returns to its start.
        path.moveTo(right, top + ry);
        if (topRight) {
            // A rounded corner is a quadratic curve whose control point is the square corner, not
            // a circular arc; a square corner is two straight lines through that point.
            path.rQuadTo(0, -ry, -rx, -ry);
        } else {
            path.rLineTo(0, -ry);
            path.rLineTo(-rx, 0);
        }
        path.rLineTo(-widthMinusCorners, 0);
        if (topLeft) {
            path.rQuadTo(-rx, 0, -rx, ry);
        } else {
            path.rLineTo(-rx, 0);
            path.rLineTo(0, ry);
        }
        path.rLineTo(0, heightMinusCorners);

        if (bottomLeft) {
            path.rQuadTo(0, ry, rx, ry);
        } else {
            path.rLineTo(0, ry);
            path.rLineTo(rx, 0);
        }

        path.rLineTo(widthMinusCorners, 0);
        if (bottomRight) {
            path.rQuadTo(rx, 0, rx, -ry);
        } else {
            path.rLineTo(rx, 0);
            path.rLineTo(0, -ry);
        }
        path.rLineTo(0, -heightMinusCorners);

        path.close();//Given close, last lineto can be removed.
        return path;
    }
}
