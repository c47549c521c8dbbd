/*
 * A Lottie view that replaces the measure spec of one side with an exact size taken from the other
 * side's spec, capped by the max dimension. By default the height follows the width; with fixSide
 * set to 1 the width follows the height. The three-argument constructor, which the other
 * constructors call, reads the side once from layout attributes.
 */
package com.obterel.yuerbao.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.valsaro.android.yuerbaobase.R;

public class SquareLottieAnimationView extends LottieAnimationView {

    /**
     * Values of the fixSide attribute: 0 uses the width and 1 uses the height. Any other value
     * falls into the width branch.
     */
    private final int widthMode = 0;
    private final int heightMode = 1;

    private int fixSide;

    public SquareLottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquareLottieAnimationView);
        fixSide = a.getInt(R.styleable.SquareLottieAnimationView_fixSide, 0);
        a.recycle();
    }

    public SquareLottieAnimationView(Context context) {
        this(context, null);
    }

    public SquareLottieAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixSide == heightMode) {
            // 使用高度
            int size = Math.min(getMaxHeight(), MeasureSpec.getSize(heightMeasureSpec));
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        } else {
            // 使用宽度
            int size = Math.min(getMaxWidth(), MeasureSpec.getSize(widthMeasureSpec));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
