/*
 * Draws an avatar outline path, scaled so its 316-unit width fills this view, as a translucent
 * fill whose opacity depends on the view's selected state. setAvatarPath copies the path and
 * defers the scaling with post so that getWidth is read after layout; onDraw draws nothing until
 * the width is non-zero and a path is present.
 */
package com.obterel.yuerbao.time.emotion.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class EmotionCropPathView extends View {

    private Path avatarPath;
    private Paint paint;

    /**
     * The selected colour has the same hue as the normal one but is more opaque.
     */
    private int selectedColor = Color.parseColor("#80ff4965");
    private int normalColor = Color.parseColor("#26ff4965");

    public EmotionCropPathView(Context context) {
        super(context);
    }

    public EmotionCropPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmotionCropPathView(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
    }

    public void setAvatarPath(final Path avatarPath) {
        // Posting puts the scaling after layout, so getWidth is the real width and not zero.
        post(new Runnable() {
            @Override
            public void run() {
                // The copy is transformed, so the path passed in is left unchanged.
                EmotionCropPathView.this.avatarPath = new Path(avatarPath);
                Matrix pathMatrix = new Matrix();
                float scale = 1f * getWidth()
                        / 316f;
                pathMatrix.postScale(scale, scale);
                EmotionCropPathView.this.avatarPath.transform(pathMatrix);
                invalidate();
            }
        });
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() != 0 && avatarPath != null) {
            if (paint == null) {
                paint = new Paint();
            }
            // Callers change the look through setSelected; isSelected picks which fill is used on
            // the next draw.
            if (isSelected()) {
                paint.setColor(selectedColor);
            } else {
                paint.setColor(normalColor);
            }
            canvas.drawPath(avatarPath, paint);
        }

    }
}
