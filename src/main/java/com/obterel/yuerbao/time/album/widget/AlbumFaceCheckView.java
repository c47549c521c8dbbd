/*
 * Draws a face-scanning frame: a translucent tinted rectangle inset by margin on every side, with
 * an L-shaped mark at each of its four corners. After startScan, each draw also paints a scan-line
 * image scaled to the view's width. The image moves down 5 px per frame and jumps back to the top.
 * The draws keep themselves going, because drawScan posts another invalidate 100 ms later every
 * time it runs while scanning is set.
 */
package com.obterel.yuerbao.time.album.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.obterel.yuerbao.tool.R;
import com.valsaro.android.utils.AndroidUtils;

/**
 * Description 人脸识别扫描框
 */
public class AlbumFaceCheckView extends View {

    private Paint paint;
    private int cornerColor = Color.parseColor("#FF6D84");
    private int maskColor = Color.parseColor("#1AFF6D84");
    /**
     * margin (8dp) insets both the tinted area and the corner marks, and each mark's arms are
     * cornerLength (12dp) long.
     */
    private int margin;
    private int cornerLength;
    private Bitmap scanBitmap;
    private int scanOffset;
    boolean scanning = false;

    public AlbumFaceCheckView(Context context) {
        super(context);
        init();
    }

    public AlbumFaceCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AlbumFaceCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(cornerColor);
        paint.setStrokeWidth(AndroidUtils.dp2px(2));
        margin = AndroidUtils.dp2px(8);
        cornerLength = AndroidUtils.dp2px(12);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Before layout the width is 0, and scaling the bitmap to a width of 0 would make
        // createScaledBitmap throw, so nothing is drawn until the view has a size.
        if (width == 0)
            return;
        paint.setColor(maskColor);
        // The paint keeps its default fill style, so the mask is filled; the 2dp stroke width only
        // affects the corner lines.
        canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, paint);
        paint.setColor(cornerColor);
        //左上
        canvas.drawLine(margin, margin, margin + cornerLength, margin, paint);
        canvas.drawLine(margin, margin, margin, margin + cornerLength, paint);
        //右上
        canvas.drawLine(getWidth() - margin - cornerLength, margin, getWidth() - margin, margin, paint);
        canvas.drawLine(getWidth() - margin, margin, getWidth() - margin, margin + cornerLength, paint);
        //左下
        canvas.drawLine(margin, getHeight() - margin, margin + cornerLength, getHeight() - margin, paint);
        canvas.drawLine(margin, getHeight() - margin - cornerLength, margin, getHeight() - margin, paint);
        //右下
        canvas.drawLine(getWidth() - margin - cornerLength, getHeight() - margin, getWidth() - margin, getHeight() - margin, paint);
        canvas.drawLine(getWidth() - margin, getHeight() - margin - cornerLength, getWidth() - margin, getHeight() - margin, paint);
        drawScan(canvas);
    }

    public void startScan() {
        scanning = true;
        // This first delayed invalidate starts the loop; from then on drawScan schedules each next
        // frame itself.
        postInvalidateDelayed(50);
    }

    private void drawScan(Canvas canvas) {
        if (!scanning)
            return;
        if (scanBitmap == null) {
            scanBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.social_img_scan);
            // Decoding and scaling happen once, on the first scanning draw, and the scaling keeps
            // the aspect ratio. For example, a 750x60 image in a 300 px wide view becomes 300x24.
            scanBitmap = Bitmap.createScaledBitmap(scanBitmap, getWidth(), (int) (scanBitmap.getHeight() * getWidth() * 1.0f / scanBitmap.getWidth()), true);
        }
        // This is how far the image can travel before its bottom reaches the view's bottom edge.
        // If the view is shorter than the image, the range is negative and the offset stays at 0.
        int height = getHeight() - scanBitmap.getHeight();
        if (scanOffset == 0) {
            scanOffset = 0;
        }

        // The offset is updated before drawing, so the first frame is drawn at 5. For example,
        // with a 400 px view and a 24 px image the range is 376: offset 375 steps to 380 and is
        // drawn up to 4 px past the bottom, then the next frame wraps to 0.
        if (scanOffset >= height) {
            scanOffset = 0;
        } else {
            scanOffset += 5;
        }

        Rect rect = new Rect(0, scanOffset, getWidth(), scanOffset + scanBitmap.getHeight());
        canvas.drawBitmap(scanBitmap, null, rect, null);
        // Rescheduling here keeps the animation running for as long as scanning stays true.
        postInvalidateDelayed(100);
    }
}
