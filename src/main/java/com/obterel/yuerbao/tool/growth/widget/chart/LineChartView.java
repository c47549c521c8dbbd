/*
 * Draws a horizontally scrollable line chart: a shaded band between two series, a grid, a line
 * with dot markers, a dashed marker line fixed on screen, and axis labels. setData stores a
 * ChartData and requests layout; onMeasure then derives square grid cells, the two scale factors
 * and a content width wider than the screen, and onDraw maps data to pixels, caching them on each
 * DataPoint until reset. Drawing works in content coordinates offset by getScrollX(), so the axes
 * and labels are redrawn at the left of the visible window on every frame. Drags, taps and
 * Scroller animations move the view, and the point under or near the marker is reported through
 * ValueListener.
 */
package com.obterel.yuerbao.tool.growth.widget.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.obterel.yuerbao.tool.ToolResources;
import com.valsaro.android.utils.CollectionUtils;

/**
 * xScale,yScale是点的屏幕坐标与点的真实坐标的换算系数
 */
public class LineChartView extends View {
    /**
     * While this is null the view measures as a plain View and draws nothing.
     */
    private ChartData chartData;
    private int fillColor = Color.parseColor("#33FF4965");
    private int gridColor = Color.parseColor("#D8D8D8");
    private int axisColor = Color.parseColor("#666666");
    private int labelColor = Color.parseColor("#666666");
    private int axisTextSize;
    private int xLabelBottom;
    private int valueTextSize;
    private int lineWidth;
    private int lineColor = Color.parseColor("#FF4965");
    private int pointColor = Color.parseColor("#FF4965");
    private int pointRadius;
    private int selectedColor = Color.parseColor("#FFA43C");
    private int markerRadius;
    private int markerInnerRadius;
    private int bottomMargin;
    private int viewWidth;
    private int viewHeight;
    /**
     * The visible window is taken from the display width, not from the view's own width, because
     * the view is measured wider than the screen.
     */
    private float screenWidth;
    private Path linePath;
    private Path fillPath;
    private float xScale; // 数据点x坐标 => 屏幕坐标的换算系数
    private float yScale; // 数据点y坐标 => 屏幕坐标的换算系数
    private Paint paint;
    /**
     * Compared by identity in drawPoints, so it must be an element of chartData's line points.
     */
    private DataPoint selectedPoint;
    private float leftPadding;
    private float bottomPadding;
    private int topPadding;
    private float topY; // y轴坐标顶点
    /**
     * Height of one grid row in pixels; it is also the width of one column, so grid cells are
     * square.
     */
    private float rowHeight;
    /**
     * Y of the x-axis; data at minValue maps here.
     */
    private float baseline;
    /**
     * X of the y-axis in content coordinates before scrolling; it always equals leftPadding.
     */
    private float leftInset;
    private float leadingOffset; // 数据起点相对y轴的x偏移
    private int rowCount;
    private int columnCount;
    /**
     * Cache flags: pointsMapped covers the fill series and seriesMapped the line points; both are
     * cleared by reset().
     */
    private boolean pointsMapped;
    private boolean linePathStarted;
    private boolean seriesMapped;
    private float touchX;
    private float touchY;
    /**
     * Left and right edges of the visible window in content coordinates, recomputed at the start
     * of every draw.
     */
    private float visibleStartX;
    private float visibleEndX;
    private Scroller scroller;
    private long touchDownTime;
    private VelocityTracker velocityTracker;
    private Bitmap markerBitmap;
    private int tickLength;
    private int tickSegment;
    private int tickSpan;
    private int tickColor;
    private float touchSlop;
    /**
     * Stays true while no single move step exceeds touchSlop; ACTION_UP then treats the gesture as
     * a tap.
     */
    private boolean isTap;

    private ValueListener chartListener;
    /**
     * -1 means not yet computed. It is set on the first scrollTo that sees labels and kept
     * until new data is set.
     */
    private float maxScrollX = -1;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.getTouchSlop();
        linePath = new Path();

        init();
    }

    /**
     * Every size is converted once from dp to whole pixels, and the marker bitmap drawn above a
     * selected point is decoded once here.
     */
    private void init() {
        leftPadding = dpToPx(32);
        bottomPadding = dpToPx(18);
        topPadding = dpToPx(18);
        paint = new Paint();
        paint.setAntiAlias(true);
        bottomMargin = dpToPx(6);
        xLabelBottom = dpToPx(3);
        axisTextSize = dpToPx(12);
        valueTextSize = dpToPx(16);
        markerRadius = dpToPx(5);
        markerInnerRadius = dpToPx(3);
        pointRadius = dpToPx(4);
        lineWidth = dpToPx(1);
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        screenWidth = getScreenWidth(getContext());

        markerBitmap = BitmapFactory.decodeResource(getResources(), ToolResources.Drawable2.shequ_img_czqx_bq);

        tickLength = dpToPx(10);
        tickSegment = dpToPx(5);
        // One dash plus one gap; at density 3 that is 30 + 15 = 45 px.
        tickSpan = tickLength + tickSegment;
        tickColor = Color.parseColor("#FFA43C");
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (chartData == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // measureSize gets 0 as its default, so only an EXACTLY spec yields a nonzero size;
        // AT_MOST and UNSPECIFIED both give 0.
        viewHeight = measureSize(heightMeasureSpec, 0);
        viewWidth = measureSize(widthMeasureSpec, 0);
        Log.d("------", viewHeight + "------" + viewWidth);
        // Example: maxValue 100, minValue 40, valueStep 20 gives ceil(60 / 20) = 3 rows; with
        // viewHeight 600 and both paddings 54 px, rowHeight is (600 - 108) / 3 = 164.
        rowCount = (int) Math.ceil((chartData.getMaxValue() - chartData.getMinValue()) / chartData.getValueStep());
        rowHeight = (viewHeight - bottomPadding - topPadding) / rowCount;
        // Both scales make one step one cell wide or tall: with xStep 7, xScale is 164 / 7 ≈ 23.43
        // px per x unit, and with valueStep 20, yScale is 164 / 20 = 8.2 px per value unit.
        xScale = rowHeight / chartData.getXStep();
        yScale = rowHeight / chartData.getValueStep();

        leftInset = leftPadding;
        baseline = viewHeight - bottomPadding;

        columnCount = (int) Math.ceil((chartData.getMaxX() - chartData.getMinX()) / chartData.getXStep());
        // Extra columns before and after the data let index 0 and the last columns be scrolled
        // under the marker. Example: markerOffset 540, leftPadding 96, rowHeight 164 gives
        // leftCount ceil(444 / 164) = 3 and leadingOffset 492.
        int leftCount = (int) Math.ceil((chartData.getMarkerOffset() - leftPadding) / rowHeight);
        int rightCount = (int) Math.ceil((screenWidth - chartData.getMarkerOffset()) / rowHeight);
        leadingOffset = rowHeight * leftCount;
        columnCount = columnCount + leftCount + rightCount;
        // The content width covers every column plus the y-axis gutter; a larger exact width is
        // kept, a smaller one is raised to this.
        int minWidth = (int) (rowHeight * columnCount + leftPadding);
        topY = baseline - rowHeight * rowCount;

        if (viewWidth < minWidth) {
            viewWidth = minWidth;
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    private int measureSize(int measureSpec, int defaultSize) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch(specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = defaultSize;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(specSize, defaultSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (chartData == null) return;
        // getScrollX() shifts the window, so anything drawn at these x values stays fixed on
        // screen.
        visibleStartX = getScrollX() + leftInset;
        visibleEndX = getScrollX() + screenWidth;

        // Layer order matters: drawLabels runs last so its white strip hides fill, grid and line
        // that have scrolled left of the y-axis.
        drawAxis(canvas);

        drawFill(canvas);
        drawGrid(canvas);
        drawSeries(canvas);
        drawTicks(canvas);
        drawPoints(canvas);
        drawLabels(canvas);
    }

    private void drawAxis(Canvas canvas) {
        paint.setStrokeWidth(2);
        paint.setColor(axisColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(visibleStartX, baseline, visibleStartX, topY, paint);
        canvas.drawLine(visibleStartX, baseline, visibleEndX, baseline, paint);
    }

    /**
     * The next draw then remaps every point with the current scales and rebuilds the fill path;
     * setData calls this for new data.
     */
    public void reset() {
        pointsMapped = false;
        seriesMapped = false;
        linePathStarted = false;
        fillPath = null;
    }

    private void drawFill(Canvas canvas) {
        // Fill series are mapped to pixels once and reused until reset().
        if (!pointsMapped) {
            for (int i = 0; i < chartData.getTopSeries().size(); i++) {
                DataPoint point = chartData.getTopSeries().get(i);
                point.screenX = mapX(point.index);
                point.screenY = mapY(point.value);
            }
            for (int i = 0; i < chartData.getBottomSeries().size(); i++) {
                DataPoint point = chartData.getBottomSeries().get(i);
                point.screenX = mapX(point.index);
                point.screenY = mapY(point.value);
            }
            pointsMapped = true;
        }
        // Traces topSeries forward, then bottomSeries backward, then returns to the first top
        // point, giving one closed band. It is built once and cached, since its points do not
        // depend on scroll.
        if (fillPath == null) {
            fillPath = new Path();
            DataPoint firstPoint = null;
            for (int i = 0; i < chartData.getTopSeries().size(); i++) {
                DataPoint point = chartData.getTopSeries().get(i);
                if (i == 0) {
                    fillPath.moveTo(point.screenX, point.screenY);
                    firstPoint = point;
                } else {
                    fillPath.lineTo(point.screenX, point.screenY);
                }
            }

            for (int i = chartData.getBottomSeries().size()-1; i >= 0; i--) {
                DataPoint point = chartData.getBottomSeries().get(i);
                fillPath.lineTo(point.screenX, point.screenY);
            }
            fillPath.lineTo(firstPoint.screenX, firstPoint.screenY);
        }

        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(fillPath, paint);
    }

    /**
     * Example: index 2 with leftInset 96, leadingOffset 492 and xScale 23.43 maps to 96 + 492 +
     * 46.86 ≈ 634.9.
     */
    private float mapX(float value) {
        return leftInset + leadingOffset + value * xScale;
    }

    /**
     * Example: value 60 with minValue 40, yScale 8.2 and baseline 546 maps to 546 - 164 = 382;
     * larger values move up the screen.
     */
    private float mapY(float value) {
        return baseline - (value - chartData.getMinValue()) * yScale;
    }

    private void drawGrid(Canvas canvas) {
        paint.setStrokeWidth(1);
        paint.setColor(gridColor);
        paint.setStyle(Paint.Style.STROKE);

        // First pass: column lines in the leading region, drawn only between the visible y-axis
        // and the data origin at leftInset + leadingOffset.
        for (int iColumn = 1; iColumn < columnCount + 1; iColumn++) {
            float x = leftInset + iColumn * rowHeight;
            if (x > getScrollX() + leftInset && x <= leftInset + leadingOffset) {
                canvas.drawLine(x, baseline, x, baseline - rowHeight * rowCount, paint);
            }
        }

        // Second pass: a column line at each label position. lastRow ends as the last label's x,
        // or 0 when there are no labels.
        float lastRow = 0;
        for (AxisLabel label : chartData.getLabels()) {
            float row = leftInset + leadingOffset + xScale * label.position;
            lastRow = row;
            if (row > getScrollX() + leftInset && row <= getScrollX() + screenWidth) {
                canvas.drawLine(row, baseline, row, baseline - rowHeight * rowCount, paint);
            }
        }

        // Third pass: past the last label, lines continue every xScale * xStep pixels, which
        // equals rowHeight, up to the right edge. Example: 400 px left of the edge with rowHeight
        // 164 gives 2 lines.
        if (lastRow < getScrollX() + screenWidth) {
            int column = (int) ((getScrollX() + screenWidth - lastRow) / (xScale * chartData.getXStep()));
            for (int iColumn = 0; iColumn < column; iColumn++) {
                float x = lastRow + iColumn * xScale * chartData.getXStep();
                if (x > getScrollX() + leftInset && x <= getScrollX() + screenWidth) {
                    canvas.drawLine(x, baseline, x, baseline - rowHeight * rowCount, paint);
                }
            }
        }

        // Row lines start at 1 because row 0 is the x-axis that drawAxis draws; each spans the
        // visible width from the y-axis.
        for (int iRow = 1; iRow < rowCount + 1; iRow++) {
            float y = baseline - iRow * rowHeight;
            canvas.drawLine(leftInset + getScrollX(), y, leftInset + getScrollX() + screenWidth, y, paint);
        }
    }

    private void drawSeries(Canvas canvas) {
        // Line points are mapped once and reused until reset().
        if (!seriesMapped) {
            for (DataPoint value : chartData.getLinePoints()) {
                value.screenX = mapX(value.index);
                value.screenY = mapY(value.value);
            }
            seriesMapped = true;
        }
        // A single point gives no line, but drawPoints still draws its dot.
        if (chartData.getLinePoints().size() <= 1) return;

        linePathStarted = false;
        linePath.reset();
        DataPoint lastPoint = null;
        for (int i = 0; i < chartData.getLinePoints().size(); i++) {
            DataPoint point = chartData.getLinePoints().get(i);
            // The path covers only the visible part. Points left of the window are skipped, but
            // the last one is kept so the line starts off-screen and enters at the y-axis.
            if (point.screenX < getScrollX() + leftInset) {
                lastPoint = point;
                continue;
            }

            if (!linePathStarted && lastPoint != null) {
                // start line
                linePath.moveTo(lastPoint.screenX, lastPoint.screenY);
                linePathStarted = true;
            }

            boolean valid = point.screenX > getScrollX() + leftInset && point.screenX < getScrollX() + screenWidth;
            // drawFirst holds only when no earlier point exists, that is, when the list's first
            // point is itself visible.
            boolean drawFirst = !linePathStarted && lastPoint == null;
            if (valid) {
                if (drawFirst) {
                    linePathStarted = true;
                    linePath.moveTo(point.screenX, point.screenY);
                    lastPoint = point;
                } else {
                    linePath.lineTo(point.screenX, point.screenY);
                }
            }

            // The first point beyond the right edge is still joined, so the line runs off screen,
            // and then the loop stops.
            if (linePathStarted && point.screenX > getScrollX() + screenWidth) {
                linePath.lineTo(point.screenX, point.screenY);
                break;
            }
        }

        paint.setStrokeWidth(lineWidth);
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(linePath, paint);
    }

    private void drawTicks(Canvas canvas) {
        // Before measurement baseline is 0, so no ticks are drawn.
        if (getMeasuredHeight() > 0) {
            // Example: baseline 546, bottomMargin 18 and tickSpan 45 give (546 - 18) / 45 = 11
            // dashes.
            int tickCount = (int) ((baseline - bottomMargin) / tickSpan);

            paint.setStrokeWidth(4);
            paint.setStyle(Paint.Style.FILL);

            // Adding getScrollX() keeps the marker at markerOffset on screen.
            float x = getScrollX() + chartData.getMarkerOffset();
            for (int i = 0; i < tickCount; i++) {
                float top = baseline - tickSpan * (i+1);

                // The transparent segment leaves the gap; the colored segment runs from the gap's
                // bottom down to the previous dash.
                paint.setColor(Color.TRANSPARENT);
                canvas.drawLine(x, top, x, top + tickSegment, paint);

                paint.setColor(tickColor);
                canvas.drawLine(x, top + tickSegment, x, top + tickSpan, paint);
            }
        }
    }

    /**
     * Text paint state is set on every call because other draw steps change size, color and
     * stroke.
     */
    private void drawLabel(String label, int x, int y, Canvas canvas) {
        paint.setTextSize(axisTextSize);
        paint.setColor(labelColor);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setFakeBoldText(false);
        paint.setStrokeWidth(0);
        canvas.drawText(label, x, y, paint);
    }

    private void drawPoints(Canvas canvas) {
        if (CollectionUtils.isEmpty(chartData.getLinePoints())) return;

        for (DataPoint point : chartData.getLinePoints()) {
            // Relies on points being in ascending screenX order: it skips those left of the axis
            // and stops at the first one past the right edge.
            if (point.screenX < getScrollX() + leftInset) continue;
            if (point.screenX > getScrollX() + screenWidth) break;

            if (point == selectedPoint) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(selectedColor);
                canvas.drawCircle(point.screenX, point.screenY, markerRadius, paint);

                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(point.screenX, point.screenY, markerInnerRadius, paint);

                // The bitmap is centered horizontally on the point and sits just above the outer
                // circle.
                canvas.drawBitmap(markerBitmap, point.screenX - markerBitmap.getWidth() / 2, point.screenY - markerRadius - markerBitmap.getHeight(), paint);

                paint.setTextSize(valueTextSize);
                paint.setColor(Color.WHITE);
                paint.setTypeface(Typeface.DEFAULT);
                paint.setFakeBoldText(false);
                paint.setStrokeWidth(0);
                float width = paint.measureText(point.value + "");
                // Centers the text horizontally on the point and places it near the bitmap's
                // middle, lifted by 4dp.
                canvas.drawText(point.value + "", point.screenX - width / 2, point.screenY - markerRadius - (markerBitmap.getHeight() / 2 - valueTextSize / 2) - dpToPx(4), paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(pointColor);
                canvas.drawCircle(point.screenX, point.screenY, pointRadius, paint);
            }

        }
    }

    private void drawLabels(Canvas canvas) {
        // 边框
        paint.setColor(Color.WHITE);
        // This strip covers the gutter left of the y-axis in the current window, so scrolled-past
        // content does not show behind the y labels.
        canvas.drawRect(getScrollX(), topY, getScrollX() + leftInset - 2, baseline, paint);

        // 标题
        drawLabel(chartData.getTitle(), (int) visibleStartX, (int) topY - bottomMargin, canvas);

         // x轴坐标
        for (AxisLabel label : chartData.getLabels()) {
            float width = paint.measureText(label.label);
            // Same formula as mapX, so each label lines up with its grid line from drawGrid.
            float x = leftInset + leadingOffset + xScale * label.position;

            // Labels whose centre has scrolled left of the y-axis are not drawn.
            if (x > leftInset + getScrollX()) {
                drawLabel(label.label, (int) (x - width / 2), viewHeight - xLabelBottom, canvas);
            }
        }

        // y轴坐标
        for (int row = 0; row <= rowCount; row++) {
            // Adding half the text size moves the text baseline down so the label sits roughly
            // centered on its row line.
            float y = baseline - rowHeight * row + axisTextSize / 2;
            // Example: minValue 40, valueStep 20 and 3 rows label the rows 40, 60, 80 and 100,
            // truncated to whole numbers.
            String label = String.valueOf((int) (chartData.getMinValue() + chartData.getValueStep() * row));
            float width = paint.measureText(label);
            float x = getScrollX() + leftInset - dpToPx(8) - width;
            drawLabel(label, (int) x, (int) y, canvas);
        }
    }

    /**
     * requestLayout makes onMeasure recompute the scales from the new ranges; reset() ensures the
     * next draw remaps points with those scales.
     */
    public void setData(ChartData chartData) {
        this.chartData = chartData;
        reset();
        maxScrollX = -1;
        this.requestLayout();
    }

    /**
     * Rounds to the nearest pixel: 5dp at density 2.75 is 13.75 + 0.5 = 14.25, which gives 14.
     */
    private int dpToPx(float dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean retval = true;
        final float x = event.getX();
        final float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The tracker is created only on ACTION_DOWN; ACTION_UP acts only when one exists.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }

                // Stops any running snap animation so the content stays under the finger.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                touchX = x;
                touchY = y;
                touchDownTime = System.currentTimeMillis();
                isTap = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }

                float dx = touchX - x;
                float dy = touchY - y;

                // Measured from the previous event, not the down position, because touchX and
                // touchY are updated on every move.
                double dist = Math.pow(dx, 2) + Math.pow(dy, 2);
                if (dist > Math.pow(touchSlop, 2)) {
                    isTap = false;
                }

                // Clamps the drag so index 0 cannot pass right of the marker. Example: leftInset
                // 96, leadingOffset 492 and markerOffset 540 give a minimum scroll of 48.
                if (chartData != null && getScrollX() + dx < leadingOffset - (chartData.getMarkerOffset() - leftInset)) {
                    dx = leadingOffset - (chartData.getMarkerOffset() - leftInset) - getScrollX();
                }
                scrollBy((int) (dx), 0);
                notifyScrollChanged();

                touchX = x;
                touchY = y;
                break;

            case MotionEvent.ACTION_UP:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                    velocityTracker.recycle();
                    velocityTracker = null;

                    // A short, nearly stationary touch selects the point under it, with
                    // coordinates converted to content space; any other release snaps to the point
                    // nearest the marker.
                    if (isTap && System.currentTimeMillis() - touchDownTime < ViewConfiguration.getTapTimeout()) {
                        float realX = getScrollX() + touchX;
                        float realY = getScrollY() + touchY;
                        selectAt(realX, realY);
                    } else {
                        snapToNearest();
                    }
                }
                break;

            // A cancelled gesture releases the tracker without selecting or snapping.
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            default:
                break;
        }

        return retval;
    }

    // 点击某点时，获取该点信息
    private void selectAt(float eventX, float eventY) {

        // Without data or line points nothing is changed or reported.
        if (chartData == null || CollectionUtils.isEmpty(chartData.getLinePoints())) return;

        // Cleared first, so a tap away from every point removes the selection.
        selectedPoint = null;
        for (DataPoint value : chartData.getLinePoints()) {
            // Hit box of three marker radii on each side; with markerRadius 15 px a tap within 45
            // px on both axes hits. The first hit in list order wins.
            boolean validX = value.screenX - (markerRadius * 3) < eventX && value.screenX + (markerRadius * 3) > eventX;
            boolean validY = value.screenY - (markerRadius * 3) < eventY && value.screenY + (markerRadius * 3) > eventY;

            if (validX && validY) {
                selectedPoint = value;
                if (chartListener != null) {
                    chartListener.onValueSelected(selectedPoint.value, chartData.getLinePoints().indexOf(selectedPoint));
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each animation frame goes through the scrollTo override, so frames beyond a bound are
        // dropped and the view stays at the last accepted position.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * Converts the marker's content x into a data x index and reports it with index -1, meaning no
     * particular point.
     */
    private void notifyScrollChanged() {
        if (chartData == null) return;

        float x = getScrollX() + chartData.getMarkerOffset();
        // Example: scroll 200 and markerOffset 540 give x 740; (740 - 492 - 96) / 23.43 ≈ 6.5,
        // which truncates to 6. Negative results are reported as 0.
        int realValue = (int) ((x - leadingOffset - leftInset) / xScale);

        if (chartListener != null) {
            chartListener.onValueSelected(realValue < 0 ? 0 : realValue, -1);
            Log.d("mOnChartValue", "mOnChartScrollListener : " + realValue);
        }
    }

    /**
     * After a drag ends, selects the line point near the marker, reports it and animates it under
     * the marker.
     */
    private void snapToNearest() {
        if (chartData == null || CollectionUtils.isEmpty(chartData.getLinePoints())) return;

        float x = getScrollX() + chartData.getMarkerOffset();

        selectedPoint = findPointNear(x);

        if (chartListener != null) {
            if (selectedPoint != null) {
                chartListener.onValueSelected(selectedPoint.value, chartData.getLinePoints().indexOf(selectedPoint));
            } else {
                int realValue = (int) ((x - leadingOffset - leftInset) / xScale);
                chartListener.onValueSelected(realValue < 0 ? 0 : realValue, -1);
            }
        }

        if (selectedPoint != null) {
            // The signed pixel distance from the marker to the point; positive scrolls the content
            // left.
            int tempX = (int) (selectedPoint.screenX - (getScrollX() + chartData.getMarkerOffset()));
            animateScrollBy(tempX);
        }
        invalidate();
    }

    public void setOnChartScrollLinster(ValueListener listener) {
        chartListener = listener;
    }

    /**
     * Takes the first point in list order within 5 x units (5 * xScale px) of x, then lets
     * findClosest move forward to closer neighbours. Returns null when no point is in range.
     */
    private DataPoint findPointNear(float x) {
        DataPoint closest = null;
        if (!CollectionUtils.isEmpty(chartData.getLinePoints())) {
            int index = -1;
            for (int i = 0; i < chartData.getLinePoints().size(); i++) {
                DataPoint point = chartData.getLinePoints().get(i);
                if (Math.abs(point.screenX - x) < 5 * xScale) {
                    closest = point;
                    index = i;
                    break;
                }
            }
            return findClosest(x, closest, index, 5);
        }
        return closest;
    }

    /**
     * Moves to the next point while it is closer to x than the current one. Starting with 5
     * retries, it goes at most six points past the first match.
     */
    private DataPoint findClosest(float x, DataPoint point, int index, int retries) {
        DataPoint result = point;
        if (result != null && chartData.getLinePoints().size() > index + 1) {
            DataPoint next = chartData.getLinePoints().get(index + 1);
            if (Math.abs(result.screenX - x) > Math.abs(next.screenX - x)) {
                result = retries - 1 >= 0 ? findClosest(x, next, index+1, retries - 1) : next;
            }
        }
        return result;
    }

    /**
     * Duration is one millisecond per pixel, e.g. 120 px in 120 ms. The posted check runs after
     * that same delay, picks the point now under the marker and reports its x index rather than
     * its value.
     */
    private void animateScrollBy(int tempX) {
        scroller.startScroll(getScrollX(), 0, tempX, 0, Math.abs(tempX));
        invalidate();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                float x = getScrollX() + chartData.getMarkerOffset();
                selectedPoint = findPointNear(x);

                if (chartListener != null) {
                    if (selectedPoint != null) {
                        chartListener.onValueSelected(selectedPoint.index, chartData.getLinePoints().indexOf(selectedPoint));
                    } else {
                        int realValue = (int) ((x - leadingOffset - leftInset) / xScale);
                        chartListener.onValueSelected(realValue < 0 ? 0 : realValue, -1);
                    }
                }

            }
        }, Math.abs(tempX));
    }

    /**
     * value is an x index. The scroll puts it under the marker in 100 ms; afterwards a point whose
     * index equals value exactly is selected, and the index passed is its list position or -1.
     * Requires data to be set and measured.
     */
    public void scrollToValue(final int value) {
        int tempX = (int) ((leadingOffset + value * xScale + leftInset - chartData.getMarkerOffset()) - getScrollX());
        scroller.startScroll(getScrollX(), 0, tempX, 0, 100);
        invalidate();

        postDelayed(new Runnable() {
            @Override
            public void run() {
                DataPoint point = null;
                int index = -1;
                for (int i = 0; i < chartData.getLinePoints().size(); i++) {
                    point = chartData.getLinePoints().get(i);
                    if (chartData.getLinePoints().get(i).index == value) {
                        selectedPoint = point;
                        invalidate(); // 重绘
                        index = i;
                        break;
                    }
                }
                if (chartListener != null) {
                    chartListener.onValueSelected(value, index);
                }
            }
        }, 100);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Requests past either bound are ignored rather than clamped, so the view stays where it
        // was. This left bound matches the drag limit in onTouchEvent.
        if (chartData == null || x < leadingOffset - (chartData.getMarkerOffset() - leftInset)) {
            return;
        }

        // Without labels no right bound applies.
        if (!CollectionUtils.isEmpty(chartData.getLabels())) {
            if (maxScrollX == -1) {
                // Computed lazily because it needs xScale from onMeasure; it allows scrolling up
                // to 30 x units beyond the last label.
                maxScrollX = leftInset + leadingOffset + xScale * (chartData.getLabels().get(chartData.getLabels().size() - 1).position + 30);
            }
            // Rejects positions where the marker would reach or pass that bound.
            if(x >= maxScrollX - chartData.getMarkerOffset()) {
                return;
            }
        }

        super.scrollTo(x, y);
    }

    /**
     * Display width in pixels, used as the width of the visible window.
     */
    private static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //noinspection deprecation
        return wm.getDefaultDisplay().getWidth();
    }
}
