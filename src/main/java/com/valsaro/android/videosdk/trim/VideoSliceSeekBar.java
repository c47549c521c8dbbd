/*
 * Draws and handles a two-thumb range selector. leftX and rightX are the left edges of the two
 * thumb bitmaps, in pixels. Touch events move them, clampThumbs and applyBounds keep them in
 * range, and computeProgress converts them to leftProgress and rightProgress on a 0..maxValue
 * scale that is reported to OnSliceChangeListener. The thumb bitmaps are scaled in the
 * constructors, but the slices are first placed on the first window-focus change, once the view
 * has a width. onDraw paints highlight bars between the thumbs, dims everything outside them and,
 * when showPlayhead is set, draws a playhead.
 */
package com.valsaro.android.videosdk.trim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.videosdk.R;

/**
 * 手动拖动的seekbar view，替换普通seekbar
 *
 */
public class VideoSliceSeekBar extends View{
    private static String TAG = "VideoSliceSeekBar";

    /**
     * Display width in pixels. resetSlices uses it as the right thumb's maximum position.
     */
    private int screenWidth;
    private int leftX;//left thumb position
    private int rightX;//right thumb position
    /**
     * When the right thumb is dragged past this x, clampThumbs pins it here.
     */
    private int maxRightX;//set maximum pixel for right thumb
    private SELECT_THUMB defaultThumb = SELECT_THUMB.SELECT_THUMB_NONE;
    /**
     * The thumb or zone the current gesture drags. It is NONE between gestures and null until
     * resetSlices first runs.
     */
    private SELECT_THUMB selectedThumb;

    private boolean dragged = false;
    /**
     * Minimum progress gap between the thumbs, 25 on the default 100 scale. minSliceWidth is this
     * gap converted to pixels.
     */
    private int progressMinDiff = 25;
    // progress height
    private int progressHeight = 0;
    //half the width of right and left thumb
    private int thumbHalfWidth;
    //minimum pixel distance between the two thumbs
    private int minSliceWidth;

    /**
     * Progress scale. Both conversions divide by the view width minus one thumb width.
     */
    private float maxValue = 100;
    //current left and right progress value
    private float leftProgress;
    private float rightProgress;
    //绘制选中进度和背景
    private Paint paint = new Paint();

    private OnSliceChangeListener seekBarListener;

    // 左侧滑块图标
    private int leftThumbIcon = R.drawable.icon_sweep_left;
    // 右侧滑块图标
    private int rightThumbIcon = R.drawable.icon_sweep_right;
    // 左侧图标
    private Bitmap leftThumb;
    // 右侧图标
    private Bitmap rightThumb;
    //滑块范围之外的背景色
    private int backgroundColorRes = R.color.color_bg;
    // 滑块高亮起色值
    private int highlightColor = Color.parseColor("#DD244A");

    /**
     * applyBounds keeps both positions within thumbPadding of the edges, and resetSlices subtracts
     * it twice from minSliceWidth.
     */
    private int thumbPadding = 0;
    //滑板左右点击事件位置
    private int downX;
    //用作移动左右滑板的参照
    private int lastTouchX;

    //是否阻塞滑块移动
    private boolean sliceBlocked;

    private Bitmap playheadThumb;
    private boolean showPlayhead;
    private float playheadPosition;

    /**
     * A thumb that comes within this many pixels of an end is snapped onto that end by
     * clampThumbs.
     */
    static private int minSliceGap = 20;


    /**
     * LEFT and RIGHT mean the touch is on the thumb side of the zone, and the thumb jumps to the
     * finger. The MORE_ values mean the touch is outside the thumb, and the thumb moves by the
     * finger's delta.
     */
    enum SELECT_THUMB {
        SELECT_THUMB_NONE,
        SELECT_THUMB_LEFT, // 最左侧滑块
        SELECT_THUMB_MORE_LEFT, // 相邻滑块最左侧区域
        SELECT_THUMB_RIGHT, // 最右侧滑块
        SELECT_THUMB_MORE_RIGHT // 相邻滑块最右侧区域
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBitmaps(context);
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmaps(context);
    }

    public VideoSliceSeekBar(Context context) {
        super(context);
        initBitmaps(context);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Setup waits for the first focus because progressToPixel needs getWidth(), which is zero
        // before layout. The flag makes it run only once.
        if (!focusInitialized) {
            focusInitialized = true;
            resetSlices();
        }
    }

    private void initBitmaps(Context context) {
        leftThumb = BitmapFactory.decodeResource(getResources(), leftThumbIcon);
        rightThumb = BitmapFactory.decodeResource(getResources(), rightThumbIcon);
        // The playhead drawable is turned into a bitmap so it can be scaled and drawn like the
        // thumbs.
        playheadThumb = drawableToBitmap(getResources().getDrawable(R.drawable.theme_default_thumb_qupai_trim_editbar));

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // All three bitmaps are scaled so their height becomes 48dp, keeping the aspect ratio.
        // Example: a 96-pixel-tall icon at density 3 targets 144 pixels, a scale of 1.5.
        int bitmapNewWidth = AndroidUtils.dp2px(48.0F);
        float scaleWidth = ((float) bitmapNewWidth) / leftThumb.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        float scaleWidthPlayThumb = ((float) bitmapNewWidth) / playheadThumb.getHeight();
        Matrix playThumbMatrix = new Matrix();
        playThumbMatrix.postScale(scaleWidthPlayThumb, scaleWidthPlayThumb);

        leftThumb = Bitmap.createBitmap(leftThumb, 0, 0, leftThumb.getWidth(), leftThumb.getHeight(), matrix, false);
        rightThumb = Bitmap.createBitmap(rightThumb, 0, 0, rightThumb.getWidth(), rightThumb.getHeight(), matrix, false);
        playheadThumb = Bitmap.createBitmap(playheadThumb, 0, 0, playheadThumb.getWidth(), playheadThumb.getHeight(), playThumbMatrix, false);
        invalidate();
    }

    private void resetSlices() {
        // Raises the layout height to the thumb's height when the view is shorter.
        if (leftThumb.getHeight() > getHeight()) {
            getLayoutParams().height = leftThumb.getHeight();
        }
        thumbHalfWidth = leftThumb.getWidth() / 2;
        // Example: width 1000, thumb width 100, maxValue 100 and a gap of 25 give 900 / 100 * 25 =
        // 225 pixels, before padding is subtracted.
        minSliceWidth = progressToPixel(progressMinDiff) - 2 * thumbPadding;
        selectedThumb = SELECT_THUMB.SELECT_THUMB_NONE;
        // On the first pass rightProgress is still 0, so setLeftProgress's guard (0 <= -25) fails
        // and leftX keeps its initial 0. setRightProgress(100) then passes because leftProgress is
        // below 75.
        setLeftProgress(0);
        setRightProgress(100);
        setThumbMaxSliceRightx(screenWidth);

        invalidate();
    }

    public void setSeekBarChangeListener(OnSliceChangeListener listener) {
        seekBarListener = listener;
    }

    public void setFrameProgress(float progress) {
    }

    public void setSliceEnabled(boolean enabled) {
    }

    /**
     * clamp two slice position
     */
    private boolean clampThumbs(int x) {
        // Returns true when it overrode a position. onTouchEvent then leaves lastTouchX unchanged,
        // so delta moves are measured from the last unclamped point.
        boolean changed = false;
        // These four tests catch the thumbs being at or inside the minimum width while the drag
        // pushes them closer: the right side moving left of the down point, or the left side
        // moving right of it.
        if ((rightX - leftX) <= minSliceWidth && selectedThumb == SELECT_THUMB.SELECT_THUMB_MORE_RIGHT && x <= downX) {
            changed = true;
        } else if ((rightX - leftX) <= minSliceWidth && selectedThumb == SELECT_THUMB.SELECT_THUMB_MORE_LEFT && x >= downX) {
            changed = true;
        } else if ((rightX - leftX) <= minSliceWidth && selectedThumb == SELECT_THUMB.SELECT_THUMB_RIGHT && x <= downX) {
            changed = true;
        } else if ((rightX - leftX) <= minSliceWidth && selectedThumb == SELECT_THUMB.SELECT_THUMB_LEFT && x >= downX) {
            changed = true;
        }
        // Example: leftX 100 and minSliceWidth 225. Dragging the right thumb left to 300 from a
        // down at 400 sets rightX to 325.
        if (changed) {
            //调整最小区域
            if (selectedThumb == SELECT_THUMB.SELECT_THUMB_RIGHT || selectedThumb == SELECT_THUMB.SELECT_THUMB_MORE_RIGHT) {
                rightX = leftX + minSliceWidth;
            } else if (selectedThumb == SELECT_THUMB.SELECT_THUMB_LEFT || selectedThumb == SELECT_THUMB.SELECT_THUMB_MORE_LEFT) {
                leftX = rightX - minSliceWidth;
            }
        } else if (x > maxRightX && (selectedThumb == SELECT_THUMB.SELECT_THUMB_RIGHT || selectedThumb == SELECT_THUMB.SELECT_THUMB_MORE_RIGHT)) {
            rightX = maxRightX;
            changed = true;
        } else {
            // Example: width 1000 and thumb width 100. A rightX of 880 or more becomes 900, and a
            // leftX under 20 becomes 0.
            if (rightX >= getWidth() - 2 * thumbHalfWidth - minSliceGap) {
                rightX = getWidth() - 2 * thumbHalfWidth;
            }
            if (leftX < minSliceGap) {
                leftX = 0;
            }
            changed = false;
        }
        return changed;

    }


    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int barY = 0;
        int left = leftX;
        int right = rightX;
        //绘制选中框边框
        int offSet = 5;
        paint.setColor(highlightColor);
        // Two 10-pixel bars along the top and bottom run from the left thumb's inner edge to the
        // right thumb's left edge. Each end extends 5 pixels so the bars overlap the thumbs.
        canvas.drawRect(left + leftThumb.getWidth() - offSet, barY, right + offSet, 10, paint);
        canvas.drawRect(left + leftThumb.getWidth() - offSet, getHeight() - 10, right + offSet, getHeight(), paint);

        paint.setColor(getResources().getColor(backgroundColorRes));
        // Alpha 229 of 255 dims the areas outside the selection while leaving them slightly
        // see-through.
        paint.setAlpha(229);
        canvas.drawRect(0, barY, left + offSet, getHeight(), paint);
        canvas.drawRect(right + rightThumb.getWidth() - offSet, barY, getWidth(), getHeight(), paint);

        canvas.drawBitmap(leftThumb, left, barY, paint);
        canvas.drawBitmap(rightThumb, right, barY, paint);
        if (showPlayhead) {
            // playheadPosition is treated as a fraction of the view width, and the bitmap is
            // centred on that point. The next lines stop it at the right thumb's far edge.
            float x = playheadPosition * getWidth() - playheadThumb.getWidth() / 2;
            float maxX = (float)(2 * thumbHalfWidth + right);
            if (x > maxX) {
                x = maxX;
            }
            canvas.drawBitmap(playheadThumb, x, barY, paint);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While blocked, no position changes. The return value keeps the gesture only if a thumb
        // was already selected.
        if (sliceBlocked) {
            return selectedThumb != SELECT_THUMB.SELECT_THUMB_NONE;
        }
        int x = (int) event.getX();
        // Touches to the right of the view are ignored.
        if (x > getWidth()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The left zone is tested first, so when the zones overlap the left thumb wins.
                // Each zone reaches 50 pixels beyond the thumb. A down in neither zone leaves
                // selectedThumb at NONE, so the method returns false, although onSeekStart still
                // fires.
                if (x <= leftX + 2 * thumbHalfWidth + 50) {
                    if (x >= leftX) {
                        selectedThumb = SELECT_THUMB.SELECT_THUMB_LEFT;
                    } else {
                        selectedThumb = SELECT_THUMB.SELECT_THUMB_MORE_LEFT;
                    }
                } else if (x >= rightX - 2 * thumbHalfWidth - 50) {
                    if (x <= rightX) {
                        selectedThumb = SELECT_THUMB.SELECT_THUMB_RIGHT;
                    } else {
                        selectedThumb = SELECT_THUMB.SELECT_THUMB_MORE_RIGHT;
                    }
                }

                downX = x;
                lastTouchX = x;
                if (seekBarListener != null) {
                    seekBarListener.onSeekStart();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == SELECT_THUMB.SELECT_THUMB_LEFT) {
                    leftX = x;
                } else if (selectedThumb == SELECT_THUMB.SELECT_THUMB_RIGHT) {
                    rightX = x;
                } else if (selectedThumb == SELECT_THUMB.SELECT_THUMB_MORE_RIGHT) {
                    // Moves by the change since lastTouchX rather than jumping, so grabbing
                    // outside the thumb does not snap it to the finger.
                    int movedPixel = x - lastTouchX;
                    rightX = rightX + movedPixel;
                } else if (selectedThumb == SELECT_THUMB.SELECT_THUMB_MORE_LEFT) {
                    int movedPixel = x - lastTouchX;
                    leftX = leftX + movedPixel;
                }
                if (!clampThumbs(x)) {
                    lastTouchX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Setting downX to x makes the x != downX test below false, so an up or cancel
                // calls neither applyBounds nor onSliceChanged.
                downX = x;
                clampThumbs(x);
                selectedThumb = SELECT_THUMB.SELECT_THUMB_NONE;
                if (seekBarListener != null) {
                    seekBarListener.onSeekEnd();
                }
                break;
        }
        // On a down, x equals downX, so nothing is applied. On each move away from the down point,
        // the bounds are enforced and the listener is told, with dragged set.
        if (x != this.downX) {
            this.dragged = true;
            this.applyBounds();
        }
        // Claiming the event only while a thumb is selected keeps the later move and up events
        // coming to this view.
        return selectedThumb != SELECT_THUMB.SELECT_THUMB_NONE;
    }

    private void applyBounds() {
        // Clamps both positions into the band from thumbPadding to the width minus thumbPadding.
        if (leftX < thumbPadding) {
            leftX = thumbPadding;
        }
        if (rightX < thumbPadding) {
            rightX = thumbPadding;
        }
        if (leftX > getWidth() - thumbPadding) {
            leftX = getWidth() - thumbPadding;
        }
        if (rightX > getWidth() - thumbPadding) {
            rightX = getWidth() - thumbPadding;
        }

        invalidate();
        // Progress is only recomputed when a listener is set. onSliceChanged fires only when
        // onTouchEvent set dragged, and its third argument is 0 for the left side, 1 for the right
        // and 2 otherwise. Calls from setLeftProgress and setRightProgress find dragged false,
        // because it is reset at the end.
        if (seekBarListener != null) {
            computeProgress();
            if (dragged) {
                if (selectedThumb == SELECT_THUMB.SELECT_THUMB_LEFT || selectedThumb == SELECT_THUMB.SELECT_THUMB_MORE_LEFT) {
                    seekBarListener.onSliceChanged(leftProgress, rightProgress, 0);
                } else if (selectedThumb == SELECT_THUMB.SELECT_THUMB_RIGHT || selectedThumb == SELECT_THUMB.SELECT_THUMB_MORE_RIGHT) {
                    seekBarListener.onSliceChanged(leftProgress, rightProgress, 1);
                } else {
                    seekBarListener.onSliceChanged(leftProgress, rightProgress, 2);
                }
            }
        }
        dragged = false;
    }

    private boolean focusInitialized;

    private void computeProgress() {
        if (getWidth() != 0) {
            // Example: width 1000, thumb width 100 and leftX 450 give 100 * 450 / 900 = 50.
            leftProgress = maxValue * (leftX) / (getWidth() - 2 * thumbHalfWidth);
            rightProgress = maxValue * (rightX) / (getWidth() - 2 * thumbHalfWidth);
        }
    }

    private int progressToPixel(int progress) {
        // The inverse of computeProgress. Progress 50 on width 1000 with a 100-pixel thumb gives
        // 450.
        return (int) (((getWidth() - 2 * thumbHalfWidth) / maxValue * progress));
    }

    /**
     * set left thumb position of progress
     */
    public void setLeftProgress(int progress) {
        // The left thumb moves only if it keeps the minimum gap from the current right progress.
        // applyBounds runs either way.
        if (progress <= rightProgress - progressMinDiff) {
            leftX = progressToPixel(progress);
        }
        applyBounds();
    }

    private boolean rightProgressSet;

    /**
     * set right thumb position of progress
     */
    public void setRightProgress(int progress) {
        // The right thumb moves only if it stays at least progressMinDiff above the current left
        // progress.
        if (progress >= leftProgress + progressMinDiff) {
            rightX = progressToPixel(progress);
            if (!rightProgressSet) {
                rightProgressSet = true;
            }
        }

        applyBounds();
    }

    public float getLeftProgress() {
        return this.leftProgress;
    }

    public float getRightProgress() {
        return this.rightProgress;
    }


    public void setSliceBlocked(boolean blocked) {
        sliceBlocked = blocked;
        invalidate();
    }

    public interface OnSliceChangeListener {
        /**
         * the notification of the change of two sliders
         *
         * @param progressLeft the progress of Left slice seek bar
         * @param progressRight the progress of Right slice seek bar
         * @param mDragPosition the mDragPosition of two slice seek bar
         */
        void onSliceChanged(float progressLeft, float progressRight, int mDragPosition);
        void onSeekStart();
        void onSeekEnd();
    }

    /**
     * bind seekbar motion range
     */
    public void setMaxValue(int maxValue) {
        // Positions and minSliceWidth are not recomputed here, so call this before
        // setProgressMinDiff or before the first focus.
        this.maxValue = maxValue;
    }

    /**
     * set the minimum progress difference between two thumbs
     */
    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
        // Depends on the current width and thumb size. resetSlices recomputes it from
        // progressMinDiff on the first focus, that time also subtracting the padding.
        this.minSliceWidth = progressToPixel(progressMinDiff);
    }

    public void setProgressHeight(int progressHeight) {
        this.progressHeight = progressHeight;
        this.invalidate();
    }

    public void setThumbSlice(Bitmap thumb) {
        // Only the left bitmap is replaced. resetSlices then remeasures thumbHalfWidth from it and
        // places the slices again.
        this.leftThumb = thumb;
        resetSlices();
    }

    /**
     * the padding of thumb
     */
    public void setThumbPadding(int thumbPadding) {
        this.thumbPadding = thumbPadding;
        this.invalidate();
    }

    /**
     * set maxmum pixel of selected area right
     */
    public void setThumbMaxSliceRightx(int maxRightx) {
        this.maxRightX = maxRightx;
    }

    /**
     * Convert the drawable into a Bitmap.
     */
    public static Bitmap drawableToBitmap(final Drawable drawable) {
        final int width = drawable.getIntrinsicWidth();
        final int height = drawable.getIntrinsicHeight();
        // A drawable that is not opaque gets ARGB_8888 so it keeps its alpha. An opaque one gets
        // the smaller RGB_565.
        final Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

}
