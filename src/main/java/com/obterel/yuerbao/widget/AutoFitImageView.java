/*
 * Measures an image view so one side follows the drawable's aspect ratio. The default mode keeps
 * the measured width and derives the height; any other mode keeps the height and derives the
 * width. The two-argument constructor reads the mode once from layout attributes, and the
 * one-argument constructor leaves it at 0.
 */
package com.obterel.yuerbao.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.valsaro.android.yuerbaobase.R;

/**
 * 自适应屏幕的ImageView，可以控制高度（默认）和宽度自适应
 */
public class AutoFitImageView extends AppCompatImageView {

    /**
     * 0 derives height from width; any other value derives width from height.
     */
    private int fitOrientation = 0; // 0表示控制高度自适应，否则控制宽度

    public AutoFitImageView(Context context) {
        super(context);
    }

    public AutoFitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoFitImageView);
        fitOrientation = a.getInt(R.styleable.AutoFitImageView_fitOrientation, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal measurement runs first, so the adjusted side is computed from the size the
        // parent already allowed.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        Drawable d = null;
        try {
            d = getDrawable();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (d != null) {
            int measurableWidth = d.getIntrinsicWidth();
            int measurableHeight = d.getIntrinsicHeight();
            // A drawable without an intrinsic size, such as a color that reports -1, is skipped,
            // and the inherited measurement stands.
            if (measurableWidth > 0 && measurableHeight > 0) {
                // Example: a 400x200 drawable gives a ratio of 2.0. With a measured width of 300
                // the height becomes 150; in width mode, a height of 100 gives a width of 200. The
                // cast truncates fractions.
                float ratio = (float) measurableWidth / (float) measurableHeight;

                if (fitOrientation == 0) { // 控制高度自适应
                    height = (int) (width / ratio);
                } else {
                    width = (int) (height * ratio);
                }
                setMeasuredDimension(width, height);
            }
        }
    }
}
