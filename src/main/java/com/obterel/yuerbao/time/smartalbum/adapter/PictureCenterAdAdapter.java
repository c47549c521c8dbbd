/*
 * Shows ad items as fixed-size image tiles in a RecyclerView. Each tile is half the screen width,
 * and its height keeps a 375:137 ratio. Each bind sets the tile's size, loads the ad image
 * center-cropped with a placeholder, and sends clicks to AdActionHelper along with the item and
 * the context.
 */
package com.obterel.yuerbao.time.smartalbum.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obterel.yuerbao.tool.ToolResources;
import com.obterel.yuerbao.utils.AdActionHelper;
import com.valsaro.android.ad.AdItem;
import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.List;

public class PictureCenterAdAdapter extends BaseRecyclerAdapter<AdItem> {
    /**
     * Instance initializers run after the superclass constructor returns, so this reads context as
     * BaseRecyclerAdapter left it. On a 1080-pixel-wide screen the width is 540.
     */
    private int itemWidth = AndroidUtils.getScreenWidth(context) / 2;
    // keeps a 375:137 aspect ratio
    private int itemHeight = (int) (itemWidth * 137f / 375f);

    public PictureCenterAdAdapter(Context context, List<AdItem> data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new AdViewHolder(
                inflater.inflate(ToolResources.LayoutRes.time_layout_picture_center_ad, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AdViewHolder viewHolder = (AdViewHolder) holder;
        final AdItem item = items.get(position);
        // Overwrites the inflated layout params on every bind, so the computed size always wins
        // over the layout XML.
        viewHolder.itemView.getLayoutParams().height = itemHeight;
        viewHolder.itemView.getLayoutParams().width = itemWidth;

        ImageLoader.with(context).load(item.img).centerCrop()
                .placeholder(ToolResources.Drawable2.bear_normal).into(viewHolder.imageView);


        // The listener captures this bind's item, so a recycled view always acts on the ad it
        // currently shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdActionHelper.handleAdClick(item,context);
            }
        });

    }

    @Override
    public int getViewType(int position) {
        // All ads share one layout, so a single view type is used.
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    class AdViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public AdViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(ToolResources.IdRes.iv_image);
        }
    }

}
