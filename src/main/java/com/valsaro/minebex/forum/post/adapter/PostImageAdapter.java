/*
 * Shows a list of image URLs as square, center-cropped thumbnails. Each bind defers its work until
 * the container has been laid out. It then sets the container's height to its measured width and
 * loads the URL into the image view through ImageLoader.
 */
package com.valsaro.minebex.forum.post.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valsaro.android.base.adapter.BaseRecyclerAdapter;
import com.valsaro.minebex.forum.R;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.List;

public class PostImageAdapter extends BaseRecyclerAdapter<String> {

    public PostImageAdapter(Context context, List<String> data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.forum_layout_item_img, parent, false));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ImageViewHolder viewHolder = (ImageViewHolder) holder;
        final String url = items.get(position);
        // Posting waits for layout; before layout, getWidth would return 0 and the cell would
        // collapse to zero height.
        viewHolder.container.post(new Runnable() {
            @Override
            public void run() {
                // Height is copied from width, so for example a 360-pixel-wide cell becomes 360 by
                // 360.
                viewHolder.container.getLayoutParams().height = viewHolder.container.getWidth();
                viewHolder.container.requestLayout();
                // The load runs inside the same deferred task, after the height change has been
                // requested.
                ImageLoader.with(context).load(url).centerCrop().into(viewHolder.image);
            }
        });
    }

    private static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        View container;

        private ImageViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_image_container);
            image = (ImageView) itemView.findViewById(R.id.iv_post_img);
        }
    }

    @Override
    public int getViewType(int position) {
        // A single constant type, so every row uses the same layout.
        return 1;
    }

    @Override
    public int getDataCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }
}
