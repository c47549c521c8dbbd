/*
 * Draws a horizontal row of star images read from XML attributes and lets the user set a rating by
 * tapping them. The constructor reads size, count, drawables, clickability and the initial rating,
 * then adds one ImageView per star before calling setStar. setStar only swaps drawables on those
 * existing children, so it must run after they are added. A tap on a star, when clickable, sets
 * the rating to that star's 1-based position and reports it to the listener.
 */
package com.valsaro.android.update.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valsaro.android.update.R;

public class RatingBar extends LinearLayout {

    private Drawable starFillDrawable;
    private Drawable starHalfDrawable;
    private Drawable starEmptyDrawable;
    private float starImageSize; // startImageView的大小，单位：像素
    private boolean clickable;

    private OnRatingChangeListener listener;

    private float rating;
    private int starCount;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Attribute defaults are a 20 px star, 5 stars, not clickable and a rating of 0; the
        // TypedArray is recycled only after every value has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatingBar);
        starImageSize = a.getDimension(R.styleable.RatingBar_starImageSize, 20f);
        starCount = a.getInteger(R.styleable.RatingBar_starCount, 5);
        starEmptyDrawable = a.getDrawable(R.styleable.RatingBar_starEmpty);
        starFillDrawable = a.getDrawable(R.styleable.RatingBar_starFill);
        starHalfDrawable = a.getDrawable(R.styleable.RatingBar_starHalf);
        clickable = a.getBoolean(R.styleable.RatingBar_clickable, false);

        rating = a.getFloat(R.styleable.RatingBar_rating, 0f);

        for (int i = 0; i < starCount; i++) {
            ImageView imageView = createStarView(context, attrs);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickable) {
                        // The position comes from the tapped view's child index, so tapping the
                        // third star (index 2) gives a rating of 3.
                        setStar(indexOfChild(v) + 1);
                        if (listener != null) {
                            listener.onRatingChanged(indexOfChild(v) + 1);
                        }
                    }
                }
            });
            addView(imageView);
        }
        a.recycle();

        // Runs last because setStar reads children by index and needs all starCount views in
        // place.
        setStar(rating);
    }

    private ImageView createStarView(Context context, AttributeSet attrs) {
        ImageView imageView = new ImageView(context);
        // Star size is read only here, when the constructor builds the children; 20.4 px rounds to
        // 20.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Math.round(starImageSize), Math.round(starImageSize));
        imageView.setLayoutParams(param);
        imageView.setPadding(0, 0, 5, 0);
        imageView.setImageDrawable(starEmptyDrawable);
        imageView.setMaxWidth(10);
        imageView.setMaxHeight(10);
        return imageView;
    }

    public void setStar(float rating) {
        // Clamps the rating into 0..starCount, so 7 with five stars becomes 5 and -1 becomes 0.
        if (rating > starCount) {
            rating = starCount;
        }
        if (rating < 0) {
            rating = 0;
        }
        // For 3.5 with five stars, i is 3 and fe is 0.5: stars 0 to 2 are filled, star 3 is half
        // and star 4 is empty.
        float fe = rating - (int)rating; // 小数部分
        int i = (int)rating; // 整数部分
        // 填充
        for (int j = 0; j < i; j++) {
            ImageView imageView = (ImageView)getChildAt(j);
            imageView.setImageDrawable(starFillDrawable);
        }

        // 填充半星, 设置为全空，也可以解释，默认是全空
        if (fe > 0) {
            // When the rating equals starCount, i points past the last child, so no half or empty
            // star is drawn here.
            if (i < starCount) {
                ImageView imageView = (ImageView)getChildAt(i);
                imageView.setImageDrawable(starHalfDrawable);
            }
        } else { // 防止重用时，没有设置成空
            if (i < starCount) {
                ImageView imageView = (ImageView)getChildAt(i);
                imageView.setImageDrawable(starEmptyDrawable);
            }
        }
        // 填充完整数后，下一个图标为半星或空，半后面的为空
        for (int k = i + 1; k < starCount; k++) {
            ImageView imageView = (ImageView)getChildAt(k);
            imageView.setImageDrawable(starEmptyDrawable);
        }
    }

    /**
     * Called only from star taps, always with a whole number; calling setStar directly does not
     * notify it.
     */
    public interface OnRatingChangeListener {
        void onRatingChanged(int rating);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The click handlers are installed for every star regardless of this flag and check it on each
     * tap.
     */
    public void setmClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setStarFillDrawable(Drawable starFillDrawable) {
        this.starFillDrawable = starFillDrawable;
    }

    public void setStarEmptyDrawable(Drawable starEmptyDrawable) {
        this.starEmptyDrawable = starEmptyDrawable;
    }

    public void setStarImageSize(float starImageSize) {
        this.starImageSize = starImageSize;
    }

}
