/*
 * Shows up to three avatar images as white-bordered circles in one row, each shifted further right
 * than the last so they overlap. setAvatars rebuilds the whole row from a list of image URLs,
 * loading each one through the image loader with its default avatar as placeholder.
 */
package com.obterel.yuerbao.tool.knowledge.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.android.utils.CollectionUtils;
import com.valsaro.minebex.imageloader.ImageLoaderBuilder;
import com.valsaro.minebex.imageloader.ImageRequest;
import com.makeramen.roundedimageview.RoundedImageView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.List;

/**
 * 包含多个圆形头像的一个视图
 */
public class KnowMemberAvatarsView extends RelativeLayout {

    public static ChangeQuickRedirect quickRedirect;
    /**
     * Caps how many URLs become views; list entries past this count are ignored.
     */
    private int maxAvatarCount = 3;
    /**
     * Horizontal step between avatars: with a 16dp step and 24dp size, each circle covers the last
     * 8dp of the one before, and later children draw on top.
     */
    private int avatarSpacing = AndroidUtils.dp2px(16);
    private int avatarSize = AndroidUtils.dp2px(24);
    /**
     * While false, every load calls dontAnimate, so images appear without a fade.
     */
    private boolean crossFade = false;

    public KnowMemberAvatarsView(Context context) {
        super(context);
    }

    public KnowMemberAvatarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KnowMemberAvatarsView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAvatars(List<String> avatars) {
        // When a hot patch is loaded for this method, PatchProxy runs it in place of the body
        // below and the method returns early.
        if (PatchProxy.isSupport(new Object[]{avatars}, this, quickRedirect, false, 7704, new Class[]{List.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{avatars}, this, quickRedirect, false, 7704, new Class[]{List.class}, Void.TYPE);
            return;
        }
        // Clears the previous avatars first, so a second call replaces the row instead of
        // appending to it; a null or empty list leaves the view empty.
        removeAllViews();

        if (!CollectionUtils.isEmpty(avatars)) {
            // Stops at the shorter of the list and the cap, e.g. five URLs give three views.
            for (int i = 0, c = avatars.size(); i < c && i < maxAvatarCount; i++) {
                String url = avatars.get(i);
                RoundedImageView imageView = new RoundedImageView(getContext());
                imageView.setBorderColor(Color.WHITE);
                imageView.setBorderWidth((float) AndroidUtils.dp2px(1));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOval(true);

                ImageRequest builder = ImageLoaderBuilder.with(getContext()).defaultAvatar().centerCrop().load(url);

                if (!crossFade) {
                    builder.dontAnimate();
                }
                builder.into(imageView);

                LayoutParams params = new LayoutParams(avatarSize, avatarSize);
                // The offset grows with the index: the third avatar (i = 2) starts 32dp from the
                // left edge.
                params.leftMargin = i * avatarSpacing;
                addView(imageView, params);
            }
        }
    }

}
