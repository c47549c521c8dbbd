/*
 * Draws a row of up to maxCount circular avatar images loaded from URLs, each placed by a left
 * margin of its index times avatarSpacing. With the default 16dp spacing and 24dp size, neighbours
 * overlap by 8dp, and later avatars are added later and so draw over earlier ones.
 */
package com.valsaro.android.audio.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class MemberAvatarsView extends RelativeLayout {

    /**
     * Defaults that setAvatars uses until configure replaces them. Sizes are pixels converted from
     * dp.
     */
    private int maxCount = 3;
    private int avatarSpacing = ScreenUtils.dpToPx(16);
    private int avatarSize = ScreenUtils.dpToPx(24);

    public MemberAvatarsView(Context context) {
        super(context);
    }

    public MemberAvatarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MemberAvatarsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAvatars(List<String> imgs) {
        // Clearing first makes each call replace the previous row. A null or empty list leaves the
        // view empty.
        removeAllViews();
        if (!CollectionUtils.isEmpty(imgs)) {
            int size = imgs.size();
            for (int i = 0; i < size; i++) {
                // Example: five URLs with maxCount 3 add only indexes 0, 1 and 2, at left margins
                // of 0, 16dp and 32dp with the defaults.
                if (i < maxCount) {
                    String url = imgs.get(i);
                    final RoundedImageView imageView = new RoundedImageView(getContext());
                    imageView.setBorderColor(Color.WHITE);
                    imageView.setBorderWidth((float) ScreenUtils.dpToPx(1));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setOval(true);

                    ImageLoader.with(getContext()).asCircle().withDefaults().load(url).into(imageView);

                    LayoutParams params = new LayoutParams(avatarSize, avatarSize);
                    params.leftMargin = i * avatarSpacing;
                    addView(imageView, params);
                } else {
                    break;
                }
            }
        }
    }

    public void configure(List<String> imgs,
                          int maxCount,
                          int avatarSpacing,
                          int avatarSize) {
        // The new values are stored before redrawing, and later setAvatars calls keep using them.
        this.maxCount = maxCount;
        this.avatarSpacing = avatarSpacing;
        this.avatarSize = avatarSize;
        setAvatars(imgs);
    }
}
