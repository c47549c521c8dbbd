/*
 * Draws camera hints over a preview: a focus rectangle and a centred zoom label such as "2.0x".
 * startFocus, setFocused and updateZoomRatio only set the state fields, post or cancel a delayed
 * hide and call invalidate, and onDraw paints from that state. A shared Handler runs the two hide
 * runnables, and each one clears its flag and redraws. setFocused recolours the rectangle that
 * startFocus last stored. Each method first asks PatchProxy.isSupport and, when it returns true,
 * hands the call to PatchProxy.accessDispatch and skips its own body.
 */
package com.valsaro.android.cameraview.ksy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ksyun.media.streamer.capture.camera.ICameraHintView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class CameraHintView extends View implements ICameraHintView {

    /**
     * Each runnable is a single instance, so Handler.removeCallbacks can cancel the pending hide
     * before a new one is posted.
     */
    private Runnable hideFocusRunnable;
    private Runnable hideZoomRunnable;
    /**
     * Created in init with the no-argument constructor, so it is bound to the looper of the thread
     * that builds the view, and the hide runnables run on that thread.
     */
    private Handler handler;
    private Rect focusRect;
    private Paint focusPaint;
    /**
     * Set by both startFocus and setFocused and cleared only by hideFocusRunnable; onDraw draws
     * focusRect only while it is true.
     */
    private boolean focusActive;
    private boolean zoomVisible;
    private float zoomRatio;
    private Paint textPaint;

    public CameraHintView(Context context) {
        super(context);
        init();
    }

    public CameraHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 1961, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 1961, new Class[0], Void.TYPE);
            return;
        }
        this.handler = new Handler();
        this.hideFocusRunnable = new Runnable() {
            public static ChangeQuickRedirect patchRedirect;

            public void run() {
                if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 1959, new Class[0], Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 1959, new Class[0], Void.TYPE);
                    return;
                }
                CameraHintView.this.focusActive = false;
                CameraHintView.this.invalidate();
            }
        };
        this.hideZoomRunnable = new Runnable() {
            public static ChangeQuickRedirect patchRedirect;

            public void run() {
                if (PatchProxy.isSupport(new Object[0], this, patchRedirect, false, 1960, new Class[0], Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[0], this, patchRedirect, false, 1960, new Class[0], Void.TYPE);
                    return;
                }
                CameraHintView.this.zoomVisible = false;
                CameraHintView.this.invalidate();
            }
        };
        this.focusPaint = new Paint();
        this.focusPaint.setStyle(Paint.Style.STROKE);
        // This 1dp width is overwritten with 3 raw pixels every time onDraw draws the rectangle.
        this.focusPaint.setStrokeWidth(this.dpToPx(1.0F));
        this.textPaint = new Paint();
        // Style 0 is Typeface.NORMAL.
        this.textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, 0));
        this.textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.textPaint.setStrokeWidth(1.0F);
        this.textPaint.setColor(-1);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTextSize(this.dpToPx(16.0F));
        this.textPaint.setAntiAlias(true);
        this.textPaint.setFilterBitmap(true);
    }


    /**
     * The label is always shown at once, but an automatic hide is scheduled only when the ratio is
     * exactly 1.0. For example, 2.0 stays on screen as "2.0x" until a later call, and a return to
     * 1.0 shows "1.0x" and hides it 1000 ms later.
     */
    public void updateZoomRatio(float ratio) {
        if (PatchProxy.isSupport(new Object[]{new Float(ratio)}, this, patchRedirect, false, 1963, new Class[]{float.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Float(ratio)}, this, patchRedirect, false, 1963, new Class[]{float.class}, Void.TYPE);
            return;
        }
        this.zoomVisible = true;
        this.zoomRatio = ratio;
        // Cancels an earlier 1.0 hide, so a ratio that changes within the second after reaching
        // 1.0 is not hidden.
        this.handler.removeCallbacks(this.hideZoomRunnable);
        if (ratio == 1.0F) {
            this.handler.postDelayed(this.hideZoomRunnable, 1000L);
        }

        this.invalidate();
    }


    /**
     * Stores the caller's Rect, not a copy, and shows it in the starting colour. The rectangle
     * hides itself after 3000 ms unless setFocused shortens that.
     */
    public void startFocus(Rect focusRect) {
        if (PatchProxy.isSupport(new Object[]{focusRect}, this, patchRedirect, false, 1964, new Class[]{Rect.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{focusRect}, this, patchRedirect, false, 1964, new Class[]{Rect.class}, Void.TYPE);
            return;
        }
        this.focusActive = true;
        this.focusRect = focusRect;
        this.focusPaint.setColor(-287844393);
        this.handler.removeCallbacks(this.hideFocusRunnable);
        this.handler.postDelayed(this.hideFocusRunnable, 3000L);
        this.invalidate();
    }


    /**
     * Recolours the current rectangle with one of two colours chosen by the focus result. It then
     * moves the hide to 400 ms from now, replacing the pending 3000 ms hide set by startFocus.
     */
    public void setFocused(boolean focused) {
        if (PatchProxy.isSupport(new Object[]{new Byte(focused ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 1965, new Class[]{Boolean.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Byte(focused ? (byte) 1 : (byte) 0)}, this, patchRedirect, false, 1965, new Class[]{Boolean.TYPE}, Void.TYPE);
            return;
        }
        this.focusActive = true;
        this.focusPaint.setColor(focused ? -301924608 : -285278208);
        this.handler.removeCallbacks(this.hideFocusRunnable);
        this.handler.postDelayed(this.hideFocusRunnable, 400L);
        this.invalidate();
    }


    /**
     * Skips the rectangle when focusActive is false and the label when zoomVisible is false, so
     * with both flags cleared nothing is drawn.
     */
    public void onDraw(Canvas canvas) {
        if (PatchProxy.isSupport(new Object[]{canvas}, this, patchRedirect, false, 1966, new Class[]{Canvas.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{canvas}, this, patchRedirect, false, 1966, new Class[]{Canvas.class}, Void.TYPE);
            return;
        }
        if (this.focusActive) {
            // The width and style are set again before each rectangle is drawn, so any value set
            // earlier on focusPaint has no effect here.
            this.focusPaint.setStrokeWidth(3.0F);
            this.focusPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect((float) this.focusRect.left, (float) this.focusRect.top, (float) this.focusRect.right, (float) this.focusRect.bottom, this.focusPaint);
        }
        if (this.zoomVisible) {
            // The text is aligned to the centre, so x is the horizontal midpoint. y is the
            // baseline, so the text sits just above the vertical middle. String.format uses the
            // default locale, so the decimal separator follows it.
            canvas.drawText(String.format("%.1fx", this.zoomRatio), getWidth() / 2.0F, getHeight() / 2.0F, this.textPaint);
        }

    }

    /**
     * Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the value is scaled by the display density. For
     * example, at density 2.0 a text size of 16 dp becomes 32 px.
     */
    private float dpToPx(float dp) {
        return PatchProxy.isSupport(new Object[]{new Float(dp)}, this, patchRedirect, false, 1967, new Class[]{Float.TYPE}, Float.TYPE) ? ((Float) PatchProxy.accessDispatch(new Object[]{new Float(dp)}, this, patchRedirect, false, 1967, new Class[]{Float.TYPE}, Float.TYPE)).floatValue() : TypedValue.applyDimension(1, dp, this.getResources().getDisplayMetrics());
    }


    /**
     * Redirect handle passed to every PatchProxy check in this class.
     */
    public static ChangeQuickRedirect patchRedirect;

}
