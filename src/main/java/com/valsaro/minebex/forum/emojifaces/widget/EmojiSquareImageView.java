/*
 * Image view that sets its width equal to the height it is offered, which keeps emoji images
 * square in rows whose height is fixed.
 */
package com.valsaro.minebex.forum.emojifaces.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class EmojiSquareImageView extends ImageView {

    public EmojiSquareImageView(Context context) {
        super(context);
    }

    public EmojiSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // width follows the height so the view stays square
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        // EXACTLY pins the width to the height spec's size whatever the parent offered. Under an
        // UNSPECIFIED height spec that size may be 0, which gives zero width.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(hSize, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
