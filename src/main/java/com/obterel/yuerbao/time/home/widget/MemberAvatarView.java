/*
 * Shows up to three round avatar images in a row, each shifted right by a fixed margin per index.
 * With the default 22 dp size and 15 dp step, the avatars overlap. setAvatars rebuilds every child
 * view from a list of URLs. The size and margin setters take effect only on the next setAvatars
 * call, since they are read only there.
 */
package com.obterel.yuerbao.time.home.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obterel.yuerbao.tool.ToolResources.Drawable2;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.android.utils.ScreenUtils;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 小组头像list
 */
public class MemberAvatarView extends RelativeLayout {
    private int maxAvatars = 3;
    /**
     * Threshold for choosing the small image variant; it is also the default avatar size.
     */
    private static final int smallImageSize = ScreenUtils.dpToPx(22);
    private int defaultMargin = ScreenUtils.dpToPx(15);
    private int defaultImageSize = smallImageSize;
    private int borderColor = Color.parseColor("#ccffffff");  //边框默认色号

    public MemberAvatarView(Context context) {
        super(context);
    }

    public MemberAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MemberAvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAvatars(List<String> avatars) {
        // Old avatars are removed first, so a null or empty list leaves the view blank.
        this.removeAllViews();
        if (!CollectionUtils.isEmpty(avatars)) {
            int count = avatars.size();
            for (int i = 0; i < count; i++) {
                // Stops at maxAvatars, so with five URLs only the first three are shown.
                if (i >= maxAvatars) {
                    return;
                }
                String url = avatars.get(i);
                //初始化
                RoundedImageView imageView = new RoundedImageView(getContext());
                imageView.setBorderColor(borderColor);
                imageView.setBorderWidth((float) ScreenUtils.dpToPx(1));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOval(true);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(defaultImageSize, defaultImageSize);
                // Offsets grow by defaultMargin per index: 0, 15 dp and 30 dp by default. Later
                // views are added after earlier ones, so each draws over the previous one where
                // they overlap.
                params.leftMargin = defaultMargin * i;
                addView(imageView, params);
                //对url的不同进行处理
                if (url.startsWith("http")) {
                    if (defaultImageSize <= smallImageSize) {
                        ImageLoader.with(getContext()).smallImage().asAvatar().placeholder(Drawable2.shequ_img_avatar).load(url).into(imageView);
                    } else {
                        ImageLoader.with(getContext()).mediumImage().asAvatar().placeholder(Drawable2.shequ_img_avatar).load(url).into(imageView);
                    }
                } else {
                    ImageLoader.with(getContext()).asAvatar().placeholder(Drawable2.shequ_img_avatar).load(url).into(imageView);
                }
            }
        }
    }

    public void setDefaultMargin(int defaultMargin) {
        this.defaultMargin = defaultMargin;
    }

    public void setDefaultImageSize(int defaultImageSize) {
        this.defaultImageSize = defaultImageSize;
    }

}
