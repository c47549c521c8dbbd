/*
 * Builds each thumbnail row in code as a 60 dp square, center-cropped ImageView. On bind it loads
 * the file at that item's path into the view through ImageLoader. Every row shares view type 0,
 * and the count is the item list size.
 */
package com.valsaro.android.image.filtershow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.android.image.filtershow.model.FilterShowObject;
import com.valsaro.android.utils.AndroidUtils;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * The strip of thumbnails of the images being edited together.
 */
public class FilterAdapter extends BaseRecyclerAdapter<FilterShowObject> {

    public FilterAdapter(Context context, List<FilterShowObject> items) {
        super(context, items);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        int size = AndroidUtils.dp2px(60);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the ImageView,
        // and bind reaches the view again through itemView.
        return new RecyclerView.ViewHolder(imageView) {
        };
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are recycled, so each bind starts a new load into the same ImageView.
        ImageLoader.with(context).load(new File(items.get(position).path)).centerCrop().into((ImageView) holder.itemView);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }
}
