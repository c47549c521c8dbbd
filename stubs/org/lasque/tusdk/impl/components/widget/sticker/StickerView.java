/* Stand-in for the TuSDK image SDK (not served). Replaces StickerView, the layer over the picture in the sticker
 * editor: stickers are put in its middle and dragged into place; when done they are drawn onto the picture where
 * they sit over it (the picture being shown fit-centre in a view the size of this one). */
package org.lasque.tusdk.impl.components.widget.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class StickerView extends FrameLayout {

    /** Told about the stickers put on the picture. */
    public interface StickerViewDelegate {
    }

    private StickerViewDelegate delegate;

    public StickerView(Context context) {
        super(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(StickerViewDelegate delegate) {
        this.delegate = delegate;
    }

    /** Puts the sticker in the middle, a third of the view wide at most. */
    public void appendSticker(Bitmap sticker) {
        ImageView item = new ImageView(getContext());
        item.setImageBitmap(sticker);
        item.setScaleType(ImageView.ScaleType.FIT_XY);
        int side = Math.max(1, getWidth() / 3);
        float scale = Math.min(1f, (float) side / Math.max(sticker.getWidth(), sticker.getHeight()));
        int w = Math.max(1, Math.round(sticker.getWidth() * scale));
        int h = Math.max(1, Math.round(sticker.getHeight() * scale));
        LayoutParams params = new LayoutParams(w, h);
        params.leftMargin = (getWidth() - w) / 2;
        params.topMargin = (getHeight() - h) / 2;
        item.setOnTouchListener(new DragListener());
        addView(item, params);
    }

    /** The picture with the stickers drawn on it. */
    public Bitmap composeOnto(Bitmap picture) {
        if (getChildCount() == 0 || getWidth() == 0 || getHeight() == 0) {
            return picture;
        }
        float fit = Math.min((float) getWidth() / picture.getWidth(), (float) getHeight() / picture.getHeight());
        float left = (getWidth() - picture.getWidth() * fit) / 2;
        float top = (getHeight() - picture.getHeight() * fit) / 2;
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof ImageView) || !(((ImageView) child).getDrawable() instanceof BitmapDrawable)) {
                continue;
            }
            Bitmap sticker = ((BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap();
            float x = child.getLeft() + child.getTranslationX();
            float y = child.getTop() + child.getTranslationY();
            RectF target = new RectF((x - left) / fit, (y - top) / fit,
                    (x + child.getWidth() - left) / fit, (y + child.getHeight() - top) / fit);
            canvas.drawBitmap(sticker, null, target, paint);
        }
        return result;
    }

    /** Moves a sticker with the finger. */
    private static class DragListener implements OnTouchListener {
        private float lastX;
        private float lastY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    return true;
                default:
                    return true;
            }
        }
    }
}
