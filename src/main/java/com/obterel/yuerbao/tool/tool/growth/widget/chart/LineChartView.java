/*
 * Draws a horizontally scrollable line chart from ChartData: a filled band between two edges, a
 * grid, a polyline with dots, a dashed vertical cursor fixed on screen, and axis labels. onMeasure
 * turns the data ranges into a square cell size and pixel-per-unit scales, then widens the view so
 * its content can scroll past the screen. onDraw converts data values to pixels lazily, stores
 * them on the ChartPoint objects themselves, and draws the layers in a fixed order, limited to the
 * visible window. Drags scroll the view, taps select a nearby point, and other releases snap the
 * nearest point under the cursor, reporting to OnChartScrollListener.
 */
package com.obterel.yuerbao.tool.tool.growth.widget.chart;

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

public class LineChartView extends View {
    private int areaColor = Color.parseColor("#33FF4965");
    private int gridColor = Color.parseColor("#D8D8D8");
    private int axisColor = Color.parseColor("#666666");
    private int labelColor = Color.parseColor("#666666");
    private int lineColorValue = Color.parseColor("#FF4965");
    private int pointColorValue = Color.parseColor("#FF4965");
    private int selectedColorValue = Color.parseColor("#FFA43C");

    private int labelTextSize;
    private int labelBottomMargin;
    private int valueTextSize;
    private int pointRadius;
    private int selectedOuterRadius;
    private int selectedInnerRadius;
    private int lineWidth;
    /**
     * Left inset reserved for the y labels; onMeasure copies it into plotLeft.
     */
    private float plotPadding;
    private int tickGap;
    private int tickBarHeight;
    /**
     * Length of one dash cycle of the cursor line, gap plus bar.
     */
    private int tickPeriod;
    private int tickColor;

    /**
     * Display width captured once at construction; it stands in for the visible window width
     * because the measured view is usually wider than the screen.
     */
    private float screenWidth;
    private float plotLeft;
    private float plotBottom;
    private float plotTop;
    /**
     * Pixels per one data unit along x; yScale is the same for y.
     */
    private float xScale;
    private float yScale;
    /**
     * Set on each onDraw from the scroll position so that the axes stay fixed on screen while
     * content scrolls.
     */
    private float visibleLeft;
    /**
     * Whole cells inserted before x value 0, so the first value can be scrolled under the cursor.
     */
    private float leftOffset;
    private float visibleRight;
    private Path areaPath;
    /**
     * Set once the band edge points hold pixel coordinates; only reset clears it.
     */
    private boolean areaCached = false;
    private Paint paint;
    private Bitmap marker;
    private Path linePath = new Path();
    /**
     * Per-frame flag telling drawLine whether the path already has its moveTo.
     */
    private boolean linePathBuilt = false;
    /**
     * Set once the points of getPoints hold pixel coordinates; only reset clears it.
     */
    private boolean selectedPathCached = false;
    /**
     * Compared by identity in drawPoints, so it must be one of the objects in
     * chartData.getPoints().
     */
    private ChartPoint selectedPoint;

    private ChartData chartData;
    private int viewHeight;
    private int viewWidth;
    private float bottomMargin;
    private int topMargin;
    /**
     * Side of one grid cell in pixels, shared by both axes so that cells stay square.
     */
    private float unitWidth;
    private int rowCount;
    private int columnCount;
    private OnChartScrollListener scrollListener;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        plotPadding = dpToPx(32);//图表左padding
        bottomMargin = dpToPx(18);
        topMargin = dpToPx(18);

        paint = new Paint();
        paint.setAntiAlias(true);

        //x轴和y轴的坐标值
        tickPadding = dpToPx(6);
        labelBottomMargin = dpToPx(3);
        labelTextSize = dpToPx(12);
        valueTextSize = dpToPx(16);
        selectedOuterRadius = dpToPx(5);
        selectedInnerRadius = dpToPx(3);
        pointRadius = dpToPx(4);
        lineWidth = dpToPx(1);

        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        // Read once; later display changes do not update it.
        screenWidth = getScreenWidth(getContext());
        marker = BitmapFactory.decodeResource(getResources(), ToolResources.Drawable2.shequ_img_czqx_bq);
        tickGap = dpToPx(10);
        tickBarHeight = dpToPx(5);
        // Example at density 2: 20 px gap plus 10 px bar gives a 30 px cycle.
        tickPeriod = tickGap + tickBarHeight;
        tickColor =  Color.parseColor("#FFA43C");

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without data the default measurement is used and none of the scale fields are set, which
        // is why onDraw and onTouchEvent check chartData first.
        if (chartData == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            viewHeight = measureSize(heightMeasureSpec, 0);
            viewWidth = measureSize(widthMeasureSpec, 0);

            Log.d("------", viewHeight + "------" + viewWidth);

            // Example: minY 0, maxY 100, yStep 20 gives 5 rows; Math.ceil rounds a fractional
            // quotient up so the top value still fits.
            rowCount = (int) Math.ceil((chartData.getMaxY() - chartData.getMinY()) / chartData.getYStep());
            // Example: height 400 px with 36 px margins each leaves 328 px, divided over 5 rows
            // gives 65.6 px per cell.
            unitWidth = (viewHeight - bottomMargin - topMargin) / rowCount;
            // Example: cell 65.6 px and xStep 2 give 32.8 px per x unit.
            xScale = unitWidth / chartData.getXStep(); //x值每变化1时对应的图表中的坐标的差值,用于转换坐标的比例
            yScale = unitWidth / chartData.getYStep();//y值每变化1时对应的图表中的坐标的差值,用于转换坐标的比例

            plotLeft = plotPadding;
            plotBottom = viewHeight - bottomMargin;
            columnCount = (int) Math.ceil((chartData.getMaxX() - chartData.getMinX()) / chartData.getXStep());//计算x轴的刻度数
            // Cells between plotLeft and the cursor, and between the cursor and the screen's right
            // edge, so both the first and the last value can reach the cursor. Example: cursorX
            // 200, plotPadding 64, cell 65.6 gives ceil(2.07) = 3 cells and leftOffset 196.8.
            int columnLeft = (int) Math.ceil((chartData.getCursorX() - plotPadding) / unitWidth);
            int columnRight = (int) Math.ceil((screenWidth - chartData.getCursorX()) / unitWidth);
            leftOffset =   columnLeft * unitWidth;
            // Forces scrollTo to recompute its right bound with the new scales.
            maxScrollX = -1;

            columnCount = columnLeft + columnCount + columnRight;
            int widthMin = (int) (unitWidth * columnCount + plotPadding);
            plotTop = plotBottom - unitWidth * rowCount;

            // The view is never measured narrower than its content, so scrolling can reveal all
            // columns.
            if (viewWidth < widthMin) {
                viewWidth = widthMin;
            }

            setMeasuredDimension(viewWidth, viewHeight);
        }
    }

    /**
     * UNSPECIFIED returns the default, AT_MOST the smaller of size and default, EXACTLY and any
     * other mode the given size.
     */
    private int measureSize(int measureSpec, int defaultValue) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int value = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.UNSPECIFIED:
                result = defaultValue;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(value, defaultValue);
                break;
            case MeasureSpec.EXACTLY:
            default:
                result = value;
                break;
        }
        return result;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (chartData != null) {
            visibleLeft = getScrollX() + plotLeft;
            visibleRight = getScrollX() + screenWidth;

            // Order matters: band first, then grid, line, cursor and dots on top; drawValueLabels
            // goes last because it paints over the strip left of the axis before writing labels.
            drawAxis(canvas);
            drawArea(canvas);
            drawGrid(canvas);
            drawLine(canvas);
            drawTicks(canvas);
            drawPoints(canvas);
            drawValueLabels(canvas);
        }
    }

    //主轴
    private void drawAxis(Canvas canvas) {
        paint.setStrokeWidth(2);
        paint.setColor(axisColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(visibleLeft, plotBottom, visibleLeft, plotTop, paint);
        canvas.drawLine(visibleLeft, plotBottom, visibleRight, plotBottom, paint);
    }

    /**
     * Makes the next draw recompute pixel coordinates and rebuild the band path; setData does not
     * clear these flags, so call this when the values or scales change.
     */
    public void reset(){
        areaCached = false;
        areaPath = null;
        selectedPathCached = false;
        linePathBuilt = false;
    }

    private void drawArea(Canvas canvas) {
        // Coordinates are content coordinates, independent of scroll, because the View applies
        // scrollX as a canvas translation; one conversion per reset is enough.
        if (!areaCached) {
            for (int i = 0; i < chartData.getAreaFirstEdge().size(); i++) {
                ChartPoint p = chartData.getAreaFirstEdge().get(i);
                p.x = valueToX(p.xValue);
                p.y = valueToY(p.yValue);
            }
            for (int i = 0; i < chartData.getAreaSecondEdge().size(); i++) {
                ChartPoint p = chartData.getAreaSecondEdge().get(i);
                p.x = valueToX(p.xValue);
                p.y = valueToY(p.yValue);
            }
            areaCached = true;
        }

        // The polygon runs along the first edge forward, back along the second edge in reverse,
        // and closes at the first edge's starting point.
        if (areaPath == null) {
            areaPath = new Path();
            ChartPoint startPoint = null;
            for (int i = 0; i < chartData.getAreaFirstEdge().size(); i++) {
                ChartPoint p = chartData.getAreaFirstEdge().get(i);
                if (i == 0) {
                    areaPath.moveTo(p.x, p.y);
                    startPoint = p;
                } else {
                    areaPath.lineTo(p.x, p.y);
                }
            }
            for (int i = chartData.getAreaSecondEdge().size() - 1; i >= 0; i--) {
                ChartPoint p = chartData.getAreaSecondEdge().get(i);
                areaPath.lineTo(p.x, p.y);
            }
            areaPath.lineTo(startPoint.x, startPoint.y);
        }

        paint.setColor(areaColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(areaPath, paint);
    }

    /**
     * Example: leftOffset 196.8, plotLeft 64, value 3, xScale 32.8 gives 359.2. x is not shifted
     * by minX, while y is shifted by minY.
     */
    private float valueToX(float value) {
        return leftOffset + plotLeft + value * xScale;
    }

    /**
     * minY lands on plotBottom, and each yStep rises one cell.
     */
    private float valueToY(float value) {
        return plotBottom - (value - chartData.getMinY()) * yScale;
    }


    //y轴的标记刻度线 和 x轴上的标记刻度线
    private void drawGrid(Canvas canvas) {
        paint.setStrokeWidth(1);
        paint.setColor(gridColor);
        paint.setStyle(Paint.Style.STROKE);

        // These vertical lines cover only the leading leftOffset region before x value 0, and only
        // right of the visible axis.
        for (int i = 1; i < columnCount + 1; i++) {
            float x = plotLeft+ i * unitWidth;
            if(x > plotLeft + getScrollX() && x <= plotLeft  + leftOffset){
                canvas.drawLine(x, plotBottom, x, plotBottom - unitWidth * rowCount, paint);
            }
        }

        float xLast = 0;
        // A vertical line at each x-axis label inside the window; after the loop xLast holds the
        // last label's position.
        for(AxisLabel mAxisLabel : chartData.getXAxisLabels()){
            xLast = plotLeft + leftOffset + mAxisLabel.value * xScale;
            if(xLast > plotLeft  + getScrollX() && xLast <= screenWidth + getScrollX()){
                canvas.drawLine(xLast, plotBottom, xLast, plotBottom - unitWidth * rowCount, paint);
            }
        }
        // Past the last label, lines continue one xStep apart to fill the window. Example: 150 px
        // left with 65.6 px steps gives 2 lines, the first at xLast itself.
        if(xLast < screenWidth + getScrollX()){
            float width = getScrollX() + screenWidth - xLast;
            int columns = (int) (width / (xScale * chartData.getXStep()));
            for(int i = 0; i < columns; i++){
                float x = xLast + xScale * i * chartData.getXStep();
                if(x > plotLeft  + getScrollX() && x <= screenWidth + getScrollX()){
                    canvas.drawLine(x, plotBottom, x, plotBottom - unitWidth * rowCount, paint);
                }
            }
        }

        //画y轴的刻度线
        for (int i = 1; i < rowCount + 1; i++) {
            canvas.drawLine(getScrollX() + plotLeft, plotBottom - i * unitWidth,
                    screenWidth + plotLeft + getScrollX(), plotBottom - i * unitWidth, paint);
        }
    }

    private void drawLine(Canvas canvas) {
        if (!selectedPathCached) {
            for (ChartPoint p : chartData.getPoints()) {
                p.x = valueToX(p.xValue);
                p.y = valueToY(p.yValue);
            }
            selectedPathCached = true;
        }
        // A single point draws no line, only its dot.
        if (chartData.getPoints().size() > 1) {
            ChartPoint startPoint = null;
            // The path is rebuilt each frame from points near the window. Points left of the axis
            // only remember the last one; the first point past the axis starts the path from that
            // remembered point so the segment crossing the axis is drawn; points inside add
            // lineTo; the first point past the right edge adds one final segment and stops the
            // walk.
            linePathBuilt = false;
            linePath.reset();
            for (ChartPoint point : chartData.getPoints()) {
                if(point.x < plotLeft + getScrollX()){
                    startPoint = point;
                    continue;
                }
                if(!linePathBuilt && startPoint != null){
                    linePath.moveTo(startPoint.x, startPoint.y);
                    linePathBuilt = true;
                }
                if (point.x > plotLeft + getScrollX() && point.x < screenWidth + getScrollX()) {
                    // When no point lies left of the axis, the first visible point starts the
                    // path.
                    if(!linePathBuilt && startPoint == null){
                        startPoint = point;
                        linePathBuilt = true;
                        linePath.moveTo(point.x, point.y);
                    }else{
                        linePath.lineTo(point.x, point.y);
                    }
                }
                if(linePathBuilt && point.x > getScrollX() + screenWidth){
                    linePath.lineTo(point.x, point.y);
                    break;
                }
             }
            paint.setStrokeWidth(lineWidth);
            paint.setColor(lineColorValue);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(linePath, paint);
        }
    }


    /**
     * Space above the top grid line for the y title; it also shortens the cursor dashes at the
     * top.
     */
    private int tickPadding;
    //当前位置的竖直虚线
    private void drawTicks(Canvas canvas) {
        if (getMeasuredHeight() > 0) {
            // Example: plotBottom 364, tickPadding 12, period 30 gives 11 dash cycles.
            int tickCount = (int) ((plotBottom - tickPadding) / tickPeriod);
            paint.setStrokeWidth(4);
            paint.setStyle(Paint.Style.FILL);
            float scrollX = getScrollX();
            // cursorX is a screen position; adding the scroll keeps the cursor fixed on screen
            // while content moves under it.
            float x = chartData.getCursorX() + scrollX;
            for (int i = 0; i < tickCount; i++) {
                // Each cycle, counted upward from the axis, paints its upper tickBarHeight span
                // with color 0, which is fully transparent and leaves a gap, and the remaining
                // tickGap span in tickColor.
                float y = plotBottom - tickPeriod * (i + 1);
                paint.setColor(0);
                canvas.drawLine(x, y, x, y + tickBarHeight, paint);
                paint.setColor(tickColor);
                canvas.drawLine(x, y + tickBarHeight, x, y + tickPeriod, paint);
            }
        }
    }


    private void drawLabel(String text, int x, int y, Canvas canvas) {
        // Resets paint settings because the other draw steps leave stroke width, color and text
        // size changed.
        paint.setTextSize(labelTextSize);
        paint.setColor(labelColor);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setFakeBoldText(false);
        paint.setStrokeWidth(0);
        canvas.drawText(text, x, y, paint);
    }

    private void drawPoints(Canvas canvas) {
        if (CollectionUtils.isEmpty(chartData.getPoints())) {
            return;
        }

        for (ChartPoint point : chartData.getPoints()) {
            // Skipping left points and returning at the first one past the right edge relies on
            // the points being in increasing x order.
            if(point.x < plotLeft + getScrollX()){
                continue;
            }
            if(point.x > screenWidth+ getScrollX()){
                return;
            }
            if (point == selectedPoint) {

                paint.setStyle(Paint.Style.FILL);
                paint.setColor(selectedColorValue);
                canvas.drawCircle(point.x, point.y, selectedOuterRadius, paint);

                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFFFFFFF);
                canvas.drawCircle(point.x, point.y, selectedInnerRadius, paint);

                // Marker bitmap is centered horizontally over the point and sits just above the
                // outer circle.
                canvas.drawBitmap(marker,point.x - marker.getWidth() / 2,
                        point.y - selectedOuterRadius - marker.getHeight(), paint);

                paint.setTextSize(valueTextSize);
                paint.setColor(0xFFFFFFFF);
                paint.setTypeface(Typeface.DEFAULT);
                paint.setFakeBoldText(false);
                paint.setStrokeWidth(0);
                // The value text is centered horizontally on the marker; vertically it starts from
                // the marker's middle, adds half the text size and lifts by 4 dp.
                float markerStrWidth = paint.measureText(point.yValue + "");
                canvas.drawText(point.yValue + "", point.x - markerStrWidth / 2, point.y - selectedOuterRadius - marker.getHeight() / 2  + valueTextSize / 2 - dpToPx(4), paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(pointColorValue);
                canvas.drawCircle(point.x, point.y, pointRadius, paint);
            }
        }
    }

    private void drawValueLabels(Canvas canvas) {
        paint.setColor(0xFFFFFFFF);
        // White strip left of the axis hides band, line and dots that have scrolled under the y
        // labels.
        canvas.drawRect(getScrollX(), plotTop, getScrollX() + plotLeft - 2, plotBottom, paint);
        drawLabel(chartData.getYAxisTitle(),(int) visibleLeft , (int) plotTop - tickPadding, canvas);
        for(AxisLabel mAxisLabel : chartData.getXAxisLabels()){
            float axisStrWidth = paint.measureText(mAxisLabel.text);
            float xLast = plotLeft + leftOffset + mAxisLabel.value * xScale;
            // Labels are cut only on the left; ones past the right edge fall outside the canvas.
            if(xLast > plotLeft  + getScrollX()){
                drawLabel(mAxisLabel.text, (int) (xLast - axisStrWidth / 2), viewHeight - labelBottomMargin, canvas);
            }
        }

        // Writes rowCount + 1 labels from minY upward, right-aligned 8 dp left of the axis; adding
        // half the text size to y roughly centers each on its grid line. Example: minY 0, step 20,
        // 5 rows gives 0, 20, 40, 60, 80, 100.
        for (int i = 0; i <= rowCount; i++) {
            float y = plotBottom - i * unitWidth + labelTextSize / 2;
            String yLabel = String.valueOf((int) (chartData.getMinY() + chartData.getYStep() * i));
            float strWidth = paint.measureText(yLabel);
            drawLabel(yLabel, (int)(getScrollX() + plotLeft - dpToPx(8) -strWidth), (int) y, canvas);
        }
    }

    public void setData(ChartData data) {
        this.chartData = data;
        // requestLayout leads to onMeasure, which recomputes every scale from the new data.
        requestLayout();
    }

    private int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to nearest. Example: density 2.75 and 18 dp gives
        // 49.5 + 0.5, so 50 px.
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5f);
    }


    private float touchDownX;
    private float touchDownY;
    private float touchSlop;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private long touchDownTime;
    private boolean isTap = false;

    {
        // Instance initializer; it runs before each constructor body.
        touchSlop = ViewConfiguration.getTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (chartData == null) {
            // Events are consumed even without data, so parents never receive this gesture.
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }

                // A touch halts a running fling or snap animation so the finger takes over.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                touchDownX = event.getX();
                touchDownY = event.getY();
                touchDownTime = System.currentTimeMillis();
                isTap = true;

                break;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }

                float x = event.getX();
                float y = event.getY();
                // Delta from the previous event, since touchDownX and touchDownY are updated after
                // each move; a leftward drag gives a positive scroll.
                float scrollX = touchDownX - x;
                float scrollY = touchDownY - y;

                double distance = Math.pow(scrollX, 2) + Math.pow(scrollY, 2);

                // Squared distances are compared to avoid a square root; the test uses this single
                // step, not the distance from ACTION_DOWN.
                if (distance > Math.pow(touchSlop, 2)) {
                    isTap = false;
                }

                // The lowest scroll puts x value 0 under the cursor. Example: leftOffset 196.8
                // minus (cursor 200 minus plotLeft 64) gives 60.8.
                if (getScrollX() + scrollX < leftOffset - (chartData.getCursorX() - plotLeft)) {
                    scrollX = leftOffset - (chartData.getCursorX() - plotLeft) - getScrollX();
                }

                // scrollBy goes through the overridden scrollTo, which rejects positions outside
                // both bounds.
                scrollBy((int) scrollX, 0);
                notifyScrollChanged();
                touchDownX = x;
                touchDownY = y;

                break;
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                    velocityTracker.recycle();
                    velocityTracker = null;
                    // A tap needs no step over the slop and a release within the tap timeout;
                    // touch coordinates plus scroll give content coordinates.
                    if (isTap && System.currentTimeMillis() - touchDownTime < ViewConfiguration.getTapTimeout()) {
                        selectPointAt(getScrollX() + touchDownX, getScrollY() + touchDownY);
                    } else {
                        snapToNearestPoint();
                    }
                }
                break;
        }
        return true;
    }

    private void selectPointAt(float x, float y) {
        if (CollectionUtils.isEmpty(chartData.getPoints())) {
            return;
        }

        // Cleared first so a tap away from any point removes the selection. The hit box is a
        // square reaching 3 outer radii each way, and the first match in list order wins.
        selectedPoint = null;
        for (ChartPoint point : chartData.getPoints()) {
            if (point.x - selectedOuterRadius * 3 < x && point.x + selectedOuterRadius * 3 > x
                    && point.y - selectedOuterRadius * 3 < y && point.y + selectedOuterRadius * 3 > y) {
                selectedPoint = point;
                if(scrollListener != null){
                    scrollListener.onChartScroll(selectedPoint.yValue, chartData.getPoints().indexOf(selectedPoint));
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's position through scrollTo and requests another frame
        // until the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    private void notifyScrollChanged(){
        // Converts the cursor's content position into an x value. Example: scroll 60.8, cursor
        // 200, leftOffset 196.8, plotLeft 64 gives 0. Negative results are sent as 0, and index -1
        // means no point.
        int scrollX = (int) ((getScrollX() + chartData.getCursorX() - leftOffset - plotLeft) / xScale);
        if (scrollListener != null) {
            scrollListener.onChartScroll(scrollX < 0 ? 0 : scrollX, -1);
            Log.d("mOnChartValue", "mOnChartScrollListener : " + scrollX);
        }
    }

    private void snapToNearestPoint() {
        if (CollectionUtils.isEmpty(chartData.getPoints())) {
            return;
        }

        // Cursor position in content coordinates. The listener gets the found point's y value and
        // index, or the cursor's x value with -1.
        float x = getScrollX() + chartData.getCursorX();
        selectedPoint = findPointAt(x);
        if (scrollListener != null) {
            if(selectedPoint != null){
                scrollListener.onChartScroll(selectedPoint.yValue, chartData.getPoints().indexOf(selectedPoint));
            }else{
                int scrollX = (int) ((x - leftOffset - plotLeft) / xScale);
                scrollListener.onChartScroll(scrollX < 0 ? 0 : scrollX, -1);
            }
        }
        if (selectedPoint != null) {
            // Scrolls by the gap between the point and the cursor so that the point lands under
            // it.
            animateScrollBy((int) (selectedPoint.x - (getScrollX() + chartData.getCursorX())));
        }
        invalidate();
    }


    public void setOnChartScrollLinster(OnChartScrollListener listener){
        this.scrollListener = listener;

    }

    private ChartPoint findPointAt(float x) {
        if (CollectionUtils.isEmpty(chartData.getPoints())) {
            return null;
        }

        ChartPoint nearestPoint = null;
        int position = -1;
        for (int i = 0; i < chartData.getPoints().size(); i++) {
            ChartPoint point = chartData.getPoints().get(i);
            // Takes the first point within 5 x units of the cursor, then searchNearestPoint walks
            // forward from it; null when none is that close.
            if (Math.abs(point.x - x) < xScale * 5) {
                nearestPoint = point;
                position = i;
                break;
            }
        }
        return searchNearestPoint(x, nearestPoint, position, 5);
    }

    private ChartPoint searchNearestPoint(float x, ChartPoint point, int position, int times) {
        // Moves to the next point while it is closer to x than the current one; times limits the
        // recursion, and once it falls below zero a closer next point is returned without looking
        // further.
        times -= 1;
        if (point != null) {
            if (chartData.getPoints().size() > position + 1) {
                ChartPoint nextPoint = chartData.getPoints().get(position + 1);
                if (Math.abs(point.x - x) > Math.abs(nextPoint.x - x)) {
                    if (times >= 0) {
                        return searchNearestPoint(x, nextPoint, position + 1, times);
                    } else {
                        return nextPoint;
                    }
                }
            }
        }
        return point;
    }

    private void animateScrollBy(int distance) {
        // Duration equals the distance, one millisecond per pixel.
        scroller.startScroll(getScrollX(), 0, distance, 0, Math.abs(distance));
        invalidate();

        // Fires about when the animation ends and reports from the new position; this report
        // passes the point's xValue where snapToNearestPoint passes yValue.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                float x = getScrollX() + chartData.getCursorX();
                selectedPoint = findPointAt(x);
                if (scrollListener != null) {
                    if(selectedPoint != null){
                        scrollListener.onChartScroll(selectedPoint.xValue, chartData.getPoints().indexOf(selectedPoint));
                    }else{
                        int xValue = (int) ((x - leftOffset - plotLeft) / xScale);
                        scrollListener.onChartScroll(xValue < 0 ? 0 : xValue, -1);
                    }
                }
            }
        }, Math.abs(distance));

    }
    public void scrollToValue(final int xValue){
        // Target scroll is the value's pixel position minus the cursor. Example: value 3 at 359.2
        // px with cursor 200 gives scroll 159.2, and distance is that minus the current scroll.
        int distance = (int) (xValue * xScale  + leftOffset + plotLeft - chartData.getCursorX() - getScrollX());
        scroller.startScroll(getScrollX(), 0, distance, 0, 100);
        invalidate();

        // After the 100 ms animation, selects the first point whose xValue matches exactly; the
        // listener gets the value and that index, or -1 when none matches.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int position = -1;
                for (int i = 0; i < chartData.getPoints().size(); i++) {
                    ChartPoint point = chartData.getPoints().get(i);
                    if(chartData.getPoints().get(i).xValue == xValue){
                        selectedPoint = point;
                        position = i;
                        invalidate();
                        break;
                    }
                }

                if (scrollListener != null) {
                    scrollListener.onChartScroll(xValue, position);
                }
            }
        }, 100);
    }

    /**
     * Cached right scroll bound; -1 means it must be computed on the next scrollTo.
     */
    private float maxScrollX = -1;
    @Override
    public void scrollTo(int x, int y) {
        // Out-of-range positions are ignored rather than clamped, so a fling frame past a bound
        // leaves the view where it was.
        if (x < (int) (leftOffset - (chartData.getCursorX() - plotLeft))) {
            return;
        }
        if(!CollectionUtils.isEmpty(chartData.getXAxisLabels())){
            // The right bound is computed on first use after each measure pass. Example: last label 24,
            // xScale 10 gives plotLeft + leftOffset + 540.
            if(maxScrollX == -1){
                maxScrollX = plotLeft + leftOffset + (chartData.getXAxisLabels().get(chartData.getXAxisLabels().size() - 1).value + 30) * xScale;
            }
            // Rejects positions that would put content beyond the bound under the cursor; without
            // x-axis labels there is no right bound.
            if(x >= maxScrollX - chartData.getCursorX()){
                return;
            }
        }
        super.scrollTo(x, y);
    }

    private static int getScreenWidth(Context context) {
        // Width of the default display in pixels.
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

}
