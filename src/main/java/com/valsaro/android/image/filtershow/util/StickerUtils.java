/*
 * Places stickers on the editing overlay and paints them into saved images. loadSticker fetches a
 * 200 x 200 image asynchronously and hands it to addStickerHighlight. That method wraps the image
 * in a StickerDrawable and a HighlightView and adds them to the DrawableOverlay, at the saved
 * bounds or centred. drawStickers, called from FilterImageUtils.renderToFile, loads each image
 * synchronously and draws it at the scaled saved bounds, rotated by the sticker's getScale value.
 * Both paths mirror a sticker whose isSelected is true.
 */
package com.valsaro.android.image.filtershow.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.valsaro.android.image.R;
import com.valsaro.android.image.filtershow.event.StickerRemovedEvent;
import com.valsaro.android.image.filtershow.views.DrawableOverlay;
import com.valsaro.android.image.filtershow.views.HighlightView;
import com.valsaro.android.image.filtershow.views.drawable.StickerDrawable;
import com.valsaro.android.image.sticker.model.Sticker;
import com.valsaro.android.utils.BitmapUtils;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.ToastUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.ImageLoadListener;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class StickerUtils {
    /**
     * If loading fails, only a toast is shown and nothing is added.
     */
    public static void loadSticker(final DrawableOverlay drawableOverlay, final Context context, final Sticker sticker, final boolean leftOrRight) {
        ImageLoader.with(context).load(sticker.imageUrl).resize(200, 200).listener(new ImageLoadListener() {
            @Override
            public void onLoadStarted() {

            }

            @Override
            public void onLoadFailed() {
                ToastUtils.showShortToast("贴纸添加失败，请重试");
            }

            @Override
            public void onLoadSuccessed(Bitmap bitmap, Object additional) {
                if (bitmap != null && bitmap instanceof Bitmap) {
                    addStickerHighlight(drawableOverlay, context, sticker, bitmap, leftOrRight);
                }
            }
        }).start();
    }

    public static HighlightView addStickerHighlight(final DrawableOverlay drawableOverlay, final Context context, final Sticker sticker, final Bitmap bitmap, boolean leftOrRight) {
        Bitmap drawableStickerBitmap = bitmap;
        if (sticker.isSelected()) {
            drawableStickerBitmap = BitmapUtils.flipHorizontal(drawableStickerBitmap);
        }
        StickerDrawable stickerDrawable = createStickerDrawable(context, drawableStickerBitmap);
        final HighlightView v = new HighlightView(drawableOverlay, R.style.AppTheme, stickerDrawable);
        v.setLeftOrRight(leftOrRight);

        /**
         * 没有保存坐标的贴纸居中放置，否则按照保存的坐标来定
         */
        v.setOnDeleteListener(new HighlightView.OnDeleteListener() {
            // Deleting removes the view, redraws the overlay and posts a StickerRemovedEvent
            // carrying the sticker.
            @Override
            public void onDelete() {
                drawableOverlay.removeHighlightView(v);
                drawableOverlay.invalidate();
                EventBus.getDefault().post(new StickerRemovedEvent(sticker));
            }
        });
        HighlightView highlight = v;
        // A saved left or top edge beyond the overlay is shifted back to 28dp inside the far side:
        // with width 1080, left 1200 and 28dp = 84px, the offset is -204, so left becomes 996.
        if (sticker.getBounds() != null) {
            if(sticker.getBounds().left > drawableOverlay.getWidth()) {
                sticker.getBounds().offset(drawableOverlay.getWidth() - sticker.getBounds().left - AndroidUtils.dp2px(28), 0);
            }
            if(sticker.getBounds().top > drawableOverlay.getHeight()) {
                sticker.getBounds().offset(0, drawableOverlay.getHeight() - sticker.getBounds().top - AndroidUtils.dp2px(28));
            }
            // Restored stickers keep their saved getScale value and are not made the selected
            // view.
            highlight.setup(sticker, sticker.getBounds(), sticker.getScale());
            drawableOverlay.addHighlightView(highlight);
        } else {
            // A new sticker is centred. If its longer side exceeds the overlay's shorter side, it
            // is scaled to half of the largest fit: a 1080 x 1440 overlay and a 1200 x 800
            // drawable give zoom 0.9, halved to 0.45, so 540 x 360 at (270, 540). Otherwise it
            // keeps its size: 200 x 200 sits at (440, 620).
            int w1 = drawableOverlay.getWidth(), h1 = drawableOverlay.getHeight();
            int w2 = (int) stickerDrawable.getCurrentWidth(), h2 = (int) stickerDrawable.getCurrentHeight();
            int l = Math.max(w2, h2);
            int min = Math.min(drawableOverlay.getWidth(), drawableOverlay.getHeight());
            RectF initialCropRect = null;
            if (l > min) {
                float ratioImage = (float) drawableOverlay.getWidth() / (float) w2;
                float ratioImage2 = (float) drawableOverlay.getHeight() / (float) h2;

                // Calculate the zoom level
                float initialZoom = (ratioImage < ratioImage2) ? ratioImage
                        : ratioImage2;
                w2 = (int) ((float) w2 * (initialZoom / 2)); // 缩放一半
                h2 = (int) ((float) h2 * (initialZoom / 2));
                int imageViewCenterX = drawableOverlay.getWidth() / 2;
                int imageViewCenterY = drawableOverlay.getHeight() / 2;

                initialCropRect = new RectF(imageViewCenterX - w2 / 2,
                        imageViewCenterY - h2 / 2, imageViewCenterX + w2
                        / 2, imageViewCenterY + h2 / 2);

                initialCropRect.inset((initialCropRect.width() - w2) / 2,
                        (initialCropRect.height() - h2) / 2);
            }
            int x1, y1;
            if (initialCropRect != null) {
                x1 = (int) initialCropRect.left;
                y1 = (int) initialCropRect.top;
            } else {
                x1 = (w1 - w2) / 2;
                y1 = (h1 - h2) / 2;
            }
            float[] values = new float[]{x1, y1,
                    // x2, y2
                    x1 + w2, y1 + h2};
            // New stickers start with 0 as the getScale value and become the overlay's selected
            // view.
            highlight.setup(sticker, new RectF(values[0], values[1],
                    values[2], values[3]), 0);
            drawableOverlay.addHighlightView(highlight);
            drawableOverlay.setSelectedHighlightView(highlight);
        }
        return v;
    }

    /**
     * The 30, 30 offset applies only to overlay drawables; drawSticker builds its own drawable
     * without it and with the controls hidden.
     */
    public static StickerDrawable createStickerDrawable(Context context, Bitmap bitmap) {
        StickerDrawable stickerDrawable = new StickerDrawable(context.getResources(), bitmap);
        stickerDrawable.setAntiAlias(true);
        stickerDrawable.setOffset(30, 30);
        return stickerDrawable;
    }

    /**
     * A null list draws nothing; stickers are drawn in list order, so later ones cover earlier
     * ones.
     */
    public static void drawStickers(Context context, Canvas canvas, List<Sticker> stickerList, float scale) {
        if (stickerList != null) {
            for (Sticker sticker : stickerList) {
                drawSticker(context, canvas, sticker, scale);
            }
        }
    }

    private static void drawSticker(Context context, Canvas canvas, Sticker sticker, float scale) {
        // get() returns the image directly instead of through a listener; via renderToFile it runs
        // on the service's AsyncTask background thread.
        Object object = ImageLoader.with(context).load(sticker.imageUrl).resize(200, 200).get();
        if (object != null && object instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) object).getBitmap();
            if (sticker.isSelected()) {
                bitmap = BitmapUtils.flipHorizontal(bitmap);
            }
            StickerDrawable stickerDrawable = new StickerDrawable(context.getResources(), bitmap);
            stickerDrawable.setAntiAlias(true);

            RectF currentBounds = sticker.getBounds();
            // Overlay coordinates are multiplied by scale to land on the output bitmap, truncated
            // to whole pixels.
            Rect bounds = new Rect((int)(currentBounds.left * scale), (int)(currentBounds.top * scale), (int)(currentBounds.right * scale), (int)(currentBounds.bottom * scale));
            Matrix matrix = new Matrix();
            // Rotation is about the sticker's centre: the centre is moved to the origin, rotated
            // by getScale degrees and moved back; save and restoreToCount keep the rotation from
            // reaching the next sticker.
            matrix.postTranslate(-bounds.centerX(), -bounds.centerY());
            matrix.postRotate(sticker.getScale());
            matrix.postTranslate(bounds.centerX(), bounds.centerY());
            int save = canvas.save(Canvas.MATRIX_SAVE_FLAG);
            canvas.concat(matrix);
            stickerDrawable.setShowControls(false);
            stickerDrawable.setBounds(bounds);
            stickerDrawable.draw(canvas);
            canvas.restoreToCount(save);
        } else {
            // A sticker whose image did not load is skipped; a toast is shown only when the
            // context is an Activity, posted to its UI thread.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast("贴纸加载失败");
                    }
                });
            }
        }
    }

    /**
     * True when every bit of flags is set in value: 0b0110 with 0b0010 is true, with 0b0011 it is
     * false, and flags 0 is always true.
     */
    public static boolean hasFlags(int value, int flags) {
        return (value & flags) == flags;
    }

}
