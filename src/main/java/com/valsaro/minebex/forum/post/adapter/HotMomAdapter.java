/*
 * Shows a row of ForumZelousMom avatars, loading each item's mAvatar URL into a round image with a
 * default avatar as the placeholder. The base adapter supplies the context and the items list.
 * Items have no click handling and all share one view type.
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
import com.valsaro.minebex.forum.post.model.ForumZelousMom;
import com.valsaro.minebex.imageloader.ImageLoader;

import java.util.List;

public class HotMomAdapter extends BaseRecyclerAdapter<ForumZelousMom> {
    public HotMomAdapter(Context context, List<ForumZelousMom> items) {
        super(context, items);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new AvatarViewHolder(LayoutInflater.from(context).inflate(R.layout.forum_hot_mom_item, null));
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AvatarViewHolder viewHolder = (AvatarViewHolder) holder;
        ForumZelousMom mom = items.get(position);
        // The placeholder drawable shows until the image arrives, and circleCrop cuts the loaded
        // picture into a circle.
        ImageLoader.with(context)
                .load(mom.mAvatar)
                .placeholder(R.drawable.shequ_img_avatar)
                .circleCrop().into(viewHolder.avatarView);
    }

    @Override
    public int getViewType(int pos) {
        // A single layout, so every position reports type 0.
        return 0;
    }

    @Override
    public int getDataCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    private class AvatarViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_mom_avatar);
        }
    }
}
