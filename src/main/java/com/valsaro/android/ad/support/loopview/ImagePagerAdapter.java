/*
 * Supplies each carousel page as a full-size, center-cropped ImageView, with the image loaded by
 * ImageLoader from the item's img string, which arrives as data.
 */
package com.valsaro.android.ad.support.loopview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valsaro.android.ad.AdItem;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.List;

/**
 * use case adapter for image list page
 * 图片加载自适应的adapter
 */
public class ImagePagerAdapter extends LoopPagerAdapter {

    public ImagePagerAdapter(Context context, List<AdItem> items, ViewPager viewPager) {
        super(context, items, viewPager);
    }

    @Override
    public View createItemView(final String data, final int position) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // With empty or null data the ImageView is returned blank. Otherwise the placeholder comes
        // from the adapter's position field set through setPosition, not from the position
        // argument.
        if (!TextUtils.isEmpty(data)) {
            ImageLoader.with(context)
                    .load(data)
                    .centerCrop()
                    .placeholder(this.position)
                    .into(view);
        }
        return view;
    }
}
